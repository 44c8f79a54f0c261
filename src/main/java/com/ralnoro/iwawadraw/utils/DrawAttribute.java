package com.ralnoro.iwawadraw.utils;

/**
 * Canvas sizes measured by MainActivity and the brush kinds of the drawing screen.
 */
public class DrawAttribute {

	public enum DrawStatus {
		CASUAL_PENCIL, CASUAL_WATER, CASUAL_COLOR_SMALL, CASUAL_FLUORESCENT, CASUAL_THEPAINTBUCKET, ERASER
	}

	public static int screenWidth;
	public static int screenHeight;
	public static int scalingPictureWidth;
	public static int scalingPictureHeight;
}
