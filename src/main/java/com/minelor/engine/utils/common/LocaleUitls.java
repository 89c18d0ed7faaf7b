/*
 * Converts language codes between three forms: the short codes used by the Lua layer, iOS-style
 * names such as "zh_Hans", and Java codes or Locale objects. Each method is a chain of exact,
 * case-sensitive string matches, except the Java-to-iOS step, which compares "zh" ignoring case.
 */
package com.minelor.engine.utils.common;

import com.minelor.engine.GameActivity;
import com.minelor.engine.R;

import java.util.Locale;

public class LocaleUitls {
	private static final String TAG = "LocaleUitls";
	private static final boolean DEBUG = false;

	/**
	 * android 中 中文的locale是zh 解析的时候应该取 strings.xml 中
	 * String ID 为language 的值
	 */
	public static String getIOSLanguageCodeFromJava(String languageCode){
		if (languageCode.compareToIgnoreCase("zh") == 0) {
			// Any other code is returned unchanged.
			languageCode = GameActivity.gameActivity.getString(R.string.language);
		}
		return languageCode;
	}

	// languageCode Get From lua layer
	public static String getIOSLanguageCodeFromLua(String languageCode) {

		String localeName = "";
		// "cn" maps to simplified and "zh" to traditional Chinese; any code not listed falls back
		// to "en", so "xx" becomes "en".
		if (languageCode.equals("cn")) {
			localeName = "zh_Hans";
		} else if (languageCode.equals("zh")) {
			localeName = "zh_Hant";
		} else if (languageCode.equals("jp")) {
			localeName = "ja";
		} else if (languageCode.equals("ger")) {
			localeName = "de";
		} else if (languageCode.equals("fr")) {
			localeName = "fr";
		} else if (languageCode.equals("kr")) {
			localeName = "ko";
		} else if (languageCode.equals("it")) {
			localeName = "it";
		} else if (languageCode.equals("po")) {
			localeName = "pt";
		} else if (languageCode.equals("sp")) {
			localeName = "es";
		} else if (languageCode.equals("ru")) {
			localeName = "ru";
		} else {
			localeName = "en";
		}

		return localeName;
	}

	public static String getJavaLanguageCodeFromIOS(String languageCode) {

		// Both Chinese variants collapse to "zh", so the simplified/traditional split is lost;
		// other codes pass through.
		if (languageCode.equals("zh_Hans")) {
			languageCode = "zh";
		} else if (languageCode.equals("zh_Hant")) {
			languageCode = "zh";
		}

		return languageCode;
	}

	public static Locale getLocaleByIOSLanguageCode(String languageCode) {
		// Every branch below reassigns locale, so the result for an unknown code is Locale.US, not
		// this initial value.
		Locale locale = Locale.ENGLISH;

		if (languageCode.equals("zh_Hans")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (languageCode.equals("zh_Hant")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (languageCode.equals("ja")) {
			locale = Locale.JAPAN;
		} else if (languageCode.equals("de")) {
			locale = Locale.GERMANY;
		} else if (languageCode.equals("fr")) {
			locale = Locale.FRANCE;
		} else if (languageCode.equals("ko")) {
			locale = Locale.KOREA;
		} else if (languageCode.equals("it")) {
			locale = Locale.ITALY;
		} else if (languageCode.equals("pt")) {
			locale = new Locale("pt");
		} else if (languageCode.equals("es")) {
			locale = new Locale("es");
		} else if (languageCode.equals("ru")) {
			locale = new Locale("ru");
		} else {
			locale = Locale.US;
		}

		return locale;
	}
}
