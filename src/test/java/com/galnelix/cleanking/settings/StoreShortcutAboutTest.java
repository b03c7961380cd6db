/*
 * Robolectric tests for three things: the storage screen opened from home, the settings entries
 * that add the one-tap widget and the pinned shortcut, and what the widget's tap does. Each test
 * sets up fakes first. ShadowStatFs supplies disk sizes, Media answers media queries, and
 * KillRecorder makes every process kill raise the available memory. The screens under test finish
 * their work off the main thread and post the results back, so waitFor keeps draining the main
 * looper until the check passes.
 */
package com.galnelix.cleanking.settings;

import static com.galnelix.cleanking.settings.SettingsTest.click;
import static com.galnelix.cleanking.settings.SettingsTest.open;
import static com.galnelix.cleanking.settings.SettingsTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.ui.ActSetting;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.ShortCutActivity;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Storage details, the desktop widget and shortcut, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreShortcutAboutTest {

    /**
     * 2^30 bytes (1,073,741,824), used both for media file sizes and for the starting available
     * memory.
     */
    static final long GB = 1L << 30;

    /** Each killed process frees 64 MB; the names are kept. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * Static, so it keeps its contents from one test to the next; the widget test clears it
         * before it runs.
         */
        static final List<String> killed = new ArrayList<>();

        /**
         * Stands in for the platform call: it does not stop anything, it only keeps the name and
         * raises memory.
         */
        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            // Names are kept in call order, and the widget test checks that order.
            killed.add(pkg);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // The current figure is read back from the shadow and increased, so the kills add up:
            // two kills take availMem from 1 GB to 1 GB + 128 MB.
            getMemoryInfo(info);
            // 64L << 20 is 67,108,864 bytes.
            info.availMem += 64L << 20;
            setMemoryInfo(info);
        }
    }

    /** The media store: 3 GB of videos and 1 GB of images. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The rows have one value each, and MatrixCursor rejects a row whose length differs
            // from the column count, so the queries must ask for exactly one column.
            MatrixCursor c = new MatrixCursor(projection);
            // The video URI returns two rows, 2 GB and 1 GB, making 3 GB. Any other URI, such as
            // the image one, returns a single 1 GB row, so the media total is 4 GB.
            for (long size : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? new long[]{2 * GB, GB} : new long[]{GB}) {
                c.addRow(new Object[]{size});
            }
            return c;
        }

        /**
         * Returning true lets Robolectric register the provider as started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Gives up after 100 rounds of 100 ms sleep plus a looper idle, about 10 s. Results posted
     * from background threads only run when the looper is idled. The final assert fails the test
     * on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Internal 64 GB with 16 GB free; external 32 GB with 24 GB free, mounted or not; media as above. Opens ActStore from home. */
    private Activity store(String externalState) throws Exception {
        // ShadowStatFs uses 4096-byte blocks. So 16 << 20 blocks is 64 GB in total and 4 << 20
        // blocks is 16 GB free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 4 << 20, 4 << 20);
        // External storage: 8 << 20 blocks is 32 GB, and 6 << 20 blocks is 24 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 6 << 20, 6 << 20);
        // Whether this state is MEDIA_MOUNTED decides if the external figures are used at all.
        ShadowEnvironment.setExternalStorageState(externalState);
        // Registered under the "media" authority, the one MediaStore URIs use, so the app's media
        // queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        Activity store = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.fl_store);
        // tv_space_4 keeps the calculating placeholder until the computation is done, so its
        // change marks the end of the work.
        waitFor(() -> !text(store, R.id.tv_space_4).equals(store.getString(R.string.storage_calculating)));
        return store;
    }

    @Test
    public void storeSplitsStorageIntoMediaAppOtherAndFree() throws Exception {
        Activity store = store(Environment.MEDIA_MOUNTED);
        assertEquals("内置存储", text(store, R.id.tv_sd_type));
        // Internal used share: (64 − 16) / 64 = 75%.
        assertEquals("75.0%", text(store, R.id.tv_internal_app));
        // External used share: (32 − 24) / 32 = 25%.
        assertEquals("25.0%", text(store, R.id.tv_external_app));
        // media 4 GB, app = internal used 48 GB, other = 32 - 24 - 4 GB, free 24 GB; shares of their 80 GB sum.
        assertEquals("4.0 GB 5.00%", text(store, R.id.tv_space_1));
        // The four slices add to 4 + 48 + 4 + 24 = 80 GB, so 48 GB is 60%.
        assertEquals("48.0 GB 60.00%", text(store, R.id.tv_space_2));
        assertEquals("4.0 GB 5.00%", text(store, R.id.tv_space_3));
        assertEquals("24.0 GB 30.00%", text(store, R.id.tv_space_4));
        // The chart's PieData is read from its "data" field by reflection.
        PieData data = ReflectionHelpers.getField(store.findViewById(R.id.chart1), "data");
        float[] values = new float[4];
        int[] colors = new int[4];
        for (int i = 0; i < 4; i++) {
            values[i] = data.getDataSet().getEntryForIndex(i).getValue();
            colors[i] = data.getDataSet().getColor(i);
        }
        assertEquals(4, data.getDataSet().getEntryCount());
        // The slice values are the same shares as fractions: 4/80, 48/80, 4/80 and 24/80.
        assertArrayEquals(new float[]{0.05f, 0.6f, 0.05f, 0.3f}, values, 1e-6f);
        // Colours in slice order: media, app, other, free.
        assertArrayEquals(new int[]{0xFF517AFD, 0xFFFF8500, 0xFFFF3662, 0xFF7FFB05}, colors);
    }

    @Test
    public void storeWithoutExternalStorageSplitsMediaAndAppOnly() throws Exception {
        // With external storage unmounted, both external-based slices drop to 0.
        Activity store = store(Environment.MEDIA_UNMOUNTED);
        assertEquals("--", text(store, R.id.tv_external_app));
        // The shares are now taken over 4 + 48 = 52 GB: 4/52 is 7.69%, and 48/52 below is 92.31%.
        assertEquals("4.0 GB 7.69%", text(store, R.id.tv_space_1));
        assertEquals("48.0 GB 92.31%", text(store, R.id.tv_space_2));
        assertEquals("0 B 0.00%", text(store, R.id.tv_space_3));
        // Free shows 0 B even though internal storage has 16 GB free.
        assertEquals("0 B 0.00%", text(store, R.id.tv_space_4));
    }

    /**
     * This config makes KillRecorder the ActivityManager shadow, so Shadow.extract below returns a
     * KillRecorder.
     */
    @Test
    @Config(shadows = KillRecorder.class)
    public void widgetAndShortcutFromSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // Four processes: a plain one, a white-listed one, this app itself, and one with a
        // ":remote" suffix.
        for (String name : new String[]{"com.demo.one", "com.demo.kept", app.getPackageName(), "com.demo.two:remote"}) {
            // The pids follow list order, 100 to 103.
            running.add(new ActivityManager.RunningAppProcessInfo(name, running.size() + 100, null));
        }
        KillRecorder shadow = Shadow.extract(am);
        shadow.setProcesses(running);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = GB;
        shadow.setMemoryInfo(memory);
        // The static list still holds names from earlier runs unless it is cleared here.
        KillRecorder.killed.clear();
        PackageWhiteList.getInstance().addToWhiteList("com.demo.kept");

        Activity settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        click(settings.findViewById(R.id.tv_widget));
        // Takes the first INSTALL_SHORTCUT broadcast; get() throws if tapping tv_widget sent none.
        Intent broadcast = shadowOf((android.app.Application) app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("一键加速", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The default is true, so this also fails when the "duplicate" extra is missing.
        assertFalse(broadcast.getBooleanExtra("duplicate", true));
        assertEquals("桌面小工具已添加！", ShadowToast.getTextOfLatestToast());

        click(settings.findViewById(R.id.tv_shortcut));
        List<ShortcutInfo> pinned = settings.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut must open the same component the launcher would start for this app.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                pinned.get(0).getIntent().getComponent());
        assertEquals("已创建桌面快捷方式", ShadowToast.getTextOfLatestToast());

        // The widget's tap: memory clean outside the white list and this app, a toast of the freed size, finish.
        Activity widget = start(broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        // The widget broadcast's EXTRA_SHORTCUT_INTENT is started directly; it must open
        // ShortCutActivity.
        assertEquals(ShortCutActivity.class, widget.getClass());
        // The activity cleans memory off the main thread and finishes itself once done.
        waitFor(widget::isFinishing);
        // Only two names are recorded. The white-listed package and this app are skipped.
        // "com.demo.two:remote" is killed as "com.demo.two", the part after ':' dropped.
        assertEquals(Arrays.asList("com.demo.one", "com.demo.two"), KillRecorder.killed);
        // Two kills of 64 MB each free 128 MB, the amount the toast reports.
        assertEquals("已释放内存 128 MB", ShadowToast.getTextOfLatestToast());
    }
}
