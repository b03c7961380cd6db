/*
 * Sends package added and removed broadcasts the way Android does and checks what the app does
 * with them. Four results are checked: the installed-package index, the uninstall screen's list,
 * the prompt to delete a downloaded installer after install, and the prompt to delete a removed
 * app's leftover folder. Fixtures go in first: files on emulated external storage, an archive
 * entry for the APK, rows written into app_folder.db, and only then the install broadcast. Each
 * prompt is read as the next activity the application starts, and nextPrompt waits for it because
 * prompts come from background work. Dialogs are built from that Intent and their
 * ButterKnife-bound views are clicked.
 */
package com.galnelix.cleanking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.dao.AppFolderQuery;
import com.galnelix.cleanking.dao.AppFolderSqliteOpenHelper;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.ui.ActApkDeleteNotify;
import com.galnelix.cleanking.ui.ActApkUninstallNotify;
import com.galnelix.cleanking.ui.softmanage.ActSoftUninstall;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.crypto.DesCipher;
import com.galnelix.cleanking.utils.encrypt.Encrypt;

import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Package added/removed broadcasts: the index, the app list and the APK-delete and leftover prompts. */
@RunWith(RobolectricTestRunner.class)
public class PackageEventsTest {
    static final String PKG = "com.example.game";
    final Application app = RuntimeEnvironment.getApplication();
    final File sdcard = Environment.getExternalStorageDirectory();

    void broadcast(String action, boolean replacing) {
        // EXTRA_REPLACING is always set: false for a plain install or removal, true for the
        // removal half of an update.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, replacing));
        ShadowLooper.idleMainLooper();
    }

    /**
     * One package name serves both the installed app and the APK archive, and a null label leaves
     * the archive entry without one.
     */
    static PackageInfo packageInfo(String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + PKG + "/base.apk";
        return info;
    }

    void install() {
        // The package manager knows the package before ADDED is sent, so handlers that look it up
        // find it.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("Game"));
        broadcast(Intent.ACTION_PACKAGE_ADDED, false);
    }

    File file(String path, int bytes) throws Exception {
        File f = new File(sdcard, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes the given number of zero bytes, so the file length is exactly the size the
            // prompts format.
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** A downloaded installer of PKG in a folder ApkPathCache lists. */
    File apkOnSdcard() throws Exception {
        File apk = file("download/game.apk", 3000);
        // Lets the package manager read the file as an installer of PKG.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), packageInfo(null));
        return apk;
    }

    /** A row of app_folder.db (stored encrypted, as the shipped table is) naming PKG's folder. */
    File leftoverFolder() throws Exception {
        // The leftover folder is sdcard/gamedata, two levels above the 5000-byte file, so its size
        // is 5000 bytes.
        File dir = file("gamedata/cache/a.dat", 5000).getParentFile().getParentFile();
        // The app's start warms the folder cache on a thread of its own: let it end before the rows go in.
        Field cached = AppFolderQuery.class.getDeclaredField("cachedFolders");
        cached.setAccessible(true);
        // A non-null cachedFolders marks the warm-up as finished; up to 3 seconds are allowed.
        AlarmReceiverTest.waitFor(() -> ReflectionHelpers.getField(AppFolderQuery.getInstance(), "cachedFolders") != null, 3000);
        // pname and path hold values encoded with this key, while name_zh stays plain text and is
        // the label the prompt shows.
        String key = DesCipher.buildKey();
        String[] rows = {"pname", Encrypt.Encode(PKG, key), "name_zh", "游戏", "path", Encrypt.Encode("/gamedata", key)};
        SQLiteDatabase db = AppFolderSqliteOpenHelper.getInstance(app).getWritableDatabase();
        for (int i = 0; i < rows.length; i += 2) {
            // Each table gets row 7, and deleting first stops the insert from colliding with an
            // existing row of that id.
            db.execSQL("DELETE FROM " + rows[i] + " WHERE _id = 7");
            db.execSQL("INSERT INTO " + rows[i] + " VALUES (7, ?)", new Object[]{rows[i + 1]});
        }
        // Clearing the cache makes the next lookup read the new rows from the database.
        cached.set(AppFolderQuery.getInstance(), null);
        return dir;
    }

    /** ButterKnife's debouncing click listeners take clicks again only once the main looper idles. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    Intent nextPrompt() throws InterruptedException {
        // The one-slot array lets the lambda keep the Intent it took. getNextStartedActivity
        // removes what it returns, so the value must be kept rather than fetched again. Null after
        // 3 seconds means no prompt started.
        Intent[] next = new Intent[1];
        AlarmReceiverTest.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    @Test
    public void packageBroadcastsUpdateTheIndexAndTheAppList() throws Exception {
        ActSoftUninstall screen = Robolectric.buildActivity(ActSoftUninstall.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.lv);
        // The list loads in the background, and its filled count is the baseline for later checks.
        AlarmReceiverTest.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000);
        int rows = list.getAdapter().getItemCount();
        install();
        // ADDED puts the package in the index and adds one row to the list.
        assertTrue(InstalledPackages.getInstance().isInstalled(PKG, false));
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // an update sends REMOVED with EXTRA_REPLACING before ADDED: the package stays
        broadcast(Intent.ACTION_PACKAGE_REMOVED, true);
        assertTrue(InstalledPackages.getInstance().isInstalled(PKG, false));
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // Once deleted from the package manager and followed by a non-replacing REMOVED, the
        // package leaves both the index and the list.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        assertFalse(InstalledPackages.getInstance().isInstalled(PKG, false));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void installOffersToDeleteTheApkAndOkDeletesIt() throws Exception {
        File apk = apkOnSdcard();
        install();
        // Installing a package whose installer file sits on storage starts ActApkDeleteNotify.
        Intent prompt = nextPrompt();
        assertEquals(ActApkDeleteNotify.class.getName(), prompt.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ActApkDeleteNotify.class, prompt).setup().get();
        String size = StorageUtils.formatSize(3000);
        // The text names the app label and the 3000-byte size of the APK.
        assertEquals(app.getString(R.string.apk_delete_content, "Game", size),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // OK removes the file, toasts the freed size and closes the dialog.
        click(dialog, R.id.btn_ok);
        assertFalse(apk.exists());
        assertEquals(app.getString(R.string.apk_delete_success, size), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void removalOffersToDeleteLeftoversAndATapOutsideKeepsThem() throws Exception {
        // The folder rows go in before the install so that the later removal finds them.
        File dir = leftoverFolder();
        install();
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        Intent prompt = nextPrompt();
        assertEquals(ActApkUninstallNotify.class.getName(), prompt.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ActApkUninstallNotify.class, prompt).setup().get();
        // The label comes from the name_zh row and the size from the 5000 bytes under the folder.
        assertEquals(app.getString(R.string.apk_uninstall_notify_content, "游戏", StorageUtils.formatSize(5000)),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // A tap on the root view dismisses the dialog without deleting anything.
        click(dialog, R.id.root);
        assertTrue(dialog.isFinishing());
        assertTrue(dir.exists());
        // The same prompt Intent opens a second dialog, whose OK deletes the whole folder.
        Activity again = Robolectric.buildActivity(ActApkUninstallNotify.class, prompt).setup().get();
        click(again, R.id.btn_ok);
        assertFalse(dir.exists());
    }

    @Test
    public void switchedOffPromptsStayClosed() throws Exception {
        // Keys "3" and "2" are the APK-delete and uninstall prompt switches, as SettingsTest pairs
        // them.
        UserPrefs.getInstance().putBoolean("3", false);
        UserPrefs.getInstance().putBoolean("2", false);
        apkOnSdcard();
        leftoverFolder();
        install();
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, false);
        // With both fixtures in place, only the switches keep nextPrompt at null after its
        // 3-second wait.
        assertNull(nextPrompt());
    }
}
