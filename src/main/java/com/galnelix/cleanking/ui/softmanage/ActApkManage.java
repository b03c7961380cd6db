/*
 * Lists APK files found by a storage scan in two expandable groups, installed and not installed,
 * and lets the user inspect, install or delete them. onCreate prepares the list and starts a
 * ScanPaths scan. onScanFinished turns the scanned files into AppInfo objects off the main thread,
 * splits them into installedApks and uninstalledApks, and builds the adapter from two ApkGroupItem
 * rows. The group and entry holders share the entry lists and their selected and checked flags,
 * which clean and the detail dialog read when deleting. groupItems index 0 is the installed group
 * and index 1 the uninstalled group, and the delete paths rely on that order.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;
import butterknife.OnClick;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.dao.CleanSizeHistory;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.ScreenUtil;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.util.scan.FileScanner;
import com.galnelix.cleanking.util.scan.ScanPaths;
import com.galnelix.cleanking.widget.ScrollSpeedLinearLayoutManger;
import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *@description 安装包管理
 */
public class ActApkManage  extends BaseActivity implements FileScanner.ScanListener {

    /**
     * Assigned by ActApkManage$$ViewInjector from the layout ids in the annotations, and set back
     * to null by its reset.
     */
    @InjectView(R.id.lv)
    RecyclerView lv;
    @InjectView(R.id.tv_total)
    TextView tvTotal;
    @InjectView(R.id.tv_clean)
    TextView tvClean;

    @InjectView(R.id.fl_loading)
    ViewGroup loadingView;

    public long startTime = 0L;

    /**
     * Every AppInfo from the last finished scan, in sorted order, replaced as a whole in
     * onScanFinished.
     */
    private List<AppInfo> allApps;
    /**
     * Entries whose package is reported installed, with info.enabled set to true. Group 0 returns
     * this very list as its children, so removing an entry here drops its row once the adapter is
     * refreshed.
     */
    private List<ApkEntry> installedApks;
    /**
     * Entries for archives whose package is not installed; group 1 returns this list as its
     * children.
     */
    private List<ApkEntry> uninstalledApks;

    /**
     * Top-level list handed to the adapter; it holds only the two ApkGroupItem rows, and the child
     * rows come from getChildItemList.
     */
    private List<Object> listItems;
    /**
     * The same two group objects kept by position, so their checkbox state can be cleared after
     * deletions.
     */
    private List<ApkGroupItem> groupItems;

    private ApkAdapter apkAdapter;
    private PackageManager packageManager;

    /**
     * Scanner whose results come back through the ScanListener callbacks of this activity.
     */
    private ScanPaths apkScanner;

    /**
     * Shows the combined size of both lists, for example 3 installed plus 2 uninstalled gives 5.
     * Called after every change to the lists.
     */
    private void updateCountText() {
        tvTotal.setText(formatString(R.string.apk_manager_apk_count, uninstalledApks.size() + installedApks.size()));
    }

    /**
     * Opens a dialog showing the archive's size and path, with three actions. Install dismisses
     * the dialog and hands the path to PackageSizeUtils, cancel only dismisses it, and ok deletes
     * the file.
     */
    private void showApkDetail(ApkEntry entry) {
        final Dialog dialog = new Dialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_apk_detail, null);
        TextView tvSize = (TextView) v.findViewById(R.id.tv_size);
        TextView tvPath = (TextView) v.findViewById(R.id.tv_path);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) v.findViewById(R.id.tv_ok);
        tvSize.setText(formatString(R.string.dialog_file_size, StorageUtils.formatSize(entry.info.size)));
        tvPath.setText(formatString(R.string.dialog_file_path, entry.info.sourcePath));

        v.findViewById(R.id.btn_install).setOnClickListener(view -> {
                dialog.dismiss();
                PackageSizeUtils.installApk(thisContext, entry.info.sourcePath);
            }
        );
        tvCancel.setOnClickListener(view -> dialog.dismiss());
        tvOk.setOnClickListener(view -> {
                dialog.dismiss();
                File file = new File(entry.info.sourcePath);
                // A file that could not be deleted is not counted, and its row stays.
                if (!file.delete()) return;
                // On success the freed bytes are recorded and the entry is removed from both
                // lists, since only one of them holds it. The adapter is then refilled with the
                // group rows so the child lists are read again.
                CleanSizeHistoryDao.getInstance().addSize(entry.info.size);
                installedApks.remove(entry);
                uninstalledApks.remove(entry);
                updateCountText();
                apkAdapter.getDataList().clear();
                listItems.addAll(groupItems);
                apkAdapter.updateData(listItems);
                ToastUtils.showToast(thisContext, getStringRes(R.string.delete_successful));
            }
        );

        // A window feature has to be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.show();
    }

    @OnClick(R.id.tv_clean)
    void clean() {
        // Collects the selected entries from a combined copy of both lists, so the original lists
        // change only later, in the subscriber.
        final ArrayList<ApkEntry> deletedEntries = new ArrayList<>();
        List<ApkEntry> toDeleteEntries = new ArrayList<>();
        List<ApkEntry> allEntries = new ArrayList<>();
        allEntries.addAll(installedApks);
        allEntries.addAll(uninstalledApks);
        for (ApkEntry entry : allEntries) {
            if (entry.selected) {
                toDeleteEntries.add(entry);
            }
        }

        // With nothing selected, only a toast is shown and the button stays enabled.
        if (toDeleteEntries.size() == 0) {
            showToast(getStringRes(R.string.select_lessthenone));
            return;
        }
        // Stays disabled until the deletion pass finishes, so a second tap cannot start an
        // overlapping pass.
        tvClean.setEnabled(false);

        // Each entry's file is deleted if it still exists, and only successful deletes go into
        // deletedEntries and add their size. Today's history record is read and saved once per
        // entry, adding zero for a missing or undeletable file. For example, 4 selected with 3
        // deleted at 1 MB each adds 3 MB over four saves.
        Observable.fromIterable(toDeleteEntries).doOnNext(entry -> {
                File file = new File(entry.info.sourcePath);
                long size = 0;
                if (file.exists()) {
                    if (file.delete()) {
                        deletedEntries.add(entry);
                        size += entry.info.size;
                    }
                }
                CleanSizeHistory cleanSizeHistory = CleanSizeHistoryDao.getInstance().getToday();
                cleanSizeHistory.size += size;
                CleanSizeHistoryDao.getInstance().save(cleanSizeHistory);
            }
        ).toList().subscribeOn(AndroidSchedulers.mainThread()).subscribe(deletedList ->  {
                // Entries with info.enabled belong to installed group 0 and all others to group 1.
                // The owning group's checkbox is cleared and the entry is removed from its list.
                for (ApkEntry entry : deletedEntries) {
                    if (entry.info.enabled) {
                        groupItems.get(0).checked = false;
                        installedApks.remove(entry);
                    } else {
                        groupItems.get(1).checked = false;
                        uninstalledApks.remove(entry);
                    }
                }
                updateCountText();
                tvClean.setEnabled(true);

                // Clearing the data and re-adding the group rows makes the adapter rebuild from
                // the updated child lists.
                apkAdapter.getDataList().clear();
                listItems.addAll(groupItems);
                apkAdapter.updateData(listItems);
                showToast(getStringRes(R.string.clean_success_1));
            }
        );
    }

    /**
     * Per-file progress is ignored; the list is built only from the final result in
     * onScanFinished.
     */
    @Override
    public void onItemFound(FileScanner.ScannedFile scannedFile) {

    }

    @Override
    public void onScanning(File file) {

    }

    @Override
    public void onScanFinished(List<FileScanner.ScannedFile> apks, List<FileScanner.ScannedFile> logs, List<FileScanner.ScannedFile> largeFiles) {
        // Clearing first means a repeated scan replaces the previous results rather than adding to
        // them.
        allApps.clear();
        installedApks.clear();
        uninstalledApks.clear();


        // Null results are dropped and the rest collected into one list. Each file's archive info
        // is read with getPackageArchiveInfo, and a file that throws is printed and skipped, so
        // the result can be shorter than apks.
        Observable.fromIterable(apks).subscribeOn(Schedulers.computation()).filter(scanned -> scanned != null).toList().toObservable().map(scannedFileList -> {
            List<AppInfo> result = new ArrayList<>();
            for (FileScanner.ScannedFile scanned : scannedFileList) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(scanned.file.getAbsolutePath(), PackageManager.GET_META_DATA);
                    result.add(AppInfo.create(this, packageInfo, scanned.file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }).flatMap((Function) ((Function<List, ObservableSource>) f -> {
            return Observable.fromIterable(f);
        })).toSortedList().toObservable().subscribeOn(Schedulers.computation()).doOnNext((Consumer<List>) apps -> {
            // Runs before the switch to the main thread, so the entry lists are filled on a
            // computation thread. A package reported installed also gets enabled set, which the
            // holders and clean later use to pick its group.
            for (AppInfo app : (List<AppInfo>) apps) {
                if (InstalledPackages.getInstance().isInstalled(app.packageName, true)) {
                    app.enabled = true;
                    installedApks.add(new ApkEntry(app));
                } else {
                    uninstalledApks.add(new ApkEntry(app));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(apps -> {
            // On the main thread, two group rows are built: installed (type 0) expanded and
            // uninstalled (type 1) collapsed. They are stored in both listItems and groupItems,
            // and a new adapter replaces any earlier one before the loading overlay is hidden.
            allApps.clear();
            allApps.addAll((List<AppInfo>) apps);

            groupItems.clear();
            listItems.clear();
            listItems.add(new ApkGroupItem(0, true));
            listItems.add(new ApkGroupItem(1, false));
            groupItems.add((ApkGroupItem) listItems.get(0));
            groupItems.add((ApkGroupItem) listItems.get(1));
            updateCountText();
            apkAdapter = new ApkAdapter(listItems);
            lv.setAdapter(apkAdapter);

            loadingView.setVisibility(View.GONE);
        }, e -> ((Throwable) e).printStackTrace(), () -> {});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.software_top_bj));
        }
        setContentView(R.layout.act_soft_manage_apk);
        startTime = System.currentTimeMillis();

        packageManager = getPackageManager();
        allApps = new ArrayList<>();
        installedApks = new ArrayList<>();
        uninstalledApks = new ArrayList<>();

        groupItems = new ArrayList<>();
        listItems = new ArrayList<>();
        // The layout manager is set up here, but an adapter is attached only when the scan
        // finishes.
        lv.setLayoutManager(new ScrollSpeedLinearLayoutManger(this));
        lv.setItemAnimator(null);

        // Without external storage no scan starts, so the loading overlay stays visible and the
        // lists stay empty.
        if (!StorageUtils.isExternalStorageAvailable()) {
            showToast(getStringRes(R.string.sdcard_error_unable_to_get_pakcageinfo));
            return;
        }
        // The scan reports its results back through onScanFinished.
        apkScanner = new ScanPaths(8, this, 1);
        apkScanner.start();
    }

    int batchSize = 5;
    int scanState = 0;

    @Override
    protected void onDestroy() {
        // the scanner is not created when external storage is unavailable
        if (apkScanner != null) {
            apkScanner.stop();
        }
        super.onDestroy();
    }

    /**
     * Wraps one scanned archive together with the selection flag that the row and group checkboxes
     * toggle and that clean reads.
     */
    private class ApkEntry {
        AppInfo info;
        boolean selected;

        public ApkEntry(AppInfo info) {
            this.info = info;
        }
    }

    /**
     * Top-level row for one group. Type 0 returns installedApks as its children and any other type
     * returns uninstalledApks, handing back the live lists themselves. checked mirrors the group's
     * checkbox.
     */
    private class ApkGroupItem implements ExpandableListItem {
        private int type;
        public boolean expanded = false;
        private boolean checked = false;

        public ApkGroupItem(int type, boolean expanded) {
            this.type = type;
            this.expanded = expanded;
        }

        @Override
        public List<?> getChildItemList() {
            return type == 0 ? installedApks : uninstalledApks;
        }

        @Override
        public void setExpanded(boolean b) {
            expanded = b;
        }


        @Override
        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Row for one ApkEntry: tapping the row opens showApkDetail, and tapping the check icon
     * toggles entry.selected.
     */
    private class ApkSubItemHolder extends AbstractAdapterItem {
        private ImageView iconView;
        private TextView titleView;
        private TextView subTitleView;
        private TextView sizeView;
        private ImageView checkView;
        private ViewGroup rootView;

        @Override
        public void onSetViews() {

        }

        @Override
        public int getLayoutResId() {
            return R.layout.holder_softmanage_apk_manage_sub_item;
        }

        @Override
        public void onBindViews(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            rootView = (ViewGroup) itemView.findViewById(R.id.root);
        }

        @Override
        public void onUpdateViews(Object o, int i) {
            final ApkEntry entry = (ApkEntry) o;
            iconView.setImageDrawable(entry.info.getIcon());
            titleView.setText(entry.info.label);
            sizeView.setText(entry.info.getSizeText());
            subTitleView.setText(entry.info.enabled ? R.string.apk_manager_installed : R.string.apk_manager_uninstall);
            rootView.setOnClickListener(v -> showApkDetail(entry));

            checkView.setSelected(entry.selected);
            checkView.setOnClickListener(v -> {
                                v.setSelected(!v.isSelected());
                                entry.selected = v.isSelected();

                                // Selecting an entry checks its group only when every entry in
                                // that group is now selected. For example, with 3 installed
                                // entries, selecting the third after the other two marks group 0
                                // checked. Deselecting unchecks the group.
                                if (v.isSelected()) {
                                    if (entry.info.enabled) {
                                        boolean checkAll = true;
                                        for (ApkEntry e : installedApks) {
                                            if (!e.selected) {
                                                checkAll = false;
                                                break;
                                            }
                                        }
                                        groupItems.get(0).checked = checkAll;
                                    } else {
                                        boolean checkAll = true;
                                        for (ApkEntry e : uninstalledApks) {
                                            if (!e.selected) {
                                                checkAll = false;
                                                break;
                                            }
                                        }
                                        groupItems.get(1).checked = checkAll;
                                    }
                                } else {
                                    if (entry.info.enabled) {
                                        groupItems.get(0).checked = false;
                                    } else {
                                        groupItems.get(1).checked = false;
                                    }
                                }
                                // A full refresh, so the group row redraws its checkbox from
                                // checked.
                                apkAdapter.notifyDataSetChanged();
                            }
            );

        }
    }

    /**
     * Group rows use view type 999 and entry rows use 998; getItemView maps the type back to the
     * matching holder.
     */
    private class ApkAdapter extends BaseExpandableAdapter {
        protected ApkAdapter(List items) {
            super(items);
        }

        @NonNull
        @Override
        public AbstractAdapterItem<Object> getItemView(Object viewType) {
            int type = (int) viewType;
            if (type == 999) {
                return new ApkGroupHolder();
            } else {
                return new ApkSubItemHolder();
            }
        }

        @Override
        public Object getItemViewType(Object o) {
            return o instanceof ApkGroupItem ? 999 : 998;
        }

    }

    /**
     * Header row for a group: tapping the row expands or collapses it, and tapping the check icon
     * selects or clears every entry in that group.
     */
    private class ApkGroupHolder extends AbstractExpandableAdapterItem {
        private View itemView;
        private View topDivider;
        private TextView titleView;
        private ImageView checkView;
        private boolean expanded;

        @Override
        public void onSetViews() {

        }

        @Override
        public int getLayoutResId() {
            return R.layout.holder_softmanage_apk_manage_expand_item;
        }

        @Override
        public void onBindViews(View itemView) {
            this.itemView = itemView;
            topDivider = itemView.findViewById(R.id.top_divider);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(v ->
                doExpandOrUnexpand()
            );
        }

        @Override
        public void onUpdateViews(Object o, int i) {
            super.onUpdateViews(o, i);

            final ApkGroupItem item = (ApkGroupItem) o;
            // The divider height is 10 dp for the first adapter row and 30 dp for the others.
            // params is changed in place and passed to setLayoutParams when the checkbox is
            // clicked.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topDivider.getLayoutParams();
            params.height = (int) ScreenUtil.dpToPx(thisContext, i == 0 ? 10 : 30);

            titleView.setText(item.type == 0 ? R.string.apk_manager_installed : R.string.apk_manager_uninstall);
            checkView.setSelected(item.checked);
            checkView.setOnClickListener(v ->
                {
                    // The new state is the opposite of checkView's current state. The group flag
                    // and every child entry copy it, and a collapsed group is expanded so the
                    // change can be seen.
                    v.setSelected(!checkView.isSelected());
                    item.checked = v.isSelected();
                    for (ApkEntry entry : item.type == 0 ? installedApks : uninstalledApks) {
                        entry.selected = v.isSelected();
                    }
                    apkAdapter.notifyDataSetChanged();
                    if (!getExpandableListItem().isExpanded()) {
                        doExpandOrUnexpand();
                    }
                    topDivider.setLayoutParams(params);
                }
            );
        }

        @Override
        public void onExpansionToggled(boolean b) {
            expanded = b;
            if (expanded) {
                // After a 100 ms delay the row is looked up and the list scrolled by the row's top
                // plus its divider height, e.g. top 200px and divider 30px gives 230px. It is
                // skipped for position 0, when the row is no longer laid out (scrolled away or the
                // list rebuilt meanwhile) or when the top is not below the list's top.
                handler.postDelayed(() -> {
                            RecyclerView.ViewHolder holder = lv.findViewHolderForAdapterPosition(getItemIndex());
                            int visibleHeight = holder == null ? 0 : holder.itemView.getTop();
                            if (getItemIndex() > 0 && visibleHeight > 0) {
                                int scrollDistance = visibleHeight + this.topDivider.getHeight();
                                lv.smoothScrollBy(0, scrollDistance);
                            }
                        }, 100
                );
            }
        }
    }

}
