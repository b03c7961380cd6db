package com.galnelix.cleanking.util.crypto;

import com.galnelix.cleanking.utils.MD5Utils;

/**
 * Hashes a key into the lower-case MD5 hex form stored in the asset databases.
 */
public class KeyHasher
{
  public static String hash(String key)
  {
    return MD5Utils.MD5(key);
  }
}
