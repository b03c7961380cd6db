/*
 * Shows a checkable list of installed user apps and uninstalls the checked ones. reloadApps scans
 * packages once, when views are first built, and wraps each kept app in an unchecked
 * CheckableModel for allModels. displayedModels holds those same model objects, narrowed by
 * SearchEvent keywords, and feeds the RecyclerView adapter. Package added and removed events keep
 * both lists in step with the device. The uninstall button acts on checked rows that are currently
 * displayed: with root it runs a shell uninstall after a confirm dialog, otherwise it opens the
 * system uninstall screen once per app.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.bean.CheckableModel;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.event.PackageAddedEvent;
import com.galnelix.cleanking.event.PackageRemovedEvent;
import com.galnelix.cleanking.event.SearchEvent;
import com.galnelix.cleanking.fragment.FragmentCallback;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.ui.BaseFragment;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.DateUtils;
import com.galnelix.cleanking.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragSoftManagerUninstallApp extends BaseFragment implements FragmentCallback {

    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.btn_uninstall)
    TextView btnUninstall;
    @InjectView(R.id.fl_loading)
    ViewGroup loadingView;

    /**
     * AppInfo list from the last reload, in initialsComparator order; later add or remove events
     * leave it untouched.
     */
    private List<AppInfo> allApps = new ArrayList<>();
    /**
     * Rows the adapter shows; these are the same CheckableModel objects as in allModels, so a
     * check set on a row survives a search that hides the row and shows it again.
     */
    private List<CheckableModel<AppInfo>> displayedModels = new ArrayList<>();
    /**
     * Every listed app regardless of search; event lookups and search filtering run over this
     * list.
     */
    private List<CheckableModel<AppInfo>> allModels = new ArrayList<>();
    /**
     * Wall-clock millis taken when each reloadApps call begins.
     */
    public long scanStartTime = 0;

    static final AppInfo defaultInfo = new AppInfo();

    private UninstallAppAdapter adapter;

    /**
     * Guards the one-time scan across repeated initViews calls.
     */
    private boolean dataLoaded;

    @Override
    public int getLayoutId() {
        return R.layout.frag_soft_manager_uninstall_app;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void initViews() {
        lv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new UninstallAppAdapter();
        lv.setAdapter(adapter);

        // A later call only binds the new RecyclerView and fresh adapter to the lists already
        // held, keeping check state.
        if (dataLoaded) {
            return;
        }
        dataLoaded = true;

        reloadApps();
    }

    @Override
    public Boolean needsEventBus() {
        return true;
    }

    public void onEventMainThread(PackageAddedEvent event) {
        // A package already listed, shown or hidden by a search, is skipped, so a repeated event
        // adds no duplicate row.
        CheckableModel<AppInfo> t = CollectionHelper.firstOrNull(allModels, p -> p.t.packageName.equals(event.packageName));
        if (t == null) {
            try {
                PackageInfo p = getActivity().getPackageManager().getPackageInfo(event.packageName, 0);
                // Scanned and filtered as reloadApps does, so only a package its scan would list is added.
                AppInfo app = InstalledPackages.getInstance().createScannedApp(p);
                if (app == null || app.systemFlag || app.enabledFlag || PackageSizeUtils.isSystemApp(app.flags) || PackageSizeUtils.isSystemUpdateApp(app.flags)) return;
                // New rows start unchecked; displayedModels is re-sorted with compareWith while
                // allModels keeps the new row at its end.
                t = new CheckableModel(app, false);

                displayedModels.add(t);
                allModels.add(t);
                Collections.sort(displayedModels, (p1, p2) -> (p1.t.compareWith(p2.t)));
                adapter.notifyDataSetChanged();
                updateUninstallButton();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(PackageRemovedEvent event) {
        // Looked up in allModels so a package hidden by the current search is still dropped from
        // both lists.
        CheckableModel<AppInfo> t = CollectionHelper.firstOrNull(allModels, p -> p.t.packageName.equals(event.packageName));
        if (t != null) {
            displayedModels.remove(t);
            allModels.remove(t);
            adapter.notifyDataSetChanged();
            updateUninstallButton();
        }
    }

    public void onEventMainThread(SearchEvent event) {
        // An empty or null keyword restores every row.
        if (TextUtils.isEmpty(event.keyword)) {
            displayedModels.clear();
            displayedModels.addAll(allModels);
        } else {
            // The label test is case-sensitive, so keyword "Cam" passes it for a label "Camera"
            // but not "camera"; such a row is then kept only if AppInfo.matches accepts it.
            List<CheckableModel<AppInfo>> tempApps = CollectionHelper.filter(allModels, a -> a.t.matches(event.keyword) || a.t.getLabel().toString().contains(event.keyword));
            displayedModels.clear();
            displayedModels.addAll(tempApps);
        }
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_uninstall)
    void onUninstallAllClicked() {
        // Only checked rows in displayedModels count, so checked apps hidden by the current search
        // are not uninstalled.
        List<CheckableModel<AppInfo>> selectedApps = CollectionHelper.filter(displayedModels, a -> a.checked);
        if (selectedApps.isEmpty()) {
            showToast(getResString(R.string.select_lessthenone));
            return;
        }
        uninstallSelected(selectedApps);
    }

    private void uninstallSelected(List<CheckableModel<AppInfo>> selectedApps) {
        // Sum of the selected apps' size values, e.g. sizes 10 and 25 give 35, which goes to the
        // clean history.
        long selectedSize = ListUtils.sumBy(selectedApps, a -> a.t.size);
        // With root, the size is recorded and the shell uninstall runs only after the user
        // confirms; cancel does nothing.
        if (RootUtils.isRoot()) {
            new AlertDialog.Builder(context)
                    .setTitle(getResString(R.string.dialog_title_tip))
                    .setMessage(R.string.uninstall_ask_selected_apps)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        CleanSizeHistoryDao.getInstance().addSize(selectedSize);
                        uninstallPackages(CollectionHelper.map(selectedApps, s -> s.t.packageName));
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {// ignore the click event
                    }).create().show();
            return;
        }

        // Without root the size is recorded before any uninstall screen appears, and rows leave
        // the list only when a PackageRemovedEvent arrives, not in this loop.
        CleanSizeHistoryDao.getInstance().addSize(selectedSize);
        for (CheckableModel<AppInfo> s : selectedApps) {
            try {
                // An ACTION_DELETE intent with a package: URI opens the system uninstall prompt; a
                // failure to start one is printed and the loop goes on to the rest.
                Uri packageUri = Uri.parse("package:" + s.t.packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                uninstallIntent.setData(packageUri);
                startActivity(uninstallIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uninstallPackages(List<String> packageNames) {
        // The progress HUD is dismissed in both the result and the error callback.
        KProgressHUD mProgressHUD = KProgressHUD.create(context).show();
        Shell.uninstallPackagesAsync(packageNames)
                .subscribeOn(Schedulers.io())
                .delay(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    mProgressHUD.dismiss();
                    // Exit code 0 counts as success for every listed package, so all of them leave
                    // both lists at once; any other code keeps all rows and shows an error.
                    if (r.exitCode == 0) {
                        List<CheckableModel<AppInfo>> removeList = CollectionHelper.filter(displayedModels, m -> packageNames.contains(m.t.packageName));
                        displayedModels.removeAll(removeList);
                        allModels.removeAll(removeList);
                        adapter.notifyDataSetChanged();
                    } else {
                        //uninstall fail
                        showToast(getResString(R.string.uninstall_error));
                    }
                    // Runs on both exit-code paths so the count drops for removed rows; the error
                    // callback below leaves the button text as it was.
                    updateUninstallButton();
                }, e -> {
                    mProgressHUD.dismiss();
                    e.printStackTrace();
                    showToast(getResString(R.string.uninstall_error));
                });
    }

    /**
     * Keeps entries whose systemFlag and enabledFlag are both false and whose flag bits 0 and 7
     * are clear, sorted by initialsComparator.
     */
    private void reloadApps() {
        scanStartTime = System.currentTimeMillis();
        // The package scan and per-package filtering run synchronously on the calling thread; only
        // the hand-off below uses schedulers.
        List<PackageInfo> pkgs = InstalledPackages.getInstance().getInstalledPackages();
        List<AppInfo> installedApps = new ArrayList<>();
        for (PackageInfo p : pkgs) {
            AppInfo app = InstalledPackages.getInstance().createScannedApp(p);
            if (app != null && !app.systemFlag && !app.enabledFlag) {
                installedApps.add(app);
            }
        }
        List<AppInfo> apps = CollectionHelper.filter(installedApps, a -> !PackageSizeUtils.isSystemApp(a.flags) && !PackageSizeUtils.isSystemUpdateApp(a.flags));
        Collections.sort(apps, AppInfo.initialsComparator);

        // With no apps, everything is cleared, the button refreshed and the loading view hidden
        // without the async step.
        if (apps.size() == 0) {
            allApps.clear();
            displayedModels.clear();
            allModels.clear();
            allModels.addAll(displayedModels);
            adapter.notifyDataSetChanged();
            updateUninstallButton();
            loadingView.setVisibility(View.GONE);
            return;
        }

        // Passes the already sorted list through the computation scheduler and back to the main
        // thread, where it replaces allApps and both model lists with fresh unchecked models.
        Observable.fromIterable(apps).subscribeOn(Schedulers.computation())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applications -> {
                    allApps.clear();
                    allApps.addAll(applications);

                    displayedModels.clear();
                    for (AppInfo app : allApps) {
                        displayedModels.add(new CheckableModel<>(app));
                    }

                    allModels.clear();
                    allModels.addAll(displayedModels);

                    adapter.notifyDataSetChanged();
                    updateUninstallButton();
                    loadingView.setVisibility(View.GONE);
                }, e -> {
                    // On error a long toast shows the message and the loading view keeps its
                    // visibility.
                    ToastUtils.showLongToast(context, getResString(R.string.rubbish_clean_cache_error, e.getMessage()));
                });
    }
    private void updateUninstallButton() {
        // Counts checked displayed rows; e.g. 3 checked gives the text with count 3, while 0 gives
        // the plain label.
        int selectedCount = CollectionHelper.count(displayedModels, app -> app.checked);
        if (selectedCount == 0) {
            btnUninstall.setText(R.string.uninstall_immediately);
        } else {
            btnUninstall.setText(getResString(R.string.uninstall_immediately_with_count, selectedCount));
        }
    }

    /**
     * Caches a row's child views, looked up once per inflated row.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup rootView;
        private ImageView iconView;
        private TextView titleView;
        private TextView dateView;
        private TextView sizeView;
        private ImageView checkView;

        public AppViewHolder(View itemView) {
            super(itemView);

            rootView = (ViewGroup) itemView.findViewById(R.id.root);
            iconView = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    private class UninstallAppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(getLayoutInflater().inflate(R.layout.holder_frag_soft_manager_uninstall_app, parent, false));
        }

        @Override
        public int getItemCount() {
            return displayedModels.size();
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            // The click handler is set again on every bind, so it always refers to the model at
            // this position.
            final CheckableModel<AppInfo> model = displayedModels.get(position);
            AppInfo app = model.t;
            holder.iconView.setImageDrawable(app.icon);
            holder.titleView.setText(app.label);
            // Blank when lastUpdateTime is not positive, otherwise formatted as year-month-day.
            holder.dateView.setText(app.lastUpdateTime > 0 ? DateUtils.formatDate(new Date(app.lastUpdateTime), "yyyy-MM-dd") : "");
            holder.sizeView.setText(StorageUtils.formatSize(app.size));
            holder.checkView.setSelected(model.checked);
            holder.rootView.setOnClickListener(v -> {
                // Toggles the check view, then copies its state into the model;
                // notifyDataSetChanged rebinds every row and the button text is recounted.
                holder.checkView.setSelected(!holder.checkView.isSelected());
                model.checked = holder.checkView.isSelected();
                adapter.notifyDataSetChanged();
                updateUninstallButton();
            });
        }
    }
}
