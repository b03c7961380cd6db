/*
 * Shows each installed non-system app as a row with a switch, and keeps the package whitelist in
 * step with those switches. onCreate attaches an adapter over appItems. It then reads installed
 * packages on an io thread into installedApps, and on the main thread turns them into AppItem rows
 * marked from PackageWhiteList. installedApps and appItems are shared between those two steps, so
 * the second only reads what the first filled in. Each switch change writes straight through to
 * PackageWhiteList and also updates the row's checked flag, so a recycled row redraws with the
 * right state.
 */
package com.galnelix.cleanking.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;

import com.kyleduo.switchbutton.SwitchButton;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.settings.PackageWhiteList;

import java.util.ArrayList;
import java.util.List;

/**
 * 内存清理白名单
 */

public class ActCleanMemoryWhiteList extends BaseActivity {
    @InjectView(R.id.lv)
    ListView lv;
    private List<AppItem> appItems;
    private List<AppInfo> installedApps;
    private WhiteListAdapter adapter;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消 标题栏 顶部 默认黑色背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_yellow));
        }
        setContentView(R.layout.act_clean_memory_whitelist);
        packageManager = getPackageManager();
        appItems = new ArrayList<>();
        installedApps = new ArrayList<>();
        adapter = new WhiteListAdapter();
        // The adapter is attached while appItems is still empty, so the list shows no rows until
        // the second step below, after the load on a background thread, calls notifyDataSetChanged.
        lv.setAdapter(adapter);
        // Observable.just(1) emits one item only so that the load in doOnNext runs once on the io
        // scheduler; the value itself is never used.
        Observable.just(1).doOnNext(integer -> {
                    // Cleared first so the list holds only this load's apps.
                    installedApps.clear();
                    // 获取所有安装的应用程序
                    List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                    for (PackageInfo packageInfo : packages) {
                        // A set FLAG_SYSTEM bit makes the masked value non-zero and skips the
                        // package, so only apps without that bit are listed.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            installedApps.add(AppInfo.create(thisContext, packageInfo, ""));
                        }
                    }

                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            // Rebuilt on the main thread, where the adapter reads appItems, so the row count and
            // rows change together before notifyDataSetChanged.
            appItems.clear();
            for (AppInfo appInfo : installedApps) {
                // A row starts checked when its package name is already on the whitelist.
                appItems.add(new AppItem(appInfo, PackageWhiteList.getInstance().isWhiteListed(appInfo.packageName)));
            }
            adapter.notifyDataSetChanged();
        });


    }

    /**
     * One row's data; checked holds the switch state and is updated by the switch listener.
     */
    private class AppItem {
        AppInfo app;
        boolean checked;

        public AppItem(AppInfo app, boolean checked) {
            this.app = app;
            this.checked = checked;
        }
    }

    /**
     * Reads appItems directly from the enclosing activity, so it shows whatever the last load put
     * there.
     */
    private class WhiteListAdapter extends BaseAdapter {

        public AppItem getAppItem(int position) {
            return appItems.get(position);
        }

        @Override
        public int getCount() {
            // appItems is assigned before the adapter is built, so this guard only matters if that
            // order changes.
            if (appItems == null) {
                return 0;
            }
            return appItems.size();
        }

        private void bindItem(AppItem appItem, WhiteListHolder holder) {
            // The old listener is removed first, so setting this row's state can't call a listener
            // bound for an earlier row of a recycled view and change that app's whitelist entry.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setCheckedImmediately(appItem.checked);
            holder.name.setText(appItem.app.label);
            holder.icon.setImageDrawable(appItem.app.icon);
            // A fresh listener is bound on each bind and captures this row's AppItem.
            holder.toggle.setOnCheckedChangeListener((compoundButton, checked) -> {
                appItem.checked = checked;
                if (checked) {
                    PackageWhiteList.getInstance().addToWhiteList(appItem.app.packageName);

                } else {
                    PackageWhiteList.getInstance().removeFromWhiteList(appItem.app.packageName);
                }
            });
            // A tap anywhere on the row flips the switch, which then goes through the listener
            // above.
            holder.root.setOnClickListener(view -> holder.toggle.setChecked(!holder.toggle.isChecked()));

        }


        @Override
        public Object getItem(int position) {
            return getAppItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null parent, so no parent is used when resolving the row root's
                // layout params.
                convertView = getLayoutInflater().inflate(R.layout.holder_clean_memory_whitelist, null);
                // The holder is kept in the tag so recycled views skip the findViewById lookups.
                convertView.setTag(new WhiteListHolder(convertView));
            }
            bindItem(getAppItem(position), (WhiteListHolder) convertView.getTag());
            return convertView;
        }

        protected class WhiteListHolder {
            private ViewGroup root;
            private ImageView icon;
            private TextView name;
            private SwitchButton toggle;

            public WhiteListHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.image);
                name = (TextView) convertView.findViewById(R.id.name);
                toggle = (SwitchButton) convertView.findViewById(R.id.cb);
                root = (ViewGroup) convertView.findViewById(R.id.root);
            }
        }
    }

}
