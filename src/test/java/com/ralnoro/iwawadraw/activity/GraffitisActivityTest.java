/*
 * Drives the drawing screen through Robolectric and checks what it draws, keeps and starts. Each
 * test opens the screen in one of two ways. It goes through the main menu (openFree,
 * openColouring), or it is built directly after setting the DrawAttribute and BaseApplication
 * statics the screen reads (openDirect). Every open must come first, because it sets controller,
 * activity and drawView, which all the helpers use. Touches are synthesised by touch, drag and tap
 * on one fake clock. Results are read in two places: the drawn layer alone through paint, or the
 * full render through shot. Bucket fills finish later, so the tests wait for them with
 * Host.waitFor.
 */
package com.ralnoro.iwawadraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.Host;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.BitMapUtils;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.VoiceUtils;
import com.ralnoro.iwawadraw.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The drawing screen: brushes, paint bucket, backgrounds, stickers, undo, save, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GraffitisActivityTest {
    private static final int RED = 0xffff0000;
    private static final int BACKGROUND01 = 0xfffff0f0; // ic_huazi_datu01, the free canvas' first background

    /**
     * Kept so backAsksOnlyWithUnsavedChanges can drive the screen through pause, stop and destroy.
     */
    private ActivityController<GraffitisActivity> controller;
    private GraffitisActivity activity;
    private DrawView drawView;
    /**
     * Event time of the current gesture's ACTION_DOWN; every event up to the next down carries it
     * as its down time.
     */
    private long downTime;
    /**
     * Fake event clock, advanced 20 ms per event so each gesture's events are strictly ordered in
     * time.
     */
    private long time;

    @Before
    public void setUp() {
        // Runs before every test, because the screens keep their settings in statics that would
        // otherwise leak from one test into the next.
        Host.start(true);
    }

    /** Free drawing as the main menu's img3 opens it. */
    private void openFree() {
        // Goes through the main menu so the screen gets whatever the menu's img3 click prepares
        // before it starts the drawing screen.
        MainActivity main = mainMenu();
        main.findViewById(R.id.img3).performClick();
        open(shadowOf(main).getNextStartedActivity());
    }

    private static MainActivity mainMenu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Colouring of the first picture of ColoringActivity's first tab, reached from the main menu. */
    private void openColouring() {
        MainActivity main = mainMenu();
        main.findViewById(R.id.img2).performClick();
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the grid lay out its items; before this, getChildAt(0) has nothing to click.
        idle();
        coloring.gv_coloringhome.getChildAt(0).findViewById(R.id.item_img).performClick();
        // The coloring screen starts the drawing screen for a result, so its intent is taken from
        // the for-result list.
        open(shadowOf(coloring).getNextStartedActivityForResult().intent);
    }

    /** The screen built directly on a 1056 x 784 canvas of a 1280 x 800 display. */
    private void openDirect(boolean colouring) {
        openDirect(colouring, 1056, 784);
    }

    private void openDirect(boolean colouring, int width, int height) {
        // These statics must be set before open, since the screen reads them while it is created;
        // 1056 x 784 is also what the main menu's img2 click sets.
        DrawAttribute.screenWidth = width;
        DrawAttribute.screenHeight = height;
        BaseApplication.displayWidth = 1280;
        BaseApplication.displayHeight = 800;
        BaseApplication.isColoring = colouring;
        VoiceUtils.initVoice(RuntimeEnvironment.getApplication()); // as the main menu does
        Intent intent = new Intent();
        // Colouring needs two asset names: the line art drawn over the paint and the colour
        // picture the second rubber reveals.
        if (colouring) {
            intent.putExtra("backgroundBackwhiteName", "tianse11_xiangao.png")
                    .putExtra("backgroundColorName", "tianse11.png");
        }
        open(intent);
    }

    private void open(Intent intent) {
        // setup() runs create, start, resume and visible, so the views are laid out before any
        // touch.
        controller = Robolectric.buildActivity(GraffitisActivity.class, intent).setup();
        activity = controller.get();
        drawView = activity.findViewById(R.id.drawview);
    }

    /**
     * Idles after each click so that work the click posts finishes before the next click; click(a,
     * b) thus first picks a tool and then one of its cells.
     */
    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one touch event; two coordinate pairs make a two-finger event. */
    private void touch(View view, int action, float... xy) {
        // Pointer count. A trailing odd value is ignored, so (x, y) gives one finger and (x0, y0,
        // x1, y1) gives two.
        int n = xy.length / 2;
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 20;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        // Pointer ids are 0, or 0 and 1. For ACTION_POINTER_DOWN and UP, the caller puts the
        // pointer index into the action bits, as stickerFrameToolsAndGestures does.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, n, n == 1 ? new int[] {0} : new int[] {0, 1},
                coords, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes events from a shared pool, so each one is handed back once it
        // has been dispatched.
        event.recycle();
    }

    /** A finger put down, moved in ten steps and lifted. */
    private void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Even steps including the end point; a drag from x 200 to 600 moves through 240, 280
            // and so on up to 600.
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The canvas as the user sees it: background, picture, stickers and frame. */
    private Bitmap shot() {
        // Same size as the canvas openDirect and the main menu set, so shot pixels line up with
        // paint pixels.
        Bitmap shot = Bitmap.createBitmap(1056, 784, Bitmap.Config.ARGB_8888);
        drawView.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Reads only the layer strokes, fills and stamped stickers go into. In free drawing an
     * untouched pixel reads 0, and the background is not in it.
     */
    private int paint(int x, int y) {
        return drawView.paintBitmap.getPixel(x, y);
    }

    /** Colours match within 20 per channel (the picture is ARGB_4444). */
    private static void assertColour(String what, int expected, int actual) {
        boolean near = true;
        // Checks all four bytes (alpha, red, green, blue). For example, expected 0xffff0000
        // against 0xffee0011 differs by 17 in red and 17 in blue, so it passes.
        for (int shift = 0; shift < 32; shift += 8) {
            near &= Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 20;
        }
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " but was "
                + Integer.toHexString(actual), near);
    }

    private static void answer(int button) {
        // Clicks a button of the newest AlertDialog, then idles so the dialog's handler has run
        // before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Each brush binds the palette; a colour button is pressed and paints strokes; the rubber erases. */
    @Test
    public void brushesPaintTheirPaletteColoursAndTheRubberErases() {
        openFree();
        // Each row holds: the tool button, the palette cell pressed, the colour the stroke must
        // have, and the drawable that cell shows once pressed.
        int[][] brushes = {
                {R.id.ib_pencil, R.id.pencil02, RED, R.drawable.ic_bi_qianbi07_pressed},
                {R.id.ib_watercolors, R.id.pencil03, 0xff00aaff, R.drawable.ic_bi_shuicai03_pressed},
                {R.id.ib_oilpaints, R.id.pencil04, 0xffff9999, R.drawable.ic_bi_youhua14_pressed},
                // fluorescent: pencil01 stamps yingguangbi_05
                {R.id.ib_fluorescent, R.id.pencil01, 0xff66ff00, R.drawable.ic_bi_yingguang04_pressed}};
        for (int i = 0; i < brushes.length; i++) {
            click(brushes[i][0], brushes[i][1]);
            // The pressed cell must have changed its background to its pressed drawable.
            assertEquals(brushes[i][3],
                    shadowOf(activity.findViewById(brushes[i][1]).getBackground()).getCreatedFromResId());
            // Strokes at y 150, 250, 350 and 450, so no two overlap. A point 40 px below a stroke
            // is off it, which shows that the brush width stays under that.
            int y = 150 + 100 * i;
            drag(drawView, 200, y, 600, y);
            assertColour("brush " + i + " on its stroke", brushes[i][2], paint(400, y));
            assertEquals("brush " + i + " off its stroke", 0, paint(400, y + 40));
        }
        // The rubber is picked from the pencil's row. Its vertical stroke at x 400 crosses all
        // four strokes, while x 250 lies outside it.
        click(R.id.ib_pencil, R.id.ib_rubber);
        drag(drawView, 400, 100, 400, 500);
        for (int i = 0; i < brushes.length; i++) {
            assertEquals("erased", 0, paint(400, 150 + 100 * i));
            assertColour("beside the rubber", brushes[i][2], paint(250, 150 + 100 * i));
        }
        // The red stroke is still visible once the background is drawn under it.
        assertColour("shown over the background", RED, shot().getPixel(250, 150));
    }

    /** A bucket tap fills the line-art region around it with the bucket colour, and only that region. */
    @Test
    public void paintBucketFillsTheTappedRegion() throws InterruptedException {
        openColouring();
        click(R.id.ib_thePaintBucket, R.id.pencil01); // red, the second bucket colour
        tap(drawView, 270, 400); // left box of tianse11_xiangao
        // The fill finishes after the tap returns, so the test polls the layer until the tapped
        // pixel turns red.
        Host.waitFor(() -> paint(270, 400) == RED);
        assertColour("tapped point", RED, paint(270, 400));
        assertColour("same box, far corner", RED, paint(160, 650));
        // The colouring layer starts white, so unfilled pixels read white, not 0. The fill keeps
        // off the outline pixel at x 391 as well as the other boxes.
        assertColour("outline", Color.WHITE, paint(391, 400));
        assertColour("next box", Color.WHITE, paint(500, 400));
        assertColour("outside the boxes", Color.WHITE, paint(50, 50));
        Bitmap shot = shot();
        // The render draws the line art over the paint layer, so the outline still shows black
        // there.
        assertColour("outline stays drawn over the fill", Color.BLACK, shot.getPixel(391, 400));
        assertColour("fill shown", RED, shot.getPixel(270, 400));

        // A second, wider fill is started, and a pencil dot is drawn while that fill is still
        // running.
        tap(drawView, 50, 50); // the wide region around the boxes
        click(R.id.ib_pencil, R.id.pencil02);
        tap(drawView, 500, 400); // a dot in the next box while that fill runs
        Host.waitFor(() -> paint(50, 50) == RED);
        // The finished fill must not paint over the dot made in the meantime.
        assertColour("dot kept", 0xff0500ff, paint(500, 400));
    }

    /** Colouring: undo steps back one fill or stroke at a time; a bucket tap takes its step once its fill is done. */
    @Test
    public void colouringUndoKeepsAFillUntilItsOwnStep() throws InterruptedException {
        openColouring();
        click(R.id.ib_thePaintBucket, R.id.pencil01);
        tap(drawView, 50, 50); // down and up at once, a quick tap
        // addBitmapNum counts undo steps. A bucket tap adds none at its ACTION_UP; its step only
        // arrives once the fill completes, which the next wait checks.
        assertEquals("no step at the tap's ACTION_UP", 0, drawView.addBitmapNum);
        Host.waitFor(() -> paint(50, 50) == RED && drawView.addBitmapNum == 1);
        click(R.id.ib_pencil, R.id.pencil03);
        drag(drawView, 450, 400, 650, 400);
        assertColour("stroke", RED, paint(550, 400));
        // The first undo removes only the stroke; the fill, an earlier step, stays until the
        // second undo.
        click(R.id.undoButton);
        assertColour("stroke undone", Color.WHITE, paint(550, 400));
        assertColour("fill stays", RED, paint(50, 50));
        click(R.id.undoButton);
        assertColour("fill undone", Color.WHITE, paint(50, 50));
    }

    /** Each of the 28 background buttons puts its picture behind the drawing and marks a change. */
    @Test
    public void backgroundButtonsSetTheirPictures() throws Exception {
        openFree();
        click(R.id.ib_background);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundslist).getVisibility());
        // Buttons background01 to background28 are looked up by name, each matching asset
        // ic_huazi_datu01 to 28.
        for (int i = 1; i <= 28; i++) {
            // Cleared before each click, so the isSavePic check shows that this click set it.
            BaseApplication.isSavePic = false;
            String name = String.format("ic_huazi_datu%02d.png", i);
            click(activity.getResources().getIdentifier(String.format("background%02d", i), "id",
                    activity.getPackageName()));
            Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open(name));
            // Compares the asset's centre (512, 384) with the 1056 x 784 canvas centre (528, 392),
            // so the check holds whether the picture is centred or stretched.
            assertEquals(name, asset.getPixel(512, 384), shot().getPixel(528, 392));
            assertTrue(BaseApplication.isSavePic);
        }

        // A canvas of the assets' own size: the picked one is shown as it is.
        openDirect(false, 1024, 768);
        click(R.id.ib_background, R.id.background02);
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("ic_huazi_datu02.png"));
        assertEquals(asset.getPixel(512, 384), shot().getPixel(512, 384));
    }

    /** A released thumbnail places its sticker centred, its tools under it; it drags; stamp cell or a tool stamps it. */
    @Test
    public void stickersArePlacedDraggedAndStamped() {
        openFree();
        click(R.id.ib_sticker);
        View thumbnail = activity.findViewById(R.id.stickerpic02);
        // Only the ACTION_DOWN so far, so the canvas centre must still show the first background.
        touch(thumbnail, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("nothing placed before release", BACKGROUND01, shot().getPixel(527, 391));
        touch(thumbnail, MotionEvent.ACTION_UP, 5, 5);
        Bitmap shot = shot();
        int orange = 0xfff26924; // ic_tietu_datu002
        assertColour("sticker centred", orange, shot.getPixel(527, 391));
        // The tool row sits below the sticker, and the lock tool is in its first cell.
        assertColour("tools under it, lock first", 0xff616161, shot.getPixel(410, 530));
        // Dragging from the sticker's centre moves it by (100, 50); it stays a floating layer and
        // does not reach the paint layer.
        drag(drawView, 527, 391, 627, 441);
        assertColour("dragged", orange, shot().getPixel(627, 441));
        assertEquals("still floating", 0, paint(627, 441));
        tap(drawView, 670, 650); // the fourth tool cell, moved with the sticker: stamp
        assertColour("stamped into the picture", orange, paint(627, 441));
        // Once the sticker is stamped, its tool row is no longer drawn.
        assertColour("tools gone", BACKGROUND01, shot().getPixel(501, 650));
        View red = activity.findViewById(R.id.stickerpic01);
        touch(red, MotionEvent.ACTION_DOWN, 5, 5);
        touch(red, MotionEvent.ACTION_UP, 5, 5);
        // A newly placed sticker floats until another tool is chosen, and that choice stamps it.
        assertEquals(0, paint(527, 391));
        click(R.id.ib_pencil);
        assertColour("another tool stamps it", 0xfff22424, paint(527, 391));
    }

    /** Undo steps back one stroke or stamp at a time to the empty canvas; delete asks and empties. */
    @Test
    public void undoStepsBackAndDeleteClears() {
        openFree();
        drag(drawView, 200, 200, 600, 200);
        drag(drawView, 200, 300, 600, 300);
        click(R.id.ib_sticker);
        touch(activity.findViewById(R.id.stickerpic01), MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.findViewById(R.id.stickerpic01), MotionEvent.ACTION_UP, 5, 5);
        // With a sticker floating, one undo stamps it and takes that step back, so it is gone from
        // both the layer and the render.
        click(R.id.undoButton);
        assertEquals("sticker stamped, then undone", 0, paint(527, 391));
        assertColour("nor floating", BACKGROUND01, shot().getPixel(527, 391));
        assertColour("second stroke kept under it", 0xff0500ff, paint(500, 300));
        click(R.id.undoButton);
        assertEquals("second stroke undone", 0, paint(400, 300));
        assertColour("first stroke kept", 0xff0500ff, paint(400, 200));
        // Two undos: the first removes the first stroke, and the second, on an empty canvas, must
        // leave it empty.
        click(R.id.undoButton, R.id.undoButton);
        assertEquals("back to the empty canvas", 0, paint(400, 200));

        click(R.id.ib_pencil);
        drag(drawView, 200, 200, 600, 200);
        // Cleared so the assertion after "no" shows that a declined clear still counts as an
        // unsaved change.
        BaseApplication.isSavePic = false;
        click(R.id.deleteButton);
        assertEquals(activity.getString(R.string.do_you_want_to_clear),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertColour("no keeps the picture", 0xff0500ff, paint(400, 200));
        assertTrue(BaseApplication.isSavePic);
        click(R.id.deleteButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes empties it", 0, paint(400, 200));
        // Clearing also drops the undo steps, so undo cannot bring the stroke back.
        click(R.id.undoButton);
        assertEquals("and its steps", 0, paint(400, 200));
    }

    /** Save writes the picture as shown into the pictures folder with a MediaStore row, then shows it. */
    @Test
    public void saveWritesThePictureAndShowsIt() {
        Host.mediaStore();
        // Music muted (settings): SavePictureActivity's endless 8 s turn advances Robolectric's clock, and
        // ShadowMediaPlayer schedules a looping player's next loop twice per loop, so its events never end.
        BaseApplication.muted[0] = true;
        openFree();
        drag(drawView, 200, 200, 600, 200);
        click(R.id.ib_sticker);
        touch(activity.findViewById(R.id.stickerpic01), MotionEvent.ACTION_DOWN, 5, 5);
        touch(activity.findViewById(R.id.stickerpic01), MotionEvent.ACTION_UP, 5, 5);
        click(R.id.saveButton);
        // Saving leaves nothing unsaved, so the back key will not ask.
        assertFalse(BaseApplication.isSavePic);

        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SavePictureActivity.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals(0, shown.requestCode);
        // The saved file's name travels in the extra as spelled here; the file is looked up in
        // BitMapUtils.getSDPath() under that name.
        String name = shown.intent.getStringExtra("savepirturename");
        File file = new File(BitMapUtils.getSDPath(), name);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertColour("stroke", 0xff0500ff, saved.getPixel(400, 200));
        assertColour("sticker", 0xfff22424, saved.getPixel(527, 391));
        assertColour("background", BACKGROUND01, saved.getPixel(50, 700));
        // The first insert into the content resolver must describe the saved file: its name, its
        // path and a PNG MIME type.
        ContentValues row =
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(name, row.getAsString("_display_name"));
        assertEquals(file.getPath(), row.getAsString("_data"));
        assertEquals("image/png", row.getAsString("mime_type"));

        SavePictureActivity savePicture =
                Robolectric.buildActivity(SavePictureActivity.class, shown.intent).setup().get();
        Bitmap picture = ((BitmapDrawable) ((ImageView) savePicture.findViewById(R.id.iv_savepirture))
                .getDrawable()).getBitmap();
        // The sticker was stamped at the canvas centre, so the centre of the shown picture has its
        // colour.
        assertColour("picture shown", 0xfff22424, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        savePicture.findViewById(R.id.iv_thehomePage).performClick();
        Intent home = shadowOf(savePicture).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home button starts the main menu with the savethereturn extra, which
        // MainActivityTest shows makes the menu skip the kid-name extras. It also sets result 2
        // and finishes.
        assertEquals("savethereturn", home.getStringExtra("savethereturn"));
        assertEquals(2, shadowOf(savePicture).getResultCode());
        assertTrue(savePicture.isFinishing());
        // A second instance checks the return button: it starts nothing, but it sets the same
        // result 2 and finishes.
        savePicture = Robolectric.buildActivity(SavePictureActivity.class, shown.intent).setup().get();
        shadowOf(savePicture.getApplication()).clearNextStartedActivities();
        savePicture.findViewById(R.id.iv_return).performClick();
        assertNull(shadowOf(savePicture).getNextStartedActivity());
        assertEquals(2, shadowOf(savePicture).getResultCode());
        assertTrue(savePicture.isFinishing());
    }

    /** Back with changes asks (no stays, yes leaves), without leaves at once; destroy resets the brushes. */
    @Test
    public void backAsksOnlyWithUnsavedChanges() throws InterruptedException {
        openFree();
        back();
        assertTrue("no changes: leaves at once", activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Redraw threads still alive from the first screen are recorded, so the thread belonging
        // to the second screen can be told apart.
        Set<Thread> earlier = redrawLoops();
        openFree();
        // Picking the rubber and then a cell changes the brush statics that destroy must put back.
        click(R.id.ib_pencil, R.id.ib_rubber);
        click(R.id.pencil02);
        drag(drawView, 200, 200, 600, 200);
        back();
        assertEquals(activity.getString(R.string.modify_the_picture_has),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse("no stays", activity.isFinishing());
        back();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue("yes leaves", activity.isFinishing());
        assertFalse(BaseApplication.isSavePic);
        // Waits until the new screen's redraw thread appears, since it may start after setup
        // returns.
        Host.waitFor(() -> !redrawLoops().equals(earlier));
        Set<Thread> loop = redrawLoops();
        loop.removeAll(earlier);
        Drawable rubber = activity.getResources().getDrawable(R.drawable.eraser01); // as held elsewhere
        controller.pause().stop().destroy();
        assertFalse("a shared image stays usable", ((BitmapDrawable) rubber).getBitmap().isRecycled());
        // After destroy, slot 0's colour, cell id and cell index and the selected slot must be
        // back at these starting values.
        assertEquals(-16449281, BaseApplication.colorArray[0]);
        assertEquals(R.id.pencil01, BaseApplication.arrayBrushDrawableId[0]);
        assertEquals(1, BaseApplication.arrayBrushDrawableIndex[0]);
        assertEquals(1, BaseApplication.selectedSlot);
        // Each redraw thread the second screen started must end within one second of destroy.
        for (Thread thread : loop) {
            thread.join(1000);
            assertFalse("redraw loop ends with the screen", thread.isAlive());
        }

        // The rubbers still work in the next drawing screen.
        openFree();
        drag(drawView, 200, 200, 600, 200);
        click(R.id.ib_pencil, R.id.ib_rubber);
        drag(drawView, 400, 100, 400, 300);
        assertEquals("erased", 0, paint(400, 200));
    }

    /** Colouring: paint goes under the line art; slot 1 rubs back to the colour picture, slot 0 paints white. */
    @Test
    public void colouringPaintsUnderTheLineArt() {
        openDirect(true);
        click(R.id.pencil03); // red in colouring mode, the palette moved one slot on
        assertEquals(R.drawable.ic_bi_qianbi07_pressed,
                shadowOf(activity.findViewById(R.id.pencil03).getBackground()).getCreatedFromResId());
        // The stroke crosses the outline at x 391, and paint lands on the layer under it.
        drag(drawView, 300, 300, 480, 300);
        assertColour("painted under the outline", RED, paint(391, 300));
        assertColour("outline shown over it", Color.BLACK, shot().getPixel(391, 300));
        // In colouring mode, pencil01 is the rubber that clears the layer, so the colour picture
        // shows through.
        click(R.id.pencil01);
        drag(drawView, 350, 250, 350, 350);
        assertEquals("second rubber removes the paint", 0, paint(350, 300));
        assertColour("showing the colour picture", 0xffcf49f2, shot().getPixel(350, 300));
        click(R.id.ib_rubber);
        drag(drawView, 300, 300, 480, 300);
        assertColour("rubber paints white", Color.WHITE, paint(420, 300));
        // Steps so far: red stroke, clearing rubber, white rubber. This undo removes only the
        // white rubber, and the cleared pixel at x 350 stays 0.
        click(R.id.undoButton);
        assertColour("undo", RED, paint(420, 300));
        assertEquals(0, paint(350, 300));
        // Redo is called on the view itself, and it restores the white step that was just undone.
        drawView.redo();
        assertColour("redo", Color.WHITE, paint(420, 300));
        click(R.id.undoButton);
        assertEquals("undo again", 0, paint(350, 300));
        click(R.id.undoButton);
        assertColour("first stroke", RED, paint(350, 300));
        click(R.id.undoButton);
        // Undoing the first stroke returns the layer to its starting white.
        assertColour("back to the first picture", Color.WHITE, paint(350, 300));
        assertColour("and there", Color.WHITE, paint(420, 300));
    }

    /** The tool cells (a row under the sticker, each a fifth of its width) follow it; one- and two-finger gestures. */
    @Test
    public void stickerFrameToolsAndGestures() {
        openDirect(false);
        int blue = 0xff0000ff;
        int green = 0xff00ff00;
        // The 255 x 255 sticker is centred near the canvas centre (528, 392), so its left,
        // first-colour half covers x 450.
        drawView.addStickerBitmap(halves(RED, blue));
        assertColour("left half", RED, shot().getPixel(450, 391));
        // With the sticker spanning about x 400 to 655, each tool cell is about 51 px wide. x 420
        // falls in the first cell (lock) and x 525 in the third (mirror).
        tap(drawView, 525, 600); // mirror, the third cell of the tools under the sticker
        assertColour("mirrored", blue, shot().getPixel(450, 391));
        tap(drawView, 420, 600); // lock
        drag(drawView, 527, 391, 727, 391);
        assertColour("locked: stays", blue, shot().getPixel(450, 391));
        tap(drawView, 420, 600); // unlock
        // Puts pointer index 1 into the action bits, so the second finger's down and up carry
        // their pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(drawView, MotionEvent.ACTION_DOWN, 477, 391);
        touch(drawView, MotionEvent.ACTION_POINTER_DOWN | second, 477, 391, 577, 391);
        touch(drawView, MotionEvent.ACTION_MOVE, 477, 391, 618.42f, 532.42f); // twice as far apart, turned 45 degrees
        touch(drawView, MotionEvent.ACTION_POINTER_UP | second, 477, 391, 618.42f, 532.42f);
        touch(drawView, MotionEvent.ACTION_UP, 477, 391);
        Bitmap shot = shot();
        // Scaled to 510 px a side and turned 45 degrees about the centre, a corner reaches about
        // 360 px above it, so 300 px up is covered. Along the diagonal, a side lies only 255 px
        // out, so (777, 641), about 354 px out, shows the background.
        assertColour("scaled and turned: corner on top", blue, shot.getPixel(527, 91));
        assertColour("scaled and turned: side in", BACKGROUND01, shot.getPixel(777, 641));

        drawView.addStickerBitmap(halves(green, green));
        assertColour("new sticker on top", green, shot().getPixel(600, 391));
        // Selects the first sticker by tapping where its turned bounds stick out past the second
        // sticker.
        tap(drawView, 250, 391); // the first sticker, beside the second
        // The tools now sit under the turned bounds, so the bring-to-front and delete cells are at
        // y 770.
        tap(drawView, 240, 770); // bring to front, from the corner of its turned bounds
        assertColour("brought to front", RED, shot().getPixel(600, 391));
        tap(drawView, 395, 770); // delete
        assertColour("deleted", BACKGROUND01, shot().getPixel(527, 700));
        assertColour("the other stays", green, shot().getPixel(600, 391));
        // One sticker remains after the delete, so nine more make ten without a toast, and the
        // eleventh add shows it.
        for (int i = 0; i < 9; i++) {
            drawView.addStickerBitmap(halves(green, green));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        drawView.addStickerBitmap(halves(green, green));
        assertEquals("贴图太多了", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap halves(int left, int right) {
        // Columns 0 to 127 get the left colour and columns 128 to 254 the right one.
        int[] pixels = new int[255 * 255];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 255 < 128 ? left : right;
        }
        return Bitmap.createBitmap(pixels, 255, 255, Bitmap.Config.ARGB_8888);
    }

    /** The bucket spreads four ways through pixels below alpha 180 and stops at 180 and at a diagonal line. */
    @Test
    public void paintBucketStopsAtAlpha180AndDiagonals() {
        openDirect(false);
        // A transparent outline with three lines: x 100 at alpha 179, x 200 at alpha 180, and an
        // opaque diagonal where x = y + 250.
        Bitmap outline = Bitmap.createBitmap(1056, 784, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 784; y++) {
            outline.setPixel(100, y, 179 << 24);
            outline.setPixel(200, y, 180 << 24);
            outline.setPixel(250 + y, y, 0xff000000);
        }
        // Called directly, so the fill is done when the call returns and no wait is needed.
        drawView.startThePaintBucket(outline, 10, 10, RED);
        // The second seed lies between the alpha-180 line and the diagonal. At y 10 the diagonal
        // is at x 260, so (210, 10) is inside, while (900, 300) lies past the diagonal.
        drawView.startThePaintBucket(outline, 260, 400, 0xff0000ff);
        assertColour("through alpha 179", RED, paint(150, 10));
        assertColour("alpha 179 filled", RED, paint(100, 500));
        assertEquals("alpha 180 stops", 0, paint(200, 10));
        assertColour("second region", 0xff0000ff, paint(210, 10));
        // A one-pixel diagonal leaves corner-to-corner gaps, so only four-way spreading keeps the
        // fill from crossing it.
        assertEquals("diagonal stops", 0, paint(900, 300));
        // Pixels of the opaque diagonal itself stay unfilled.
        assertEquals(0, paint(650, 400));
    }

    /** A quick back key press on the screen: down and up, before a dialog it opens takes the keys. */
    private void back() {
        // Both key events go to the screen before any idle, so a dialog that the key opens does
        // not take the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The running redraw loops of drawing views. */
    private static Set<Thread> redrawLoops() {
        Set<Thread> loops = new HashSet<>();
        // Scans every live thread's stack for a frame in DrawView's run method.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(DrawView.class.getName()) && frame.getMethodName().equals("run")) {
                    loops.add(thread.getKey());
                }
            }
        }
        return loops;
    }
}
