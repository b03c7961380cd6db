/*
 * Runs a deep storage scan and then deletes what the user leaves selected, shown as five
 * expandable groups: app caches, leftover folders of uninstalled apps, APK files, large files and
 * log files. onCreate builds the groups with a type equal to their position, then starts the cache
 * scan, the leftover-folder scan and a file scanner whose onScanFinished callback fans out to the
 * APK, log and large-file scans. Each scan builds its items on a computation thread, fills its
 * group on the main thread and reports to onGroupScanned; after five reports, scanDone lets clean
 * proceed. clean gathers the selected leaves and runs cleanSelected on a new thread, which removes
 * groups through handler posts and ends by opening the completion screen.
 */
package com.galnelix.cleanking.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observable;

import butterknife.InjectView;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.github.simonpercic.collectionhelper.CollectionHelper;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.appinfo.AppInfo;
import com.galnelix.cleanking.base.BaseActivity;
import com.galnelix.cleanking.bean.AppCacheInfo;
import com.galnelix.cleanking.dao.AppCacheQuery;
import com.galnelix.cleanking.dao.AppFolderQuery;
import com.galnelix.cleanking.dao.CacheEntry;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.CacheWhiteList;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.util.scan.FileScanner;
import com.galnelix.cleanking.util.scan.FolderScanner;
import com.galnelix.cleanking.util.scan.ScanPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ActDeepClean extends BaseActivity implements FileScanner.ScanListener {
    /**
     * Marker returned by the log scan when it found no files; the subscriber compares against it
     * by reference and skips it, so this instance is not added to a group.
     */
    static final CleanItem EMPTY_ITEM = new CleanItem();
    static final AppInfo EMPTY_INFO = new AppInfo();
    @InjectView(R.id.lv)
    ExpandableListView lv;
    @InjectView(R.id.textCounter)
    TextView counterView;
    @InjectView(R.id.tv_choose_clean)
    TextView tvChooseClean;
    @InjectView(R.id.tv_progress)
    TextView tvProgress;
    @InjectView(R.id.tv_suffix)
    TextView tvSuffix;
    @InjectView(R.id.btn_clean)
    FrameLayout btnClean;
    @InjectView(R.id.txt_btn_clean)
    TextView txtBtnClean;
    @InjectView(R.id.progress_btn_clean)
    ProgressBar progressBtnClean;
    private GroupAdapter groupAdapter;
    /**
     * The five groups, with positions equal to types until cleanSelected starts removing them.
     * Code that calls groups.get(n) relies on that match, while findGroup and removeGroup look up
     * by type.
     */
    private List<CleanGroup> groups = new ArrayList<>();
    /**
     * onCreate replaces these with string resources before the groups are built; entry i is the
     * title of group type i.
     */
    private String groupTitles[] = {"缓存", "残留文件", "安装包", "大文件(>10MB)", "日志文件"};
    /**
     * Parallel to groupTitles: entry i is the header icon of group type i.
     */
    private int groupIcons[] = {R.drawable.list_big_memory, R.drawable.list_big_cache, R.drawable.list_big_add, R.drawable.list_big_thumbnail, R.drawable.list_big_folder};
    private Drawable itemIcon = null;
    private Drawable defaultIcon = null;
    private List<FolderScanner.FolderItem> selectedScanEntries = new ArrayList<>();
    /**
     * Set by onGroupScanned once all five scans have reported; clean refuses to run while it is
     * false.
     */
    private boolean scanDone;
    /**
     * Counts scan reports. It is changed on the main thread only: in the subscribers, in the cache
     * scan's error handler, and in scanCacheRubbish's early return, which runs inside onCreate.
     */
    private int finishedTasks = 0;
    /**
     * Running byte total behind the live counter. It is atomic because the scan pipelines add to
     * it from computation threads while refreshCounter reads it on the main thread.
     */
    private AtomicLong totalBytes = new AtomicLong(0);
    /**
     * Largest first. Long.compare avoids the overflow that subtracting sizes could cause.
     */
    private Comparator<CleanItem> sizeDescending = (first, second) -> Long.compare(second.size, first.size);
    public long createTime = 0;
    public long rubbishScanStart = 0;
    public long cacheScanStart = 0;
    public long apkScanStart = 0;
    public long logScanStart = 0;
    public long largeFileScanStart = 0;

    /**
     * Called only from background work (the scan pipelines and cleanSelected). An interruption is
     * caught and printed, and the caller carries on.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A group counts as fully selected only when every item is selected and every child of each
     * item is too; an empty group falls back to its own flag. Example: item A selected with all
     * children selected, then item B unselected, gives false at B.
     */
    private boolean isAllSelected(CleanGroup group) {
        boolean chk = true;
        if (group.items.size() > 0) {
            for (CleanItem item : group.items) {
                if (!item.selected) {
                    chk = false;
                    break;
                } else {
                    for (CleanItem subItem : item.children) {
                        if (!subItem.selected) {
                            chk = false;
                            break;
                        }
                    }
                }
            }
        } else {
            chk = group.selected;
        }
        return chk;
    }

    /**
     * Runs on the thread started by clean and deletes in a fixed order: system cache, per-app
     * cache entries, leftover folders, APKs, large-file buckets and logs. After each stage it
     * posts the removal of that group, so the list empties as the work goes on. The summed sizes
     * go to the history store, and the success screen is posted last. The system-cache stage adds
     * sizes only on the rooted path, and the log stage adds none.
     */
    private void cleanSelected(List<CleanItem> cache,
                               List<CleanItem> cacheSystem,
                               List<CleanItem> canliu,
                               List<CleanItem> apks,
                               List<CleanItem> largeFiles,
                               boolean isCleanLog) {
        long size = 0;
        int nCount = 0;
        // The log group holds at most one item. isCleanLog is true only when that item exists and
        // is selected. It is read before the first removeGroup below posts a change to groups.
        CleanItem logItem = isCleanLog ? findGroup(4).items.get(0) : null;
        // On a rooted device each app's cache folder is deleted through a root shell, trying both
        // the /data/data path and the path built from the data directory. Otherwise a single
        // storage-freeing call covers all apps and no size is counted.
        if (cacheSystem.size() > 0) {
            showProgress(getStringRes(R.string.deep_clean_cleaning_systemcache));
            if (RootUtils.isRooted()) {
                for (CleanItem cleanItem : cacheSystem) {
                    File systemUserCacheFolder = new File("/data/data/" + cleanItem.appInfo.packageName + "/cache/");
                    File dataDirCacheFolder = new File(Environment.getDataDirectory().getAbsolutePath() + "/" + cleanItem.appInfo.packageName + "/cache/");
                    Shell.CommandResult r = Shell.execShell(new String[]{"rm -r " + systemUserCacheFolder, "rm -r " + dataDirCacheFolder}, true);
                    // The size is counted whether or not the rm commands succeed; the shell's
                    // error output is only logged.
                    size += cleanItem.size;
                    Log.d("ShellUtils", "delete result:" + r.error);
                }
            } else {
                AppUtil.freeStorage(thisContext);
            }
        }
        if (cache.size() > 0) {
            int n = 0;
            for (CleanItem item : cache) {
                size += item.size;
                // Cache entry paths are relative to external storage, as the scan measured them,
                // so the storage root is prefixed here.
                StorageUtils.deletePath(Environment.getExternalStorageDirectory().getAbsolutePath() + item.path);
                n++;
                // Progress is posted on every eighth item and on the last one, each time with a 20
                // ms pause. A list of 20 items updates at 8, 16 and 20.
                if (n % 8 == 0 || n == cache.size()) {
                    showProgress(formatString(R.string.deep_clean_cleaning_cache, item.parent.title + " " + item.title));
                    pauseShort();
                }
            }
        }
        // Group 0 is removed even when both cache lists were empty. The removal is posted, so it
        // reaches the main thread after any progress text posted before it.
        removeGroup(0);
        int n = 0;
        for (CleanItem item : canliu) {
            // Leftover items hold the absolute folder path in subTitle (the same value as path),
            // which is why subTitle is used both for deletion and for the progress text.
            StorageUtils.deletePath(item.subTitle);
            size += item.size;
            n++;
            if (n % 8 == 0 || n == canliu.size()) {
                showProgress(formatString(R.string.deep_clean_cleaning_canliu, item.subTitle));
                pauseShort();
            }
        }
        sleepQuietly(50);
        removeGroup(1);
        if (apks.size() > 0) {
            int apkCount = 0;
            for (CleanItem item : apks) {
                size += item.size;
                apkCount++;
                if (apkCount % 8 == 0 || apkCount == apks.size()) {
                    showProgress(formatString(R.string.deep_clean_cleaning_apk, item.title));
                    pauseShort();
                }
                // Here deletion follows the progress update, the reverse of the other stages. The
                // path is absolute, taken from the scanned file.
                StorageUtils.deletePath(item.path);
            }
        }
        sleepQuietly(50);

        removeGroup(2);
        // Each large-file item is a type bucket. Its size is the bucket total, every file in it is
        // deleted, and the progress counter restarts for each bucket.
        for (CleanItem item : largeFiles) {
            size += item.size;
            nCount = 0;
            for (FileScanner.ScannedFile lf : item.scannedFiles) {
                StorageUtils.deleteRecursively(lf.file);
                nCount++;
                if (nCount % 8 == 0 || nCount == item.scannedFiles.size()) {
                    showProgress(formatString(R.string.deep_clean_cleaning_largefile, lf.file.getAbsolutePath()));
                    pauseShort();
                }
            }
        }
        sleepQuietly(50);
        removeGroup(3);
        if (isCleanLog) {
            nCount = 0;
            for (FileScanner.ScannedFile lf : logItem.scannedFiles) {
                nCount++;
                if (nCount % 8 == 0 || nCount == logItem.scannedFiles.size()) {
                    showProgress(formatString(R.string.deep_clean_cleaning_log, lf.file.getAbsolutePath()));
                    pauseShort();
                }
                StorageUtils.deleteRecursively(lf.file);
            }
        }
        // Group 4 is removed whether or not logs were cleaned, and this post comes before the
        // success post, so the list is empty when the completion screen opens.
        removeGroup(4);
        // The recorded total is the sum of the item sizes counted above, not a measurement of the
        // space actually freed.
        CleanSizeHistoryDao.getInstance().addSize(size);
        handler.post(() -> showCleanSuccess());
    }

    /**
     * Runs on the main thread through the handler because groups backs the adapter. Lookup by type
     * stays correct while earlier removals shift positions, and a type that is already gone is
     * skipped.
     */
    private void removeGroup(int groupType) {
        handler.post(() -> {
            CleanGroup newGroup = CollectionHelper.firstOrNull(groups, (g) -> g.type == groupType);
            if (newGroup != null) {
                groups.remove(newGroup);
            }
            groupAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Each scan calls this once, including the cache scan's failure path. When the count reaches
     * the group count (five during scanning), it shows the selected size, expands each non-empty
     * group 1 to 4 without animation and group 0 with animation, and marks the scan done.
     * Positions match types here because nothing has been removed yet.
     */
    private void onGroupScanned(int groupType) {
        finishedTasks++;
        if (finishedTasks >= groups.size()) {
            updateSelectedSize();
            tvProgress.setText("");
            if (groups.get(1).items.size() > 0) {
                lv.expandGroup(1, false);
            }
            if (groups.get(2).items.size() > 0) {
                lv.expandGroup(2, false);
            }
            if (groups.get(3).items.size() > 0) {
                lv.expandGroup(3, false);
            }
            if (groups.get(4).items.size() > 0) {
                lv.expandGroup(4, false);
            }
            lv.expandGroup(0, true);
            scanDone = true;
            txtBtnClean.setText(R.string.clean_immediately);
            progressBtnClean.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can be called from any thread; the text is set later on the main thread through the handler.
     */
    private void showProgress(String txt) {
        handler.post(() -> tvProgress.setText(txt));
    }

    /**
     * Looks up by type rather than position, so it stays valid after removals. It is used where
     * the group is expected to exist, unlike removeGroup's firstOrNull.
     */
    private CleanGroup findGroup(int type) {
        return CollectionHelper.first(groups, (g) -> g.type == type);
    }

    private void pauseShort() {
        sleepQuietly(20);
    }

    /**
     * Posted by cleanSelected as its last step: opens the completion screen with the success
     * message and closes this one.
     */
    private void showCleanSuccess() {
        ActCleanMemoryComplete.start(thisContext, getStringRes(R.string.deep_clean_success), true);
        finish();
    }

    /**
     * Finds folders of apps that are no longer installed. For each known folder entry whose
     * package has no package info and whose folder exists, it builds a preselected item sized by
     * walking the folder. The items are sorted largest first and replace group 1's items on the
     * main thread.
     */
    private void scanResidualFiles() {
        cacheScanStart = System.currentTimeMillis();
        AppFolderQuery.getInstance().loadFoldersAsync(true).subscribeOn(Schedulers.computation()).map((queryResult) -> {
            CleanGroup mGroup = findGroup(1);
            List<CleanItem> newChildren = new ArrayList<>();
            int n = 0;
            for (CacheEntry cacheEntry : queryResult) {
                File packageFolder = new File(cacheEntry.path);
                n++;
                // Same progress throttling as in cleanSelected; refreshCounter also shows the
                // running byte total.
                if (n % 8 == 0 || n == queryResult.size()) {
                    showProgress(formatString(R.string.deep_clean_scanning_canliu, packageFolder.getAbsolutePath()));
                    refreshCounter();
                    pauseShort();
                }
                // A null package info is taken to mean the package is not installed; entries of
                // installed packages are skipped.
                PackageInfo localInfo = InstalledPackages.getInstance().getPackageInfo(cacheEntry.packageName);
                if (localInfo == null) {
                    // not installed
                    if (packageFolder.exists()) {
                        // onCreate sets defaultIcon before this scan starts, so every leftover
                        // item gets that icon.
                        CleanItem newItem = new CleanItem(mGroup, cacheEntry.name, defaultIcon);
                        newItem.size = StorageUtils.getFileSize(packageFolder);
                        totalBytes.addAndGet(newItem.size);
                        newItem.subTitle = cacheEntry.path;
                        newItem.path = cacheEntry.path;
                        newChildren.add(newItem);
                        newItem.selected = true;
                    }
                }
            }
            Collections.sort(newChildren, sizeDescending);
            return newChildren;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((canliu) -> {
            CleanGroup mGroup = findGroup(1);
            // The group's list is cleared and refilled in place. The group is marked selected to
            // match its items, each of which was created selected.
            mGroup.items.clear();
            mGroup.items.addAll(canliu);
            mGroup.loaded = true;
            mGroup.totalSize = ListUtils.sumOf(canliu, (i) -> i.size);
            mGroup.selected = true;
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(1);
            showProgress("");
        });
    }

    /**
     * Builds group 0 from installed non-system apps. Because it is called straight from onCreate,
     * listing and filtering run on the main thread; only size loading and item building move to a
     * computation thread. With no candidates it fills the group empty and reports at once.
     */
    private void scanCacheRubbish() {
        rubbishScanStart = System.currentTimeMillis();
        List<PackageInfo> installed = InstalledPackages.getInstance().getInstalledPackages();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo p : installed) {
            AppInfo newApp = InstalledPackages.getInstance().createScannedApp(p);
            if (newApp == null) {
                continue;
            }
            if (!ActRubblishClean.isSystemPackage(newApp.packageName))
                apps.add(newApp);
        }
        // Keeps apps that are not white-listed, count as user apps by their flags, and have both
        // enabledFlag and systemFlag false.
        List<AppInfo> candidates = CollectionHelper.filter(apps, (app) -> app != null
                && !CacheWhiteList.getInstance().isWhiteListed(app.packageName)
                && PackageSizeUtils.isUserApp(app.flags)
                && !app.enabledFlag
                && !app.systemFlag);
        // No candidates: the group is shown loaded and empty, and onGroupScanned runs
        // synchronously inside onCreate.
        if (candidates.size() == 0) {
            CleanGroup mGroup = findGroup(0);
            if (mGroup.items == null) {
                mGroup.items = new ArrayList<>();
            } else {
                mGroup.items.clear();
            }
            mGroup.selected = false;
            mGroup.loaded = true;
            mGroup.totalSize = ListUtils.sumOf(mGroup.items, (i) -> i.size);
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(0);
            return;
        }
        // toList gathers all candidates, so loadCacheSizes gets them in a single call. Only apps
        // with a positive totalBytes are kept, sorted largest first.
        Observable.fromIterable(candidates).subscribeOn(Schedulers.computation()).toList().flatMap((list) -> PackageSizeUtils.loadCacheSizes(thisContext, list)).map((List<AppInfo> appInfos) -> {
            List<AppInfo> withCache = new ArrayList<>();
            for (AppInfo pkg : appInfos) {
                if (pkg.totalBytes > 0)
                    withCache.add(pkg);
            }
            Collections.sort(withCache, (appInfo1, appInfo2) -> Long.compare(appInfo2.totalBytes, appInfo1.totalBytes));
            return withCache;
        }).map((List<AppInfo> appInfos) -> {
            for (AppInfo pkg : appInfos) {
                // Each app's known cache entries are measured under external storage. An entry
                // with an empty path keeps the size the query gave it, and only entries with a
                // positive size are kept in cacheInfos.
                List<AppCacheInfo> cacheInfoList = AppCacheQuery.getInstance().queryAppCache(pkg.packageName, true);
                for (AppCacheInfo cache : cacheInfoList) {
                    if (!TextUtils.isEmpty(cache.path))
                        cache.size = StorageUtils.getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cache.path));
                }
                pkg.cacheInfos = CollectionHelper.filter(cacheInfoList, (ci) -> ci.size > 0);
            }
            return appInfos;
        }).map((packages) -> {
            int n = 0;
            CleanGroup mGroup = findGroup(0);
            List<CleanItem> newChildren = new ArrayList<>();
            // The first item is a system-cache row. Its children are one row per app with a
            // nonzero totalBytes, and its own size sums totalBytes over the apps that have stats.
            CleanItem cacheSystem = new CleanItem(mGroup, getStringRes(R.string.rubbish_clean_system_cache), getResources().getDrawable(R.drawable.list_small_system));
            newChildren.add(cacheSystem);
            List<CleanItem> packageCaches = new ArrayList<>();
            cacheSystem.expandable = true;
            for (AppInfo app : packages) {
                n++;
                CleanItem pkgItem = new CleanItem(mGroup, app.label.toString(), app.icon);
                if (n % 8 == 0 || n == packages.size()) {
                    showProgress(formatString(R.string.deep_clean_scanning_cache, app.label));
                    refreshCounter();
                    pauseShort();
                }
                pkgItem.selected = true;
                if (app.stats != null) {
                    cacheSystem.size += app.totalBytes;
                    if (app.totalBytes > 0) {
                        CleanItem c = new CleanItem(mGroup, app.label.toString(), app.icon);
                        c.parent = cacheSystem;
                        c.size = app.totalBytes;
                        // Hiding the check box leaves these rows selectable only through the
                        // system-cache row; clean takes all of that row's children when the row is
                        // selected.
                        c.checkVisible = false;
                        c.appInfo = app;
                        cacheSystem.children.add(c);
                        totalBytes.getAndAdd(app.totalBytes);
                    }
                }
                packageCaches.add(pkgItem);
                pkgItem.children = new ArrayList<>();
                // A per-app row gets one child per cache entry with a positive size, and its size
                // is their sum. Example: entries of 3 MB and 0 MB give a 3 MB row with one child.
                // Rows that end at 0 are filtered out after the loop.
                if (app.cacheInfos != null && app.cacheInfos.size() > 0) {
                    for (AppCacheInfo m : app.cacheInfos) {
                        CleanItem item = new CleanItem(mGroup, m.desc, pkgItem.icon);
                        item.parent = pkgItem;
                        item.size = m.size;
                        item.selected = true;
                        item.path = m.path;
                        if (item.size > 0) {
                            pkgItem.size += item.size;
                            pkgItem.children.add(item);
                            totalBytes.getAndAdd(item.size);
                        }
                    }
                }
            }
            Collections.sort(cacheSystem.children, (appInfo1, appInfo2) -> Long.compare(appInfo2.size, appInfo1.size));
            packageCaches = CollectionHelper.filter(packageCaches, (i) -> i.size > 0);
            Collections.sort(packageCaches, (p1, p2) -> Long.compare(p2.size, p1.size));
            showProgress("");
            // The pair leaves the chain untyped: index 0 is the system-cache row, index 1 the
            // sorted per-app rows. The subscriber casts them back in that order.
            return new Object[]{cacheSystem, packageCaches};
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((o) -> {
            CleanGroup group = findGroup(0);
            if (group.items == null) {
                group.items = new ArrayList<>();
            } else {
                group.items.clear();
            }
            List<CleanItem> packageCaches = (List<CleanItem>) o[1];
            CleanItem cacheSystem = (CleanItem) o[0];
            group.items.add(cacheSystem);
            group.items.addAll(packageCaches);
            // The group flag starts false and the system-cache row starts unselected, while
            // per-app rows start selected. The header check mark is computed from the items, so it
            // shows unticked.
            group.selected = false;
            group.loaded = true;
            group.totalSize = ListUtils.sumOf(group.items, (i) -> i.size);
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(0);
        }, (ex) -> {
            String err = formatString(R.string.rubbish_clean_cache_error, ex.getMessage());
            ToastUtils.showLongToast(thisContext, err);
            // A failed scan still reports group 0, empty, so the scan count reaches five.
            findGroup(0).loaded = true;
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(0);
        });
    }

    /**
     * Buckets the large files by type code and makes one item per type in ascending type order,
     * titled from FileScanner's title table. The bucket gets an icon only when the icon table has
     * a nonzero resource. Item size is the bucket's byte total, and the group total sums the
     * buckets.
     */
    private void scanLargeFiles(List<FileScanner.ScannedFile> largeFiles) {
        largeFileScanStart = System.currentTimeMillis();
        Observable.fromIterable(largeFiles).subscribeOn(Schedulers.computation()).toList().map((files) -> {
            CleanGroup mGroup = findGroup(3);

            // This local map is named groups and shadows the activity's groups field inside this
            // lambda.
            HashMap<Integer, List<FileScanner.ScannedFile>> groups = ListUtils.groupBy(largeFiles, (lf) -> lf.type);
            List<Integer> groupKeys = new ArrayList<>();
            for (int key : groups.keySet()) {
                groupKeys.add(key);
            }
            List<CleanItem> newChildren = new ArrayList<>();
            Collections.sort(groupKeys, (Integer n1, Integer n2) -> {
                return n1.compareTo(n2);
            });
            if (groupKeys.size() > 0) {
                for (int type : groupKeys) {
                    String title = FileScanner.typeTitles.get(type, "");
                    CleanItem item = new CleanItem(mGroup, title, null);
                    List<FileScanner.ScannedFile> bucketFiles = groups.get(type);
                    item.size = ListUtils.sumOf(bucketFiles, (i) -> i.size);
                    item.scannedFiles.addAll(bucketFiles);
                    int iconRes = FileScanner.typeIcons.get(type, 0);
                    if (iconRes > 0) {
                        Drawable iconDrawable = getResources().getDrawable(iconRes);
                        item.icon = iconDrawable;
                    }
                    newChildren.add(item);
                }
                // With no files the total is left as it was, 0 from construction.
                mGroup.totalSize = ListUtils.sumOf(newChildren, (i) -> i.size);
            }
            return newChildren;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((items) -> {
            CleanGroup mGroup = findGroup(3);
            // Type items start unselected, so large files are cleaned only when the user ticks
            // them.
            mGroup.items.clear();
            mGroup.items.addAll(items);
            mGroup.loaded = true;
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(3);
        });
    }

    /**
     * Posts the counter update to the main thread with no delay. Each post reads the latest atomic
     * total when it runs, so a burst of calls ends on the same final text.
     */
    private void refreshCounter() {
        handler.postDelayed(() -> {
            String accstr = StorageUtils.formatMegabytes(totalBytes.get());
            counterView.setText(accstr);
        }, 0);
    }

    /**
     * Puts all log files into one item whose size is the file count, while the group total sums
     * their bytes. Example: logs of 1, 2 and 4 KB give an item size of 3 and a group total of 7
     * KB.
     */
    private void scanLogFiles(List<FileScanner.ScannedFile> logFiles) {
        logScanStart = System.currentTimeMillis();
        Observable.fromIterable(logFiles).subscribeOn(Schedulers.computation()).toList().map((files) -> {
            CleanItem item = EMPTY_ITEM;
            CleanGroup mGroup = findGroup(4);
            if (files.size() > 0) {
                item = new CleanItem(mGroup, getStringRes(R.string.deep_clean_log_cleanable), null);
                item.selected = true;
                item.size = files.size();
                item.scannedFiles.addAll(files);
                mGroup.totalSize = ListUtils.sumOf(files, (lf) -> lf.size);
            }
            return item;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((log) -> {
            CleanGroup mGroup = findGroup(4);
            // With no log files the marker passes through unchanged, and the group stays empty but
            // is marked loaded.
            if (log != EMPTY_ITEM) {
                mGroup.items.clear();
                mGroup.items.add(log);
                mGroup.selected = true;
            }
            mGroup.loaded = true;
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(4);
        });
    }

    /**
     * Counts leaves only. An item with no children counts its own size if selected. An item with
     * children counts only its selected children, and its own size is ignored. For example, the
     * APK "installed" header holds a count of 3, but its three selected children of 2 MB each add
     * 6 MB. The log group is skipped, because its item's size is a file count.
     */
    private void updateSelectedSize() {
        long sz = 0;
        for (CleanGroup group : groups) {
            if (group.type == 4) continue;
            for (CleanItem item : group.items) {
                if (item.children.isEmpty()) {
                    if (item.selected) {
                        sz += item.size;
                    }
                    continue;
                }
                for (CleanItem child : item.children) {
                    if (child.selected) {
                        sz += child.size;
                    }
                }
            }
        }
        tvChooseClean.setText(formatString(R.string.rubbish_clean_select, StorageUtils.formatSize(sz)));
    }

    /**
     * Keeps scanned APKs that carry app info and splits them by whether the package is installed;
     * installed ones start selected. Each list is sorted largest first and placed under its own
     * header item.
     */
    private void scanApkFiles(List<FileScanner.ScannedFile> apks) {
        apkScanStart = System.currentTimeMillis();
        Observable.fromIterable(apks).subscribeOn(Schedulers.computation()).filter((f) -> f.appInfo != null).toList().toObservable().map((files) -> {
            CleanGroup apkGroup = findGroup(2);
            List<CleanItem> installedApks = new ArrayList<>();
            List<CleanItem> uninstalledApks = new ArrayList<>();
            for (FileScanner.ScannedFile c : files) {
                CleanItem item = new CleanItem(apkGroup, c.appInfo.label.toString(), c.appInfo.icon);
                item.appInfo = c.appInfo;
                item.size = c.size;
                item.path = c.file.getAbsolutePath();
                boolean isInstalled = InstalledPackages.getInstance().isInstalled(item.appInfo.packageName, true);
                if (isInstalled) {
                    item.appInfo.enabled = true;
                    item.selected = true;
                    installedApks.add(item);
                } else {
                    uninstalledApks.add(item);
                }
            }
            Collections.sort(installedApks, sizeDescending);
            Collections.sort(uninstalledApks, sizeDescending);
            return new Object[]{installedApks, uninstalledApks};
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((objects) -> {
            // groups.get(2) is the APK group only while positions match types, which holds during
            // scanning.
            CleanGroup apkGroup = groups.get(2);
            apkGroup.items.clear();
            // Both headers are added even when empty, so the group always holds exactly two items;
            // clean checks for that count before reading their children.
            CleanItem installedHeader = new CleanItem(apkGroup, getStringRes(R.string.deep_clean_installed), getResources().getDrawable(R.drawable.list_privacyl_package_ok));
            CleanItem uninstalledHeader = new CleanItem(apkGroup, getStringRes(R.string.deep_clean_uninstalled), getResources().getDrawable(R.drawable.list_privacy_package_error));
            installedHeader.children.addAll((List<CleanItem>) objects[0]);
            uninstalledHeader.children.addAll((List<CleanItem>) objects[1]);
            // A header's size is its child count, not bytes; the group total below sums the
            // children's bytes instead.
            installedHeader.size = installedHeader.children.size();
            uninstalledHeader.size = uninstalledHeader.children.size();
            if (installedHeader.size > 0) {
                installedHeader.selected = true;
            }
            apkGroup.items.add(installedHeader);
            apkGroup.items.add(uninstalledHeader);
            apkGroup.totalSize = ListUtils.sumOf(installedHeader.children, (i) -> i.size) + ListUtils.sumOf(uninstalledHeader.children, (i) -> i.size);
            apkGroup.selected = true;
            apkGroup.loaded = true;
            groupAdapter.notifyDataSetChanged();
            onGroupScanned(2);
        }, (ex) -> ex.printStackTrace(), () -> {});
    }

    /**
     * File-scanner callback for each counted file: adds its size to the running total and queues a
     * counter refresh.
     */
    @Override
    public void onFileCounted(FileScanner.ScannedFile entry) {
        totalBytes.addAndGet(entry.size);
        refreshCounter();
    }

    @Override
    public void onScanDirectory(File folder) {
        if (folder.isDirectory()) {
            showProgress(formatString(R.string.deep_clean_scanning_file, folder.getAbsolutePath()));
        }
    }

    @Override
    public void onScanFinished(List<FileScanner.ScannedFile> apks, List<FileScanner.ScannedFile> logFiles, List<FileScanner.ScannedFile> largeFiles) {
        scanApkFiles(apks);
        scanLogFiles(logFiles);
        scanLargeFiles(largeFiles);
        showProgress("");
    }

    @OnClick(R.id.btn_clean)
    void clean(View view) {
        if (!scanDone) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.rubbish_clean_uncomplete_scan));
            return;
        }
        List<CleanItem> cache = new ArrayList<>();
        List<CleanItem> cacheSystem = new ArrayList<>();
        List<CleanItem> apks = new ArrayList<>();
        List<CleanItem> largeFiles = new ArrayList<>();
        List<CleanItem> canliu = new ArrayList<>();
        CleanGroup cacheGroup = groups.get(0);
        if (cacheGroup.items.size() > 0) {
            CleanItem cacheSystemItem = cacheGroup.items.get(0);
            if (cacheSystemItem.selected) {
                cacheSystem.addAll(cacheSystemItem.children);
            }
        }
        if (cacheGroup.items.size() > 1) {
            // Per-app rows start at index 1, after the system-cache row.
            List<CleanItem> packageCaches = ListUtils.subList(cacheGroup.items, 1, cacheGroup.items.size() - 1);
            for (CleanItem i : packageCaches) {
                cache.addAll(CollectionHelper.filter(i.children, (cc) -> cc.selected));
            }
        }
        canliu.addAll(CollectionHelper.filter(findGroup(1).items, (children) -> children.selected));
        CleanGroup apkGroup = findGroup(2);
        if (apkGroup.items.size() == 2) {
            apks.addAll(CollectionHelper.filter(apkGroup.items.get(0).children, (child) -> child.selected));
            apks.addAll(CollectionHelper.filter(apkGroup.items.get(1).children, (child) -> child.selected));
        }
        largeFiles.addAll(CollectionHelper.filter(findGroup(3).items, (lf) -> lf.selected));
        CleanGroup logGroup = findGroup(4);
        boolean isCleanLog = false;
        if (logGroup.items.size() > 0) isCleanLog = logGroup.items.get(0).selected;
        if (cache.size() == 0 && cacheSystem.size() == 0 && apks.size() == 0
                && largeFiles.size() == 0 && canliu.size() == 0 && !isCleanLog) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.select_lessthenone));
            view.setEnabled(true);
            return;
        }
        // Clearing loaded makes getGroupView show a progress bar in place of each header's check
        // box while cleaning runs.
        ListUtils.forEachIndexed(groups, (n, g) -> {
            g.loaded = false;
            lv.collapseGroup(n);
        });
        groupAdapter.notifyDataSetChanged();
        txtBtnClean.setText(R.string.cleanning);
        view.setEnabled(false);
        // Copied into a final local so the thread's lambda can capture it.
        final boolean toCleanLog = isCleanLog;
        new Thread(() -> cleanSelected(cache, cacheSystem, canliu, apks, largeFiles, toCleanLog)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the status bar takes the red top color; setStatusBarColor needs
        // the bar-background flag set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_red));
        }
        setContentView(R.layout.act_deep_clean);
        // Same order as the group types 0 to 4 and as groupIcons.
        groupTitles = new String[]{
                getStringRes(R.string.deep_clean_expand_title_cache),
                getStringRes(R.string.deep_clean_expand_title_canliu),
                getStringRes(R.string.deep_clean_expand_title_apk),
                getStringRes(R.string.deep_clean_expand_title_largefile),
                getStringRes(R.string.deep_clean_expand_title_log)
        };
        Typeface face = Typeface.createFromAsset(getAssets(), "font/ITCBook.ttf");
        counterView.setTypeface(face);
        defaultIcon = getResources().getDrawable(R.drawable.list_small_add);
        itemIcon = getResources().getDrawable(R.drawable.list_small_add);
        groups.clear();
        // Type equals position i here; onGroupScanned, scanApkFiles and clean rely on that by
        // indexing groups directly.
        for (int i = 0; i < groupTitles.length; i++) {
            CleanGroup cat = new CleanGroup(groupTitles[i], groupIcons[i], i);
            groups.add(cat);
        }
        lv.setGroupIndicator(null);
        groupAdapter = new GroupAdapter();
        lv.setAdapter(groupAdapter);
        // A child click flips the item's expanded flag and consumes the event; the adapter redraws
        // to show or hide the nested list.
        lv.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
            CleanItem item = groups.get(groupPosition).items.get(childPosition);
            item.expanded = !item.expanded;
            groupAdapter.notifyDataSetChanged();
            return true;
        });
        rubbishScanStart = System.currentTimeMillis();
        createTime = System.currentTimeMillis();
        fileScanner = new FileScanner(this);
        // Scan paths come from the CONFIG preferences as a comma-separated string; an empty or
        // missing value falls back to the default paths. split with limit -1 keeps trailing empty
        // entries, so "a,b," gives three paths, the last one empty.
        SharedPreferences cleanset = thisContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        boolean useDefaultPaths = false;
        String paths = cleanset.getString("sFolderScanPaths", "");
        String[] smartPaths = null;
        if (paths.isEmpty()) {
            smartPaths = ScanPaths.defaultPaths;
            useDefaultPaths = true;
        } else {
            smartPaths = paths.split(",", -1);
        }
        fileScanner.setScanPaths(smartPaths);
        fileScanner.setUseDefaultPaths(useDefaultPaths);
        // Each of the three scans reports on its own, and completion depends only on the count of
        // reports, so their finishing order does not matter.
        scanCacheRubbish();
        scanResidualFiles();
        fileScanner.start();
    }

    @Override
    public void onDestroy() {
        // The scanner is created in onCreate, so it is null only if the activity is destroyed
        // before that point.
        if (fileScanner != null) {
            fileScanner.stop();
        }
        super.onDestroy();
    }


    private FileScanner fileScanner;
    /**
     * Holds the views of one group header row; it is stored as the row's tag so recycled rows skip
     * the lookups.
     */
    protected class GroupViewHolder {
        private View topDivider;
        private LinearLayout root;
        private ImageView icon;
        private TextView title;
        private TextView sizeText;
        private ImageView checkBox;
        private View bottomDivider;
        public ProgressBar progressBar;

        public GroupViewHolder(View view) {
            topDivider = view.findViewById(R.id.top_divider);
            root = (LinearLayout) view.findViewById(R.id.root);
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            checkBox = (ImageView) view.findViewById(R.id.iv_check);
            bottomDivider = view.findViewById(R.id.bottom_divider);
            progressBar = (ProgressBar) view.findViewById(R.id.pb);
        }
    }

    /**
     * A top-level group. type is fixed at construction and identifies the group after removals
     * shift positions. loaded switches the header between check box and progress bar, and
     * totalSize is the size each scan sets for the header.
     */
    private class CleanGroup {
        String title;
        int iconRes;
        boolean selected;
        boolean loaded;
        int type;
        public long totalSize;
        List<CleanItem> items;

        public CleanGroup(String title, int iconRes, int type) {
            this.title = title;
            this.iconRes = iconRes;
            this.selected = false;
            this.type = type;
            this.items = new ArrayList<>();
        }
    }

    /**
     * A row in a group, or a nested row under one. size is bytes for most rows but a count for the
     * APK headers and the log item. Leaves carry a path or scannedFiles to delete, and selection
     * cascades through children. The no-argument constructor leaves children and scannedFiles null
     * and is used only for EMPTY_ITEM.
     */
    private static class CleanItem {
        String title;
        String subTitle;
        long size;
        CleanGroup group;
        Drawable icon;
        boolean selected;
        boolean expandable;
        boolean expanded;
        List<CleanItem> children;
        CleanItem parent;
        boolean checkVisible = true;
        String path;
        List<FileScanner.ScannedFile> scannedFiles;
        AppInfo appInfo;

        public CleanItem() {

        }

        public CleanItem(CleanGroup group, String title, Drawable icon) {
            this.title = title;
            this.group = group;
            this.icon = icon;
            this.children = new ArrayList<>();
            this.scannedFiles = new ArrayList<>();
        }
    }

    /**
     * Views of a nested row inside an item's sub-list.
     */
    protected class ItemViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subTitle;
        private TextView sizeText;
        private ImageView checkBox;

        public ItemViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            checkBox = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * Views of an item row, including the inner ListView that shows the item's children when it is
     * expanded.
     */
    protected class ChildViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subTitle;
        private TextView sizeText;
        private ImageView checkBox;
        private ListView childList;
        private ViewGroup root;

        public ChildViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            checkBox = (ImageView) view.findViewById(R.id.iv_check);
            childList = (ListView) view.findViewById(R.id.lv);
            root = (ViewGroup) view.findViewById(R.id.root);
        }
    }

    /**
     * Adapter for the nested ListView inside an item row; it lists the parent item's children and
     * keeps the parent and group flags in step with them.
     */
    private class SubItemAdapter extends BaseAdapter {
        private CleanItem parentItem;

        public SubItemAdapter(CleanItem parentItem) {
            this.parentItem = parentItem;
        }

        public CleanItem getEntry(int position) {
            return parentItem.children.get(position);
        }

        @Override
        public int getCount() {
            return parentItem.children == null ? 0 : parentItem.children.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_rubblish_clean_expand_item_sub_item, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final CleanItem item = getEntry(position);
            holder.title.setText(item.title);
            holder.icon.setImageDrawable(item.icon);
            holder.checkBox.setSelected(item.selected);
            holder.sizeText.setText(StorageUtils.formatSize(item.size));
            holder.subTitle.setText(item.subTitle);
            holder.subTitle.setVisibility(TextUtils.isEmpty(item.subTitle) ? View.GONE : View.VISIBLE);
            holder.checkBox.setVisibility(item.checkVisible ? View.VISIBLE : View.INVISIBLE);
            // Ticking a nested row selects the parent only if every sibling is now selected, then
            // recomputes the group flag; unticking clears both. Example: with two children,
            // ticking the first while the second is clear leaves the parent unselected.
            holder.checkBox.setOnClickListener((v) -> {
                v.setSelected(!v.isSelected());
                item.selected = v.isSelected();
                boolean all = false;
                CleanGroup cleanGroup = parentItem.group;
                if (item.selected) {
                    all = true;
                    for (CleanItem i : parentItem.children) {
                        if (!i.selected) {
                            all = false;
                            break;
                        }
                    }
                    parentItem.selected = all;
                    cleanGroup.selected = isAllSelected(cleanGroup);
                } else {
                    parentItem.selected = false;
                    cleanGroup.selected = false;
                }
                groupAdapter.notifyDataSetChanged();
                updateSelectedSize();
            });
            return convertView;
        }
    }

    /**
     * Reads the groups field directly by current position, so after cleanSelected removes groups
     * the remaining ones shift up and the redrawn views follow.
     */
    private class GroupAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            CleanGroup group = groups.get(groupPosition);
            if (group.items == null || group.items.size() == 0)
                return null;
            else
                return group.items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids stay unique only while a group has fewer than 1000 items, e.g. group 2, child 5
            // gives 2005; hasStableIds is false.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final CleanGroup cleanGroup = groups.get(groupPosition);
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_rubblish_clean_expand_item, parent, false);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final CleanItem item = cleanGroup.items.get(childPosition);
            holder.title.setText(item.title);
            holder.icon.setImageDrawable(item.icon);
            holder.checkBox.setSelected(item.selected);
            // APK headers and the log item hold counts, so their size is shown as a plain number
            // rather than as formatted bytes.
            if (cleanGroup.type == 4 || cleanGroup.type == 2)
                holder.sizeText.setText(item.size + "");
            else
                holder.sizeText.setText(StorageUtils.formatSize(item.size));
            holder.subTitle.setText(item.subTitle);
            holder.subTitle.setVisibility(TextUtils.isEmpty(item.subTitle) ? View.GONE : View.VISIBLE);
            // A row click toggles the nested list. For a large-file bucket it also opens the file
            // manager with the bucket's absolute paths and its title.
            holder.root.setOnClickListener((v) -> {
                CleanItem thisItem = cleanGroup.items.get(childPosition);
                thisItem.expanded = !thisItem.expanded;
                if (thisItem.expanded && thisItem.children != null && thisItem.children.size() > 0)
                    holder.childList.setVisibility(View.VISIBLE);
                else
                    holder.childList.setVisibility(View.GONE);
                if (cleanGroup.type == 3) {
                    if (thisItem.scannedFiles != null && thisItem.scannedFiles.size() > 0) {
                        List<String> files = CollectionHelper.map(thisItem.scannedFiles, (f) -> f.file.getAbsolutePath());
                        ActFileManager.start(thisContext, (ArrayList)files, thisItem.title);
                    }
                }
            });
            if (item.children != null && item.children.size() > 0) {
                holder.childList.setAdapter(new SubItemAdapter(item));
                if (item.expanded) {
                    holder.childList.setVisibility(View.VISIBLE);
                } else {
                    holder.childList.setVisibility(View.GONE);
                }
            } else {
                holder.childList.setOnItemClickListener(null);
                holder.childList.setVisibility(View.GONE);
            }
            // Item check box: pushes the new state to all the item's children, then sets the group
            // flag only if every item and every child is selected. Unticking always clears the
            // group flag.
            holder.checkBox.setOnClickListener((v) -> {

                v.setSelected(!v.isSelected());
                item.selected = v.isSelected();
                boolean all = false;
                ListUtils.forEach(item.children, (i) -> i.selected = item.selected);
                if (v.isSelected()) {
                    all = true;
                    if (cleanGroup.items.size() > 0) {
                        for (CleanItem groupItem : cleanGroup.items) {
                            if (!groupItem.selected) {
                                all = false;
                                break;
                            }
                            boolean childAll = true;
                            for (CleanItem cc : groupItem.children) {
                                if (!cc.selected) {
                                    childAll = false;
                                    break;
                                }
                            }
                            if (!childAll) {
                                all = false;
                                break;
                            }
                        }
                    } else {
                        all = cleanGroup.selected;
                    }
                }
                cleanGroup.selected = all;
                updateSelectedSize();
                groupAdapter.notifyDataSetChanged();
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            CleanGroup group = groups.get(groupPosition);
            if (group.items == null) {
                return 0;
            } else {
                return group.items.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CleanGroup group = groups.get(groupPosition);
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_rubblish_clean_expand, parent, false);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(group.iconRes);
            // The header check mark is computed from the items in the same way as isAllSelected,
            // and uses group.selected only when the group is empty.
            boolean chk = true;
            if (group.items.size() > 0) {
                for (CleanItem i : group.items) {
                    if (!i.selected) {
                        chk = false;
                        break;
                    } else {
                        for (CleanItem subItem : i.children) {
                            if (!subItem.selected) {
                                chk = false;
                                break;
                            }
                        }
                    }
                }
            } else {
                chk = group.selected;
            }
            holder.checkBox.setSelected(chk);
            holder.sizeText.setText(StorageUtils.formatSize(group.totalSize));
            holder.title.setText(group.title);
            // While a group is not loaded, during its scan or after clean starts, its check box is
            // hidden and a progress bar shows instead.
            if (group.loaded) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // The header check box sets the group, every item and every child to the new state,
            // then refreshes the rows and the selected-size line.
            holder.checkBox.setOnClickListener((v) -> {
                v.setSelected(!v.isSelected());
                group.selected = v.isSelected();
                for (CleanItem item : group.items) {
                    item.selected = group.selected;
                    for (CleanItem sub : item.children) {
                        sub.selected = v.isSelected();
                    }
                }
                groupAdapter.notifyDataSetChanged();
                updateSelectedSize();
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
