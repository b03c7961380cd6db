/*
 * Helpers for storage: StatFs-based total and available space for /data and external storage,
 * recursive size and delete for files and directories, and several byte and number formatters. The
 * space queries return TrafficPair objects with rxBytes as the total and txBytes as the available
 * bytes. toFileSize returns a ProgressItem holding a scaled value and its unit label. The
 * formatters use DecimalFormat or String.format with the default locale.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.galnelix.cleanking.appinfo.ProgressItem;
import com.galnelix.cleanking.appinfo.TrafficPair;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Description:存储管理相关工具类
 */

public class StorageUtils
{
  /**
   * 获取/data下的存储空间总值及可用空间
   * @param context context
   * @return TrafficPair
   */
  public static TrafficPair getDataDirSpace(Context context)
  {
    File file = Environment.getDataDirectory();
    StatFs statFs = new StatFs(file.getPath());
    // Both byte counts are the block size multiplied by a block count. For example, 4096-byte
    // blocks with 1,000,000 total give rxBytes of 4,096,000,000.
    long per = statFs.getBlockSize();
    long totalNum = statFs.getBlockCount();
    long validNum = statFs.getAvailableBlocks();
    TrafficPair trafficPair = new TrafficPair();
    trafficPair.rxBytes = per * totalNum;
    trafficPair.txBytes = per * validNum;
    return trafficPair;
  }

  /**
   * 传入pattern [0,##或者0.00],返回float类型的格式化数字
   * @param what float
   * @param pattern String
   * @return string
   */
  public static String formatFloat(float what, String pattern)
  {
    // An empty or null pattern falls back to at most two decimal places. For example, 3.14159f
    // gives "3.14".
    if (TextUtils.isEmpty(pattern))
    {
      pattern = "0.##";
    }
    DecimalFormat decimalFormat = new DecimalFormat(pattern);
    return decimalFormat.format(what);
  }

  /**
   * byte转M后返回
   * @return string
   */
  public static String formatMegabytes(long bytes)
  {
    // Anything under 1 MiB is reported as "0" rather than rounded. Larger values are rounded to
    // whole megabytes, so 1,572,864 bytes (1.5 MiB) gives "2".
    if (bytes < 1024 * 1024)
    {
      return "0";
    }
    return formatFloat(bytes / (1024f * 1024f), "0");
  }

  /**
   * 递归删除文件夹
   * @param fileOrDirectory file
   */
  public static void deleteRecursively(File fileOrDirectory)
  {
    if (fileOrDirectory == null)
    {
      return;
    }
    if (!fileOrDirectory.exists())
    {
      return;
    }
    // Files are deleted directly. Directories are emptied depth-first before their own delete,
    // because File.delete fails on a non-empty directory.
    if (fileOrDirectory.isFile())
    {
      fileOrDirectory.delete();
      return;
    }

    File[] childFile = fileOrDirectory.listFiles();
    // listFiles returns null on an I/O error, and the directory is then left in place. Every
    // delete result is ignored throughout.
    if (childFile == null)
    {
      return;
    }

    for (int i = 0; i < childFile.length; i++)
    {
      deleteRecursively(childFile[i]);
    }

    fileOrDirectory.delete();
  }


  /**
   * 删除路径为(path)中的文件夹
   */

  public static void deletePath(String path)
  {
    if (TextUtils.isEmpty(path))
    {
      return;
    }
    StorageUtils.deleteRecursively(new File(path));
  }


  /**
   * 判断外置存储空间是否可用
   * @return 已挂载(包括只读挂载)时返回true
   */
  public static boolean isExternalStorageAvailable()
  {
    // Read-only mounts count as available here, unlike isExternalStorageMounted below.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * 递归计算某个文件夹的大小  byte
   * @param file 目录文件
   * @return 该目录下的文件大小
   */
  public static long getFileSize(File file)
  {
    long size = 0;
    if (file == null)
    {
      return size;
    }
    if (!file.exists())
    {
      return 0;
    }
    // A plain file returns its own length. Directories are summed recursively.
    if (file.isFile())
    {
      return file.length();
    }
    try
    {

      File[] fileList = file.listFiles();
      if (fileList == null)
      {
        return size;
      }
      for (int i = 0; i < fileList.length; i++)
      {
        // 如果下面还有文件
        if (fileList[i].isDirectory())
        {
          size = size + getFileSize(fileList[i]);
        } else
        {
          size = size + fileList[i].length();
        }
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    return size;
  }

  /**
   * 格式化百分比，传入pattern [0,##]或者[0.00]或者null，返回百分比数字后面有%
   * @param what float
   * @param pattern String
   * @return string
   */
  public static String formatPercent(float what, String pattern)
  {
    if (TextUtils.isEmpty(pattern))
    {
      pattern = "0.##";
    }
    DecimalFormat decimalFormat = new DecimalFormat(pattern);
    // The value is treated as a fraction. For example, 0.256f with the default pattern gives
    // "25.6%".
    return decimalFormat.format(what * 100) + "%";
  }

  /**
   * 格式化文件大小
   */
  public static String formatSize(long size)
  {
    // Each unit is 1024 of the one below. Values over 100 units drop the decimal, so 150 MiB gives
    // "150 MB" and 5.5 MiB gives "5.5 MB". Sizes under 1024 print as whole bytes.
    if (size >= 1024 * 1024 * 1024)
      return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024));
    else if (size >= 1024 * 1024)
    {
      float parse = (float) size / (float) (1024 * 1024);
      if (parse > 100)
        return String.format("%.0f MB", parse);
      else
        return String.format("%.1f MB", parse);
    } else if (size >= 1024)
    {
      float parse = (float) size / (float) (1024);
      if (parse > 100)
        return String.format("%.0f KB", parse);
      else
        return String.format("%.1f KB", parse);
    } else
    {
      return String.format("%d B", size);
    }
  }


  /**
   * 判断外置存储空间是否已挂载(可读写)
   * @return 已挂载时返回true
   */
  public static boolean isExternalStorageMounted()
  {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * 获取外置存储空间的总值以及可用空间
   * @return TrafficPair
   */
  public static TrafficPair getExternalStorageSpace()
  {
    // Read-only external storage yields null here, as does a StatFs path rejected with
    // IllegalArgumentException.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      File file = Environment.getExternalStorageDirectory();
      try
      {
        //根据sdcard文件路径获取StatFs
        StatFs statFs = new StatFs(file.getPath());
        //获取BLOCK数量
        long totalNum = statFs.getBlockCount();
        //获取block的SIZE
        long per = statFs.getBlockSize();
        //可使用的Block的数量
        long validNum = statFs.getAvailableBlocks();
        long invalidNum = statFs.getFreeBlocks();

        TrafficPair trafficPair = new TrafficPair();
        trafficPair.rxBytes = per * totalNum;
        trafficPair.txBytes = per * validNum;
        return trafficPair;
      } catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }

      return null;


    } else
    {
      return null;
    }

  }

  /**
   * 将字节数换算为带单位(GB/MB/KB/B)的数值
   * @param byteFileSize 字节数
   * @return ProgressItem
   */
  public static ProgressItem toFileSize(long byteFileSize)
  {
    long GB = 1024 * 1024 * 1024;//定义GB的计算常量  
    long MB = 1024 * 1024;//定义MB的计算常量  
    long KB = 1024;//定义KB的计算常量  
    float fileSize;
    ProgressItem progressItem = new ProgressItem();
    // percent holds the scaled size rather than a percentage, with label naming the unit. For
    // example, 1536 bytes gives 1.5 and "KB".
    if (byteFileSize >= GB)
    {
      fileSize = (float) byteFileSize / GB;
      progressItem.label = "GB";
      progressItem.percent = fileSize;
    } else if (byteFileSize >= MB)
    {
      fileSize = (float) byteFileSize / MB;
      progressItem.label = "MB";
      progressItem.percent = fileSize;
    } else if (byteFileSize >= KB)
    {
      fileSize = (float) byteFileSize / KB;
      progressItem.label = "KB";
      progressItem.percent = fileSize;
    } else
    {
      fileSize = byteFileSize;
      progressItem.label = "B";
      progressItem.percent = fileSize;
    }
    return progressItem;
  }
}
