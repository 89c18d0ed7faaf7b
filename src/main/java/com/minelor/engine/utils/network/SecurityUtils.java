/*
 * Static helpers that convert payloads to and from the transport form used by the network layer.
 * The default-key paths either Base64-decode and then AES-decrypt, or AES-encrypt and then Base64-
 * and URL-encode. All of them go through aesDecrypt and aesEncrypt, which pick CBC when an IV is
 * passed and ECB when it is null. Those two return null instead of throwing when the key or IV
 * size is wrong or the cipher fails. The wrappers catch every exception, log it through DebugUtil
 * and fall back to an empty string or null, so callers must check the result rather than expect an
 * exception.
 */
package com.minelor.engine.utils.network;

import android.util.Base64;

import com.minelor.engine.utils.system.DebugUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils
{
	private static final String TAG = "SecurityUtils";

	/**
	 * Base64-decodes the data and decrypts it with the default key
	 * 
	 * @param _protoData
	 * @return decrypted string, or "" on failure
	 */
	public static String aesDefaultDecrypt(byte[] _protoData)
	{
		String decodeBase = "";

		try
		{
			// read from base64
			byte[] encryptedBytes = Base64.decode(_protoData, Base64.NO_WRAP);

			// aesDecrypt returns null when the key's byte length is not 16, 24 or 32 or when
			// decryption fails. new String(null, ...) then throws NullPointerException, which is
			// caught below, so the method returns an empty string. The fresh 16-byte array selects
			// the CBC branch.
			decodeBase = new String(aesDecrypt(encryptedBytes, NetUtils.getDefaultKey().getBytes(), new byte[16]), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			DebugUtil.LogException(TAG, e);
		}
		catch (NullPointerException e)
		{
			DebugUtil.LogException(TAG, e);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		// Decrypted text that is literally the word null is mapped to the same empty result as a
		// failure.
		if (decodeBase.equals("null")) {
			decodeBase = "";
		}

		return decodeBase;
	}
	
	public static byte[] aesDefaultDecryptByte(byte[] _protoData) {
	
		try {
			// read from base64
			byte[] encryptedBytes = Base64.decode(_protoData, Base64.NO_WRAP);
			// Unlike the String variant, a wrong-sized default key returns null straight from
			// aesDecrypt here, with an error log but no exception.
			return aesDecrypt(encryptedBytes, NetUtils.getDefaultKey().getBytes(), new byte[16]);
		}
		catch (NullPointerException e)
		{
			DebugUtil.LogException(TAG, e);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}
		return null;
	}

	/**
	 * 128 bits (block) AES ECB/CBC PKCS7Padding
	 * 
	 * @param encrypted
	 * @param key
	 * @param iv
	 * @return plain text
	 */
	public static byte[] aesDecrypt(byte[] encrypted, byte[] key, byte[] iv)
	{
		byte[] result = null;

		// AES accepts only 16, 24 or 32 byte keys (128, 192 or 256 bits). Checking here gives a
		// logged null before the cipher is built.
		if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
		{
			DebugUtil.LogErr(TAG, "key's bit length is not 128/192/256");
			return result;
		}

		if (iv != null)
		{
			if (iv.length != 16)
			{
				DebugUtil.LogErr(TAG, "iv's bit length is not 16");
				return result;
			}
		}

		try
		{
			SecretKeySpec keySpec;
			Cipher cipher;
			// ECB
			if (iv == null)
			{
				keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec);
			}
			// CBC
			else
			{
				keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			}

			// doFinal strips the padding. A wrong key or corrupted input usually fails the padding
			// check, which the catch turns into a null result.
			result = cipher.doFinal(encrypted);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		return result;
	}

	/**
	 * AES-encrypts the data, then Base64- and URL-encodes it
	 * 
	 * @param _protoData
	 * @param _key key to use; the default key if null or empty
	 * @return encoded string, or "" on failure
	 */
	public static String aesDefaultEncrypt(String _protoData, String _key)
	{
		String encryptedText = "";

		if (_key == null || _key.length() == 0) {
			_key = NetUtils.getDefaultKey();
		}
		try
		{
			// AES加密
			encryptedText = urlEncode(Base64.encodeToString(aesEncrypt(_protoData.getBytes(), _key.getBytes(), new byte[16]), Base64.NO_WRAP));
			// urlEncode
		}
		catch (NullPointerException e)
		{
			DebugUtil.LogException(TAG, e);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		if (encryptedText.equals("null")) {
			encryptedText = "";
		}

		return encryptedText;
	}

	/**
	 * 128 bits (block) AES ECB/CBC PKCS7Padding
	 * 
	 * @param original
	 * @param key
	 * @param iv
	 * @return cipher text
	 */
	public static byte[] aesEncrypt(byte[] original, byte[] key, byte[] iv)
	{
		byte[] result = null;

		// Uses the same key and IV size rules as aesDecrypt, but failures here return null without
		// logging.
		if (key == null
				|| (key.length != 16 && key.length != 24 && key.length != 32)// 128 | 192 | 256
				|| (iv != null && iv.length != 16))
		{
			return result;
		}

		try
		{
			SecretKeySpec keySpec;
			Cipher cipher;

			// ECB
			if (iv == null)
			{
				keySpec = new SecretKeySpec(key, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			}// CBC
			else
			{
				keySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			}

			result = cipher.doFinal(original);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		return result;
	}

	/**
	 * urlencode
	 * 
	 * @param str
	 * @return encoded string
	 */
	public static String urlEncode(String str)
	{
		String encodedStr = str;

		try
		{
			// The one-argument encode uses the platform default charset and turns spaces into '+'.
			// On any exception, including a null input, the input is returned unchanged.
			encodedStr = URLEncoder.encode(str);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		return encodedStr;
	}
	
	/**
	 * url decode
	 * 
	 * @param str
	 * @return decoded string
	 */
	public static String urlDecode(String str)
	{
		String decodedStr = str;

		try
		{
			// '+' decodes back to a space, so this reverses urlEncode. Malformed escapes such as a
			// lone '%' throw, and the input comes back as given.
			decodedStr = URLDecoder.decode(str);
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
		}

		return decodedStr;
	}

	/**
	 * encodeBase64
	 * 
	 * @param _text
	 * @return encoded string
	 */
	public static String encodeBase64(String _text)
	{
		// NO_WRAP keeps the output on one line, as the decode paths above expect. Null text throws
		// NullPointerException to the caller.
		return Base64.encodeToString(_text.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Returns the 32-character uppercase hex MD5 digest of the text, or an empty string if MD5 is
	 * unavailable.
	 */
	public static String md5Encode(String str)
	{
		MessageDigest algorithm = null;
		try
		{
			algorithm = MessageDigest.getInstance("MD5");
		}
		catch (Exception e)
		{
			DebugUtil.LogException(TAG, e);
			return "";
		}

		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
		{
			// The cast keeps only the low 8 bits of each char. The digest therefore matches one
			// byte per character, which equals the UTF-8 bytes for ASCII text.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = algorithm.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < md5Bytes.length; i++)
		{
			// Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes 255 and prints
			// as ff. Values under 16 get a leading 0 so each byte is exactly two digits, e.g. 10
			// gives 0a, later uppercased to 0A.
			int val = md5Bytes[i] & 0xff;

			if (val < 16)
			{
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString().toUpperCase();
	}
}
