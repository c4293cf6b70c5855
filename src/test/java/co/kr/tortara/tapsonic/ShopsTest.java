/*
 * Runs the shops, the event popups and the star challenge end to end, starting each from the
 * screen that opens it, against a GameServer that serves the stub catalogue. The private
 * controller takes screens from the application's queue of started activities. It builds each one
 * from its intent, sets its web views to report page loads before start, records it in opened so
 * stop can finish leftovers, and stores its intent in lastIntent. Because the next await replaces
 * lastIntent, tests copy it straight away. Results never reach a parent by themselves, so each
 * test hands the child's result code to the parent with receiveResult. Every test starts and ends
 * with freshProcess, and serverWith restarts the server on an edited copy of the catalogue.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static co.kr.tortara.tapsonic.Screens.freshProcess;
import static co.kr.tortara.tapsonic.Screens.row;
import static co.kr.tortara.tapsonic.Screens.rows;
import static co.kr.tortara.tapsonic.Screens.tap;
import static co.kr.tortara.tapsonic.Screens.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic.starchallenge.StarChallengeManager;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.DensityHelper;
import co.kr.tortara.util.ImageCacheDb;
import com.brareno.ui.activity.PPPaymentActivity;
import gameserver.GameServer;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The shops, the event popups and the star challenge, each from the screen that opens it, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	/**
	 * The application whose queue of started activities controller drains, and which supplies
	 * files and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new server for each test; serverWith replaces it.
	 */
	private GameServer server;
	/**
	 * The intent of the screen controller built last; each await overwrites it.
	 */
	private Intent lastIntent;
	/**
	 * Every controller built, so stop can finish the screens still open.
	 */
	private final ArrayList<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void start() throws Exception {
		freshProcess();
		// Each test starts from the unedited stub catalogue.
		server = GameServer.start(0, new File("stubs/server/catalogue"));
	}

	@After
	public void stop() throws Exception {
		for (ActivityController<?> c : opened) if (!c.get().isFinishing()) c.get().finish(); // popups the manager does not list too
		// Runs the finish messages before the server stops.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
		freshProcess();
	}

	@Test
	public void premiumSongsAreBoughtWithCouponsInTheShopOpenedFromTheSongList() throws Exception {
		ActivityController<?> list = songList();
		Activity music = list.get();
		ListView songs = music.findViewById(R.id.SingleMusicList);
		// The coupon count starts at 10, and song 103 costs 5.
		songs.getAdapter().getView(row(music, 103), null, songs).findViewById(R.id.TrackMusicBuyBtn).performClick();
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		// Copied before the next await replaces it; it is the request the shop's result answers.
		Intent shopRequest = lastIntent;
		// Waits until the loading bar is hidden and the PopupShopLoading record is gone.
		awaitShop(shop);
		ShadowWebView page = shadowOf(shop.webView);
		// The page is passed as data with a base URL, so the layout is read from the base URL and
		// the song from its JSON data.
		assertTrue(page.getLastLoadDataWithBaseURL().baseUrl.contains("layout/popup_shop_premium_detail.html"));
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("\"tiid\":103"));

		// Buy: the page's button, then OK in the dialog. 10 coupons, the song costs 5.
		tap(shop, "tapsonicapp://buy_premium?slid=1&tiid=103&no=0");
		// The latest alert is the confirmation raised by the buy link.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy Evening Chime with coupons?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the purchase finish and the completion page load.
		idle(50);
		assertTrue(page.getLastLoadDataWithBaseURL().baseUrl.contains("layout/popup_shop_premium_complete.html"));
		// 10 coupons minus the song's 5 leaves 5.
		assertEquals("5", text(shop, R.id.MyPageUserInfoMP));
		// The shop instance records each tiid it bought.
		assertEquals("[103]", shop.purchasedTiids.toString());

		// Back on the list, the song shows as purchased.
		shop.findViewById(R.id.ShopExitBtn).performClick();
		// The list gets the shop's result, then awaitLoaded waits for the MusicViewLock record to
		// clear before the rows are read.
		shadowOf(music).receiveResult(shopRequest, shadowOf(shop).getResultCode(), null);
		awaitLoaded();
		assertTrue(rows(music).get(row(music, 103)).tags.contains("purchased"));
		assertEquals("5", text(music, R.id.musicPointLabel));

		// 30 coupons for the next one: too few.
		songs.getAdapter().getView(row(music, 102), null, songs).findViewById(R.id.TrackMusicBuyBtn).performClick();
		// A new PopupShopView instance; the first one stays listed in opened until stop.
		shop = (PopupShopView) await("PopupShopView");
		awaitShop(shop);
		tap(shop, "tapsonicapp://buy_premium?slid=2&tiid=102&no=0");
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// 5 coupons are left and this song needs 30, so no purchase dialog appears, only the
		// message.
		assertEquals("You do not have enough coupons.", shadowOf(message).getMessage().toString());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the message the shop reloads onto its first tab, and the coupons are unchanged.
		awaitShop(shop);
		assertEquals(0, shop.currentTab);
		assertEquals("5", text(shop, R.id.MyPageUserInfoMP));
	}

	@Test
	public void theShopClosedBeforeItHasLoadedGoesQuietlyAndAnEmptyCacheOfThisVersionStillOpensIt() throws Exception {
		Activity music = songList().get();
		ListView songs = music.findViewById(R.id.SingleMusicList);
		// The button view is kept so the same click can open the shop a second time later.
		View buy = songs.getAdapter().getView(row(music, 103), null, songs).findViewById(R.id.TrackMusicBuyBtn);
		buy.performClick();
		// Created and closed before the main thread has run any of its loading thread's messages.
		ActivityController<PopupShopView> early = Robolectric.buildActivity(PopupShopView.class, shadowOf(app).getNextStartedActivity()).create().start().resume();
		early.get().findViewById(R.id.ShopExitBtn).performClick();
		assertTrue(early.get().isFinishing());
		// Fully destroyed before the looper runs, so the loading thread's messages reach a
		// destroyed screen; the test fails if they throw.
		early.pause().stop().destroy();
		for (int i = 0; i < 40; i++) idle(50); // those messages now arrive

		// A cache left empty by this version: the shop builds its page anew.
		HighScoreStore.putString(app, "PrevVersion", ApiClient.getInstance().getVersion());
		// Mode 0 is MODE_PRIVATE, which creates the cache file empty or truncates an existing one.
		app.openFileOutput("popup_point_shop.json", 0).close();
		// The kept button opens a second shop from the same row.
		buy.performClick();
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		awaitShop(shop);
		assertTrue(shadowOf(shop.webView).getLastLoadDataWithBaseURL().data.contains("\"tiid\":103"));
	}

	@Test
	public void thePremiumListSortsByItsThreeTabsAndPreviewsASongForAMinute() throws Exception {
		// Previews report two minutes, longer than the one-minute limit, so any stop before that
		// comes from the shop and not from the track ending.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		Activity music = songList().get();
		ListView categories = music.findViewById(R.id.CategoryList);
		// Category position 2 lists rows whose first row holds the shop button.
		categories.performItemClick(null, 2, 2);
		ListView songs = music.findViewById(R.id.SingleMusicList);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.NoPuchasedShopButton).performClick();
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		awaitShop(shop);
		assertEquals(View.VISIBLE, shop.songList.getVisibility());
		// Row 0 of the shop list is the sort tabs; shown reads rows from position 1 on.
		assertEquals("[On sale, Evening Chime, Star Climb, My premium songs, You have no premium songs yet.]", shown(shop));
		View tabs = shop.songList.getAdapter().getView(0, null, shop.songList);
		tabs.findViewById(R.id.ShopTabListSort1).performClick();
		// The first click on Sort1 reverses the two songs.
		assertEquals("[On sale, Star Climb, Evening Chime, My premium songs, You have no premium songs yet.]", shown(shop));
		tabs.findViewById(R.id.ShopTabListSort1).performClick();
		// A second click on the same tab restores the first order.
		assertEquals("[On sale, Evening Chime, Star Climb, My premium songs, You have no premium songs yet.]", shown(shop));
		tabs.findViewById(R.id.ShopTabListSort2).performClick();
		tabs.findViewById(R.id.ShopTabListSort2).performClick();
		// Two clicks on Sort2 leave the reversed order, the same as one click on Sort1.
		assertEquals("[On sale, Star Climb, Evening Chime, My premium songs, You have no premium songs yet.]", shown(shop));

		// A song's page, and its preview: it plays until a minute has passed.
		shop.songList.performItemClick(null, 2, 2);
		awaitShop(shop);
		assertTrue(shadowOf(shop.webView).getLastLoadDataWithBaseURL().data.contains("\"tiid\":102"));
		// The back button shows only on a song's detail page.
		assertEquals(View.VISIBLE, shop.findViewById(R.id.ShopBackBtn).getVisibility());
		tap(shop, "tapsonicapp://listen_premium?tiid=102");
		// The preview streams the song's mp3 from the server's files path, named by tiid.
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/files/mp3/102.mp3"), shadowOf(shop.previewPlayer).getDataSource());
		assertTrue(shop.previewPlayer.isPlaying());
		// 59 s of looper time keeps it playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(shop.previewPlayer.isPlaying());
		// The 60th second releases the player and sets the field to null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, shop.previewPlayer);
	}

	@Test
	public void aNewSongsBadgeGoesOnceItsRowIsOpenedInTheShopAlsoAfterTheGameWasOpenedAgain() throws Exception {
		Robolectric.buildActivity(LoadingTitleView.class).setup(); // the game opened, left and opened again while its process lives
		// The pattern is a regex alternation in controller, so whichever of the two screens starts
		// first ends the wait.
		await("MainView|NoticePopup");
		Activity music = songList().get();
		((ListView) music.findViewById(R.id.CategoryList)).performItemClick(null, 2, 2);
		ListView songs = music.findViewById(R.id.SingleMusicList);
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.NoPuchasedShopButton).performClick();
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		awaitShop(shop);
		// One song is new in the shop, so the premium tab's badge shows 1.
		assertEquals("1", badge(shop));
		shop.songList.performItemClick(null, 2, 2); // Evening Chime, new in the shop
		awaitShop(shop);
		// null means the badge view is hidden.
		assertEquals(null, badge(shop));
	}

	@Test
	public void theChallengesItemShopSellsAnItemAndPointsThroughThePlatformUnpaid() throws Exception {
		ActivityController<?> list = songList();
		// The song list starts the challenge popup without any click.
		Activity challenge = await("starchallenge.StarChallengePopup");
		// Kept because the shop's await below replaces lastIntent.
		Intent challengeRequest = lastIntent;
		tap(challenge, links(challenge).get(1)); // the page's item shop
		// The list receives the challenge's result, and that leads to the item shop starting.
		shadowOf(list.get()).receiveResult(challengeRequest, shadowOf(challenge).getResultCode(), null);
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		awaitShop(shop);
		// The shop page's links in page order: 0 is the coupon payment, 3 the item and 4 the offer
		// wall, as the steps below use them.
		ArrayList<String> links = links(shop);

		// The item, for 3 of the 10 coupons.
		tap(shop, links.get(3));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sonic Blast x3을(를) 구매 하시겠습니까?", shadowOf(confirm).getMessage().toString());
		// OK buys the item; the latest toast then reports the outcome.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals("아이템 구매를 성공했습니다.", ShadowToast.getTextOfLatestToast());
		// 10 coupons minus the item's 3 leaves 7.
		assertEquals("7", text(shop, R.id.MyPageUserInfoMP));

		// The offer wall.
		tap(shop, links.get(4));
		// The offer wall is a plain dialog, not an alert.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));

		// 100 coupons through the platform's payment screen, which answers unpaid (its own path: PointShopTest).
		tap(shop, links.get(0));
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		// A titled alert asks before the payment screen opens.
		assertEquals("Payment", shadowOf(pay).getTitle().toString());
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// The payment screen was started for a result from the shop, not from the application
		// queue.
		ShadowActivity.IntentForResult payment = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(PPPaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
		assertEquals(901, payment.requestCode);
		assertEquals(11L, payment.intent.getLongExtra("PRODUCT_ID", -1));
		// GAMEAUTH is Base64 text whose decoded content must name the product key.
		assertTrue(new String(Base64.getDecoder().decode(payment.intent.getStringExtra("GAMEAUTH")), "UTF-8").contains("\"pkey\":\"coupon_100\""));
		// A cancelled payment shows a toast and leaves the coupons at 7.
		shadowOf(shop).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
		assertEquals("RESULT_CANCELED", ShadowToast.getTextOfLatestToast());
		assertEquals("7", text(shop, R.id.MyPageUserInfoMP));
	}

	@Test
	public void theMainMenusShopSellsAPremiumSongAndGoesBackToTheMainMenu() throws Exception {
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		// The main menu's shop button starts the full ShopView, not the popup shop.
		await("MainView").findViewById(R.id.shopBtn).performClick();
		ShopView shop = (ShopView) await("ShopView");
		awaitShop(shop);
		ShadowWebView page = shadowOf(shop.webView);
		// The points page's data defines a _music_point object for the page script.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("var _music_point = {"));
		tap(shop, "tapsonicapp://buy_point?pcid=1");
		// Buying points loads the server's payment page by URL, not as data.
		assertTrue(page.getLastLoadedUrl().startsWith(server.baseUrl() + "/moblie/pay/step1?"));

		((ListView) shop.findViewById(R.id.ShopFirstList)).performItemClick(null, 1, 1);
		awaitShop(shop);
		assertTrue(page.getLastLoadDataWithBaseURL().baseUrl.endsWith("layout/music_shop_premium.html"));
		// A file link to the detail page with arrNum 0, the first premium song.
		tap(shop, "file:///android_asset/layout/music_shop_premium_detail.html?arrNum=0");
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("var _music_premium = {"));
		tap(shop, "tapsonicapp://buy_premium?slid=1&tiid=103&no=0");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy Evening Chime with coupons?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		// After the purchase, the completion page keeps the same arrNum in its base URL.
		assertEquals("file:///android_asset/layout/music_shop_premium_complete.html?arrNum=0", page.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("5", text(shop, R.id.MyPageUserInfoMP));

		// Back returns to the list page, and Home then closes the shop and starts MainView.
		shop.findViewById(R.id.ShopBackBtn).performClick();
		awaitShop(shop);
		shop.findViewById(R.id.ShopHomeBtn).performClick();
		await("MainView");
		assertTrue(shop.isFinishing());
	}

	@Test
	public void anEventSongIsPlayedFromTheEventPopupTillNoPlaysAreLeftAndTheChargePopupBuysItInTheShop() throws Exception {
		// The catalogue gives the event song 3 plays.
		Activity charge = playTheEventSongTillNoPlaysAreLeft(3);
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		// Kept because the shop's result must reach the charge popup against this request.
		Intent shopRequest = lastIntent;
		awaitShop(shop);
		assertTrue(shadowOf(shop.webView).getLastLoadDataWithBaseURL().data.contains("\"tiid\":103"));
		tap(shop, "tapsonicapp://buy_premium?slid=1&tiid=103&no=0");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		shop.findViewById(R.id.ShopExitBtn).performClick();
		// Once its shop reports a purchase, the charge popup closes with RESULT_OK.
		shadowOf(charge).receiveResult(shopRequest, shadowOf(shop).getResultCode(), null);
		assertTrue(charge.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
	}

	@Test
	public void theChargePopupsShopSaysSoWhenTooFewCouponsAreLeftAndThePopupStays() throws Exception {
		// String.replace changes every match: plays left drop to 1 and each "coupon": 5 entry
		// becomes 50, more than the 10 coupons held.
		serverWith(json -> json.replace("\"remain_cnt\": 3", "\"remain_cnt\": 1").replace("\"coupon\": 5,", "\"coupon\": 50,"));
		Activity charge = playTheEventSongTillNoPlaysAreLeft(1);
		PopupShopView shop = (PopupShopView) await("PopupShopView");
		Intent shopRequest = lastIntent;
		awaitShop(shop);
		tap(shop, "tapsonicapp://buy_premium?slid=1&tiid=103&no=0");
		assertEquals("You do not have enough coupons.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shop.findViewById(R.id.ShopExitBtn).performClick();
		shadowOf(charge).receiveResult(shopRequest, shadowOf(shop).getResultCode(), null);
		// The purchase failed, so the charge popup stays open.
		assertFalse(charge.isFinishing());
	}

	/**
	 * From the launcher, the event song played till none of its plays are left: from the event popup, then from its row,
	 * whose dialog tells the plays left. Back on the list, the charge popup opens in shop mode: its buy button opens the shop.
	 */
	private Activity playTheEventSongTillNoPlaysAreLeft(int plays) throws Exception {
		ActivityController<?> list = songList();
		Activity music = list.get();
		// The event popup starts by itself once the list has loaded.
		Activity events = await("PopupEventView");
		Intent eventRequest = lastIntent;
		assertEquals("Evening Chime", text(events, R.id.Title));
		// The count text is built from the number of plays the server reports.
		assertEquals(plays + " plays left", text(events, R.id.Count));
		events.findViewById(R.id.BtnPlay).performClick();
		// The list receives the event popup's result, and that starts the song's screen.
		shadowOf(music).receiveResult(eventRequest, shadowOf(events).getResultCode(), null);
		// left counts down from plays - 1; after each play eventStats must equal it, and the loop
		// ends at zero.
		for (int left = plays - 1;; left--) {
			Activity song = await("SingleSongView");
			// Payment type 2 is what an event play sets.
			assertEquals(2, GameConstants.paymentType);
			Activity result = Screens.play(music, song, lastIntent);
			await("SingleMusicRewardPopup"); // the play is saved
			result.findViewById(R.id.ResultOkBtn).performClick();
			// The list controller goes through pause and resume, as when the result screen leaves,
			// before eventStats is read.
			list.pause().resume();
			assertEquals(left, GameConstants.eventStats.playsLeft);
			if (left == 0) break;
			awaitLoaded();
			ListView songs = music.findViewById(R.id.SingleMusicList);
			// With plays left, the row click asks through a dialog before the song's screen
			// starts.
			songs.performItemClick(null, row(music, 103), 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("You have " + left + " event plays left.", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// With no plays left, the charge popup starts.
		Activity charge = await("PopupEventChargeView");
		// In shop mode the buy button starts the shop that the caller awaits.
		charge.findViewById(R.id.BtnBuy).performClick();
		return charge;
	}

	@Test
	public void theStarChallengeIsAcceptedAndTheRouletteStopsOnThePrizeTheServerDrew() throws Exception {
		// The difficulty sets the level cap used when the challenge picks its song below.
		HighScoreStore.putValue(app, "diff", "2"); // the difficulty the player chose last
		songList();
		Activity challenge = await("starchallenge.StarChallengePopup");
		// The challenge page is loaded from a local file whose name ends in index.html.
		assertTrue(shadowOf(webView(challenge.getWindow().getDecorView())).getLastLoadedUrl().matches("file://.*/index\\.html"));
		tap(challenge, links(challenge).get(2)); // the page's close
		assertTrue(challenge.isFinishing());
		// 0 is RESULT_CANCELED: closing without accepting.
		assertEquals(0, shadowOf(challenge).getResultCode());

		// The next visit to the song list opens it again.
		Activity music = songList().get();
		challenge = await("starchallenge.StarChallengePopup");
		Intent challengeRequest = lastIntent;
		tap(challenge, links(challenge).get(0)); // the page's challenge
		shadowOf(music).receiveResult(challengeRequest, shadowOf(challenge).getResultCode(), null);
		// Accepting the challenge starts the song's screen directly.
		await("SingleSongView");
		assertEquals(10252, GameConstants.playingSongNo); // the 15-coupon song at or under level 5, the cap of 5 lines at difficulty 2
		assertTrue(StarChallengeManager.getInstance().isCleared());

		// A server whose challenge has come to the roulette.
		serverWith(json -> json.replace("\"NORMAL\"", "\"ROULETTE\""));
		songList();
		// The roulette screen starts instead of the challenge popup.
		Activity roulette = await("starchallenge.RouletteView");
		for (long end = System.currentTimeMillis() + 20000; roulette.findViewById(R.id.RouletteLayout).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) idle(20); // the prizes load off the UI thread
		Button button = roulette.findViewById(R.id.RouletteButton);
		// Before spinning, the button shows "?".
		assertEquals("?", button.getText().toString());
		button.performClick();
		// The button is disabled while the wheel speeds up; once enabled it reads Stop!!.
		awaitEnabled(button);
		assertEquals("Stop!!", button.getText().toString());
		button.performClick();
		// The second click stops the wheel on the drawn prize, and the button is enabled again
		// when the wheel halts.
		awaitEnabled(button);

		// The prize the server drew is the one whose coupons it granted: it shows on the button and in the middle slot.
		ApiClient.getInstance().loadMyInfo();
		int coupons = ApiClient.getInstance().getCouponCount(), prize = coupons == 10 + 3 ? 1 : 2; // 3 coupons for prize 1, 10 for prize 2
		// 10 coupons at the start plus 3 or 10 from the prize.
		assertTrue(coupons == 13 || coupons == 20);
		assertEquals(prize == 1 ? "3 coupons" : "10 coupons", button.getText().toString());
		// The middle slot's image must be the cached file of the drawn prize's image URL.
		assertEquals(ImageCacheDb.getInstance().getCachedPath(server.baseUrl() + "/files/img/prize" + prize + ".png"), shownAt(roulette, 217));
		button.performClick();
		// A third click closes the roulette.
		assertTrue(roulette.isFinishing());
	}

	/** The game server again, over a copy of the catalogue edited as given, and a new process. */
	private void serverWith(UnaryOperator<String> edit) throws Exception {
		// The old server stops before the new one starts on the edited copy.
		server.stop();
		server = GameServer.start(0, Screens.catalogue(edit));
		// Clears the singletons so nothing loaded from the old server remains.
		freshProcess();
	}

	/** The title loaded against the server, then the song list of 5 lines as the line screen opens it. */
	private ActivityController<?> songList() throws Exception {
		Robolectric.buildActivity(LoadingTitleView.class).setup();
		// Drains the queue up to MainView or NoticePopup, so the title's later screens do not get
		// in the way of the await below.
		await("MainView|NoticePopup");
		// The line screen is built directly rather than from the main menu, and its 5-line button
		// starts the song list.
		Robolectric.buildActivity(SingleLineView.class).setup().get().findViewById(R.id.SingleLine5Btn).performClick();
		ActivityController<?> list = controller("SingleMusicView");
		// Waits for the list's rows before the caller uses them.
		awaitLoaded();
		return list;
	}

	private Activity await(String view) throws Exception {
		return controller(view).get();
	}

	private ActivityController<?> controller(String view) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				idle(50);
			} else if (next.getComponent().getClassName().matches("co\\.kr\\.tortara\\.tapsonic\\.(" + view + ")")) {
				lastIntent = next;
				// Only created at first, so the web views exist but no page has loaded yet.
				ActivityController<?> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
				// Set before start and resume so that pages loaded during them already get their
				// load callbacks.
				pagesLoad(c.get().getWindow().getDecorView());
				c.start().postCreate(null).resume().visible();
				opened.add(c);
				// Runs what start and resume posted, so the screen is settled when it is returned.
				shadowOf(Looper.getMainLooper()).idle();
				return c;
			}
		}
		// After 30 s with no screen of that name started, the test fails.
		fail("no " + view + " was started");
		return null;
	}

	/** The screen's web views finish loading each page they are given, as a browser does. */
	private static void pagesLoad(View v) {
		// Only web views already in the view tree at this point are reached.
		if (v instanceof WebView) shadowOf((WebView) v).performSuccessfulPageLoadClientCallbacks();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pagesLoad(((ViewGroup) v).getChildAt(i));
	}

	/** The song list's loader thread has run and the list shows its rows. */
	private static void awaitLoaded() throws InterruptedException {
		idle(50);
		// The list holds the MusicViewLock record while its loader thread runs.
		for (long end = System.currentTimeMillis() + 20000; CacheTable.getRecord("MusicViewLock") != null && System.currentTimeMillis() < end;) idle(50);
		// A last idle lets the rows the loader posted reach the views.
		idle(50);
	}

	private static void awaitShop(Activity shop) throws InterruptedException {
		// Each pass idles 50 ms, up to 20 s, and stops once the loading bar is hidden and the
		// PopupShopLoading record is gone.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; idle(50))
			if (shop.findViewById(R.id.ShopLoadingBar).getVisibility() != View.VISIBLE && CacheTable.getRecord("PopupShopLoading") == null) break;
		// Runs the messages posted after loading ended.
		idle(50);
	}

	private static void awaitEnabled(View button) throws InterruptedException {
		// Ready states disable the button until the wheel has settled.
		for (long end = System.currentTimeMillis() + 20000; !button.isEnabled() && System.currentTimeMillis() < end;) idle(20);
		assertTrue(button.isEnabled());
	}

	/** The app links of the page the screen's web view loaded from a file. */
	private static ArrayList<String> links(Activity screen) throws Exception {
		String url = shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
		String html = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
		// Only double-quoted hrefs with the tapsonicapp scheme, in the order they appear in the
		// page.
		Matcher link = Pattern.compile("href=\"(tapsonicapp://[^\"]+)\"").matcher(html);
		ArrayList<String> links = new ArrayList<String>();
		while (link.find()) links.add(link.group(1));
		return links;
	}

	/** The texts of the premium list's rows below its sort tabs, as the cells show them. */
	private static String shown(PopupShopView shop) {
		ArrayList<String> texts = new ArrayList<String>();
		// Starts at 1 to skip the sort tabs row.
		for (int i = 1; i < shop.songList.getAdapter().getCount(); i++) {
			View cell = shop.songList.getAdapter().getView(i, null, shop.songList);
			// Each of the three views that is visible adds one text; for a body, the text is the
			// title inside it.
			for (int id : new int[] { R.id.ShopListSection, R.id.ShopListEmpty, R.id.ShopListBody })
				if (cell.findViewById(id).getVisibility() == View.VISIBLE)
					texts.add(((TextView) cell.findViewById(id == R.id.ShopListBody ? R.id.ShopListTitle : id)).getText().toString());
		}
		return texts.toString();
	}

	/** The count on the premium tab's badge, or null when no badge shows. */
	private static String badge(PopupShopView shop) {
		ListView tabs = shop.findViewById(R.id.ShopFirstList);
		// Position 1 of the first list is the premium tab.
		View badge = tabs.getAdapter().getView(1, null, tabs).findViewById(R.id.Badge);
		return badge.getVisibility() == View.VISIBLE ? ((TextView) badge.findViewById(R.id.BadgeCount)).getText().toString() : null;
	}

	/** The image file of the roulette's item at x (dp): 217 is the middle of its five slots. */
	private String shownAt(Activity roulette, int x) {
		ViewGroup roll = roulette.findViewById(R.id.RouletteRollView);
		for (int i = 0; i < roll.getChildCount(); i++) {
			ImageView item = (ImageView) roll.getChildAt(i);
			// leftMargin is in pixels; it is compared with x converted from dp, within 1 px
			// because the conversion truncates.
			if (Math.abs(((RelativeLayout.LayoutParams) item.getLayoutParams()).leftMargin - new DensityHelper(app).dpToPx(x)) <= 1) // dp cut to int
				return shadowOf(((BitmapDrawable) item.getDrawable()).getBitmap()).getCreatedFromPath();
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) throws InterruptedException {
		// Advances the main looper by ms, then sleeps half of that in real time so that background
		// threads can make progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(ms / 2);
	}
}
