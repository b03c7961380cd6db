/*
 * Runs once per process start: the bundled databases are copied first, then the stores and query
 * singletons are initialised with this application, the activity watcher and shake cleaner are set
 * up, and CoreService is started. Two daily alarms to AlarmReceiver are then scheduled, and a
 * runtime receiver turns package install and uninstall broadcasts into EventBus events that
 * PackageNotifier handles. The receiver is registered here and never unregistered, so it listens
 * for the whole life of the process.
 */
package com.galnelix.cleanking.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.galnelix.cleanking.dao.AppCacheDao;
import com.galnelix.cleanking.dao.AppCacheQuery;
import com.galnelix.cleanking.dao.AppFolderQuery;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.service.AlarmReceiver;
import com.galnelix.cleanking.service.CoreService;
import com.galnelix.cleanking.service.PackageNotifier;
import com.galnelix.cleanking.service.ShakeCleaner;
import com.galnelix.cleanking.settings.ApkPathCache;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.PrefsStore;
import com.galnelix.cleanking.ui.ActivityWatcher;
import com.galnelix.cleanking.util.AssetUtil;
import com.galnelix.cleanking.util.scan.FileScanner;

import de.greenrobot.event.EventBus;

/**
 * Sets up the stores, databases, services and alarms once per process.
 */
public class BaseApplication extends Application {

    /**
     * The activity resumed last, null once it is destroyed. AlarmReceiver reads it.
     */
    public static Activity currentActivity;

    /**
     * Held in a field for the life of the process.
     */
    private ShakeCleaner shakeCleaner;

    @Override
    public void onCreate() {
        super.onCreate();
        // The asset databases are copied before any helper opens (and so creates) them.
        AssetUtil.copyAssetDatabase(this, "app_cache.db");
        AssetUtil.copyAssetDatabase(this, "app_folder.db");
        AssetUtil.copyAssetDatabase(this, "app_ad.db");
        PrefsStore.getInstance().init(this);
        FileScanner.init(this);
        InstalledPackages.getInstance().init(this);
        CleanSizeHistoryDao.getInstance().init(this);
        AppCacheQuery.getInstance().init(this);
        AppCacheDao.getInstance().init(this);
        AppFolderQuery.getInstance().init(this);
        new ActivityWatcher().attach(this);
        shakeCleaner = new ShakeCleaner(this);
        ApkPathCache.getInstance().init(this);
        // Not stored; the instance stays reachable through the EventBus registration its
        // constructor makes.
        new PackageNotifier(this);
        try {
            // Runs the folder pre-scan; refused when the process starts in the background.
            startService(new Intent(this, CoreService.class));
        } catch (IllegalStateException e) {
            // A refused start is only logged; the rest of onCreate, alarms included, still runs.
            e.printStackTrace();
        }
        // Distinct actions and request codes (1 and 2) keep the two PendingIntents apart. Setting
        // an alarm again with an equal PendingIntent replaces the old one, so each process start
        // pushes the next run to an hour after that start.
        scheduleDaily(getPackageName() + "_Clean_Broadcast", 1);
        scheduleDaily(getPackageName() + "_Clean_RUBBISH_Broadcast", 2);
        registerPackageReceiver();
    }

    /**
     * First run an hour from now, then once a day; AlarmReceiver's daily flags drop repeats.
     */
    private void scheduleDaily(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setClass(this, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device: an alarm due while it sleeps is delivered when it next
        // wakes, and inexact timing lets the system batch it.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_DAY, pi);
    }

    private void registerPackageReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without data there is no package name to report, so the broadcast is dropped.
                if (intent.getData() == null) {
                    return;
                }
                // For a data URI such as "package:com.example.app" this yields "com.example.app".
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    EventBus.getDefault().post(new PackageAddedEvent(packageName));
                } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // An update sends REMOVED then ADDED; only the ADDED is passed on.
                    EventBus.getDefault().post(new PackageRemovedEvent(packageName));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Context.RECEIVER_EXPORTED only exists from API 33, so older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
