/*
 * Encodes the first length bytes of data as Base64 into the inherited buffer and sets count to the
 * encoded length.
 */
package com.galnelix.cleanking.util.crypto;

import android.util.Base64;

/**
 * Base64编码: 每76个字符换一行, 末尾也换行 (Base64Coder按此预留buffer)
 */
public class Base64Encoder extends CodecState
{
  public void process(byte[] data, int length)
  {
    byte[] out = Base64.encode(data, 0, length, Base64.DEFAULT);
    System.arraycopy(out, 0, buffer, 0, out.length);
    count = out.length;
  }
}
