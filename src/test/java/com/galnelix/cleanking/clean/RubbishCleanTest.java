/*
 * Drives rubbish clean end to end over a faked process host, seeded cache and ad databases, and
 * real files on the emulated external storage. The @Before step builds one device state that every
 * test reads. That state holds running processes, app caches, ad folders, a thumbnail folder and
 * empty folders, which the screen shows as five groups in that order. Each test opens the screen
 * and waits for the clean button's label to mark the end of the scan. It then builds adapter views
 * to read rows, ticks or unticks them, and checks which files and processes are gone and how much
 * the clean-size history grew.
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

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.dao.ADSqliteOpenHelper;
import com.galnelix.cleanking.dao.AppCacheSqliteOpenHelper;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.CacheWhiteList;
import com.galnelix.cleanking.ui.ActCleanMemoryComplete;
import com.galnelix.cleanking.ui.ActDeepClean;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.crypto.DesCipher;
import com.galnelix.cleanking.util.crypto.KeyHasher;
import com.galnelix.cleanking.utils.encrypt.Encrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessHost.class)
public class RubbishCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root for every test file. A path passed with a leading slash still lands under it, because
     * File(parent, child) joins the two. This matches the paths seeded in the databases.
     */
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Set by open(), or directly in the last test, and read by the row helpers.
     */
    private ExpandableListView lv;

    @Before
    public void host() throws Exception {
        ShadowProcessHost.clearHost();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Going by the asserts, the arguments are package, system flag, cache bytes and memory in
        // KB. The note app is on the cache white list, so its 7000 cache bytes stay out of the
        // system cache item. Its 5000 KB process is still listed and killed.
        install("com.example.game", false, 3000, 3000);
        install("com.example.sys", true, 5000, 4000);
        install("com.example.note", false, 7000, 5000);
        CacheWhiteList.getInstance().addToWhiteList("com.example.note");
        // Runs this app (600 KB) and a second process of the game (700 KB). Neither amount shows
        // in the process group's 8000 KB total.
        run(app.getPackageName(), 600);
        run("com.example.game:push", 700);
        // app_cache.db (the asset's tables): the game's two cache paths; app_ad.db: two ad folders.
        SQLiteDatabase db = AppCacheSqliteOpenHelper.getInstance(app).getWritableDatabase();
        // Clears the shipped rows so that the cache group holds only the game's two paths.
        for (String t : new String[]{"type_zh", "path", "pname"}) db.execSQL("DELETE FROM " + t);
        String[] paths = {"/game/cache", "/game/tmp"};
        for (int i = 1; i <= 2; i++) {
            db.execSQL("INSERT INTO type_zh(t_id, t_name) VALUES(?,?)", new Object[]{i, "type" + i});
            db.execSQL("INSERT INTO path(_id, t_id, path) VALUES(?,?,?)", new Object[]{i, i, Encrypt.Encode(paths[i - 1], DesCipher.buildKey())});
            // Package rows are keyed by KeyHasher over the package name with its suffix, and paths
            // are encoded with DesCipher's key, as the app writes them.
            db.execSQL("INSERT INTO pname(_id, pname) VALUES(?,?)", new Object[]{i, KeyHasher.hash("com.example.game_zz")});
        }
        db = ADSqliteOpenHelper.getInstance(app).getWritableDatabase();
        db.execSQL("DELETE FROM name_zh");
        db.execSQL("DELETE FROM path");
        for (int i = 1; i <= 2; i++) {
            db.execSQL("INSERT INTO name_zh(_id, name) VALUES(?,?)", new Object[]{i, "ad" + i});
            // Ad folder paths are stored as plain text, unlike the cache paths.
            db.execSQL("INSERT INTO path(_id, path) VALUES(?,?)", new Object[]{i, "/ad" + i});
        }
        // These byte counts feed the sums below: game cache 1000 + 500, ads 200 + 100, thumbnails
        // 50. The two empty folders are counted as 2 items, not as bytes.
        file("/game/cache/a", 1000);
        file("/game/tmp/b", 500);
        file("/ad1/x", 200);
        file("/ad2/y", 100);
        file("/DCIM/.thumbnails/t.jpg", 50);
        new File(sd, "DCIM/empty").mkdirs();
        new File(sd, "download/empty").mkdirs();
    }

    private void file(String path, int bytes) throws Exception {
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes real zero bytes so that each file's length matches the sizes asserted.
            out.write(new byte[bytes]);
        }
    }

    private ActRubblishClean open(Intent intent) {
        ActRubblishClean act = Robolectric.buildActivity(ActRubblishClean.class, intent).setup().get();
        lv = act.findViewById(R.id.lv);
        return act;
    }

    private void awaitScan(ActRubblishClean act) throws Exception {
        // The clean button's label switching to clean_immediately marks the end of the scan. As a
        // later test shows, this also happens when the cache scan fails.
        await(() -> text(act, R.id.txt_btn_clean).equals(app.getString(R.string.clean_immediately)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ActRubblishClean act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /**
     * Builds the group view as expanded. Each call builds a new view from the current tick state.
     */
    private View group(int g) {
        return lv.getExpandableListAdapter().getGroupView(g, true, null, lv);
    }

    private View child(int g, int c) {
        return lv.getExpandableListAdapter().getChildView(g, c, false, null, lv);
    }

    /**
     * Row s of the nested list inside child c of group g. For example, sub(1, 1, 1) is the game's
     * second cache path.
     */
    private View sub(int g, int c, int s) {
        ListView list = child(g, c).findViewById(R.id.lv);
        return list.getAdapter().getView(s, null, list);
    }

    private static boolean ticked(View row) {
        return row.findViewById(R.id.iv_check).isSelected();
    }

    @Test
    public void card2ScansFiveGroupsAndCleansTheTickedEntries() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.card2).performClick();
        ActRubblishClean act = open(shadowOf(home).getNextStartedActivity());
        awaitScan(act);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Processes: the non-system apps other than this one, largest first.
        assertEquals(2, a.getChildrenCount(0));
        assertEquals("note", text(child(0, 0), R.id.tv_title));
        assertEquals(StorageUtils.formatSize(3000 * 1024), text(child(0, 1), R.id.tv_size));
        // Caches: the system cache item (game's 3000 bytes only), then the game with its two paths.
        assertEquals(2, a.getChildrenCount(1));
        assertEquals(app.getString(R.string.rubbish_clean_system_cache), text(child(1, 0), R.id.tv_title));
        // The system cache item is 3000 bytes, the game's alone: sys is a system app and note's
        // cache is white-listed.
        assertEquals(StorageUtils.formatSize(3000), text(child(1, 0), R.id.tv_size));
        // The game item sums its two paths: 1000 + 500 bytes.
        assertEquals(StorageUtils.formatSize(1500), text(child(1, 1), R.id.tv_size));
        assertEquals("type2", text(sub(1, 1, 1), R.id.tv_title));
        assertEquals("ad1", text(child(2, 0), R.id.tv_title));
        assertEquals(2, a.getChildrenCount(2));
        assertEquals(StorageUtils.formatSize(50), text(group(3), R.id.tv_size));
        // Two empty folders, shown as a count rather than a size.
        assertEquals("2", text(child(4, 0), R.id.tv_size));
        // The total is 8000 KB of processes plus caches 4500, ads 300 and thumbnails 50. That
        // gives 8,192,000 + 4,850 = 8,196,850 bytes.
        long total = 8000 * 1024 + 3000 + 1500 + 300 + 50;
        assertEquals(StorageUtils.formatMegabytes(total), text(act, R.id.textCounter));

        // Untick the second ad and the game's second path, tick the thumbnails, then clean.
        child(2, 1).findViewById(R.id.iv_check).performClick();
        group(3).findViewById(R.id.iv_check).performClick();
        sub(1, 1, 1).findViewById(R.id.iv_check).performClick();
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        act.findViewById(R.id.btn_clean).performClick();
        await(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ActCleanMemoryComplete.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.rubbish_clean_success), next.getStringExtra("tip"));
        // The cache white list does not spare note's process.
        assertTrue(killed.contains("com.example.game") && killed.contains("com.example.note"));
        assertFalse(killed.contains("com.example.sys") || killed.contains(app.getPackageName()));
        assertFalse(new File(sd, "ad1").exists() || new File(sd, "game/cache").exists());
        assertTrue(new File(sd, "ad2/y").exists() && new File(sd, "game/tmp/b").exists());
        // The thumbnail folder itself is removed, not just the file inside it.
        assertFalse(new File(sd, "DCIM/.thumbnails").exists());
        assertFalse(new File(sd, "DCIM/empty").exists() || new File(sd, "download/empty").exists());
        // The system cache item starts unticked, and game/tmp and ad2 were unticked above. The
        // gain is therefore 8,192,000 + game/cache 1000 + ad1 200 + thumbnails 50 = 8,193,250; the
        // empty folders add no bytes.
        assertEquals(8000 * 1024 + 1000 + 200 + 50, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
    }

    @Test
    public void ticksCascadeBetweenGroupItemAndSubItem() throws Exception {
        ActRubblishClean act = open(new Intent(app, ActRubblishClean.class));
        awaitScan(act);
        // The game item starts ticked with both of its paths. Unticking the item unticks both
        // paths and the group.
        child(1, 1).findViewById(R.id.iv_check).performClick();
        assertFalse(ticked(sub(1, 1, 0)) || ticked(sub(1, 1, 1)) || ticked(group(1)));
        sub(1, 1, 0).findViewById(R.id.iv_check).performClick();
        // With only one of the two paths ticked, the item stays unticked; ticking the second path
        // ticks the item.
        assertFalse(ticked(child(1, 1)));
        sub(1, 1, 1).findViewById(R.id.iv_check).performClick();
        assertTrue(ticked(child(1, 1)));
        // Ticking a partly ticked group ticks everything in it, including the system cache item,
        // which starts unticked.
        group(1).findViewById(R.id.iv_check).performClick();
        assertTrue(ticked(child(1, 0)) && ticked(sub(1, 1, 1)) && ticked(group(1)));
        // Selected: 8,192,000 for processes + 3000 system cache + 1500 game + 300 ads. The
        // thumbnails stay unticked, and the empty folders count no bytes.
        assertEquals(app.getString(R.string.rubbish_clean_select, StorageUtils.formatSize(8000 * 1024 + 3000 + 1500 + 300)),
                text(act, R.id.tv_choose_clean));
        group(1).findViewById(R.id.iv_check).performClick();
        assertFalse(ticked(child(1, 0)) || ticked(child(1, 1)) || ticked(sub(1, 1, 0)));
        // The expanded item's nested list lays out all of its rows inside the outer list.
        View item = child(1, 1);
        item.findViewById(R.id.root).performClick();
        // Measures at an exact width of 1080 with an unspecified height, so the item takes
        // whatever height its nested list asks for. Both rows of the nested list must then be laid
        // out.
        item.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        item.layout(0, 0, 1080, item.getMeasuredHeight());
        assertEquals(2, ((ListView) item.findViewById(R.id.lv)).getChildCount());
    }

    @Test
    public void systemCacheAloneIsCleanedWhenTicked() throws Exception {
        // No cache paths known: the cache group holds the system cache item only.
        AppCacheSqliteOpenHelper.getInstance(app).getWritableDatabase().execSQL("DELETE FROM path");
        ActRubblishClean act = open(new Intent(app, ActRubblishClean.class));
        awaitScan(act);
        assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(1));
        // Unticks the process, ad and empty-folder groups (the thumbnails start unticked), then
        // ticks the system cache item. Only its 3000 bytes are cleaned.
        for (int g : new int[]{0, 2, 4}) group(g).findViewById(R.id.iv_check).performClick();
        child(1, 0).findViewById(R.id.iv_check).performClick();
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        act.findViewById(R.id.btn_clean).performClick();
        await(act::isFinishing);
        assertEquals(3000, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
    }

    @Test
    public void cacheScanErrorStillEndsTheScan() throws Exception {
        // A cache path row the app cannot read makes the cache scan fail.
        AppCacheSqliteOpenHelper.getInstance(app).getWritableDatabase().execSQL("UPDATE path SET path='not base64!'");
        ActRubblishClean act = open(new Intent(app, ActRubblishClean.class));
        awaitScan(act);
        // The cache group has no children at all, not even the system cache item, yet the scan
        // still ends.
        assertEquals(0, lv.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void cleanWaitsForTheScanAndNeedsATick_deepCleanOpens() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("jump_type", 2)).setup().get();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Runs only create, so that a clean click before the rest of the lifecycle meets the
        // unfinished scan.
        ActivityController<ActRubblishClean> controller = Robolectric.buildActivity(ActRubblishClean.class, intent).create();
        ActRubblishClean act = controller.get();
        lv = act.findViewById(R.id.lv);
        act.findViewById(R.id.btn_clean).performClick();
        assertEquals(app.getString(R.string.rubbish_clean_uncomplete_scan), ShadowToast.getTextOfLatestToast());
        controller.start().postCreate(null).resume().visible();
        awaitScan(act);
        // Group 1 is clicked twice: it starts partly ticked, so the first click ticks it fully and
        // the second unticks it. Group 3 starts unticked, so nothing is left ticked.
        for (int g : new int[]{0, 1, 1, 2, 4}) group(g).findViewById(R.id.iv_check).performClick();
        act.findViewById(R.id.btn_clean).performClick();
        assertEquals(app.getString(R.string.select_lessthenone), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sd, "ad1/x").exists() && killed.isEmpty());
        // Runs the post that re-enables ButterKnife's click debounce, so that the deep clean click
        // goes through.
        ShadowLooper.idleMainLooper();
        act.findViewById(R.id.btn_deep_clean).performClick();
        assertEquals(ActDeepClean.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
