/*
 * Lists installed packages that pass the scan filters and whose flags mark them as system or
 * system-update apps, lets the user check rows, and hands the checked packages' names and source
 * paths to Shell for removal. loadData starts a background scan once; its result fills allModels,
 * the full row list, and displayedModels, the list the adapter draws, and both hold the same
 * CheckableModel objects, so a checked flag set through one is seen in the other. Package events
 * add or drop rows, and a search event rebuilds displayedModels from allModels. The button counts
 * and acts on checked displayed rows only, and checking a row needs root; without it a tap opens a
 * dialog instead.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.CheckableModel;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.event.SearchEvent;
import com.galnelix.cleanking.fragment.LazyLoadable;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.ui.BaseFragment;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragSoftManagerUninstallYuZhuang extends BaseFragment implements LazyLoadable {

    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.btn_uninstall)
    TextView btnUninstall;
    @InjectView(R.id.fl_loading)
    ViewGroup loadingView;

    private AppListAdapter adapter;
    /**
     * Set on the first loadData call and never cleared, so the scan runs at most once per fragment
     * instance.
     */
    private boolean loaded;

    /**
     * The sorted scan result as plain AppInfo; only loadApps writes it, and later package events
     * and uninstalls leave it unchanged.
     */
    private List<AppInfo> allApps = new ArrayList<>();
    /**
     * Rows the adapter draws, in display order; always a subset of allModels holding the same
     * objects.
     */
    private List<CheckableModel<AppInfo>> displayedModels = new ArrayList<>();
    /**
     * Every row known since the last scan, whatever the search keyword; search results are always
     * taken from here.
     */
    private List<CheckableModel<AppInfo>> allModels = new ArrayList<>();

    /**
     * Wall-clock milliseconds at which the latest scan began.
     */
    public long startTime = 0;

    @Override
    public Boolean needsEventBus() {
        return true;
    }

    @Override
    public void loadData() {
        // Any later call returns here, so a repeat call never restarts the scan or discards
        // checked rows.
        if (loaded) {
            return;
        }
        loaded = true;
        loadApps();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_soft_manager_uninstall_yuzhuang;
    }

    @Override
    public void initViews() {
        lv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reads displayedModels directly, so each change to that list is followed by
        // notifyDataSetChanged.
        adapter = new AppListAdapter();
        lv.setAdapter(adapter);
    }

    public void onEventMainThread(PackageAddedEvent event) {
        // A new row is built only when this lookup yields null, so an event for a package that is
        // already loaded, shown or not, changes nothing.
        CheckableModel<AppInfo> model = CollectionHelper.firstOrNull(allModels, existing -> existing.t.packageName.equals(event.packageName));
        if (model == null) {
            try {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(event.packageName, 0);
                // Scanned and filtered as loadApps does, so only a package its scan would list is added.
                final AppInfo app = InstalledPackages.getInstance().createScannedApp(packageInfo);
                if (app == null || app.enabledFlag || app.systemFlag || !(PackageSizeUtils.isSystemApp(app.flags) || PackageSizeUtils.isSystemUpdateApp(app.flags))) return;
                model = new CheckableModel<>(app, false);
                displayedModels.add(model);
                allModels.add(model);
                // Only displayedModels is re-sorted, with compareWith; allModels keeps the new row
                // at its end.
                Collections.sort(displayedModels, (lhs, rhs) -> lhs.t.compareWith(rhs.t));
                adapter.notifyDataSetChanged();
                refreshUninstallButton();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(PackageRemovedEvent event) {
        CheckableModel<AppInfo> model = CollectionHelper.firstOrNull(allModels, existing -> existing.t.packageName.equals(event.packageName));
        // The row leaves both lists whether or not the current search shows it, and a checked row
        // drops out of the button's count.
        if (model != null) {
            displayedModels.remove(model);
            allModels.remove(model);
            adapter.notifyDataSetChanged();
            refreshUninstallButton();
        }
    }

    public void onEventMainThread(SearchEvent event) {
        // TextUtils.isEmpty also accepts null, so a null or empty keyword restores every row in
        // allModels order.
        if (TextUtils.isEmpty(event.keyword)) {
            displayedModels.clear();
            displayedModels.addAll(allModels);
        } else {
            // A row matches when AppInfo.matches accepts the keyword or its label contains it;
            // String.contains is case-sensitive, so "Map" does not match a label "maps".
            List<CheckableModel<AppInfo>> filtered = CollectionHelper.filter(allModels, model -> model.t.matches(event.keyword) || model.t.getLabel().toString().contains(event.keyword));
            displayedModels.clear();
            displayedModels.addAll(filtered);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_uninstall)
    void onUninstallAllClicked() {
        // Only checked rows the current search shows are collected; with three checked rows of
        // which one is filtered out, two are offered for uninstall.
        List<CheckableModel<AppInfo>> checkedModels = CollectionHelper.filter(displayedModels, model -> model.checked);

        if (checkedModels.isEmpty()) {
            showToast(getResString(R.string.select_lessthenone));
            return;
        }

        showUninstallConfirm(checkedModels);
    }

    // Placeholder for packages that could not be scanned; filtered out while loading.
    static final AppInfo EMPTY_APP = new AppInfo();

    private void loadApps() {
        startTime = System.currentTimeMillis();
        // The scan runs on the computation scheduler and its single result list is delivered on
        // the main thread, where the lists and views are touched.
        Observable.fromIterable(InstalledPackages.getInstance().getInstalledPackages())
                .subscribeOn(Schedulers.computation())
                .map(packageInfo -> {
                    AppInfo app = InstalledPackages.getInstance().createScannedApp(packageInfo);
                    // RxJava 2 does not let map emit null, so a null scan result becomes the
                    // EMPTY_APP sentinel, which the identity check in the next filter removes.
                    return app == null? EMPTY_APP : app;
                })
                .filter(app -> app != EMPTY_APP && !app.enabledFlag && !app.systemFlag)
                .toList()
                .map(apps -> {
                    // Of the rows that survive the filter, keep those for which isSystemApp or
                    // isSystemUpdateApp holds on app.flags, then order them by initialsComparator.
                    List<AppInfo> yuzhuangApps = CollectionHelper.filter(apps, app -> PackageSizeUtils.isSystemApp(app.flags) || PackageSizeUtils.isSystemUpdateApp(app.flags));
                    Collections.sort(yuzhuangApps, AppInfo.initialsComparator);
                    return yuzhuangApps;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    allApps.clear();
                    allApps.addAll(list);

                    // New CheckableModel objects are created from the fresh list, so any checked
                    // state from earlier contents is discarded.
                    displayedModels.clear();
                    for (AppInfo app : allApps) {
                        displayedModels.add(new CheckableModel<>(app));
                    }

                    allModels.clear();
                    // allModels receives the very same objects, so a check made on a displayed row
                    // is visible in allModels too.
                    allModels.addAll(displayedModels);

                    adapter.notifyDataSetChanged();
                    refreshUninstallButton();
                    // The loading overlay is hidden only on success; on error it stays up and a
                    // long toast shows the throwable's message.
                    loadingView.setVisibility(View.GONE);
                }, throwable -> ToastUtils.showLongToast(context, formatResString(R.string.rubbish_clean_cache_error, throwable.getMessage())));

    }

    private void refreshUninstallButton() {
        // Counts checked rows of displayedModels only: 0 gives the plain label, 3 gives the
        // count-formatted label filled with 3.
        int checkedCount = CollectionHelper.count(displayedModels, model -> model.checked);
        if (checkedCount == 0) {
            btnUninstall.setText(R.string.uninstall_immediately);
        } else {
            btnUninstall.setText(formatResString(R.string.uninstall_immediately_with_count, checkedCount));
        }
    }

    private void showUninstallConfirm(final List<CheckableModel<AppInfo>> checkedModels) {
        AlertDialog.Builder builder = null;
        // RootUtils.isRootAvailable is tried first and leads to uninstallNormally; otherwise
        // Shell.isRooted leads to uninstallRooted, and when both are false the builder stays null
        // and no dialog appears.
        if (RootUtils.isRootAvailable()) {
            builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_tip)
                    .setMessage(R.string.dialog_uninstall_select_app_message)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> uninstallNormally(
                            CollectionHelper.map(checkedModels, model -> model.t.packageName),
                            CollectionHelper.map(checkedModels, model -> model.t.sourcePath)));
        } else if (Shell.isRooted()) {
            builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_tip)
                    .setMessage(R.string.dialog_uninstall_select_app_message)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> uninstallRooted(
                            CollectionHelper.map(checkedModels, model -> model.t.packageName),
                            CollectionHelper.map(checkedModels, model -> model.t.sourcePath)));
        }
        if (builder == null) {
            return;
        }
        // Cancel only closes the dialog and leaves the checked rows as they are.
        builder.setNegativeButton(R.string.dialog_cancel, (dialogInterface, i) -> {
        }).create().show();
    }

    private void uninstallNormally(final List<String> packages, final List<String> paths) {
        // The progress HUD is shown before the shell work starts and is dismissed in both the
        // result and the error path.
        final KProgressHUD progress = KProgressHUD.create(context).show();
        Shell.deleteAppDataAsync(packages, paths)
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progress.dismiss();
                    // Exit code 0 removes every displayed row whose package name was in the
                    // request; any other code keeps all rows and shows an error toast.
                    if (result.exitCode == 0) {
                        List<CheckableModel<AppInfo>> removedModels = CollectionHelper.filter(displayedModels, model -> packages.contains(model.t.packageName));
                        displayedModels.removeAll(removedModels);
                        allModels.removeAll(removedModels);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getResString(R.string.uninstall_error));
                    }
                    // Called after either branch, so after a removal the label falls back to the
                    // count of rows still checked.
                    refreshUninstallButton();
                }, throwable -> {
                    progress.dismiss();
                    throwable.printStackTrace();
                    showToast(getResString(R.string.uninstall_error));
                });
    }

    /**
     * Differs from uninstallNormally only in calling Shell.deleteAppData instead of
     * deleteAppDataAsync; the rest of the pipeline is the same.
     */
    private void uninstallRooted(final List<String> packages, final List<String> paths) {
        final KProgressHUD progress = KProgressHUD.create(context).show();
        Shell.deleteAppData(packages, paths)
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progress.dismiss();
                    if (result.exitCode == 0) {
                        List<CheckableModel<AppInfo>> removedModels = CollectionHelper.filter(displayedModels, model -> packages.contains(model.t.packageName));
                        displayedModels.removeAll(removedModels);
                        allModels.removeAll(removedModels);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getResString(R.string.uninstall_error));
                    }
                    refreshUninstallButton();
                }, throwable -> {
                    progress.dismiss();
                    throwable.printStackTrace();
                    showToast(getResString(R.string.uninstall_error));
                });
    }

    /**
     * Shown when a row is tapped without root: tv_cancel closes the dialog and opens the system
     * app-details screen for the package through a "package:" URI, while tv_ok only closes it.
     */
    private void showAppDetailDialog(final CheckableModel<AppInfo> model) {
        final Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_yuzhuang_root, null);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intentSetting.setData(Uri.fromParts("package", model.t.packageName, null));
            startActivity(intentSetting);
        });
        ok.setOnClickListener(v -> dialog.dismiss());

        // requestWindowFeature must come before setContentView, since Android rejects a window
        // feature requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    private class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(getLayoutInflater().inflate(R.layout.holder_frag_soft_manager_uninstall_yuzhuang, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // The position indexes displayedModels directly, so that list and the adapter's view
            // of it must change together.
            final CheckableModel<AppInfo> model = displayedModels.get(position);
            final AppInfo app = model.t;

            holder.iconView.setImageDrawable(app.icon);
            holder.titleView.setText(app.label);
            holder.sizeView.setText(StorageUtils.formatSize(app.size));
            holder.checkView.setSelected(model.checked);
            // The listener is set anew on every bind and captures this row's model, so a recycled
            // holder never toggles the row it showed before.
            holder.rootView.setOnClickListener(view -> {
                // With root the tap flips the check mark and copies it into model.checked; without
                // root the row is forced unchecked and the details dialog opens instead.
                if (RootUtils.isRootAvailable() || Shell.isRooted()) {
                    holder.checkView.setSelected(!holder.checkView.isSelected());
                    model.checked = holder.checkView.isSelected();
                    adapter.notifyDataSetChanged();
                    refreshUninstallButton();
                } else {
                    holder.checkView.setSelected(false);
                    model.checked = false;
                    showAppDetailDialog(model);
                }
            });
            // tv_suggest is shown only for rows where isSystemPackage holds.
            holder.suggestView.setVisibility(app.isSystemPackage() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return displayedModels.size();
        }
    }

    /**
     * Caches the row's subviews, looked up once by id when the holder is created, so binding does
     * not search the view tree again.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup rootView;
        private ImageView iconView;
        private TextView titleView;
        private TextView suggestView;
        private TextView sizeView;
        private ImageView checkView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.rootView = (ViewGroup) itemView.findViewById(R.id.root);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.suggestView = (TextView) itemView.findViewById(R.id.tv_suggest);
            this.sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            this.checkView = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }
}
