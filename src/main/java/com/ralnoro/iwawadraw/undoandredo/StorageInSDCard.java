package com.ralnoro.iwawadraw.undoandredo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.activity.SavePictureActivity;
import com.ralnoro.iwawadraw.utils.BitMapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Title: StorageInSDCard.java 
 * @Description: 保存图片到sd卡
 */
public class StorageInSDCard {
	/**
	 * 判断sd卡是否存在并可写
	 * 
	 * @return sd卡是否可读写
	 */
	public static boolean IsExternalStorageAvailableAndWriteable() {
		// Only MEDIA_MOUNTED counts; a read-only card returns false because both flags must be
		// true.
		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = externalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			externalStorageAvailable = externalStorageWriteable = false;
		}

		return externalStorageAvailable && externalStorageWriteable;
	}

	/**
	 * 保存bitmap文件到默认的外部存储路径
	 * 
	 * @param bitmap
	 * @param context
	 */
	public static void saveBitmapInExternalStorage(Bitmap bitmap, Context context) {
		try {
			File path = new File(BitMapUtils.getSDPath());
			if (!path.exists())
				path.mkdirs();
			String pictureName = System.currentTimeMillis() + ".png";

			File file = new File(path, pictureName);

			FileOutputStream fOut = new FileOutputStream(file);
			// The stream is flushed and closed before file.length() below, so SIZE reports the
			// bytes actually written. It is closed even when writing fails.
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}

			ContentValues values = new ContentValues(6);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			// DATE_MODIFIED is stored in seconds, hence the division of the millisecond clock by
			// 1000.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			values.put(MediaStore.Images.Media.SIZE, file.length());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(context, SavePictureActivity.class);
			intent.putExtra("savepirturename", pictureName);
			((GraffitisActivity) context).startActivityForResult(intent, 0);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}
}
