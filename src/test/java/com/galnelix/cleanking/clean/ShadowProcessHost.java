/*
 * Lets cleaning tests decide which processes run on the host and how much memory each holds, and
 * see which packages the code under test kills. install registers a package with Robolectric's
 * PackageManager, posts PackageAddedEvent and then starts its process through run. run adds to a
 * shared running list and hands the whole list to the ActivityManager shadow. Both lists are
 * static, so they outlive a single test until clearHost empties them. await moves the main looper
 * forward until a test's condition holds.
 */
package com.galnelix.cleanking.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Debug;

import com.galnelix.cleanking.event.PackageAddedEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/** The host's processes: each pid holds pid KB of private dirty memory; killBackgroundProcesses is recorded. */
@Implements(ActivityManager.class)
public class ShadowProcessHost extends ShadowActivityManager {
    /**
     * Package names in the order killBackgroundProcesses received them; copy-on-write, so it can
     * be read while another thread adds to it.
     */
    static final List<String> killed = new CopyOnWriteArrayList<>();
    /**
     * Every process any run call has added; being static, entries from earlier tests stay until
     * clearHost.
     */
    static final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One MemoryInfo per pid, in the same order, so index i of the result belongs to pids[i];
        // pid 3000 gets otherPrivateDirty 3000.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPrivateDirty = pids[i];
        }
        return infos;
    }

    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
    }

    /** Installs a package (as installed before the app started) with the given cache bytes, and runs it as pid. */
    static void install(String name, boolean system, long cache, int pid) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.processName = name;
        // The label is the part after the last dot: "com.example.game" gives "game"; a name
        // without a dot keeps the whole name, as lastIndexOf returns -1 and the substring starts
        // at 0.
        info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
        // Every package is marked installed; FLAG_SYSTEM is added only when system is true.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + name + ".apk";
        // The cache size is handed to addPackage together with the package info, so package stats
        // report it.
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        // The event is posted only after addPackage, so a subscriber that queries the
        // PackageManager already finds the package.
        EventBus.getDefault().post(new PackageAddedEvent(name));
        // The process is named after the package, matching processName above.
        run(name, pid);
    }

    static void run(String processName, int pid) {
        // No package list is given, so only the process name ties this process to its package.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(processName, pid, null);
        running.add(p);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The whole accumulated list is passed each time, so earlier processes stay visible.
        shadowOf(am).setProcesses(running);
    }

    static void clearHost() {
        killed.clear();
        running.clear();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time plus 50 ms of real sleep that lets other threads
        // progress: about 10 s of wall time, while looper time can move as much as 20 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one met during the last round
        // still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
