/*
 * Covers the app's launch and home screens under Robolectric: the launcher splash, the hot splash
 * and its ad manager, the dashboard figures, the tiles and menu, jump_type extras and the back
 * key. Before each test an empty PromoServer is started in a temporary folder and the
 * "promo_server" preference points at it, so the home screen's promo fetches reach a local server;
 * @After stops it. Results are read from Robolectric's queue of started activities, toasts and
 * popups. Private fields are reached through reflection where the test must reach into a screen or
 * manager.
 */
package com.galnelix.cleanking.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.galnelix.cleanking.BuildConfig;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.ad.IAdListener;
import com.galnelix.cleanking.ad.IAdLoader;
import com.galnelix.cleanking.ad.SplashAdMgr;
import com.galnelix.cleanking.dao.CleanSizeHistory;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.ui.ActAbout;
import com.galnelix.cleanking.ui.ActPrivacyManager;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.ui.ActSetting;
import com.galnelix.cleanking.ui.ActStore;
import com.galnelix.cleanking.ui.ActivityWatcher;
import com.galnelix.cleanking.ui.HotSplashActivity;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.MemoryCleanActivity;
import com.galnelix.cleanking.ui.SplashActivity;
import com.galnelix.cleanking.ui.softmanage.ActSoftManager;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.widget.SheetFragment;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import promoserver.PromoServer;

/** Issue 3: cold start, dashboard, tiles and menu, deep links, back key and the hot splash. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created in emptyPromoServer and stopped in stop for each test.
     */
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyPromoServer() throws Exception {
        // The promo fetches go to a stand-in server with nothing to serve.
        server = PromoServer.start(folder.getRoot(), 0);
        // The port is read back from the running server, so the preference always names the port
        // it really listens on.
        app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putString("promo_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    static void click(View v) {
        v.performClick();
        idle(); // ButterKnife takes one tap until the main looper runs
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees the next start;
     * null means nothing was started since the last look.
     */
    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    /**
     * An intent naming a class that does not exist fails the test instead of throwing a checked
     * exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean back(Activity activity) {
        // Calls onKeyDown directly with a back key-down event; the result tells whether the
        // activity consumed the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launcherSplashGoesHomeWithNoAd() {
        // Uses the real launcher intent for the app id, so the manifest's launcher entry is
        // checked too.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class, classOf(launch));
        assertNotNull(splash.findViewById(R.id.adsRl));
        // The splash consumes the back key.
        assertTrue(back(splash));
        // both ad stand-ins answered "no ad" at once, with no clock time passed
        assertEquals(MainActivity.class, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithNoAdDoesNotLoadForever() {
        // Built with no intent; no ads answer, so the splash should end on its own.
        HotSplashActivity hot = Robolectric.buildActivity(HotSplashActivity.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(2));
        assertTrue(hot.isFinishing()); // both stand-ins said no
        for (int i = 0; i < 100; i++) {
            looper.runOneTask(); // the 3 s timeout finds both tried, then all loads end
        }
        // After the remaining tasks have run, the looper is idle and nothing is scheduled, so no
        // load keeps retrying forever.
        assertTrue(looper.isIdle() && looper.getNextScheduledTaskTime().isZero());
    }

    @Test
    public void splashAdMgrAsksEachProviderOnceWhenTheFirstFailsBeforeOrAfterTheTimeout() throws Exception {
        // An empty host activity; only the ad manager is under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // First round: the first loader fails at once; second round: it fails after 4000 ms, after
        // the timeout, as the test's name sets out.
        for (long firstFailsAfter : new long[]{0, 4000}) {
            List<String> calls = new ArrayList<>();
            // The listener writes "loaded" or "failed" into the same list that records which
            // loaders were asked.
            SplashAdMgr mgr = new SplashAdMgr(activity, new FrameLayout(activity), null, new IAdListener() {
                public void onAdLoaded(Object ad) { calls.add("loaded"); }
                public void onAdLoadFailed() { calls.add("failed"); }
                public void onSplashAdDismiss() { }
                public void onSplashAdTick(long millisUntilFinished) { }
            });
            // Both private loaders are swapped by reflection for ones that only post a failure to
            // the main looper.
            for (String name : new String[]{"mGDTAdLoader", "mTTAdLoader"}) {
                Field f = SplashAdMgr.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(mgr, new IAdLoader() {
                    public void loadAd(IAdListener l) {
                        // the first request answers "no ad" after firstFailsAfter ms, later ones at once
                        new Handler(Looper.getMainLooper()).postDelayed(l::onAdLoadFailed, calls.isEmpty() ? firstFailsAfter : 0);
                        calls.add(name);
                    }

                    public void onDestroy() { }
                });
            }
            mgr.loadAd();
            // Ten seconds of looper time let every posted failure and the timeout run.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            // Three entries: each loader asked once and one outcome; the delay and list are in the
            // message for a failing round.
            assertEquals(firstFailsAfter + " ms: " + calls, 3, calls.size());
            // The single outcome, last in the list, is a failure.
            assertEquals("failed", calls.get(2));
        }
    }

    @Test
    public void sheetClosesWhenItsActivityIsRebuilt() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new SheetFragment(new TextView(controller.get())).show(controller.get().getSupportFragmentManager(), "sheet");
        // Idling commits the fragment transaction before the rebuild.
        idle();
        controller.recreate();
        idle();
        // After recreate the rebuilt activity holds no fragment tagged "sheet".
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("sheet"));
    }

    @Test
    public void dashboardShowsMemoryStorageAndCleanedSizes() {
        // 4 KB blocks: 64 GB with 16 GB free; a quarter of the memory free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 4 << 20, 4 << 20);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A quarter of the total memory free means 75 percent used.
        memory.availMem = AppUtil.getTotalMemory(app) / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Today's cleaned size is 3 MB.
        CleanSizeHistoryDao.getInstance().addSize(3 * 1024 * 1024);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's record gets 7 MB, so the total is 3 + 7 = 10 MB.
        CleanSizeHistory old = CleanSizeHistoryDao.getInstance().getHistory(yesterday.getTime());
        old.size = 7 * 1024 * 1024;
        CleanSizeHistoryDao.getInstance().save(old);

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Views are read only after 3 s of looper time, so tasks the screen schedules within that
        // time have run.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        int usedMemory = Integer.parseInt(text(home, R.id.tv_memory));
        // The memory figure may be off by one from rounding.
        assertEquals(75, usedMemory, 1);
        assertEquals(usedMemory, ((CircularProgressBar) home.findViewById(R.id.circular_memory)).getProgress(), 0.01);
        assertEquals("75", text(home, R.id.tv_store));
        assertEquals(75, ((CircularProgressBar) home.findViewById(R.id.circular_store)).getProgress(), 0.01);
        assertEquals("剩余 16.0 GB", text(home, R.id.tv_store_title));
        assertEquals("今日清理 3.0 MB", text(home, R.id.tv_today_clean_size));
        assertEquals("累计清理 10.0 MB", text(home, R.id.tv_total_clean_size));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesAndMenuOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tiles and screens are parallel arrays: tile i must open screen i; fl_memory and card1
        // both lead to MemoryCleanActivity.
        int[] tiles = {R.id.fl_store, R.id.fl_memory, R.id.card1, R.id.card2, R.id.card3, R.id.card4};
        Class<?>[] screens = {ActStore.class, MemoryCleanActivity.class, MemoryCleanActivity.class,
                ActRubblishClean.class, ActSoftManager.class, ActPrivacyManager.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home.findViewById(tiles[i]));
            assertEquals(screens[i], next(home));
        }

        View menu = openMenu(home);
        click(menu.findViewById(R.id.tv_more_about));
        Intent about = shadowOf(home).getNextStartedActivity();
        // The About screen is built from the very intent the menu started, to read its name and
        // version.
        Activity aboutScreen = Robolectric.buildActivity(ActAbout.class, about).setup().get();
        assertEquals("Clean King", text(aboutScreen, R.id.tv_app_name));
        assertEquals("V2.4", text(aboutScreen, R.id.tv_version));

        openMenu(home).findViewById(R.id.tv_more_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Sharing goes through a chooser that wraps a SEND intent carrying the share text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));

        openMenu(home).findViewById(R.id.tv_more_good).performClick();
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                shadowOf(home).getNextStartedActivity().getDataString());
        // With activity checks on, Robolectric fails a start no installed activity can handle, so
        // the rating item must toast instead.
        shadowOf(app).checkActivities(true); // no market app installed
        openMenu(home).findViewById(R.id.tv_more_good).performClick();
        assertEquals(app.getString(R.string.tip_not_found_market), ShadowToast.getTextOfLatestToast());
        // Turned back off so the settings item below starts normally.
        shadowOf(app).checkActivities(false);

        openMenu(home).findViewById(R.id.tv_more_setting).performClick();
        assertEquals(ActSetting.class, next(home));
    }

    private static View openMenu(Activity home) {
        // The settings icon opens the menu as a PopupWindow, taken as the latest one the
        // application shadow has seen.
        click(home.findViewById(R.id.iv_setting));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void jumpTypeOpensItsScreenOnce() {
        Intent notification = new Intent(app, MainActivity.class).putExtra("jump_type", 1);
        // A jump_type of 1 opens memory cleaning straight from setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, notification).setup();
        assertEquals(MemoryCleanActivity.class, next(controller.get()));
        controller.recreate(); // the extra was cleared, so a recreated home does not jump again
        assertNull(next(controller.get()));

        // A new intent with jump_type 2 opens rubbish cleaning without a rebuild.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("jump_type", 2));
        assertEquals(ActRubblishClean.class, next(controller.get()));
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("jump_type", 3));
        controller.newIntent(new Intent(app, MainActivity.class));
        // Neither jump_type 3 nor an intent without the extra starts anything.
        assertNull(next(controller.get()));
    }

    @Test
    public void backHidesThePageThenNeedsTwoPressesWithinTwoSeconds() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity, used to see that leaving the app finishes it too.
        Activity other = Robolectric.buildActivity(ActAbout.class).setup().get();
        View page = home.findViewById(R.id.word_web_view);
        page.setVisibility(View.VISIBLE);
        // While the page is visible, the first back only hides it.
        assertTrue(back(home));
        assertEquals(View.GONE, page.getVisibility());

        // The next press only shows the "press again" toast.
        assertTrue(back(home));
        assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
        // Real time, not looper time: 2.1 s is longer than the two seconds allowed between
        // presses.
        Thread.sleep(2100); // too late: the next press only toasts again
        // Cleared so the next check sees a fresh toast, not the old one.
        ShadowToast.reset();
        assertTrue(back(home));
        assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press within two seconds leaves the app: home and the other activity both
        // finish.
        back(home);
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void returnAfterAMinuteShowsHotSplashThatEnds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        // 61 s away: the watcher (on the real clock) is told it went to the background 61 s ago
        for (Object callbacks : (List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")) {
            // The watcher registers its callbacks as an inner class, so it is found by class name
            // prefix and reached through this$0.
            if (callbacks.getClass().getName().startsWith(ActivityWatcher.class.getName())) {
                Object watcher = ReflectionHelpers.getField(callbacks, "this$0");
                long since = ReflectionHelpers.getField(watcher, "mLastAppInBackgroundTime");
                ReflectionHelpers.setField(watcher, "mLastAppInBackgroundTime", since - 61_000);
            }
        }
        // Coming back to the foreground after the rewound 61 s starts the hot splash.
        controller.restart().start().resume();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HotSplashActivity.class, classOf(intent));

        Activity hot = Robolectric.buildActivity(HotSplashActivity.class, intent).setup().get();
        // Back on the hot splash is consumed; after idling, the splash finishes.
        assertTrue(back(hot));
        idle();
        assertTrue(hot.isFinishing());
    }

    @Test
    public void hotSplashWithTTAdEndsAfterItsCountdown() throws Exception {
        // Only created, so the ad manager exists but the splash has not yet started.
        ActivityController<HotSplashActivity> controller = Robolectric.buildActivity(HotSplashActivity.class).create();
        HotSplashActivity hot = controller.get();
        SplashAdMgr mgr = (SplashAdMgr) field(hot, "splashAdMgr");
        // The splash's listener is kept, so the test can deliver an ad to it directly below.
        IAdListener listener = (IAdListener) field(mgr, "mAdListener");
        Field f = SplashAdMgr.class.getDeclaredField("mAdListener");
        f.setAccessible(true);
        f.set(mgr, null); // the stand-ins' "no ad" no longer reaches the splash
        controller.start().postCreate(null).resume(); // not drawn, so no frames move the clock
        assertFalse(hot.isFinishing());
        View adView = new View(hot);
        // A TT splash ad whose view is a plain View; the countdown is the splash's own, the SDK's
        // calls do nothing here.
        listener.onAdLoaded(new TTSplashAd() {
            public View getSplashView() {
                return adView;
            }

            public void setNotAllowSdkCountdown() {
            }

            public void setSplashInteractionListener(AdInteractionListener l) {
            }
        });
        ShadowLooper.idleMainLooper(4900, java.util.concurrent.TimeUnit.MILLISECONDS); // exact ticks: 5, 4, 3, 2, 1
        assertFalse(hot.isFinishing());
        // At 4.9 s the skip text reads 1; another 200 ms passes 5 s and the splash finishes.
        assertEquals("点击跳过 1", text(hot, R.id.skip_view));
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(hot.isFinishing());
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
