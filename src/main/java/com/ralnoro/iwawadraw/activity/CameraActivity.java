package com.ralnoro.iwawadraw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.DrawAttribute;

import java.io.IOException;
import java.io.InputStream;

/**
 * Camera screen of the camera colouring set. The preview sits in the window of the frame picture,
 * centred on the point ColoringActivity passes. The photo then goes to GraffitisActivity, whose
 * DrawView draws it at the same place on the canvas.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private SurfaceView sv_camera;
	private Button btn_takepicture;
	private Button btn_switch;
	private Camera camera;
	private int cameraId;
	private int backId = -1;
	private int frontId = -1;
	/** Rotation DrawView gives a front picture before mirroring it. */
	private int defaultDegrees;
	/** Preview rotation of the back camera. */
	private int backDegrees;
	/** Centre of the frame window on the canvas. */
	private int centerX;
	private int centerY;

	@Override
	public View initView() {
		Intent intent = getIntent();
		View view = View.inflate(this, R.layout.activity_camera, null);
		RelativeLayout rl_camera = (RelativeLayout) view.findViewById(R.id.rl_camera);
		ImageView iv_frame = (ImageView) view.findViewById(R.id.iv_frame);
		sv_camera = (SurfaceView) view.findViewById(R.id.sv_camera);
		btn_takepicture = (Button) view.findViewById(R.id.btn_takepicture);
		btn_switch = (Button) view.findViewById(R.id.btn_switch);
		btn_takepicture.setOnClickListener(this);
		btn_switch.setOnClickListener(this);
		sv_camera.getHolder().addCallback(this);

		// The canvas has the size and offset of the DrawView in GraffitisActivity.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DrawAttribute.screenWidth, DrawAttribute.screenHeight);
		params.setMargins((int) (0.01 * BaseApplication.displayWidth),
				(int) (0.01 * BaseApplication.displayHeight), 0, 0);
		rl_camera.setLayoutParams(params);
		iv_frame.setImageBitmap(getImageFromAssetsFile(intent.getStringExtra("backgroundCameraName"),
				intent.getIntExtra("coordinatesX", 0), intent.getIntExtra("coordinatesY", 0)));
		return view;
	}

	@Override
	public void initData() {
		// Counting down keeps the first back and the first front camera.
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontId = i;
				defaultDegrees = (info.orientation + degrees) % 360;
			} else {
				backId = i;
				backDegrees = (info.orientation - degrees + 360) % 360;
			}
		}
		// The back camera comes first. With no camera listed, camera 0 opens.
		cameraId = backId < 0 && frontId >= 0 ? frontId : Math.max(backId, 0);
		if (backId < 0 || frontId < 0) {
			btn_switch.setVisibility(View.GONE);
		}
		// ColoringActivity shows its grid again on result 2.
		setResult(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		btn_takepicture.setEnabled(true);
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.release();
		camera = null;
	}

	/**
	 * Opens cameraId and centres its preview on the frame window: 0.3 of the canvas wide, with the
	 * aspect of the preview as it shows on the screen.
	 */
	private void openCamera() {
		camera = Camera.open(cameraId);
		// The front preview is mirrored, so it turns the other way.
		int orientation = cameraId == frontId ? (360 - defaultDegrees) % 360 : backDegrees;
		camera.setDisplayOrientation(orientation);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = (int) (DrawAttribute.screenWidth * 0.3);
		int height = orientation % 180 == 0 ? width * size.height / size.width
				: width * size.width / size.height;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(centerX - width / 2, centerY - height / 2, 0, 0);
		sv_camera.setLayoutParams(params);
		startPreview();
	}

	/**
	 * Until the surface exists the preview has no display; surfaceCreated then sets it once, as
	 * Camera.setPreviewDisplay allows.
	 */
	private void startPreview() {
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(sv_camera.getHolder());
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_takepicture:
			// A second shot before the first returns would fail, so the button waits.
			v.setEnabled(false);
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					// DrawView draws the photo in the preview's place on the canvas.
					BaseApplication.data = data;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv_camera.getLayoutParams();
					BaseApplication.cameraPreviewWidth = params.width;
					BaseApplication.cameraPreviewHeight = params.height;
					BaseApplication.currentX = params.leftMargin;
					BaseApplication.currentY = params.topMargin;
					Intent intent = new Intent(CameraActivity.this, GraffitisActivity.class);
					intent.putExtra("backgroundBackwhiteName", getIntent().getStringExtra("backgroundBackwhiteName"));
					intent.putExtra("backgroundColorName", getIntent().getStringExtra("backgroundColorName"));
					intent.putExtra("backgroundCameraName", getIntent().getStringExtra("backgroundCameraName"));
					intent.putExtra("FrontOrBack", cameraId == frontId ? "front" : "back");
					intent.putExtra("defaultDegrees", defaultDegrees);
					BaseApplication.pauseMusicOnLeave = false;
					startActivity(intent);
					finish();
				}
			});
			break;
		case R.id.btn_switch:
			camera.release();
			cameraId = cameraId == frontId ? backId : frontId;
			openCamera();
			break;
		}
	}

	/**
	 * Scales the frame picture to the canvas as DrawView.getImageFromAssetsFile does, and maps the
	 * window centre (x, y) of the picture onto the canvas the same way.
	 */
	private Bitmap getImageFromAssetsFile(String fileName, int x, int y) {
		Bitmap image = null;
		try {
			InputStream is = getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		float f = (float) (image.getWidth() * 1.0 / DrawAttribute.screenWidth);
		float f2 = (float) (image.getHeight() * 1.0 / DrawAttribute.screenHeight);
		if (!(f < f2)) {
			f = f2;
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, (int) (image.getWidth() / f) + 1,
				(int) (image.getHeight() / f) + 1, true);
		int cropX = ((int) (image.getWidth() / f) - DrawAttribute.screenWidth) / 2;
		int cropY = ((int) (image.getHeight() / f) - DrawAttribute.screenHeight) / 2;
		centerX = (int) (x / f) - cropX;
		centerY = (int) (y / f) - cropY;
		return Bitmap.createBitmap(scaledBitmap, cropX, cropY, DrawAttribute.screenWidth,
				DrawAttribute.screenHeight);
	}

	@Override
	public void pre_Activity() {
		finish();
	}
}
