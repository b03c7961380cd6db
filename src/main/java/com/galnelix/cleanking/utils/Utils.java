/*
 * Package-level helpers. One group tests ApplicationInfo flags; another resolves and launches VIEW
 * intents, looks up installed packages and starts the APK installer. The size queries reach
 * PackageManager.getPackageSizeInfo by reflection and pass an IPackageStatsObserver whose callback
 * arrives asynchronously. obGetPkgSize over a list bridges those callbacks into an Observable that
 * completes once every package has reported or failed, and the obGetList methods collect it with
 * toList and write the stats back into the given AppInfo objects.
 */
package com.galnelix.cleanking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galnelix.cleanking.model.AppInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Utils {



    public static boolean isSystemApp(PackageInfo pInfo) {
        // Tests only the FLAG_SYSTEM bit of the flags.
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
    public static boolean isSystemApp(int flags) {
        return ((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }



    public static boolean isSystemUpdateApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    public static boolean isSystemUpdateApp(int flags){
        return ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }


    public static boolean isUserApp(PackageInfo pInfo){

        // A user app must have both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP clear.
        return !isSystemApp(pInfo) && !isSystemUpdateApp(pInfo);

    }

    public static boolean isUserApp(int flag){

        return !isSystemApp(flag) && !isSystemUpdateApp(flag);

    }

    /**
     * 判断是否存在符合条件的intent
     */
    public static boolean isIntentSafe(Activity activity, Uri uri) {
        Intent mapCall = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = activity.getPackageManager();
        // True when at least one activity resolves ACTION_VIEW for uri; flags 0 means no
        // MATCH_DEFAULT_ONLY filtering is applied.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapCall, 0);
        return activities.size() > 0;
    }

    /**
     * 跳至浏览器
     */
    public static void launchBrowser(Activity activity,String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // startActivity throws ActivityNotFoundException when nothing handles the URL;
        // isIntentSafe can check for that first.
        activity.startActivity(intent);
    }

    public static  boolean isAppInstalled(Context context, AppInfo appUpdateEntity) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;

        // Linear scan over every installed package, with exact matching on the package name.
        List<PackageInfo> list = pm.getInstalledPackages(0); //获取所有已安装程序的包信息

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PackageInfo pi = list.get(i);
                if (pi.packageName.equals(appUpdateEntity.packname)) {
                    isInstalled = true;
                    appUpdateEntity.installed=true;
                    appUpdateEntity.installedVersion=pi.versionName;
                    appUpdateEntity.installedVersionCode=pi.versionCode;

                    break;
                }
            }
        }

        // On a match the version name and code are copied into the entity; with no match only
        // installed is reset, and the older version fields keep their values.
        if(!isInstalled)
        {
            appUpdateEntity.installed=false;
        }
        return isInstalled;
    }

    public static  boolean isAppInstalled(Context context, String packname) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;

        List<PackageInfo> list = pm.getInstalledPackages(0); //获取所有已安装程序的包信息

        if (list != null)
        {

            for (int i = 0; i < list.size(); i++) {
                PackageInfo pi = list.get(i);
                if (pi.packageName.equals(packname)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return  isInstalled;
    }



    public interface GetPkgSizeCallback{
        void onGetSizeCompleted(final PackageStats pStats, boolean succeeded);
    }

    public static void getPkgSize(Context context, String pkgname, GetPkgSizeCallback getPkgSizeCallback){

        // returnNull stays true only if the reflective call fails, in which case the callback gets
        // (null, false) at once; on success it fires later from the observer.
        boolean returnNull = true;
        try {

            // getPackageSizeInfo is not in the public SDK, so it is looked up by name, and the
            // stats arrive through a binder stub.
            java.lang.reflect.Method getPackageSizeInfo = PackageManager.class.getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

            getPackageSizeInfo.invoke(context.getPackageManager(), pkgname, new IPackageStatsObserver.Stub() {

                public void onGetStatsCompleted(PackageStats pStats, boolean firstBlood)throws android.os.RemoteException {

                    if (getPkgSizeCallback!=null){

                        // Runs on whatever thread the observer is invoked on, which need not be
                        // the caller's; firstBlood is passed on as the succeeded flag.
                        getPkgSizeCallback.onGetSizeCompleted(pStats, firstBlood);

                    }

                    long cacheSize     = pStats.cacheSize;
                    long dataSize      = pStats.dataSize;
                    long codeSize      = pStats.codeSize;

                }
            });
            returnNull = false;
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        if(returnNull && getPkgSizeCallback != null) {
            getPkgSizeCallback.onGetSizeCompleted(null, false);
        }

    }

    public static void installPackage(Context context, String packname){

        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // packname is treated as a path to an APK file; if that file is missing, nothing is
        // started.
        File apkFile = new File(packname);
        if (apkFile.exists()) {
            Uri uri = Uri.fromFile(apkFile);
            localIntent.putExtra("data_from", context.getPackageName());
            localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(localIntent);
        }


    }


    public static Single<List<AppInfo>> obGetListPkgSizeAll(Context context, List<AppInfo> infos) {

        // Package names are gathered in the same order as infos.
        List<String> pkgList = new ArrayList<>();
        for (AppInfo info : infos) {

            pkgList.add(info.packname);

        }

        // toList waits for obGetPkgSize to complete, and then each AppInfo takes the first stats
        // whose packageName equals its packname.
        return obGetPkgSize(context, pkgList).toList().map(new Function<List<PackageStats>, List<AppInfo>>() {
            @Override
            public List<AppInfo> apply(List<PackageStats> pkgStats) throws Exception {


                for (AppInfo appInfo : infos) {

                    if (appInfo == null) continue;

                    for (PackageStats stats : pkgStats) {

                        if (stats == null || !appInfo.packname.equals(stats.packageName)) {
                            continue;
                        }

                        appInfo.pkgStats = stats;
                        if (appInfo.pkgStats != null) {

                            // Adds all six fields: code, data and cache sizes, both internal and
                            // external.
                            appInfo.totalCacheSize = appInfo.pkgStats.externalCodeSize
                                    + appInfo.pkgStats.externalDataSize + appInfo.pkgStats.externalCacheSize + appInfo.pkgStats
                                    .cacheSize + appInfo.pkgStats.codeSize + appInfo.pkgStats.dataSize;
                        }
                        break;

                    }
                }

                // Returns the same list, changed in place; entries with no matching stats keep
                // their earlier values.
                return (List<AppInfo>) infos;
            }
        });

    }

    public static Single<List<AppInfo>> obGetListPkgSize(Context context, List<AppInfo> infos) {

        List<String> pkgList = new ArrayList<String>();
        for (AppInfo info : infos) {

            pkgList.add(info.packname);

        }

        return obGetPkgSize(context, pkgList).toList().map(new Function<List<PackageStats>, List<AppInfo>>() {
            @Override
            public List<AppInfo> apply(List<PackageStats> pkgStats) throws Exception {


                for (AppInfo appInfo : infos) {

                    if (appInfo == null) continue;

                    for (PackageStats stats : pkgStats) {

                        if (stats == null || !appInfo.packname.equals(stats.packageName)) {
                            continue;
                        }

                        appInfo.pkgStats = stats;
                        if (appInfo.pkgStats != null) {

                            // Counts only internal plus external cache: a cacheSize of 4096 and an
                            // externalCacheSize of 1024 give 5120.
                            appInfo.totalCacheSize = appInfo.pkgStats.cacheSize + appInfo.pkgStats.externalCacheSize;
                        }
                        break;

                    }
                }

                return (List<AppInfo>) infos;
            }
        });

    }

    public static Observable<PackageStats> obGetPkgSize(Context context, String pkg){

       // Each non-null stats object the observer delivers is emitted; reflection errors are only
       // printed, never passed to onError.
       return Observable.create(emitter -> {

            java.lang.reflect.Method getPackageSizeInfo = null;
            try {
                getPackageSizeInfo = PackageManager.class.getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver
                                .class

                );

                getPackageSizeInfo.invoke(context.getPackageManager(), pkg, new IPackageStatsObserver.Stub() {

                    public void onGetStatsCompleted(PackageStats pStats, boolean firstBlood) throws android.os
                            .RemoteException {

                        if(pStats != null)
                            emitter.onNext(pStats);

                    }
                });
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        });

    }


    public static Observable<PackageStats> obGetPkgSize(Context context, List<String> packageList){

        Observable<PackageStats> cachedSize = Observable.create(emitter -> {

            // pStatsList counts results, not only successes: each callback adds its stats, null
            // included, and each failed invoke adds a null.
            List<PackageStats> pStatsList = new ArrayList<>();
            for (String packageName : packageList) {
                // Reset for each package, so every failed one counts toward completion.
                boolean returnNull = true;

                try {
                    java.lang.reflect.Method getPackageSizeInfo = PackageManager.class.getMethod(
                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

                    getPackageSizeInfo.invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {

                        public void onGetStatsCompleted(PackageStats pStats, boolean firstBlood) throws android.os.RemoteException {

                            // With three packages where one invoke fails, the null is added at
                            // once and the two callbacks bring the size to 3, which triggers
                            // onComplete; only the non-null stats reach subscribers.
                            pStatsList.add(pStats);

                            if (pStats != null) {
                                emitter.onNext(pStats);
                            }
                            // 所有包都已返回结果时结束
                            if (pStatsList.size() == packageList.size()) {
                                emitter.onComplete();
                            }
                        }
                    });
                    returnNull = false;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (returnNull) {
                    pStatsList.add(null);
                    if (pStatsList.size() == packageList.size()) {
                        emitter.onComplete();
                    }
                }

            }
        });

        // Nothing is queried until subscription, and each subscription issues fresh queries for
        // every package.
        return cachedSize;
    }

}
