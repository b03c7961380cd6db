/*
 * Scans five kinds of reclaimable data and lists them as groups in an expandable list with
 * selectable items: running user processes, app caches, ad files named in a cache table,
 * thumbnails and empty folders. The user picks items and then frees them. onCreate builds the five
 * groups, one per type constant, and starts two scan chains. In one chain the process load starts
 * the cache scan. In the other the thumbnail scan starts the empty-folder scan, which starts the
 * ad scan. Each scan works on an Rx background scheduler, fills its group on the main thread and
 * calls onGroupScanned; after five calls the clean button becomes usable. Cleaning copies the
 * selected items on the main thread. A worker thread then deletes them, posts progress text and
 * group removals through the handler, records the cleaned size and opens the completion screen.
 */
package com.galnelix.cleanking.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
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
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.dao.AppCacheDao;
import com.galnelix.cleanking.dao.AppCacheQuery;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.settings.CacheWhiteList;
import com.galnelix.cleanking.settings.InstalledPackages;
import com.galnelix.cleanking.service.CoreService;
import com.galnelix.cleanking.util.AppUtil;
import com.galnelix.cleanking.util.ListUtils;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.RootUtils;
import com.galnelix.cleanking.util.Shell;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.util.ToastUtils;
import com.galnelix.cleanking.util.scan.FolderScanner;
import com.galnelix.cleanking.util.scan.ScanPaths;
import com.galnelix.cleanking.util.scan.ThumbnailScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 垃圾清理
 */
public class ActRubblishClean extends BaseActivity implements CoreService.CoreCallback {
    /**
     * The type constants double as positions in groups and in the list view, because onCreate adds
     * the groups in this order. A position matches its type only until cleaning starts removing
     * groups.
     */
    private static final int TYPE_MEM = 0;
    private static final int TYPE_CACHE = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_THUMB = 3;
    private static final int TYPE_USELESS = 4;


    /**
     * Filled in when the core service connects and cleared again when it disconnects.
     */
    private CoreService coreService;

    /**
     * Set only by onGroupScanned once all five groups have reported. clean refuses to run while it
     * is false.
     */
    private boolean scanFinished;

    /**
     * Fields with InjectView are filled by ActRubblishClean$$ViewInjector, which fails if any id
     * is missing from the layout.
     */
    @InjectView(R.id.tv_progress)
    TextView tvProgress;

    @InjectView(R.id.tv_suffix)
    TextView tvSuffix;

    @InjectView(R.id.textCounter)
    TextView counterView;

    // 可选清理文字
    @InjectView(R.id.tv_choose_clean)
    TextView tvChooseClean;

    // 清理按钮
    @InjectView(R.id.btn_clean)
    FrameLayout btnClean;
    /**
     * Label and spinner inside the clean button. When scanning finishes, the label changes to the
     * clean_immediately text and the spinner is hidden.
     */
    @InjectView(R.id.txt_btn_clean)
    TextView txtBtnClean;
    @InjectView(R.id.progress_btn_clean)
    ProgressBar progressBtnClean;

    // 扩展列表视图
    @InjectView(R.id.lv)
    ExpandableListView lv;

    /**
     * Created in onCreate. Every change to groups or their items is followed by
     * notifyDataSetChanged on it.
     */
    private ExpandAdapter adapter;


    /**
     * Holds the processes that got a memory item, which excludes system processes and this app.
     * While it is null, the next process load also gives the memory group a fresh item list.
     */
    private List<AppProcessInfo> processInfos;

    /**
     * Background steps read this list, but the shown code adds and removes groups only on the main
     * thread, directly or through handler posts.
     */
    private List<CleanGroup> groups = new ArrayList<CleanGroup>();
    /**
     * These are placeholders. onCreate replaces them with string resources before it builds the
     * groups, and their count sets how many groups there are.
     */
    private String[] groupTitles = new String[]{"内存加速", "缓存", "广告文件", "缩略图", "空文件夹"};
    /**
     * onCreate reads this array with the same index as groupTitles, so it needs at least as many
     * entries.
     */
    private int[] groupIcons = new int[]{
            R.drawable.list_big_memory, R.drawable.list_big_cache,
            R.drawable.list_big_add, R.drawable.list_big_thumbnail
            , R.drawable.list_big_folder
    };

    /**
     * Loaded in onCreate and shared as the icon of every ad item.
     */
    private Drawable addIcon = null;
    /**
     * Empty folders found by the last folder scan. clean copies all of them when the single
     * empty-folder item is selected.
     */
    private List<FolderScanner.FolderItem> folderItems = new ArrayList<FolderScanner.FolderItem>();
    /**
     * Incremented once for each group report in onGroupScanned. Reaching 5 ends the scan phase.
     */
    private int scanCount = 0;

    /**
     * Running byte total shown in the big counter. It is atomic because the thumbnail, cache and
     * ad scans add to it from background threads while the main thread adds process memory.
     * Cleaning never subtracts from it.
     */
    private AtomicLong totalSize = new AtomicLong(0L);

    /**
     * An interrupt is printed and swallowed, so the caller simply carries on after a shorter
     * pause.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when every item and every child of every item is selected. Example: a cache
     * group whose system cache item is checked but has one unchecked child gives false. A group
     * with no items, such as the thumbnail group, falls back to its allSelected flag.
     */
    private boolean isGroupSelected(CleanGroup group) {
        if (group.items.size() > 0) {
            for (CleanItem cleanItem : group.items) {
                if (!cleanItem.selected) {
                    return false;
                }
                for (CleanItem t : cleanItem.children) {
                    if (!t.selected) {
                        return false;
                    }
                }
            }
            return true;

        } else {
            return group.allSelected;
        }
    }

    /**
     * Runs on the worker thread that clean starts, working through memory, system cache, app
     * cache, ads, thumbnails and empty folders in that order. Each section ends by posting the
     * removal of its group, even when nothing in it was selected. Progress text is posted on every
     * 8th item and on the last one. Example: 20 items give updates at 8, 16 and 20.
     */
    private void cleanItems(final List<CleanItem> memories, final List<CleanItem> caches,
                    final List<CleanItem> systemCacheItems, final List<CleanItem> adItems,
                    List<FolderScanner.FolderItem> useless, boolean thumb) {
        // Sum of the sizes recorded during scanning, not bytes actually freed. Empty folders add
        // nothing. The thumbnail size is read before any group is removed, while its index holds.
        long cleanedSize = 0;
        final long thumbSize = groups.get(TYPE_THUMB).totalSize;

        // 清理内存
        if (memories.size() > 0) {
            // Each selected process's recorded memory is counted before the process is stopped by
            // pid and process name.
            int i = 0;
            for (CleanItem memory : memories) {
                cleanedSize += memory.size;
                i++;
                if (i % 8 == 0 || i == memories.size()) {
                    setProgressText(formatString(R.string.rubbish_clean_progress_memory, memory
                            .processInfo
                            .appName));
                    pauseBriefly();
                }

                // The force stop runs after the progress update, so the text names the process
                // that is about to be stopped.
                Shell.forceStopApp(thisContext, memory.processInfo.pid, memory.processInfo.processName);

            }
        }
        // The removal is only posted here. The group disappears later on the main thread, while
        // this loop has already moved on.
        removeGroupByType(TYPE_MEM);

        // 系统缓存Clean
        if (systemCacheItems.size() > 0) {
            // The system cache size is the sum of the app children that clean chose, counted
            // before anything is deleted.
            cleanedSize += ListUtils.sumLong(systemCacheItems, new ListUtils.LongConverter<CleanItem>() {
                @Override
                public long convert(CleanItem item) {
                    return item.size;
                }
            });

            setProgressText(getStringRes(R.string.rubbish_clean_progress_systemcache));
            // On a rooted device each package's cache directory is removed by shell under two
            // paths: the fixed /data/data path and one built from Environment.getDataDirectory.
            // The shell output is logged. Without root, AppUtil.freeStorage is called once for the
            // whole context instead of once per package.
            if (RootUtils.isRooted()) {
                for (CleanItem item : systemCacheItems) {
                    File data = new File("/data/data/" + item.cacheInfo.packageName + "/cache/");
                    File t = new File(Environment.getDataDirectory().getAbsolutePath() + "/" + item.cacheInfo.packageName + "/cache/");
                    Log.d("ShellUtils", "delete result:" + Shell.execShell(new String[]{

                            "rm -r " + data,
                            "rm -r " + t,}, true).output);
                }
            } else {

                AppUtil.freeStorage(thisContext);
            }
        }


        // clean cache
        if (caches.size() > 0) {
            // Cache item paths are relative to external storage, so the storage root is put in
            // front of them before the recursive delete.
            int i = 0;
            for (CleanItem cache : caches) {
                cleanedSize += cache.size;
                StorageUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cache.path));

                i++;
                if (i % 8 == 0 || i == caches.size()) {
                    setProgressText(formatString(R.string.rubbish_clean_progress_cache, cache.parent.title +
                            " " + cache.title));
                    pauseBriefly();
                }

            }
        }
        removeGroupByType(TYPE_CACHE);

        // clean ad
        if (adItems.size() > 0) {
            int i = 0;
            for (CleanItem item : adItems) {
                cleanedSize += item.size;
                StorageUtils.deletePath(item.path);
                i++;
                if (i % 8 == 0 || i == adItems.size()) {
                    setProgressText(formatString(R.string.rubbish_clean_progress_ad, item.title));
                    pauseBriefly();
                }

            }
        }
        removeGroupByType(TYPE_AD);

        // clean thumb
        if (thumb) {
            cleanedSize += thumbSize;
            setProgressText(getStringRes(R.string.rubbish_clean_progress_thumb));
            StorageUtils.deletePath(Environment.getExternalStorageDirectory() + ThumbnailScanner.thumbnailDir);
            pauseBriefly();
        }
        pauseBriefly();
        removeGroupByType(TYPE_THUMB);

        // clean useless
        if (useless.size() > 0) {
            int i = 0;
            for (FolderScanner.FolderItem folderItem : useless) {
                StorageUtils.deleteRecursively(folderItem.file);
                i++;
                if (i % 8 == 0 || i == useless.size()) {
                    setProgressText(formatString(R.string.rubbish_clean_progress_folder, folderItem.file
                            .getAbsolutePath()));
                    pauseBriefly();
                }
            }
        }
        removeGroupByType(TYPE_USELESS);

        // history
        CleanSizeHistoryDao.getInstance().addSize(cleanedSize);

        // complete
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCleanFinished();
            }
        });


    }

    /**
     * Looks a group up by type, not by position, because each earlier removal shifts the positions
     * of the groups after it. If no group of that type is left, only the list is refreshed.
     */
    private void removeGroupByType(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CleanGroup group = CollectionHelper.firstOrNull(groups, obj -> obj.type == type);
                if (group != null) {
                    groups.remove(group);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts calls no matter which type reports, so five reports from any groups finish the scan
     * phase.
     */
    private void onGroupScanned(int type) {
        scanCount++;
        // 五个分组全部扫描完成
        if (scanCount >= 5) {
            updateSelectedSize();
            tvProgress.setText("");
            if (groups.get(TYPE_AD).items.size() > 0) {
                lv.expandGroup(TYPE_AD, false);
            }
            if (groups.get(TYPE_USELESS).items.size() > 0) {
                lv.expandGroup(TYPE_USELESS, false);
            }
            lv.expandGroup(TYPE_CACHE, true);

            scanFinished = true;
            txtBtnClean.setText(R.string.clean_immediately);
            progressBtnClean.setVisibility(View.INVISIBLE);
            updateCounter();
        }
    }

    /**
     * Both are filled by loadRunningProcesses and then read by the background mapping step and by
     * getRunningProcesses.
     */
    ActivityManager activityManager = null;
    PackageManager packageManager = null;

    /**
     * Each check can only raise the result to true, so the chain acts as one big OR and its order
     * does not matter. Most checks are prefix tests; two test for a substring anywhere in the
     * name. Example: "org.example.launcher2" contains ".launcher" and gives true. The list also
     * matches this app's own package prefix. scanCaches uses this to drop packages before their
     * cache sizes are loaded.
     */
    public static boolean isSystemPackage(String packageName) {
        boolean isSystemApp = false;
        isSystemApp = packageName.startsWith("com.android");
        isSystemApp = packageName.startsWith("com.google") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.htc") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.sonyericsson") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.sony") ? true : isSystemApp;
        isSystemApp = packageName.contains("com.sonymobile.") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.adobe") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.huawei") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.cyanogenmod") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.miui") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.facebook") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.qualcomm") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.mediatek") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.lenovo") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.samsung") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.motorola") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.zte") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.meizu") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.twitter") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.lg") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.rockchip") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.spreadtrum") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.asus") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.dell") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.philips") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.haier") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.aigo") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.sharp") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.oppo") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.10moons") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.nvidia") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.nook") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.lephone") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.hisense") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.opda") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("cn.opda") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.galnelix.cleanking") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.gionee.") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.chartboost.") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("org.simalliance.openmobileapi.") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.aquariumvk.aquariumvk") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.mobile") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("android.res.overlay") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.waterfalllivewall.rounderwallpaperlive") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.dashi") ? true : isSystemApp;
        isSystemApp = packageName.startsWith("com.sec") ? true : isSystemApp;
        isSystemApp = packageName.contains(".launcher") ? true : isSystemApp;
        isSystemApp = packageName.contains("sony") ? true : isSystemApp;

        return isSystemApp;
    }

    /**
     * Posts to the handler, so worker and Rx background threads can call it; the text is set later
     * on the main thread.
     */
    private void setProgressText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvProgress.setText(text);
            }
        });
    }

    /**
     * Blocks whichever thread calls it for 20 ms. It is called from the clean worker and from the
     * ad-scan subscriber.
     */
    private void pauseBriefly() {
        sleep(20L);
    }

    /**
     * Opens the completion screen with the success text, then closes this screen.
     */
    private void onCleanFinished() {
        ActCleanMemoryComplete.start(thisContext, getStringRes(R.string.rubbish_clean_success), true);
        finish();
    }

    /**
     * A failure to get either service is swallowed here, and the later steps use whatever was
     * assigned. The process list is produced and mapped on the computation scheduler, and the
     * memory group is then filled on the main thread.
     */
    private void loadRunningProcesses() {
        try {
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = ActRubblishClean.this.getApplicationContext().getPackageManager();
        } catch (Exception ex) {
        }

        runningProcessesObservable()
                .subscribeOn(Schedulers.computation())
                .map(infos -> {
                    List<AppProcessInfo> appProcessInfoList = new ArrayList<AppProcessInfo>();

                    // Each running process becomes one AppProcessInfo, whatever its package lookup
                    // turns up. Its memory is measured after the lookup whether or not the lookup
                    // failed.
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        AppProcessInfo processInfo = new AppProcessInfo(info.processName, info.pid,
                                info.uid);
                        try {
                            ApplicationInfo appInfo;
                            // The cached installed-package table is tried first. The package
                            // manager lookup by process name throws NameNotFoundException for
                            // names that are not package names, such as "pkg:remote".
                            PackageInfo packageInfo = InstalledPackages.getInstance().getPackageInfo(info
                                    .processName);
                            if (packageInfo != null) {
                                appInfo = packageInfo.applicationInfo;
                            } else {
                                appInfo = packageManager.getApplicationInfo(info.processName, 0);
                            }
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                // 系统应用
                                processInfo.isSystem = true;
                            } else {
                                // 非系统应用
                                processInfo.isSystem = false;

                            }

                            Drawable dr = appInfo.loadIcon(packageManager);
                            String appName = appInfo.loadLabel(packageManager).toString();
                            processInfo.icon = dr;
                            processInfo.appName = appName;
                        } catch (PackageManager.NameNotFoundException e) {
                            /*
                             * 系统中查询不到应用信息时，查找父进程对应的图标，
                             * 找不到则使用默认图标
                             */
                            Drawable dr = null;
                            // For a name like "com.example.app:remote", the part before the colon
                            // is matched against the process names of installed apps to borrow the
                            // parent app's icon.
                            if (info.processName.indexOf(":") != -1) {// 有“：”字符
                                String processHead = info.processName.split(":")[0];
                                ApplicationInfo parentProcessInfo = findApplicationInfo(processHead);
                                if (parentProcessInfo != null) {
                                    dr = parentProcessInfo.loadIcon(packageManager);
                                }
                            }

                            // When nothing was found, the launcher icon is used. The process is
                            // also marked as system, so the memory group skips it later.
                            if (dr == null) {
                                dr = context.getResources().getDrawable(R.drawable.ic_launcher);
                            }

                            processInfo.icon = dr;
                            processInfo.isSystem = true;
                            processInfo.appName = info.processName;
                        } catch (final Exception ex) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showLongToast(context, "获取系统进程出错：" + ex.getMessage());
                                }
                            });

                        }

                        // Asks for one pid, so the result array has one entry. Total private dirty
                        // is reported in kilobytes, and multiplying by 1024 gives bytes. Example:
                        // 51200 KB becomes 52,428,800 bytes.
                        Debug.MemoryInfo[] infoArray = activityManager.getProcessMemoryInfo(new int[]{
                                info.pid});

                        long memory = infoArray[0].getTotalPrivateDirty() * 1024;
                        processInfo.memory = memory;
                        appProcessInfoList.add(processInfo);
                    }

                    return appProcessInfoList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appProcessInfos -> {
                    // Runs on the main thread. The memory group is emptied and refilled with one
                    // selected item for each non-system process other than this app, and each item
                    // adds its bytes to the group total and to the running total.
                    CleanGroup group = groups.get(TYPE_MEM);
                    if (processInfos == null) {
                        processInfos = new ArrayList<AppProcessInfo>();
                        group.items = new ArrayList<CleanItem>();
                    }

                    group.items.clear();
                    processInfos.clear();

                    group.totalSize = 0L;
                    int i = 0;
                    for (final AppProcessInfo appProcessInfo : appProcessInfos) {
                        if (appProcessInfo.isSystem) {
                            continue;
                        }
                        if (appProcessInfo.processName.equals(getPackageName())) {
                            continue;
                        }

                        processInfos.add(appProcessInfo);

                        CleanItem item = new CleanItem(group, appProcessInfo.appName, appProcessInfo.icon);
                        item.selected = true;
                        item.size = appProcessInfo.memory;
                        item.processInfo = appProcessInfo;
                        group.items.add(item);
                        group.totalSize += item.size;
                        totalSize.addAndGet(item.size);

                        i++;
                        // Counter refreshes are scheduled every 5 items after 30 ms, with a final
                        // one after 50 ms. updateCounter posts again, so each refresh shows the
                        // total at the moment it runs.
                        if (i % 5 == 0) { // Update every 5 items
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateCounter();
                                }
                            }, 30);
                        }
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCounter();
                        }
                    }, 50);

                    // Marking the group loaded replaces its header spinner with the check box on
                    // the next refresh.
                    group.loaded = true;

                    // 将大的app排列在前面
                    Collections.sort(group.items, new Comparator<CleanItem>() {
                        @Override
                        public int compare(CleanItem clean, CleanItem clean2) {
                            return Long.compare(clean2.size, clean.size);
                        }
                    });
                    adapter.notifyDataSetChanged();

                    // Reports the memory group first and only then starts the cache scan, so both
                    // steps happen on the main thread in this order. The error path only shows a
                    // toast.
                    onGroupScanned(TYPE_MEM);
                    scanCaches();
                    logScanStep("Start Scancache");
                }, e -> ToastUtils.showLongToast(thisContext, formatString(R.string.rubbish_clean_cache_error, e
                        .getMessage())));


    }

    /**
     * Walks every installed application, including the ones covered by GET_UNINSTALLED_PACKAGES,
     * and returns the first whose processName equals the argument. It returns null for a null name
     * or when nothing matches. Each call queries the package manager again.
     */
    public ApplicationInfo findApplicationInfo(String processName) {
        if (processName == null)
            return null;

        List<ApplicationInfo> appInfoList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo appInfo : appInfoList) {
            if (processName.equals(appInfo.processName)) {
                return appInfo;
            }
        }

        return null;
    }

    /**
     * Set to the current time each time scanCaches starts.
     */
    public long cacheScanTime = 0L;

    /**
     * The candidate list is built on the calling thread, which is the main thread when the process
     * load starts it. System packages are dropped first, then whitelisted and non-matching apps.
     * When no candidate is left, the cache group is reported at once as loaded and empty, with a
     * total of 0.
     */
    private void scanCaches() {

        cacheScanTime = System.currentTimeMillis();

        final List<PackageInfo> packageInfoList = InstalledPackages.getInstance().getInstalledPackages();
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfo appInfo = InstalledPackages.getInstance().createScannedApp(packageInfo);
            if (appInfo != null && !isSystemPackage(appInfo.packageName)) {
                list.add(appInfo);
            }
        }

        final List<AppInfo> scanList = CollectionHelper.filter(list,
                obj -> {
                    // The predicate rejects null entries and whitelisted packages. It keeps only
                    // apps where isUserApp(flags) holds and both enabledFlag and systemFlag
                    // are false.
                    if (obj == null)
                        return false;
                    if (CacheWhiteList.getInstance().isWhiteListed(obj.packageName)) {
                        return false;
                    }
                    return PackageSizeUtils.isUserApp(obj.flags) && !obj.enabledFlag && !obj.systemFlag;
                });

        if (scanList.size() == 0) {
            CleanGroup group = groups.get(TYPE_CACHE);
            if (group.items == null) {
                group.items = new ArrayList<CleanItem>();
            } else {
                group.items.clear();
            }
            group.allSelected = false;
            group.loaded = true;
            group.totalSize = ListUtils.sumLong(group.items, new ListUtils.LongConverter<CleanItem>() {
                @Override
                public long convert(CleanItem item) {
                    return item.size;
                }
            });

            adapter.notifyDataSetChanged();

            onGroupScanned(TYPE_CACHE);
            return;
        }

        // io pipeline: collect the candidates into one list, load their cache sizes, keep and sort
        // the apps that have bytes, attach per-path cache entries, and build the items. The main
        // thread then installs the result.
        Observable.fromIterable(scanList)
                .subscribeOn(Schedulers.io())
                .toList()
                .flatMap(infos -> {
                    return PackageSizeUtils.loadCacheSizes(thisContext, infos);
                })
                .map(appInfos -> {
                    // Keeps only apps whose loaded totalBytes is above zero and sorts them by
                    // totalBytes, largest first.
                    List<AppInfo> rets = new ArrayList<AppInfo>();
                    for (AppInfo info : appInfos) {
                        if (info.totalBytes > 0) {
                            rets.add(info);
                        }
                    }
                    System.out.println("=====scanCache===== map(list === rets size:" + rets.size());
                    Collections.sort(rets, new Comparator<AppInfo>() {
                        @Override
                        public int compare(AppInfo lhs, AppInfo rhs) {
                            return Long.compare(rhs.totalBytes, lhs.totalBytes);
                        }
                    });


                    return rets;
                })
                .map(appInfos -> {
                    System.out.println("=====scanCache===== map(list === list size:" + appInfos.size());

                    for (AppInfo appInfo : appInfos) {
                        // Paths from the cache table are relative to external storage and are
                        // measured on disk here. Entries without a path keep the size they already
                        // carry, and any entry at zero is then dropped.
                        List<AppCacheInfo> cacheList = AppCacheQuery.getInstance().queryAppCache(appInfo.packageName, true);
                        for (AppCacheInfo cacheInfo : cacheList) {
                            if (!TextUtils.isEmpty(cacheInfo.path)) {
                                cacheInfo.size = StorageUtils.getFileSize(new File(Environment
                                        .getExternalStorageDirectory().getAbsolutePath() + cacheInfo.path));
                            }
                        }

                        List<AppCacheInfo> availableCacheList = CollectionHelper.filter(cacheList,
                                obj -> obj.size > 0);

                        appInfo.cacheInfos = availableCacheList;
                    }

                    System.out.println("=====scanCache===== CollectionHelper.filter  cacheInfoList size:" + appInfos.size());

                    return appInfos;
                })
                .map(appInfos -> {
                    System.out.println("=====scanCache===== start groups.get" + appInfos.size());
                    // 获取相应的系统缓存和应用缓存
                    CleanGroup group = groups.get(TYPE_CACHE);
                    List<CleanItem> systemCacheItemList = new ArrayList<CleanItem>();
                    // The system cache item is always created, even with no children, so index 0
                    // of the group is always the system item.
                    CleanItem systemCacheItem = new CleanItem(group, getStringRes(R.string.rubbish_clean_system_cache), getResources().getDrawable(R.drawable.list_small_system));
                    systemCacheItemList.add(systemCacheItem);

                    List<CleanItem> appItemList = new ArrayList<CleanItem>();
                    int i = 0;
                    systemCacheItem.isSystemItem = true;
                    for (AppInfo appInfo : appInfos) {
                        CleanItem appItem = new CleanItem(group, appInfo.label.toString(), appInfo.icon);

                        // Called on the io thread. The progress text and counter are refreshed
                        // every 8th app and for the last app, each time followed by a 20 ms sleep.
                        i++;
                        if (i % 8 == 0 || i == appInfos.size()) {
                            setProgressText(formatString(R.string.deep_clean_scanning_cache, appInfo.label));
                            updateCounter();
                            sleep(20);

                        }

                        // 应用缓存选中状态
                        appItem.selected = true;

                        // Every app that reaches this step already has totalBytes above zero, so
                        // each app with stats becomes a child. Those bytes go into both the system
                        // item and the running total.
                        if (appInfo.stats != null) {
                            systemCacheItem.size += appInfo.totalBytes;

                            if (appInfo.totalBytes > 0) {
                                CleanItem tmp = new CleanItem(group, appInfo.label.toString(), appInfo.icon);
                                tmp.parent = systemCacheItem;
                                tmp.size = appInfo.totalBytes;
                                // Not checkable, so SubItemAdapter hides this child's check box.
                                // It follows the selection of the system item or the group header
                                // instead.
                                tmp.checkable = false;
                                tmp.cacheInfo = appInfo;
                                systemCacheItem.children.add(tmp);
                                totalSize.getAndAdd(appInfo.totalBytes);
                            }
                        }

                        appItemList.add(appItem);
                        appItem.children = new ArrayList<CleanItem>();

                        if (appInfo.cacheInfos != null && appInfo.cacheInfos.size() > 0) {
                            for (AppCacheInfo cacheInfo : appInfo.cacheInfos) {
                                // for sub items
                                CleanItem child = new CleanItem(group, cacheInfo.desc, appItem.icon);
                                child.parent = appItem;
                                child.size = cacheInfo.size;
                                child.selected = true;
                                child.path = cacheInfo.path;

                                // Zero-size children are skipped, and the app item's size is the
                                // sum of the children it keeps. Example: entries of 3 MB and 0
                                // give one child and a size of 3 MB.
                                if (child.size > 0) {
                                    appItem.size += child.size;
                                    appItem.children.add(child);
                                    totalSize.getAndAdd(child.size);
                                }
                            }
                        }
                    }

                    Collections.sort(systemCacheItem.children, new Comparator<CleanItem>() {
                        @Override
                        public int compare(CleanItem lhs, CleanItem rhs) {
                            return Long.compare(rhs.size, lhs.size);
                        }
                    });

                    // Apps with no nonzero path entry are dropped here, although their bytes are
                    // already inside the system item.
                    appItemList = CollectionHelper.filter(appItemList, obj -> obj.size > 0);

                    Collections.sort(appItemList, new Comparator<CleanItem>() {
                        @Override
                        public int compare(CleanItem lhs, CleanItem rhs) {
                            return Long.compare(rhs.size, lhs.size);
                        }
                    });

                    setProgressText("");
                    System.out.println("=====scanCache===== systemCacheItem, appItems count :  " + appItemList.size());
                    // The subscriber reads this array by position: index 0 is the system item and
                    // index 1 is the app list. Both sides must keep that order.
                    return new Object[]{systemCacheItem, appItemList};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objects -> {

                    System.out.println("=====scanCache===== start Group group = groups.get   list count:  " + objects.length);
                    // Installs the system item first and the app items after it. clean reads index
                    // 0 as the system cache item.
                    CleanGroup group = groups.get(TYPE_CACHE);
                    if (group.items == null) {
                        group.items = new ArrayList<CleanItem>();
                    } else {
                        group.items.clear();
                    }


                    System.out.println("=====scanCache===== start List<Item> appItems  group.list count: " + group.items.size());
                    CleanItem systemCacheItem = (CleanItem) objects[0];
                    List<CleanItem> appItemList = (List<CleanItem>) objects[1];
                    group.items.add(systemCacheItem);
                    group.items.addAll(appItemList);

                    // allSelected is left false here even though the items are selected. The
                    // header works its check state out from the items. The group total sums the
                    // system item and every app item.
                    group.allSelected = false;
                    group.loaded = true;
                    group.totalSize = ListUtils.sumLong(group.items, new ListUtils.LongConverter<CleanItem>() {
                        @Override
                        public long convert(CleanItem item) {
                            return item.size;
                        }
                    });

                    adapter.notifyDataSetChanged();
                    System.out.println("=====scanCache===== end adapter.notifyDataSetChanged ");
                    onGroupScanned(TYPE_CACHE);
                }, e -> {
                    ToastUtils.showLongToast(thisContext, formatString(R.string.rubbish_clean_cache_error, e
                            .getMessage()));
                    // A failed scan still reports the group, empty, so scanCount reaches 5.
                    groups.get(TYPE_CACHE).loaded = true;
                    adapter.notifyDataSetChanged();
                    onGroupScanned(TYPE_CACHE);
                });

    }

    /**
     * observeOn before map moves the file checks to the computation scheduler. Every entry from
     * the ad cache table is measured under external storage, and only files with bytes become
     * items. Those items are selected and start with no group, which the main thread fills in
     * later.
     */
    private void scanAdFiles() {
        Observable.just(1)
                .observeOn(Schedulers.computation())
                .map(integer -> {
                    final List<CleanItem> cleanItemList = new ArrayList<CleanItem>();
                    for (final AppCacheInfo adCacheInfo : AppCacheDao.getInstance().queryAppCacheInfos(true)) {
                        File adFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + adCacheInfo.path);
                        long len = StorageUtils.getFileSize(adFile);
                        if (len > 0) {
                            CleanItem item = new CleanItem(null, adCacheInfo.desc, addIcon);
                            item.path = adFile.getAbsolutePath();
                            item.size = len;
                            item.selected = true;
                            totalSize.addAndGet(item.size);
                            updateCounter();

                            cleanItemList.add(item);
                        }
                    }

                    // Largest file first, using memoryComparator.
                    Collections.sort(cleanItemList, memoryComparator);

                    return cleanItemList == null ? emptyItems : cleanItemList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cleanItemList -> {
                    // Runs on the main thread. A progress line is posted for every 8th item and
                    // for the last, each followed by a 20 ms pause, before the group is filled.
                    // Example: 10 items give two updates.
                    if (cleanItemList != emptyItems) {
                        if (cleanItemList.size() > 0) {
                            int j = 0;
                            for (CleanItem item : cleanItemList) {
                                j++;
                                if (j % 8 == 0 || j == cleanItemList.size()) {
                                    setProgressText(formatString(R.string.rubbish_clean_scanning_ad, item.path));
                                    pauseBriefly();
                                }

                            }
                        }
                    }

                    // 更新ad数据
                    final CleanGroup group = groups.get(TYPE_AD);
                    // Items were created on the background thread without a group, so they are
                    // linked to the ad group here on the main thread.
                    ListUtils.forEach(cleanItemList, new ListUtils.Callback<CleanItem>() {
                        @Override
                        public void call(CleanItem item) {
                            item.group = group;
                        }
                    });
                    group.items = cleanItemList;
                    group.totalSize = ListUtils.sumLong(group.items, new ListUtils.LongConverter<CleanItem>() {
                        @Override
                        public long convert(CleanItem item) {
                            return item.size;
                        }
                    });
                    group.loaded = true;

                    adapter.notifyDataSetChanged();

                    // The ad group is the last step of the thumbnail, empty-folder and ad chain.
                    onGroupScanned(TYPE_AD);
                }, e -> ToastUtils.showLongToast(thisContext, formatString(R.string.rubbish_clean_scanning_ad_error,
                        e.getMessage())));
    }

    /**
     * Sizes are added to the running total on the io thread as each batch arrives. The thumbnail
     * group never gets items: it holds only a byte total, and its selection lives in allSelected.
     * After it reports, the empty-folder scan starts.
     */
    private void scanThumbnails() {
        ThumbnailScanner.loadThumbnails()
                .subscribeOn(Schedulers.io())
                .doOnNext(thumbnailInfos -> {
                    for (ThumbnailScanner.ThumbnailInfo thumbnailInfo : thumbnailInfos) {
                        totalSize.addAndGet(thumbnailInfo.size);
                        updateCounter();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(thumbnailInfos -> {
                    // 更新缩略图数据
                    CleanGroup group = groups.get(TYPE_THUMB);
                    group.totalSize = ListUtils.sumLong(thumbnailInfos, new ListUtils.LongConverter<ThumbnailScanner
                            .ThumbnailInfo>() {
                        @Override
                        public long convert(ThumbnailScanner.ThumbnailInfo item) {
                            return item.size;
                        }
                    });
                    group.loaded = true;
                    adapter.notifyDataSetChanged();

                    onGroupScanned(TYPE_THUMB);

                    // 继续扫描空文件夹
                    scanEmptyFolders();
                }, e -> ToastUtils.showLongToast(thisContext, formatString(R.string.rubbish_clean_scanning_thumb_error,
                        e.getMessage())));
    }

    /**
     * Cancelled in onDestroy when it has been set.
     */
    ScanEmptyFoldersTask scanTask = null;

    /**
     * Looks only at the direct subfolders of a fixed set of folders under external storage, so
     * deeper empty folders are not found. The result is handed to the main thread, which fills the
     * empty-folder group and then starts the ad scan.
     */
    private void scanEmptyFolders() {

        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map(integer -> {

                    System.out.println("scanempty.map start");
                    List<File> fileList = null;

                    SharedPreferences preferences = ActRubblishClean.this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
                    String sFolderScanPaths = preferences.getString("sFolderScanPaths", "");
                    String[] mainFolders = new String[]{
                            "/Sonnenblume", "/BaiduAs674819ba", "/download", "/tencent/QQfile_recv",
                            "/ExtractedApks", "/DCIM", "/ttpod/song", "/TBS", "/Music", "/video",
                            "/.estrongs/recycle", "/gifshow", "/BaiduTranslate", "/baidu/searchbox/aps/download", "/baidu/searchbox/safeurl",
                            "/BaiduTranslate/db", "/.ummm", "/Android/data/com.hlhy.racing.demo/files/racing", "/Android/data/com.tencent.mobileqq/qzone/video_cache/",
                            "/Android/data/com.pbz.graprag.zzpc/lpnffrgf", "/Android/data/com.bbk.appstore/files", "/Android/data/com.pbz.graprag.zzpc.lpnq",
                            "/Android/data/com.xiaomi.market/files/Download/apks", "/DCIM/100ANDRO", "/tencent/MobileQQ/shortvideo/", "/tencent/msflogs/com/tencent/mobileqq",
                            "/com", "/tencent/MicroMsg/Download", "/360Browser/download", "/baofeng/download", "/ucdownlads/videodata",
                            "/android/data/com.ucmobile", "/Android/data/com.xunlei.kankan/", "/Android/data/com.cto51.student/edu_51cto",
                            "/Android/data/com.tencent.qqlive/cache/download", "/youku", "/youkucache"
                    };

                    System.out.println("scanempty.map get mainFolders");
                    try {
                        for (String folder : mainFolders) {
                            File parentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
                            if (parentFolder == null || !parentFolder.exists()) continue;
                            // 遍历父目录的一级所有子文件夹
                            File[] subFolders = parentFolder.listFiles();
                            // A plain file or an unreadable folder lists nothing.
                            if (subFolders == null) continue;

                            for (File file : subFolders) {
                                if (file == null || !file.isDirectory()) {
                                    continue;
                                }
                                System.out.println("doInBackground :" + file.getAbsolutePath());
                                try {
                                    File[] files = file.listFiles();
                                    // A null listing counts as empty too. That is what listFiles
                                    // returns for a folder it cannot read.
                                    if (files == null || files.length == 0) {
                                        // 空文件夹
                                        if (fileList == null) {
                                            fileList = new ArrayList<File>();
                                        }
                                        fileList.add(file);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    System.out.println("scanempty.map get filelist fileListCount " + (fileList != null ? fileList.size() : 0));
                    // Returns the shared emptyFolders list when nothing was found, so the
                    // subscriber can detect that case by identity.
                    return fileList == null ? emptyFolders : fileList;

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> {

                    System.out.println("scanempty.map go subscribe");
                    // folderItems is replaced by the new findings. The group gets at most one
                    // item, whose size is the number of folders found. Example: 4 empty folders
                    // give one selected item with size 4.
                    List<FolderScanner.FolderItem> folderItemList = new ArrayList<FolderScanner.FolderItem>();
                    folderItems.clear();


                    CleanGroup group = groups.get(TYPE_USELESS);
                    group.items.clear();
                    if (folders != emptyFolders && folders.size() > 0) {
                        System.out.println("scanempty.map go into add  folders");
                        try {
                            folderItemList = CollectionHelper.map(folders,
                                    file -> new FolderScanner.FolderItem(file));

                            folderItems.addAll(folderItemList);

                            CleanItem item = new CleanItem(group, getStringRes(R.string.rubblish_clean_useless_folder)
                                    , getResources().getDrawable(R.drawable.list_small_folde));
                            // The total stays 0 because the item counts folders, not bytes. The
                            // group header shows no size for this type.
                            group.totalSize = 0L;
                            item.selected = true;
                            item.size = folders.size();
                            group.items.add(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    System.out.println("scanempty.map go into add  success ");
                    group.loaded = true;
                    System.out.println("scanempty.map go after group.loadComplete ");
                    adapter.notifyDataSetChanged();

                    logScanStep("EmptyFolders");

                    // Reports the empty-folder group and then starts the ad scan, which is the
                    // last scan in this chain.
                    onGroupScanned(TYPE_USELESS);
                    System.out.println("scanempty.map go after notifyLoadSuccess ");
                    // 继续扫描广告文件
                    scanAdFiles();

                }, e -> ToastUtils.showLongToast(thisContext,
                        formatString(R.string.rubbish_clean_scanning_empty_folder_error, e.getMessage())));
    }

    /**
     * Posts with no delay so background threads can call it. The total is read when the post runs,
     * not when it was queued.
     */
    private void updateCounter() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = StorageUtils.formatMegabytes(totalSize.get());
                counterView.setText(text);
            }
        }, 0L);
    }

    /**
     * Sums the bytes that would be cleaned. Empty folders are skipped because they are counted,
     * not sized. Thumbnails count as a whole when allSelected is set. An item with children adds
     * only its selected children, since its own size is their sum. Example: an app of 5 MB with
     * children of 3 and 2 MB, only the first checked, adds 3 MB.
     */
    private void updateSelectedSize() {
        long size = 0;
        for (CleanGroup group : groups) {
            if (group.type == TYPE_USELESS) {
                continue;
            }

            if (group.type == TYPE_THUMB) {
                if (group.allSelected) {
                    size += group.totalSize;
                }
                continue;
            }
            for (CleanItem item : group.items) {
                if (item.children.isEmpty()) {
                    if (item.selected) {
                        size += item.size;
                    }
                    continue;
                }

                for (CleanItem child : item.children) {
                    if (child.selected) {
                        size += child.size;
                    }
                }

            }
        }

        tvChooseClean.setText(formatString(R.string.rubbish_clean_select, StorageUtils.formatSize(size)));
    }

    @Override
    public void onScanStarted(Context context) {

    }

    @Override
    public void onScanProgressUpdated(Context context, int progress, int total) {

    }

    @Override
    public void onCleanCompleted(Context context, long size) {

    }

    /**
     * Fills the memory group the same way the loadRunningProcesses subscriber does, but from the
     * core service's results. It reports the memory group and does not start the cache scan.
     */
    @Override
    public void onScanCompleted(Context context, List<AppProcessInfo> appProcessInfos) {
        CleanGroup group = groups.get(TYPE_MEM);
        if (processInfos == null) {
            processInfos = new ArrayList<AppProcessInfo>();
            group.items = new ArrayList<CleanItem>();
        }

        group.items.clear();
        processInfos.clear();

        group.totalSize = 0L;
        int i = 0;
        for (final AppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.isSystem) {
                continue;
            }
            if (appProcessInfo.processName.equals(getPackageName())) {
                continue;
            }

            processInfos.add(appProcessInfo);

            CleanItem item = new CleanItem(group, appProcessInfo.appName, appProcessInfo.icon);
            item.selected = true;
            item.size = appProcessInfo.memory;
            item.processInfo = appProcessInfo;
            group.items.add(item);
            group.totalSize += item.size;
            totalSize.addAndGet(item.size);

            i++;
            if (i % 5 == 0) { // Update every 5 items
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCounter();
                    }
                }, 30);
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCounter();
            }
        }, 50);

        group.loaded = true;

        // 将大的app排列在前面
        Collections.sort(group.items, new Comparator<CleanItem>() {
            @Override
            public int compare(CleanItem clean, CleanItem clean2) {
                return Long.compare(clean2.size, clean.size);
            }
        });
        adapter.notifyDataSetChanged();

        onGroupScanned(TYPE_MEM);
        logScanStep("Start Scancache");
    }

    @Override
    public void onCleanStarted(Context context) {

    }

    /**
     * Clicks are refused until the scan phase has finished. The selections are copied into fresh
     * lists on the main thread before the worker starts, and the worker gets only those lists plus
     * the thumbnail flag.
     */
    @OnClick(R.id.btn_clean)
    void clean(View view){
        if (!scanFinished) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.rubbish_clean_uncomplete_scan));
            return;
        }
        List<CleanItem> memories = CollectionHelper.filter(groups.get(TYPE_MEM).items,
                obj -> obj.selected);
        List<CleanItem> caches = new ArrayList<CleanItem>();
        List<CleanItem> systemCacheItems = new ArrayList<CleanItem>();
        List<CleanItem> adItems = new ArrayList<CleanItem>();
        List<FolderScanner.FolderItem> useless = new ArrayList<FolderScanner.FolderItem>();
        // The thumbnail group has no items, so its selection is only the allSelected flag.
        boolean thumb = groups.get(TYPE_THUMB).allSelected;

        CleanGroup group = groups.get(TYPE_CACHE);
        // The cache group is read whenever it holds the system cache item, alone or with app items.
        // Item 0 is always the system cache item.
        if (group.items.size() > 0) {
            // first system cache
            CleanItem systemItem = group.items.get(0);
            // System cache children are not checkable one by one, so all of them are taken exactly
            // when the system item itself is selected.
            if (systemItem.selected) {
                systemCacheItems.addAll(systemItem.children);
            }

            List<CleanItem> appItems = ListUtils.subList(group.items, 1, group
                    .items.size() - 1);
            // Only the selected children of each app item are collected. The app item's own flag
            // is not checked here.
            for (CleanItem item : appItems) {
                List<CleanItem> subItems = CollectionHelper.filter(item.children,
                        obj -> obj.selected);
                caches.addAll(subItems);
            }

        }

        // The single empty-folder item stands for every folder found, so selecting it takes the
        // whole folderItems list.
        if (groups.get(TYPE_USELESS).items.size() > 0 && groups.get(TYPE_USELESS).items.get(0).selected) {
            useless.addAll(folderItems);
        }
        adItems.addAll(CollectionHelper.filter(groups.get(TYPE_AD).items,
                obj -> obj.selected));

        // When nothing is selected, a toast is shown and the button is enabled again.
        if (memories.size() == 0 && caches.size() == 0 && systemCacheItems.size() == 0 && adItems.size() == 0 && useless.size() ==
                0
                && !thumb) {
            ToastUtils.showToast(thisContext, getStringRes(R.string.select_lessthenone));
            view.setEnabled(true);
            return;
        }

        // Clearing loaded on every group shows the header spinners in place of the check boxes
        // while cleaning runs. Groups are collapsed by position, which still matches type at this
        // point.
        ListUtils.forEachIndexed(groups, new ListUtils.IndexedCallback<CleanGroup>() {
            @Override
            public void call(int i, CleanGroup cleanGroup) {
                cleanGroup.loaded = false;
                lv.collapseGroup(i);
            }
        });
        adapter.notifyDataSetChanged();

        txtBtnClean.setText(R.string.cleanning);
        // Disabling the button stops a later tap from starting a second worker.
        // DebouncingOnClickListener only drops taps that come in quick succession.
        view.setEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                cleanItems(memories, caches, systemCacheItems, adItems, useless, thumb);
            }
        }).start();
    }

    /**
     * Called inside runningProcessesObservable, so it runs on the computation scheduler that
     * loadRunningProcesses subscribes on.
     */
    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        return activityManager.getRunningAppProcesses();
    }

    /**
     * Opens the deep clean screen and closes this one.
     */
    @OnClick(R.id.btn_deep_clean)
    void deepClean(){
        startActivity(new Intent(thisContext, ActDeepClean.class));
        finish();
    }

    /**
     * Emits the process list once and completes. When the list is null it completes without
     * emitting, so the map and the memory-group subscriber do not run.
     */
    public Observable<List<ActivityManager.RunningAppProcessInfo>> runningProcessesObservable() {
        return Observable.create(emitter -> {
            List<ActivityManager.RunningAppProcessInfo> infoList = getRunningProcesses();
            if (infoList != null) {
                emitter.onNext(infoList);
            }
            emitter.onComplete();
        });
    }

    /**
     * The body is empty, so calls to it have no effect.
     */
    public void logScanStep(String step) {
    }

    /**
     * Holds the views of one item row, including a nested ListView that shows the item's children.
     */
    protected class ChildViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private TextView sizeView;
        private ImageView checkView;
        private ListView subList;
        private ViewGroup root;

        public ChildViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_sub_title);

            sizeView = (TextView) view.findViewById(R.id.tv_size);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
            subList = (ListView) view.findViewById(R.id.lv);
            root = (ViewGroup) view.findViewById(R.id.root);
        }
    }

    protected class SubItemViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private TextView sizeView;
        private ImageView checkView;


        public SubItemViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            subtitle = (TextView) view.findViewById(R.id.tv_sub_title);

            sizeView = (TextView) view.findViewById(R.id.tv_size);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
        }

    }

    /**
     * The progress bar shows in place of the check box while the group is not loaded.
     */
    protected class GroupViewHolder {
        private View dividerTop;
        private LinearLayout root;
        private ImageView icon;
        private TextView title;
        private TextView sizeView;
        private ImageView checkView;
        private View dividerBottom;

        public ProgressBar progress;

        public GroupViewHolder(View view) {
            dividerTop = view.findViewById(R.id.top_divider);
            root = (LinearLayout) view.findViewById(R.id.root);
            icon = (ImageView) view.findViewById(R.id.iv);
            title = (TextView) view.findViewById(R.id.tv_title);
            sizeView = (TextView) view.findViewById(R.id.tv_size);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
            dividerBottom = view.findViewById(R.id.bottom_divider);

            progress = (ProgressBar) view.findViewById(R.id.pb);
        }
    }

    /**
     * Lists one item's children inside that item's row. The field named group is the parent
     * CleanItem, not a CleanGroup.
     */
    private class SubItemAdapter extends BaseAdapter {
        private CleanItem group;

        public CleanItem getItemAt(int i) {
            return group.children.get(i);
        }

        public SubItemAdapter(CleanItem group) {
            this.group = group;
        }

        @Override
        public int getCount() {
            return group.children == null ? 0 : group.children.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final SubItemViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout
                        .holder_rubblish_clean_expand_item_sub_item, viewGroup, false);
                holder = new SubItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SubItemViewHolder) convertView.getTag();
            }

            final CleanItem item = getItemAt(i);
            holder.title.setText(item.title);
            holder.icon.setImageDrawable(item.icon);
            holder.checkView.setSelected(item.selected);
            holder.sizeView.setText(StorageUtils.formatSize(item.size));
            holder.subtitle.setText(item.subtitle);
            holder.subtitle.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);

            holder.checkView.setVisibility(item.checkable ? View.VISIBLE : View.INVISIBLE);
            // Checking a child marks its parent selected only if all of the parent's children are
            // now checked, and then works out the group flag with isGroupSelected. Unchecking
            // clears both the parent and the group flag. The list and the selected-size text are
            // refreshed either way.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    item.selected = view.isSelected();

                    CleanGroup cleanGroup = group.group;

                    if (item.selected) {
                        boolean selected = true;
                        for (CleanItem child : group.children) {
                            if (!child.selected) {
                                selected = false;
                                break;
                            }
                        }
                        group.selected = selected;
                        cleanGroup.allSelected = isGroupSelected(cleanGroup);
                    } else {
                        group.selected = false;
                        cleanGroup.allSelected = false;
                    }

                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }
            });

            return convertView;
        }
    }

    /**
     * Groups become the headers and each group's items become its children. Items' own children
     * are shown by SubItemAdapter inside the child rows.
     */
    private class ExpandAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            CleanGroup group = groups.get(groupPosition);
            return group.items == null ? 0 : group.items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            CleanGroup group = groups.get(groupPosition);
            if (group.items == null || group.items.size() == 0) {
                return null;
            }
            return group.items.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 1, child 7 gives id 1007. The ids are unique while a group has fewer
            // than 1000 children.
            return groupPosition * 1000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final CleanGroup group = groups.get(groupPosition);
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_rubblish_clean_expand, parent, false);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.icon.setImageResource(group.iconRes);
            boolean selected = true;
            // Works out the same result as isGroupSelected: every item and every child must be
            // selected, and a group with no items uses its allSelected flag.
            if (group.items.size() > 0) {
                // 判断自己附有已选子项
                for (CleanItem item : group.items) {
                    if (!item.selected) {
                        selected = false;
                        break;
                    }
                    // 判断二级子项
                    for (CleanItem temp : item.children) {
                        if (!temp.selected) {
                            selected = false;
                            break;
                        }
                    }
                }

            } else {
                // 判断自己的allSelected
                selected = group.allSelected;
            }
            // 判断内部的已选项
            holder.checkView.setSelected(selected);
            // The empty-folder header shows no size, because its item holds a folder count.
            holder.sizeView.setText(group.type == TYPE_USELESS ? "" : StorageUtils.formatSize(group.totalSize));
            holder.title.setText(group.title);

            // A group's check box shows only once it has loaded; before that, and during cleaning,
            // a spinner takes its place.
            if (group.loaded) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }

            // A header tap sets allSelected and copies it to every item and child. For the
            // thumbnail group, which has no items, only the flag changes.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    group.allSelected = view.isSelected();
                    for (CleanItem item : group.items) {
                        item.selected = group.allSelected;
                        for (CleanItem it : item.children) {
                            it.selected = view.isSelected();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
                parent) {

            final CleanGroup group = groups.get(groupPosition);
            final ChildViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.holder_rubblish_clean_expand_item, parent,
                        false);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final CleanItem item = group.items.get(childPosition);
            holder.title.setText(item.title);
            holder.icon.setImageDrawable(item.icon);
            holder.checkView.setSelected(item.selected);
            // Rows of the empty-folder and thumbnail groups show the raw size number, which for
            // the empty-folder item is a folder count.
            holder.sizeView.setText(group.type == TYPE_USELESS || group.type == TYPE_THUMB ? "" + item.size :
                    StorageUtils.formatSize(item.size));
            holder.subtitle.setText(item.subtitle);
            holder.subtitle.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);


            // Toggles the row's expanded flag and shows or hides the nested list directly, without
            // refreshing the adapter.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CleanItem item = group.items.get(childPosition);
                    item.expanded = !item.expanded;
                    if (item.expanded && item.children != null && item.children.size() > 0) {
                        holder.subList.setVisibility(View.VISIBLE);
                    } else {
                        holder.subList.setVisibility(View.GONE);
                    }
                }
            });

            // A fresh SubItemAdapter is set on every bind, so a recycled row never shows another
            // item's children.
            if (item.children != null && item.children.size() > 0) {

                // 有子对象
                holder.subList.setAdapter(new SubItemAdapter(item));
                if (item.expanded) {
                    holder.subList.setVisibility(View.VISIBLE);
                } else {
                    holder.subList.setVisibility(View.GONE);
                }


            } else {
                holder.subList.setOnItemClickListener(null);
                holder.subList.setVisibility(View.GONE);
            }

            // Checking an item copies its state to all of its children. When checked, the group
            // flag is worked out again as in isGroupSelected; when unchecked, the group flag is
            // simply cleared.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());
                    item.selected = view.isSelected();
                    ListUtils.forEach(item.children, new ListUtils.Callback<CleanItem>() {
                        @Override
                        public void call(CleanItem obj) {
                            obj.selected = item.selected;
                        }
                    });

                    boolean childSelected = view.isSelected();
                    if (childSelected) {
                        // 设置所有组父项的allSelected状态
                        boolean newAllSelected = true;
                        if (group.items.size() > 0) {
                            for (CleanItem it : group.items) {
                                if (!it.selected) {
                                    newAllSelected = false;
                                    break;
                                } else {
                                    // 继续判断子项是否已全部选中
                                    for (CleanItem child : it.children) {
                                        if (!child.selected) {
                                            newAllSelected = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            newAllSelected = group.allSelected;
                        }
                        group.allSelected = newAllSelected;

                    } else {
                        group.allSelected = false;
                    }

                    updateSelectedSize();
                    adapter.notifyDataSetChanged();

                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * One header of the list. items is empty after construction until a scan fills or replaces it,
     * loaded switches the header between spinner and check box, and totalSize is the byte total
     * shown in the header.
     */
    private class CleanGroup {
        String title;
        int iconRes;
        boolean allSelected;
        int type;
        List<CleanItem> items;
        public long totalSize;
        boolean loaded;

        public CleanGroup(String title, int iconRes, int type) {
            this.title = title;
            this.iconRes = iconRes;
            this.allSelected = false;
            this.type = type;
            this.items = new ArrayList<CleanItem>();
        }
    }

    /**
     * One selectable row or nested child. size is in bytes except for the empty-folder item, where
     * it counts folders. path is relative to external storage for app cache children and absolute
     * for ad files. processInfo is set for memory items and cacheInfo for system cache children.
     */
    private class CleanItem {
        String title;
        CleanGroup group;
        String subtitle;
        Drawable icon;
        List<CleanItem> children;
        long size;
        boolean selected;
        boolean isSystemItem;
        boolean expanded;
        CleanItem parent;

        String path;

        AppProcessInfo processInfo;
        boolean checkable = true;
        AppInfo cacheInfo;

        public CleanItem(CleanGroup group, String title, Drawable icon) {
            this.title = title;
            this.group = group;
            this.icon = icon;
            this.children = new ArrayList<CleanItem>();
        }
    }

    final static AppInfo emptyInfo = new AppInfo();

    /**
     * Sentinel lists that the scans return for "nothing found". The subscribers compare against
     * them by identity, not by content.
     */
    private final List<CleanItem> emptyItems = new ArrayList<CleanItem>();
    private final List<File> emptyFolders = new ArrayList<File>();

    /**
     * Walks the ScanPaths folders in the background and publishes each empty directory. The
     * published folders are collected on the main thread, and onPostExecute fills the empty-folder
     * group the same way scanEmptyFolders does.
     */
    private class ScanEmptyFoldersTask extends AsyncTask {
        ActRubblishClean activity;

        protected Long findEmptyFolders(Integer... args) {
            // Starts at index 1, so the first ScanPaths entry is skipped.
            for (int i = 1; i < ScanPaths.paths.length; i++) {
                File parentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ScanPaths.paths[i]);
                if (parentFolder == null || !parentFolder.exists()) continue;
                // 遍历父目录的所有子文件夹
                Iterator<File> it = FileUtils.listFilesAndDirs(parentFolder, new NotFileFilter(TrueFileFilter
                                .INSTANCE),
                        DirectoryFileFilter.DIRECTORY).iterator();
                while (it.hasNext()) {
                    File file = it.next();
                    System.out.println("doInBackground :" + file.getAbsolutePath());
                    if (file != null) {
                        try {
                            File[] files = file.listFiles();
                            if (files == null || files.length == 0) {
                                // 空文件夹
                                publishProgress(new File[]{file});
                            }
                        } catch (Exception ex) {
                        }
                    }
                    // Checks for cancellation after each directory, so cancel in onDestroy stops
                    // the walk part-way.
                    if (isCancelled()) break;

                }
            }

            return 0L;
        }

        private List<File> emptyFolders;

        @Override
        protected void onPostExecute(Object o) {
            showEmptyFolders((Long) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            addEmptyFolder((File[]) values);
        }

        protected void showEmptyFolders(Long size) {
            // 空文件夹
            List<FolderScanner.FolderItem> folderItemList = new ArrayList<FolderScanner.FolderItem>();

            folderItemList = CollectionHelper.map(this.emptyFolders,
                    file -> new FolderScanner.FolderItem(file));

            activity.folderItems.clear();
            activity.folderItems.addAll(folderItemList);

            CleanGroup group = activity.groups.get(TYPE_USELESS);
            group.items.clear();
            if (this.emptyFolders != null && this.emptyFolders.size() > 0) {

                CleanItem item = activity.new CleanItem(group, activity.getStringRes(R.string.rubblish_clean_useless_folder), activity
                        .getResources().getDrawable(R.drawable.list_small_folde));
                group.totalSize = 0L;
                item.selected = true;
                item.size = this.emptyFolders.size();
                group.items.add(item);
            }

            group.loaded = true;

            activity.adapter.notifyDataSetChanged();

            activity.logScanStep("EmptyFolders");


            activity.onGroupScanned(TYPE_USELESS);
        }


        /**
         * Called on the main thread through onProgressUpdate. The list is created on the first
         * folder found.
         */
        protected void addEmptyFolder(File... values) {
            File value = values[0];
            System.out.println("onProgressUpdate :" + value.getAbsolutePath());
            try {
                if (emptyFolders == null) {
                    emptyFolders = new ArrayList<File>();
                }
                emptyFolders.add(value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return findEmptyFolders((Integer[]) params);
        }
    }

    /**
     * Set in onCreate just before both scan chains start.
     */
    public long scanStartTime = 0L;

    /**
     * Largest size first. Long.compare avoids the overflow that subtracting two sizes would
     * risk.
     */
    private Comparator<CleanItem> memoryComparator = new Comparator<CleanItem>() {
        // Used by scanAdFiles to order ad items.
        @Override
        public int compare(CleanItem item, CleanItem item2) {
            return Long.compare(item2.size, item.size);
        }
    };
    /**
     * On connect, registers this activity for callbacks and starts a process load, whose results
     * arrive in onScanCompleted.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // The binder is cast to CoreService.CoreBinder to reach the service.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            coreService = ((CoreService.CoreBinder) iBinder).getService();
            coreService.setCallback(ActRubblishClean.this);
            coreService.startProcessLoad();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            coreService.setCallback(null);
            coreService = null;
        }
    };

    /**
     * Builds the five groups so that each position equals its type, sets up the list and its
     * adapter, and then starts both scan chains.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏颜色
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // From Lollipop on, the status bar background is drawn by the app and coloured with
            // top_bj_green.
            window.setStatusBarColor(getResources().getColor(R.color.top_bj_green));
        }
        setContentView(R.layout.act_rubbish_clean);

        groupTitles = new String[]{
                getStringRes(R.string.rubbish_clean_expand_title_memory),
                getStringRes(R.string.rubbish_clean_expand_title_cache),
                getStringRes(R.string.rubbish_clean_expand_title_ad),
                getStringRes(R.string.rubbish_clean_expand_title_thumb),
                getStringRes(R.string.rubbish_clean_expand_title_folder)
        };

        counterView.setTypeface(Typeface.createFromAsset(getAssets(), "font/ITCBook.ttf"));

        addIcon = getResources().getDrawable(R.drawable.list_small_add);

        // Clearing first keeps exactly five groups, so positions and types line up.
        groups.clear();
        for (int i = 0; i < groupTitles.length; i++) {
            CleanGroup group = new CleanGroup(groupTitles[i], groupIcons[i], i);
            groups.add(group);
        }

        lv.setGroupIndicator(null);
        adapter = new ExpandAdapter();
        lv.setAdapter(adapter);
        // A child tap toggles the item's expanded flag and refreshes the list. Returning true
        // consumes the click.
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                CleanGroup group = groups.get(groupPosition);
                CleanItem item = group.items.get(childPosition);

                item.expanded = !item.expanded;
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd.getAbsolutePath() + "/download");
        // Creates the download folder under external storage when it is missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        File file = new File(dir, sdf.format(new Date()) + "_RubbishClean.txt");


        scanStartTime = System.currentTimeMillis();
        // The two chains run at the same time: processes then caches, and thumbnails then empty
        // folders then ads. Each finished group adds one to scanCount.
        loadRunningProcesses();
        scanThumbnails();

    }

    @Override
    public void onDestroy() {
        // Cancelling with true also interrupts the task's thread if it is running.
        if (scanTask != null) {
            scanTask.cancel(true);
        }


        super.onDestroy();
    }
}
