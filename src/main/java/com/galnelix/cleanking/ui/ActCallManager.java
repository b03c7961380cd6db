/*
 * Shows the device call log in four tabs: all calls, then incoming, outgoing and missed. onCreate
 * builds one FragCallManager per tab, sets up the pager and tabs, and creates four lists held in
 * callGroups. After that, the first loadIfNeeded call starts a single background read of the call
 * log. The records are split by groupCalls and copied into those lists on the main thread. Each
 * group is then posted as a CallDataLoadedEvent with its tab index. The counter shows the size of
 * the selected page's group, and a CallDeleteEvent removes the deleted records by id and regroups
 * the rest.
 */
package com.galnelix.cleanking.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.PhoneLocationUtil;
import com.galnelix.cleanking.event.CallDataLoadedEvent;
import com.galnelix.cleanking.event.CallDeleteEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActCallManager extends BaseActivity {
    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(R.id.tablayout)
    TabLayout tabLayout;
    @InjectView(R.id.textCounter)
    TextView textCounter;
    @InjectView(R.id.tv_nav_title)
    TextView tvTitle;
    /**
     * These titles are replaced by string resources in onCreate before any use. Their count of 4
     * sets the number of fragments, the number of pages and the pager's offscreen limit.
     */
    private String[] tabTitles = new String[]{"全部", "已接", "已拨","未接"};
    private List<FragCallManager> fragments;
    private List<CallRecord> allCalls;
    private List<CallRecord> receivedCalls;
    private List<CallRecord> sentCalls;
    private List<CallRecord> missedCalls;
    /**
     * Index i holds the group for tab i. onCreate fills it with the four lists below, so refilling
     * those lists also changes what the counter reads through callGroups.
     */
    private List<List<CallRecord>> callGroups;
    private Disposable subscription;

    // all calls first, then incoming, outgoing and missed
    private List<List<CallRecord>> groupCalls(final List<CallRecord> all) {
        // The input list itself is entry 0, and callers index the result 0 to 3 in this order.
        final List<List<CallRecord>> output = new ArrayList<>();
        output.add(all);

        // Types are compared with the CallLog constants, so a record of any other type appears
        // only in entry 0.
        output.add(CollectionHelper.filter(all, item -> item.callType == CallLog.Calls.INCOMING_TYPE));

        output.add(CollectionHelper.filter(all, item -> item.callType == CallLog.Calls.OUTGOING_TYPE));

        output.add(CollectionHelper.filter(all, item -> item.callType == CallLog.Calls.MISSED_TYPE));
        return output;
    }

    /**
     * The first loadIfNeeded call clears this flag, so the call log is read at most once per
     * activity instance.
     */
    private boolean pendingLoad = true;

    private void loadCallLog() {
        // The query runs on an io thread and the results are applied on the main thread. Each list
        // is refilled in place with clear and then addAll, so the lists held in callGroups stay
        // the same objects.
        subscription = observeCallLog()
                .map(items -> {
                    return groupCalls(items);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lists -> {
                    allCalls.clear();
                    allCalls.addAll(lists.get(0));
                    receivedCalls.clear();
                    receivedCalls.addAll(lists.get(1));
                    sentCalls.clear();
                    sentCalls.addAll(lists.get(2));
                    missedCalls.clear();
                    missedCalls.addAll(lists.get(3));

                    // The counter is set to the total, which is the size of group 0.
                    textCounter.setText(allCalls.size() + "");

                    // Each group is posted with its index, 0 for all through 3 for missed. This
                    // index equals the "type" argument that onCreate gave to that tab's fragment.
                    for (int i = 0; i < lists.size(); i++) {
                        EventBus.getDefault().post(new CallDataLoadedEvent(lists.get(i), i));
                    }
                });
    }

    /**
     * Emits the list read by readCallLog as a single item, then completes.
     */
    private Observable<List<CallRecord>> observeCallLog() {
        return Observable.create(emitter -> {
            List<CallRecord> list = readCallLog();
            if (list != null) {
                emitter.onNext(list);
            }
            emitter.onComplete();
        });
    }


    /**
     * Maps a phone number to the location found for it, so a number that repeats in the log is
     * looked up once.
     */
    private HashMap<String, String> locationCache = new HashMap<>();

    private List<CallRecord> readCallLog() {
        List<CallRecord> callList = new ArrayList<CallRecord>();
        ContentResolver cr = thisContext.getContentResolver();
        // Rows are sorted newest first by DATE, so the list returned here is in that order.
        Cursor managedCursor = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
        // An empty log makes moveToFirst return false, and the method returns an empty list.
        if (managedCursor.moveToFirst()) {
            int idIndex = managedCursor.getColumnIndex(CallLog.Calls._ID);
            int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int typeIndex = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
            // These three use getColumnIndexOrThrow and fail on a missing column, while the three
            // above get -1 for one.
            int dateIndex = managedCursor.getColumnIndexOrThrow(CallLog.Calls.DATE);
            int contactNameIndex = managedCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME);
            int durationIndex = managedCursor.getColumnIndexOrThrow(CallLog.Calls.DURATION);

            do {
                int id = managedCursor.getInt(idIndex);
                String phNumber = managedCursor.getString(numberIndex);
                int callType = managedCursor.getInt(typeIndex);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // DATE is read as text, parsed as milliseconds since the epoch, and formatted in
                // the device's default time zone as yyyy-MM-dd HH:mm:ss.
                String callDate = dateFormat.format(new Date(Long.parseLong(managedCursor.getString(dateIndex))));
                String contactName = managedCursor.getString(contactNameIndex);
                String duration = managedCursor.getString(durationIndex);
                CallRecord rec = new CallRecord();
                rec.callId = id;
                rec.callDuration = duration;
                rec.callType = callType;
                rec.callTimestamp = callDate;
                rec.phoneNumber = phNumber;
                // A null or empty number skips the lookup and keeps an empty location, so
                // getDisplayName falls back to the number.
                String location = "";
                if (!TextUtils.isEmpty(rec.phoneNumber)) {
                    location = locationCache.get(rec.phoneNumber);
                    // A null stored for a number looks the same as a missing entry, so such a
                    // number is looked up again each time it appears.
                    if (location == null) {
                        location = PhoneLocationUtil.getLocation(thisContext, rec.phoneNumber);
                        locationCache.put(rec.phoneNumber, location);
                    }

                }
                rec.location = location;
                callList.add(rec);
            } while (managedCursor.moveToNext());
        }
        managedCursor.close();
        return callList;
    }

    /**
     * Calls after the first one do nothing.
     */
    public void loadIfNeeded() {
        if (pendingLoad) {
            pendingLoad = false;
            loadCallLog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_blue));
        }

        setContentView(R.layout.act_call_manager);
        // The order must match groupCalls, because tab i shows group i.
        tabTitles = new String[]{
                getStringRes(R.string.call_manage_all),
                getStringRes(R.string.call_manage_received),
                getStringRes(R.string.call_manage_sent),
                getStringRes(R.string.call_manage_unreceived)
        };

        textCounter.setTypeface(Typeface.createFromAsset(getAssets(), "font/ITCBook.ttf"));

        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            FragCallManager fragment = new FragCallManager();
            Bundle args = new Bundle();
            // The tab index goes in as "type", which is the same index the group carries in
            // CallDataLoadedEvent.
            args.putInt("type", i);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows the size of the group for the new page. For example, position 3 shows 5
                // when five calls were missed.
                textCounter.setText(callGroups.get(position).size() + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new CallPagerAdapter(getSupportFragmentManager());
        // A limit equal to the tab count keeps every page's fragment in place instead of
        // destroying it when off screen.
        pager.setOffscreenPageLimit(tabTitles.length);
        pager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#adb8ff"));
        tabLayout.setSelectedTabIndicatorHeight((int) ScreenUtil.dpToPx(thisContext, 3.0F));
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        tabLayout.setupWithViewPager(pager);

        // loadCallLog refills these four lists, kept in the same order that groupCalls uses.
        callGroups = new ArrayList<>();
        allCalls = new ArrayList<>();
        receivedCalls = new ArrayList<>();
        sentCalls = new ArrayList<>();
        missedCalls = new ArrayList<>();
        callGroups.add(allCalls);
        callGroups.add(receivedCalls);
        callGroups.add(sentCalls);
        callGroups.add(missedCalls);

        // Registering here lets onEventMainThread receive events, and onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending read from writing to the lists and views after the activity is
        // destroyed.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Records in allCalls whose callId appears in the event are removed,
     * callGroups is rebuilt from allCalls, and the counter is set for the current page.
     */
    public void onEventMainThread(CallDeleteEvent event) {
        if(event.deletedCalls.isEmpty()) {
            return;
        }
        if(allCalls.isEmpty()) {
            return;
        }

        // Records are matched by callId, not by object identity. They are collected first because
        // removing them inside the for-each loop over allCalls would throw
        // ConcurrentModificationException.
        List<CallRecord> toDelete = new ArrayList<>();
        for (CallRecord callRecord : allCalls) {
            if(CollectionHelper.any(event.deletedCalls, deleted -> deleted.callId == callRecord.callId)) {
               toDelete.add(callRecord);
            }
        }
        if(toDelete.isEmpty()) {
            return;
        }
        allCalls.removeAll(toDelete);
        // From here on, page changes read the groupCalls output, whose entry 0 is allCalls.
        callGroups = groupCalls(allCalls);
        textCounter.setText(callGroups.get(pager.getCurrentItem()).size() + "");

    }

    private CallPagerAdapter pagerAdapter;


    /**
     * Returns the fragments built in onCreate by position, and takes the page count and titles
     * from tabTitles.
     */
    private class CallPagerAdapter extends FragmentPagerAdapter {


        public CallPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * One call log row. callDuration is the text read from the cursor, and callTimestamp is the
     * date already formatted in readCallLog.
     */
    public class CallRecord {
        public String phoneNumber;
        public int callId;
        public int callType;
        public String callDuration;
        public String callTimestamp;
        public String location;

        /**
         * Returns the location when one is set; otherwise, for example with an empty location, it
         * returns the phone number.
         */
        public String getDisplayName() {
            if (TextUtils.isEmpty(location)) {
                return phoneNumber;
            } else {
                return location;
            }
        }
    }

}
