package com.galnelix.cleanking.util.crypto;

import android.util.Base64;

/**
 * Base64解码: 跳过换行等非Base64字符, 接受"="与"=="结尾
 */
public class Base64Decoder extends CodecState
{
  public Base64Decoder(byte[] buffer)
  {
    this.buffer = buffer;
  }

  /**
   * Returns false for input that is not valid base64.
   */
  public boolean process(byte[] data, int length)
  {
    try
    {
      byte[] out = Base64.decode(data, 0, length, Base64.DEFAULT);
      System.arraycopy(out, 0, buffer, 0, out.length);
      count = out.length;
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }
}
