/*
 * Drives the gallery, storage and teaching screens under Robolectric and checks what the user
 * sees. setUp starts the app through Host and registers the primary external storage as a mounted
 * volume. The gallery test writes pictures and a MediaStore row, then opens, enlarges, deletes and
 * leaves. The storage test sends media broadcasts and reads StorageOptions' static lists after
 * each one. broadcast and answerDelete idle the main looper after acting, so assertions see
 * handlers that have already run.
 */
package com.ralnoro.iwawadraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.Host;
import com.ralnoro.iwawadraw.adapter.MyBaseAdapter;
import com.ralnoro.iwawadraw.undoandredo.StorageOptions;
import com.ralnoro.iwawadraw.utils.BitMapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = Host.start(true);
        // The storage test expects this path as the single "internal_storage" entry once
        // PictureActivity is set up.
        volume(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
    }

    /** A storage volume the device reports. */
    private void volume(File path, String state) {
        // Adds the volume to the shadowed StorageManager for the current user, named by the last
        // part of its path and in the given mount state.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(path.getName(), path, "", Process.myUserHandle(), state)
                        .build());
    }

    @Test
    public void galleryListsShowsAndDeletesPictures() throws Exception {
        File dir = new File(BitMapUtils.getSDPath());
        dir.mkdirs();
        // notes.txt sits among the pictures, so the gallery must filter by extension. Each PNG is
        // filled with a colour built from its first letter: "a" is 0x61, which gives the opaque
        // 0xFF000061.
        for (String name : new String[] {"a.png", "b.png", "notes.txt", "c.png"}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | name.charAt(0));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The gallery must list only the .png files, in the reverse of the order listFiles
        // returns. expected is therefore built from that same listing, not hard-coded.
        List<String> expected = new ArrayList<>();
        File[] files = dir.listFiles();
        for (int i = files.length - 1; i >= 0; i--) {
            if (files[i].getName().endsWith(".png")) {
                expected.add(files[i].getPath());
            }
        }
        // The second listed picture is the one enlarged and deleted below, and its MediaStore row
        // must go with it.
        File picked = new File(expected.get(1));
        Host.mediaStore();
        ContentValues row = new ContentValues();
        // As StorageInSDCard records a saved picture.
        row.put(MediaStore.Images.Media.DISPLAY_NAME, picked.getName());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // The gallery is started from the intent MainActivity sends. Only create runs until the
        // adapter's count reaches the expected size.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img4).performClick();
        ActivityController<PictureActivity> controller = Robolectric.buildActivity(
                PictureActivity.class, shadowOf(main).getNextStartedActivity()).create();
        PictureActivity gallery = controller.get();
        GridView grid = gallery.findViewById(R.id.picturegridview);
        Host.waitFor(() -> grid.getAdapter().getCount() == expected.size());
        // After the remaining lifecycle steps and an idle looper, the grid has a child for every
        // path.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, ((MyBaseAdapter<?>) grid.getAdapter()).mData);
        assertEquals(expected.size(), grid.getChildCount());

        View pictures = gallery.findViewById(R.id.pictures);
        // The enlarged view starts hidden, and tapping an item swaps it with the grid.
        assertEquals(View.INVISIBLE, pictures.getVisibility());
        grid.getChildAt(1).findViewById(R.id.item_img).performClick();
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        // The large bitmap arrives later, so the test waits before reading pixel (20, 20), inside
        // the 40 by 30 picture. Its colour proves that position 1 opened the picked file.
        Host.waitFor(() -> gallery.picturebig.getDrawable() instanceof BitmapDrawable);
        Bitmap big = ((BitmapDrawable) gallery.picturebig.getDrawable()).getBitmap();
        assertEquals(0xFF000000 | picked.getName().charAt(0), big.getPixel(20, 20));
        // Back while a picture is enlarged returns to the grid without finishing, as the
        // isFinishing check further down confirms.
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, pictures.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        grid.getChildAt(1).findViewById(R.id.item_img).performClick();
        // Cancelling keeps the file and the enlarged view. Confirming deletes the file, shows the
        // grid and drops index 1 from the adapter's data.
        answerDelete(gallery, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(picked.exists());
        assertEquals(View.VISIBLE, pictures.getVisibility());
        answerDelete(gallery, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picked.exists());
        assertEquals(View.VISIBLE, grid.getVisibility());
        expected.remove(1);
        assertEquals(expected, ((MyBaseAdapter<?>) grid.getAdapter()).mData);

        assertFalse(gallery.isFinishing());
        ((ViewGroup) gallery.findViewById(R.id.picturemuen)).getChildAt(0).performClick();
        assertTrue(gallery.isFinishing());
        // The row goes too: it is found by the file's name.
        try (Cursor rows = app.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void mediaBroadcastsAddAndRemoveStorage() {
        // Neither the mounted USB volume nor the unmounted sdcard1 may appear in labelMap after
        // setup.
        volume(new File("/mnt/usb0"), Environment.MEDIA_MOUNTED);
        volume(new File("/mnt/sdcard1"), Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(PictureActivity.class).setup();
        String internal = Environment.getExternalStorageDirectory().getPath();
        assertEquals(Map.of(internal, "internal_storage"), StorageOptions.labelMap);

        // A mount broadcast appends the path to pathList, and a lone card is labelled plain
        // "sd_card".
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/sdcard2");
        assertEquals(Arrays.asList(internal, "/mnt/sdcard2"), StorageOptions.pathList);
        assertEquals(Map.of(internal, "internal_storage", "/mnt/sdcard2", "sd_card"),
                StorageOptions.labelMap);
        // A repeated mount must not add a second entry. With two cards, the labels are numbered in
        // order.
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/sdcard3");
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/sdcard3");
        assertEquals(Map.of(internal, "internal_storage", "/mnt/sdcard2", "sd_card1",
                "/mnt/sdcard3", "sd_card2"), StorageOptions.labelMap);

        // After the unmount, one card remains, so its label drops back to "sd_card".
        broadcast(Intent.ACTION_MEDIA_UNMOUNTED, "/mnt/sdcard2");
        assertEquals(Map.of(internal, "internal_storage", "/mnt/sdcard3", "sd_card"),
                StorageOptions.labelMap);
        // REMOVED and BAD_REMOVAL take a path out just as unmounting does.
        broadcast(Intent.ACTION_MEDIA_REMOVED, "/mnt/sdcard3");
        broadcast(Intent.ACTION_MEDIA_MOUNTED, "/mnt/sdcard4");
        broadcast(Intent.ACTION_MEDIA_BAD_REMOVAL, "/mnt/sdcard4");
        assertEquals(Arrays.asList(internal), StorageOptions.pathList);
    }

    @Test
    public void teachingScreenShowsAndBackCloses() {
        TeachingActivity teaching = Robolectric.buildActivity(TeachingActivity.class,
                new Intent(app, TeachingActivity.class)).setup().get();
        ViewGroup root = teaching.findViewById(android.R.id.content);
        // The screen is identified by its instruction text. The first child of the layout's top
        // view must finish the activity when clicked.
        assertNotNull(Host.findByText(root,
                "How to draw: pick a tool and a colour, then draw with your finger."));
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(teaching.isFinishing());
    }

    private void broadcast(String action, String path) {
        // The path is sent as a file URI, and idling the main looper lets the receivers handle it
        // before the caller asserts.
        app.sendBroadcast(new Intent(action, Uri.parse("file://" + path)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerDelete(PictureActivity gallery, int button) {
        // This assumes the enlarged view is open. The dialog must be showing before the chosen
        // button is clicked.
        gallery.findViewById(R.id.picturedelete).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
