/*
 * Runs the update check of TextImageActivity and the companion install of
 * ImagetalkIntroductionActivity against a LocalServer that serves a per-test temporary folder.
 * setUp fakes a phone with storage and Wi-Fi, starts the server on a free port and points the
 * static AppConfig.baseUrl at it. The app does its network work on its own threads and posts
 * results to the main looper, so the helpers poll through Phone.waitUntil rather than reading
 * results at once. Static app fields are reset or overwritten in each test, because they survive
 * from one test to the next.
 */
package com.dordador.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordador.textimage.model.AppConfig;
import com.dordador.textimage.model.AppSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check and the imagetalk install, against the local server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NetworkJobsTest {
	/**
	 * Files written here are what LocalServer serves. JUnit makes a new folder for each test, so
	 * served files do not carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// true gives a connected Wi-Fi network, which the update check needs before it goes to the
		// server.
		Phone.setUp(app, true);
		// Port 0 lets the system pick a free port; the port actually bound is read back for the
		// base URL.
		server = LocalServer.start(0, folder.getRoot());
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppConfig.baseUrl = base;
		// A static flag, cleared so that a test does not start with an install left running by the
		// one before.
		ImagetalkIntroductionActivity.installing = false;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void write(String name, String content) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes("UTF-8"));
	}

	/**
	 * Writes the APK and the release description the server announces: version 2.0, code 2, and
	 * the given mandatory flag. change_logs uses '|' between entries, and the dialog shows each
	 * entry as its own list item.
	 */
	private void release(boolean mandatory) throws Exception {
		write("textimage-2.0.apk", "the newer app");
		write("release.properties", "display_name=文字图片\nplatform=android\nversion_name=2.0\nversion_code=2\n"
				+ "mandatory_update=" + mandatory + "\nfile=textimage-2.0.apk\nchange_logs=更多文字|修正错误\n");
	}

	/**
	 * The update dialog comes from a background check, so this polls (10 s at most) until some
	 * alert dialog has been shown.
	 */
	private static AlertDialog updateDialog() throws InterruptedException {
		Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click runs whatever the button's handler posted to the main thread before
	 * the test checks anything.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * peek only waits; get then takes the intent off the queue, so a second call waits for a new
	 * start rather than returning the same one.
	 */
	private Intent waitForStarted() throws InterruptedException {
		Phone.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertInstaller(Intent intent, String path) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Both sides are made absolute so that a relative download path still matches the path
		// inside the intent's URI.
		assertEquals(new File(path).getAbsolutePath(), new File(intent.getData().getPath()).getAbsolutePath());
	}

	private Notification notification(int id) {
		// Returns null when no notification with that id is showing.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
		release(false);
		TextImageActivity main = Robolectric.buildActivity(TextImageActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		ListView changeLogs = dialog.findViewById(R.id.app_update_log_list);
		// Index 1 is the second change-log entry, so the '|' in the release description must have
		// been split.
		assertEquals("修正错误", changeLogs.getAdapter().getItem(1));
		assertTrue(((TextView) dialog.findViewById(R.id.app_update_log_text)).getText().toString().contains("2.0"));

		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Checked straight after the click, with no wait, so the progress notification must be
		// posted before the download finishes.
		assertNotNull(notification(1989));
		assertInstaller(waitForStarted(), TextImageActivity.downloadPath);
		assertTrue(AppSettings.md5Verified);
		// The main activity closes itself after it hands the APK to the installer.
		Phone.waitUntil(main::isFinishing);
	}

	@Test
	public void updateDialogForms_cancelWaitsADayAndMandatoryOnlyDownloads() throws Exception {
		release(false);
		Robolectric.buildActivity(TextImageActivity.class).setup();
		AlertDialog optional = updateDialog();
		assertEquals(View.GONE, optional.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		press(optional, DialogInterface.BUTTON_NEGATIVE);
		Calendar today = Calendar.getInstance();
		// Cancelling stores today as year * 1000 + day of year; on day 45 of year Y that is Y *
		// 1000 + 45. The key and the preference file name are read exactly as the app writes them.
		assertEquals(today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR), app.getSharedPreferences("com.dordador.textiamge", 0)
				.getInt("mypreferencevesiontimecurrentday", 0));

		server.stop(0);
		release(true);
		// Restarted on the same port, so the base URL set in setUp still reaches it, now
		// announcing a mandatory release.
		server = LocalServer.start(server.getAddress().getPort(), folder.getRoot());
		// Clears the optional dialog still held from the first launch, so the null check below
		// sees only dialogs shown after this point.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(TextImageActivity.class).setup();
		// No event marks a check that shows nothing, so the test waits a fixed second, then drains
		// the main looper before asserting the absence.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("asked again the same day", ShadowAlertDialog.getLatestAlertDialog());

		// Removing the stored day lets the next launch ask again.
		app.getSharedPreferences("com.dordador.textiamge", 0).edit().remove("mypreferencevesiontimecurrentday").commit();
		TextImageActivity again = Robolectric.buildActivity(TextImageActivity.class).setup().get();
		AlertDialog mandatory = updateDialog();
		// The mandatory form offers only the neutral button; the positive and negative buttons are
		// hidden.
		assertEquals(View.VISIBLE, mandatory.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Cancelling a mandatory dialog, as the back key would, must close the app rather than let
		// it continue without the update.
		mandatory.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void updateIsFoundOnMobileDataWhereTheApnTableIsRefused() throws Exception {
		// Mobile data with a telephony provider that throws SecurityException on any query; the
		// check must still reach the server and show its dialog.
		Phone.setUpMobileData(app);
		release(false);
		Robolectric.buildActivity(TextImageActivity.class).setup();
		assertTrue(updateDialog().isShowing());
	}

	@Test
	public void downloadThatFailsTheMd5CheckIsNotInstalled() throws Exception {
		release(false);
		TextImageActivity main = Robolectric.buildActivity(TextImageActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		// The served APK is replaced after the dialog has appeared, so the file that gets
		// downloaded no longer matches the release that was announced.
		write("textimage-2.0.apk", "changed after the check");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Phone.waitUntil(main::isFinishing);
		// Runs the toast that the failure path posts after the activity has started finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppSettings.md5Verified);
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		// Null means no installer intent was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void imagetalkIsDownloadedAndInstalledFromTheScreenAndTheNotification() throws Exception {
		write("imagetalk.apk", "the companion app");
		// A static field, pointed at the file this test wrote to the served folder.
		ImagetalkIntroductionActivity.downloadUrl = base + "/files/imagetalk.apk";
		ImagetalkIntroductionActivity intro = Robolectric.buildActivity(ImagetalkIntroductionActivity.class).setup().get();
		View install = intro.findViewById(R.id.imagetalk_install);
		install.performClick();
		// The click swaps the install button for the progress layout at once, before any download
		// data arrives.
		assertEquals(View.VISIBLE, intro.findViewById(R.id.imagetalk_install_linearlayout).getVisibility());
		assertEquals(View.GONE, install.getVisibility());
		Notification progress = notification(1989);
		assertNotNull(progress);

		assertInstaller(waitForStarted(), intro.apkPath);
		Phone.waitUntil(intro::isFinishing);
		assertEquals("the companion app", new String(Files.readAllBytes(Paths.get(intro.apkPath)), "UTF-8"));

		// Sending the progress notification's intent after the download must open the installer
		// again for the same file.
		progress.contentIntent.send();
		assertInstaller(waitForStarted(), intro.apkPath);
	}

	@Test
	public void failedImagetalkDownloadShowsTheErrorAndTheButtonAgain() throws Exception {
		ImagetalkIntroductionActivity.downloadUrl = base + "/files/imagetalk.apk";
		// With the server stopped the connection is refused, which drives the error path.
		server.stop(0);
		ImagetalkIntroductionActivity intro = Robolectric.buildActivity(ImagetalkIntroductionActivity.class).setup().get();
		View install = intro.findViewById(R.id.imagetalk_install);
		install.performClick();
		Phone.waitUntil(() -> install.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.network_connection_occured_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, intro.findViewById(R.id.imagetalk_install_linearlayout).getVisibility());
	}
}
