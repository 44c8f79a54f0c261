package com.ralnoro.iwawadraw.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The {@code LanguageUtil} class used get locale and set locale.
 */
public class LanguageUtil {
	
	public static final String LANG_AUTO = "AUTO";

	/**
	 * Set language of the application resources.
	 * 
	 * @param context
	 *            the instance of {@code Context}
	 * @param language
	 *            the region of language
	 */
	public static void setLanguage(Context context, String language) {
		Locale locale;
		// "AUTO" in any letter case selects the device default locale.
		if (language.equalsIgnoreCase(LANG_AUTO)) {
			locale = Locale.getDefault();
		} else {
			// "zh_CN" gives language "zh" and country "CN"; "en" gives a language only; parts
			// after a second '_' are ignored.
			String[] country = language.split("_");
			if (country.length > 1) {
				locale = new Locale(country[0], country[1]);
			} else {
				locale = new Locale(country[0]);
			}
		}
		Configuration config = context.getResources().getConfiguration();
		// Changes the Configuration returned by the resources in place before applying it.
		config.locale = locale;
		context.getResources().updateConfiguration(config, context
				.getResources().getDisplayMetrics());
	}
}
