/*
 * Stateless string helpers: they validate phone numbers and lengths, format prices, times,
 * distances, speeds, counts and file sizes, parse dates and numbers with fallback values, and join
 * or split comma-separated text. Overloads such as formatDate, parseDate and listToStr fill in a
 * default pattern or separator and then delegate to the full version.
 */
package com.galnelix.cleanking.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtils {

    public static boolean isPhoneNumber(String phoneNo) {
        // Null or empty gives false; otherwise the whole string must be 11 digits: a 1, then one
        // of 3, 4, 5 or 8, then nine more digits.
        return TextUtils.isEmpty(phoneNo) ? false : phoneNo.matches("[1][3458]\\d{9}");
    }

    public static String formatPrice(float price) {
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(price);
    }

    public static String formatMusicPlayTime(int ms) {
        // For example, 125000 ms gives m=2 and s=5, so the result is "02:05"; minutes are never
        // carried into hours.
        int m = ms / 60000;
        int s = ms % 60000 / 1000;
        return set2char0(m) + ":" + set2char0(s);
    }

    private static String set2char0(int i) {
        // Adds a leading zero to single digits; two or more digits pass through unchanged.
        return (i < 10 ? "0" : "") + i;
    }

    public static CharSequence formatNumbersToK(int num) {
        // Zero or negative gives empty text, counts below 1000 print as they are, and larger ones
        // print in thousands with up to two decimals: 1500 gives "1.5K", 2000 gives "2K".
        if (num <= 0) {
            return "";
        } else if (num < 1000) {
            return num + "";
        } else {
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format((float) num / 1000.0F) + "K";
        }
    }

    public static CharSequence formatNumbersToK(int num, int val) {
        // Defaults to empty text for counts that are not positive.
        return formatNumbersToK(num, val, true);
    }

    public static CharSequence formatNumbersToK(int num, int val, Boolean isEmpty) {
        if (num <= 0) {
            // isEmpty chooses between "" and "0" for counts that are not positive; counts up to
            // val stay plain, so with val 9999 the value 9999 prints "9999" and 10000 prints
            // "10K".
            return !isEmpty ? "0" : "";
        } else if (num <= val) {
            return num + "";
        } else {
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format((float) num / 1000.0F) + "K";
        }
    }

    public static Boolean checkLength(CharSequence str, int min, int max) {
        // Null or empty fails whatever min is; otherwise both bounds are inclusive.
        return TextUtils.isEmpty(str) ? false : str.length() >= min && str.length() <= max;
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String format) {
        if (date == null) {
            return "";
        } else {
            // A new SimpleDateFormat is built on each call, using the default locale and time
            // zone; a null date gives "".
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        }
    }

    public static Date parseDate(String date) {
        return parseDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDate(String date, String format) {
        // Empty input and unparseable text both return null.
        if (TextUtils.isEmpty(date)) {
            return null;
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

            try {
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    public static String ToSBC(String input) {
        // Maps characters to full-width forms: a space (32) becomes U+3000 (12288), and other
        // characters below 127 shift up by 65248, so 'A' (65) becomes U+FF21; characters from 127
        // up stay as they are.
        if (input != null && !TextUtils.isEmpty(input)) {
            char[] c = input.toCharArray();

            for (int i = 0; i < c.length; ++i) {
                if (c[i] == 32) {
                    c[i] = 12288;
                } else if (c[i] < 127) {
                    c[i] = (char) (c[i] + 65248);
                }
            }

            return new String(c);
        } else {
            return "";
        }
    }

    public static String formatRouteDistance(float value) {
        DecimalFormat df = new DecimalFormat("0.##");
        // Below 1000 the meters are truncated, so 999.9 gives "999米"; from 1000 the value is shown
        // in kilometres with up to two decimals, so 1500 gives "1.5公里".
        if (value < 1000.0F) {
            return (int) value + "米";
        } else {
            String val = df.format(value / 1000.0F);
            return val + "公里";
        }
    }

    public static String formatRouteTime(long value) {
        // value is in seconds. For 3725, mod is 125, hour is 1 and minute is 2, and the leftover
        // seconds are dropped, giving "1小时2分钟"; exactly 3600 takes the else branch and gives
        // "60分钟".
        long mod = value % 3600L;
        long hour;
        long minute;
        if (value > 3600L) {
            hour = value / 3600L;
            // A remainder under 60 seconds leaves minute at 0, so 7230 gives "2小时".
            if (mod != 0L && mod >= 60L) {
                minute = mod / 60L;
                mod = mod % 60L;
            } else {
                minute = 0L;
            }
        } else {
            hour = 0L;
            minute = value / 60L;
            mod = value % 60L;
        }

        String val = null;
        if (hour == 0L) {
            if (minute == 0L) {
                // Anything under a minute, including 0, reads as one minute.
                val = "1分钟";
            } else {
                val = minute + "分钟";
            }
        } else if (minute == 0L) {
            val = hour + "小时";
        } else {
            val = hour + "小时" + minute + "分钟";
        }

        return val;
    }

    public static String formatGold2(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            try {
                // Non-numeric text returns "" instead of throwing.
                float gold = Float.parseFloat(value);
                return formatGold2(gold);
            } catch (Exception ex) {
                return "";
            }
        }
    }

    public static String formatGold(float gold) {
        // Allows one decimal at most, where the formatGold2 overloads allow two: 3.46 gives "3.5".
        DecimalFormat df = new DecimalFormat("0.#");
        return df.format(gold);
    }

    public static String formatGold2(float gold) {
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(gold);
    }

    public static String formatGold2(double gold) {
        DecimalFormat df = new DecimalFormat("0.##");
        return df.format(gold);
    }

    public static String formatDownloadSpeed(int value) {
        // value is in KB/s; from 1000 upward it is divided by 1024 and shown with one decimal, so
        // 1536 gives "1.5MB/S".
        if (value < 1000) {
            return value + "KB/S";
        } else {
            DecimalFormat df = new DecimalFormat(".#");
            return df.format((float) value / 1024.0F) + "MB/S";
        }
    }

    public static double toDouble(String sz) {
        double value = 0.0D;

        try {
            // Null or malformed text leaves the 0.0 default in place.
            value = Double.parseDouble(sz);
        } catch (Exception e) {
            ;
        }

        return value;
    }

    public static int toInt(String sz) {
        int intValue = 0;

        try {
            // Null or malformed text gives 0, the same as a real "0"; isInt tells the two apart.
            intValue = Integer.parseInt(sz);
        } catch (Exception e) {
            ;
        }

        return intValue;
    }

    public static Boolean isInt(String sz) {
        if (TextUtils.isEmpty(sz)) {
            return false;
        }
        try {
            // The parsed value is thrown away; only whether parsing succeeds matters.
            Integer.parseInt(sz);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFloat(String sz) {
        if (TextUtils.isEmpty(sz)) {
            return false;
        } else {
            try {
                Float.parseFloat(sz);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static String listToStr(List list) {
        return listToStr(list, ",");
    }

    public static String listToStr(List list, String separator) {
        String str = "";
        // Elements are joined through string concatenation, with the separator only between them:
        // [a, b, c] gives "a,b,c". A null or empty list gives "".
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); ++i) {
                str = str + list.get(i);
                if (i < list.size() - 1) {
                    str = str + separator;
                }
            }

            return str;
        } else {
            return str;
        }
    }

    public static String formatFileSize(long size) {
        // Zero or negative gives "未知大小"; anything below 1 MB is shown in KB, so 1536 gives
        // "1.5KB".
        if (size <= 0L) {
            return "未知大小";
        } else {
            int unit = 1024;
            String unitName = "KB";
            if (size >= 1073741824L) {
                unit = 1073741824;
                unitName = "GB";
            } else if (size >= 1048576L) {
                unit = 1048576;
                unitName = "MB";
            }

            DecimalFormat df = new DecimalFormat("#.##");
            return df.format((float) size / (float) unit) + unitName;
        }
    }

    public static List<String> getSplitList(String value) {
        ArrayList list = new ArrayList();
        if (TextUtils.isEmpty(value)) {
            return list;
        } else {
            // Empty pieces are dropped, so "a,,b," gives [a, b].
            String[] listArray = value.split(",");

            for (int i = 0; i < listArray.length; ++i) {
                String item = listArray[i];
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }

            return list;
        }
    }
}
