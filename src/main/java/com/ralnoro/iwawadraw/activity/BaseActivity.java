/*
 * Base for the app's activities that keeps the window in sticky immersive full screen, runs one
 * background MediaPlayer held in BaseApplication's static fields, and requires the
 * write-external-storage permission. Subclasses supply their layout through initView, set up in
 * initData, and handle leaving through pre_Activity. The shared flag pauseMusicOnLeave links the
 * activities: back navigation clears it, onPause pauses the player only while it is set, and
 * onResume restarts music only if it was still set. Each onResume also restarts the immersive
 * timer and checks the permission again.
 */
package com.ralnoro.iwawadraw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hfegwf.gtjhytjrh.R;
import com.permissionutil.PermissionListener;
import com.permissionutil.PermissionUtil;
import com.ralnoro.iwawadraw.application.BaseApplication;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity{
	/** Sticky immersive full screen: both bars hidden, the layout laid out as if they were not there. */
	private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	boolean isHomePressed = false;
	private Handler mImmersiveHandler;
	private Runnable mImmersiveRunnable;

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			/* 全屏显示  */
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@SuppressLint("NewApi")
						@TargetApi(11)
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Re-applies the flags whenever the system bars change visibility,
							// such as after a swipe reveals them, so they are hidden again.
							getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
						}
					});

			decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);

		}

		// initView must return the content view; initData runs after it is set, so it can look up
		// views in that layout.
		setContentView(initView());
		initData();
	}

	/** 重新开启 */
	public void startms() {
		// Does nothing while muted[0] is set. Otherwise it releases the shared player and builds a
		// new one from resId, so playback always restarts from the beginning.
		if(!BaseApplication.muted[0]){
			if (BaseApplication.player != null) {
				BaseApplication.player.release();
				BaseApplication.player = null;
			}
			try {
				// MediaPlayer.create returns null when the player cannot be built; the
				// NullPointerException from setLooping then falls to the generic catch and no
				// music plays.
				BaseApplication.player = MediaPlayer.create(BaseActivity.this, BaseApplication.resId);
				System.out.println("BaseApplication.player:"+BaseApplication.player);
				System.out.println("BaseApplication.resId:"+BaseApplication.resId);
				BaseApplication.player.setLooping(true);
				BaseApplication.player.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!BaseApplication.muted[0]){
			// After a back navigation the player was never paused and keeps playing, so it is not
			// restarted here.
			if(BaseApplication.pauseMusicOnLeave&&isStorage()){
				startms();
			}
		}
		startHandlerForImmersive();
		// Reset so that leaving by any route other than back pauses the music.
		BaseApplication.pauseMusicOnLeave = true;
		// Runs on every resume, so returning from the settings screen with the permission granted
		// dismisses the dialog.
		permissionsBox();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopHandlerForImmersive();
		System.out.println("BaseApplication.muted[0]"+BaseApplication.muted[0]+",BaseApplication.pauseMusicOnLeave"+BaseApplication.pauseMusicOnLeave);
		// A back navigation clears pauseMusicOnLeave, so the music keeps playing through the
		// activity switch.
		if(!BaseApplication.muted[0]&&BaseApplication.pauseMusicOnLeave){
			if(BaseApplication.player != null){
				BaseApplication.player.pause();
			}
		}
	}
	
	public abstract void initData();

	/** 获取对应布局文件 */
	public abstract View initView();

	/**
	 * The first run comes 2 seconds after resume, and each run re-posts itself every 5 seconds
	 * until onPause, hiding the bars again.
	 */
	private void startHandlerForImmersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (mImmersiveHandler == null) {
				mImmersiveHandler = new Handler();
				if (mImmersiveRunnable == null) {
					mImmersiveRunnable = new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
							mImmersiveHandler.postDelayed(mImmersiveRunnable, 5000);
						}
					};
				}
			}
			mImmersiveHandler.postDelayed(mImmersiveRunnable, 2000);
		}
	}

	private void stopHandlerForImmersive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mImmersiveHandler != null) {
			mImmersiveHandler.removeCallbacks(mImmersiveRunnable);
			// Nulling the handler makes the next start create a fresh Handler, while the runnable,
			// built once, is reused.
			mImmersiveHandler = null;
		}
	}
	
	/**
	 * Marks the exit as a back navigation so onPause leaves the music playing, then lets the
	 * subclass navigate.
	 */
	public void backib(View v){
		BaseApplication.pauseMusicOnLeave = false;
		pre_Activity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Set before the default handling, which may finish the activity and so trigger
			// onPause.
			BaseApplication.pauseMusicOnLeave = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public abstract void pre_Activity();

	private Dialog mDialog;
	private PermissionUtil permissionUtil;
	private String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private Dialog mSettingDialog; 
	
	/** 弹出获取文件的对话框*/
	private void permissionsBox(){
		if(!isStorage()){
			// Only MainActivity asks for the permission; any other activity resumed without it
			// sends the user there.
			if(!(this instanceof MainActivity)){
				startActivity(new Intent(this, MainActivity.class));
			}else{
				// Skipped while the settings dialog is up, so the two dialogs never stack.
				if(mSettingDialog == null || !mSettingDialog.isShowing()){
					// Built once and reused; later resumes only show it again if it is hidden.
					if (mDialog == null) {
						mDialog = new Dialog(this, R.style.dialog);
						mDialog.setContentView(R.layout.permission_box);
						mDialog.setCancelable(false);
						Button mBtnPermissions = (Button) mDialog.findViewById(R.id.btn_permissions);
						TextView mTvTitle = (TextView) mDialog.findViewById(R.id.tv_title);
						mTvTitle.setText(getString(R.string.permisson_dlg_msg_start, getString(R.string.draw)));
						
						mBtnPermissions.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mDialog.dismiss();
								requestPermissions();
							}
						});
						
						mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Consuming every key, back included, leaves the button as the
								// only way out of the dialog.
								return true;
							}
						});
						
						mDialog.show();
					}else if (!mDialog.isShowing()) {
						mDialog.show();
					}
				}
			}
		}else{
			// Once the permission is held, a dialog left from an earlier resume is dismissed.
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
	}
	
	/** 获取权限 */
	public void requestPermissions(){
		if(mSettingDialog == null || !mSettingDialog.isShowing()){
			if(permissionUtil == null){
				permissionUtil = new PermissionUtil(this);
			}
			
			// A grant goes on to onGranted. Denial does nothing here; the next onResume checks the
			// permission again.
			permissionUtil.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
				
				@Override
				public void onGranted() {BaseActivity.this.onGranted();}
				@Override
				public void onDenied(List<String> deniedPermission) {}
				@Override
				public void onShouldShowRationale(List<String> deniedPermission) {
					// In the rationale case, offers the app's system settings page instead of
					// asking again.
					settingPermissions();
				}
			});
			
		}
	}
	/**
	 * Called after a grant; empty by default so subclasses can override it.
	 */
	public void onGranted(){}

	/** 选择是否要进入权限管理界面开权限 */
	public void settingPermissions() {
		if(mSettingDialog == null || !mSettingDialog.isShowing()){
			String message = getString(R.string.permisson_dlg_msg_must, getString(R.string.draw));
			// Not cancelable, so the only exit is the settings button, which opens this app's
			// details page through a package: URI.
			mSettingDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.permisson_dlg_title)
			.setMessage(message)
			.setPositiveButton(R.string.permisson_dlg_btn_setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri packageURI = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				}
			})
			.setCancelable(false)
			.show();                                
		}
	}
	 
	/** true为获取了文件权限 */
	public boolean isStorage(){
		return isPermissionGranted(WRITE_EXTERNAL_STORAGE, 0);
	}
	
	/**
	 * 
	 *@param permissionName 例：Manifest.permission.WRITE_EXTERNAL_STORAGE
	 *@return true已经有权限 ，false没有权限
	 */
	public boolean isPermissionGranted(String permissionName, int requestCode) {

		boolean hasPermission = true;
		// Below Android 6.0 permissions are granted at install, so on API 22, for example, any
		// name gives true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
			}
		}
		return hasPermission;
	}
}
