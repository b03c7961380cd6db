/*
 * Robolectric tests that drive the software manager as a user would: its tab host and search bar,
 * the three uninstall pages, the APK file list, the app transfer list and the autostart list.
 * Packages are added and removed through the shadow PackageManager, and each change is followed by
 * the matching package broadcast so the app's receivers update their lists. The root shell is
 * replaced by ShadowShell, which records commands instead of running them; its static flags are
 * reset before each test. Tests that switch rooted on call RootUtils.init again afterwards. The
 * helpers texts, row, tick and click find list rows by their visible text and tap them, draining
 * the main looper after each tap.
 */
package com.galnelix.cleanking.softmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.event.SearchEvent;
import com.galnelix.cleanking.ui.ActAutoStartManage;
import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.ui.softmanage.ActApkManage;
import com.galnelix.cleanking.ui.softmanage.ActSoftManager;
import com.galnelix.cleanking.ui.softmanage.ActSoftTransfer;
import com.galnelix.cleanking.ui.softmanage.ActSoftUninstall;
import com.galnelix.cleanking.ui.softmanage.FragSoftManagerUninstallApp;
import com.galnelix.cleanking.ui.softmanage.FragSoftManagerUninstallTime;
import com.galnelix.cleanking.ui.softmanage.FragSoftManagerUninstallYuZhuang;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Issue 8: the software manager, its uninstall pages, APK files and app transfer, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftManagerTest.ShadowShell.class)
public class SoftManagerTest {

    /** The root shell of the host: no command runs; each is recorded and answers exitCode. */
    @Implements(Shell.class)
    public static class ShadowShell {
        /**
         * Static, like the other shadow fields, and reset in setUp.
         */
        static boolean rooted;
        static int exitCode;
        /**
         * Holds every command from every execShell call, in order, until cleared.
         */
        static final List<String> commands = new ArrayList<>();

        @Implementation
        public static boolean isRooted() {
            return rooted;
        }

        /**
         * Ignores asRoot. It appends each command in the batch and returns a result that carries
         * only the current exitCode.
         */
        @Implementation
        public static Shell.CommandResult execShell(String[] cmds, boolean asRoot) {
            commands.addAll(Arrays.asList(cmds));
            Shell.CommandResult r = new Shell.CommandResult();
            r.exitCode = exitCode;
            return r;
        }
    }

    Application app;
    /**
     * Fills only while this test instance is registered on EventBus; onEvent appends to it.
     */
    final List<String> searches = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowShell.rooted = false;
        ShadowShell.exitCode = 0;
        ShadowShell.commands.clear();
        // Called after the shadow flags are reset, so RootUtils starts each test with rooted
        // false.
        RootUtils.init(app);
    }

    /** Installs a package as the system does, then tells the app through its package broadcast. */
    static PackageInfo install(String pkg, String label, int flags, long apkBytes, long dataBytes) throws Exception {
        // The file size comes from setLength, so apkBytes is the size the app sees for the
        // package's APK.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(apkBytes);
        }
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // Every package installed by this helper has install location AUTO.
        p.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.applicationInfo.processName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always added to the given flags.
        p.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        // The root uninstall test expects an rm -rf of exactly this path.
        p.applicationInfo.sourceDir = p.applicationInfo.publicSourceDir = apk.getPath();
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = p.applicationInfo;
        // Gives the package one activity, named pkg + ".Main".
        p.activities = new ActivityInfo[]{main};
        PackageStats stats = new PackageStats(pkg);
        stats.dataSize = dataBytes;
        // The PackageStats passed here are what the shadow reports for the package. Every field
        // except dataSize is left at 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(p, stats);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // Runs the receivers of the broadcast, so any list on screen is already updated when this
        // returns.
        ShadowLooper.idleMainLooper();
        return p;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s of wall time. Each round advances the main looper's clock by 50 ms,
        // so delayed posts also run, then sleeps 20 ms for background threads.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** All texts under v, joined with "|". */
    static String texts(View v) {
        // A TextView adds its text and a "|", or nothing when empty. So "Maps" becomes "Maps|",
        // and an unlabelled checkbox or button adds nothing. The children of a TextView are never
        // looked at.
        if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        StringBuilder s = new StringBuilder();
        // Views that are neither TextViews nor ViewGroups contribute "".
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The list row that shows text. */
    static View row(ViewGroup list, String text) {
        // Returns the first child whose text contains the string, so a group header that comes
        // first wins over later rows that share the substring. Only rows the list has laid out are
        // searched.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // The failure message lists every text under the list.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Looks only at ActSoftUninstall's support fragments, so a must be that activity. It returns
     * the view of the first fragment of the class, and throws if no such fragment is attached.
     */
    static <T extends Fragment> View page(Activity a, Class<T> cls) {
        for (Fragment f : ((ActSoftUninstall) a).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls);
    }

    /** A tap; ButterKnife's click listeners take the next tap only after the main looper ran. */
    static void click(View v) {
        // performClick returns true only when a click listener is set, so tapping a view with no
        // listener fails here.
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    static void tick(View list, String label) {
        // Each row is tapped through its R.id.root view, not through the row itself.
        click(row((ViewGroup) list, label).findViewById(R.id.root));
    }

    @Test
    public void softManagerFromHomeHasThreeTabsAndSearch() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // card3 on the home screen starts the software manager; that started intent is replayed to
        // build it.
        click(home.findViewById(R.id.card3));
        Intent intent = shadowOf(home).getNextStartedActivity();
        TabActivity sm = Robolectric.buildActivity(ActSoftManager.class, intent).setup().get();
        TabHost tabs = sm.getTabHost();
        ShadowTabHost shadowTabs = shadowOf(tabs);
        // Tab tags "1", "2" and "3" hold the uninstall, APK and transfer activities.
        assertEquals(ActSoftUninstall.class.getName(), shadowOf(shadowTabs.getSpecByTag("1")).getContentAsIntent().getComponent().getClassName());
        assertEquals(ActApkManage.class.getName(), shadowOf(shadowTabs.getSpecByTag("2")).getContentAsIntent().getComponent().getClassName());
        assertEquals(ActSoftTransfer.class.getName(), shadowOf(shadowTabs.getSpecByTag("3")).getContentAsIntent().getComponent().getClassName());

        click(sm.findViewById(R.id.btn_tab_3));
        // Tab indexes start at 0, so btn_tab_3 selects index 2.
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(sm.findViewById(R.id.btn_tab_3).isSelected());
        assertFalse(sm.findViewById(R.id.btn_tab_1).isSelected());
        // The search button is hidden on the transfer tab and shown again on the uninstall tab.
        assertEquals(View.GONE, sm.findViewById(R.id.btn_nav_search).getVisibility());
        click(sm.findViewById(R.id.btn_tab_1));
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(View.VISIBLE, sm.findViewById(R.id.btn_nav_search).getVisibility());

        // From here on, every SearchEvent posted on the default bus reaches onEvent.
        EventBus.getDefault().register(this);
        click(sm.findViewById(R.id.btn_nav_search));
        assertEquals(View.VISIBLE, sm.findViewById(R.id.ll_search).getVisibility());
        ((EditText) sm.findViewById(R.id.edit_search)).setText("wx");
        // Clearing closes the search bar.
        click(sm.findViewById(R.id.btn_search_clear));
        assertEquals(View.GONE, sm.findViewById(R.id.ll_search).getVisibility());
        click(sm.findViewById(R.id.btn_nav_search));
        // With the bar open, Back closes the bar and does not finish the activity.
        sm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, sm.findViewById(R.id.ll_search).getVisibility());
        assertFalse(sm.isFinishing());
        // Three events arrive in this order: the typed keyword, then an empty one for each of the
        // two times the bar closed.
        assertEquals(Arrays.asList("wx", "", ""), searches);
    }

    /**
     * EventBus 2 finds the handler by the name onEvent and, by default, calls it on the posting
     * thread.
     */
    public void onEvent(SearchEvent e) {
        searches.add(e.keyword);
    }

    @Test
    public void uninstallPagesLoadWhenShownAndUninstallThroughTheSystem() throws Exception {
        // 3 << 20 bytes is 3,145,728, shown as 3.0 MB.
        install("com.example.chat", "微信", 0, 3 << 20, 0);
        install("com.example.notes", "NotePad", 0, 5 << 20, 0);
        // FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP both send a package to the preinstalled page,
        // not the app page.
        install("com.vendor.browser", "Browser", ApplicationInfo.FLAG_SYSTEM, 7000, 0);
        install("com.vendor.store", "Store", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 9000, 0);
        install("com.example.maps", "Maps", 0, 1000, 0);
        Activity a = Robolectric.buildActivity(ActSoftUninstall.class).setup().get();
        View appList = page(a, FragSoftManagerUninstallApp.class).findViewById(R.id.lv);
        waitFor(() -> texts(appList).contains("NotePad"));
        String shown = texts(appList);
        // The package's stats are all 0, so the 5.0 MB shown is the 5 << 20-byte APK file.
        assertTrue(shown, shown.contains("微信|") && shown.contains("NotePad|") && shown.contains("|5.0 MB|"));
        assertFalse(shown, shown.contains("Browser") || shown.contains("Store"));

        // The preinstalled page loads only when it is first shown.
        View preList = page(a, FragSoftManagerUninstallYuZhuang.class).findViewById(R.id.lv);
        // No rows yet, because this page has not been shown.
        assertEquals(0, ((ViewGroup) preList).getChildCount());
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager to index 1 is what starts the preinstalled page's load.
        waitFor(() -> texts(preList).contains("Store"));
        assertTrue(texts(preList).contains("Browser"));
        assertFalse(texts(preList).contains("NotePad"));
        // An app installed while the pages are open goes to its own page only.
        install("com.example.game", "Game", 0, 1000, 0);
        // Each install idles the main looper, so both lists are already updated without waiting.
        install("com.vendor.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, 1000, 0);
        assertTrue(texts(appList).contains("Game") && !texts(appList).contains("Camera"));
        assertTrue(texts(preList).contains("Camera") && !texts(preList).contains("Game"));

        // Search as the host posts it: by pinyin initials, by a label's character, and cleared.
        for (String keyword : new String[]{"wx", "微"}) {
            // "wx" and "微" both leave only the chat row, with its size.
            EventBus.getDefault().post(new SearchEvent(keyword));
            ShadowLooper.idleMainLooper();
            assertEquals(keyword, "微信|3.0 MB|", texts(appList));
        }
        // An empty keyword brings back the full list, including apps installed after the first
        // load.
        EventBus.getDefault().post(new SearchEvent(""));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(appList).contains("Game"));

        // Without root: one system uninstall screen per ticked app; the row goes when the package is removed.
        long before = CleanSizeHistoryDao.getInstance().getToday().size;
        // A user app with root off: ticking it and pressing uninstall hands it to the system.
        tick(appList, "NotePad");
        // The system delete screen is started; no confirmation dialog comes first.
        click(page(a, FragSoftManagerUninstallApp.class).findViewById(R.id.btn_uninstall));
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
        // Today's cleaned total rises by 5,242,880 bytes as soon as the delete screen starts,
        // before the package is actually removed.
        assertEquals(before + (5 << 20), CleanSizeHistoryDao.getInstance().getToday().size);
        // No shell command runs without root.
        assertTrue(ShadowShell.commands.isEmpty());
        // The NotePad row only goes away when the removal broadcast arrives.
        uninstall("com.example.notes", "com.vendor.store");
        assertFalse(texts(appList).contains("NotePad"));
        // Removed apps stay gone from both pages after a page change clears the search.
        pageChangeClearsSearch(a);
        // Clearing the search rebuilds the lists, and removed apps must not come back.
        assertFalse(texts(appList).contains("NotePad"));
        assertFalse(texts(preList).contains("Store"));
        // So do apps that a search hid when they went.
        EventBus.getDefault().post(new SearchEvent("wx"));
        // Maps and Browser are removed while the "wx" search hides them. Clearing the search must
        // not bring them back, so each page must drop removed apps from its full list, not only
        // from the filtered one.
        uninstall("com.example.maps", "com.vendor.browser");
        pageChangeClearsSearch(a);
        assertFalse(texts(appList).contains("Maps"));
        assertFalse(texts(preList).contains("Browser"));
    }

    /** Removes packages as the system does, then tells the app through its package broadcasts. */
    void uninstall(String... pkgs) {
        // Each package is deleted from the shadow PackageManager and then announced with
        // ACTION_PACKAGE_REMOVED.
        for (String pkg : pkgs) {
            shadowOf(app.getPackageManager()).deletePackage(pkg);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        }
        // One idle after the loop runs all the queued receivers before returning.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uninstallPagesStillLoadAfterTheScreenTurns() throws Exception {
        install("com.vendor.store", "Store", ApplicationInfo.FLAG_SYSTEM, 9000, 0);
        // recreate() destroys and rebuilds the activity the way a rotation does, so fragments
        // restored by the fragment manager must still load when their page is shown.
        Activity a = Robolectric.buildActivity(ActSoftUninstall.class).setup().recreate().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        View preList = page(a, FragSoftManagerUninstallYuZhuang.class).findViewById(R.id.lv);
        waitFor(() -> texts(preList).contains("Store"));
    }

    /** To the next page and back, under the host screen that clears its search on a page change. */
    static void pageChangeClearsSearch(Activity a) {
        // The set-up host is not kept; a remains the activity whose pager moves.
        Robolectric.buildActivity(ActSoftManager.class).setup();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        // Runs the updates that the page changes posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rootUninstallRunsTheShellAndDropsTheRows() throws Exception {
        install("com.example.notes", "NotePad", 0, 5 << 20, 0);
        // The returned PackageInfo gives the sourceDir that the root command must delete.
        PackageInfo store = install("com.vendor.store", "Store", ApplicationInfo.FLAG_SYSTEM, 9000, 0);
        Activity a = Robolectric.buildActivity(ActSoftUninstall.class).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        View preList = page(a, FragSoftManagerUninstallYuZhuang.class).findViewById(R.id.lv);
        waitFor(() -> texts(preList).contains("Store"));

        // Without root a preinstalled app cannot be ticked: its details page is offered instead.
        tick(preList, "Store");
        // Tapping the dialog's tv_cancel is what starts the app details screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        ShadowShell.rooted = true;
        // RootUtils.init runs again so the app sees the new rooted flag.
        RootUtils.init(app);
        tick(preList, "Store");
        click(page(a, FragSoftManagerUninstallYuZhuang.class).findViewById(R.id.btn_uninstall));
        // Under root, uninstall asks for confirmation in an AlertDialog first.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The shell work runs off the main thread, so the row goes away later.
        waitFor(() -> !texts(preList).contains("Store"));
        // For a preinstalled app both commands are sent: removing its APK at sourceDir and pm
        // uninstall, each argument in single quotes.
        assertTrue(ShadowShell.commands.toString(), ShadowShell.commands.contains("rm -rf '" + store.applicationInfo.sourceDir + "'")
                && ShadowShell.commands.contains("pm uninstall 'com.vendor.store'"));

        // Cleared so the next check sees only the user app's commands.
        ShadowShell.commands.clear();
        View appList = page(a, FragSoftManagerUninstallApp.class).findViewById(R.id.lv);
        tick(appList, "NotePad");
        click(page(a, FragSoftManagerUninstallApp.class).findViewById(R.id.btn_uninstall));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !texts(appList).contains("NotePad"));
        // For a user app only the single pm uninstall is sent.
        assertEquals(Arrays.asList("pm uninstall 'com.example.notes'"), ShadowShell.commands);
        // Under root no system delete screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        pageChangeClearsSearch(a);
        assertFalse(texts(appList).contains("NotePad"));
        // Both removals must hold after the search is cleared.
        assertFalse(texts(preList).contains("Store"));
    }

    @Test
    public void resourcePageGroupsAppsByMemoryAndTraffic() throws Exception {
        PackageInfo small = install("com.example.small", "Small", 0, 1000, 0);
        // Each size field counts once: 1 MB of code and 1 MB on external storage make 2 MB.
        PackageStats stats = new PackageStats("com.example.small");
        // codeSize and externalCodeSize are each 1 MB, so the sum of the fields is 2 MB.
        stats.codeSize = stats.externalCodeSize = 1 << 20;
        // Adding the package again replaces the stats that install left empty.
        shadowOf(app.getPackageManager()).addPackage(small, stats);
        // Big's only size is 8 MB of data.
        install("com.example.big", "Big", 0, 1000, 8 << 20);
        install("com.example.empty", "Empty", 0, 1000, 0);
        // Store has 4 MB of data but is a system app.
        install("com.vendor.store", "Store", ApplicationInfo.FLAG_SYSTEM, 9000, 4 << 20);
        Activity a = Robolectric.buildActivity(ActSoftUninstall.class).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // Index 2 of the pager is the page grouped by usage.
        ViewGroup lv = (ViewGroup) page(a, FragSoftManagerUninstallTime.class).findViewById(R.id.lv);
        waitFor(() -> texts(lv).contains("内存"));
        // The three group headers come first, all collapsed.
        assertEquals("耗电|内存|流量|", texts(lv));

        // row finds the header first, before any "占用内存" row below it.
        click(row(lv, "内存"));
        waitFor(() -> texts(lv).contains("Big"));
        // The memory group lists Big (8 MB) before Small (2 MB). Nothing comes between Small and
        // the next header, so Empty (0 bytes) and the system app Store are both left out.
        assertTrue(texts(lv), texts(lv).startsWith("耗电|内存|Big|占用内存 8.0 MB|Small|占用内存 2.0 MB|流量|"));
        // Tapping the same header again collapses the group.
        click(row(lv, "内存"));
        click(row(lv, "流量"));
        // The traffic group does list Empty, so a zero size does not leave an app out of this
        // group.
        waitFor(() -> texts(lv).contains("Empty"));
        // Cut at the traffic header, so rows from other groups cannot match.
        String traffic = texts(lv).substring(texts(lv).indexOf("流量|"));
        assertTrue(traffic, traffic.contains("Big") && traffic.contains("Small") && !traffic.contains("Store"));
    }

    @Test
    public void apkFilesAreGroupedInstalledOrNotThenInstalledOrDeleted() throws Exception {
        // Without a mounted external state the download folder would not be scanned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install("com.example.notes", "NotePad", 0, 1000, 0);
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // NotePad is installed, so its APK goes into the installed group; Game's does not.
        File notes = apk(dir, "com.example.notes", "NotePad", 2 << 20);
        File game = apk(dir, "com.example.game", "Game", 3 << 20);
        // Twenty more uninstalled APKs give the list enough rows to scroll at the end.
        for (int i = 0; i < 20; i++) apk(dir, "com.example.z" + i, "Z" + i, 1000);
        Activity a = Robolectric.buildActivity(ActApkManage.class).setup().get();
        ViewGroup lv = a.findViewById(R.id.lv);
        // The loading overlay goes once the scan is done. Another idle lays out the rows.
        waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        // The installed group starts open, with its header, the NotePad row's label, status and
        // size. The uninstalled group starts closed.
        assertEquals("已安装|NotePad|已安装|2.0 MB|未安装|", texts(lv));

        click(a.findViewById(R.id.tv_clean));
        // Pressing clean with nothing checked only shows a toast.
        assertEquals(a.getString(R.string.select_lessthenone), ShadowToast.getTextOfLatestToast());

        // Tapping an APK row opens a dialog, and its btn_install starts the package installer.
        click(row(lv, "NotePad").findViewById(R.id.root));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_install));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file URI points at the APK on disk.
        assertEquals(Uri.fromFile(notes), install.getData());

        // The first tap on the uninstalled header opens it.
        click(row(lv, "未安装"));
        click(row(lv, "Game").findViewById(R.id.iv_check));
        long before = CleanSizeHistoryDao.getInstance().getToday().size;
        // Clean deletes only checked files: game goes and notes stays.
        click(a.findViewById(R.id.tv_clean));
        assertFalse(game.exists());
        assertTrue(notes.exists());
        // The cleaned total rises by Game's 3 << 20 bytes.
        assertEquals(before + (3 << 20), CleanSizeHistoryDao.getInstance().getToday().size);
        assertEquals(a.getString(R.string.clean_success_1), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(lv).contains("Game"));
        // The group opened again and the list flung down at once: the group's delayed scroll finds its row gone.
        click(row(lv, "未安装"));
        // The tap before this one closed the group; this one opens it again, which queues the
        // group's delayed scroll.
        click(row(lv, "未安装"));
        // The immediate long scroll moves the list so the group's row is no longer there.
        lv.scrollBy(0, 10000);
        // Advancing the clock 100 ms runs the delayed scroll. The test passes if that does not
        // throw.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes an APK of the given size and registers archive info for its path, so it parses as
     * that package without being installed.
     */
    static File apk(File dir, String pkg, String label, int bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, pkg + ".apk");
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(bytes);
        }
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(f.getPath(), p);
        return f;
    }

    @Test
    public void transferListsMovableAppsByStorageAndOpensTheirDetails() throws Exception {
        install("com.example.notes", "NotePad", 0, 1000, 0);
        // FLAG_EXTERNAL_STORAGE puts Maps in the SD card group.
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_EXTERNAL_STORAGE, 1000, 0);
        install("com.vendor.store", "Store", ApplicationInfo.FLAG_SYSTEM, 1000, 0);
        // An input method, known by its service's BIND_INPUT_METHOD, is not listed.
        PackageInfo keys = install("com.example.keys", "Keys", 0, 1000, 0);
        // Marks Keys as an input method through a service protected by BIND_INPUT_METHOD.
        ServiceInfo ime = new ServiceInfo();
        ime.packageName = keys.packageName;
        ime.name = "com.example.keys.Ime";
        ime.applicationInfo = keys.applicationInfo;
        ime.permission = Manifest.permission.BIND_INPUT_METHOD;
        keys.services = new ServiceInfo[]{ime};
        // The one-argument addPackage replaces the entry so the package now has this service.
        shadowOf(app.getPackageManager()).addPackage(keys);
        // The app learns of the change only through this second ADDED broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.keys")));
        ShadowLooper.idleMainLooper();
        Activity a = Robolectric.buildActivity(ActSoftTransfer.class).setup().get();
        ViewGroup lv = a.findViewById(R.id.lv);
        waitFor(() -> texts(lv).contains("Maps"));
        // Two groups, each row with its move button. Store (a system app) and Keys (an input
        // method) are absent.
        assertEquals("手机内存中的应用|NotePad|移至SD卡|SD卡中的应用|Maps|移至手机|", texts(lv));

        // The move button opens the system app details for that package instead of moving the app
        // itself.
        click(row(lv, "NotePad").findViewById(R.id.btn_move));
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
    }

    /**
     * Registers a BOOT_COMPLETED receiver, pkg + ".Boot", under the given flags. When enabled is
     * false it is also marked disabled in the PackageManager.
     */
    static void receiver(String pkg, String label, int flags, boolean enabled) {
        ResolveInfo r = new ResolveInfo();
        r.nonLocalizedLabel = label;
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Boot";
        r.activityInfo.applicationInfo = new ApplicationInfo();
        r.activityInfo.applicationInfo.packageName = pkg;
        r.activityInfo.applicationInfo.flags = flags;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), r);
        if (!enabled)
            pm.setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Boot"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    @Test
    public void autostartListsUserBootAppsAndSwitchesThemThroughTheShell() throws Exception {
        receiver("com.example.alarm", "Alarm", 0, true);
        receiver("com.example.sync", "Sync", 0, false);
        receiver("com.vendor.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, true);
        TestScheduler io = new TestScheduler();
        // Swaps the io scheduler for a TestScheduler, so io work queues until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        Activity a = Robolectric.buildActivity(ActAutoStartManage.class, new Intent(app, ActAutoStartManage.class)).setup().get();
        // Reset right after setup, so only the work scheduled while the activity was created uses
        // the test scheduler.
        RxJavaPlugins.reset();
        ShadowLooper.idleMainLooper();
        ViewGroup lv = a.findViewById(R.id.lv);
        // The boot receiver scan runs on the io scheduler, not on the main thread.
        assertEquals("", texts(lv));
        // Runs the queued scan; the idle that follows delivers its result on the main thread.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        TextView counter = a.findViewById(R.id.textCounter);
        String allowed = a.getString(R.string.autostart_allow_start_app), blocked = a.getString(R.string.autostart_disable_start_app);
        // Alarm is allowed and Sync is blocked. Phone, a system app, is not listed.
        assertEquals(allowed + "|Alarm|" + blocked + "|Sync|", texts(lv));
        // The counter shows the number of allowed apps.
        assertEquals("1", counter.getText().toString());

        // Without root nothing runs: the root dialog shows and the switch stays off.
        click(row(lv, "Sync").findViewById(R.id.root));
        // The dialog is the only result of the tap without root.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((CompoundButton) row(lv, "Sync").findViewById(R.id.cb)).isChecked());
        assertTrue(ShadowShell.commands.isEmpty());

        ShadowShell.rooted = true;
        RootUtils.init(app);
        click(row(lv, "Sync").findViewById(R.id.root));
        // Enabling goes through the shell off the main thread, and the counter changes once it is
        // done.
        waitFor(() -> counter.getText().toString().equals("2"));
        // Enabling sends pm enable on the receiver's package/class name, quoted.
        assertEquals(Arrays.asList("pm enable 'com.example.sync/com.example.sync.Boot'"), ShadowShell.commands);
        // Sync moves into the allowed group; the blocked header stays even with no rows.
        assertEquals(allowed + "|Alarm|Sync|" + blocked + "|", texts(lv));

        // From here the shell reports failure.
        ShadowShell.exitCode = 1;
        click(row(lv, "Alarm").findViewById(R.id.root));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast is the app label followed by the failure text.
        assertEquals("Alarm" + a.getString(R.string.autostart_disable_start_app_fail), ShadowToast.getTextOfLatestToast());
        // On failure the counter and the switch keep their earlier state.
        assertEquals("2", counter.getText().toString());
        assertTrue(((CompoundButton) row(lv, "Alarm").findViewById(R.id.cb)).isChecked());
    }
}
