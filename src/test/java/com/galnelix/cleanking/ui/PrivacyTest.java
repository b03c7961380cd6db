/*
 * Exercises the privacy-cleaning screens under Robolectric against one in-memory SQLite database
 * that Store serves for every content authority the screens touch. setUp rebuilds and seeds the
 * tables before each test and registers a Store under each authority. Each test builds activities,
 * drives clicks, and polls with waitFor until background loads post their results to the main
 * looper. It then checks the visible text and the rows left in Store.db. The list helpers force a
 * layout first, because ListView and RecyclerView create no child rows until they have been
 * measured and laid out.
 */
package com.galnelix.cleanking.ui;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnelix.cleanking.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Privacy cleaner, SMS threads, SMS of one thread and call log, over fake SMS/MMS/contacts/call-log/browser providers. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * The Robolectric application, used to build intents, grant permissions, read string resources
     * and reach the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** One in-memory SQLite database for every fake provider: the table is the first path segment, else the authority. */
    public static class Store extends ContentProvider {
        /**
         * Static so that every Store instance, one per registered authority, and the ids/count
         * helpers all see the same tables; setUp replaces it before each test, so no rows carry
         * over between tests.
         */
        static SQLiteDatabase db;

        static String table(Uri uri) {
            return uri.getPathSegments().isEmpty() ? uri.getAuthority() : uri.getPathSegments().get(0);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI with two or more segments replaces the caller's selection with a match on
            // the number column, using the last segment as the value; phone_lookup/13800138000
            // therefore returns the Alice row.
            if (uri.getPathSegments().size() > 1) { // phone_lookup/<number>
                selection = "number=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            // The caller's projection is passed straight to SQLite, so every column a screen asks
            // for must exist in the tables created in setUp.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        /**
         * Returns the number of rows SQLite matched and removed, which is the figure the deletion
         * toasts are compared against.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return db.delete(table(uri), selection, args); }
        /**
         * Writes are not recorded: insert returns null and adds no row, and update reports zero
         * rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    /** The SMS provider as an app that is not the default SMS app sees it: a delete removes nothing. */
    public static class Refusing extends Store {
        /**
         * Always reports zero and leaves the table as it is; registering this class under "sms"
         * partway through a test replaces the Store for that authority only.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    /**
     * Runs before every test, so each test starts from the same seeded rows.
     */
    @Before
    public void setUp() {
        // A null path gives an in-memory database that is discarded with the object.
        Store.db = SQLiteDatabase.create(null);
        // Seeded counts: thread 1 has sms 11 and 12, thread 2 has sms 21, and thread 3 has sms 31
        // to 33, six rows that match the message_count column. Calls 1 and 3 come from Alice's
        // number, and history holds one row.
        for (String sql : new String[]{
                "create table sms(_id integer, thread_id integer, address text, person text, body text, date integer, type integer,"
                        + " read text, subject text)",
                "create table mms(_id integer, thread_id integer)",
                "create table threads(_id integer, date integer, message_count integer, snippet text, recipient_ids text)",
                "create table phone_lookup(_id integer, display_name text, number text)",
                "create table calls(_id integer, number text, type integer, date integer, name text, duration text)",
                "create table history(_id integer, url text)",
                // thread 1 is a contact's, threads 2 and 3 are strangers'
                "insert into threads values(1, 3000, 2, 'hi', '1'), (2, 2000, 1, 'code', '2'), (3, 1000, 3, 'ad', '3')",
                "insert into sms values(11, 1, '13800138000', null, 'hello', 3000, 1, '1', null),"
                        + "(12, 1, '13800138000', null, 'hi', 2900, 2, '1', null), (21, 2, '95555', null, 'code', 2000, 1, '0', null),"
                        + "(31, 3, '10086', null, 'ad1', 1000, 1, '1', null), (32, 3, '10086', null, 'ad2', 900, 1, '1', null),"
                        + "(33, 3, '10086', null, 'ad3', 800, 1, '1', null)",
                "insert into phone_lookup values(1, 'Alice', '13800138000')",
                // types: 1 received, 2 dialled, 3 missed
                "insert into calls values(1, '13800138000', 1, 4000, null, '30'), (2, '02087654321', 2, 3000, null, '60'),"
                        + "(3, '13800138000', 3, 2000, null, '0'), (4, '95555', 1, 1000, null, '10')",
                "insert into history values(1, 'http://example.com')"}) {
            Store.db.execSQL(sql);
        }
        // Each call registers a separate Store instance for one authority; all of them read the
        // shared static db.
        for (String authority : new String[]{"sms", "mms", "com.android.contacts", "call_log", "com.android.browser"}) {
            Robolectric.setupContentProvider(Store.class, authority);
        }
    }

    @Test
    public void privacyCleanerFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The card4 tile on the home screen starts the privacy screen, which is then built from
        // the recorded intent.
        click(home.findViewById(R.id.card4));
        ActPrivacyManager act = Robolectric.buildActivity(ActPrivacyManager.class, shadowOf(home).getNextStartedActivity()).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(READ_SMS, READ_CALL_LOG, WRITE_CALL_LOG, READ_CONTACTS)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // new int[4] is four zeros, and zero is PackageManager.PERMISSION_GRANTED, so all four
        // permissions count as granted.
        act.onRequestPermissionsResult(1024, request.requestedPermissions, new int[4]);
        // Discards anything started so far, so that later getNextStartedActivity calls see only
        // what the row clicks start.
        shadowOf(act).clearNextStartedActivities();
        // The labels carry 6 and 4, the seeded sms and calls row counts, once the background count
        // has posted.
        waitFor(() -> text(act, R.id.tv_message).equals("短信 6") && text(act, R.id.tv_call).equals("通话记录 4"));

        ListView lv = act.findViewById(R.id.lv);
        // Without a measured layout the ListView has no children and getChildAt returns null.
        layout(act);
        // At the runner's default SDK level the SMS row only shows a toast and starts nothing.
        row(lv, 0).performClick();
        assertEquals("很抱歉！Android 4.4以上系统不再支持删除短信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19); // below API 21 the row opens the thread list
        try {
            row(lv, 0).performClick();
        } finally {
            // Restored in finally so that a failing click cannot leave the altered SDK level in
            // place for later code.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ActSMSManager.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        row(lv, 1).performClick();
        assertEquals(ActCallManager.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("secret");
        row(lv, 5).performClick(); // unticks Play
        click(act.findViewById(R.id.btn_clean));
        Intent[] done = new Intent[1];
        // A one-element array holds the result because a lambda cannot assign to a local variable.
        waitFor(() -> (done[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(ActCleanMemoryComplete.class.getName(), done[0].getComponent().getClassName());
        assertEquals(app.getString(R.string.privacy_manage_clean_successful), done[0].getStringExtra("tip"));
        assertTrue(act.isFinishing());
        assertEquals(Arrays.asList("清理短信", "清理通话记录", "应用商店记录"), listTitles(act, lv));
        assertEquals(0, count("history"));
        assertEquals("", clipboard.getText().toString());
        List<String> deleted = new ArrayList<>();
        // ShadowContentResolver records each delete in call order, so the expected list also fixes
        // the order of these deletes.
        for (ShadowContentResolver.DeleteStatement d : shadowOf(act.getContentResolver()).getDeleteStatements()) {
            deleted.add(d.getUri().toString());
        }
        assertEquals(Arrays.asList("content://com.android.browser/history", "content://com.google.android.gmail.SuggestionProvider/suggestions",
                "content://com.google.android.maps.SearchHistoryProvider/suggestions",
                "content://com.google.android.maps.SearchHistoryProvider/history"), deleted);
    }

    @Test
    public void smsThreadsSplitIntoContactsAndStrangersAndDelete() throws Exception {
        ActPrivacyManager privacy = privacy();
        ActSMSManager act = Robolectric.buildActivity(ActSMSManager.class, new Intent(app, ActSMSManager.class)).setup().get();
        // Waiting for two rows on page 2 ensures all three pages (0 all, 1 contacts, 2 strangers)
        // have loaded.
        waitFor(() -> titles(act, 2).size() == 2);
        assertEquals(Arrays.asList("Alice(2)", "95555(1)", "10086(3)"), titles(act, 0));
        assertEquals(Arrays.asList("Alice(2)"), titles(act, 1));
        assertEquals(Arrays.asList("95555(1)", "10086(3)"), titles(act, 2));
        // 2 + 1 + 3 = 6 messages across the three threads.
        assertEquals("6", text(act, R.id.textCounter));

        View page = page(act, 0);
        // Row 1 on the all-threads page is thread 2 (95555), which holds one message, sms 21.
        rowRoot(page, 1).findViewById(R.id.iv_check).performClick();
        click(page.findViewById(R.id.btn_uninstall));
        assertEquals("已删除 1 条", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(11, 12, 31, 32, 33), ids("sms"));
        // The removed thread disappears from both the all page and the strangers page, and the
        // counter drops from 6 to 5.
        assertEquals(Arrays.asList("Alice(2)", "10086(3)"), titles(act, 0));
        assertEquals(Arrays.asList("Alice(2)"), titles(act, 1));
        assertEquals(Arrays.asList("10086(3)"), titles(act, 2));
        assertEquals("5", text(act, R.id.textCounter));
        waitFor(() -> text(privacy, R.id.tv_message).equals("短信 5"));

        // From here on deletes through the sms authority report zero, so the list and the counter
        // must stay as they were.
        Robolectric.setupContentProvider(Refusing.class, "sms");
        rowRoot(page, 1).findViewById(R.id.iv_check).performClick();
        click(page.findViewById(R.id.btn_uninstall));
        assertEquals("已删除 0 条", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alice(2)", "10086(3)"), titles(act, 0));
        assertEquals("5", text(act, R.id.textCounter));

        // A row click on the content rather than the tick box opens the thread detail for thread
        // 1, named from phone_lookup.
        rowRoot(page, 0).performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ActSmsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("thread_id", 0));
        assertEquals("Alice", detail.getStringExtra("contact"));
    }

    @Test
    public void smsDetailDeletesTickedMessages() throws Exception {
        ActSMSManager threads = Robolectric.buildActivity(ActSMSManager.class, new Intent(app, ActSMSManager.class)).setup().get();
        waitFor(() -> titles(threads, 0).size() == 3);
        // Row 2 is thread 3, the one with three messages from 10086.
        rowRoot(page(threads, 0), 2).performClick();
        ActSmsDetail act = Robolectric.buildActivity(ActSmsDetail.class, shadowOf(threads).getNextStartedActivity()).setup().get();
        RecyclerView lv = act.findViewById(R.id.lv);
        waitFor(() -> titles(act, lv).size() == 3);
        // The messages appear newest first by date: 1000, 900, then 800.
        assertEquals(Arrays.asList("10086：ad1", "10086：ad2", "10086：ad3"), titles(act, lv));
        assertEquals("3", text(act, R.id.textCounter));

        // Ticking rows 0 and 2 selects sms 31 and 33.
        rowRoot(lv, 0).performClick();
        rowRoot(lv, 2).performClick();
        click(act.findViewById(R.id.btn_uninstall));
        assertEquals("已删除 2 条", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(11, 12, 21, 32), ids("sms"));
        assertEquals(Arrays.asList("10086：ad2"), titles(act, lv));
        assertEquals("1", text(act, R.id.textCounter));
        // The threads table still holds message_count 3 for thread 3, because Store never updates
        // rows, so the 1 shown here is not read from that column. The counter is 6 − 2 = 4.
        assertEquals(Arrays.asList("Alice(2)", "95555(1)", "10086(1)"), titles(threads, 0));
        assertEquals(Arrays.asList("95555(1)", "10086(1)"), titles(threads, 2));
        assertEquals("4", text(threads, R.id.textCounter));

        // With deletes refused, the remaining message and the thread counter must stay unchanged.
        Robolectric.setupContentProvider(Refusing.class, "sms");
        rowRoot(lv, 0).performClick();
        click(act.findViewById(R.id.btn_uninstall));
        assertEquals("已删除 0 条", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("10086：ad2"), titles(act, lv));
        assertEquals("4", text(threads, R.id.textCounter));
    }

    @Test
    public void callLogTabsByTypeWithPlaceAndDelete() throws Exception {
        ActPrivacyManager privacy = privacy();
        layout(privacy);
        row(privacy.findViewById(R.id.lv), 1).performClick();
        ActCallManager act = Robolectric.buildActivity(ActCallManager.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
        // Page 3 lists missed calls, and the only one is call 3, so one row there means all pages
        // have loaded.
        waitFor(() -> titles(act, 3).size() == 1);
        // Newest first by date (4000 to 1000). Pages 1 to 3 hold call types 1, 2 and 3
        // respectively, and 95555 is titled by its number.
        assertEquals(Arrays.asList("北京市", "广东省广州市", "北京市", "95555"), titles(act, 0));
        assertEquals(Arrays.asList("北京市", "95555"), titles(act, 1));
        assertEquals(Arrays.asList("广东省广州市"), titles(act, 2));
        assertEquals(Arrays.asList("北京市"), titles(act, 3));
        assertEquals("4", text(act, R.id.textCounter));

        View page = page(act, 0);
        // Rows 0 and 2 are calls 1 and 3, leaving calls 2 and 4.
        rowRoot(page, 0).performClick();
        rowRoot(page, 2).performClick();
        click(page.findViewById(R.id.btn_uninstall));
        assertEquals(Arrays.asList(2, 4), ids("calls"));
        // Removing call 3 leaves the missed page with no rows, and the counter reads 2.
        waitFor(() -> titles(act, 3).isEmpty() && text(act, R.id.textCounter).equals("2"));
        assertEquals(Arrays.asList("广东省广州市", "95555"), titles(act, 0));
        assertEquals(Arrays.asList("95555"), titles(act, 1));
        assertEquals(View.VISIBLE, page(act, 3).findViewById(R.id.tv_empty).getVisibility());
        waitFor(() -> text(privacy, R.id.tv_call).equals("通话记录 2"));
    }

    @Test
    public void cancelledPermissionDialogOpensSettings() {
        ActPrivacyManager act = Robolectric.buildActivity(ActPrivacyManager.class, new Intent(app, ActPrivacyManager.class)).setup().get();
        shadowOf(act).clearNextStartedActivities();
        // Empty permission and result arrays stand for a dismissed dialog; the screen then opens
        // the app's settings page and finishes.
        act.onRequestPermissionsResult(1024, new String[0], new int[0]); // the user cancelled the dialog
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());
        assertTrue(act.isFinishing());
    }

    @Test
    public void emptySelectionOnlyToasts() throws Exception {
        // The toast text expected whenever a clean or delete runs with nothing selected.
        String none = app.getString(R.string.select_lessthenone);
        ActPrivacyManager privacy = privacy();
        ListView lv = privacy.findViewById(R.id.lv);
        layout(privacy);
        // Rows 0 and 1 open other screens instead of toggling, so clicking rows 2 to 6 unticks
        // every option that can be toggled.
        for (int i = 2; i <= 6; i++) {
            row(lv, i).performClick();
        }
        click(privacy.findViewById(R.id.btn_clean));
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        // Nothing was cleaned, so the single history row remains.
        assertEquals(1, count("history"));

        ActCallManager calls = Robolectric.buildActivity(ActCallManager.class, new Intent(app, ActCallManager.class)).setup().get();
        waitFor(() -> titles(calls, 0).size() == 4);
        // Reset so that the assertion can only pass on a toast raised by this click, not one left
        // over from earlier.
        ShadowToast.reset();
        click(page(calls, 0).findViewById(R.id.btn_uninstall));
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        // The delete with nothing ticked removes no call rows.
        assertEquals(4, count("calls"));

        ActSMSManager sms = Robolectric.buildActivity(ActSMSManager.class, new Intent(app, ActSMSManager.class)).setup().get();
        waitFor(() -> titles(sms, 0).size() == 3);
        ShadowToast.reset();
        click(page(sms, 0).findViewById(R.id.btn_uninstall));
        assertEquals(none, ShadowToast.getTextOfLatestToast());

        ActSmsDetail detail = Robolectric.buildActivity(ActSmsDetail.class,
                new Intent(app, ActSmsDetail.class).putExtra("thread_id", 3)).setup().get();
        waitFor(() -> titles(detail, detail.findViewById(R.id.lv)).size() == 3);
        ShadowToast.reset();
        click(detail.findViewById(R.id.btn_uninstall));
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        // None of the six seeded messages is removed by either SMS screen.
        assertEquals(6, count("sms"));
    }

    private ActPrivacyManager privacy() throws Exception {
        // Granting up front means the screen needs no permission callback before it loads its
        // counts.
        shadowOf(app).grantPermissions(READ_SMS, READ_CALL_LOG, WRITE_CALL_LOG, READ_CONTACTS);
        ActPrivacyManager act = Robolectric.buildActivity(ActPrivacyManager.class, new Intent(app, ActPrivacyManager.class)).setup().get();
        // The call label reaching 4 shows the background load has finished.
        waitFor(() -> text(act, R.id.tv_call).equals("通话记录 4"));
        return act;
    }

    /** A ButterKnife click, then the post that lets the next one through. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tries up to 200 times with 50 ms sleeps, about 10 seconds. Idling the main looper runs
     * results posted by background work, and the real sleep gives that work time to progress.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * An exact 1080×1920 pass makes list views create the rows that fit, which the row and title
     * helpers depend on.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only works for positions already laid out on screen; R.id.root is the clickable part of the
     * row.
     */
    private static View row(ListView lv, int position) {
        return lv.getChildAt(position).findViewById(R.id.root);
    }

    /**
     * Lays out again first so that rows changed since the last pass are rebuilt before their
     * titles are read.
     */
    private static List<String> listTitles(Activity activity, ListView lv) {
        layout(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The view of the pager's page i (null until the pager has made it). */
    private static View page(FragmentActivity activity, int i) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how a page is found without holding the adapter.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        return fragment == null ? null : fragment.getView();
    }

    /**
     * Accepts either the RecyclerView itself or a page view containing R.id.lv. The view holder is
     * null, and the call throws, if the row is not laid out.
     */
    private static View rowRoot(View listHolder, int position) {
        RecyclerView lv = listHolder instanceof RecyclerView ? (RecyclerView) listHolder : listHolder.findViewById(R.id.lv);
        return lv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root);
    }

    private static List<String> titles(FragmentActivity activity, int page) {
        layout(activity);
        View view = page(activity, page);
        // An empty list while the page does not exist yet lets waitFor keep polling instead of
        // failing.
        return view == null ? new ArrayList<>() : titles(activity, view.findViewById(R.id.lv));
    }

    private static List<String> titles(Activity activity, RecyclerView lv) {
        layout(activity);
        List<String> titles = new ArrayList<>();
        // Every adapter item must be bound within the laid-out height, or
        // findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < lv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) lv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static List<Integer> ids(String table) {
        List<Integer> ids = new ArrayList<>();
        // Ordering by _id makes the lists comparable regardless of delete order.
        try (Cursor c = Store.db.rawQuery("select _id from " + table + " order by _id", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    private static int count(String table) {
        return ids(table).size();
    }
}
