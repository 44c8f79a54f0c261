/*
 * Keeps one process-wide SoundPool with 32 short sounds loaded under fixed integer keys, and plays
 * one by key when the app-wide sound switch is on. initVoice must run before startVoice, because
 * it creates both the pool and the key map. Later calls to initVoice do nothing once the pool
 * exists.
 */
package com.ralnoro.iwawadraw.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class VoiceUtils {
	
	private static SoundPool pool;
	
	/**
	 * Maps the caller's index 0 to 31 to the sound ID returned by SoundPool.load. Keys 15 and 16
	 * load the same raw files as keys 0 and 1, each as a separate sound ID.
	 */
	private static Map<Integer, Integer> spMap;
	
	private static int sourceid;
	
	public static void initVoice(Context context) {
		if (pool == null) {
			// Up to 5 streams can play at once on the music stream; the last argument is the
			// sample-rate quality, where 0 is the default.
			pool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
			spMap = new HashMap<Integer, Integer>();
			spMap.put(0, pool.load(context, R.raw.dr_007, 1));//画
			spMap.put(1, pool.load(context, R.raw.dr_008, 1));//填色完成
			spMap.put(2, pool.load(context, R.raw.dr_009, 1));//新建
			spMap.put(3, pool.load(context, R.raw.dr_010, 1));//保存专用背景和相关贴图
			spMap.put(4, pool.load(context, R.raw.dr_011, 1));//加载
			spMap.put(5, pool.load(context, R.raw.dr_012, 1));//导入壁纸
			spMap.put(6, pool.load(context, R.raw.dr_013, 1));//校正
			spMap.put(7, pool.load(context, R.raw.dr_014, 1));//帮助
			spMap.put(8, pool.load(context, R.raw.dr_015, 1));//返回上一级
			spMap.put(9, pool.load(context, R.raw.dr_016, 1));//自己的图
			spMap.put(10, pool.load(context, R.raw.dr_017, 1));//快乐迪拉
			spMap.put(11, pool.load(context, R.raw.dr_018, 1));//分享
			spMap.put(12, pool.load(context, R.raw.dr_019, 1));//背景照片
			spMap.put(13, pool.load(context, R.raw.dr_020, 1));//水彩边框
			spMap.put(14, pool.load(context, R.raw.dr_021, 1));//美颜
			spMap.put(15, pool.load(context, R.raw.dr_007, 1));//选择渐变填充的色彩
			spMap.put(16, pool.load(context, R.raw.dr_008, 1));//选择渐变填充的色彩的类别
			spMap.put(17, pool.load(context, R.raw.dr_006, 1));//动画旋转所停留的图片
			spMap.put(18, pool.load(context, R.raw.dr_027, 1));//小贴图
			spMap.put(19, pool.load(context, R.raw.dr_028, 1));//大贴图
			spMap.put(20, pool.load(context, R.raw.dr_003, 1));//撤销
			spMap.put(21, pool.load(context, R.raw.dr_001, 1));//背景
			spMap.put(22, pool.load(context, R.raw.dr_031, 1));//马克笔
			spMap.put(23, pool.load(context, R.raw.dr_032, 1));//毛笔
			spMap.put(24, pool.load(context, R.raw.dr_033, 1));//色粉笔
			spMap.put(25, pool.load(context, R.raw.dr_005, 1));//颜色
			spMap.put(26, pool.load(context, R.raw.dr_023, 1));//亮度
			spMap.put(27, pool.load(context, R.raw.dr_025, 1));//画笔
			spMap.put(28, pool.load(context, R.raw.dr_022, 1));//渐变
			spMap.put(29, pool.load(context, R.raw.dr_002, 1));// 橡皮
			spMap.put(30, pool.load(context, R.raw.dr_037, 1));//流光
			spMap.put(31, pool.load(context, R.raw.dr_038, 1));//焰火
		}
	}

	/**
	 * The index must be one of the keys 0 to 31. play uses full left and right volume, priority 0,
	 * loop count 0 (play once) and rate 1 (normal speed).
	 */
	public static void startVoice(int index) {
		if (BaseApplication.isSoundOn) {
			pool.play(spMap.get(index), 1, 1, 0, 0, 1);
		}
	}
	
}
