/*
 * Keeps an in-memory view of the packages on the device, built in init from PackageManager and
 * updated from package added and removed events delivered through EventBus. Two name maps index
 * the same PackageInfo objects: allPackagesByName skips only the "android" package, and
 * packagesByName also skips this app. createScannedApp turns an installed or archived package into
 * an AppInfo, setting systemFlag from the cached home-activity list and enabledFlag from the
 * package's services. init must run before the other methods, since the lookups use the fields it
 * fills.
 */
package com.galnelix.cleanking.settings;

import de.greenrobot.event.EventBus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.util.PackageSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstalledPackages {

    private static InstalledPackages instance;

    private PackageManager packageManager;

    /**
     * Asks for activities and services in each PackageInfo; hasInputMethodService reads the
     * services array.
     */
    private int queryFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES;

    private Context context;

    private HashMap<String, PackageStats> statsCache;

    private List<PackageInfo> installedPackages;

    private HashMap<String, PackageInfo> packagesByName;

    /**
     * 所有的package，包括系统和用户安装的和本应用自身
     */
    private HashMap<String, PackageInfo> allPackagesByName;

    /**
     * Activities that answer ACTION_MAIN with CATEGORY_HOME; reloaded on every package event that
     * carries a package name.
     */
    private List<ResolveInfo> launcherActivities;

    public static InstalledPackages getInstance() {
        return instance == null ? instance = new InstalledPackages() : instance;
    }

    public void init(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        installedPackages = new ArrayList<PackageInfo>();
        packagesByName = new HashMap<String, PackageInfo>();
        allPackagesByName = new HashMap<>();

        installedPackages = packageManager.getInstalledPackages(queryFlags);
        statsCache = new HashMap<String, PackageStats>();
        loadLauncherActivities();

        // index the package by their package names.
        for (PackageInfo info : installedPackages) {
            // "android" is kept out of both maps, and this app's own package out of packagesByName
            // only, so getPackageInfo returns null for either.
            if (info.packageName.equals("android")) continue;
            allPackagesByName.put(info.packageName, info);
            if (info.packageName.equals(context.getPackageName())) continue;
            packagesByName.put(info.packageName, info);
        }

        EventBus.getDefault().register(this);
    }

    private void loadLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        launcherActivities = packageManager.queryIntentActivities(intent, 0);
    }

    public PackageInfo getPackageInfo(String packageName) {
        return packagesByName.get(packageName);
    }

    public List<PackageInfo> getInstalledPackages() {
        return installedPackages;
    }

    /**
     * Example: for this app's own package name, passing true returns true and passing false
     * returns false, because packagesByName leaves it out.
     */
    public boolean isInstalled(String packageName, boolean includePkgOfOwn) {
        if (includePkgOfOwn) {
            if (allPackagesByName.containsKey(packageName)) return true;

            if (packageName.equals(context.getPackageName())) return true;
        }

        return packagesByName.containsKey(packageName);
    }

    /**
     * Returns only what is already cached, null on a miss; a miss hands
     * PackageSizeUtils.getPackageSize a callback that stores non-null stats under their
     * packageName, so a later call can find them.
     */
    public PackageStats getPackageStats(String pkg) {
        PackageStats stats = statsCache.get(pkg);
        if (stats == null) {
            PackageSizeUtils.getPackageSize(context, pkg, (pStats, succeeded) -> {
                if (pStats != null) {
                    statsCache.put(pStats.packageName, pStats);
                }
            });
        }
        return stats;
    }

    public AppInfo createScannedApp(PackageInfo info) {
        return createScannedApp(info, null);
    }

    public AppInfo createScannedApp(PackageInfo info, String archivePath) {
        return createScannedApp(info, archivePath, true);
    }

    public PackageInfo getArchivePackageInfo(String archivePath) {
        return packageManager.getPackageArchiveInfo(archivePath, queryFlags);
    }

    public AppInfo createScannedApp(String archivePath, boolean excludeOwnPackage) {
        return createScannedApp(getArchivePackageInfo(archivePath), archivePath, excludeOwnPackage);
    }

    public AppInfo createScannedApp(PackageInfo info, String archivePath, boolean excludeOwnPackage) {
        // Returns null for a null info, for the "android" package and, when excludeOwnPackage is
        // true, for this app itself.
        if (info == null) return null;

        if ((excludeOwnPackage && info.packageName.equals(context.getPackageName())) ||
                info.packageName.equals("android")) {
            return null;
        }

        // For an installed package the APK path comes from applicationInfo.publicSourceDir; for an
        // archive the given file path is used.
        AppInfo app = AppInfo.create(context, info, archivePath == null ? info.applicationInfo.publicSourceDir : archivePath);

        // systemFlag is set only when this package appears in the cached list of home activities.
        for (ResolveInfo launcher : launcherActivities) {
            if (launcher.activityInfo.packageName.equals(app.packageName)) {
                app.systemFlag = true;
                break;
            }
        }

        // hasInputMethodService looks only at packagesByName, so an archive of a package that is
        // not installed gets false here.
        app.enabledFlag = hasInputMethodService(app.packageName);

        return app;
    }

    public boolean hasInputMethodService(String packageName) {
        PackageInfo info = packagesByName.get(packageName);
        if (info == null) return false;

        ServiceInfo[] services = info.services;
        if (services != null) {
            for (int i = 0; i < services.length; i++) {
                ServiceInfo service = services[i];
                if (service.permission != null &&
                        service.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void onEventMainThread(PackageAddedEvent e) {
        if (e.packageName == null) return;

        // Running the removal handler first drops any earlier record held in packagesByName, so an
        // update does not leave two entries in installedPackages, and it also reloads the launcher
        // list.
        onEventMainThread(new PackageRemovedEvent(e.packageName));

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(e.packageName, queryFlags);
            installedPackages.add(packageInfo);
            packagesByName.put(packageInfo.packageName, packageInfo);
            allPackagesByName.put(packageInfo.packageName, packageInfo);
            getPackageStats(packageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e1) {
            // If the package can no longer be found when the event is handled, the exception is
            // printed and the package stays out of the maps.
            e1.printStackTrace();
        }
    }

    public void onEventMainThread(PackageRemovedEvent e) {
        if (e.packageName == null) return;

        loadLauncherActivities();

        // Only packages found in packagesByName are removed, so this app's own entry stays.
        PackageInfo packageInfo = packagesByName.get(e.packageName);
        if (packageInfo != null) {
            installedPackages.remove(packageInfo);
            packagesByName.remove(e.packageName);
            allPackagesByName.remove(e.packageName);
            statsCache.remove(e.packageName);
        }
    }
}
