/*
 * Shows a just-saved picture, read from the path in the "savepirturename" extra, in a centred
 * frame with a large rotating image behind it. Both buttons set result code 2 and finish; the home
 * button also starts MainActivity with a "savethereturn" extra. The lifecycle hooks share
 * BaseApplication's player: a button exit clears pauseMusicOnLeave so the music keeps playing,
 * while other pauses pause it unless muted[0] is set.
 */
package com.ralnoro.iwawadraw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.BitMapUtils;
import com.ralnoro.iwawadraw.utils.ScreensUtil;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

public class SavePictureActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_rotating;
	private ImageView iv_savepirture;
	private ImageView iv_thehomePage;
	private ImageView iv_return;

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.activity_savepicture, null);
		VoiceUtils.startVoice(24);

		Intent intent = getIntent();
		String imgPath = intent.getStringExtra("savepirturename");
		Bitmap bitmaps = BitMapUtils.getImageFromSDCard(imgPath,
				SavePictureActivity.this);
		  RelativeLayout rl_savepirture = (RelativeLayout) view
				.findViewById(R.id.rl_savepirture);
		iv_savepirture = (ImageView) view.findViewById(R.id.iv_savepirture);
		iv_rotating = (ImageView) view.findViewById(R.id.iv_rotating);
		iv_thehomePage = (ImageView) view.findViewById(R.id.iv_thehomePage);
		iv_return = (ImageView) view.findViewById(R.id.iv_return);
		iv_thehomePage.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		 // The rotating view is a square with side width + height, e.g. 2000 px on a 1280x720
		 // screen.
		 FrameLayout.LayoutParams params_rotating = new
		 FrameLayout.LayoutParams(
		 ScreensUtil.getScreenWidth(this) +
		 ScreensUtil.getScreenHeight(this), ScreensUtil.getScreenWidth(this) +
		 ScreensUtil.getScreenHeight(this));

			// The frame is 46.67% by 55.8% of the display and lifted by 6% of the width, e.g. 76
			// px at 1280.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					(int) (BaseApplication.displayWidth * 0.4667),
					(int) (BaseApplication.displayHeight * 0.558f));
			frameParams.gravity = Gravity.CENTER;
			frameParams.setMargins(0, -(int) (BaseApplication.displayWidth * 0.06), 0, 0);
			rl_savepirture.setLayoutParams(frameParams);

			RelativeLayout.LayoutParams pictureParams=new RelativeLayout.LayoutParams((int)(BaseApplication.displayWidth*0.4547),(int)(BaseApplication.displayHeight*0.53f));
			pictureParams.addRule(RelativeLayout.CENTER_IN_PARENT);


			// Scaled exactly to the image view's size, so aspect ratio is not kept; filter false
			// skips smoothing.
			Bitmap bitmap=Bitmap.createScaledBitmap(bitmaps,(int)(BaseApplication.displayWidth*0.4547), (int)(BaseApplication.displayHeight*0.53f), false);
			iv_savepirture.setImageBitmap(bitmap);
			iv_savepirture.setLayoutParams(pictureParams);


		 int s = ScreensUtil.getScreenWidth(this) -
		 ScreensUtil.getScreenHeight(this);
		 // For 1280x720, s = 560, so margins are -360 left and -640 top; the 2000 px square's
		 // centre lands at (640, 360), the screen centre.
		 params_rotating.setMargins(-ScreensUtil.getScreenHeight(this)/2,-s/2 -
		 ScreensUtil.getScreenHeight(this)/2, 0, 0);
		 iv_rotating.setLayoutParams(params_rotating);
		 // Loads R.anim.tip; the linear interpolator set next keeps its speed constant.
		 Animation operatingAnim = AnimationUtils.loadAnimation(this,
		 R.anim.tip);// 加载动画对象
		 // 设置插值器
		 operatingAnim.setInterpolator(new LinearInterpolator());
		 iv_rotating.startAnimation(operatingAnim);// 开始动画

		return view;

	}

	@Override
	public void pre_Activity() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_thehomePage:			
			VoiceUtils.startVoice(29);
			setResult(2);
			Intent intent = new Intent(SavePictureActivity.this,
					MainActivity.class);
			intent.putExtra("savethereturn", "savethereturn");
			startActivity(intent);
			break;
		case R.id.iv_return:		
			VoiceUtils.startVoice(20);
			setResult(2);
			break;

		default:
			break;
		}
		// Cleared before finish so the onPause that follows leaves the music playing.
		BaseApplication.pauseMusicOnLeave=false;
		finish();
	}
	@Override
	protected void onPause() {
	  super.onPause();
	  if(!BaseApplication.muted[0]){
	   if(BaseApplication.pauseMusicOnLeave){
	//muted[0]为false且pauseMusicOnLeave为true时才暂停背景音乐
	         BaseApplication.player.pause();
	  }
	}
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Each resume re-arms the flag, so any pause not caused by a button pauses the music.
	  BaseApplication.pauseMusicOnLeave=true;
	}
	 
	@Override
	protected void onStart() {
	  super.onStart();
	  // The music restarts only if muted[0] is false and the flag is still set.
	  if(!BaseApplication.muted[0] && BaseApplication.pauseMusicOnLeave){
		  BaseApplication.player.start();
	  }
	}
}
