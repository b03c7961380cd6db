/*
 * Describes one Android application for listing, searching and sorting. from() copies package,
 * version, install and traffic data out of a PackageInfo, optionally pointing it at an APK file,
 * and then derives pinyin search keys from the label. Icons and labels are cached in static maps
 * keyed by package name, so every AppInfo built for the same package shares one loaded drawable
 * and label. initPinyin sets the fields that isPinyinMatched and PINYIN_COMPARATOR read, and
 * compareTo orders by package name, then version code.
 */
package com.galnelix.cleanking.model;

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
import com.galnelix.cleanking.utils.HanziToPinyin;
import com.galnelix.cleanking.utils.HanziToPinyin5;
import com.galnelix.cleanking.utils.StorageUtil;
import com.galnelix.cleanking.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/********************
 * App信息
 */

public class AppInfo implements Comparable<AppInfo> {

    /**
     * 使用图标缓存，减少重复加载
     */
    private static HashMap<String, Drawable> icons = new HashMap<String, Drawable>(100);
    /**
     * Static label cache filled by getLabel and checked before any PackageManager call.
     */
    private static HashMap<String, CharSequence> labels = new HashMap<String, CharSequence>(100);
    public ActivityInfo[] activies;
    //安装的版本号
    public String installedVersion;
    //安装的版本Code
    public int installedVersionCode;
    public String processName;
    public CharSequence appName;
    public String packname;
    public String version;
    public int versionCode;
    /**
     * firstLetters, pinyinList, pinyin and firstLettersString are all written by initPinyin from
     * the tokens of appName.
     */
    public List<String> firstLetters;
    public List<String> pinyinList;
    public String pinyin;
    public String firstLettersString;
    public List<AppCacheInfo> cacheInfoList;
    public long totalCacheSize;
    public String firstLetter;
    public long installTime; //首次安装时间
    public long updateTime; //上次更新时间
    public int installLocation;//安装的位置
    /**
     * Raw ApplicationInfo.flags bits; isInstallInRom and isUserApp test these rather than the
     * inRom and userApp fields.
     */
    public int applicationFlag;// 参考定义 ApplicationInfo.flags
    public PackageStats pkgStats;
    public long memory;

    // 使用TrafficStats 统计的流量信息
    public long tx;
    /**
     * rx and tx are per-uid byte counts. totalRxBytes and totalTxBytes are device-wide, so they
     * are equal across objects read at the same moment.
     */
    public long rx;
    public long totalRxBytes;
    public long totalTxBytes;
    /**
     * 当此对象来源于文件时，才有效
     */
    public long pkgSize;
    /**
     * 应用图标
     */
    public Drawable appIcon;
    /**
     * 该应用的唯一ID
     */
    public int uid;
    /**
     * 是否处于系统的rom中
     */
    private boolean inRom;
    /**
     * 是否为用户自己安装的App
     */
    private boolean userApp;
    /**
     * 是否已安装?
     */
    public boolean installed;
    public String path;
    public boolean isLauncher;
    public boolean isInputApp;

    /**
     * 按照拼音排序
     */
    public static Comparator<AppInfo> PINYIN_COMPARATOR = (AppInfo lhs, AppInfo rhs) -> {
        // Needs firstLettersString to be non-null on both sides, which initPinyin ensures for any
        // object built by from().
        return lhs.firstLettersString.compareTo(rhs.firstLettersString);
    };

    /**
     * Builds an AppInfo from package data plus a file path. pkgSize stays 0 unless pFile is an
     * existing regular file, and a null pFile keeps the installed publicSourceDir as path. Icon
     * load failures are logged and leave appIcon null.
     */
    public static AppInfo from(Context context, PackageInfo packageInfo, File pFile) {
        ApplicationInfo app = packageInfo.applicationInfo;
        AppInfo info = new AppInfo();
        try {
            // Only an existing regular file overrides the package's source paths and sets pkgSize;
            // a directory or a missing file leaves both untouched.
            if (pFile != null && pFile.exists() && pFile.isFile()) {
                // The paths are rewritten before getIcon runs so that an icon load for this
                // package reads from the given file, unless an icon for this package name is
                // already cached. The caller's ApplicationInfo is changed in place.
                app.sourceDir = pFile.getPath();
                app.publicSourceDir = app.sourceDir;

                info.pkgSize = pFile.length();
            }
            info.appIcon = getIcon(app, context);
        } catch (Exception e) {
            // Catches failures from the file checks as well as the icon step. A failed file check
            // skips the icon load and leaves appIcon null, while the fields below are still
            // filled.
            e.printStackTrace();
        }
        info.processName = packageInfo.applicationInfo.processName;
        // A non-null pFile supplies the path even when the file does not exist, so path can name a
        // missing file while pkgSize stays 0.
        info.path = pFile != null ? pFile.getAbsolutePath() : app.publicSourceDir;
        info.packname = packageInfo.packageName;
        // getLabel sits outside the try, so an error while loading the label reaches the caller.
        info.appName = getLabel(app, context);
        info.version = packageInfo.versionName;
        info.versionCode = packageInfo.versionCode;
        info.installTime = packageInfo.firstInstallTime;
        info.updateTime = packageInfo.lastUpdateTime;
        info.installLocation = packageInfo.installLocation;
        info.applicationFlag = packageInfo.applicationInfo.flags;
        // TrafficStats
        info.rx = TrafficStats.getUidRxBytes(app.uid);
        info.tx = TrafficStats.getUidTxBytes(app.uid);
        info.uid = app.uid;
        info.totalTxBytes = TrafficStats.getTotalTxBytes();
        info.totalRxBytes = TrafficStats.getTotalRxBytes();
        info.activies = packageInfo.activities;
        info.initPinyin();

        return info;
    }

    /**
     * new File throws NullPointerException for a null path, so this overload never reaches the
     * branch that keeps publicSourceDir.
     */
    public static AppInfo from(Context context, PackageInfo packageInfo, String pFilePath) {
        return from(context, packageInfo, new File(pFilePath));
    }

    /**
     * Returns the cached drawable for the package if there is one; otherwise it loads the icon
     * through PackageManager and caches it. A failed load returns null and caches nothing, so the
     * next call tries again.
     */
    public static Drawable getIcon(ApplicationInfo info, Context context) {
        Drawable t = icons.get(info.packageName);
        if (t != null)
            return t;
        try {
            t = info.loadIcon(context.getPackageManager());
            icons.put(info.packageName, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Same cache-then-load pattern as getIcon but without a catch, so loadLabel errors reach the
     * caller.
     */
    public static CharSequence getLabel(ApplicationInfo info, Context context) {
        CharSequence seq = labels.get(info.packageName);
        if (seq != null)
            return seq;
        seq = info.loadLabel(context.getPackageManager());
        labels.put(info.packageName, seq);

        return seq;
    }

    /**
     * Orders by package name, then by versionCode within one package. com.a at version 2 against
     * com.a at version 5 gives a negative result; com.a against com.b is decided by the names
     * alone.
     */
    @Override
    public int compareTo(AppInfo another) {
        if (this.packname.equals(another.getPackname())) {
            return ((Integer) this.versionCode).compareTo(another.versionCode);
        }
        return this.packname.compareTo(another.packname);
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public CharSequence getAppName() {
        return appName;
    }

    public String getPackname() {
        return packname;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    /**
     * Zero or negative sizes, including objects never given a file, print as 0B instead of going
     * to StorageUtil.
     */
    public String getSizeDesc() {
        if (pkgSize <= 0)
            return "0B";

        return StorageUtil.convertStorage(pkgSize);
    }

    public int getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Builds the search keys from appName's tokens. A null or empty name sets each key to # but
     * leaves pinyinList unassigned. Otherwise each token with a non-empty target adds its
     * lowercase text to pinyin and pinyinList, and its first letter to firstLetters and
     * firstLettersString. Tokens wei and xin give pinyin weixin, initials w and x, the string wx,
     * and firstLetter w.
     */
    public void initPinyin() {
        if (TextUtils.isEmpty(this.appName)) {
            this.pinyin = "#";
            this.firstLetters = new ArrayList<String>();
            this.firstLetters.add("#");
            this.firstLetter = "#";
            this.firstLettersString = "#";
            return;
        }
        String lowerName = appName.toString().toLowerCase();
        this.pinyin = "";
        this.firstLettersString = "";
        this.firstLetters = new ArrayList<String>();
        this.firstLetter = "";
        this.pinyinList = new ArrayList<String>();
        // Lollipop and later tokenize the lowercased name with HanziToPinyin5; older releases pass
        // the name unchanged to HanziToPinyin.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ArrayList<HanziToPinyin5.Token> tokens = HanziToPinyin5.getInstance().getTokens(lowerName);
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin5.Token theToken : tokens) {
                    if (!TextUtils.isEmpty(theToken.target)) {
                        pinyin += theToken.target.toLowerCase();
                        String firstLetter = theToken.target.toLowerCase().substring(0, 1);
                        firstLetters.add(firstLetter);
                        firstLettersString += firstLetter;
                        this.pinyinList.add(
                                theToken.target.toLowerCase());
                    }
                }
            }
        } else {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(appName.toString());
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin.Token theToken : tokens) {
                    if (!TextUtils.isEmpty(theToken.target)) {
                        pinyin += theToken.target.toLowerCase();
                        String firstLetter = theToken.target.toLowerCase().substring(0, 1);
                        firstLetters.add(firstLetter);
                        firstLettersString += firstLetter;
                        this.pinyinList.add(
                                theToken.target.toLowerCase());
                    }
                }
            }

        }
        if (!TextUtils.isEmpty(pinyin)) {
            firstLetter = pinyin.substring(0, 1);
        }
        // With no usable tokens the initials fall back to the whole lowercased name, so
        // PINYIN_COMPARATOR still has a value, while firstLetter stays empty.
        if (TextUtils.isEmpty(firstLettersString)) {
            firstLettersString = appName.toString().toLowerCase();
        }

    }

    public boolean isInRom() {
        return inRom;
    }

    /**
     * True when the FLAG_EXTERNAL_STORAGE bit is clear. Unlike isInRom, it is derived from the
     * flags rather than set by setInRom.
     */
    public boolean isInstallInRom() {
        return (this.applicationFlag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }

    /**
     * 执行拼音的匹配查找
     *
     * @param term the term
     * @return 是否匹配成功
     */
    public boolean isPinyinMatched(String term) {
        // Matching ignores case. A single character matches firstLetter or the start of any
        // initial; longer terms match any substring of pinyin or firstLettersString. With pinyin
        // weixin and initials wx, x matches an initial, xin matches pinyin, wx matches the
        // initials, and xw matches nothing.
        if (TextUtils.isEmpty(term))
            return false;
        term = term.toLowerCase();
        if (term.length() == 1) {
            if (this.firstLetter.equals(term))
                return true;
            for (String theLetter : this
                    .firstLetters) {

                if (theLetter.startsWith(term))
                    return true;
            }
            return false;
        } else {
            if (this.pinyin.contains(term))
                return true;
            if (this.firstLettersString.contains(term))
                return true;
            return false;
        }
    }

    public boolean isSystemCoreApp() {
        // True for package names that start with any listed prefix or contain .launcher anywhere.
        return packname.startsWith("com.android")
                || packname.startsWith("com.google")
                || packname.startsWith("com.htc")
                || packname.startsWith("android")
                || packname.startsWith("com.sonyericsson")
                || packname.startsWith("com.adobe")
                || packname.startsWith("com.huawei")
                || packname.startsWith("com.cyanogenmod")
                || packname.startsWith("com.miui")
                || packname.startsWith("com.facebook")

                || packname.startsWith("com.xiaomi")
                || packname.startsWith("com.qualcomm")
                || packname.startsWith("com.mediatek")
                || packname.startsWith("com.lenovo")
                || packname.startsWith("com.samsung")
                || packname.startsWith("com.motorola")
                || packname.startsWith("com.zte")
                || packname.startsWith("com.meizu")
                || packname.startsWith("com.twitter")
                || packname.startsWith("com.lg")
                || packname.startsWith("com.sony")
                || packname.startsWith("com.rockchip")
                || packname.startsWith("com.spreadtrum")
                || packname.startsWith("com.asus")
                || packname.startsWith("com.dell")
                || packname.startsWith("com.philips")
                || packname.startsWith("com.haier")
                || packname.startsWith("com.aigo")
                || packname.startsWith("com.sharp")
                || packname.startsWith("com.oppo")
                || packname.startsWith("com.10moons")
                || packname.startsWith("com.nvidia")
                || packname.startsWith("com.nook")
                || packname.startsWith("com.lephone")
                || packname.startsWith("com.hisense")
                || packname.startsWith("com.opda")
                || packname.startsWith("cn.opda")
                || packname.startsWith("cn.com.opda")
                || packname.startsWith("com.dashi")
                || packname.startsWith("com.sec")
                || packname.contains(".launcher");
    }

    public boolean isUserApp() {
        // Decided from the flag helpers and processName, not from the userApp field. A process
        // named exactly system counts as non-user even without system flags.
        return !Utils.isSystemApp(applicationFlag) && !Utils.isSystemUpdateApp(applicationFlag) && !processName.equals("system");
    }

    public void setAppIcon(Drawable pAppIcon) {
        appIcon = pAppIcon;
    }

    public void setAppName(String pAppName) {
        appName = pAppName;
    }

    public void setInRom(boolean pInRom) {
        inRom = pInRom;
    }

    public void setPackname(String pPackname) {
        packname = pPackname;
    }

    public void setPkgSize(long pPkgSize) {
        pkgSize = pPkgSize;
    }

    public void setUid(int pUid) {
        uid = pUid;
    }

    public void setUserApp(boolean pUserApp) {
        userApp = pUserApp;
    }

    public void setVersion(String pVersion) {
        version = pVersion;
    }

    @Override
    public String toString() {
        // For example, a package com.a named Name with versionCode 3, version 1.0 and no file size
        // prints as com.a:Name-3-1.0-0B.
        return String.format("%s:%s-%d-%s-%s", packname, appName, versionCode, version,
                getSizeDesc());
    }
}
