package com.ralnoro.iwawadraw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralnoro.iwawadraw.activity.CqwvhActivity;
import com.ralnoro.iwawadraw.activity.MainActivity;
import com.ralnoro.iwawadraw.appupdater.AppUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import updateserver.UpdateServer;

/**
 * Starts the app as a device would, under Robolectric: launches CqwvhActivity, agrees to the
 * first-run notice, grants storage, reaches the main menu and writes target/main-menu.png. The
 * stand-in update server serves the app's own build, so the update check finds nothing newer.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start(true);
        UpdateServer server = UpdateServer.start(new File("target/gtjhytjrh.apk"), 1, "1.0", 0);
        AppUpdater.getInstance(app).setUpdateURL(server.url());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CqwvhActivity launcher = Robolectric.buildActivity(CqwvhActivity.class, launch).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        Host.findByText(notice.getWindow().getDecorView(), "Agree").performClick();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.waitFor(() -> server.lastRequest() != null);
        ShadowLooper.idleMainLooper();

        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu shown: " + main.getLocalClassName()
                + "; update check sent " + server.lastRequest() + "; screenshot " + file.getAbsolutePath());
        server.stop();
    }
}
