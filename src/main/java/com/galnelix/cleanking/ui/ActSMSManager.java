/*
 * Shows SMS conversations in three pager tabs, all, with a contact and without one, each a
 * FragSMSThreadManager given its index as type. On the first ensureLoaded call the threads are
 * read on an IO thread, split by whether contact is empty, copied into the lists that threadGroups
 * holds, and announced per index with SMSThreadLoadedEvent. A large counter shows the sum of
 * count_mms for the current tab. Delete events from EventBus lower counts or drop threads, regroup
 * them and post SMSReloadEvent.
 */
package com.galnelix.cleanking.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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
import com.galnelix.cleanking.bean.SMSThread;
import com.galnelix.cleanking.event.SMSDeleteEvent;
import com.galnelix.cleanking.event.SMSReloadEvent;
import com.galnelix.cleanking.event.SMSThreadDeletedEvent;
import com.galnelix.cleanking.event.SMSThreadLoadedEvent;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.SMSUtils;
import com.galnelix.cleanking.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ActSMSManager extends BaseActivity {
    /**
     * Replaced in onCreate by string resources; its length of three sets how many pages and
     * fragments there are.
     */
    private String[] tabTitles = {"全部", "联系人", "陌生人"};
    /**
     * True until the first ensureLoaded call, so the threads load once.
     */
    private boolean loaded = true;

    @InjectView(R.id.pager)
    ViewPager pager;
    @InjectView(R.id.tablayout)
    TabLayout tabLayout;
    @InjectView(R.id.textCounter)
    TextView textCounter;
    @InjectView(R.id.tv_suffix)
    TextView tvSuffix;
    @InjectView(R.id.tv_nav_title)
    TextView tvTitle;

    private List<FragSMSThreadManager> fragments;
    private SmsPagerAdapter pagerAdapter;
    private List<SMSThread> allThreads;
    private List<SMSThread> contactThreads;
    private List<SMSThread> unknownThreads;
    /**
     * Index i holds the list for tab i, so updateCounter takes the pager position directly.
     */
    private List<List<SMSThread>> threadGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_blue));
        }
        setContentView(R.layout.act_call_manager);

        tabTitles = new String[]{getStringRes(R.string.sms_manage_all), getStringRes(R.string.sms_manage_contact), getStringRes(R.string.sms_manage_unknown)};
        textCounter.setTypeface(Typeface.createFromAsset(getAssets(), "font/ITCBook.ttf"));
        tvSuffix.setText(R.string.sms);
        tvTitle.setText(R.string.sms_clean);

        fragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            FragSMSThreadManager fragment =  new FragSMSThreadManager();
            Bundle args = new Bundle();
            // The type argument is the tab index: 0 all, 1 with contact, 2 without.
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
                updateCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new SmsPagerAdapter(getSupportFragmentManager());
        // A limit of three keeps every page's fragment once created instead of destroying pages
        // out of range.
        pager.setOffscreenPageLimit(tabTitles.length);
        pager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(0xFFADB8FF);
        tabLayout.setSelectedTabIndicatorHeight((int) ScreenUtil.dpToPx(thisContext, 3));
        tabLayout.setTabTextColors(0xFFFFFFFF, 0xFFFFFFFF);
        tabLayout.setupWithViewPager(pager);


        // Created once and refilled in place by loadThreads, so threadGroups keeps pointing at
        // these three lists.
        threadGroups = new ArrayList<>();
        allThreads = new ArrayList<>();
        contactThreads = new ArrayList<>();
        unknownThreads = new ArrayList<>();
        threadGroups.add(allThreads);
        threadGroups.add(contactThreads);
        threadGroups.add(unknownThreads);

        EventBus.getDefault().register(this);
    }

    public void ensureLoaded() {
        if (this.loaded) {
            this.loaded = false;
            loadThreads();
        }
    }

    Disposable loadSubscription;

    private void loadThreads() {
        loadSubscription = this.queryThreads()
                .subscribeOn(Schedulers.io())
                .map((smsThreads) -> {
                    // Grouping also runs on the IO thread, before observeOn moves delivery to the
                    // main thread.
                    return groupThreads(smsThreads);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((smsThreads) -> {
                    allThreads.clear();
                    allThreads.addAll(smsThreads.get(0));

                    contactThreads.clear();
                    contactThreads.addAll(smsThreads.get(1));

                    unknownThreads.clear();
                    unknownThreads.addAll(smsThreads.get(2));
                    // After a load the counter shows the first tab's total, whichever tab is
                    // showing.
                    updateCounter(0);

                    for (int i = 0; i < smsThreads.size(); i++) {
                        // One event per group, carrying the list and its index 0 to 2.
                        EventBus.getDefault().post(new SMSThreadLoadedEvent(smsThreads.get(i), i));
                    }
                });
    }

    private void updateCounter(int currentItem) {
        // E.g. threads with count_mms 3 and 5 give "8".
        long count = ListUtils.sum(threadGroups.get(currentItem), (thread) -> thread.count_mms);
        textCounter.setText(count + "");
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending load from filling the lists or touching views after destroy.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private Observable<List<SMSThread>> queryThreads() {
        return Observable.create((emitter) -> {
            List<SMSThread> threads = SMSUtils.getThreads(thisContext);
            // A null result completes without emitting, so the lists stay as they were and no
            // event is posted.
            if (threads != null) {
                emitter.onNext(threads);
            }
            emitter.onComplete();
        });
    }

    public void onEventMainThread(SMSDeleteEvent event) {
        // Events with no thread id or nothing deleted are ignored.
        if (event.threadId == 0) return;
        if (event.deletedCount == 0) return;

        SMSThread thread = CollectionHelper.firstOrNull(allThreads, (t) -> t.id == event.threadId);
        if (thread != null) {
            thread.count_mms -= event.deletedCount;
            // E.g. count_mms 4 minus deletedCount 6 gives -2, which is clamped to 0.
            if (thread.count_mms < 0) thread.count_mms = 0;
            EventBus.getDefault().post(new SMSReloadEvent());
            updateCounter(pager.getCurrentItem());
        }
    }

    private List<List<SMSThread>> groupThreads(List<SMSThread> smsThreads) {
        List<List<SMSThread>> threads = new ArrayList<>();
        threads.add(smsThreads);
        threads.add(CollectionHelper.filter(smsThreads, (smsThread) -> !TextUtils.isEmpty(smsThread.contact)));
        threads.add(CollectionHelper.filter(smsThreads, (smsThread) -> TextUtils.isEmpty(smsThread.contact)));
        return threads;
    }

    public void onEventMainThread(SMSThreadDeletedEvent event) {
        if (event.threads.isEmpty()) return;
        List<SMSThread> deletedThreads = new ArrayList<>();
        for (SMSThread t : allThreads) {
            // Keeps the event's own objects whose id matches a loaded thread.
            SMSThread temp = CollectionHelper.firstOrNull(event.threads, (thread) -> thread.id == t.id);
            if (temp != null) {
                deletedThreads.add(temp);
            }
        }
        allThreads.removeAll(deletedThreads);
        // threadGroups is rebuilt from allThreads; afterwards slots 1 and 2 hold new filtered
        // lists, while contactThreads and unknownThreads receive copies of them.
        threadGroups = groupThreads(allThreads);
        contactThreads.clear();
        contactThreads.addAll(threadGroups.get(1));
        unknownThreads.clear();
        unknownThreads.addAll(threadGroups.get(2));
        updateCounter(pager.getCurrentItem());
        EventBus.getDefault().post(new SMSReloadEvent());
    }

    private class SmsPagerAdapter extends FragmentPagerAdapter {

        public SmsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows tabTitles, whose length equals the size of fragments.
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
}
