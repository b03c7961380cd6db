/*
 * Reads per-app storage statistics by calling PackageManager's getPackageSizeInfo through
 * reflection, then writes them back onto AppInfo objects. queryPackageStats turns the asynchronous
 * IPackageStatsObserver callbacks into an RxJava Observable. loadPackageSizes and loadCacheSizes
 * collect that stream into a list, match each PackageStats to its AppInfo by package name, and set
 * stats and totalBytes. getPackageSize is a callback-based query for a single package. The class
 * also has ApplicationInfo flag checks and an intent-based APK install.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.RemoteException;

import com.galnelix.cleanking.appinfo.AppInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:软件占用空间大小工具类
 */

public class PackageSizeUtils
{
  public static Single<List<AppInfo>> loadPackageSizes(final Context context, final List<AppInfo> appInfos)
  {
    List<String> pkgNames = new ArrayList<>();
    for (AppInfo appInfo : appInfos)
    {
      pkgNames.add(appInfo.packageName);
    }
    // toList waits for queryPackageStats to complete, so this map runs once with every non-null
    // PackageStats that was gathered.
    return queryPackageStats(context, pkgNames).toList().map(new Function<List<PackageStats>, List<AppInfo>>()
    {
      @Override
      public List<AppInfo> apply(List<PackageStats> packageStats) throws Exception
      {
        for (AppInfo appInfo : appInfos)
        {
          if (appInfo == null)
            continue;
          // Matching is a linear scan by package name, and the first match wins because of the
          // break below.
          for (PackageStats mPackageStats : packageStats)
          {
            if (mPackageStats == null)
              continue;
            if (appInfo.packageName.equals(mPackageStats.packageName))
            {
              appInfo.stats = mPackageStats;
              if (appInfo.stats != null)
              {
                // The total adds all six size fields. For example, code 10 MB, data 5 MB and cache
                // 2 MB, with no external sizes, gives 17 MB.
                appInfo.totalBytes = appInfo.stats.externalCodeSize + appInfo.stats.externalDataSize + appInfo.stats.externalCacheSize + appInfo.stats.cacheSize + appInfo.stats.codeSize + appInfo.stats.dataSize;
              }
              break;
            }
          }
        }
        // The same list objects that came in are mutated and returned, and entries with no
        // matching stats keep their previous values.
        return appInfos;
      }
    });
  }

  public static void installApk(Context context, String apkPath)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // NEW_TASK is needed because the Context may not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    File apkfile = new File(apkPath);
    // A missing file makes this a no-op, with no error reported.
    if (apkfile.exists())
    {
      Uri uri = Uri.fromFile(apkfile);
      // The extra carries the calling app's package name along with the install request.
      intent.putExtra("data_from", context.getPackageName());
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      context.startActivity(intent);
    }

  }


  public static void getPackageSize(Context context, String pkgName, final StatsCallback callback)
  {
    boolean error = false;

    Method getPackageSizeInfo;
    try
    {
      // The method is looked up by name with its exact parameter types. Any of the three
      // reflection failures below falls through to a single onResult(null, false).
      getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
      getPackageSizeInfo.invoke(context.getPackageManager(), pkgName, new IPackageStatsObserver.Stub()
      {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException
        {
          if (callback != null)
            callback.onResult(pStats, succeeded);
          long cacheSize = pStats.cacheSize;
          long dataSize = pStats.dataSize;
          long codeSize = pStats.codeSize;
        }
      });
    } catch (NoSuchMethodException e)
    {
      error = true;
      e.printStackTrace();
    } catch (InvocationTargetException e)
    {
      error = true;
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      error = true;
      e.printStackTrace();
    }
    if (error)
    {
      if (callback != null)
        callback.onResult(null, false);
    }
  }

  public static boolean isSystemApp(int flags)
  {
    // Each check is a bitwise test on ApplicationInfo.flags.
    return ((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
  }

  public static boolean isSystemUpdateApp(int flags)
  {
    return ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
  }

  public static boolean isUserApp(int flags)
  {
    // A user app has neither flag set. A preinstalled app that has been updated usually carries
    // both flags, so it is excluded either way.
    return !isSystemApp(flags) && !isSystemUpdateApp(flags);
  }

  public static Single<List<AppInfo>> loadCacheSizes(Context context, final List<AppInfo> appInfos)
  {

    List<String> pkgNames = new ArrayList<>();
    for (AppInfo appInfo : appInfos)
    {
      pkgNames.add(appInfo.packageName);
    }
    return queryPackageStats(context, pkgNames).toList().map(packageStats -> {
      for (AppInfo appInfo : appInfos)
      {
        if (appInfo == null)
          continue;
        for (PackageStats mPackageStats : packageStats)
        {
          if (mPackageStats == null)
            continue;
          if (appInfo.packageName.equals(mPackageStats.packageName))
          {
            appInfo.stats = mPackageStats;
            if (appInfo.stats != null)
            {
              // Only the internal and external cache sizes count here. For example, cacheSize 3 MB
              // plus externalCacheSize 1 MB gives totalBytes of 4 MB.
              appInfo.totalBytes = appInfo.stats.cacheSize + appInfo.stats.externalCacheSize;
            }
            break;
          }
        }
      }
      return appInfos;
    });
  }


  public static Observable<PackageStats> queryPackageStats(final Context context, final List<String> pkgNames)
  {
    return Observable.create(emitter ->
    {
      // results counts every package, whether it succeeded or failed, and completion is signalled
      // when that count equals pkgNames.size(). With an empty pkgNames list neither branch ever
      // runs.
      final List<PackageStats> results = new ArrayList<>();
      for (String pkgName : pkgNames)
      {
        // 每个调用失败的包都以null计入结果
        boolean error = true;
        try
        {
          Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
          method.invoke(context.getPackageManager(), pkgName, new IPackageStatsObserver.Stub()
          {
            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException
            {
              // Binder threads deliver these concurrently, so results is only touched under its lock.
              synchronized (results)
              {
                results.add(pStats);
                if (pStats != null)
                  emitter.onNext(pStats);
                // Example: with 3 packages, if one reflection call fails it adds null at once, and
                // the third observer callback to arrive brings the size to 3 and completes the
                // stream. A null pStats is counted but never emitted.
                if (results.size() == pkgNames.size())
                  emitter.onComplete();
              }
            }
          });
          // This is reached only when invoke returned without throwing. The stats themselves still
          // arrive later through the observer.
          error = false;
        } catch (Exception e)
        {
          e.printStackTrace();
        }
        if (error)
        {
          // A synchronous failure path shares the same lock and counter as the callbacks, so the
          // completion check stays consistent.
          synchronized (results)
          {
            results.add(null);
            if (results.size() == pkgNames.size())
              emitter.onComplete();
          }
        }
      }
    });
  }

  public interface StatsCallback
  {
    void onResult(PackageStats pStats, boolean succeeded);
  }
}
