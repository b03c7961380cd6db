/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, carrying ciphertext as
 * Base64 text. The key string's bytes serve as both the DES key and the IV. Encode and the
 * two-argument decode take the key from the caller. The one-argument decode instead uses getKey,
 * which rebuilds a key from the four static part arrays on each call. Both directions print any
 * checked crypto exception and return an empty string, so callers must treat "" as failure.
 */
package com.galnelix.cleanking.utils.encrypt;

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

import com.galnelix.cleanking.util.crypto.Base64Coder;

public final class Encrypt {
	private static String secretKey = "S1Dc9BDS";

	/**
	 * Each three-character entry is one Base64 group missing its final "=" pad; getKey restores it
	 * before decoding.
	 */
	private static String[] keyPartsOne = {"UkE","Wmc"};

	private static String[] keyPartsTwo = {"WXc","VUE"};

	private static String[] keyPartsThree = {"Wmc","ZGc"};

	private static String[] keyPartsFour = {"TUE","TkE"};
	
	
	/**
	 * sKey must encode to exactly 8 bytes. DESKeySpec rejects fewer, and DES/CBC rejects an IV of
	 * any other length; either failure ends in the catch blocks and returns "".
	 */
	public static String Encode(String content,String sKey) {
		IvParameterSpec zeroIv = new IvParameterSpec(sKey.getBytes());
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(sKey.getBytes()));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
			// content.getBytes() and the key bytes use the platform default charset, so decode
			// must run under the same charset to get the text back.
			byte[] encryptedData = cipher.doFinal(content.getBytes());


			String encode_base64 = Base64Coder.encode(encryptedData);
			return encode_base64;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Returns the raw static field, not the key that getKey assembles for decode.
	 */
	public static String getSecretKey() {
		return secretKey;
		
	}
	
	public static String warmUpSecretKey() {
		byte[] keys = secretKey.getBytes() ;

		for(byte b:keys) {
			String temp = Base64Coder.encode(Base64Coder.encode(new byte[]{b}).substring(0, 3).getBytes());
			String key1 = temp.substring(0, 3).toString() ;
		}
		
		return secretKey;
}
	
	public static String decode(String content) {

		// Only ciphertext produced by Encode(content, getKey()) round-trips through this overload.
		return decode(content,getKey());
	}
	
	public static String decode(String src,String sKey) {
		IvParameterSpec zeroIv = new IvParameterSpec(sKey.getBytes());
		// Decoding happens before the try, so anything Base64Coder.decode throws is not turned
		// into "" here.
		byte[] encryptedData = Base64Coder.decode(src);
		try {
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(sKey.getBytes()));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
			byte decryptedData[] = cipher.doFinal(encryptedData);
			// Bytes become text with the default charset, mirroring the getBytes call in Encode.
			String decry_str = new String(decryptedData);
			return decry_str;
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	public static String getKey() {
		

		String[] sourcekeyOne = new String[2];
		String[] sourcekeyTwo = new String[2];
		String[] sourcekeyThree = new String[2];
		String[] sourcekeyFour = new String[2];


		byte[] keys = secretKey.getBytes() ;

		for(byte b:keys) {
			String temp = Base64Coder.encode(Base64Coder.encode(new byte[]{b}).substring(0, 3).getBytes());
			String key1 = temp.substring(0, 3).toString() ;
		}
		// Example: a part plus "=" is a four-character group with one pad, giving 2 bytes. Those
		// two characters plus "==" form a group with two pads, giving 1 byte. Each part therefore
		// contributes one byte, provided the intermediate bytes are valid Base64 characters.
		sourcekeyOne[0] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsOne[0]+"="))+"=="));
		sourcekeyOne[1] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsOne[1]+"="))+"=="));

		sourcekeyTwo[0] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsTwo[0]+"="))+"=="));
		sourcekeyTwo[1] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsTwo[1]+"="))+"=="));

		sourcekeyThree[0] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsThree[0]+"="))+"=="));
		sourcekeyThree[1] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsThree[1]+"="))+"=="));

		sourcekeyFour[0] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsFour[0]+"="))+"=="));
		sourcekeyFour[1] = new String(Base64Coder.decode(new String(Base64Coder.decode(keyPartsFour[1]+"="))+"=="));

		// Concatenation order fixes the key. With one byte per part, the eight parts give the
		// 8-byte key that DES and the IV require.
		return sourcekeyOne[0] + sourcekeyOne[1] + sourcekeyTwo[0] + sourcekeyTwo[1]
				+ sourcekeyThree[0] + sourcekeyThree[1] + sourcekeyFour[0] + sourcekeyFour[1];
	}
}
