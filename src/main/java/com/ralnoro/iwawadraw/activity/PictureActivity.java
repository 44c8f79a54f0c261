/*
 * Lists the PNG pictures kept in each storage folder in a grid and lets the user open one in a
 * full-size preview panel and delete it. initView sizes the side menu, preview image and delete
 * button from the display width. initData registers a media receiver that keeps the StorageOptions
 * path list in step with mounts, starts a background scan and attaches the adapter. The adapter's
 * latest PictureHolder is kept in holders for cache clearing and deletion. isShutdownBig records
 * whether the preview is showing, so back either closes the preview or leaves the activity.
 */
package com.ralnoro.iwawadraw.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.adapter.MyBaseAdapter;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.holder.BaseHolder;
import com.ralnoro.iwawadraw.holder.PictureHolder;
import com.ralnoro.iwawadraw.undoandredo.StorageOptions;
import com.ralnoro.iwawadraw.utils.BitMapUtils;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PictureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds only the holder most recently returned by getHolder, so clearCaches and deleteimg act
	 * on that one; it stays null until the grid asks for its first holder.
	 */
	PictureHolder holders;
	private LinearLayout pictureMenu;
	public RelativeLayout pictures;
	public ImageView picturebig;
	public ImageView picturedelete;
	/**
	 * Set by visibilityBig and cleared by visibilitySmall; pre_Activity reads it to choose between
	 * closing the preview and finishing.
	 */
	private boolean isShutdownBig;
	private GridView picturegridview;
	/**
	 * The three layout param objects are built once per instance, because the null checks in
	 * initView keep a second call from replacing them.
	 */
	private LinearLayout.LayoutParams columnParams;
	private RelativeLayout.LayoutParams bigParams;
	private LinearLayout.LayoutParams deleteParams;
	private int width;
	private int margins;
	private BitmapDrawable background;
	private InputStream is;

	@Override
	public View initView() {

		View view = View.inflate(this, R.layout.activity_picture, null);
		pictureMenu = (LinearLayout) view.findViewById(R.id.picturemuen);
		pictures = (RelativeLayout) view.findViewById(R.id.pictures);
		picturebig = (ImageView) view.findViewById(R.id.picturebig);
		picturedelete = (ImageView) view.findViewById(R.id.picturedelete);
		// The menu column is 15.5% of the display width, e.g. 1280 px gives (int) 198.4 = 198 px.
		width = (int) (BaseApplication.displayWidth * 0.155);
		if (columnParams == null) {
			columnParams = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		if (bigParams == null) {
			// The preview image takes the full DrawAttribute screen size and is centred in the
			// preview panel by the rule added below.
			bigParams = new RelativeLayout.LayoutParams(
					DrawAttribute.screenWidth, DrawAttribute.screenHeight);
		}
		if (deleteParams == null) {
			deleteParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		pictureMenu.setLayoutParams(columnParams);
		bigParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		picturebig.setLayoutParams(bigParams);
		// The delete button's right margin is 1% of the width, rounded to nearest: 1280 gives 12.8
		// + 0.5 = 13.3, cast to 13.
		margins = (int) (BaseApplication.displayWidth * 0.01 + 0.5);
		deleteParams.setMargins(0, 0, margins, 0);
		picturedelete.setLayoutParams(deleteParams);

		return view;

	}

	@Override
	public void initData() {
		// StorageOptions.pathList must be filled before getImagerNameList reads it on its thread.
		StorageOptions.determineStorageOptions(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, and a filter with no data scheme would match none of
		// them.
		intentFilter.addDataScheme("file");
		registerReceiver(mMediaChangeReceiver, intentFilter);
		// The names are found on a background thread. They join the list the adapter below holds
		// on the UI thread, which then tells the grid.
		getImagerNameList();
		picturegridview = (GridView) findViewById(R.id.picturegridview);
		picturegridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picturedelete.setOnClickListener(this);
		
		// The preview panel stays hidden until visibilityBig opens a picture.
		pictures.setVisibility(View.INVISIBLE);
		// The scan posts its result to the UI thread, so while initData runs on that thread this
		// adapter is set before the runnable casts getAdapter().
		picturegridview.setAdapter(new PictureAdapter(picturegridview,
				imagerName));

	}

	/**
	 * INVISIBLE, not GONE, so the grid keeps its layout space while the preview is up.
	 */
	public void visibilityBig() {
		isShutdownBig = true;
		pictures.setVisibility(View.VISIBLE);
		pictures.setBackgroundResource(R.drawable.ic_huazi_dikuang);
		picturegridview.setVisibility(View.INVISIBLE);
	}

	public void visibilitySmall() {
		// setBackground exists only from API 16; older devices take the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			pictures.setBackground(null);
		else
			pictures.setBackgroundDrawable(null);
		
		pictures.setVisibility(View.INVISIBLE);
		picturegridview.setVisibility(View.VISIBLE);
		isShutdownBig = false;
	}

	@Override
	public void pre_Activity() {
		VoiceUtils.startVoice(29);
		if (isShutdownBig) {//当在预览界面的时候
			visibilitySmall();
		} else {

			// holders is still null if the grid never built a cell, e.g. when leaving with no
			// pictures.
			if (holders != null) {
				holders.clearCaches();
			}
			// Drops the background reference first; System.gc is only a request to collect.
			background = null;
			System.gc();
			finish();
		}
	}

	/*
	 * 返回键交给pre_Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, which would finish even while the
		// preview is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pre_Activity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Full paths of the PNG files; changed only on the UI thread.
	 */
	List<String> imagerName = new ArrayList<String>();

	/*
	 * 获取SD卡中图片目录目录
	 */

	public void getImagerNameList() {

		new Thread() {
			public void run() {
				// Results collect in a list local to the thread, so imagerName is never touched
				// off the UI thread.
				final List<String> found = new ArrayList<String>();
				for (String path : StorageOptions.pathList) {
					String filepath = BitMapUtils.getSDPath(path);
					File file = new File(filepath);
					// listFiles gives null when the folder is missing or not a directory, so that
					// root adds nothing.
					File[] files = file.listFiles();
					// 如果有数据
					if (files != null) {
						// 倒序遍历，线程被中断时停止
						for (int i = files.length - 1; i >= 0 && !isInterrupted(); i--) {
							// 得到每个元素名称
							String child = files[i].getName();
							// ".png" may appear anywhere in the name and is matched
							// case-sensitively; the name is appended straight to filepath, which
							// therefore must end with a separator.
							if (child.lastIndexOf(".png") != -1) {
								// 加入到imagerName集合中
								found.add(filepath + child);
							}
						}
					}
				}
				// All folders are handed over in one batch, so the grid is refreshed once per
				// scan.
				runOnUiThread(new Runnable() {
					public void run() {
						imagerName.addAll(found);
						((PictureAdapter) picturegridview.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		}.start();

	}

	/*
	 * Gridview的adapter
	 */
	public class PictureAdapter extends MyBaseAdapter<String> {

		public PictureAdapter(AbsListView mListView, List<String> mData) {
			super(mListView, mData);
		}

		@Override
		public BaseHolder getHolder() {
			// Each call replaces holders, so later cache clearing and deletion use the holder
			// built last.
			holders = new PictureHolder(this, picturegridview, PictureActivity.this);
			return holders;
		}
	}

	/*
	 * 删除按钮点击事件，确认后删除当前图片
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picturedelete:
			AlertDialog.Builder builder = new AlertDialog.Builder(PictureActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.are_you_sure_you_want).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VoiceUtils.startVoice(23);
							// After deletion the preview closes and the grid shows again.
							holders.deleteimg();
							visibilitySmall();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;

		default:
			break;
		}
	}

		private BroadcastReceiver mMediaChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action:"+action+","+intent.getData().getPath());
			// Only ACTION_MEDIA_MOUNTED adds the path; the other three registered actions all
			// remove it.
			if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
				StorageOptions.addStorage(intent.getData().getPath());
			}else{
				StorageOptions.removeStorage(intent.getData().getPath());
			}

		}
		
	};
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initData, so the receiver is released with the activity.
		unregisterReceiver(mMediaChangeReceiver);
		super.onDestroy();
	}

}
