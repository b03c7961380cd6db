/*
 * Decrypts Base64-encoded DES/CBC/PKCS5Padding ciphertext into a string. buildKey assembles the
 * key string from short fragments that are each Base64-decoded twice. decrypt passes that key to
 * decryptWithKey, which uses the same key bytes both as the DES key and as the CBC IV.
 */
package com.galnelix.cleanking.util.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher
{
  private static String key = "S1Dc9BDS";
  private static String[] ivParts = {"UkE", "Wmc"};
  private static String[] keyPartsA = {"WXc", "VUE"};
  private static String[] keyPartsB = {"Wmc", "ZGc"};
  private static String[] keyPartsC = {"TUE", "TkE"};

  public static String buildKey()
  {
    String result = "";
    byte[] bKey = key.getBytes();
    for (Byte b : bKey)
    {
      byte[] b1 = new byte[1];
      b1[0] = b.byteValue();
      String mid = Base64Coder.encode(b1);
      mid = Base64Coder.encode(mid.substring(0, 3).getBytes());
      result += mid.substring(0, 3);
    }
    // Each fragment gets one "=" pad before the first decode, and the decoded text gets "=="
    // before the second decode.
    String strIvPat0 = new String(Base64Coder.decode(ivParts[0] + "="));
    ;
    strIvPat0 = new String(Base64Coder.decode(strIvPat0 + "=="));
    String strIvPat1 = new String(Base64Coder.decode(ivParts[1] + "="));
    strIvPat1 = new String(Base64Coder.decode(strIvPat1 + "=="));

    String strKeyPartA0 = new String(Base64Coder.decode(keyPartsA[0] + "="));
    strKeyPartA0 = new String(Base64Coder.decode(strKeyPartA0 + "=="));
    String strKeyPartA1 = new String(Base64Coder.decode(keyPartsA[1] + "="));
    strKeyPartA1 = new String(Base64Coder.decode(strKeyPartA1 + "=="));

    String strKeyPartB0 = new String(Base64Coder.decode(keyPartsB[0] + "="));
    strKeyPartB0 = new String(Base64Coder.decode(strKeyPartB0 + "=="));

    String strKeyPartB1 = new String(Base64Coder.decode(keyPartsB[1] + "="));
    strKeyPartB1 = new String(Base64Coder.decode(strKeyPartB1 + "=="));

    String strKeyPartC0 = new String(Base64Coder.decode(keyPartsC[0] + "="));
    strKeyPartC0 = new String(Base64Coder.decode(strKeyPartC0 + "=="));
    String strKeyPartC1 = new String(Base64Coder.decode(keyPartsC[1] + "="));
    strKeyPartC1 = new String(Base64Coder.decode(strKeyPartC1 + "=="));

    // The decoded fragments are joined in a fixed order, so reordering them changes the key and
    // the IV.
    return strIvPat0 + strIvPat1 + strKeyPartA0 + strKeyPartA1 + strKeyPartB0 + strKeyPartB1 + strKeyPartC0 + strKeyPartC1;
  }

  /**
   * 参数：待解密字符串
   *
   * @param source
   */
  public static String decrypt(String source)
  {
    return decryptWithKey(source, buildKey());
  }

  /**
   * 参数：待解密字符串，密钥
   *
   * @param source
   * @param key
   */
  public static String decryptWithKey(String source, String key)
  {
    // The key bytes also serve as the IV, so for CBC they must come to exactly 8 bytes, or init
    // throws InvalidAlgorithmParameterException.
    IvParameterSpec iv = new IvParameterSpec(key.getBytes());
    // Decoding happens outside the try block, so malformed Base64 propagates as
    // IllegalArgumentException instead of returning "".
    byte[] bytesrc = Base64Coder.decode(source);
    byte[] retByte;
    try
    {
      // DESKeySpec reads the first 8 bytes of the key and throws InvalidKeyException if fewer are
      // present.
      DESKeySpec dkskey = new DESKeySpec(key.getBytes());
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      SecretKey secKey = factory.generateSecret(dkskey);
      Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secKey, iv);
      retByte = cipher.doFinal(bytesrc);
      // Both this conversion and key.getBytes use the platform default charset.
      return new String(retByte);
    } catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | NoSuchPaddingException e)
    {
      e.printStackTrace();
      // Any JCE failure, including a wrong key or bad padding, is logged and collapses to an empty
      // string.
      return "";
    }
  }
}
