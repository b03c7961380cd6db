/*
 * Drives the app's daily memory and rubbish notifications end to end under Robolectric: each test
 * finds the alarm scheduled for an action, sends its PendingIntent, and checks what
 * NotificationManager holds under id 1 (memory) and id 2 (rubbish). Device state is staged before
 * the alarm fires. setUp makes available memory a quarter of the total. runningApp pairs one
 * running process with a private-dirty figure that the ShadowProcessMemory shadow hands back.
 * installWithCache adds a package with a cache size and announces it with ACTION_PACKAGE_ADDED.
 * The rubbish total arrives off the main thread, so those tests poll with waitFor, whose static
 * form the other test classes reuse.
 */
package com.galnelix.cleanking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Debug;

import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.ui.ActSetting;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.MemoryCleanActivity;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The daily notifications (AlarmReceiver), fired through the alarms BaseApplication schedules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmReceiverTest.ShadowProcessMemory.class)
public class AlarmReceiverTest {

    /** The host's answer to getProcessMemoryInfo: private dirty kB per pid. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Keyed by pid, in kB. It is static so the shadow instance Robolectric creates reads what
         * the test wrote, and setUp clears it so no entry carries into the next test.
         */
        static final Map<Integer, Integer> kb = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only the first pid gets an answer, and a pid never put in the map gives 0 kB. The
            // value lands in dalvikPrivateDirty, in kB, so 60 * 1024 stands for 60 MB.
            info.dalvikPrivateDirty = kb.getOrDefault(pids[0], 0);
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * Bytes in a mebibyte, used for cache sizes and the expected totals.
     */
    static final long MB = 1024 * 1024;
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        ShadowProcessMemory.kb.clear();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A quarter free means 75% used, the figure the memory notification text expects.
        memory.availMem = AppUtil.getTotalMemory(app) / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Polls done every 20 ms and idles the main looper each round, so results posted from
     * background threads get delivered. It gives up silently after ms and leaves the verdict to
     * the caller's assertion. The last idle runs anything posted after the final check. With a
     * supplier that is always false it waits the whole time, which the tests use to show that
     * nothing arrives.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sends the PendingIntent of the alarm BaseApplication set for this action, as AlarmManager does. */
    void fireAlarm(String action) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Actions are the package name plus a suffix. Every matching alarm is sent, and an
            // action with no scheduled alarm sends nothing.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(app.getPackageName() + action)) {
                alarm.operation.send();
            }
        }
        // Lets the receiver reached by the sent broadcast run on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** A user app running one process that holds this much private memory. */
    void runningApp(String pkg, int pid, int kb) {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(pkg, pid, null);
        // Replaces the whole process list, so each call leaves exactly one running process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
        ShadowProcessMemory.kb.put(pid, kb);
    }

    /** Installs a user app whose cache holds this many bytes, and tells the app as Android does. */
    void installWithCache(String pkg, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // FLAG_INSTALLED marks the package installed, and the PackageStats given to addPackage
        // supplies its cacheSize.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheBytes;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        // The broadcast lets the app's package-added handling see the package before any alarm
        // fires.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        ShadowLooper.idleMainLooper();
    }

    Intent tapIntent(Notification n) {
        // The Intent saved in the notification's content PendingIntent, which is what a tap would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void memoryAlarmPostsNotificationWhoseTapOpensMemoryClean() throws Exception {
        fireAlarm("_Clean_Broadcast");
        // Id 1 carries the memory notification, and with setUp's quarter free its text reports 75%
        // used.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals("内存已使用 75%，点击加速", shadowOf(n).getContentText().toString());
        Intent tap = tapIntent(n);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // jump_type 1 asks MainActivity to forward to the memory cleaner, which building
        // MainActivity with that Intent then confirms.
        assertEquals(1, tap.getIntExtra("jump_type", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(MemoryCleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rubbishAlarmSumsTheScansAndPostsNotification() throws Exception {
        // 60 * 1024 kB of process memory (60 MB) plus 45 MB of cache must add up to the 105 MB the
        // title shows.
        runningApp("com.example.game", 4242, 60 * 1024);
        installWithCache("com.example.game", 45 * MB);
        fireAlarm("_Clean_RUBBISH_Broadcast");
        // The scans finish on other threads, so up to 10 seconds are allowed before asserting.
        waitFor(() -> shadowOf(nm).getNotification(2) != null, 10000);
        Notification n = shadowOf(nm).getNotification(2);
        assertNotNull(n);
        assertEquals("发现 " + StorageUtils.formatSize(105 * MB) + " 垃圾", shadowOf(n).getContentTitle().toString());
        // jump_type 2 selects the rubbish cleaner.
        assertEquals(2, tapIntent(n).getIntExtra("jump_type", 0));
    }

    @Test
    public void rubbishNotificationNeedsAtLeast100MB() throws Exception {
        // With no cache the total is the process memory alone: one kB short of 100 MB posts
        // nothing, and exactly 100 * 1024 kB posts.
        installWithCache("com.example.game", 0);
        runningApp("com.example.game", 4242, 100 * 1024 - 1);
        fireAlarm("_Clean_RUBBISH_Broadcast");
        // Waits the full 2 seconds so that a late notification would still be caught.
        waitFor(() -> false, 2000);
        assertNull(shadowOf(nm).getNotification(2));
        runningApp("com.example.game", 4242, 100 * 1024);
        fireAlarm("_Clean_RUBBISH_Broadcast");
        waitFor(() -> shadowOf(nm).getNotification(2) != null, 10000);
        assertNotNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void switchedOffNotificationsPostNothing() throws Exception {
        // Keys "1" and "0" are the memory and rubbish notification switches, the pairing
        // SettingsTest checks against their switch views.
        UserPrefs.getInstance().putBoolean("1", false);
        UserPrefs.getInstance().putBoolean("0", false);
        // 200 MB of cache would pass the rubbish threshold, so only the switches keep both
        // notifications away.
        installWithCache("com.example.game", 200 * MB);
        fireAlarm("_Clean_Broadcast");
        fireAlarm("_Clean_RUBBISH_Broadcast");
        waitFor(() -> false, 2000);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void tapOpensTheCleanScreenItselfWhenMainActivityIsNotInFront() throws Exception {
        // With the settings screen in front instead of MainActivity, each tap Intent names its
        // clean screen directly rather than going through MainActivity.
        Robolectric.buildActivity(ActSetting.class).setup();
        installWithCache("com.example.game", 200 * MB);
        fireAlarm("_Clean_Broadcast");
        fireAlarm("_Clean_RUBBISH_Broadcast");
        waitFor(() -> shadowOf(nm).getNotification(2) != null, 10000);
        assertEquals(MemoryCleanActivity.class.getName(), tapIntent(shadowOf(nm).getNotification(1)).getComponent().getClassName());
        assertEquals(ActRubblishClean.class.getName(), tapIntent(shadowOf(nm).getNotification(2)).getComponent().getClassName());
    }
}
