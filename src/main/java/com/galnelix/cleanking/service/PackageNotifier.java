/*
 * BaseApplication creates one instance, which stays registered with EventBus and is never
 * unregistered. EventBus calls the onEventMainThread overload that matches the event type on the
 * main thread. Each handler checks its switch, then find builds an Observable that runs the lookup
 * on the io scheduler and delivers on the main thread; an empty result is filtered out, so the
 * success callback fires only with at least one path. Any exception thrown during the lookup is
 * only printed.
 */
package com.galnelix.cleanking.service;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.galnelix.cleanking.dao.AppFolderQuery;
import com.galnelix.cleanking.dao.CacheEntry;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.settings.ApkPathCache;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.ui.ActApkDeleteNotify;
import com.galnelix.cleanking.ui.ActApkUninstallNotify;
import com.galnelix.cleanking.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * After an install (settings switch "3") offers to delete the package's APK files found in the
 * ApkPathCache folders; after a removal (switch "2") offers to delete its leftover folders listed
 * in app_folder.db. The files are looked up off the main thread; nothing found, no prompt.
 */
public class PackageNotifier {
    private final Context context;

    public PackageNotifier(Context c) {
        this.context = c;
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(PackageAddedEvent e) {
        // The switch is read when each event arrives, so changing it affects the next install.
        if (e.packageName == null || !UserPrefs.getInstance().getBoolean("3")) return;
        find(e.packageName, true).subscribe(f -> ActApkDeleteNotify.start(context, f.paths, f.name, f.size),
                Throwable::printStackTrace);
    }

    public void onEventMainThread(PackageRemovedEvent e) {
        if (e.packageName == null || !UserPrefs.getInstance().getBoolean("2")) return;
        find(e.packageName, false).subscribe(f -> ActApkUninstallNotify.start(context, f.paths, f.name, f.size),
                Throwable::printStackTrace);
    }

    private Observable<Found> find(String packageName, boolean apks) {
        return Observable.fromCallable(() -> {
            Found found = new Found();
            found.name = packageName;
            if (apks) {
                PackageManager pm = context.getPackageManager();
                // getApplicationInfo throws for a package that is already gone; fromCallable turns
                // that into onError, which only prints, so no prompt is shown.
                found.name = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
                for (String dir : ApkPathCache.getInstance().getApkPaths()) {
                    // The cached entry is appended to the storage root as text, so it must begin
                    // with a separator: root /sdcard with "/Download" gives /sdcard/Download.
                    File[] files = new File(Environment.getExternalStorageDirectory() + dir).listFiles();
                    // listFiles returns null for a missing or unreadable folder, which the bound
                    // check skips; only direct children are examined, not subfolders.
                    for (int i = 0; files != null && i < files.length; i++) {
                        String path = files[i].getAbsolutePath();
                        // Only names ending in .apk are parsed; an archive that cannot be parsed
                        // gives null and is skipped.
                        PackageInfo info = path.endsWith(".apk") ? pm.getPackageArchiveInfo(path, 0) : null;
                        if (info != null && packageName.equals(info.packageName)) found.paths.add(path);
                    }
                }
            } else {
                // The package is gone, so its name comes from the folder table.
                for (CacheEntry entry : AppFolderQuery.getInstance().loadFolders(true)) {
                    // Folders that no longer exist on disk are not offered.
                    if (packageName.equals(entry.packageName) && new File(entry.path).exists()) {
                        // With several matching rows, the display name comes from the last one.
                        found.name = entry.name;
                        found.paths.add(entry.path);
                    }
                }
            }
            // The size shown is the sum of StorageUtils.getFileSize over every found path.
            for (String path : found.paths) found.size += StorageUtils.getFileSize(new File(path));
            return found;
        }).filter(found -> found.paths.size() > 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Result of one lookup, built on the io thread and read on the main thread after delivery.
     */
    private static class Found {
        ArrayList<String> paths = new ArrayList<>();
        String name;
        long size;
    }
}
