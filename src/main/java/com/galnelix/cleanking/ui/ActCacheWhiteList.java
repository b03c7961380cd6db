/*
 * Shows every installed non-system app with a switch that adds it to or removes it from the cache
 * white list. onCreate() attaches an empty adapter, then scans the installed packages on an io
 * thread into installedApps. Back on the main thread, it pairs each app with its current state
 * from the CacheWhiteList singleton and refreshes the list. A switch change writes the new state
 * both into the row's WhiteListItem and into CacheWhiteList, so scrolling away and back shows the
 * same state.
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
import com.galnelix.cleanking.settings.CacheWhiteList;

import java.util.ArrayList;
import java.util.List;

public class ActCacheWhiteList extends BaseActivity {

    @InjectView(R.id.lv)
    ListView lv;
    @InjectView(R.id.tv_nav_title)
    TextView tvNavTitle;
    private WhiteListAdapter adapter;
    private List<WhiteListItem> whiteListItems;
    private List<AppInfo> installedApps;
    private PackageManager packageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_yellow));
        }
        setContentView(R.layout.act_clean_memory_whitelist);
        tvNavTitle.setText(R.string.cache_whitelist_title);

        packageManager = getPackageManager();
        whiteListItems = new ArrayList<>();
        installedApps = new ArrayList<>();
        // The adapter is set before loading. An empty list shows no rows until the load, run on a
        // background thread, finishes.
        adapter = new WhiteListAdapter();
        lv.setAdapter(adapter);
        Observable.just(1).doOnNext(i -> {
            installedApps.clear();
            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                // Apps with the FLAG_SYSTEM bit set are left out.
                if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    installedApps.add(AppInfo.create(thisContext, packageInfo, ""));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(i -> {
            whiteListItems.clear();
            for (AppInfo appInfo : installedApps) {
                // The white-list state is read once here. Later changes go through the switch
                // listener and are kept in the item.
                whiteListItems.add(new WhiteListItem(appInfo, CacheWhiteList.getInstance().isWhiteListed(appInfo.packageName)));
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Row model holding the app and whether it is white-listed. The switch updates whiteListed, so
     * a recycled row rebinds with the current value.
     */
    private class WhiteListItem {
        AppInfo appInfo;
        boolean whiteListed;

        public WhiteListItem(AppInfo appInfo, boolean whiteListed) {
            this.appInfo = appInfo;
            this.whiteListed = whiteListed;
        }
    }

    private class WhiteListAdapter extends BaseAdapter {

        /**
         * Holds the row's subviews. They are found once, when the row is inflated, and the holder
         * is kept as the row view's tag.
         */
        protected class ViewHolder {
            private ImageView icon;
            private TextView nameView;
            private SwitchButton switchButton;
            private ViewGroup rootView;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.image);
                nameView = (TextView) view.findViewById(R.id.name);
                switchButton = (SwitchButton) view.findViewById(R.id.cb);
                rootView = (ViewGroup)view.findViewById(R.id.root);
            }
        }

        private void bindItem(final WhiteListItem item, final ViewHolder holder) {
            // Clearing the listener first stops setCheckedImmediately on a reused row from writing
            // the previous app's state into this item or into CacheWhiteList.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setCheckedImmediately(item.whiteListed);
            holder.nameView.setText(item.appInfo.label);
            holder.icon.setImageDrawable(item.appInfo.icon);
            holder.switchButton.setOnCheckedChangeListener((switchButton, checkState) -> {
                item.whiteListed = checkState;
                if(checkState){
                    CacheWhiteList.getInstance().addToWhiteList(item.appInfo.packageName);
                }else{
                    CacheWhiteList.getInstance().removeFromWhiteList(item.appInfo.packageName);
                }
            });
            holder.rootView.setOnClickListener(view -> {
                // Tapping the row flips the switch. setChecked fires the listener above, so the
                // white list is updated the same way.
                holder.switchButton.setChecked(!holder.switchButton.isChecked());
            });
        }

        public WhiteListAdapter() {
        }

        public WhiteListItem getItemAt(int position) {
            return whiteListItems.get(position);
        }

        @Override
        public int getCount() {
            return whiteListItems == null ? 0 : whiteListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and tagged only when there is no view to reuse. Otherwise the
            // ViewHolder is taken from the recycled view's tag.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.holder_clean_memory_whitelist, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            bindItem(getItemAt(position), (ViewHolder) convertView.getTag());
            return convertView;
        }
    }
}
