/*
 * Static Android helpers that query the system. They report the data partition size and find an
 * app by its process name. They ask PackageManager to free cache space through its
 * freeStorageAndNotify method, found by reflection. They stream the running processes with icon,
 * label and private memory, and they read the version name, display metrics, and available and
 * total RAM.
 */
package com.galnelix.cleanking.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import io.reactivex.Observable;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.AppProcessInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtil {

    public static List<String[]> rows = null;
    /**
     * Total size in bytes is the block count times the block size, both long. For example,
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
     */
    private static long getDataPartitionSize() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }


    /**
     * Scans installed apps in order, including those with GET_UNINSTALLED_PACKAGES, and returns
     * the first one whose processName equals the argument. It returns null when the name is null
     * or nothing matches.
     */
    public static ApplicationInfo getAppInfoByProcessName(Context context, String processName) {
        if(processName == null) {
            return null;
        }
        List<ApplicationInfo> appInfos = context.getApplicationContext().getPackageManager().getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        for(ApplicationInfo appInfo : appInfos) {
            if (processName.equals(appInfo.processName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * Finds freeStorageAndNotify on the runtime class of the PackageManager and calls it with
     * Long.MAX_VALUE as the requested size. The observer only logs the result for each package. If
     * the method is missing or the call fails, the stack trace is printed and the method returns
     * normally.
     */
    public static void freeStorage(Context context) {
        PackageManager pm = context.getPackageManager();
        Method mFreeStorageAndNotify = null;
        try {
            mFreeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify",long.class,IPackageDataObserver.class);
            long needMem = getDataPartitionSize() - 1;
            try {
                mFreeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                        Log.d("AppUtil", "clear package :" + packageName + "," + succeeded + "");
                    }
                });

            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public static Observable<AppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager mgr = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);

        final PackageManager pm = context.getPackageManager();
        // The work runs only when someone subscribes, on the subscribing thread. It emits one
        // AppProcessInfo per running process and then completes.
        return Observable.create((emitter) -> {
            List<ActivityManager.RunningAppProcessInfo> procs = mgr.getRunningAppProcesses();

            for(ActivityManager.RunningAppProcessInfo pi : procs) {
                AppProcessInfo item = new AppProcessInfo(pi.processName, pi.pid, pi.uid);
                ApplicationInfo ai = null;
                try {
                    // Treats the process name as a package name. This works when a process is
                    // named after its package, and it marks the item as system when FLAG_SYSTEM is
                    // set.
                    ai = pm.getApplicationInfo(pi.processName, 0);
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        item.isSystem = true;
                    } else {
                        item.isSystem = false;
                    }

                    Drawable icon = ai.loadIcon(pm);
                    String appName = ai.loadLabel(pm).toString();

                    item.icon = icon;
                    item.appName = appName;
                } catch (PackageManager.NameNotFoundException e) {
                    // A process such as "com.example.app:remote" is not a package, so the lookup
                    // fails. The part before ':' ("com.example.app") is used to find the icon, and
                    // the launcher icon is the fallback. In this branch every item is marked as
                    // system and its label is the raw process name.
                    if(pi.processName.indexOf(":") != -1) {
                        ai = getAppInfoByProcessName(context, pi.processName.split(":")[0]);
                        item.icon = ai != null ? ai.loadIcon(pm) : context.getResources().getDrawable(R.drawable.ic_launcher);
                    } else {
                        item.icon = context.getResources().getDrawable(R.drawable.ic_launcher);
                    }
                    item.isSystem = true;
                    item.appName = pi.processName;
                }

                int[] myMempid = new int[] { pi.pid };
                android.os.Debug.MemoryInfo[] memInfo = mgr.getProcessMemoryInfo(myMempid);
                // getTotalPrivateDirty reports kilobytes, so it is multiplied by 1024 to get
                // bytes. For example, 2048 KB becomes 2,097,152 bytes.
                item.memory = memInfo[0].getTotalPrivateDirty() * 1024;

                if(item != null) {
                    emitter.onNext(item);
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * Returns "1.0" if the app's own package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * With a null context it uses the system Resources instead of app resources.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources mResources;

        if(context == null) {
            mResources = Resources.getSystem();

        } else {
            mResources = context.getResources();
        }

        return mResources.getDisplayMetrics();
    }

    /**
     * availMem is the number of bytes of RAM the system reports as available.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager mgr = (ActivityManager)context. getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        mgr.getMemoryInfo(memInfo);

        return memInfo.availMem;
    }

    /**
     * 获得系统总内存
     */
    public static long getTotalMemory(Context context) {
        // 系统内存信息文件
        String memInfoPath = "/proc/meminfo";

        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);

            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);

            // Only the first line of /proc/meminfo is read, for example "MemTotal:   3882140 kB".
            // Splitting it on whitespace gives ["MemTotal:", "3882140", "kB"], and index 1 is the
            // number.
            String[] arrayOfString  = localBufferedReader.readLine().split("\\s+");


            for (String num : arrayOfString) {
                LogUtil.log(AppUtil.class, num + "\t");
            }

            initial_memory = Integer.parseInt(arrayOfString[1]);// 获得系统总内存，单位是KB，乘以1024转换为Byte

            localBufferedReader.close();

        } catch (Exception e) {
           e.printStackTrace();
        }

        // Any failure to open, read or parse the file leaves initial_memory at 0, so the method
        // returns 0.
        return initial_memory * 1024;
    }



}
