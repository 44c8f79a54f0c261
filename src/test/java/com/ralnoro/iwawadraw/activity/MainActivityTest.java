/*
 * Tests the main menu screen: reaching it from the launcher notice, its buttons that start the
 * other screens, the storage permission box, the kid, storage and language extras sent by the home
 * app, the settings dialog that controls music and sounds, and the back icon, which depends on
 * whether the home app is installed. Tests share state through BaseApplication statics such as
 * player, resId, storage, picturesPath and whetherToGetBabyName, reset by Host.start before each
 * test. Whether an update check ran is read from a shared-preferences key that the check writes.
 */
package com.ralnoro.iwawadraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.Host;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.view.MaskButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one permission the permission box asks for.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Package name of the home app, used both to fake its installation and to check the store and
     * welcome intents.
     */
    private static final String HOME = "com.ralnoro.iwawa.iwawahome";

    private Application app;

    @Before
    public void setUp() {
        app = Host.start(true);
    }

    @Test
    public void startReachesMainMenuAndChecksForUpdates() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CqwvhActivity launcher = Robolectric.buildActivity(CqwvhActivity.class, launch).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Agreeing to the launcher's notice starts the main menu.
        Host.findByText(notice.getWindow().getDecorView(), "Agree").performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertTrue(main.findViewById(R.id.img2).isShown());
        // With the permission granted, no dialog is left showing over the menu.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(updateChecked());
        assertEquals(State.STARTED, shadowOf(BaseApplication.player).getState());
    }

    @Test
    public void mainMenuOpensScreensAndHomeFinishes() {
        MainActivity main = build(new Intent()).get();
        // Set first, so the assertion after img3 shows that the free-drawing button clears it.
        BaseApplication.isColoring = true;
        main.findViewById(R.id.img2).performClick();
        // The colouring button sets the drawing canvas size before it starts the coloring screen.
        assertEquals(1056, DrawAttribute.screenWidth);
        assertEquals(784, DrawAttribute.screenHeight);
        assertStarted(main, ColoringActivity.class);
        main.findViewById(R.id.img3).performClick();
        assertStarted(main, GraffitisActivity.class);
        assertFalse(BaseApplication.isColoring);
        main.findViewById(R.id.img4).performClick();
        assertStarted(main, PictureActivity.class);

        MediaPlayer player = BaseApplication.player;
        assertEquals(State.STARTED, shadowOf(player).getState());
        main.findViewById(R.id.iv_home).performClick();
        // The home button pauses the music and finishes the menu.
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionBoxAsksThenSettingsOpenAppDetails() {
        // Storage denied, so the permission box shows as soon as the menu is built.
        shadowOf(app).denyPermissions(STORAGE);
        ActivityController<MainActivity> controller = build(new Intent());
        MainActivity main = controller.get();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        // The back key must not dismiss the box.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(box.isShowing());

        box.findViewById(R.id.btn_permissions).performClick();
        assertFalse(box.isShowing());
        // A denial where no rationale should be shown leads to the alert that offers the app's
        // settings page.
        answer(main, PackageManager.PERMISSION_DENIED);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        // Resuming while that alert is up must not show the box again.
        controller.pause().resume();
        assertFalse(box.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        // No update check runs while storage is denied.
        assertFalse(updateChecked());

        // Another screen started in this state sends the user to the main menu.
        TeachingActivity other = Robolectric.buildActivity(TeachingActivity.class).setup().get();
        assertStarted(other, MainActivity.class);
    }

    @Test
    public void plainDenialAsksAgainOnResumeAndGrantChecksForUpdates() {
        shadowOf(app).denyPermissions(STORAGE);
        // With a rationale to show, a denial brings no settings alert; instead the box comes back
        // on resume.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ActivityController<MainActivity> controller = build(new Intent());
        MainActivity main = controller.get();
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.btn_permissions).performClick();
        answer(main, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        assertTrue(box.isShowing());

        box.findViewById(R.id.btn_permissions).performClick();
        shadowOf(app).grantPermissions(STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(updateChecked());
        // Once storage is granted, the update check has run, resuming no longer shows the box, and
        // the music plays.
        controller.pause().resume();
        assertFalse(box.isShowing());
        assertEquals(State.STARTED, shadowOf(BaseApplication.player).getState());
    }

    @Test
    public void launchFromHomeAppSetsKidStorageAndLanguage() {
        MainActivity main = build(new Intent()
                .putExtra("iwawahome2.intent.extra.kid_name", "Amy")
                .putExtra("iwawahome2.intent.extra.storage", "/storage/sdcard1")
                .putExtra("iwawahome2.intent.extra.language", "zh_CN")).get();
        assertEquals("/storage/sdcard1", BaseApplication.storage);
        // The pictures path is built from the kid name under a fixed folder layout.
        assertEquals("/iWawa/Users/Amy/Pictures/iWawaDraw/", BaseApplication.picturesPath);
        assertEquals(new Locale("zh", "CN"), main.getResources().getConfiguration().locale);
        // A new language restarts the menu as a new, cleared task; FLAG_ACTIVITY_CLEAR_TASK only
        // takes effect together with FLAG_ACTIVITY_NEW_TASK.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue("clear task needs a new task", (restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building the menu again from the restart intent keeps the storage and path set before.
        build(restart);
        assertEquals("/storage/sdcard1", BaseApplication.storage);
        assertEquals("/iWawa/Users/Amy/Pictures/iWawaDraw/", BaseApplication.picturesPath);
    }

    @Test
    public void homeAppExtrasRules() {
        // A kid name without a language: no restart, the extras are read again next time.
        MainActivity main = build(new Intent()
                .putExtra("iwawahome2.intent.extra.kid_name", "Bo")
                .putExtra("iwawahome2.intent.extra.storage", "/storage/sdcard1")).get();
        assertEquals("/iWawa/Users/Bo/Pictures/iWawaDraw/", BaseApplication.picturesPath);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(BaseApplication.whetherToGetBabyName);

        // Because whetherToGetBabyName stayed true, a launch without extras reads them again,
        // resetting storage to null and the path to its default.
        build(new Intent());
        assertNull(BaseApplication.storage);
        assertEquals("/Pictures/iWawaDraw/", BaseApplication.picturesPath);

        BaseApplication.storage = "/storage/sdcard1";
        // With savethereturn present, the kid name is ignored and the flag cleared; storage keeps
        // its earlier value while the path falls back to the default.
        build(new Intent().putExtra("savethereturn", "1")
                .putExtra("iwawahome2.intent.extra.kid_name", "Cy"));
        assertFalse(BaseApplication.whetherToGetBabyName);
        assertEquals("/storage/sdcard1", BaseApplication.storage);
        assertEquals("/Pictures/iWawaDraw/", BaseApplication.picturesPath);
    }

    @Test
    public void settingsDialogTogglesMusicSoundAndTracks() {
        MainActivity main = build(new Intent()).get();
        Dialog dialog = openSettings(main);
        MediaPlayer player = BaseApplication.player;
        View music = dialog.findViewById(R.id.setupthe_music);
        music.performClick();
        assertTrue(music.isSelected());
        assertEquals(State.PAUSED, shadowOf(player).getState());
        music.performClick();
        assertFalse(music.isSelected());
        assertEquals(State.STARTED, shadowOf(player).getState());

        View sound = dialog.findViewById(R.id.setupthe_sound);
        sound.performClick();
        assertTrue(sound.isSelected());
        assertFalse(BaseApplication.isSoundOn);
        sound.performClick();
        assertTrue(BaseApplication.isSoundOn);

        int[] buttons = {R.id.setupthe_music_01, R.id.setupthe_music_02, R.id.setupthe_music_03};
        int[] tracks = {R.raw.dr_034, R.raw.dr_035, R.raw.dr_036};
        // Order 1, 2, 0 so that every pick changes the track. Each pick releases the old player,
        // starts a new one, and leaves only the picked button selected.
        for (int i : new int[] {1, 2, 0}) {
            MediaPlayer old = BaseApplication.player;
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(tracks[i], BaseApplication.resId);
            assertNotSame(old, BaseApplication.player);
            assertEquals("old player released", State.END, shadowOf(old).getState());
            assertEquals(State.STARTED, shadowOf(BaseApplication.player).getState());
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j, dialog.findViewById(buttons[j]).isSelected());
            }
        }

        dialog.findViewById(R.id.setupthe_shutdown).performClick();
        assertFalse(dialog.isShowing());
        // The close button only hides the dialog; opening settings again shows the same instance,
        // and the back key closes it too.
        assertSame(dialog, openSettings(main));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mutedMusicStaysOffOnTrackPickAndResume() {
        ActivityController<MainActivity> controller = build(new Intent());
        Dialog dialog = openSettings(controller.get());
        MediaPlayer player = BaseApplication.player;
        dialog.findViewById(R.id.setupthe_music).performClick();
        // With music muted, a track pick records the new track but keeps the same, paused player,
        // and a resume does not start it.
        dialog.findViewById(R.id.setupthe_music_02).performClick();
        assertEquals(R.raw.dr_035, BaseApplication.resId);
        assertSame(player, BaseApplication.player);
        controller.pause().resume();
        assertEquals(State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void backWithoutHomeAppOffersItsStorePage() {
        MainActivity main = build(new Intent()).get();
        // Without the home app installed, the icon shows a dialog offering its store page.
        main.findViewById(R.id.icon).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        MaskButton download = offer.findViewById(R.id.downlodebutton);
        // Cleared first, so the check shows that setMask itself invalidates the button.
        shadowOf(download).clearWasInvalidated();
        download.setMask(new ColorDrawable(Color.RED));
        assertTrue("a new mask redraws", shadowOf(download).wasInvalidated());
        download.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The download button opens the store's details page for the home app's package.
        assertEquals("market://details?id=" + HOME, store.getDataString());
        offer.findViewById(R.id.iv_shutdown).performClick();
        assertFalse(offer.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backWithHomeAppOpensItsWelcomeOrFinishes() {
        PackageInfo home = new PackageInfo();
        home.packageName = HOME;
        shadowOf(app.getPackageManager()).installPackage(home);
        MainActivity main = build(new Intent()).get();
        // Cleared so the check after the click shows that opening the home app's welcome screen
        // sets it.
        BaseApplication.whetherToGetBabyName = false;
        main.findViewById(R.id.icon).performClick();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName(HOME, "com.ralnoro.iwawahome2.ui.WelcomeActivity"),
                welcome.getComponent());
        assertTrue(BaseApplication.whetherToGetBabyName);
        assertFalse(main.isFinishing());

        // A task whose base is the home app's welcome screen means the menu was opened from it, so
        // the icon just finishes the menu and starts nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(HOME, "com.ralnoro.iwawahome2.ui.WelcomeActivity");
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        main.findViewById(R.id.icon).performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private ActivityController<MainActivity> build(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Dialog openSettings(MainActivity main) {
        main.findViewById(R.id.iv_setupthe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Answers the permission request the box's button made, as Android would. */
    private static void answer(MainActivity main, int result) {
        // Robolectric records the permission request as an activity started for a result, and also
        // lists it as a plain start, so both entries are taken off.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity(); // the same request, also listed as started
        assertEquals(STORAGE, request.getStringArrayExtra(
                PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Delivers the result as the system permission dialog would, carrying the requested names
        // and their grant results.
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    /**
     * The update check writes this key, so its presence shows that a check ran.
     */
    private boolean updateChecked() {
        return app.getSharedPreferences("app_updater", Context.MODE_PRIVATE)
                .contains("pref_last_update_time_key");
    }

    private static void assertStarted(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
