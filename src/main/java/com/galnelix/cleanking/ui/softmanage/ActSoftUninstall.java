/*
 * Hosts three uninstall pages in a tabbed pager and tells each page when it becomes visible.
 * onCreate reuses fragments the FragmentManager restored or creates new ones, and stores them in
 * fragments in tab order. UninstallPagerAdapter serves pages and titles from that list and
 * tabTitles. On every page change, the selected fragment's FragmentCallback.onPageSelected runs
 * and a SoftUninstallViewPageChangedEvent carrying the position is posted on the default EventBus.
 * The first page is also notified once at start.
 */
package com.galnelix.cleanking.ui.softmanage;

import de.greenrobot.event.EventBus;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.event.SoftUninstallViewPageChangedEvent;
import com.galnelix.cleanking.fragment.FragmentCallback;

import java.util.ArrayList;
import java.util.List;

public class ActSoftUninstall extends BaseActivity {
    @InjectView(R.id.tablayout) TabLayout tabLayout;
    @InjectView(R.id.pager) ViewPager pager;
    private UninstallPagerAdapter pagerAdapter;
    private String[] tabTitles = {"应用", "预装", "耗资源"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.software_top_bj));
        }
        setContentView(R.layout.act_soft_manage_uninstall);
        // Injection follows setContentView because the lookups need the inflated layout.
        ButterKnife.inject(this);

        // Replaces the built-in tab titles with string resources before the pager asks for page
        // titles.
        tabTitles = new String[]{getStringRes(R.string.soft_uninstall_tab_app), getStringRes(R.string.soft_uninstall_tab_yuzhuang), getStringRes(R.string.soft_uninstall_tab_time)};
        // After a recreation the pager takes back the pages restored under its tags and never calls
        // getItem, so those pages are kept here; new ones are made only where none was restored.
        FragmentManager fm = getSupportFragmentManager();
        // FragmentPagerAdapter tags each page as this prefix plus the pager's view id, a colon and
        // the item id, which defaults to the position.
        String tag = "android:switcher:" + R.id.pager + ":";
        appFragment = (FragSoftManagerUninstallApp) fm.findFragmentByTag(tag + 0);
        timeFragment = (FragSoftManagerUninstallTime) fm.findFragmentByTag(tag + 2);
        preinstalledFragment = (FragSoftManagerUninstallYuZhuang) fm.findFragmentByTag(tag + 1);
        if (appFragment == null) appFragment = new FragSoftManagerUninstallApp();
        if (timeFragment == null) timeFragment = new FragSoftManagerUninstallTime();
        if (preinstalledFragment == null) preinstalledFragment = new FragSoftManagerUninstallYuZhuang();
        // Insertion order sets the page order: app, preinstalled, time, matching tabTitles and tag
        // positions 0, 1 and 2.
        fragments.add(appFragment);
        fragments.add(preinstalledFragment);
        fragments.add(timeFragment);
        pagerAdapter = new UninstallPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page, taking its text from getPageTitle.
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(0xff8648db);
        // With three pages, a limit of 3 keeps every fragment attached while switching tabs.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every fragment in the list must implement FragmentCallback or this cast throws
            // ClassCastException.
            @Override public void onPageSelected(int position) {
                ((FragmentCallback) fragments.get(position)).onPageSelected();
                EventBus.getDefault().post(new SoftUninstallViewPageChangedEvent(position));
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
        ((FragmentCallback) fragments.get(0)).onPageSelected();
    }

    /**
     * Set in onCreate to a restored instance or a new one; the same objects are held in fragments.
     */
    FragSoftManagerUninstallApp appFragment;
    FragSoftManagerUninstallYuZhuang preinstalledFragment;
    FragSoftManagerUninstallTime timeFragment;

    /**
     * Pages come straight from fragments, so getItem returns the instances chosen in onCreate
     * instead of creating new ones.
     */
    private class UninstallPagerAdapter extends FragmentPagerAdapter {

        public UninstallPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public int getCount() {
            return fragments.size();
        }

        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public CharSequence getPageTitle(int position) {
            // tabTitles holds three entries, one per page in fragments.
            return tabTitles[position];
        }
    }

}
