/*
 * Lists movable user apps in two expandable sections and moves a chosen app between internal and
 * external storage. loadApps scans the installed packages off the main thread, filters them, and
 * splits them by isDeletable() into sdApps and internalApps. Then, on the main thread, it hands
 * two SectionItem headers to TransferAdapter. Each header pulls its rows straight from one of
 * those two lists, so later changes go through them. Tapping a row's button calls moveApp. On a
 * rooted device it runs the move through Shell, checks the new install location, shifts the app to
 * the other list and refreshes the adapter; otherwise it opens the system details screen for the
 * package.
 */
package com.galnelix.cleanking.ui.softmanage;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.InjectView;

import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.widget.MyButton;
import com.zaihuishou.expandablerecycleradapter.adapter.BaseExpandableAdapter;
import com.zaihuishou.expandablerecycleradapter.model.ExpandableListItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractAdapterItem;
import com.zaihuishou.expandablerecycleradapter.viewholder.AbstractExpandableAdapterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActSoftTransfer extends BaseActivity {
    // Stands in for packages that could not be scanned so they can be filtered out of the stream
    static final AppInfo placeholderInfo = new AppInfo();

    /**
     * Assigned by ActSoftTransfer$$ViewInjector.inject; onCreate gives it a layout manager and
     * loadApps attaches the adapter once scanning ends.
     */
    @InjectView(R.id.lv) RecyclerView lv;
    /**
     * Loading overlay hidden only after a successful load, so it stays visible if the scan fails
     * and the error toast is shown.
     */
    @InjectView(R.id.fl_loading)ViewGroup loadingView;

    private TransferAdapter adapter;
    /**
     * The two section headers, created once in loadApps; items is rebuilt from them after each
     * successful move.
     */
    private List<SectionItem> groups = new ArrayList<>();
    /**
     * Top-level adapter data; it only ever holds the headers, while the app rows come from the
     * headers' child lists.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Apps for which isDeletable() is false; SectionItem type 1 returns this list as its children.
     */
    private List<AppInfo> internalApps = new ArrayList<>();
    /**
     * Apps for which isDeletable() is true; SectionItem type 0 returns this list as its children.
     */
    private List<AppInfo> sdApps = new ArrayList<>();
    /**
     * Indexed by SectionItem.type; onCreate replaces these defaults with string resources before
     * any header is bound.
     */
    private String[] sectionTitles = new String[]{"手机存储", "内存卡存储"};
    public long startTime=0L;

    /**
     * Builds the lists once. It scans every installed package, drops those that could not be
     * scanned, keeps only movable user apps, splits them by isDeletable() into two sorted lists and
     * shows one header per list.
     */
    private void loadApps() {
        startTime=System.currentTimeMillis();

        // The per-package scan and both filters run on the computation scheduler until observeOn
        // switches to the main thread for the UI update.
        Observable.fromIterable(InstalledPackages.getInstance().getInstalledPackages())
                .subscribeOn(Schedulers.computation())
                .map(info -> {
                    AppInfo scannedApp = InstalledPackages.getInstance().createScannedApp(info);
                    if(scannedApp==null){
                        // RxJava 2 does not let map emit null, so a failed scan yields the shared
                        // sentinel, which the next filter drops by reference comparison.
                        return placeholderInfo;
                    }else{
                        return scannedApp;
                    }
                })
                .filter(info -> info!=placeholderInfo)
                .toList()
                .toObservable()
                .doOnNext(infos -> {
                    // Keeps apps whose activities value is non-null, whose enabledFlag and
                    // systemFlag are false, for which isUserApp() is true and whose install
                    // location is not internal-only.
                    List newInfos = CollectionHelper.filter(infos, info ->
                            info.activities!=null && !info.enabledFlag
                                    && !info.systemFlag
                                    && info.isUserApp()
                                    && info.installLocation!= PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);

                    // The filtered result is copied back into the emitted list in place, so the
                    // next stage receives the reduced list.
                    infos.clear();
                    infos.addAll(newInfos);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infos -> {
                    // Both lists are cleared before refilling, so they hold exactly the apps from
                    // this scan.
                    internalApps.clear();
                    sdApps.clear();

                    List<AppInfo> internalAppList = CollectionHelper.filter(infos,
                            info -> !info.isDeletable());
                    internalApps.addAll(internalAppList);

                    List<AppInfo> sdappList = CollectionHelper.filter(infos,
                            info -> info.isDeletable());
                    sdApps.addAll(sdappList);
                    // Both lists use AppInfo.initialsComparator, the same order moveApp restores
                    // after each move.
                    Collections.sort(sdApps, AppInfo.initialsComparator);
                    Collections.sort(internalApps, AppInfo.initialsComparator);

                    // Section 0 takes its rows from sdApps and section 1 from internalApps; both
                    // start expanded.
                    groups.add(new SectionItem(0, true));
                    groups.add(new SectionItem(1, true));
                    // items holds only the two headers. Each header supplies its children through
                    // SectionItem.getChildItemList().
                    items.addAll(groups);

                    // The adapter exists only from here on; moveApp is reached only from rows this
                    // adapter shows, so adapter is set whenever moveApp uses it.
                    adapter = new TransferAdapter(items);
                    lv.setAdapter(adapter);

                    loadingView.setVisibility(View.GONE);
                }, throwable -> ToastUtils.showLongToast(thisContext, formatString(R.string.rubbish_clean_cache_error, throwable.getMessage())));
    }

    /**
     * Moves one app to the other storage and keeps the two lists in step with where the package
     * manager reports it afterwards.
     */
    private void moveApp(final AppInfo info) {
        // Without root no move is attempted; the system app details screen for the package opens
        // instead.
        if (RootUtils.isRooted()) {
            // The progress dialog stays up until either the result callback or the error callback
            // dismisses it.
            final KProgressHUD hud = KProgressHUD.create(thisContext).setLabel(getStringRes(R.string.softmanager_transfer_transfering)).show();
            // Read once before the move, so the success check and the list transfer both use the
            // same pre-move value.
            final boolean deletable = info.isDeletable();
            Shell.movePackage(thisContext, info.packageName, deletable)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(commandResult -> {
                        hud.dismiss();
                        // Stays false if the package can no longer be found, so the error toast is
                        // shown and the still-null packageInfo is never read below.
                        boolean result = false;
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = getPackageManager().getPackageInfo(info.getPackageName(), 0);
                            // A clear FLAG_EXTERNAL_STORAGE bit means the package now sits on
                            // internal storage.
                            boolean onInternal = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
                            // Success means internal placement when deletable was false, or
                            // external placement when it was true; e.g. deletable true with the
                            // flag set gives onInternal false and result true.
                            result = onInternal ? !deletable : deletable;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (result) { //移动成功
                            // Copies the fresh flags onto the cached AppInfo so later reads of
                            // info see the new install flags.
                            info.flags = packageInfo.applicationInfo.flags;
                            // A deletable app leaves sdApps for internalApps; otherwise it moves
                            // from internalApps to sdApps.
                            if (deletable) {
                                sdApps.remove(info);
                                internalApps.add(info);
                            } else {
                                sdApps.add(info);
                                internalApps.remove(info);
                            }

                            Collections.sort(sdApps, AppInfo.initialsComparator);
                            Collections.sort(internalApps, AppInfo.initialsComparator);

                            // items is refilled with the same two headers and passed to the
                            // adapter, which then reads the updated child lists through
                            // getChildItemList.
                            items.clear();
                            items.addAll(groups);

                            adapter.updateData(items);
                            ToastUtils.showToast(thisContext, getStringRes(R.string.softmanager_transfer_success));
                        } else {
                            ToastUtils.showToast(thisContext, getStringRes(R.string.softmanager_transfer_error));
                        }
                    }, throwable -> {
                        hud.dismiss();
                        ToastUtils.showToast(thisContext, getStringRes(R.string.softmanager_transfer_error));
                    });

        } else {
            Intent goSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            goSettings.setData(Uri.fromParts("package", info.packageName, null));
            startActivity(goSettings);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.software_top_bj));
        }
        setContentView(R.layout.act_soft_manager_transfer);
        // Runs before loadApps, so headers are always bound with these resource titles.
        sectionTitles = new String[]{getStringRes(R.string.softmanager_transfer_expand_title_system), getStringRes(R.string.softmanager_transfer_expand_title_sd)};
        lv.setLayoutManager(new LinearLayoutManager(thisContext));
        loadApps();
    }

    /**
     * Adapter built on the two headers; getItemViewType tags each object and getItemView turns
     * that tag into a holder.
     */
    private class TransferAdapter extends BaseExpandableAdapter {
        protected TransferAdapter(List items) {
            super(items);
        }

        @Override @NonNull public AbstractAdapterItem<Object> getItemView(Object object) {
            // The object is the view type returned by getItemViewType(): 999 for a header, anything else for an
            // app row.
            int itemType = (int) object;
            if (itemType == 999) {
                return new HeaderHolder();
            } else {
                return new SubItemHolder();
            }
        }

        @Override public Object getItemViewType(Object object) {
            if (object instanceof SectionItem) {
                return 999;
            }

            // Any other object, here an AppInfo row, gets 998, which getItemView maps to
            // SubItemHolder.
            return 998;
        }

        @Override public void updateData(@NonNull List items) {
            super.updateData(items);
        }
    }

    /**
     * Holder for a section header; shows the title for its SectionItem's type.
     */
    private class HeaderHolder extends AbstractExpandableAdapterItem {
        private TextView titleView;
        private boolean expanded;

        @Override public int getLayoutResId() {
            return R.layout.holder_softmanager_transfer;
        }

        @Override public void onBindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override public void onSetViews() {

        }

        @Override public void onUpdateViews(Object item, int adapterPosition) {
            super.onUpdateViews(item, adapterPosition);
            SectionItem groupItem = (SectionItem) item;
            // A type of 0 or 1 picks the title; any other value would throw
            // ArrayIndexOutOfBoundsException.
            titleView.setText(sectionTitles[groupItem.type]);
        }

        @Override public void onExpansionToggled(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * Holder for one app row with its icon, label and move button.
     */
    private class SubItemHolder extends AbstractAdapterItem {
        private ImageView icon;
        private TextView titleView;
        private MyButton moveButton;

        @Override public int getLayoutResId() {
            return R.layout.holder_softmanager_transfer_sub_item;
        }

        @Override public void onBindViews(View view) {
            icon = (ImageView) view.findViewById(R.id.iv);
            moveButton = (MyButton) view.findViewById(R.id.btn_move);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override public void onSetViews() {

        }

        @Override public void onUpdateViews(Object item, int adapterPosition) {
            final AppInfo appInfo = (AppInfo) item;

            icon.setImageDrawable(appInfo.getIcon());
            titleView.setText(appInfo.label);

            // The label follows isDeletable(): true offers the move to SD, false the move to
            // system storage.
            moveButton.setText(appInfo.isDeletable() ? getStringRes(R.string.softmanager_transfer_to_sd) : getStringRes(R.string.softmanager_transfer_to_system));
            // Holders are reused for different rows, so the listener is replaced on every bind to
            // capture the app now shown.
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    moveApp(appInfo);
                }
            });
        }

    }

    /**
     * Section header whose children are one of the shared app lists, chosen by type.
     */
    private class SectionItem implements ExpandableListItem {
        public boolean expanded = false;
        private int type;

        public SectionItem(int type, boolean expanded) {
            this.type = type;
            this.expanded = expanded;
        }

        /**
         * Returns the live lists rather than copies, so moveApp's changes appear once the adapter
         * is updated; an unknown type yields an empty list.
         */
        @Override public List<?> getChildItemList() {
            switch (type) {
                case 0:
                    return sdApps;
                case 1:
                    return internalApps;
                default:
                    return new ArrayList();
            }
        }

        @Override public void setExpanded(boolean b) {
            this.expanded = b;
        }

        @Override public boolean isExpanded() {
            return expanded;
        }
    }
}
