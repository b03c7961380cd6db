/*
 * Formats a byte count as byte, KB, MB or GB text using binary units, and can also take its input
 * in KB.
 */
package com.galnelix.cleanking.utils;

import java.text.DecimalFormat;

public class TextFormater {
    /**
     *@Description: 返回以B为单位的计算结果
     *@param dataSize 数据文件的实际大小
     *@return 返回String用于页面显示; 当数过大不能转换时, 返回"size : error"
     */
    public static String dataSizeFormat(long dataSize) {
        DecimalFormat df = new DecimalFormat("####.00");
        if (dataSize < (long)1<<10) {
            // KB以下
            return dataSize + "byte";
        } else if (dataSize < (long)1<<20) {
            // KB
            float result = dataSize >> 10;
            // The shift truncates before the float conversion, so the fraction is lost: 1536 bytes
            // gives 1 and prints "1.00KB".
            return df.format(result) + "KB";
        } else if (dataSize < (long)1<<30) {
            float result = dataSize >> 20;
            return df.format(result) + "MB";
        } else if (dataSize < (long)1<<40) {
            // GB
            float result = dataSize >> 30;
            return df.format(result) + "GB";
        } else {
            return "size : error";
        }
    }

    public static String getSizeFromKB(long sizeKB)
    {
        // Converts KB to bytes by shifting left 10: 2048 KB becomes 2097152 bytes, which prints
        // "2.00MB".
        return dataSizeFormat(sizeKB << 10);

    }

}
