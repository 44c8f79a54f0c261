/*
 * Robolectric tests that begin with Host.start(true) and open the colouring picker through the
 * main menu's img2 button. They check the grid's file names per tab, which activity a thumbnail
 * starts, and the extras that activity receives. JpegCamera is registered through @Config and
 * answers takePicture by calling the jpeg callback at once, so CameraActivity finishes inside the
 * button click. cameras() sets the device's camera list for a test. drawnPhoto opens the colouring
 * screen and samples pixels at places computed from BaseApplication's currentX/currentY and
 * preview size. The tests idle the main looper after clicks so that posted work has run before
 * they assert.
 */
package com.ralnoro.iwawadraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.Host;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.DrawAttribute;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** The colouring picker (ColoringActivity, ColoringsHolder) and the camera picture (CameraActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ColoringActivityTest.JpegCamera.class)
public class ColoringActivityTest {

	/** Stands in for a device camera: the jpeg callback gets a photo, left half red, right half blue. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Replaces Camera.takePicture; the shutter and raw callbacks are never called, and only
		 * the jpeg callback gets the photo bytes.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(photo);
			// Blue fills the whole 640 x 480 frame first; clipping to the left 320 columns then
			// limits the red fill to the left half.
			canvas.drawColor(Color.BLUE);
			canvas.clipRect(0, 0, 320, 480);
			canvas.drawColor(Color.RED);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG is lossy, so the decoded colours are near red and blue rather than exact;
			// drawnPhoto's thresholds (above 200, below 60) allow for that.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The bytes are delivered synchronously with a null Camera argument, before
			// takePicture returns.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Used to reach the package manager's feature flags and to grant permissions per test.
	 */
	private Application app;

	@Before
	public void setUp() {
		// true also grants storage, so saving paths in the activities are not stopped by a
		// permission request.
		app = Host.start(true);
	}

	/** A phone held in landscape (display rotation 90): back sensor at 90, front at 270. */
	private static void cameras(boolean back, boolean front) {
		// ShadowCamera keeps its camera list in static state, so it is cleared before only the
		// wanted cameras are added.
		ShadowCamera.clearCameraInfo();
		// Ids are given in order only to cameras that are present, so cameras(false, true) gives
		// the front camera id 0.
		int id = 0;
		for (int facing = 0; facing < 2; facing++) {
			// Facing 0 is CameraInfo.CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT.
			if (facing == 0 ? back : front) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				info.facing = facing;
				info.orientation = facing == 0 ? 90 : 270;
				ShadowCamera.addCameraInfo(id++, info);
			}
		}
	}

	/** Opens the colouring picker from the main menu. */
	private static ColoringActivity coloringFromMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img2).performClick();
		// The picker's intent is taken from the queue so it can be built as a separate activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The start is also queued with the started-for-result ones; the tests read only new ones.
		shadowOf(main).clearNextStartedActivities();
		ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
		// Runs the work posted during start-up before the tests read the grid or click in it.
		shadowOf(Looper.getMainLooper()).idle();
		return coloring;
	}

	private static void clickThumbnail(ColoringActivity coloring, int position) {
		// getChildAt counts the grid's child views, so position matches the item index only while
		// the first items are laid out; the click goes to the item's image, not to the cell.
		coloring.gv_coloringhome.getChildAt(position).findViewById(R.id.item_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid lists ic_tianse<first>..<first + 9> and isCamera matches the tab. */
	private static void assertGrid(ColoringActivity coloring, int first, boolean camera) {
		ListAdapter grid = coloring.gv_coloringhome.getAdapter();
		assertEquals(10, grid.getCount());
		for (int i = 0; i < 10; i++) {
			// %02d pads to two digits, so first = 1 expects ic_tianse01.png through
			// ic_tianse10.png.
			assertEquals(String.format("ic_tianse%02d.png", first + i), grid.getItem(i));
		}
		assertEquals(camera, BaseApplication.isCamera);
	}

	/**
	 * Opens the colouring screen from intent and reads the drawing as shown across the middle of
	 * the preview's place: its top-left corner, then its left and right quarter; R red, B blue,
	 * - anything else.
	 */
	private static String drawnPhoto(Intent intent) {
		GraffitisActivity graffitis = Robolectric.buildActivity(GraffitisActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View drawView = graffitis.findViewById(R.id.drawview);
		Bitmap shot = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		drawView.draw(new Canvas(shot));
		// These shared fields are set while the colouring screen lays out the photo, so they are
		// read only after setup and idle.
		int x = BaseApplication.currentX, y = BaseApplication.currentY;
		int w = BaseApplication.cameraPreviewWidth, h = BaseApplication.cameraPreviewHeight;
		// The first sample sits 2 px inside the preview's top-left corner, where the frame is
		// expected to cover the photo. The others sit at half height and at one and three quarters
		// of the width.
		int[] pixels = {shot.getPixel(x + 2, y + 2), shot.getPixel(x + w / 4, y + h / 2),
				shot.getPixel(x + w * 3 / 4, y + h / 2)};
		StringBuilder seen = new StringBuilder();
		for (int p : pixels) {
			// A pixel counts as R or B only when one channel is strong and the other weak; mixed
			// or frame colours give '-'.
			seen.append(Color.red(p) > 200 && Color.blue(p) < 60 ? 'R'
					: Color.blue(p) > 200 && Color.red(p) < 60 ? 'B' : '-');
		}
		return seen.toString();
	}

	@Test
	public void withoutCameraThumbnailOpensColouringAndResultShowsGridAgain() {
		ColoringActivity coloring = coloringFromMenu();
		// No camera feature is declared by default, so the camera tab is hidden and the grid opens
		// on the tab whose names start at 11.
		assertEquals(View.GONE, coloring.findViewById(R.id.iv_takingpictures).getVisibility());
		assertGrid(coloring, 11, false);

		// Position 2 on a grid starting at 11 selects number 13, which gives the tianse13 file
		// names below.
		clickThumbnail(coloring, 2);
		// While the colouring screen is away, the loading layer replaces the grid.
		assertEquals(View.VISIBLE, coloring.fl_load.getVisibility());
		assertEquals(View.GONE, coloring.gv_coloringhome.getVisibility());
		ShadowActivity.IntentForResult started = shadowOf(coloring).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(GraffitisActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("tianse13_xiangao.png", started.intent.getStringExtra("backgroundBackwhiteName"));
		assertEquals("tianse13.png", started.intent.getStringExtra("backgroundColorName"));
		assertTrue(BaseApplication.isColoring);

		// Result code 2 with request 1 is what brings the grid back, the same code CameraActivity
		// sets when it finishes.
		shadowOf(coloring).receiveResult(started.intent, 2, null);
		assertEquals(View.VISIBLE, coloring.gv_coloringhome.getVisibility());
		assertEquals(View.GONE, coloring.fl_load.getVisibility());
	}

	@Test
	public void cameraTabLeadsWithACameraAndEachTabFillsTheGrid() {
		// A front camera alone counts as a camera.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
		ColoringActivity coloring = coloringFromMenu();
		assertEquals(View.VISIBLE, coloring.findViewById(R.id.iv_takingpictures).getVisibility());
		// With any camera the picker opens on the camera tab, whose names start at 31, and
		// isCamera is set.
		assertGrid(coloring, 31, true);
		int[] tabs = {R.id.iv_animal, R.id.iv_digital, R.id.iv_takingpictures, R.id.iv_thetraffic};
		// isCamera must be true only on the tab starting at 31; the loop ends on the tab starting
		// at 11.
		int[] firsts = {1, 21, 31, 11};
		for (int i = 0; i < tabs.length; i++) {
			coloring.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertGrid(coloring, firsts[i], firsts[i] == 31);
		}

		// Off the camera tab a thumbnail opens the colouring screen, even with a camera.
		clickThumbnail(coloring, 0);
		ShadowActivity.IntentForResult started = shadowOf(coloring).getNextStartedActivityForResult();
		assertEquals(GraffitisActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("tianse11_xiangao.png", started.intent.getStringExtra("backgroundBackwhiteName"));
		// Only result 2 for request 1 brings the grid back.
		shadowOf(coloring).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result leaves the loading layer up and the grid hidden.
		assertEquals(View.GONE, coloring.gv_coloringhome.getVisibility());
	}

	@Test
	public void cameraThumbnailTakesPhotoDrawnInTheFrameWindow() {
		// The feature, two cameras and a granted CAMERA permission let the thumbnail go straight
		// to CameraActivity without a permission request.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		cameras(true, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ColoringActivity coloring = coloringFromMenu();
		clickThumbnail(coloring, 0);
		ShadowActivity.IntentForResult started = shadowOf(coloring).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("tianse31_xiangao.png", started.intent.getStringExtra("backgroundBackwhiteName"));
		assertEquals("tianse31.png", started.intent.getStringExtra("backgroundColorName"));
		// Only the camera path adds a third image name and the coordinatesX/coordinatesY extras.
		assertEquals("tianse31_xiangao1.png", started.intent.getStringExtra("backgroundCameraName"));
		assertEquals(488, started.intent.getIntExtra("coordinatesX", 0));
		assertEquals(368, started.intent.getIntExtra("coordinatesY", 0));
		assertEquals(View.VISIBLE, coloring.fl_load.getVisibility());

		// Built from the intent the picker sent, as the system would start it.
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
		camera.findViewById(R.id.btn_takepicture).performClick();
		assertTrue(camera.isFinishing());
		// Result code 2 is set before finishing, which is what makes the picker show its grid
		// again.
		assertEquals(2, shadowOf(camera).getResultCode());
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(GraffitisActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tianse31_xiangao.png", next.getStringExtra("backgroundBackwhiteName"));
		assertEquals("tianse31.png", next.getStringExtra("backgroundColorName"));
		assertEquals("tianse31_xiangao1.png", next.getStringExtra("backgroundCameraName"));
		// With both cameras present the back camera is used first.
		assertEquals("back", next.getStringExtra("FrontOrBack"));
		assertEquals(0, next.getIntExtra("defaultDegrees", -1));
		// The jpeg bytes are left in the shared BaseApplication.data, which Host.start resets to
		// null before each test.
		assertTrue(BaseApplication.data.length > 0);
		// 0.3 of the canvas wide, shaped as the 640 x 480 preview.
		assertEquals((int) (DrawAttribute.screenWidth * 0.3), BaseApplication.cameraPreviewWidth);
		// The height keeps the 4:3 shape; for a 1056 px canvas that is (int) 316.8 = 316 wide and
		// 316 * 3 / 4 = 237 high.
		assertEquals(BaseApplication.cameraPreviewWidth * 3 / 4, BaseApplication.cameraPreviewHeight);
		// The frame covers the preview's corner; the photo shows through its window.
		assertEquals("-RB", drawnPhoto(next));
	}

	@Test
	public void refusedCameraPermissionKeepsTheGridAndOnlyNeverAskShowsTheDialog() {
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		// Storage alone is granted, so a camera-tab thumbnail first starts the system permission
		// request as an activity for result.
		ColoringActivity coloring = coloringFromMenu();
		// Both passes run on the same picker. When shouldShowRequestPermissionRationale is false
		// after a denial, the user chose never to ask again, and only then is the explaining
		// dialog expected.
		for (boolean neverAsk : new boolean[] {true, false}) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
					Manifest.permission.CAMERA, !neverAsk);
			clickThumbnail(coloring, 0);
			Intent request = shadowOf(coloring).getNextStartedActivityForResult().intent;
			// The denial is returned the way the system permission activity reports it: the names
			// and results arrays as extras.
			shadowOf(coloring).receiveResult(request, Activity.RESULT_OK, new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
			shadowOf(Looper.getMainLooper()).idle();
			// After a denial neither CameraActivity nor a new request is started.
			assertNull(shadowOf(coloring).getNextStartedActivityForResult());
			assertEquals(View.VISIBLE, coloring.gv_coloringhome.getVisibility());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// In the second pass the latest dialog can still be the first one, closed by its
			// positive button, so isShowing decides that no new dialog appeared.
			assertEquals(neverAsk, dialog != null && dialog.isShowing());
			if (neverAsk) {
				assertEquals(app.getString(R.string.permisson_dlg_msg_camera),
						shadowOf(dialog).getMessage().toString());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	public void switchTakesAMirroredFrontPhotoAndLeavingGivesResult2() {
		// These static values are set directly so CameraActivity can be started without the
		// picker. With a 1056 px wide canvas the preview is 316 x 237, and drawnPhoto samples at x
		// + 79 and x + 237, y + 118.
		DrawAttribute.screenWidth = 1056;
		DrawAttribute.screenHeight = 784;
		BaseApplication.displayWidth = 1280;
		BaseApplication.displayHeight = 800;
		BaseApplication.isColoring = true;
		BaseApplication.isCamera = true;
		Intent intent = new Intent(app, CameraActivity.class)
				.putExtra("backgroundBackwhiteName", "tianse31_xiangao.png")
				.putExtra("backgroundColorName", "tianse31.png")
				.putExtra("backgroundCameraName", "tianse31_xiangao1.png")
				.putExtra("coordinatesX", 488).putExtra("coordinatesY", 368);
		cameras(true, true);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		// The switch moves to the front camera before the photo is taken.
		camera.findViewById(R.id.btn_switch).performClick();
		camera.findViewById(R.id.btn_takepicture).performClick();
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals("front", next.getStringExtra("FrontOrBack"));
		// The front photo is mirrored: its red left half lands in the right quarter and blue in
		// the left.
		assertEquals("-BR", drawnPhoto(next));

		// With one camera there is nothing to switch to; leaving still gives result 2.
		cameras(false, true);
		camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		assertEquals(View.GONE, camera.findViewById(R.id.btn_switch).getVisibility());
		// Leaving without a photo still sets result 2, so the picker shows its grid again.
		camera.onBackPressed();
		assertTrue(camera.isFinishing());
		assertEquals(2, shadowOf(camera).getResultCode());
	}
}
