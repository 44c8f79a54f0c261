package com.ralnoro.iwawadraw.utils;

import android.view.View;

import com.ralnoro.iwawadraw.application.BaseApplication;

public class UIUtils {

	/** Inflates a layout with the application's context. */
	public static View inflate(int layoutId) {
		return View.inflate(BaseApplication.getContext(), layoutId, null);
	}
}
