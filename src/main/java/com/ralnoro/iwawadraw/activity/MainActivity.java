/*
 * Main menu screen of the drawing app, which sizes its buttons from the screen height and sends
 * taps to the coloring, graffiti and picture screens, a settings dialog or back out. On start it
 * reads profile, storage and language extras from the launching intent into BaseApplication
 * statics, and a language change relaunches this activity in a cleared task. State is shared with
 * the rest of the app through BaseApplication fields such as displayWidth, displayHeight, player,
 * muted, resId and pauseMusicOnLeave, and through DrawAttribute sizes computed on the first tap.
 * An AppUpdater check runs from initData when isStorage() is true, or from onGranted.
 */
package com.ralnoro.iwawadraw.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.appupdater.AppUpdater;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.LanguageUtil;
import com.ralnoro.iwawadraw.utils.ScreensUtil;
import com.ralnoro.iwawadraw.utils.VoiceUtils;
import com.ralnoro.iwawadraw.view.MaskButton;

import java.util.List;

public class MainActivity extends BaseActivity implements OnClickListener {

	private ImageView iv_coloring, iv_graffitis, iv_picture;
	private ImageView icon;
	private ImageView iv_home, iv_setupthe, title;
	private LinearLayout ll_menu = null;
	private String savethereturn;
	private Dialog setupTheDialog, dialog;
	private MaskButton downloadButton;
	private Intent intent;
	private String kid_name;
	/**
	 * Filled on the first click only; while it is null, onClick measures the visible window frame
	 * and sets the DrawAttribute sizes.
	 */
	private Rect outRect;

	private AppUpdater mAppUpdater;

	private ScaleAnimation myAnimation_Scale1, myAnimation_Scale2;

	private ImageView setupthe_music_01, setupthe_music_02, setupthe_music_03,
			setupthe_music, setupthe_shutdown, setupthe_sound;
	private AnimationDrawable animationDrawable;

	@Override
	public View initView() {
		return View.inflate(this, R.layout.test, null);
	}

	@Override
	protected void onStart() {
		// Reads the current intent, which onNewIntent replaces, so a relaunch with new extras is
		// seen here.
		intent = getIntent();
		// The flag limits extra parsing to one pass: it is cleared on a returning launch or after
		// a language change, and set again only by pre_Activity.
		if (BaseApplication.whetherToGetBabyName) {

			savethereturn = intent.getStringExtra("savethereturn");
			if (savethereturn != null) {

				BaseApplication.whetherToGetBabyName = false;
			} else {

				kid_name = intent
						.getStringExtra("iwawahome2.intent.extra.kid_name");
				// With a profile name, pictures go under a per-user folder, for example name "a"
				// gives "/iWawa/Users/a/Pictures/iWawaDraw/"; without one, storage is cleared and
				// the shared folder is used.
				if (kid_name != null) {
					BaseApplication.storage = intent
							.getStringExtra("iwawahome2.intent.extra.storage");

					BaseApplication.picturesPath = "/iWawa/Users/" + kid_name
							+ "/Pictures/iWawaDraw/";

					String language = intent
							.getStringExtra("iwawahome2.intent.extra.language");

					// If a profile name comes with no language, the flag stays true and the extras
					// are read again on the next onStart.
					if (language != null) {
						LanguageUtil.setLanguage(this, language);
						Intent intent = new Intent();
						intent.setClass(this, MainActivity.class);

						// NEW_TASK with CLEAR_TASK ends the current task and starts a fresh
						// MainActivity, so the locale set just above applies to newly inflated
						// views.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);

						BaseApplication.whetherToGetBabyName = false;
					}

				} else {
					BaseApplication.storage = null;
					BaseApplication.picturesPath = "/Pictures/iWawaDraw/";
				}

			}

		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the context from the updater drops its link to this destroyed activity.
		BaseApplication.pauseMusicOnLeave = true;
		if (mAppUpdater != null) {
			mAppUpdater.setContext(null);
			mAppUpdater = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Storing the new intent makes getIntent, and so the extra handling in onStart, see its
		// extras instead of the first launch's.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void initData() {
		VoiceUtils.initVoice(this);

		icon = (ImageView) findViewById(R.id.icon);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

		BaseApplication.displayWidth = ScreensUtil.getScreenWidth(this);
		// From KitKat on, the navigation bar height is added to the reported screen height; every
		// size below scales from displayHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			BaseApplication.displayHeight = ScreensUtil.getScreenHeight(this)
					+ getNavigationBarHeight();

		} else {
			BaseApplication.displayHeight = ScreensUtil.getScreenHeight(this);
		}

		/** 设置 */
		iv_setupthe = (ImageView) findViewById(R.id.iv_setupthe);

		/** 标题 */
		title = (ImageView) findViewById(R.id.title);

		/** 上色 */
		iv_coloring = (ImageView) findViewById(R.id.img2);

		/** 涂鸦 */
		iv_graffitis = (ImageView) findViewById(R.id.img3);

		/** 图片 */
		iv_picture = (ImageView) findViewById(R.id.img4);

		/** 返回主页 */
		iv_home = (ImageView) findViewById(R.id.iv_home);

		iv_coloring.setOnClickListener(this);
		iv_graffitis.setOnClickListener(this);
		iv_picture.setOnClickListener(this);
		iv_setupthe.setOnClickListener(this);
		iv_home.setOnClickListener(this);

		// Sizes derive from displayHeight; at 1000 px the settings and home buttons are 150 by 150
		// and the title is 500 by 150 with left margin 140 and top margin 125.
		LayoutParams params1 = new LayoutParams(
				(int) (BaseApplication.displayHeight * 0.15f),
				(int) (BaseApplication.displayHeight * 0.15f));

		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		iv_setupthe.setLayoutParams(params1);

		LayoutParams paramsHome = new LayoutParams(
				(int) (BaseApplication.displayHeight * 0.15f),
				(int) (BaseApplication.displayHeight * 0.15f));

		iv_home.setLayoutParams(paramsHome);

		LayoutParams params3 = new LayoutParams(
				(int) (BaseApplication.displayHeight * 0.5f),
				(int) (BaseApplication.displayHeight * 0.15f));

		params3.setMargins(
				(int) (BaseApplication.displayHeight * 0.14f),
				(int) (BaseApplication.displayHeight * 0.125f), 0,
				0);

		title.setLayoutParams(params3);

		// The update check runs here only when isStorage() returns true; onGranted runs the same
		// check otherwise.
		if (isStorage()) {
			if (mAppUpdater == null) {
				mAppUpdater = AppUpdater.getInstance(this);
				mAppUpdater.setAutoUpdateEnable(false);
				mAppUpdater.setContext(this);
			}
			mAppUpdater.checkUpdate(false);
		}

	}

	@Override
	public void onGranted() {
		super.onGranted();
		if (mAppUpdater == null) {
			mAppUpdater = AppUpdater.getInstance(this);
			mAppUpdater.setAutoUpdateEnable(false);
			mAppUpdater.setContext(this);
		}
		mAppUpdater.checkUpdate(false);
	}

	@Override
	public void pre_Activity() {

		// If the companion package is installed and already has a task, this activity just
		// finishes; if it is installed but has no task, its WelcomeActivity is started; if absent,
		// a download dialog is shown.
		BaseApplication.pauseMusicOnLeave = true;

		String packageName = "com.ralnoro.iwawa.iwawahome";
		if (isAvailable(this, packageName)) {
			BaseApplication.whetherToGetBabyName = true;
			if (isTopActivity(this)) {
				BaseApplication.isStartMusic = true;
				finish();
				return;
			} else {
				Intent i = new Intent();
				ComponentName cn = new ComponentName(
						"com.ralnoro.iwawa.iwawahome",
						"com.ralnoro.iwawahome2.ui.WelcomeActivity");
				i.setComponent(cn);
				// A negative request code means no result is delivered, so this acts like
				// startActivity.
				startActivityForResult(i,-1);
				BaseApplication.isStartMusic = true;

			}
		} else {
			showEnterDialog();

		}
	}

	@Override
	public void onClick(View v) {
		// Visible frame 1000 by 800 gives a drawing area of 825 by 784; if the conversions of 384
		// and 512 give 192 and 256, the ratios are 0.2327 and 0.3265.
		if (outRect == null) {
			outRect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

			DrawAttribute.screenWidth = (int) (outRect.width() * 0.825f);
			DrawAttribute.screenHeight = (int) (outRect.height() * 0.98f);

			float  scalingwidth = (float) (ScreensUtil.px2dip(MainActivity.this, 384) * 1.0/ DrawAttribute.screenWidth);
			float scalingheight = (float) (ScreensUtil.px2dip(MainActivity.this, 512) * 1.0/ DrawAttribute.screenHeight);

			// The empty branch keeps scalingwidth, so the larger ratio always wins; in the example
			// 0.3265 gives a picture of 269 by 255.
			if (scalingwidth > scalingheight) {

			} else {
				scalingwidth = scalingheight;
			}
			DrawAttribute.scalingPictureWidth = (int) (DrawAttribute.screenWidth*scalingwidth);
			DrawAttribute.scalingPictureHeight = (int) (DrawAttribute.screenHeight *scalingwidth);
		}

		// Cleared before moving to the app's own screens, while the settings dialog, pre_Activity
		// and onDestroy set it to true.
		BaseApplication.pauseMusicOnLeave = false;
		switch (v.getId()) {
		/** 上色 */
		case R.id.img2:
			Intent intent = new Intent();
			intent.setPackage(getPackageName());
			intent.setAction("android.intent.action.START_CALLING_SERVICE");
			// Coloring stops the service started by the picture button, addressed by action and
			// restricted to this package.
			stopService(intent);
			Intent coloring = new Intent(this, ColoringActivity.class);
			startActivity(coloring);
			break;

		/** 涂鸦 */
		case R.id.img3:
			BaseApplication.isColoring = false;
			Intent graffiti = new Intent(this, GraffitisActivity.class);
			startActivity(graffiti);
			break;
		/** 图片 */
		case R.id.img4:
			Intent intent1 = new Intent();
			intent1.setPackage(getPackageName());
			intent1.setAction("android.intent.action.START_CALLING_SERVICE");
			startService(intent1);
			Intent picture = new Intent(this, PictureActivity.class);
			startActivity(picture);
			break;

		/** 设置 */
		case R.id.iv_setupthe:
			showSetuptheDialog();
			break;
		/** 返回主页 */
		case R.id.iv_home:
			if (BaseApplication.player != null) {
				BaseApplication.player.pause();
			}
			finish();
			break;

		}
		// The click sound plays after every branch, including the home button that has just called
		// finish.
		VoiceUtils.startVoice(21);
	}

	/**
	 * Returns 0 when the platform has no navigation_bar_height dimension.
	 */
	private int getNavigationBarHeight() {
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		int height = 0;
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * 打开推荐下载框
	 */
	@SuppressLint("NewApi")
	protected void showEnterDialog() {

		// A new dialog is built on each call, and the close button only dismisses it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.advertisingdialog);
		dialog.setCancelable(false);
		downloadButton = (MaskButton) dialog.findViewById(R.id.downlodebutton);
		ImageView iv_shutdown = (ImageView) dialog
				.findViewById(R.id.iv_shutdown);

		LayoutParams params4 = new LayoutParams(
				(int) (BaseApplication.displayWidth * 0.1464f),
				(int) (BaseApplication.displayHeight * 0.1f));

		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params4.setMargins(
				0,
				0,
				(int) (BaseApplication.displayWidth * 0.01734f),
				(int) (BaseApplication.displayWidth * 0.02734f));
		downloadButton.setLayoutParams(params4);
		// 设置监听
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store listing for the companion package through the market scheme.
				Uri uri = Uri
						.parse("market://details?id=com.ralnoro.iwawa.iwawahome");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		// 关闭提示框
		iv_shutdown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Size is set after show(); on a 1920 by 1080 display the window becomes 1124 wide and 719
		// high.
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值

		p.height = (int) (d.getHeight() * 0.66666); // 高度设置为屏幕高的0.66666
		p.width = (int) (d.getWidth() * 0.5859); // 宽度设置为屏幕宽的0.5859

		dialogWindow.setAttributes(p);

	}

	/**
	 * 设置界面的dialog
	 */
	private void showSetuptheDialog() {
		BaseApplication.pauseMusicOnLeave = true;
		// Views are looked up and sized only the first time; later calls reuse the dialog and its
		// field references.
		if (setupTheDialog == null) {
			LayoutParams params3, params4;

			setupTheDialog = new Dialog(this, R.style.dialog);
			setupTheDialog.setContentView(R.layout.setupthedialog);

			setupTheDialog.setCancelable(false);
			LinearLayout ll_setupthe_music = (LinearLayout) setupTheDialog
					.findViewById(R.id.ll_setupthe_music);
			LinearLayout ll_setupthe = (LinearLayout) setupTheDialog
					.findViewById(R.id.ll_setupthe);

			setupthe_shutdown = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_shutdown);

			setupthe_music_01 = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_music_01);
			setupthe_music_02 = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_music_02);
			setupthe_music_03 = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_music_03);
			setupthe_music = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_music);
			setupthe_sound = (ImageView) setupTheDialog
					.findViewById(R.id.setupthe_sound);

			// The music selection shown on first build comes from BaseApplication.resId.
			switchMusic(BaseApplication.resId);

			setupthe_music.setSelected(BaseApplication.muted[0]);
			setupthe_sound.setSelected(BaseApplication.muted[1]);

			params3 = new LayoutParams(
					(int) (BaseApplication.displayWidth * 0.3833f),
					LayoutParams.WRAP_CONTENT);

			params3.setMargins(
					(int) (BaseApplication.displayWidth * 0.0933),
					(int) (BaseApplication.displayWidth * 0.0377), 0, 0);
			ll_setupthe.setLayoutParams(params3);

			params4 = new LayoutParams(
					(int) (BaseApplication.displayWidth * 0.4603f),
					(int) (BaseApplication.displayWidth * 0.1132f));

			params4.setMargins(0,
					(int) (BaseApplication.displayWidth * 0.1547), 0, 0);
			params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ll_setupthe_music.setLayoutParams(params4);

		}

		// Listeners are set again on each call, replacing the earlier ones on the same views.
		setupthe_music.setOnClickListener(new OnClickListener() {// 音乐的监听事件

					@Override
					public void onClick(View v) {
						VoiceUtils.startVoice(21);
						// muted[0] true means music is muted: the button shows selected and the
						// shared player is paused.
						setupthe_music.setSelected(BaseApplication.muted[0] = !BaseApplication.muted[0]);
						if (BaseApplication.player != null) {

							if (!BaseApplication.muted[0]) {

								BaseApplication.player.start();
							} else if (BaseApplication.muted[0]) {

								BaseApplication.player.pause();
							}

						}
					}
				});

		setupthe_sound.setOnClickListener(new OnClickListener() { // 声音的监听事件
					@Override
					public void onClick(View v) {
						VoiceUtils.startVoice(21);

						setupthe_sound
								.setSelected(BaseApplication.muted[1] = !BaseApplication.muted[1]);

						// muted[1] true means sounds are off, so isSoundOn is its inverse.
						if (BaseApplication.muted[1]) {
							BaseApplication.isSoundOn = false;
						} else {
							BaseApplication.isSoundOn = true;
						}

					}
				});

		setupthe_music_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BaseApplication.resId = R.raw.dr_034;
				// resId is set before startms so that it can read the new track; switchMusic then
				// updates the highlighted choice.
				startms();
				switchMusic(R.raw.dr_034);

			}
		});

		setupthe_music_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApplication.resId = R.raw.dr_035;
				startms();
				switchMusic(R.raw.dr_035);
			}
		});

		setupthe_music_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApplication.resId = R.raw.dr_036;
				startms();
				switchMusic(R.raw.dr_036);
			}
		});

		setupthe_shutdown.setOnClickListener(new OnClickListener() {// 关闭按钮的监听事件
					@Override
					public void onClick(View v) {
						VoiceUtils.startVoice(21);
						setupTheDialog.dismiss();
					}
				});

		setupTheDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {

					setupTheDialog.dismiss();
				}

				// Returning false lets the back key keep its default handling after the dismiss.
				return false;
			}
		});
		setupTheDialog.show();
		Window dialogWindow = setupTheDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes(); // 获取对话框当前的参数值

		// Both sides scale from the display width, so 1920 gives a 1050 by 649 window regardless
		// of height.
		p.height = (int) (d.getWidth() * 0.3383);
		p.width = (int) (d.getWidth() * 0.5471);
		dialogWindow.setAttributes(p);
	}

	private boolean isAvailable(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Linear scan of every installed package, matched ignoring case; an empty list gives
		// false.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	protected boolean isTopActivity(Context context) {
		String packageName = "com.ralnoro.iwawa.iwawahome";
		ActivityManager manager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = manager
				.getRunningTasks(100);

		// 任一运行中的任务属于该应用即返回true
		for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
			if (taskInfo.topActivity.getPackageName().equals(packageName)
					|| taskInfo.baseActivity.getPackageName().equals(
							packageName)) {

				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The shared player is paused on back before the default key handling runs.
			if (BaseApplication.player != null) {
				BaseApplication.player.pause();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selects exactly one of the three track buttons; a resId that is none of the three leaves all
	 * selection states as they were.
	 */
	public void switchMusic(int resId) {

		switch (resId) {
		case R.raw.dr_034:
			setupthe_music_01.setSelected(true);
			setupthe_music_02.setSelected(false);
			setupthe_music_03.setSelected(false);
			break;
		case R.raw.dr_035:
			setupthe_music_01.setSelected(false);
			setupthe_music_02.setSelected(true);
			setupthe_music_03.setSelected(false);
			break;
		case R.raw.dr_036:
			setupthe_music_01.setSelected(false);
			setupthe_music_02.setSelected(false);
			setupthe_music_03.setSelected(true);
			break;

		}
	}
}
