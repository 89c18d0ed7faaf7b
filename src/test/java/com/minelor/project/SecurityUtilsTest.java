/*
 * Checks SecurityUtils: a default-key AES round trip through its URL-encoded text, MD5 as
 * upper-case hex, standard Base64 and form URL coding. It also checks that AES refuses keys and
 * IVs of the wrong length by returning null.
 */
package com.minelor.project;

import static org.junit.Assert.*;

import com.minelor.engine.utils.network.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

	/** AES with the default key round trip, MD5, Base64, URL coding. */
	@Test
	public void securityUtils() {
		String sealed = SecurityUtils.aesDefaultEncrypt("score=42&name=Zed", null);
		assertFalse(sealed.isEmpty());
		assertFalse(sealed.contains("score"));
		// The sealed text comes URL-encoded, so it is decoded before its bytes go to
		// aesDefaultDecrypt.
		assertEquals("score=42&name=Zed", SecurityUtils.aesDefaultDecrypt(SecurityUtils.urlDecode(sealed).getBytes()));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtils.md5Encode("abc"));
		// The '?' makes the last character '/', showing the standard Base64 alphabet and no
		// trailing line break.
		assertEquals("aGVsbG8/", SecurityUtils.encodeBase64("hello?"));
		assertEquals("a+b%26c%2F%3D", SecurityUtils.urlEncode("a b&c/="));
		assertEquals("a b&c/=", SecurityUtils.urlDecode("a+b%26c%2F%3D"));
	}

	/** Rule: keys other than 16/24/32 bytes and IVs other than 16 bytes are refused (null). */
	@Test
	public void aesKeyAndIvLengths() {
		byte[] data = "secret".getBytes();
		byte[] iv = new byte[16];
		for (int n : new int[] { 16, 24, 32 }) {
			byte[] key = new byte[n];
			assertArrayEquals(data, SecurityUtils.aesDecrypt(SecurityUtils.aesEncrypt(data, key, iv), key, iv));
		}
		// One valid ciphertext, used to show that decrypting with a bad key or IV length also
		// gives null.
		byte[] sealed = SecurityUtils.aesEncrypt(data, new byte[16], iv);
		for (int n : new int[] { 0, 15, 17, 31 }) {
			assertNull(SecurityUtils.aesEncrypt(data, new byte[n], iv));
			assertNull(SecurityUtils.aesDecrypt(sealed, new byte[n], iv));
		}
		assertNull(SecurityUtils.aesEncrypt(data, null, iv));
		assertNull(SecurityUtils.aesDecrypt(sealed, null, iv));
		assertNull(SecurityUtils.aesEncrypt(data, new byte[16], new byte[8]));
		assertNull(SecurityUtils.aesDecrypt(sealed, new byte[16], new byte[8]));
	}
}
