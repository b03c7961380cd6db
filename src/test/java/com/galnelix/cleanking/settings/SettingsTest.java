/*
 * Opens the settings screen, both white-list screens and the large-file ignore list the way a user
 * reaches them. It taps their views and checks both what is shown and what UserPrefs or the list
 * singletons store, then reopens each screen to see the stored state. Navigation helpers click a
 * view, take the activity the caller asked to start and build it from that Intent. Lists are read
 * by laying out the decor view at a fixed size and scanning its row children, polling when a
 * screen fills them in the background. An EventBus subscriber counts UserShakePrefChangeEvent
 * posts.
 */
package com.galnelix.cleanking.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.event.UserShakePrefChangeEvent;
import com.galnelix.cleanking.ui.ActSetting;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.util.scan.FileScanner;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import de.greenrobot.event.EventBus;

/** Settings, the two white lists and the large-file ignore list, each run from its caller. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * EventBus subscriber counting shake-preference change events; it is registered only during
     * the settings test.
     */
    public static class EventCounter {
        int count;

        public void onEvent(UserShakePrefChangeEvent e) {
            count++;
        }
    }

    /** A tap, then the main looper runs what it posted (ButterKnife takes one tap until then). */
    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Activity start(Intent intent) throws Exception {
        // The class named by the Intent's component is built with that Intent, as Android would
        // build it.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Clicks a view of the caller and starts the activity it asked for. */
    static Activity open(Activity caller, int id) throws Exception {
        click(caller.findViewById(id));
        // The click makes the caller record a started activity, which is then built.
        return start(shadowOf(caller).getNextStartedActivity());
    }

    /** Opens the home menu and clicks one of its entries. */
    static Activity fromHomeMenu(int id) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // iv_setting opens a popup window, and the entry is found in that window's content view.
        click(home.findViewById(R.id.iv_setting));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** Lays the screen out and returns the list row whose text view {@code textId} shows {@code text}, or null. */
    static View row(Activity a, ViewGroup list, int textId, String text) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out at 1080 x 1920 makes the list create its row views; before
        // layout it has none to scan.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            // Rows match on their full text.
            if (text.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** row, once the screen's background load has filled the list. */
    static View loadedRow(Activity a, ViewGroup list, int textId, String text) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 seconds, then takes one last look that may
        // return null.
        for (int i = 0; i < 250 && row(a, list, textId, text) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return row(a, list, textId, text);
    }

    static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The flags decide user versus system app, and FLAG_SYSTEM apps must not appear in the
        // white lists.
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void press(SeekBar bar) {
        // One DPAD_RIGHT raises the bar one step, which with a max of 5 moves index 1 to 2.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void settingsFromHomeMenuStoreSwitchesAndBarsAndPostEvents() throws Exception {
        ActSetting s = (ActSetting) fromHomeMenu(R.id.tv_more_setting);
        TextView delay = s.findViewById(R.id.tv_delay), shake = s.findViewById(R.id.tv_shake);
        SeekBar delayBar = s.findViewById(R.id.seekbar_delay), shakeBar = s.findViewById(R.id.seekbar_shake);
        SwitchButton vibrate = s.findViewById(R.id.sb_vibrate);
        // Unset prefs: every switch on, delay index 1, and the sensitivity the shake cleaner really uses.
        Object cleaner = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "shakeCleaner");
        assertEquals("30秒", delay.getText().toString());
        assertEquals(ReflectionHelpers.getField(cleaner, "sensitivity") + "", shake.getText().toString());
        assertEquals(5, delayBar.getMax());
        assertEquals(5, shakeBar.getMax());
        EventCounter events = new EventCounter();
        EventBus.getDefault().register(events);
        // boards, switches and keys are parallel arrays: tapping a board flips the switch and the
        // pref at the same index. For example, board 0 is the rubbish notification and its key is
        // "0".
        int[] boards = {R.id.sb_rubbish_notify_board, R.id.sb_sb_memory_notify_board, R.id.sb_uninstall_notify_board,
                R.id.sb_apk_delete_notify_board, R.id.sb_vibrate_board};
        int[] switches = {R.id.sb_rubbish_notify, R.id.sb_memory_notify, R.id.sb_uninstall_notify,
                R.id.sb_apk_delete_notify, R.id.sb_vibrate};
        String[] keys = {"0", "1", "2", "3", "5"};
        for (int i = 0; i < boards.length; i++) {
            int posted = events.count;
            click(s.findViewById(boards[i]));
            // Every flip posts at least one event, turns the switch off and stores false.
            assertTrue(events.count > posted);
            assertFalse(((SwitchButton) s.findViewById(switches[i])).isChecked());
            assertFalse(UserPrefs.getInstance().getBoolean(keys[i]));
        }
        int posted = events.count;
        press(delayBar);
        press(shakeBar);
        // Index 2 shows 1 minute for the delay and 25 for the sensitivity. Both are stored under
        // "6" and "7", and each bar posts exactly one event.
        assertEquals("1分钟", delay.getText().toString());
        assertEquals("25", shake.getText().toString());
        assertEquals(2, UserPrefs.getInstance().getInt("6", 1));
        assertEquals(2, UserPrefs.getInstance().getInt("7", 1));
        assertEquals(posted + 2, events.count);
        // Shake on with vibrate on, then shake off: the bars and vibrate are disabled and vibrate is forced off.
        click(s.findViewById(R.id.sb_vibrate_board));
        assertTrue(UserPrefs.getInstance().getBoolean("5"));
        click(s.findViewById(R.id.sb_share_clean_board));
        assertFalse(UserPrefs.getInstance().getBoolean("4"));
        assertFalse(UserPrefs.getInstance().getBoolean("5"));
        assertFalse(vibrate.isChecked() || vibrate.isEnabled() || delayBar.isEnabled() || shakeBar.isEnabled());
        EventBus.getDefault().unregister(events);
        // Reopened, the screen shows what was stored.
        ActSetting again = (ActSetting) start(new Intent(s, ActSetting.class));
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_share_clean)).isChecked());
        assertFalse(((SeekBar) again.findViewById(R.id.seekbar_shake)).isEnabled());
        // The delay bar keeps index 2 even while disabled.
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seekbar_delay)).getProgress());
        assertEquals("1分钟", ((TextView) again.findViewById(R.id.tv_delay)).getText().toString());
        assertEquals("25", ((TextView) again.findViewById(R.id.tv_shake)).getText().toString());
    }

    /** Opens a white-list screen from settings and adds and removes a user app by row tap and by switch. */
    private Activity checkWhiteList(int rowId, Predicate<String> listed) throws Exception {
        // One user app and one system app; only the user app may appear in the list.
        install("com.demo.alpha", "Alpha", 0);
        install("com.demo.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
        Activity settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        Activity a = open(settings, rowId);
        ViewGroup lv = a.findViewById(R.id.lv);
        View alpha = loadedRow(a, lv, R.id.name, "Alpha");
        assertNull(row(a, lv, R.id.name, "Sys"));
        SwitchButton cb = alpha.findViewById(R.id.cb);
        assertFalse(cb.isChecked() || listed.test("com.demo.alpha"));
        // A row tap checks the switch and adds the package, and a tap on the switch itself removes
        // it. The last row tap adds it back for the reopen check.
        click(alpha);
        assertTrue(cb.isChecked() && listed.test("com.demo.alpha"));
        click(cb);
        assertFalse(cb.isChecked() || listed.test("com.demo.alpha"));
        click(alpha);
        // Reopened from the same settings screen, the list must show the stored state.
        Activity again = open(settings, rowId);
        assertTrue(((SwitchButton) loadedRow(again, again.findViewById(R.id.lv), R.id.name, "Alpha").findViewById(R.id.cb)).isChecked());
        // Returned so callers can check more on the reopened screen.
        return again;
    }

    @Test
    public void memoryWhiteListAddsAndRemovesUserApps() throws Exception {
        checkWhiteList(R.id.ll_process_whitelist, PackageWhiteList.getInstance()::isWhiteListed);
        // The lists are separate: adding to the memory list leaves the cache list untouched.
        assertFalse(CacheWhiteList.getInstance().isWhiteListed("com.demo.alpha"));
    }

    @Test
    public void cacheWhiteListAddsAndRemovesUserApps() throws Exception {
        Activity a = checkWhiteList(R.id.ll_cache_whitelist, CacheWhiteList.getInstance()::isWhiteListed);
        // The reopened cache-list screen shows its own title, and the memory list stays untouched.
        assertEquals("缓存白名单", ((TextView) a.findViewById(R.id.tv_nav_title)).getText().toString());
        assertFalse(PackageWhiteList.getInstance().isWhiteListed("com.demo.alpha"));
    }

    @Test
    public void ignoreListRowsFlipAndStoreTheType() throws Exception {
        Activity settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        Activity a = open(settings, R.id.ll_large_file_type);
        ViewGroup lv = a.findViewById(R.id.lv);
        String video = FileScanner.typeNames.get(FileScanner.MEDIA_VIDEO);
        // This list is filled without a background wait, so a plain row lookup finds the video
        // row.
        View row = row(a, lv, R.id.tv_title, video);
        // There is one row per entry of typeExtensions, and the video row's subtitle joins its
        // extensions.
        assertEquals(FileScanner.typeExtensions.size(), lv.getChildCount());
        assertEquals(".flv.avi.wmv.vob.mp4.mkv.mov.rmvb", ((TextView) row.findViewById(R.id.tv_sub_title)).getText().toString());
        ImageView check = row.findViewById(R.id.iv_check);
        assertFalse(check.isSelected() || LargeFileIgnoreList.getInstance().isIgnored(FileScanner.MEDIA_VIDEO));
        // A tap ignores only video, and image stays counted.
        click(row);
        assertTrue(check.isSelected() && LargeFileIgnoreList.getInstance().isIgnored(FileScanner.MEDIA_VIDEO));
        assertFalse(LargeFileIgnoreList.getInstance().isIgnored(FileScanner.MEDIA_IMAGE));
        Activity again = open(settings, R.id.ll_large_file_type);
        View row2 = row(again, again.findViewById(R.id.lv), R.id.tv_title, video);
        assertTrue(row2.findViewById(R.id.iv_check).isSelected());
        // Tapping the reopened row stops ignoring video again.
        click(row2);
        assertFalse(row2.findViewById(R.id.iv_check).isSelected() || LargeFileIgnoreList.getInstance().isIgnored(FileScanner.MEDIA_VIDEO));
    }
}
