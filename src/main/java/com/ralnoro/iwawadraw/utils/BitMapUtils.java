package com.ralnoro.iwawadraw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ralnoro.iwawadraw.application.BaseApplication;

import java.io.File;

/**
 * The pictures folder and the saved pictures in it.
 */
public class BitMapUtils {

	/** The pictures folder: the home app's storage when set, else the primary external storage. */
	public static String getSDPath() {
		String root = BaseApplication.storage;
		if (root == null) {
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return getSDPath(root);
	}

	/** The pictures folder under the given storage root; it ends in a separator. */
	public static String getSDPath(String root) {
		return root + BaseApplication.picturesPath;
	}

	/** Decodes a picture of the pictures folder by its file name. */
	public static Bitmap getImageFromSDCard(String name, Context context) {
		return BitmapFactory.decodeFile(getSDPath() + name);
	}

	/** Deletes the picture at the given full path. */
	public static boolean deleteImg(String path, Context context) {
		return new File(path).delete();
	}
}
