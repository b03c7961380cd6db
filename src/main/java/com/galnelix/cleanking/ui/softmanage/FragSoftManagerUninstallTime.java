/*
 * Shows installed non-system apps in an expandable list with three headers for battery, memory and
 * traffic, and lets the user check apps and uninstall them. lazyLoad runs loadAppList once; it
 * sizes the apps off the main thread and fills memoryItems and flowItems. The adapter holds only
 * the GroupItem headers and reads those two lists as their children. Tapping a row flips the
 * model's checked flag and recounts the button label. The button gathers the checked models, keeps
 * one per package, and either uninstalls them through a root shell or opens the system uninstall
 * screen for each. A successful shell run or a PackageRemovedEvent removes the matching models and
 * rebinds the adapter with the same headers.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.bean.CheckableModel;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.fragment.FragmentCallback;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.ui.BaseFragment;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragSoftManagerUninstallTime extends BaseFragment implements FragmentCallback {
    final static AppInfo placeholderInfo = new AppInfo();
    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.btn_uninstall)
    TextView btnUninstall;
    @InjectView(R.id.fl_loading)
    ViewGroup loadingView;

    private ActivityManager activityManager;
    private PackageManager packageManager;

    private boolean loaded;

    /**
     * The adapter list holds only these headers. Children come from GroupItem.getChildItemList(), which reads
     * memoryItems and flowItems at call time, so in-place removals show on the next rebind.
     */
    private List<GroupItem> groups = new ArrayList<>();
    /**
     * List handed to the adapter. It only ever holds the entries of groups, and the removal paths
     * clear and refill it so that updateData rebinds the children from the current lists.
     */
    private List<Object> displayItems = new ArrayList<>();
    /**
     * Apps with totalBytes above zero, sorted largest first; these are the children of the memory
     * header.
     */
    private List<MemoryAppModel> memoryItems = new ArrayList<>();
    /**
     * Every sized app, sorted by rxBytes in descending order; these are the children of the
     * traffic header. The same AppInfo can sit in both lists, wrapped in separate models, so each
     * group keeps its own checked flag.
     */
    private List<FlowAppModel> flowItems = new ArrayList<>();
    private UninstallAdapter adapter;

    /**
     * Indexed by GroupItem.type (0 battery, 1 memory, 2 traffic). The order must match iconResIds
     * and the switch in GroupItem.getChildItemList(). initViews replaces these with resource strings.
     */
    private String[] tabTitles = {"耗电量的应用", "耗内存的应用", "耗流量的应用"};

    public long startTime = 0;

    /**
     * Header item whose type picks the title, the icon and the list that getChildItemList returns.
     */
    private class GroupItem implements ExpandableListItem {
        private boolean initialFlag = false;
        public boolean expanded = false;
        private int type;

        public GroupItem(int type, boolean expanded) {
            this.type = type;
            this.expanded = expanded;
        }

        @Override
        public List<?> getChildItemList() {
            // Types 1 and 2 return the live fields, so the adapter sees removals made to them.
            // Type 0 and any other value get a fresh empty list, which leaves the battery header
            // with no children.
            switch (type) {
                case 0:
                    return new ArrayList<>();
                case 1:
                    return memoryItems;
                case 2:
                    return flowItems;
            }
            return new ArrayList<>();
        }

        @Override
        public void setExpanded(boolean expand) {
            this.expanded = expand;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }
    }

    private class MemoryAppModel extends CheckableModel<AppInfo> {
        public MemoryAppModel(AppInfo appInfo, boolean checked) {
            super(appInfo, checked);
        }
    }

    private class FlowAppModel extends CheckableModel<AppInfo> {
        public FlowAppModel(AppInfo appInfo, boolean checked) {
            super(appInfo, checked);
        }
    }

    private class ExpandHeaderHolder extends AbstractExpandableAdapterItem {
        private View rootView;
        private ImageView iconView;
        private TextView titleView;
        private ImageView arrowView;
        private View dividerView;
        private boolean expanded;

        private int[] iconResIds = {R.drawable.list_uninstall_battery,
                R.drawable.list_uninstall_memory,
                R.drawable.list_uninstall_flow};

        @Override
        public int getLayoutResId() {
            return R.layout.holder_softmanage_uninstall_time_expand_item;
        }

        @Override
        public void onBindViews(View view) {
            rootView = view;
            iconView = (ImageView) view.findViewById(R.id.iv);
            dividerView = view.findViewById(R.id.top_divider);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            arrowView = (ImageView) view.findViewById(R.id.iv_arraw);
        }

        @Override
        public void onUpdateViews(Object data, int position) {
            super.onUpdateViews(data, position);
            final GroupItem group = (GroupItem) data;
            // group.type indexes tabTitles and iconResIds directly, so it must be 0, 1 or 2.
            titleView.setText(tabTitles[group.type]);
            iconView.setImageResource(iconResIds[group.type]);
            arrowView.setSelected(group.isExpanded());

            // The battery group has no children and opens the system battery usage screen instead
            if (group.type == 0) {
                arrowView.setVisibility(View.GONE);
                rootView.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
                    startActivity(intent);
                });
            } else {
                arrowView.setVisibility(View.VISIBLE);
                rootView.setOnClickListener(v -> doExpandOrUnexpand());
            }
        }

        @Override
        public void onExpansionToggled(boolean expand) {
            this.expanded = expand;
            if (expand) {
                // Scroll the expanded group towards the top once it has been laid out
                handler.postDelayed(() -> {
                    RecyclerView.ViewHolder holder = lv.findViewHolderForAdapterPosition(getItemIndex());
                    int height = holder.itemView.getTop();
                    if (getItemIndex() > 0 && height > 0) {
                        lv.smoothScrollBy(0, (int) (height + dividerView.getHeight() - ScreenUtil.dpToPx(getActivity(), 2.0F)));
                    }
                }, 20);
            }
            arrowView.setSelected(expand);
        }

        @Override
        public void onSetViews() {

        }
    }

    private class UninstallAdapter extends BaseExpandableAdapter {

        protected UninstallAdapter(List items) {
            super(items);
        }

        // View types: 999 group header, 998 flow item, 997 memory item
        @Override
        public Object getItemViewType(Object item) {
            if (item instanceof GroupItem) {
                return 999;
            } else if (item instanceof FlowAppModel) {
                return 998;
            }
            // Anything that is neither a header nor a flow model, which here means a
            // MemoryAppModel, maps to 997.
            return 997;
        }

        @NonNull
        @Override
        public AbstractAdapterItem<Object> getItemView(Object type) {
            // type is the boxed value that getItemViewType returned, so unboxing it to int yields
            // one of the three codes above.
            int typeInt = (int) type;
            if (typeInt == 999) {
                return new ExpandHeaderHolder();
            } else if (typeInt == 998) {
                return new FlowItemHolder();
            }
            return new MemoryItemHolder();
        }

        @Override
        public void updateData(@NonNull List items) {
            super.updateData(items);

            // Recounted after every rebind, because the removed models may have been checked.
            refreshUninstallButton();
        }
    }

    /**
     * Row holder shared by both kinds of child. It shows totalBytes as memory usage, and
     * FlowItemHolder then overwrites the subtitle with traffic.
     */
    private class SubItemHolder extends AbstractAdapterItem {
        View rootView;
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        ImageView checkView;

        @Override
        public int getLayoutResId() {
            return R.layout.holder_softmanage_uninstall_time_sub_item;
        }

        @Override
        public void onBindViews(View view) {
            rootView = view.findViewById(R.id.root);
            iconView = (ImageView) view.findViewById(R.id.iv);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_sub_title);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
        }

        @Override
        public void onUpdateViews(Object data, int position) {
            CheckableModel<AppInfo> model = (CheckableModel<AppInfo>) data;
            iconView.setImageDrawable(model.t.getIcon());
            titleView.setText(model.t.label);
            subtitleView.setText(formatResString(R.string.uninstall_time_memory_usage, StorageUtils.formatSize(model.t.totalBytes)));
            checkView.setSelected(model.checked);
            // The check view's selected state is flipped first and then copied into model.checked,
            // so the view and the model stay equal. The listener is reassigned on every bind, so a
            // recycled row always writes to the model it currently shows.
            rootView.setOnClickListener(v -> {
                checkView.setSelected(!checkView.isSelected());
                model.checked = checkView.isSelected();
                refreshUninstallButton();
            });
        }

        @Override
        public void onSetViews() {

        }
    }

    private class MemoryItemHolder extends SubItemHolder {
        @Override
        public void onUpdateViews(Object data, int position) {
            super.onUpdateViews(data, position);

        }
    }

    private class FlowItemHolder extends SubItemHolder {
        @Override
        public void onUpdateViews(Object data, int position) {
            super.onUpdateViews(data, position);
            CheckableModel<AppInfo> model = (CheckableModel<AppInfo>) data;
            iconView.setImageDrawable(model.t.getIcon());
            titleView.setText(model.t.label);
            // Negative traffic counts are clamped to zero in the shared AppInfo itself before
            // formatting, so the stored value changes as well.
            if (model.t.rxBytes <= 0) {
                model.t.rxBytes = 0;
            }
            subtitleView.setText(formatResString(R.string.uninstall_time_liuliang_used, StorageUtils.formatSize(model.t.rxBytes)));
            checkView.setSelected(model.checked);
            // The check icon gets its own listener here, in addition to the row listener set by
            // the super call, and both toggle the same model.
            checkView.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                model.checked = v.isSelected();
                refreshUninstallButton();
            });
        }
    }

    /**
     * models are expected to be unique by package name, which onUninstallAllClicked ensures.
     */
    private void confirmUninstall(List<CheckableModel<AppInfo>> models) {
        // With root access the packages are removed after one confirmation, otherwise the system uninstall screen opens per app
        if (RootUtils.isRootAvailable()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_tip)
                    .setMessage(R.string.uninstall_ask_selected_apps)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Only the package names go to the shell; the models stay in the lists
                        // until uninstallPackages sees a successful result.
                        List<String> packages = CollectionHelper.map(models,
                                model -> model.t.packageName);
                        uninstallPackages(packages);
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                    })
                    .create()
                    .show();
        } else {
            // Each app opens its own ACTION_DELETE screen with a package: URI, and a failure to
            // start one is printed before the loop moves on. The lists are not changed here; they
            // shrink only when a PackageRemovedEvent for that package arrives.
            for (CheckableModel<AppInfo> model : models) {
                try {
                    Uri packageUrl = Uri.parse("package:" + model.t.packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(packageUrl);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void uninstallPackages(List<String> packages) {
        KProgressHUD progress = KProgressHUD.create(context).show();
        // The shell call is subscribed on the io scheduler, and its result is held one more second
        // before it reaches the main thread. The progress HUD is dismissed on both the result and
        // the error path.
        Shell.uninstallPackagesAsync(packages)
                .subscribeOn(Schedulers.io())
                .delay(1L, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progress.dismiss();
                    // Exit code 0 is taken to mean every listed package is gone, and each model
                    // whose package is in packages leaves both lists. Example: uninstalling A when
                    // memory holds A and B and traffic holds A and C leaves B and C.
                    if (result.exitCode == 0) {
                        List<MemoryAppModel> uninstalledItems = CollectionHelper.filter(memoryItems,
                                memoryItem -> packages.contains(memoryItem.t.packageName));
                        List<FlowAppModel> uninstalledFlowItems = CollectionHelper.filter(flowItems,
                                flowItem -> packages.contains(flowItem.t.packageName));
                        memoryItems.removeAll(uninstalledItems);
                        flowItems.removeAll(uninstalledFlowItems);

                        // The headers are re-added to the same displayItems list, so updateData
                        // rebinds the children from the shrunk lists and also recounts the button.
                        displayItems.clear();
                        displayItems.addAll(groups);
                        adapter.updateData(displayItems);
                    } else {
                        showToast(getResString(R.string.uninstall_error));
                    }
                    refreshUninstallButton();
                }, throwable -> {
                    // Unlike a nonzero exit code, a thrown error leaves the button label as it
                    // was.
                    progress.dismiss();
                    throwable.printStackTrace();
                    showToast(getResString(R.string.uninstall_error));
                });
    }

    private void refreshUninstallButton() {
        // Counts the checked models in both lists, so one app checked under memory and under
        // traffic counts as 2, while onUninstallAllClicked uninstalls it once. A count of zero
        // shows the plain label; any other count is formatted into the label.
        int selectedCount = CollectionHelper.count(memoryItems, model -> model.checked) +
                CollectionHelper.count(flowItems, model -> model.checked);
        if (selectedCount == 0) {
            btnUninstall.setText(R.string.uninstall_immediately);
        } else {
            btnUninstall.setText(formatResString(R.string.uninstall_immediately_with_count, selectedCount));
        }
    }

    private void loadAppList() {
        // The package scan runs on the calling thread and only the size lookup runs in the
        // background. Both outcomes build three fresh headers and a new adapter.
        startTime = System.currentTimeMillis();
        List<PackageInfo> installedPackages = InstalledPackages.getInstance().getInstalledPackages();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo packageInfo : installedPackages) {
            AppInfo app = InstalledPackages.getInstance().createScannedApp(packageInfo);
            // Apps for which createScannedApp returns null, or that have systemFlag or enabledFlag
            // set, are skipped. The rest are filtered once more by isSystemApp on their flags.
            if (app == null || app.systemFlag || app.enabledFlag) {
                continue;
            }
            apps.add(app);
        }

        List<AppInfo> installedApps = CollectionHelper.filter(apps,
                app -> !PackageSizeUtils.isSystemApp(app.flags));
        // With no apps left the adapter is still set up synchronously, so the headers appear and
        // the loading view is hidden without a background call.
        if (installedApps.size() == 0) {
            memoryItems.clear();
            flowItems.clear();
            groups = new ArrayList<>();
            groups.add(new GroupItem(0, false));
            groups.add(new GroupItem(1, false));
            groups.add(new GroupItem(2, false));
            displayItems = new ArrayList<>();
            displayItems.addAll(groups);
            adapter = new UninstallAdapter(displayItems);
            lv.setAdapter(adapter);
            loadingView.setVisibility(View.GONE);
            return;
        }

        // fromIterable followed by toList turns the apps into a Single list, so loadPackageSizes
        // receives them all at once after the emission on a new thread.
        Observable.fromIterable(installedApps)
                .subscribeOn(Schedulers.newThread())
                .toList()
                .flatMap((Function<List, SingleSource<List<AppInfo>>>) appList -> {
                    return PackageSizeUtils.loadPackageSizes(context, appList);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sizedApps -> {
                    memoryItems.clear();
                    flowItems.clear();

                    // Only apps with totalBytes above zero go to the memory group, while every
                    // sized app goes to the traffic group.
                    List<AppInfo> appInfos = CollectionHelper.filter(sizedApps,
                            app -> app.totalBytes > 0);
                    for (AppInfo appInfo : appInfos) {
                        memoryItems.add(new MemoryAppModel(appInfo, false));
                    }

                    for (AppInfo appInfo : sizedApps) {
                        flowItems.add(new FlowAppModel(appInfo, false));
                    }

                    // Largest usage first
                    Collections.sort(flowItems, (lhs, rhs) -> Long.compare(rhs.t.rxBytes, lhs.t.rxBytes));
                    Collections.sort(memoryItems, (lhs, rhs) -> Long.compare(rhs.t.totalBytes, lhs.t.totalBytes));

                    groups = new ArrayList<>();
                    groups.add(new GroupItem(0, false));
                    groups.add(new GroupItem(1, false));
                    groups.add(new GroupItem(2, false));
                    displayItems = new ArrayList<>();
                    displayItems.addAll(groups);
                    adapter = new UninstallAdapter(displayItems);
                    lv.setAdapter(adapter);
                    loadingView.setVisibility(View.GONE);

                }, error -> {
                    // On error only a toast with the message is shown; the adapter is not set and
                    // the loading view stays visible.
                    ToastUtils.showLongToast(context, formatResString(R.string.rubbish_clean_cache_error, error.getMessage()));
                });
    }

    @OnClick(R.id.btn_uninstall)
    void onUninstallAllClicked() {
        List<MemoryAppModel> checkedMemoryItems = CollectionHelper.filter(memoryItems,
                model -> model.checked);
        List<FlowAppModel> checkedFlowItems = CollectionHelper.filter(flowItems,
                model -> model.checked);
        // When nothing is checked in either list, a toast is shown and nothing else happens.
        if (checkedMemoryItems.isEmpty() && checkedFlowItems.isEmpty()) {
            showToast(getResString(R.string.select_lessthenone));
            return;
        }

        // An app may be checked in both groups; uninstall it only once
        List<CheckableModel<AppInfo>> models = new ArrayList<>();
        // Memory models are added first, so for an app checked in both groups the memory model is
        // the one passed on. Example: A checked in both groups plus B in traffic gives [A from
        // memory, B].
        for (MemoryAppModel appInfo : checkedMemoryItems) {
            boolean exists = CollectionHelper.any(models, model -> model.t.packageName.equals(appInfo.t.getPackageName()));
            if (!exists) {
                models.add(appInfo);
            }
        }

        for (FlowAppModel appInfo : checkedFlowItems) {
            boolean exists = CollectionHelper.any(models, model -> model.t.packageName.equals(appInfo.t.getPackageName()));
            if (!exists) {
                models.add(appInfo);
            }
        }

        confirmUninstall(models);
    }

    @Override
    public void lazyLoad() {
        // loaded limits loadAppList to one run per fragment instance, even if lazyLoad is called
        // again.
        if (loaded) return;
        loaded = true;
        loadAppList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_soft_manager_uninstall_time;
    }

    @Override
    public void initViews() {
        // Replaces the default titles with resource strings; the header indices stay the same.
        tabTitles = new String[]{getResString(R.string.uninstall_time_tab_dianliang),
                getResString(R.string.uninstall_time_tab_memory),
                getResString(R.string.uninstall_time_tab_liuliang),
        };

        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getContext().getPackageManager();
        lv.setLayoutManager(new LinearLayoutManager(context));
        // Passing null turns off item animations for the list.
        lv.setItemAnimator(null);
    }

    @Override
    public Boolean needsEventBus() {
        // The onEventMainThread handlers below depend on this returning true.
        return true;
    }

    public void onEventMainThread(PackageRemovedEvent event) {
        // Removes the first memory model and the first traffic model that carry the event's
        // package name. The adapter is rebound, which also recounts the button, only when at least
        // one of them matched.
        MemoryAppModel memoryModel = CollectionHelper.firstOrNull(memoryItems, model -> model.t.packageName.equals(event.packageName));
        if (memoryModel != null) {
            memoryItems.remove(memoryModel);
        }
        FlowAppModel flowModel = CollectionHelper.firstOrNull(flowItems, model -> model.t.packageName.equals(event.packageName));
        if (flowModel != null) {
            flowItems.remove(flowModel);
        }
        if (memoryModel != null || flowModel != null) {
            displayItems.clear();
            displayItems.addAll(groups);
            adapter.updateData(displayItems);
        }
    }

    public void onEventMainThread(PackageAddedEvent event) {

    }
}
