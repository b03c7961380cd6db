/*
 * Once attach registers its callbacks, tracks activity lifecycles across the whole application. It
 * counts created and visible activities and times how long the app has no visible activity. When a
 * non-splash activity becomes the first visible one and the summed background time is above
 * LEGAL_INTERVAL, it launches HotSplashActivity and records that it did so. Background time adds
 * up over several trips until a splash is shown, then starts again from zero. killAppProcess kills
 * the listed app processes other than its own, then its own.
 */
package com.galnelix.cleanking.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityWatcher {
    public static final String TAG = ActivityWatcher.class.getSimpleName();
    private static final String DEFAULT_ACTIVITY_NAME = "OpenApp";
    /**
     * Threshold in milliseconds (60,000, one minute); it is public and not final, so it can be
     * changed at runtime.
     */
    public static long LEGAL_INTERVAL = 60 * 1000;

    private Application mHost;
    /**
     * Count of created activities minus destroyed ones; it is updated but never read here.
     */
    private int mSurviveCount = 0;
    private int mVisibleCount = 0;
    /**
     * Simple class names of live activities in creation order; duplicates are allowed, and remove
     * drops the first matching name.
     */
    private final List<String> mActivities = new ArrayList<>();

    private String mLastPauseActivityName;
    private boolean showHotSplash;

    /**
     * Wall-clock time at which the visible count last reached zero, or 0 while the app is in the
     * foreground.
     */
    private long mLastAppInBackgroundTime = 0;
    /**
     * Sum of background spans not yet used up by a splash; for example, two 40 s trips add up to
     * 80 s, which passes the threshold on the second return.
     */
    private long mTotalAppInBackgroundTime = 0;


    private boolean isAfterLegalInterval(long interval) {
        // The comparison is strictly greater, so exactly 60,000 ms does not qualify.
        return interval > LEGAL_INTERVAL;
    }

    private void showAdPageFront(Activity activity) {
        // The total is reset only when the splash launches, so shorter trips keep adding up.
        if (isAfterLegalInterval(mTotalAppInBackgroundTime)) {
            mTotalAppInBackgroundTime = 0;
            Intent intent = new Intent(activity, HotSplashActivity.class);
            showHotSplash = true;
            activity.startActivity(intent);
        }
    }

    private void onAppBackgroundToForeground(Activity activity) {
        // Skips the first start of the process, when no background timestamp has been recorded
        // yet.
        if (mLastAppInBackgroundTime > 0) {
            mTotalAppInBackgroundTime +=
                    System.currentTimeMillis() - mLastAppInBackgroundTime;
            mLastAppInBackgroundTime = 0;
        }
    }

    private void onAppForegroundToBackground(Activity activity) {
        mLastAppInBackgroundTime = System.currentTimeMillis();
    }

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mSurviveCount++;
            String simpleName = activity.getClass().getSimpleName();
            mActivities.add(simpleName);

            Log.d(TAG, simpleName + ":onActivityCreate");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivityDestroyed");
            mSurviveCount--;
            mActivities.remove(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mLastPauseActivityName = activity.getClass().getSimpleName();
            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivityPaused");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivityResumed");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivitySaveInstanceState");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String activityName = activity.getClass().getSimpleName();
            // Only the change from zero visible activities counts as a return to the foreground,
            // and SplashActivity is excluded. The elapsed time must be added before
            // showAdPageFront checks it.
            if (mVisibleCount == 0) {
                if (!activityName.equals(SplashActivity.class.getSimpleName())) {
                    onAppBackgroundToForeground(activity);
                    showAdPageFront(activity);
                }
            }
            mVisibleCount++;
            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivityStarted");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The visible count reaching zero marks the move to the background, and the timestamp
            // is taken here.
            mVisibleCount--;
            if (mVisibleCount == 0) {
                onAppForegroundToBackground(activity);
            }

            Log.d(TAG, activity.getClass().getSimpleName() + ":onActivityStopped");
        }
    };

    /**
     * 向Application注册监听activity的声明周期
     *
     * @param host
     */
    public void attach(Application host) {
        mHost = host;
        host.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * 向Application反注册监听activity的声明周期
     */
    public void detach() {
        // attach must have run first, because mHost is set only there.
        mHost.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public boolean isShowHotSplash() {
        return showHotSplash;
    }

    public void killAppProcess(Activity ac) {
        try {
            ActivityManager activityManager = (ActivityManager) ac.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                // The own pid is skipped in the loop so that this process is killed last, after
                // the others.
                if (proc.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(proc.pid);
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());

            // Reached only if killing its own process has not already ended it; any Throwable in
            // this block is swallowed.
            System.exit(0);
        } catch (Throwable e) {}
    }
}
