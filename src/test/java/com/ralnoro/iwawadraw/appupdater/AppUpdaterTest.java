package com.ralnoro.iwawadraw.appupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnoro.iwawadraw.Host;
import com.ralnoro.iwawadraw.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import updateserver.UpdateServer;

/**
 * The update check MainActivity starts, against the stand-in update server. AsyncTasks are queued
 * and run on a thread of their own when the test says, so their answers arrive at known points.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

	private static final String NAME = "iwawadraw-1.1.apk";
	// 3000 bytes of text: not an apk, so hasSameSignature must reject it; not JSON either.
	private static final byte[] BYTES = new String(new char[300]).replace("\0", "not an apk")
			.getBytes(StandardCharsets.US_ASCII);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<UpdateServer> servers = new ArrayList<>();
	private final List<Runnable> tasks = new ArrayList<>();
	private Application app;
	private SharedPreferences prefs;
	private File release;

	@Before
	public void setUp() throws Exception {
		app = Host.start(true);
		prefs = app.getSharedPreferences("app_updater", Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		release = folder.newFile(NAME);
		Files.write(release.toPath(), BYTES);
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (UpdateServer server : servers) {
			server.stop();
		}
	}

	/** Serves BYTES as release versionCode "1.1" and points the app at it. */
	private UpdateServer serve(int versionCode) throws Exception {
		UpdateServer server = UpdateServer.start(release, versionCode, "1.1", 0);
		servers.add(server);
		AppUpdater.getInstance(app).setUpdateURL(server.url());
		return server;
	}

	/** Runs the queued AsyncTasks' background work; their results then wait on the main looper. */
	private void runTasks() throws InterruptedException {
		while (!tasks.isEmpty()) {
			Thread thread = new Thread(tasks.remove(0));
			thread.start();
			thread.join();
		}
	}

	/** Opens the main menu and lets the update check it starts finish. */
	private void openMainMenu() throws InterruptedException {
		Robolectric.buildActivity(MainActivity.class).setup();
		runTasks();
		ShadowLooper.idleMainLooper();
	}

	/** The app reads the real clock: move its last check back as if ms had passed. */
	private void timePasses(long ms) {
		AppUpdater updater = AppUpdater.getInstance(app);
		long last = ReflectionHelpers.getField(updater, "mLastUpdateTime");
		ReflectionHelpers.setField(updater, "mLastUpdateTime", last - ms);
	}

	/** The latest alert, which must be showing. */
	private static AlertDialog shownAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog shown", alert != null && alert.isShowing());
		return alert;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Makes Wi-Fi the active network and returns it, named as a device names it. */
	private NetworkInfo wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		return wifi;
	}

	/** A check due a day on is made, and reaches a new server. */
	private void assertNextCheckRuns(AppUpdater updater) throws Exception {
		UpdateServer server = serve(1);
		timePasses(AppUpdater.DAYS + AppUpdater.MINUTES);
		updater.checkUpdate(false);
		runTasks();
		ShadowLooper.idleMainLooper();
		assertEquals("the next check runs", "ver=1&lang=en", server.lastRequest());
	}

	@Test
	public void connectivityChangeChecksWhenAutoUpdateIsOn() throws Exception {
		openMainMenu();
		UpdateServer server = serve(1);
		AppUpdater.getInstance(app).setAutoUpdateEnable(true);
		timePasses(AppUpdater.DAYS + AppUpdater.MINUTES);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi()));
		ShadowLooper.idleMainLooper();
		runTasks();
		assertEquals("ver=1&lang=en", server.lastRequest());
	}

	/** A check that ends without a dialog, cancelled or made for a broadcast, leaves the next one free. */
	@Test
	public void checksEndingWithoutADialogLeaveTheUpdaterIdle() throws Exception {
		wifi();
		serve(1);
		openMainMenu();
		AppUpdater updater = AppUpdater.getInstance(app);

		updater.checkUpdate(true, true); // the user's check, with its progress dialog
		runTasks();
		updater.cancelCheckTask();
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue("no progress dialog left", progress == null || !progress.isShowing());
		assertNextCheckRuns(updater);

		updater.checkUpdate(true, true, 0); // for a broadcast: nothing newer, no dialog
		runTasks();
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNextCheckRuns(updater);
	}

	@Test
	public void updateNowDownloadsTheNewVersionAndRejectsAnUnsignedFile() throws Exception {
		UpdateServer server = serve(2);
		openMainMenu();
		assertEquals("ver=1&lang=en", server.lastRequest());
		AlertDialog alert = shownAlert();
		assertEquals("New version", shadowOf(alert).getTitle().toString());
		assertEquals("V1.1   2.93KB (mobile network)", message(alert));

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		runTasks();
		File download = new File(app.getFilesDir(), NAME);
		assertArrayEquals(BYTES, Files.readAllBytes(download.toPath()));

		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertFalse(download.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.contains("pref_version_code_key"));
		assertFalse(prefs.contains("pref_update_file_key"));
	}

	@Test
	public void sameVersionShowsNothingAndTheNextCheckWaitsADay() throws Exception {
		long lastCheck = System.currentTimeMillis() - AppUpdater.DAYS + AppUpdater.MINUTES;
		prefs.edit().putLong("pref_last_update_time_key", lastCheck).commit();
		UpdateServer server = serve(1);
		openMainMenu();
		assertNull(server.lastRequest());
		assertEquals(lastCheck, prefs.getLong("pref_last_update_time_key", 0));

		timePasses(2 * AppUpdater.MINUTES);
		openMainMenu();
		assertEquals("ver=1&lang=en", server.lastRequest());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.getLong("pref_last_update_time_key", 0) > lastCheck);

		// Idle again: the next day's check is made.
		serve(2);
		timePasses(AppUpdater.DAYS + AppUpdater.MINUTES);
		openMainMenu();
		shownAlert();
	}

	@Test
	public void unreadableAnswerOrServerDownShowsNothing() throws Exception {
		UpdateServer server = serve(2);
		// The files address answers a POST with the file's bytes, not JSON.
		AppUpdater.getInstance(app).setUpdateURL(server.url().replace("/update", "/files/" + NAME));
		openMainMenu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		serve(2).stop();
		timePasses(AppUpdater.DAYS + AppUpdater.MINUTES);
		openMainMenu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppUpdater.getInstance(app).setUpdateURL(server.url());
		timePasses(AppUpdater.DAYS + AppUpdater.MINUTES);
		openMainMenu();
		shownAlert();
	}

	@Test
	public void laterAsksAgainAfterThreeDays() throws Exception {
		serve(2);
		openMainMenu();
		AlertDialog first = shownAlert();
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(first.isShowing());
		assertEquals(3 * AppUpdater.DAYS, prefs.getLong("pref_update_interval_key", 0));
		long lastCheck = prefs.getLong("pref_last_update_time_key", 0);

		timePasses(3 * AppUpdater.DAYS - AppUpdater.MINUTES);
		openMainMenu();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(lastCheck, prefs.getLong("pref_last_update_time_key", 0));

		// On Wi-Fi the message leaves out the mobile network note.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		timePasses(2 * AppUpdater.MINUTES);
		openMainMenu();
		AlertDialog second = shownAlert();
		assertNotSame(first, second);
		assertEquals("V1.1   2.93KB", message(second));
	}
}
