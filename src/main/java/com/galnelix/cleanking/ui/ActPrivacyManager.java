/*
 * Shows a privacy-cleaning screen: a list of seven rows, two that open the SMS and call-log
 * screens and five checkable ones that wipe browser history, saved search suggestions and the
 * clipboard. Message and call counts are queried on an IO thread and shown in two labels, once
 * runtime permissions are granted where needed, and are queried again when EventBus delivers
 * delete events. Pressing clean runs each selected wipe on a background thread, removes each
 * finished row from the shared copy-on-write list through handler, then opens the completion
 * screen and finishes.
 */
package com.galnelix.cleanking.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.SearchRecentSuggestions;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.event.CallDeleteEvent;
import com.galnelix.cleanking.event.SMSDeleteEvent;
import com.galnelix.cleanking.event.SMSThreadDeletedEvent;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActPrivacyManager extends BaseActivity {
    @InjectView(R.id.lv)
    ListView lv;
    @InjectView(R.id.tv_message)
    TextView tvMessage;
    @InjectView(R.id.tv_call)
    TextView tvCall;

    /**
     * Reads items directly, so changes to items show only after notifyDataSetChanged.
     */
    private PrivacyAdapter adapter;
    private List<PrivacyItem> items;

    /**
     * Set in onCreate to the time the screen was created.
     */
    public long startTime = 0;

    /**
     * Each holds the start time of the latest count query, set when loadSmsCount or loadCallCount
     * begins.
     */
    public long smsQueryTime = 0;
    public long callQueryTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour call exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_blue));
        }
        setContentView(R.layout.act_privacy_manager);

        startTime = System.currentTimeMillis();
        // initItems must run before lv gets the adapter, whose getCount reads items and would fail
        // on a null list.
        initItems();

        adapter = new PrivacyAdapter();
        lv.setAdapter(adapter);

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Runtime permissions exist from API 23; below that they are granted at install time and
        // the counts load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            loadSmsCount();
            loadCallCount();
        }
    }

    /**
     * An empty array (the request was cancelled) yields false.
     */
    private boolean allGranted(int[] grantResults) {
        // Returns false at the first denial; e.g. {GRANTED, DENIED} stops at the second entry.
        for (int x : grantResults) {
            if (x == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // Reached only with no denial: {GRANTED, GRANTED} gives true, {} gives false.
        return grantResults.length > 0;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1024 is the code sent by checkPermissions. Any other code, any denial or a cancelled
        // request opens this app's settings page and closes the screen.
        if (requestCode == 1024 && allGranted(grantResults)) {  //授权结果的回调
            loadSmsCount();
            loadCallCount();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();

            // Opens this app's details page in system settings, where the user can grant the
            // permissions by hand; the package: URI selects this app.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            // On this path the count queries are never started.
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregistering stops the three onEventMainThread handlers from firing on a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void removeItem(final int id) {
        // Posted so the removal and notifyDataSetChanged run through handler rather than on the
        // cleaning thread that calls this; an id already removed finds nothing and is ignored.
        handler.post(() -> {
            PrivacyItem i = findItem(id);
            if (i != null) {
                items.remove(i);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private PrivacyItem findItem(int id) {
        // Linear search by id, giving null once the row has been removed.
        return CollectionHelper.firstOrNull(items, item -> item.id == id);
    }

    @TargetApi(23)
    private void checkPermissions() {
        // Collects only the permissions not yet granted; e.g. with READ_SMS granted and the three
        // others missing, three are requested.
        List<String> permissions = new ArrayList<>();
        if (this.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_SMS);//读取
        }
        if (this.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_CALL_LOG);//写入
        }
        if (this.checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALL_LOG);//读取
        }
        if (this.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);//读取
        }

        // Nothing to ask, so the counts load straight away, as on older systems.
        if (permissions.size() == 0) {
            loadSmsCount();
            loadCallCount();
        } else {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // The answer arrives in onRequestPermissionsResult with the same code.
            requestPermissions(permissionArray, 1024);
        }
    }

    private void pauseBriefly() {
        try {
            // Blocks the calling thread for 60 ms; it is called only from the cleaning thread in
            // clear.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void clearBrowserHistory() {
        try {
            // Deletes every row at that provider URI, since the selection is null; any exception
            // is printed and dropped so the later wipes still run.
            getContentResolver().delete(Uri.parse("content://com.android.browser/history"), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearMapsHistory() {
        try {
            SearchRecentSuggestions suggestionsDb = null;
            // clearHistory empties the saved queries of the provider with this authority.
            suggestionsDb = new SearchRecentSuggestions(thisContext, "com.google.android.maps.SearchHistoryProvider", 1);
            suggestionsDb.clearHistory();
            // Also deletes the provider's history rows directly; an exception in either step skips
            // the rest of the try.
            Uri histURI = Uri.parse("content://com.google.android.maps.SearchHistoryProvider/history");
            getContentResolver().delete(histURI, null, null);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private void clearGmailHistory() {
        try {
            SearchRecentSuggestions suggestionsDb = null;
            suggestionsDb = new SearchRecentSuggestions(thisContext, "com.google.android.gmail.SuggestionProvider", 1);
            suggestionsDb.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearPlayHistory() {
        try {
            SearchRecentSuggestions suggestionsDb = null;
            suggestionsDb = new SearchRecentSuggestions(thisContext, "com.android.vending.SuggestionsProvider", 1);
            // Unlike the other wipes, an exception here is dropped without a stack trace.
            suggestionsDb.clearHistory();
        } catch (Exception e) {

        }
    }

    private void loadSmsCount() {

        smsQueryTime = System.currentTimeMillis();
        // The query runs on an IO thread and fetches only _id, since just the row count is used; a
        // null cursor counts as 0.
        Observable.create(emitter -> {
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms"), new String[]{"_id"}, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            emitter.onNext(count);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            tvMessage.setText(getStringRes(R.string.privacy_manage_sms_log) + " " + o);
        });

    }

    private void loadCallCount() {

        callQueryTime = System.currentTimeMillis();
        Observable.create(emitter -> {
            // Same pattern over the call log, fetching only the number column.
            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
            emitter.onNext(count);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            tvCall.setText(getStringRes(R.string.privacy_manage_call_log) + " " + o);

        });

    }

    // item ids: 0 sms, 1 calls, 2 browser, 3 gmail, 4 maps, 5 play, 6 clipboard
    private void initItems() {
        // Checkable items start selected, because PrivacyItem.selected defaults to true.
        // Copy-on-write, because the cleaning thread searches the list while the main thread
        // removes items from it.
        items = new CopyOnWriteArrayList<>();
        // Rows 0 and 1 are not checkable, use large titles and dividers, and carry an action run
        // on tap; clear never looks at them.
        items.add(new PrivacyItem(0, getStringRes(R.string.privacy_manage_clean_sms), R.drawable.list_privacy_messge, false, true, true, new ItemAction() {
            @Override
            public void run() {

                // From API 21 only a toast is shown; ActSMSManager opens only below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(ActPrivacyManager.this, "很抱歉！Android 4.4以上系统不再支持删除短信", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(thisContext, ActSMSManager.class);
                    startActivity(intent);
                }
            }
        }));
        items.add(new PrivacyItem(1, getStringRes(R.string.privacy_manage_clean_call), R.drawable.list_privacy_telephone, false, true, true, new ItemAction() {
            @Override
            public void run() {
                Intent intent = new Intent(thisContext, ActCallManager.class);
                startActivity(intent);
            }
        }));
        // Rows 2 to 6 use the six-argument constructor, so they have no action and a tap only
        // toggles their selection.
        items.add(new PrivacyItem(2, getStringRes(R.string.privacy_manage_log_brower), R.drawable.list_privacy_browser, true, false, false));
        items.add(new PrivacyItem(3, getStringRes(R.string.privacy_manage_log_gmail), R.drawable.list_privacy_email, true, false, false));
        items.add(new PrivacyItem(4, getStringRes(R.string.privacy_manage_log_googlemap), R.drawable.list_privacy_maps, true, false, false));
        items.add(new PrivacyItem(5, getStringRes(R.string.privacy_manage_log_googleplay), R.drawable.list_privacy_play, true, false, false));
        items.add(new PrivacyItem(6, getStringRes(R.string.privacy_manage_log_clipboard), R.drawable.list_privacy_txt, true, false, false));
    }

    @OnClick(R.id.btn_clean)
    void clear(Button button) {
        // Ids of the checkable rows; selection is counted only over these, so the two action rows
        // never count.
        final int[] cleanCommends = new int[]{2, 6, 3, 4, 5};

        int selected = 0;
        for (int x : cleanCommends) {
            // E.g. with only rows 2 and 6 still selected, selected is 2 and cleaning goes ahead;
            // with none selected the toast is shown and nothing runs.
            if (findItem(x).selected) selected++;
        }

        if (selected == 0) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.select_lessthenone));
            return;
        }
        // Disabled so a second clean cannot start while the thread runs; the screen finishes
        // afterwards, and the shown code never re-enables it.
        button.setEnabled(false);
        button.setText(R.string.cleanning);
        new Thread(() -> {

            // Each block runs only for a selected row; wipes go in id order 2 to 6, each followed
            // by removal of its row, with a 60 ms pause before and after the removal is posted.
            if (findItem(2).selected) {
                clearBrowserHistory();
                pauseBriefly();
                removeItem(2);
                pauseBriefly();
            }
            if (findItem(3).selected) {
                clearGmailHistory();
                pauseBriefly();
                removeItem(3);
                pauseBriefly();
            }
            if (findItem(4).selected) {
                clearMapsHistory();
                pauseBriefly();
                removeItem(4);
                pauseBriefly();
            }
            if (findItem(5).selected) {
                clearPlayHistory();
                pauseBriefly();
                removeItem(5);
                pauseBriefly();
            }
            if (findItem(6).selected) {
                clearClipboard();
                pauseBriefly();
                removeItem(6);
                pauseBriefly();
            }

            // Back through handler, the completion screen is started with the success text and
            // this screen is finished.
            handler.post(() -> {
                ActCleanMemoryComplete.start(thisContext, getStringRes(R.string.privacy_manage_clean_successful), true);
                finish();
            });
        }).start();
    }

    public final void clearClipboard() {
        // Setting the clipboard text to an empty string replaces whatever was copied.
        try {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * While registered, EventBus calls these on the main thread for each posted event of the
     * matching type; each re-queries the affected count.
     */
    public void onEventMainThread(CallDeleteEvent event) {
        loadCallCount();
    }

    public void onEventMainThread(SMSDeleteEvent event) {
        loadSmsCount();
    }

    public void onEventMainThread(SMSThreadDeletedEvent threadsEvent) {
        loadSmsCount();
    }

    /**
     * Runs when a non-checkable row is tapped.
     */
    private interface ItemAction {
        void run();
    }

    private class PrivacyItem {
        /**
         * Starts true, so every checkable row is selected until the user taps it.
         */
        boolean selected = true;
        int id;
        String title;
        int iconRes;
        /**
         * Checkable rows show the check icon and toggle selected on tap; the others run action
         * instead.
         */
        boolean checkable;
        /**
         * largeTitle picks 18sp text, a 50dp row and a 15dp icon margin; otherwise 16sp, 40dp and
         * 20dp.
         */
        boolean largeTitle;
        boolean showDivider;

        ItemAction action;

        /**
         * Builds a row with a null action.
         */
        public PrivacyItem(int id, String title, int iconRes, boolean checkable, boolean largeTitle, boolean showDivider) {
            this(id, title, iconRes, checkable, largeTitle, showDivider, null);
        }

        public PrivacyItem(int id, String title, int iconRes, boolean checkable, boolean largeTitle, boolean showDivider, ItemAction action) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
            this.checkable = checkable;
            this.largeTitle = largeTitle;
            this.showDivider = showDivider;
            this.action = action;
        }
    }

    private class PrivacyAdapter extends BaseAdapter {

        /**
         * Kept in the row's tag so a recycled row skips the findViewById lookups.
         */
        protected class ViewHolder {
            private LinearLayout rootLayout;
            private ImageView icon;
            private TextView title;
            private ImageView checkIcon;
            private View divider;

            public ViewHolder(View view) {
                rootLayout = (LinearLayout) view.findViewById(R.id.root);
                icon = (ImageView) view.findViewById(R.id.iv);
                title = (TextView) view.findViewById(R.id.tv_title);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check);
                divider = view.findViewById(R.id.divider);
            }
        }

        public PrivacyItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * The position serves as id, so ids shift when rows are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            PrivacyAdapter.ViewHolder holder;
            // Inflating with parent but false attaches nothing yet, while still giving the row
            // layout params from parent.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.holder_privacy_manager_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            PrivacyItem i = getItemAt(position);
            // Every property is set on every bind, since a recycled row still shows the previous
            // item's state.
            holder.divider.setVisibility(i.showDivider ? View.VISIBLE : View.GONE);
            holder.title.setText(i.title);

            ViewGroup.LayoutParams lp = holder.rootLayout.getLayoutParams();
            // The icon's parent must give it margin layout params, or this cast fails.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            if (i.largeTitle) {
                margin.leftMargin = (int) ScreenUtil.dpToPx(thisContext, 15);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                lp.height = (int) ScreenUtil.dpToPx(thisContext, 50);
            } else {
                margin.leftMargin = (int) ScreenUtil.dpToPx(thisContext, 20);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                lp.height = (int) ScreenUtil.dpToPx(thisContext, 40);
            }

            // The changed params are set back so the new margin and height take effect on the next
            // layout.
            holder.icon.setLayoutParams(margin);
            holder.rootLayout.setLayoutParams(lp);

            holder.icon.setImageResource(i.iconRes);

            holder.checkIcon.setSelected(i.selected);
            // INVISIBLE keeps the icon's space, so titles line up for both kinds of row.
            holder.checkIcon.setVisibility(i.checkable ? View.VISIBLE : View.INVISIBLE);

            PrivacyAdapter.ViewHolder bound = holder;
            // Replaced on every bind so a recycled row acts on the item it now shows; for
            // checkable rows the icon's new state is copied into selected, which clear reads.
            holder.rootLayout.setOnClickListener(v -> {
                if (i.checkable) {
                    bound.checkIcon.setSelected(!bound.checkIcon.isSelected());
                    i.selected = bound.checkIcon.isSelected();
                } else {
                    if (i.action != null) {
                        i.action.run();
                    }
                }
            });

            return view;
        }
    }
}
