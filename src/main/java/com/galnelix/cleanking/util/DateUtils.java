/*
 * Formats a Date with a caller-supplied SimpleDateFormat pattern, and returns an empty string when
 * the date is null.
 */
package com.galnelix.cleanking.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description:时间工具类
 */

public class DateUtils
{
  public static String formatDate(Date date, String dateFormat)
  {
    if (date == null)
      return "";
    else return new SimpleDateFormat(dateFormat).format(date);
  }


}
