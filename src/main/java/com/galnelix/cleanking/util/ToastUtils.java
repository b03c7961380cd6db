/*
 * Shows short or long Toast messages through one shared Toast instance. After the first call,
 * later calls change its text and duration instead of creating a new one, so a new message
 * replaces the one on screen.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Description:Toast工具类
 */

public class ToastUtils
{
  /**
   * The Context from the first call is used to create this Toast and stays with it for the life of
   * the process.
   */
  private static Toast toast;

  public static void showToast(Context context, int res)
  {
    if (toast==null)
    {
      toast= Toast.makeText(context,res,Toast.LENGTH_SHORT);
    }else
    {
      toast.setText(res);
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.show();
  }

  public static void showToast(Context context, CharSequence res)
  {
    if (toast==null)
    {
      toast= Toast.makeText(context,res,Toast.LENGTH_SHORT);
    }else
    {
      toast.setText(res);
      toast.setDuration(Toast.LENGTH_SHORT);
    }
    toast.show();
  }

  public static void showLongToast(Context context, CharSequence res)
  {
    if (toast==null)
    {
      toast= Toast.makeText(context,res,Toast.LENGTH_LONG);
    }else
    {
      toast.setText(res);
      toast.setDuration(Toast.LENGTH_LONG);
    }
    toast.show();
  }

}
