package com.galnelix.cleanking.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.TestBaseApplication;
import com.galnelix.cleanking.dao.AppCacheSqliteOpenHelper;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.LargeFileIgnoreList;
import com.galnelix.cleanking.ui.ActCleanMemoryComplete;
import com.galnelix.cleanking.ui.ActDeepClean;
import com.galnelix.cleanking.ui.ActFileManager;
import com.galnelix.cleanking.ui.ActRubblishClean;
import com.galnelix.cleanking.util.AssetUtil;
import com.galnelix.cleanking.util.crypto.DesCipher;
import com.galnelix.cleanking.util.crypto.KeyHasher;
import com.galnelix.cleanking.util.scan.FileScanner;
import com.galnelix.cleanking.utils.encrypt.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Deep clean (issue 6): its five groups, the large-file list it opens, and the file scanner under both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeepCleanTest.App.class)
public class DeepCleanTest {
    static final long MB10 = 10 * 1024 * 1024L;

    /** A device with one installed app that has a cache, and shipped cache and folder lists with rows for that app
     * and for one that is gone. */
    public static class App extends TestBaseApplication {
        @Override
        public void onCreate() {
            PackageStats stats = new PackageStats("com.example.kept");
            stats.cacheSize = 1000;
            shadowOf(getPackageManager()).addPackage(pkg("com.example.kept", "Kept"), stats);
            // The shipped db files, with rows written as the app stores them (by its own hash and cipher).
            SQLiteDatabase db = shippedDb(this, "app_folder.db");
            String[][] rows = {{"com.example.gone", "Gone game", "/gonegame"}, {"com.example.kept", "Kept game", "keptgame"}};
            for (int i = 0; i < rows.length; i++) {
                db.execSQL("INSERT INTO pname VALUES(?,?)", new Object[]{i, Encrypt.Encode(rows[i][0], DesCipher.buildKey())});
                db.execSQL("INSERT INTO name_zh VALUES(?,?)", new Object[]{i, rows[i][1]});
                db.execSQL("INSERT INTO path VALUES(?,?)", new Object[]{i, Encrypt.Encode(rows[i][2], DesCipher.buildKey())});
            }
            db.close();
            db = shippedDb(this, "app_cache.db");
            db.execSQL("INSERT INTO type_zh VALUES(1,7,'Kept cache')");
            db.execSQL("INSERT INTO path VALUES(1,7,?)", new Object[]{Encrypt.Encode("/keptcache", DesCipher.buildKey())});
            db.execSQL("INSERT INTO pname VALUES(1,?)", new Object[]{KeyHasher.hash("com.example.kept_zz")});
            db.close();
            super.onCreate();
        }
    }

    /** The asset db as the app copies it; the added rows keep its length, so the app's copy keeps them. */
    static SQLiteDatabase shippedDb(Context app, String name) {
        AssetUtil.copyAssetDatabase(app, name);
        return SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    static PackageInfo pkg(String name, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = "/data/app/" + name + "/base.apk";
        return pi;
    }

    static File file(String path, long length) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Rubbish clean's deep-clean button, then the deep clean screen it opens, run until its scans end. */
    static ActDeepClean openDeepClean() throws Exception {
        ActRubblishClean rubbish = Robolectric.buildActivity(ActRubblishClean.class).setup().get();
        rubbish.findViewById(R.id.btn_deep_clean).performClick();
        Intent intent = shadowOf(rubbish).getNextStartedActivity();
        assertTrue(rubbish.isFinishing());
        ActDeepClean deep = Robolectric.buildActivity(ActDeepClean.class, intent).setup().get();
        waitFor(() -> deep.findViewById(R.id.progress_btn_clean).getVisibility() != View.VISIBLE);
        assertEquals(str(R.string.clean_immediately), text(deep, R.id.txt_btn_clean));
        return deep;
    }

    /** Title and size of each row under group g, as the list draws them. */
    static List<String> children(ActDeepClean deep, int g) {
        ExpandableListView lv = deep.findViewById(R.id.lv);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            View v = a.getChildView(g, c, false, null, lv);
            rows.add(text(v, R.id.tv_title) + "|" + text(v, R.id.tv_size));
        }
        return rows;
    }

    @Test
    public void deepClean_listsFiveGroups_cleansTickedOnes_opensCompleteScreen() throws Exception {
        File gone = file("gonegame/save.dat", 100);
        File kept = file("keptgame/save.dat", 50);
        File cache = file("keptcache/img.tmp", 70);
        File keptApk = file("download/kept.apk", 200);
        File goneApk = file("download/gone.apk", 300);
        File log1 = file("download/run.log", 40);
        File log2 = file("download/crash.log", 60);
        File movie = file("download/movie.mp4", MB10 + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(keptApk.getPath(), pkg("com.example.kept", "Kept"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(goneApk.getPath(), pkg("com.example.gone", "Gone"));
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();

        ActDeepClean deep = openDeepClean();
        assertEquals(5, ((ExpandableListView) deep.findViewById(R.id.lv)).getExpandableListAdapter().getGroupCount());
        // App caches: the system cache total, then each app's cache folders.
        assertEquals(Arrays.asList(str(R.string.rubbish_clean_system_cache) + "|1000 B", "Kept|70 B"), children(deep, 0));
        // Residual folders: only the package that is gone; the installed one's folder stays off the list.
        assertEquals(Arrays.asList("Gone game|100 B"), children(deep, 1));
        // APKs under the installed and uninstalled headers (header sizes are counts).
        assertEquals(Arrays.asList(str(R.string.deep_clean_installed) + "|1", str(R.string.deep_clean_uninstalled) + "|1"), children(deep, 2));
        assertEquals(Arrays.asList(str(R.string.media_type_video) + "|10.0 MB"), children(deep, 3));
        assertEquals(Arrays.asList(str(R.string.deep_clean_log_cleanable) + "|2"), children(deep, 4));
        // Ticked: the app cache folder, the residual folder, the installed APK and the logs; the log
        // item's size is a count, not bytes.
        assertEquals(String.format(str(R.string.rubbish_clean_select), "370 B"), text(deep, R.id.tv_choose_clean));

        deep.findViewById(R.id.btn_clean).performClick();
        waitFor(deep::isFinishing);
        Intent done = shadowOf(deep).getNextStartedActivity();
        assertEquals(ActCleanMemoryComplete.class.getName(), done.getComponent().getClassName());
        assertEquals(str(R.string.deep_clean_success), done.getStringExtra("tip"));
        assertFalse(cache.exists() || gone.exists() || keptApk.exists() || log1.exists() || log2.exists());
        assertTrue(kept.exists() && goneApk.exists() && movie.exists());
        assertEquals(before + 370, CleanSizeHistoryDao.getInstance().getTotalSize());
    }

    @Test
    public void cacheScanError_stillEndsTheScan() throws Exception {
        // A cache path row the app cannot read makes the cache scan fail; the group is reported empty.
        AppCacheSqliteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE path SET path='not base64!'");
        assertEquals(Arrays.asList(), children(openDeepClean(), 0));
    }

    @Test
    public void largeFileBucket_opensItsFiles_cleanDeletesOnlyTicked() throws Exception {
        File mp4 = file("download/a.mp4", MB10 + 1);
        File mkv = file("download/b.mkv", MB10 + 2);
        file("download/c.mp3", MB10 + 1);
        file("DCIM/100ANDRO/g.mp3", MB10 + 1);
        file("download/d.zip", MB10);
        file("download/e.ttf", MB10 + 1);
        file("Custom/f.mp4", MB10 + 1);
        LargeFileIgnoreList.getInstance().addIgnore(FileScanner.MEDIA_TFF);
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();

        ActDeepClean deep = openDeepClean();
        // Over 10 MB only, one bucket per media type in type order, the ignored fonts left out, and only
        // the default folders scanned when no saved list exists; a default folder inside another (/DCIM)
        // is walked once.
        assertEquals(Arrays.asList(str(R.string.media_type_music) + "|20.0 MB", str(R.string.media_type_video) + "|20.0 MB"), children(deep, 3));

        ExpandableListView lv = deep.findViewById(R.id.lv);
        lv.getExpandableListAdapter().getChildView(3, 1, false, null, lv).findViewById(R.id.root).performClick();
        Intent intent = shadowOf(deep).getNextStartedActivity();
        assertEquals(ActFileManager.class.getName(), intent.getComponent().getClassName());
        ActFileManager manager = Robolectric.buildActivity(ActFileManager.class, intent).setup().get();
        assertEquals(str(R.string.media_type_video), text(manager, R.id.tv_nav_title));
        ListView list = manager.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());

        manager.findViewById(R.id.btn_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请至少选择一项进行清理", ShadowToast.getTextOfLatestToast());
        assertTrue(mp4.exists() && mkv.exists());

        View first = list.getAdapter().getView(0, null, list);
        File ticked = new File(text(first, R.id.tv_sub_title));
        list.performItemClick(first, 0, 0);
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_check).isSelected());
        manager.findViewById(R.id.btn_clean).performClick();
        waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ticked.exists());
        assertTrue((ticked.equals(mp4) ? mkv : mp4).exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(before + (ticked.equals(mp4) ? MB10 + 1 : MB10 + 2), CleanSizeHistoryDao.getInstance().getTotalSize());
    }
}
