package com.ralnoro.iwawadraw.application;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import com.hfegwf.gtjhytjrh.R;

import org.xutils.x;

/**
 * The application. Its static fields hold the state that the screens and utilities share.
 */
public class BaseApplication extends Application {

	private static Context context;

	/** [0] music muted, [1] sounds off. */
	public static boolean[] muted = {false, false};
	/** Shared background music player and its track. */
	public static MediaPlayer player;
	public static int resId = R.raw.dr_034;
	/** Cleared before a move between screens, so onPause leaves the music playing. */
	public static boolean pauseMusicOnLeave = true;
	public static boolean isStartMusic;
	public static boolean isSoundOn = true;

	/** Launch extras from the home app are read while this is set. */
	public static boolean whetherToGetBabyName = true;
	/** Storage root given by the home app, null for the primary external storage. */
	public static String storage;
	public static String picturesPath = "/Pictures/iWawaDraw/";

	public static int displayWidth;
	public static int displayHeight;

	/** Drawing screen mode and state. */
	public static boolean isColoring;
	public static boolean isCamera;
	public static boolean isSavePic;
	public static String backgroundBackwhiteName;
	public static String backgroundColorName;
	public static String backgroundCameraName;

	/** Brush colours (pencil, watercolour, oil paint, paint bucket) and the selected palette slots. */
	public static int[] colorArray = {0xff0500ff, 0xff0500ff, 0xff0500ff, 0xff0500ff};
	public static int[] arrayBrushDrawableId = {R.id.pencil01, R.id.pencil01, R.id.pencil01,
			R.id.pencil01, R.id.ib_rubber};
	public static int[] arrayBrushDrawableIndex = {1, 1, 1, 1, 0};
	public static int selectedSlot = 1;

	/** The photo from CameraActivity and where DrawView draws it. */
	public static byte[] data;
	public static int cameraPreviewWidth;
	public static int cameraPreviewHeight;
	public static int currentX;
	public static int currentY;

	/** The picture shown large in the gallery, by path and grid position. */
	public static String imagername;
	public static int imagerindex;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		x.Ext.init(this);
	}

	public static Context getContext() {
		return context;
	}
}
