package com.minelor.engine.utils.network;

public class NetUtils
{
	public static String urlDecode(String url)
	{
		return SecurityUtils.urlDecode(url);
	}

	public static String md5Encode(String str)
	{
		return SecurityUtils.md5Encode(str);
	}

	/** The default AES key (16 characters) that SecurityUtils encrypts and decrypts with. */
	public static String getDefaultKey()
	{
		return "YOUR_DEFAULT_KEY";
	}
}
