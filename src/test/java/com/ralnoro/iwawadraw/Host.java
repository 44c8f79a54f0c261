package com.ralnoro.iwawadraw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.appupdater.AppUpdater;
import com.ralnoro.iwawadraw.utils.DrawAttribute;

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
        BaseApplication.tagss = new boolean[] {false, false};
        BaseApplication.player = null;
        BaseApplication.resId = R.raw.dr_034;
        BaseApplication.isWhethertheplay = true;
        BaseApplication.isStartMusic = false;
        BaseApplication.isSetuptheSound = true;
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
        BaseApplication.into = 1;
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
}
