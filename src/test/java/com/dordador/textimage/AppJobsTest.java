/*
 * Robolectric tests that drive the app's screens through clicks, swipes, key events and list taps.
 * They then check what a person would see: views, toasts, clipboard, started intents,
 * notifications, preferences and database rows. Helpers start an activity, follow the intent it
 * last started into the next screen, and drain the main looper after each action so posted work
 * has run before asserting. AppSettings holds static flags shared by all screens, so setUp resets
 * the two that the tests depend on.
 */
package com.dordador.textimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordador.recommend.AppRecommendActivity;
import com.dordador.textimage.db.FavoriteDao;
import com.dordador.textimage.db.SignDao;
import com.dordador.textimage.db.TextImageDao;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.FavoriteItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's screens as a person uses them, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppJobsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppSettings.finishAfterAction = false;
		AppSettings.selectedIndex = -1;
	}

	private TextImageActivity startMain(Intent intent) {
		// setup() runs create, start, resume and visible; idling then runs whatever the screen
		// posted while starting.
		TextImageActivity main = Robolectric.buildActivity(TextImageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private <T extends Activity> T startNext(Activity from, Class<T> type) {
		// Takes the intent the previous screen last started and checks that it names the expected
		// class before building that screen from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void tap(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapRow(ListView list, int itemIndex) {
		// The header row takes position 0.
		shadowOf(list).performItemClick(itemIndex + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String clipboardText() {
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// Starts at 90% of the width and moves left 10% per step over 80 ms, lifting at 10% after
		// 100 ms.
		float x = view.getWidth() * 0.9f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * view.getWidth() * 0.1f, y, 0));
		}
		// On a 720 px wide layout that is 576 px in 0.1 s, a leftward fling far beyond the
		// layout's 600 px/s threshold; idling one second lets the snap animation finish.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - view.getWidth() * 0.8f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	private static boolean back(Activity activity) {
		// Sends a full back press and reports whether the screen has started finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return activity.isFinishing();
	}

	@Test
	public void startImportsTextsShowsPagedGridAndQuitsOnSecondBack() {
		TextImageActivity main = startMain(null);

		TextImageDao dao = new TextImageDao(app);
		// All 39 imported texts are in the database, spread across grids gride0 to gride4: 8 on
		// the first page and 7 on the last, with five page indicators.
		assertEquals(39, dao.getAllTexts().size());
		dao.close();
		GridView first = main.findViewById(R.id.gride0);
		assertEquals(8, first.getAdapter().getCount());
		assertEquals("画说", ((TextView) first.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
		ImageView picture = first.getChildAt(0).findViewById(R.id.grid_text_image);
		assertNotNull(picture.getDrawable());
		assertTrue("the picture fits its column", picture.getWidth() <= first.getChildAt(0).getWidth());
		assertEquals(7, ((GridView) main.findViewById(R.id.gride4)).getAdapter().getCount());
		assertEquals(5, main.indicatorImages.length);

		// One swipe moves from page 0 to page 1; the indicator and the page picture follow the
		// page change.
		swipeLeft(main.findViewById(R.id.main_scroll_layout));
		assertEquals(1, main.currentPage);
		assertEquals(R.drawable.page_indicator_selected, shadowOf(main.indicatorImages[1].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.page_indicator, shadowOf(main.indicatorImages[0].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.second_page_blue, shadowOf(main.pageImage.getDrawable()).getCreatedFromResId());

		// A tap on the second page's grid opens that page's category.
		GridView second = main.findViewById(R.id.gride1);
		// Item 0 of the second grid opens category "悲伤感动", passed as the IntentIndex extra.
		second.performItemClick(second.getChildAt(0), 0, 0);
		assertEquals("悲伤感动", shadowOf(main).getNextStartedActivity().getStringExtra("IntentIndex"));

		// The first back press only shows the quit prompt; the second finishes the screen.
		assertFalse(back(main));
		assertEquals(app.getString(R.string.quit_prompt), ShadowToast.getTextOfLatestToast());
		assertTrue(back(main));
	}

	@Test
	public void stickyNotificationIsPostedAgainWhenItIsOn() {
		startMain(null).finish();
		// With this flag set, starting the main screen again must post notification 721721.
		app.getSharedPreferences("com.dordador.textiamge", 0).edit()
				.putBoolean("mypreferencenotificationflag", true).commit();
		startMain(null);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(721721));
	}

	@Test
	public void categoryTextsCopyCollectShareAndSend() {
		TextImageActivity main = startMain(null);
		GridView first = main.findViewById(R.id.gride0);
		// Item 3 of the first grid is the "快乐" category; its list items carry that title as their
		// index.
		first.performItemClick(first.getChildAt(3), 3, 3);
		ScanImageActivity scan = startNext(main, ScanImageActivity.class);
		assertEquals("快乐", ((TextView) scan.findViewById(R.id.scanimage_title)).getText().toString());
		ListView list = scan.findViewById(R.id.scanimage_listview);
		FavoriteItem item = (FavoriteItem) scan.items.get(0);
		assertEquals("快乐", item.index);

		View panel = scan.findViewById(R.id.scanimage_linearlayout);
		// Tapping the same row toggles the action panel: shown, hidden, then shown again for the
		// actions below.
		tapRow(list, 0);
		assertEquals(View.VISIBLE, panel.getVisibility());
		tapRow(list, 0);
		assertEquals(View.GONE, panel.getVisibility());
		tapRow(list, 0);

		// Copy fills the clipboard and leaves the screen open, because setUp cleared
		// finishAfterAction.
		tap(scan.findViewById(R.id.scaniamge_copybtn));
		assertEquals(item.body, clipboardText());
		assertFalse(scan.isFinishing());

		// Collect and remove swap the two buttons and add or delete the body in the favourites
		// table.
		tap(scan.findViewById(R.id.scaniamge_favorite));
		FavoriteDao favorites = new FavoriteDao(app);
		assertTrue(favorites.containsFavorite(item.body));
		assertEquals(View.VISIBLE, scan.findViewById(R.id.scaniamge_favorite_remove).getVisibility());
		tap(scan.findViewById(R.id.scaniamge_favorite_remove));
		assertFalse(favorites.containsFavorite(item.body));
		favorites.close();
		assertEquals(View.VISIBLE, scan.findViewById(R.id.scaniamge_favorite).getVisibility());

		// Share opens a chooser wrapping an intent whose EXTRA_TEXT is the item body.
		tap(scan.findViewById(R.id.scaniamge_sharetext));
		Intent chooser = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(item.body, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// The image-talk button opens its introduction screen and finishes this list.
		tap(scan.findViewById(R.id.scaniamge_imagetalk));
		assertEquals(ImagetalkIntroductionActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void favouritesListCopyRemoveShareAndSend() {
		// With no favourites, the screen shows the blank-list text.
		MyFavoriteActivity empty = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		assertEquals(app.getString(R.string.favorite_blank),
				((TextView) empty.findViewById(R.id.scanfavorite_context)).getText().toString());

		// Rows are inserted directly through the DAO before a second screen opens, so that screen
		// reads two items.
		FavoriteDao dao = new FavoriteDao(app);
		dao.insertFavorite(new FavoriteItem("一", "(^_^)", "快乐"));
		dao.insertFavorite(new FavoriteItem("二", "(T_T)", "悲伤感动"));
		dao.close();
		MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		ListView list = favorites.findViewById(R.id.scanimage_listview);
		assertEquals(2, favorites.items.size());

		// Row 1 is the second favourite, "(T_T)".
		tapRow(list, 1);
		tap(favorites.findViewById(R.id.scaniamge_copybtn));
		assertEquals("(T_T)", clipboardText());

		// On this screen the favourite button removes: the list shrinks to one item, the panel
		// hides and the row leaves the table.
		tap(favorites.findViewById(R.id.scaniamge_favorite));
		assertEquals(1, favorites.items.size());
		assertEquals(View.GONE, favorites.findViewById(R.id.scanimage_linearlayout).getVisibility());
		dao = new FavoriteDao(app);
		assertFalse(dao.containsFavorite("(T_T)"));
		dao.close();

		tapRow(list, 0);
		tap(favorites.findViewById(R.id.scaniamge_sharetext));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(favorites).getNextStartedActivity().getAction());
		tap(favorites.findViewById(R.id.scaniamge_imagetalk));
		assertEquals(ImagetalkIntroductionActivity.class.getName(),
				shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createSavesFavouriteAndPlacesSigns() {
		ActivityController<CreateNewImageActivity> controller = Robolectric.buildActivity(CreateNewImageActivity.class).setup();
		CreateNewImageActivity create = controller.get();
		EditText name = create.findViewById(R.id.create_edit_name);
		EditText body = create.findViewById(R.id.create_edit_body);
		View save = create.findViewById(R.id.create_title_linearsure);

		// A name with no body is refused with the prompt toast.
		name.setText("新的");
		tap(save);
		assertEquals(app.getString(R.string.createiamge_promt), ShadowToast.getTextOfLatestToast());

		body.requestFocus();
		// With the cursor after "a", picking gallery sign 3 inserts it at the cursor, giving "a" +
		// sign + "b".
		body.setText("ab");
		body.setSelection(1);
		String recent = (String) create.signs.get(3);
		create.signGallery.performItemClick(null, 3, 3);
		assertEquals("a" + recent + "b", body.getText().toString());

		// A sign picked from the dialog grid lands after the first one and moves to the front of
		// the recent signs, which then hold 10 entries.
		tap(create.findViewById(R.id.create_linear_dialog));
		SignDialog dialog = (SignDialog) ShadowDialog.getLatestDialog();
		GridView signs = dialog.findViewById(R.id.sign_gride);
		String picked = (String) signs.getAdapter().getItem(15);
		signs.performItemClick(null, 15, 15);
		assertEquals("a" + recent + picked + "b", body.getText().toString());
		assertEquals(picked, create.signs.get(0));
		assertEquals(10, create.signs.size());

		// Saving the new body succeeds; saving the same body again under another name reports it
		// as already collected.
		tap(save);
		assertEquals(app.getString(R.string.createiamge_sucessful), ShadowToast.getTextOfLatestToast());
		FavoriteDao dao = new FavoriteDao(app);
		assertTrue(dao.containsFavorite("a" + recent + picked + "b"));
		dao.close();
		name.setText("again");
		body.setText("a" + recent + picked + "b");
		tap(save);
		assertEquals(app.getString(R.string.favorite_collected), ShadowToast.getTextOfLatestToast());

		// Characters 11 to 15 of the intro are the link text, and its FavoriteLinkSpan opens the
		// favourites screen.
		TextView intro = create.findViewById(R.id.createfavorite_context);
		FavoriteLinkSpan[] links = ((android.text.Spanned) intro.getText()).getSpans(0, intro.length(), FavoriteLinkSpan.class);
		assertEquals("我的收藏", intro.getText().subSequence(11, 15).toString());
		links[0].onClick(intro);
		assertEquals(MyFavoriteActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());

		List recentRow = create.signs;
		// After the screen is destroyed, the stored signs must match the in-memory list; the loop
		// re-reads them for up to 5 seconds so a write still running off the main thread can
		// finish.
		controller.pause().stop().destroy();
		long until = System.currentTimeMillis() + 5000;
		List stored;
		do {
			SignDao signDao = new SignDao(app);
			stored = signDao.getAllSigns();
			signDao.close();
		} while (!stored.equals(recentRow) && System.currentTimeMillis() < until);
		assertEquals(recentRow, stored);
	}

	@Test
	public void settingsToggleNotificationAndRestartMainInNewTheme() {
		TextImageActivity main = startMain(null);
		// Settings opens while the main screen is still alive, so the test can see the theme
		// change finish it.
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		View toggle = settings.findViewById(R.id.setting_notifacation_linearbtn);
		// The toggle posts notification 721721 and changes the caption; a second tap cancels it.
		tap(toggle);
		assertNotNull(shadowOf(manager).getNotification(721721));
		assertEquals(app.getString(R.string.settting_notifacation_bottom_start),
				((TextView) settings.findViewById(R.id.settting_notifacation_bottom)).getText().toString());
		tap(toggle);
		assertNull(shadowOf(manager).getNotification(721721));

		// Choosing the pink style stores the theme flag and moves the check mark from blue to
		// pink.
		tap(settings.findViewById(R.id.setting_pinkstyle));
		assertTrue(app.getSharedPreferences("com.dordador.textiamge", 0).getBoolean("mypreferencethemeflag", false));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_pinkstyle_flag).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_bluestyle_flag).getVisibility());

		// Leaving settings after a theme change shows the waiting toast, finishes the old main
		// screen and starts a new one, which comes up pink.
		settings.onBackPressed();
		assertEquals(app.getString(R.string.settting_theme_waitting), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(TextImageActivity.class.getName(), restart.getComponent().getClassName());
		TextImageActivity pink = startMain(restart);
		assertTrue(AppSettings.pinkTheme);
		assertEquals(R.drawable.first_page_pink, shadowOf(pink.pageImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsVersionAndOpensTheOtherScreens() {
		// Buttons and the screens they open, paired by index.
		int[] buttons = {R.id.setting_linearbtn, R.id.favorite_linearbtn, R.id.create_linearbtn, R.id.recommend_linearbtn};
		Class[] screens = {MySettingActivity.class, MyFavoriteActivity.class, CreateNewImageActivity.class, AppRecommendActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// A fresh About screen for each button, since each tap starts another screen.
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			assertEquals("1.0", ((TextView) about.findViewById(R.id.about_title_version)).getText().toString());
			tap(about.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void screensOpenedFromTheNotificationCloseAfterCopy() {
		// When the main screen is started with the notification flag, copying on the list screen
		// closes both the list and the main screen.
		TextImageActivity main = startMain(new Intent(app, TextImageActivity.class).putExtra("notification_flag", true));
		GridView first = main.findViewById(R.id.gride0);
		first.performItemClick(first.getChildAt(0), 0, 0);
		ScanImageActivity scan = startNext(main, ScanImageActivity.class);
		tapRow(scan.findViewById(R.id.scanimage_listview), 0);
		tap(scan.findViewById(R.id.scaniamge_copybtn));
		assertTrue(scan.isFinishing());
		assertTrue(main.isFinishing());
	}
}
