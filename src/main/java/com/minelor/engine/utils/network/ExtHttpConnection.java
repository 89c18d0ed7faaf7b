package com.minelor.engine.utils.network;

import android.net.Uri;

public class ExtHttpConnection
{
	/**
	 * Makes a URL ready for Uri.parse: trimmed, and "http://" put before one that has no scheme.
	 * One with a scheme (market://, https://, ...) stays as it is.
	 */
	public static String formatUrl(String url)
	{
		String trimmed = url.trim();
		return Uri.parse(trimmed).getScheme() == null ? "http://" + trimmed : trimmed;
	}
}
