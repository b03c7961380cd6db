/*
 * Reports external storage state, reads partition sizes through StatFs into SDCardInfo objects,
 * and turns byte counts into display text or value/suffix pairs. It also walks directory trees
 * recursively: getFolderSize sums file lengths, deleteFile removes a tree, and getFiles collects
 * .apk files down to a depth limit. getFiles appends into a list the caller supplies, and
 * obListApkFiles wraps that scan in an Observable. Every method is static and keeps no state
 * between calls.
 */
package com.galnelix.cleanking.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.galnelix.cleanking.model.SDCardInfo;
import com.galnelix.cleanking.model.StorageSize;

import io.reactivex.Observable;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * 检查SD卡是否可读写
     */
    public static boolean checkSDCardWritable() {
        // True only for MEDIA_MOUNTED; a read-only card gives false here and true in
        // checkSDCardReadonly, so for one state value the two never both hold.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 检查SD卡是否只读
     */
    public static boolean checkSDCardReadonly() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * 检查SD卡是否可用
     */
    public static boolean checkSDCardUsable() {
        // Usable means mounted either way; the state is read afresh for each comparison.
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) || Environment
                .getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    /**
     * 转换存储数据
     */
    public static String convertStorage(long storage) {
        // 1 << 30 ==1024^3,直接使用了移位来表示
        long kb = 1024;
        // mb is 2^20 and gb is 2^30 bytes; the branches below pick the largest unit the value
        // reaches.
        long mb = (kb << 10);
        long gb = (kb << 20);
        if (storage >= gb) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            return String.format("%.1f GB", (float) storage / gb);
        } else if (storage >= mb) {
            float f = (float) storage / mb;
            // Above 100 units the decimal is dropped: 150 MB prints "150 MB", while 1572864 bytes
            // prints "1.5 MB"; GB always keeps one decimal.
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (storage >= kb) {
            float f = (float) storage / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", storage);
    }


    /**
     * Uses the same thresholds as convertStorage but keeps the number unrounded in value and the
     * unit in suffix; 1536 bytes gives value 1.5 and suffix "KB".
     */
    public static StorageSize convertStorageSize(long storage){

        StorageSize storageSize = new StorageSize();

        // 1 << 30 ==1024^3,直接使用了移位来表示
        long kb = 1024;
        long mb = (kb << 10);
        long gb = (kb << 20);
        if (storage >= gb) {
            storageSize.suffix = "GB";
            storageSize.value = (float) storage / gb;
        } else if (storage >= mb) {
            storageSize.suffix = "MB";
            storageSize.value = (float) storage / mb;
        } else if (storage >= kb) {

            storageSize.suffix = "KB";
            storageSize.value = (float) storage / kb;
        } else {
            storageSize.suffix = "B";
            // Counts below 1024 stay as whole bytes, widened to float.
            storageSize.value = storage;
        }

        return storageSize;

    }
    /**
     * 返回以MB为单位的大小, 不足1MB时返回"0"
     */
    public static String convertStorageToMB(long sizeByte) {
        int sizeKB = 1024;
        int sizeMB = sizeKB * sizeKB;
        // Anything below 2^20 bytes returns "0" before formatting.
        if (sizeByte < sizeMB) {
            return "0";
        }
        float flsMB = (float) sizeByte / sizeMB;
        // Pattern "0" rounds to whole MB with DecimalFormat's default half-even mode: 1572864
        // bytes (1.5 MB) gives "2", and 2621440 bytes (2.5 MB) also gives "2".
        DecimalFormat df = new DecimalFormat("0");
        String result = df.format(flsMB);
        return result;
    }

    /**
     * 格式化百分比
     */
    public static String formatPercent(float value, String format) {
        // A null or empty pattern falls back to "0.##": at most two decimals and no trailing
        // zeros.
        if (TextUtils.isEmpty(format))
            format = "0.##";
        DecimalFormat df = new DecimalFormat(format);
        // value is a fraction, scaled to a percentage before formatting: 0.5 prints "50%".
        return df.format(value * 100) + "%";
    }

    /**
     * 格式化数字
     */
    public static String format(float value, String format) {
        // Same pattern default as formatPercent, without the scaling or the sign.
        if (TextUtils.isEmpty(format))
            format = "0.##";
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }


    /**
     * 获取手机存储空间信息
     *
     * @return sdcard数据
     */
    public static SDCardInfo getSDCardInfo() {
        // Only MEDIA_MOUNTED counts; a read-only or absent card returns null, as does a path that
        // StatFs rejects, so callers must check for null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf;
            try // 解决java.lang.IllegalArgumentException: Invalid path
            {
                sf = new StatFs(path.getPath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }

            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            long freeCount = sf.getFreeBlocks();


            SDCardInfo info = new SDCardInfo();
            // total covers every block; free uses the available blocks, the ones open to apps.
            info.total = blockCount * blockSize;
            info.free = availCount * blockSize;
            return info;
        }
        return null;
    }


    /**
     * 获取手机数据分区的空间信息
     */
    public static SDCardInfo getSystemSpaceInfo(Context ctx) {

        StatFs sf = null;

        // Reads the data partition; unlike getSDCardInfo there is no catch, so a StatFs failure
        // reaches the caller.
        sf = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();


        SDCardInfo info = new SDCardInfo();
        info.total = blockCount * blockSize;
        info.free = availCount * blockSize;
        return info;
    }

    /**
     * 获取手机内置空间信息
     */
    public static SDCardInfo getRootSpaceInfo() {

        // Same block arithmetic as getSystemSpaceInfo, applied to the system root partition.
        StatFs stat = new StatFs(Environment.getRootDirectory().getPath());

        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        long availCount = stat.getAvailableBlocks();
        blockSize = stat.getBlockSize();


        SDCardInfo info = new SDCardInfo();
        info.total = blockCount * blockSize;
        info.free = availCount * blockSize;
        return info;
    }


    /*
    * 递归相加
    * */
    public static long getFolderSize(File dir) {
        long size = 0;
        // A null or missing path counts as 0 bytes, and a plain file returns its own length.
        if (dir == null || !dir.exists()) {
            return size;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        try {
            File[] files = dir.listFiles();
            // listFiles gives null for an unreadable directory, which counts as 0 here.
            if (files == null) {
                return 0;
            }
            // Subdirectories recurse, so the result is the sum of all file lengths below dir;
            // directory entries add nothing themselves.
            for (int i = 0; i < files.length; i++) {
                // 遍历目录下所有的文件
                if (files[i].isDirectory()) {
                    size += getFolderSize(files[i]); // 如果下面还有文件
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            // After an exception, the bytes summed so far are still returned.
            e.printStackTrace();
        }
        return size;
    }

    public static void deleteFile(String path) {

        // A null or empty path does nothing.
        if (TextUtils.isEmpty(path)) return;

        deleteFile(new File(path));

    }
    /**
     * Deletes depth-first: children go before their directory, because File.delete removes a
     * directory only once it is empty.
     */
    public static void deleteFile(File file) {
        if (null == file) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] fileList = file.listFiles();
        // For an unreadable directory it returns without touching anything inside.
        if (null == fileList) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            deleteFile(fileList[i]);
        }
        file.delete();
    }

    /**
     * Collects .apk files under path, down to depth levels, appending them to files and returning
     * that same list.
     */
    public static List<File> listApkFiles(List<File> files, String path, int depth) {

        FilenameFilter filter = (File dir, String name) -> {
            return dir.isDirectory() || name.toLowerCase().endsWith(".apk");
        };

        return getFiles(files, path, depth, filter);

    }


    public static Observable<List<File>> obListApkFiles(String path, int depth) {

       // The scan runs when the Observable is subscribed, on the subscribing thread unless a
       // scheduler is set, and it emits one list and then completes.
       return Observable.create(emitter -> {

            List<File> files = listApkFiles(new ArrayList<>(), path, depth);
            if(files!=null)
                emitter.onNext(files);

            emitter.onComplete();

        });

    }

    public static List<File> getFiles(List<File> files, String path, int depth, FilenameFilter filter) {

        // A depth of zero or below acts as 1, so only path's own entries are examined.
        if (depth <= 0) {
            depth = 1;
        }

        // A missing path returns the list unchanged.
        File file = new File(path);
        if (!file.exists()) {
            return files;
        }

        File[] children = null;
        if (filter != null) {
            // The filter only narrows the listing; the .apk test below still decides what is
            // added.
            children = file.listFiles(filter);
        } else {
            children = file.listFiles();
        }

        if (children == null) {
            return files;
        }
        for (int i = 0; i < children.length; i++) {
            File child = children[i];

            // .apk files are collected and everything else is recursed into with one level less,
            // while depth is above 1: depth 1 lists path itself only. A plain file returns at once
            // because listFiles gives null for it. Paths containing ".thumnail" are skipped.
            if (child.isFile()
                    && child.getAbsolutePath().toLowerCase().endsWith(".apk")) {
                files.add(child);
            } else if (depth > 1 && !child.getAbsolutePath().contains(".thumnail")) {
                // 此处应该用child的绝对路径
                getFiles(files, child.getAbsolutePath(), depth - 1, filter);
            }

        }

        // This is the list object that was passed in, so repeated calls with one list accumulate
        // results.
        return files;

    }


    /*
    * 获取多媒体信息, 目前始终返回0
    * */
    public static long getMediaInfo(Context ctx){
        Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return 0;
    }
}
