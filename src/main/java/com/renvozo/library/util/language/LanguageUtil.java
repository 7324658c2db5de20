package com.renvozo.library.util.language;

import java.util.Locale;

public class LanguageUtil {

	/**
	 * 1 simplified Chinese, 2 traditional Chinese, 3 English, 4 Korean, 5 Japanese. Other
	 * languages count as simplified Chinese.
	 */
	public static int getLanguageType() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country)) {
				return 2;
			}
			return 1;
		} else if ("en".equals(language)) {
			return 3;
		} else if ("ko".equals(language)) {
			return 4;
		} else if ("ja".equals(language)) {
			return 5;
		}
		return 1;
	}
}
