/*
 * Robolectric tests of the recommendation screen against a local HTTP server. Each run writes a
 * three-app list, icons and fake apk files into a temporary folder, serves them, and marks one app
 * installed. The tests check the loaded groups and icons, the cache file, choosing apps by group
 * and by row, the install screens opened for each chosen app, and the toasts for no network and
 * for a failed fetch. Static lists on AppRecommendActivity outlive each activity, so setup clears
 * pendingApps.
 */
package com.dordador.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordador.textimage.Phone;
import com.dordador.textimage.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The recommendation list from the local server of stubs/, choosing and installing apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendJobTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app, true);
		File data = folder.getRoot();
		// Tab-separated rows: two apps share the first group, and the last app is alone in the
		// second group, which setUp then marks installed.
		Files.write(new File(data, "apps.tsv").toPath(), ("工具\t便签\tcom.example.notes\t随手记下\tnotes.png\tnotes.apk\n"
				+ "工具\t计算器\tcom.example.calc\t算得快\tcalc.png\tcalc.apk\n"
				+ "游戏\t拼图\tcom.example.puzzle\t已经装好\tpuzzle.png\tpuzzle.apk\n").getBytes("UTF-8"));
		for (String name : new String[] {"notes", "calc", "puzzle"}) {
			// Every icon is the same asset image; each apk body is a distinct text, so the install
			// intents can be told apart by their content.
			Files.copy(Paths.get("src/main/assets/cat.png"), new File(data, name + ".png").toPath());
			Files.write(new File(data, name + ".apk").toPath(), ("apk of " + name).getBytes("UTF-8"));
		}
		// Port 0 lets the server pick a free port, which is read back later through getAddress().
		server = LocalServer.start(0, data);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzle";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// pendingApps is static and would otherwise carry chosen apps over from an earlier test.
		AppRecommendActivity.pendingApps.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private AppRecommendActivity open(String url) {
		ActivityController<AppRecommendActivity> controller = Robolectric.buildActivity(AppRecommendActivity.class).create();
		// The URL is set after create and before start, so it is in place for the lifecycle steps
		// that follow.
		RecommendConfig.recommendUrl = url;
		return controller.start().resume().visible().get();
	}

	private static AppItem child(int group, int child) {
		return (AppItem) ((List) AppRecommendActivity.childItems.get(group)).get(child);
	}

	/** The click area of the shown row whose tag names this group (and child). */
	private static View area(AppRecommendActivity activity, int id, int group, int child) {
		for (int i = 0; i < activity.expandableList.getChildCount(); i++) {
			View area = activity.expandableList.getChildAt(i).findViewById(id);
			// Only rows currently shown are searched; child click areas must also match the child
			// position, while group areas match on the group alone.
			if (area != null && ((ListPosition) area.getTag()).getGroupPosition() == group
					&& (id != R.id.child_check_click_area || ((ListPosition) area.getTag()).getChildPosition() == child)) {
				return area;
			}
		}
		throw new AssertionError("row not shown");
	}

	private static void tap(View view) {
		// performClick returns true only when a listener is attached, so this also checks that the
		// area is wired.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listWithIconsChooseAndSetupInstallsEachChosenApp() throws Exception {
		AppRecommendActivity activity = open("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/recommended");
		// Waits for both groups and for an icon in the second group, which the loader fetches
		// last.
		Phone.waitUntil(() -> AppRecommendActivity.groupItems.size() == 2 && child(1, 0).getIcon() != null);
		// The loader ends by asking for a redraw with the icons: let it finish before choosing.
		Field loader = AppRecommendActivity.class.getDeclaredField("loadThread");
		// The thread field is private, so it is read by reflection; join waits at most 10 seconds.
		loader.setAccessible(true);
		((Thread) loader.get(activity)).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(child(0, 0).getIcon());
		assertEquals("游戏", ((AppGroup) AppRecommendActivity.groupItems.get(1)).getName());
		assertTrue(child(1, 0).isInstalled());
		assertFalse(child(0, 0).isInstalled());
		assertEquals(View.VISIBLE, activity.expandableList.getVisibility());
		// The list was cached for the next visit.
		assertTrue(AppRecommendActivity.cacheFileExists("dordador/recommendCache/", "cache.json"));

		// Ticking the first group's box selects both of its apps and shows the footer, with the
		// count in the button text.
		tap(area(activity, R.id.group_check_click_area, 0, 0));
		assertTrue(child(0, 0).isSelected() && child(0, 1).isSelected());
		assertEquals(View.VISIBLE, activity.footerView.getVisibility());
		assertEquals("安装(2)", activity.setupButton.getText().toString());
		tap(activity.findViewById(R.id.cancel));
		assertFalse(child(0, 0).isSelected() || child(0, 1).isSelected());

		tap(area(activity, R.id.child_check_click_area, 0, 1));
		assertEquals(app.getString(R.string.app_selected),
				((TextView) ((View) area(activity, R.id.child_check_click_area, 0, 1)).findViewById(R.id.child_state)).getText().toString());
		// The installed puzzle row is tapped as well, yet after notes and calc are chosen the
		// button still reads 安装(2).
		tap(area(activity, R.id.child_check_click_area, 1, 0));
		tap(area(activity, R.id.child_check_click_area, 0, 0));
		assertEquals("安装(2)", activity.setupButton.getText().toString());

		tap(activity.setupButton);
		List<String> installed = new ArrayList<>();
		// Two install screens are expected, one per chosen app; each intent's file is read back to
		// see which apk it carries, in either order.
		for (int i = 0; i < 2; i++) {
			Phone.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent installer = shadowOf(activity).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", installer.getType());
			installed.add(new String(Files.readAllBytes(Paths.get(installer.getData().getPath())), "UTF-8"));
		}
		assertTrue(installed.contains("apk of notes") && installed.contains("apk of calc"));
		// Waits until downloading ends, so no download thread runs on into the next test.
		Phone.waitUntil(() -> !AppRecommendActivity.isDownloading);
	}

	@Test
	public void listIsFetchedOnMobileDataWhereTheApnTableIsRefused() throws Exception {
		// The only check here is that the list download still completes, seen as the cache file
		// appearing.
		Phone.setUpMobileData(app);
		open("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/recommended");
		Phone.waitUntil(() -> AppRecommendActivity.cacheFileExists("dordador/recommendCache/", "cache.json"));
	}

	@Test
	public void noNetworkAndFailedFetchGiveTheirToasts() throws Exception {
		Phone.setUp(app, false);
		open("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/recommended");
		// With no network, running the main looper is enough for the toast to appear, with no wait
		// on a thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.network_unavailable)));

		Phone.setUp(app, true);
		// Back online, a path the server does not serve must end in the update-failure toast.
		open("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/missing");
		Phone.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.update_failure)));
	}
}
