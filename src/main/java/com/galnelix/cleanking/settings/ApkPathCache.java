/*
 * Keeps the lines of the apkpath asset, read as UTF-8 in init, as a list of paths on one shared
 * instance.
 */
package com.galnelix.cleanking.settings;

import android.content.Context;

import com.galnelix.cleanking.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class ApkPathCache {

    private static ApkPathCache instance;

    private Context context;

    private List<String> apkPaths = new ArrayList<>();

    public static ApkPathCache getInstance() {
        return instance == null ? (instance = new ApkPathCache()) : instance;
    }

    private ApkPathCache() {
    }

    public void init(Context context) {
        this.context = context;

        // 初始外界存储存储可进行扫描的apk文件路径
        apkPaths = AssetUtil.readAssetLines(context, "apkpath", "utf-8");
    }

    /**
     * Empty until init runs; afterwards the list returned by AssetUtil is handed out itself, not a
     * copy.
     */
    public List<String> getApkPaths() {
        return apkPaths;
    }
}
