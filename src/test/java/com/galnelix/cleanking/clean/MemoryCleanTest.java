/*
 * Drives the memory clean flow through its screens on a faked process host. It checks which
 * running apps are listed, how the white list and the per-row dialog change that list, which
 * processes a clean kills, and how much each clean adds to the clean-size history. Each test
 * starts from the host built in the @Before step. It then opens the screen either from the home
 * activity or from a plain caller activity. Before reading any rows it waits for the list's
 * adapter, because the list is filled only after setup returns.
 */
package com.galnelix.cleanking.clean;

import static com.galnelix.cleanking.clean.ShadowProcessHost.await;
import static com.galnelix.cleanking.clean.ShadowProcessHost.install;
import static com.galnelix.cleanking.clean.ShadowProcessHost.killed;
import static com.galnelix.cleanking.clean.ShadowProcessHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.ui.ActCleanMemoryComplete;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.MemoryCleanActivity;
import com.galnelix.cleanking.util.StorageUtils;
import com.qq.e.ads.banner.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessHost.class)
public class MemoryCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView lv;

    /**
     * Installs four apps, one of them a system app, and runs this app at 600. Going by the
     * asserts, the last two arguments are cache bytes and memory in KB: memory 3000 is shown as
     * 3000 * 1024 bytes. The note app goes on the process white list, so it is listed but cannot
     * be ticked.
     */
    @Before
    public void host() {
        ShadowProcessHost.clearHost();
        install("com.example.game", false, 0, 3000);
        install("com.example.sys", true, 0, 4000);
        install("com.example.note", false, 0, 5000);
        install("com.example.chat", false, 0, 2000);
        run(app.getPackageName(), 600);
        PackageWhiteList.getInstance().addToWhiteList("com.example.note");
    }

    /**
     * Checks that the intent targets the memory clean screen, builds the screen through setup and
     * keeps its list in lv for row(). The adapter has to be waited for, since it is set only after
     * setup returns.
     */
    private MemoryCleanActivity open(Intent intent) throws Exception {
        assertEquals(MemoryCleanActivity.class.getName(), intent.getComponent().getClassName());
        MemoryCleanActivity act = Robolectric.buildActivity(MemoryCleanActivity.class, intent).setup().get();
        lv = act.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        return act;
    }

    /**
     * Builds a fresh view from the adapter's current state on each call. A row read after a click
     * therefore shows the new tick state, and no view is reused.
     */
    private View row(int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensMemoryClean_cleanEndsTheTickedAppsOffTheWhiteList() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fl_memory).performClick();
        assertEquals(MemoryCleanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Runs the post that re-enables ButterKnife's click debounce. Without it, the second click
        // on the home screen would be dropped.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.card1).performClick();
        MemoryCleanActivity act = open(shadowOf(home).getNextStartedActivity());
        // Listed: the running non-system apps other than this one, with their memory.
        ListAdapter a = lv.getAdapter();
        // Three rows: the system app and this app's own process are left off the list.
        assertEquals(3, a.getCount());
        assertEquals("game", text(row(0), R.id.name));
        assertEquals(StorageUtils.formatSize(3000 * 1024), text(row(0), R.id.memory));
        // Row 1 is the white-listed note, so its tick is disabled. Clicking row 2 unticks chat,
        // which leaves game as the only app the clean kills.
        assertFalse(row(1).findViewById(R.id.choice_radio).isEnabled());
        row(2).findViewById(R.id.choice_radio).performClick();
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        act.findViewById(R.id.btn_clean).performClick();
        assertEquals("[com.example.game]", killed.toString());
        // Game's 3000 KB in bytes: 3000 * 1024 = 3,072,000.
        assertEquals(3000 * 1024, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
        Intent next = shadowOf(act).getNextStartedActivity();
        ActCleanMemoryComplete done = Robolectric.buildActivity(ActCleanMemoryComplete.class, next).setup().get();
        assertEquals(app.getString(R.string.memory_clean_success_count, StorageUtils.formatSize(3000 * 1024)),
                text(done.getWindow().getDecorView(), R.id.tv_tip));
        // Opened from memory clean, the result screen hides the speed-up panel. The last test
        // shows it by passing true as the third start argument.
        assertEquals(View.GONE, done.findViewById(R.id.ll_jiashu).getVisibility());
    }

    @Test
    public void rowDialogWhiteListsOrStopsTheApp() throws Exception {
        // jump_type 1 makes the home screen start memory clean straight away.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("jump_type", 1)).setup().get();
        open(shadowOf(home).getNextStartedActivity());
        row(0).findViewById(R.id.root).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("game", text(dialog.getWindow().getDecorView(), R.id.tv_name));
        // White-listing game removes its row, taking the count from 3 to 2. Chat then moves up to
        // row 1 for the stop below.
        dialog.findViewById(R.id.tv_white).performClick();
        assertTrue(PackageWhiteList.getInstance().isWhiteListed("com.example.game"));
        assertEquals(2, lv.getAdapter().getCount());
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        row(1).findViewById(R.id.root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop).performClick();
        assertEquals("[com.example.chat]", killed.toString());
        assertEquals(2000 * 1024, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void resultScreenShowsTheTip_jiashuEndsTheRunningProcesses() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument, true, makes the ll_jiashu panel visible.
        ActCleanMemoryComplete.start(caller, "done", true);
        ActCleanMemoryComplete act = Robolectric.buildActivity(ActCleanMemoryComplete.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("done", text(act.getWindow().getDecorView(), R.id.tv_tip));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_jiashu).getVisibility());
        // The banner stand-in answered "no ad": an empty banner, and the screen goes on.
        View banner = ((ViewGroup) act.findViewById(R.id.adsBanner)).getChildAt(0);
        assertTrue(banner instanceof BannerView && ((ViewGroup) banner).getChildCount() == 0);
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        act.findViewById(R.id.btn_jiashu).performClick();
        // The speed-up counts the memory of all five running processes, including the system app,
        // the white-listed note and this app. That is (3000+4000+5000+2000+600) KB = 14600 * 1024
        // = 14,950,400 bytes.
        long total = (3000 + 4000 + 5000 + 2000 + 600) * 1024;
        String toast = app.getString(R.string.memory_clean_success_count, StorageUtils.formatSize(total));
        // The toast appears only after the processes are ended, so the test polls for it instead
        // of reading it at once.
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(killed.contains("com.example.game") && killed.contains("com.example.chat"));
        assertEquals(total, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
    }
}
