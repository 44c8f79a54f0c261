/*
 * Launch screen that shows a confirmation dialog on first run and otherwise goes straight to
 * MainActivity; confirming stores isFirst = 1 in the loginUser preferences so later launches skip
 * the dialog.
 */
package com.ralnoro.iwawadraw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CqwvhActivity extends Activity {

	private SharedPreferences prefs;

	/**
	 * Starts the main screen by class name, then finishes this one so Back doesn't return here.
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), "com.ralnoro.iwawadraw.activity.MainActivity");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Plain white full-screen content sits behind the dialog.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.WHITE);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(rl);

		prefs = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

		// 首次启动先弹出对话框，确认后才进入主界面
		if (prefs.getInt("isFirst", 0) == 0) {
			HhDialog mDialog = new HhDialog(this);
			mDialog.setListener(new HhDialog.Listener() {
				@Override
				public final void onConfirm() {
					SharedPreferences.Editor edi = prefs.edit();
				    edi.putInt("isFirst", 1 );
					// commit writes synchronously, so the flag is stored before the main screen
					// starts.
					edi.commit();
					startMainActivity();
				}

				@Override
				public final void onCancel() {
					// Cancel writes nothing, so the dialog appears again on the next launch.
					CqwvhActivity.this.finish();
				}
			});

			mDialog.show();
		} else {
			startMainActivity();
		}
	}
}
