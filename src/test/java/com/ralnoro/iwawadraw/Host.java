package com.ralnoro.iwawadraw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.appupdater.AppUpdater;
import com.ralnoro.iwawadraw.utils.DrawAttribute;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in tests and in the start example: what a device gives the app (media info for
 * its sounds, the user's storage grant), and the shared state put back to what a new process has.
 */
public final class Host {

    private Host() {
    }

    /** A fresh process: default shared state, known sounds; storage granted when asked. */
    public static Application start(boolean grantStorage) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BaseApplication.muted = new boolean[] {false, false};
        BaseApplication.player = null;
        BaseApplication.resId = R.raw.dr_034;
        BaseApplication.pauseMusicOnLeave = true;
        BaseApplication.isStartMusic = false;
        BaseApplication.isSoundOn = true;
        BaseApplication.whetherToGetBabyName = true;
        BaseApplication.storage = null;
        BaseApplication.picturesPath = "/Pictures/iWawaDraw/";
        BaseApplication.isColoring = false;
        BaseApplication.isCamera = false;
        BaseApplication.isSavePic = false;
        BaseApplication.colorArray = new int[] {-16449281, -16449281, -16449281, -16449281};
        BaseApplication.arrayBrushDrawableId = new int[] {R.id.pencil01, R.id.pencil01, R.id.pencil01,
                R.id.pencil01, R.id.ib_rubber};
        BaseApplication.arrayBrushDrawableIndex = new int[] {1, 1, 1, 1, 0};
        BaseApplication.selectedSlot = 1;
        BaseApplication.data = null;
        DrawAttribute.screenWidth = 0;
        DrawAttribute.screenHeight = 0;
        // No update server here unless a test starts the stand-in: checks go to a closed local port.
        ReflectionHelpers.setStaticField(AppUpdater.class, "sUpdater", null);
        ReflectionHelpers.setStaticField(AppUpdater.class, "UPDATEURL", "http://127.0.0.1:1/update");
        Application app = RuntimeEnvironment.getApplication();
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return app;
    }

    /** The first view under root that shows the given text. */
    public static View findByText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until cond holds, while background threads (AsyncTask) work. */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A device's media store for a legacy-storage app (targetSdk 23): its images table in SQLite,
     * with the _data path that Robolectric's FakeMediaProvider refuses.
     */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table t (_id integer primary key, _display_name, _data,"
                    + " date_modified, _size, mime_type)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
            return db.query("t", p, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return db.delete("t", where, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
