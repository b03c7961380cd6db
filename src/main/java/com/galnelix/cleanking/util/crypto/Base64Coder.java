/*
 * Wraps Base64Encoder and Base64Decoder to convert between byte arrays and Base64 text, and sizes
 * each one's buffer before processing.
 */
package com.galnelix.cleanking.util.crypto;

import java.io.UnsupportedEncodingException;

public class Base64Coder
{

  public static  String encodedValueA  = "MTE5";
  public static  String encodedValueB  = "ExNTQ3YTYyMjgw";
  /**
   * 使用Base64算法对data数据编码Encodes the given input data to a String
   *
   * @param data
   */
  public static String encode(byte[] data)
  {

    Base64Encoder coder = new Base64Encoder();
    String base64 = "";

    if (data.length < 0)
    {
      return base64;
    }

    // Base64(Source[/3])=Out[4]
    int output = (data.length / 3) * 4;
    if (data.length % 3 > 0)
      output += 4;

    // (Source[57]/3)=76
    int lines = (data.length - 1) / 57 + 1;
    // Example: 4 bytes gives 4, plus 4 for the remainder, plus 2 from this switch, plus 1 for the
    // single line, which sizes the buffer at 11 bytes.
    switch (data.length % 3)
    {
      case 1 :
        output += 2;
        break;
      case 2 :
        output += 3;
        break;
    }
    coder.buffer = new byte[output + lines * 1];
    coder.process(data, data.length);
    try
    {
      // Only the first coder.count bytes form the result, so any unused buffer space is dropped.
      base64 = new String(coder.buffer, 0, coder.count, "US-ASCII");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return base64;
  }

  /**
   * 使用Base64算法解码batst源数据Decodes the given input data to a byte array
   *
   * @param source
   */
  public static byte[] decode(String source)
  {

    byte[] data = source.getBytes();
    int length = data.length;
    // Every 4 input characters yield at most 3 bytes. For example, 8 characters allocate 6 bytes,
    // and padding makes the actual count smaller.
    Base64Decoder decoder = new Base64Decoder(new byte[(length * 3) / 4]);
    // Input the decoder rejects throws IllegalArgumentException, and callers such as DesCipher do
    // not catch it.
    if (!decoder.process(data, length))
    {
      throw new IllegalArgumentException("bad base-64");
    }
    // trim output array to correct length
    if (decoder.count == decoder.buffer.length)
      return decoder.buffer;
    byte[] temp = new byte[decoder.count];
    System.arraycopy(decoder.buffer, 0, temp, 0, decoder.count);
    return temp;
  }

}
