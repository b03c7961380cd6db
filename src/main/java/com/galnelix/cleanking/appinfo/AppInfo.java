/*
 * Builds a searchable, sortable record of one Android package from its PackageInfo and APK file.
 * create copies package metadata and TrafficStats counters, loads the icon and label through
 * static caches keyed by package name, and then calls buildIndex to turn the label into pinyin
 * strings. matches and initialsComparator read only those strings, so buildIndex has to run again
 * whenever the label changes.
 */
package com.galnelix.cleanking.appinfo;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;

import com.galnelix.cleanking.bean.AppCacheInfo;
import com.galnelix.cleanking.util.PinyinDb;
import com.galnelix.cleanking.util.PinyinLegacyDb;
import com.galnelix.cleanking.util.PackageSizeUtils;
import com.galnelix.cleanking.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppInfo implements Comparable {
    public String processName;
    public Drawable icon;
    public String packageName;
    public CharSequence label;
    public String versionName;
    public boolean enabled;
    public PackageStats stats;
    /**
     * Device-wide byte totals read once when create runs; nothing in this class refreshes them.
     */
    public long totalRxBytes;
    public long totalTxBytes;
    public boolean systemFlag;
    public boolean enabledFlag;
    /**
     * Copy of ApplicationInfo.flags; isDeletable and isUserApp test bits of it.
     */
    public int flags;
    public long txBytes;
    public long rxBytes;
    public long totalBytes;
    public List<AppCacheInfo> cacheInfos;
    public int versionCode;
    public long lastUpdateTime;
    public long firstInstallTime;
    public int installLocation;
    public String sourcePath;
    public ActivityInfo[] activities;
    private boolean hidden;
    private boolean checked;
    /**
     * APK length, set by create only when the file exists and is a regular file, so it stays 0
     * otherwise.
     */
    public long size;
    /**
     * Search index filled by buildIndex. pinyinFull joins each entry's lowercased pinyin, initials
     * joins their first letters, initialList and pinyinList keep them per entry, and pinyinInitial
     * is the first letter of pinyinFull. For entries wei and xin these are weixin, wx, [w, x],
     * [wei, xin] and w.
     */
    public String pinyinFull;
    public String pinyinInitial;
    public List<String> initialList;
    public String initials;
    public List<String> pinyinList;
    public int uid;
    /**
     * Static and keyed only by package name, with nothing here removing entries. A second APK with
     * the same package name therefore reuses the first icon loaded; labelCache behaves the same
     * way.
     */
    private static HashMap<String, Drawable> iconCache = new HashMap<>(100);
    private static HashMap<String, CharSequence> labelCache = new HashMap<>(100);

    /**
     * Mutates the given ApplicationInfo by pointing its source paths at apkFile, so the caller's
     * PackageInfo sees that change too.
     */
    public static AppInfo create(Context context, PackageInfo packageInfo, File apkFile) {
        final ApplicationInfo application = packageInfo.applicationInfo;
        final AppInfo appInfo = new AppInfo();
        try {
            // Pointing sourceDir and publicSourceDir at the file lets the package manager read
            // resources such as the icon and label from that APK, so this must come before
            // loadIcon and loadLabel.
            if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
                application.sourceDir = apkFile.getPath();
                application.publicSourceDir = application.sourceDir;
                appInfo.size = apkFile.length();
            }
            appInfo.icon = AppInfo.loadIcon(application, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appInfo.processName = packageInfo.applicationInfo.processName;
        appInfo.sourcePath = apkFile.getAbsolutePath();
        appInfo.packageName = packageInfo.packageName;
        // loadLabel is outside the try, so an exception from the package manager here propagates
        // out of create.
        appInfo.label = loadLabel(application, context);
        appInfo.versionName = packageInfo.versionName;
        appInfo.versionCode = packageInfo.versionCode;
        appInfo.firstInstallTime = packageInfo.firstInstallTime;
        appInfo.lastUpdateTime = packageInfo.lastUpdateTime;
        appInfo.installLocation = packageInfo.installLocation;
        appInfo.flags = packageInfo.applicationInfo.flags;
        appInfo.rxBytes = TrafficStats.getUidRxBytes(application.uid);
        appInfo.txBytes = TrafficStats.getUidTxBytes(application.uid);
        appInfo.uid = application.uid;
        appInfo.totalTxBytes = TrafficStats.getTotalTxBytes();
        appInfo.totalRxBytes = TrafficStats.getTotalRxBytes();
        appInfo.activities = packageInfo.activities;
        // Must come after label is assigned, because buildIndex derives every search field from
        // it.
        appInfo.buildIndex();
        return appInfo;
    }

    /**
     * Wraps the path in a File and defers to the File overload, which takes the size only if that
     * file exists.
     */
    public static AppInfo create(Context context, PackageInfo packageInfo, String packagePath) {
        return create(context, packageInfo, new File(packagePath));
    }

    /**
     * Cache first, then the package manager, caching the result. If loading throws, the exception
     * is printed and null is returned uncached, so the next call tries again.
     */
    public static Drawable loadIcon(ApplicationInfo info, Context context) {
        Drawable drawable = iconCache.get(info.packageName);
        if (drawable != null) {
            return drawable;
        }
        try {
            drawable = info.loadIcon(context.getPackageManager());
            iconCache.put(info.packageName, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Same cache-first flow as loadIcon, but without a try block, so package manager exceptions
     * reach the caller.
     */
    public static CharSequence loadLabel(ApplicationInfo info, Context context) {
        CharSequence label = labelCache.get(info.packageName);
        if (label != null) {
            return label;
        }
        label = info.loadLabel(context.getPackageManager());
        labelCache.put(info.packageName, label);
        return label;
    }

    /**
     * Orders by package name lexicographically, and within one package by ascending versionCode.
     * For example, com.a v5 against com.a v2 gives a positive result, while com.a against com.b is
     * negative whatever the versions.
     */
    public int compareWith(AppInfo info) {
        if (packageName.equals(info.getPackageName())) {
            return Integer.compare(versionCode, info.versionCode);
        } else {
            return packageName.compareTo(info.packageName);
        }
    }

    public long getSize() {
        return size;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getLabel() {
        return label;
    }


    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns false for null or empty terms and needs buildIndex to have run. With the index
     * weixin, wx and [w, x], the term x matches through initialList, wei through pinyinFull and wx
     * through initials, while wz matches nothing.
     */
    public boolean matches(String term) {
        if (TextUtils.isEmpty(term)) {
            return false;
        }

        String lowerTerm = term.toLowerCase();
        // A single-character term is tested only against the initial letters. A longer term is
        // searched as a substring of the full pinyin or of the initials string.
        if (term.length() == 1) {
            // Check initial
            if (pinyinInitial.equals(lowerTerm)) {
                return true;
            }
            // Check first letter
            for (String item : initialList) {
                if (item.startsWith(lowerTerm)) {
                    return true;
                }
            }
        } else {
            // Check full pinyin
            if (pinyinFull.contains(lowerTerm)) {
                return true;
            }

            // Check whole initials
            if (initials.contains(lowerTerm)) {
                return true;
            }

        }
        return false;
    }

    /**
     * True when the FLAG_EXTERNAL_STORAGE bit is clear, that is, when the app is not installed on
     * external storage.
     */
    public boolean isDeletable() {
        return (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    public String getSizeText() {
        if (size <= 0) {
            return "0B";
        }
        return StorageUtils.formatSize(size);
    }

    /**
     * Counts as a user app only when neither system-flag test in PackageSizeUtils passes and the
     * process name is not exactly system.
     */
    public boolean isUserApp() {
        return !PackageSizeUtils.isSystemApp(this.flags) && !PackageSizeUtils.isSystemUpdateApp(this.flags)
                && !this.processName.equals("system");
    }

    /**
     * Classifies by name alone, not by flags. It is a plain prefix test with no dot boundary, so
     * com.security.app matches the com.sec prefix; any name containing .launcher also counts.
     */
    public boolean isSystemPackage() {
        // system
        return packageName.startsWith("com.android") ||
                packageName.startsWith("com.google") ||
                packageName.startsWith("com.htc") ||
                packageName.startsWith("android") ||
                packageName.startsWith("com.sonyericsson") ||
                packageName.startsWith("com.adobe") ||
                packageName.startsWith("com.huawei") ||
                packageName.startsWith("com.cyanogenmod") ||
                packageName.startsWith("com.miui") ||
                packageName.startsWith("com.facebook") ||
                packageName.startsWith("com.xiaomi") ||
                packageName.startsWith("com.qualcomm") ||
                packageName.startsWith("com.mediatek") ||
                packageName.startsWith("com.lenovo") ||
                packageName.startsWith("com.samsung") ||
                packageName.startsWith("com.motorola") ||
                packageName.startsWith("com.zte") ||
                packageName.startsWith("com.meizu") ||
                packageName.startsWith("com.twitter") ||
                packageName.startsWith("com.lg") ||
                packageName.startsWith("com.sony") ||
                packageName.startsWith("com.rockchip") ||
                packageName.startsWith("com.spreadtrum") ||
                packageName.startsWith("com.asus") ||
                packageName.startsWith("com.dell") ||
                packageName.startsWith("com.philips") ||
                packageName.startsWith("com.haier") ||
                packageName.startsWith("com.aigo") ||
                packageName.startsWith("com.sharp") ||
                packageName.startsWith("com.oppo") ||
                packageName.startsWith("com.10moons") ||
                packageName.startsWith("com.nvidia") ||
                packageName.startsWith("com.nook") ||
                packageName.startsWith("com.lephone") ||
                packageName.startsWith("com.hisense") ||
                packageName.startsWith("com.opda") ||
                packageName.startsWith("cn.opda") ||
                packageName.startsWith("cn.com.opda") ||
                packageName.startsWith("com.dashi") ||
                packageName.startsWith("com.sec") ||
                packageName.contains(".launcher");
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable passes an Object, so the argument is cast, and a non-AppInfo argument
        // throws ClassCastException.
        return compareWith((AppInfo) another);
    }

    /**
     * Recomputes the search fields from the current label, so it should be called again after
     * setLabel.
     */
    public void buildIndex() {
        // An empty or null label gets # in every string field and a single # initial, so
        // matches("#") succeeds and such apps sort together by #.
        if (TextUtils.isEmpty(label)) {
            this.pinyinFull = "#";
            this.initialList = new ArrayList<>();
            this.initialList.add("#");
            this.pinyinInitial = "#";
            this.initials = "#";
            return;
        }
        String labelLowerCase = label.toString().toLowerCase();
        this.pinyinFull = "";
        this.initials = "";
        this.initialList = new ArrayList<>();
        this.pinyinInitial = "";
        this.pinyinList = new ArrayList<>();

        // Lollipop and later look up the lowercased label in PinyinDb, while earlier versions pass
        // the label unchanged to PinyinLegacyDb. Both branches fill the fields the same way and
        // skip entries with empty pinyin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ArrayList<PinyinDb.PinyinEntry> pinyinList = PinyinDb.getInstance().getPinyinEntries(labelLowerCase);

            if (pinyinList != null && pinyinList.size() > 0) {
                for (PinyinDb.PinyinEntry entry : pinyinList) {
                    if (!TextUtils.isEmpty(entry.pinyin)) {
                        this.pinyinFull += entry.pinyin.toLowerCase();
                        String ini = entry.pinyin.toLowerCase().substring(0, 1);
                        this.initialList.add(ini);
                        this.initials += ini;
                        this.pinyinList.add(entry.pinyin.toLowerCase());
                    }
                }
            }

        } else {
            ArrayList<PinyinLegacyDb.PinyinLegacyEntry> pinyinListLegacy = PinyinLegacyDb.getInstance().getPinyinEntries(label.toString());
            if (pinyinListLegacy != null && pinyinListLegacy.size() > 0) {
                for (PinyinLegacyDb.PinyinLegacyEntry entry : pinyinListLegacy) {
                    if (!TextUtils.isEmpty(entry.pinyin)) {
                        this.pinyinFull += entry.pinyin.toLowerCase();
                        String ini = entry.pinyin.toLowerCase().substring(0, 1);
                        this.initialList.add(ini);
                        this.initials += ini;
                        this.pinyinList.add(entry.pinyin.toLowerCase());
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.pinyinFull)) {
            this.pinyinInitial = pinyinFull.substring(0, 1);
        }
        // Without any pinyin, initials falls back to the lowercased label, so initialsComparator
        // sorts such apps by name and longer search terms match against it.
        if (TextUtils.isEmpty(this.initials)) {
            this.initials = label.toString().toLowerCase();
        }
    }

    /**
     * Orders by the initials string, so buildIndex must have run on both records; for example, wx
     * sorts before zfb.
     */
    public static Comparator<AppInfo> initialsComparator = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return lhs.initials.compareTo(rhs.initials);
        }
    };

    @Override
    public String toString() {
        // Produces package:label-versionCode-versionName-size, for example
        // com.example.app:Example-12-1.2-0B when size is 0.
        return String.format("%s:%s-%d-%s-%s", packageName, label, versionCode, versionName, getSizeText());
    }
}
