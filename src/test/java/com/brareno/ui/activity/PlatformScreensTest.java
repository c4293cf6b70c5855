/*
 * Drives the platform's screens under Robolectric against an in-process platform that is reset
 * before each test. The setup signs up Bob and then Alice with scores on board 9000, makes them
 * friends, has Bob message Alice, and leaves Alice logged in beside a bare host activity. Each
 * test opens a screen through a PPImpl call and follows the started intents with next or tab. It
 * acts through the click, row, type and dialog helpers, then asserts on the '|'-joined visible
 * text that text() collects. A finished screen's result reaches its opener only when done() hands
 * it over, so tests call it after each screen they close.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.platform.Platform;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPTwtLogin;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;
import com.brareno.ui.widget.PPTitle;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The platform's screens, each opened from its PP call or from the screen that opens it, on the
 * platform stand-in holding Alice and Bob: friends, Bob's message to Alice, their scores.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {
	/**
	 * The bare activity every PPImpl open call is given as its caller; two tests shadow it with a
	 * local of the same name.
	 */
	private Activity game;
	/**
	 * Member ids that signUp returned, used as the targets of friend requests in setup.
	 */
	private long alice, bob;

	/**
	 * The Handler passed to PPImpl.init is bound to this looper, so anything posted through it
	 * waits until this runs; every UI or PPCore step is followed by it before asserting.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calling it again inside a test switches to another game by its app id and keys: 2 gives the
	 * game with period tabs and a log-out button, 3 the one whose fourth tab is PPMainEtc.
	 */
	private static void startPlatform(long appId, String key, String secret) {
		PPImpl.init(new PPConfig(appId, key, secret, PPConfig.ApiServer.REAL, PPConfig.Country.GLOBAL, null), null,
				RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	/**
	 * Every member gets the lower-cased name at example.com and the password secret1, which logIn
	 * relies on. The id is read after idle, from the member that the registration made current, so
	 * later posts and requests act as this member.
	 */
	private static long signUp(String name) {
		PPCore.getInstance().register(null, name.toLowerCase() + "@example.com", name, "secret1");
		idle();
		return PPCore.getInstance().getMemerId();
	}

	/**
	 * Used both to switch the acting member and to reload the current one from the platform, so
	 * that values a screen saved can be checked through getLoginMember.
	 */
	private static void logIn(String name) {
		PPCore.getInstance().login(null, name.toLowerCase() + "@example.com", "secret1", false);
		idle();
	}

	/**
	 * With no callback, a post's outcome is only seen through the screens that show it.
	 */
	private static void post(long board, long score) {
		PPCore.getInstance().postScore(new ScorePostParam(board, score), null);
		idle();
	}

	/**
	 * The order matters. Bob registers and posts 500 first, then Alice registers and posts 800, so
	 * the request to Bob goes out as Alice. Bob must log in to accept it and to send his message.
	 * Alice logs in last, so each test starts as Alice with one friend, one unread message and no
	 * pending requests.
	 */
	@Before
	public void twoFriendsWithAMessageAndScores() {
		// Clears members, scores and messages left by the previous test before anything registers.
		Platform.reset();
		startPlatform(1, "local-key", "local-secret");
		bob = signUp("Bob");
		post(9000, 500);
		alice = signUp("Alice");
		post(9000, 800);
		PPCore.getInstance().sendFriendRequest(null, bob);
		logIn("Bob");
		PPCore.getInstance().acceptFriendRequest(null, alice);
		PPCore.getInstance().sendMessage(null, alice, "Hi Alice");
		logIn("Alice");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen started last, built from the intent that started it. */
	private static <T extends Activity> T next(Class<T> cls) {
		// Taking an intent removes it from the queue of started ones, so calls must come in the
		// order the screens were started, as in theErrorPageOfAnEndedSession. The class check
		// fails early, before a wrong screen is built.
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return open(cls, it);
	}

	private static <T extends Activity> T open(Class<T> cls, Intent it) {
		// setup() runs create, start and resume; the idle afterwards lets loads the screen posted
		// fill its views.
		T a = Robolectric.buildActivity(cls, it).setup().get();
		idle();
		return a;
	}

	/** A dashboard tab's page (Robolectric's TabHost keeps the tab's intent and starts nothing). */
	private static <T extends Activity> T tab(BrareNoMain main, String tag, Class<T> cls) {
		// The content intent is read from the tab spec registered under the tag, then built like
		// any started screen.
		Intent it = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return open(cls, it);
	}

	/** The visible text of a view, fields joined by '|'. */
	private static String text(View v) {
		// A GONE or INVISIBLE view yields "" and hides its whole subtree, so an expected "" means
		// a list that is empty or hidden.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Every TextView adds its text and '|', including buttons and edit fields, in depth-first
		// child order; a row holding "Bob" and then "Today" gives "Bob|Today|".
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		// Non-groups end the loop at once, because the instanceof test is part of the condition.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void clickRow(Activity a, int listId, int pos) {
		AdapterView<?> l = (AdapterView<?>) a.findViewById(listId);
		// A child index is relative to the first visible position. When the row is off screen,
		// getChildAt gives null and the adapter builds one, so performItemClick still gets a view,
		// a position and the adapter's id.
		View row = l.getChildAt(pos - l.getFirstVisiblePosition());
		l.performItemClick(row != null ? row : l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
		idle();
	}

	private static void clickInRow(Activity a, int listId, int pos, int id) {
		((ViewGroup) a.findViewById(listId)).getChildAt(pos).findViewById(id).performClick();
		idle();
	}

	/**
	 * Only fills the field; nothing is submitted until a button is clicked.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static Dialog dialog() {
		// The dialog shown most recently by any screen, so calls must follow the step that opened
		// it.
		return ShadowDialog.getLatestDialog();
	}

	private static void confirm() {
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The friends tab as after a screen it opened closed. */
	private static void reload(PPMainFriend tab) {
		// Feeds the friends tab the result it gets when a screen it opened returns, making it
		// reload its counts for whoever is now logged in.
		tab.onActivityResult(UIHelper.REQ_CODE_NORM, Activity.RESULT_OK, null);
		idle();
	}

	/** Hands a finished screen's result to the screen that started it. */
	private static void done(Activity from, Activity screen) {
		// Lets pending work run first, and requires the screen to be finishing.
		idle();
		assertTrue(screen.isFinishing());
		// receiveResult looks up the request code the opener used for an equal intent, so the
		// opener's onActivityResult gets the code and result that the screen set.
		Intent started = new Intent(screen.getIntent());
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void dashboardTabsBadgeAndThisGamesInfo() {
		PPImpl.getInstance().openDashboard(game);
		BrareNoMain main = next(BrareNoMain.class);
		// With setup's state, the Friend tab's indicator view reads 1.
		assertEquals("1|", text(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("Friend")).getIndicatorAsView()));

		PPMainGame game = tab(main, "Game", PPMainGame.class);
		assertEquals("TapSonic|", text(game, R.id.pp_main_game_title));
		// No achievement has been posted yet; compare achievementsWithTheOneDone, where one done
		// achievement gives 1 / 20 and 10 / 430.
		assertEquals("Achievements|0|/ 20|0 / 430 points|", text(game, R.id.achievementbar));
		assertEquals("1 friend plays TapSonic|", text(game, R.id.pp_main_game_frnd_summary));
		// Bob is listed as a friend who plays, dated Today because his score was posted in this
		// run.
		assertEquals("Bob|Today|", text(game, R.id.pp_main_game_friends_listview));
		assertTrue(text(game, R.id.pp_noticecontainer).startsWith("New songs every week|"));
		click(game, R.id.pp_noticecontainer);
		String notices = text(next(PPNoticeList.class));
		// The regex checks both notices and their order in the list.
		assertTrue(notices, notices.matches(".*New songs every week\\|.*Welcome to TapSonic\\|.*"));

		PPMainFriend friends = tab(main, "Friend", PPMainFriend.class);
		// The counts follow from setup: no requests, Bob's one message unread, and Bob as the one
		// friend.
		assertEquals("Friend requests (0)|Unread messages (1)|My friends (1)|Find friends|", text(friends));
	}

	/**
	 * Native graphics are needed because the leaderboard is later measured, laid out and drawn
	 * onto a real bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the game's application stays out (its native library binds to one class loader)
	@Config(application = Application.class)
	public void myPageFeelingEmoticonAndGames() {
		PPImpl.getInstance().openDashboard(game);
		PPMainMe me = tab(next(BrareNoMain.class), "Me", PPMainMe.class);
		assertEquals("Alice|", text(me, R.id.pp_player_nick));
		assertEquals("My games (1)|", text(me, R.id.pp_main_me_own_games));
		assertEquals("TapSonic|Rhythm game: tap the notes to the music.|", text(me, R.id.pp_main_me_games));

		click(me, R.id.pp_player_chatbox);
		((EditText) dialog().findViewById(888)).setText("Happy");
		confirm();
		assertEquals("Happy|", text(me, R.id.pp_player_feeling));
		logIn("Alice");
		assertEquals("Happy", PPCore.getInstance().getLoginMember().getFeeling());

		click(me, R.id.pp_player_image_btn);
		// The third item of the profile image dialog starts the emoticon chooser.
		shadowOf((AlertDialog) dialog()).clickOnItem(2);
		idle();
		PPChooseEmoticon emoticons = next(PPChooseEmoticon.class);
		assertEquals(41, ((AdapterView<?>) emoticons.findViewById(R.id.pp_choose_emoticon_grid)).getCount()); // the default icon and 40 emoticons
		clickRow(emoticons, R.id.pp_choose_emoticon_grid, 40); // the last emoticon
		// The chosen emoticon goes back to the Me tab through done, which leaves a file: URL as
		// the profile image.
		done(me, emoticons);
		assertTrue(PPCore.getInstance().getLoginMember().getProfileImgUrl().startsWith("file://"));
		PPImpl.getInstance().openLeaderboard(game, 9000); // its rows decode that file, and it draws
		View board = next(PPLeaderBoard.class).getWindow().getDecorView();
		// An exact 800 by 480 measure, layout and draw makes the list build and draw its rows, so
		// decoding that file is exercised here.
		board.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		board.layout(0, 0, 800, 480);
		board.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));

		// The first of my games opens its info page, which shows the same friend row as the game
		// tab.
		clickRow(me, R.id.pp_main_me_games, 0);
		PPGameInfo info = next(PPGameInfo.class);
		assertEquals("TapSonic|", text(info, R.id.pp_main_game_title));
		assertEquals("Bob|Today|", text(info, R.id.pp_main_game_friends_listview));
	}

	@Test
	public void catalogueAndPromotionBanners() {
		PPImpl.getInstance().openDashboard(game);
		PPMainPP pp = tab(next(BrareNoMain.class), "PP", PPMainPP.class);
		// All three catalogue games appear with their descriptions, in this order.
		assertEquals("TapSonic|Rhythm game: tap the notes to the music.|Puzzle Parade|Match three puzzles.|Summer Sports|Olympic events on the touch screen.|",
				text(pp, R.id.pp_gamelist));
		// The banner asks for confirmation first; only after confirm is the intent carrying the
		// event URL started.
		click(pp, R.id.pp_banner);
		confirm();
		assertEquals("tapsonic://events", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		assertTrue(PPImpl.getInstance().openPromotionBanner("ranking", game));
		PPPromotionBanner banners = next(PPPromotionBanner.class);
		// The "ranking" name reaches the banner screen as index 1.
		assertEquals(1, banners.getIntent().getIntExtra("APPBANNER_IDX", -1));
		// The left image opens the in-app web page on a bundled asset, and its close button
		// finishes it.
		click(banners, R.id.imgLeft);
		PPInLinkWebViewActivity page = next(PPInLinkWebViewActivity.class);
		assertEquals("file:///android_asset/events/ranking.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		click(page, R.id.btn_close);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aFriendRequestFoundByNicknameIsAcceptedIntoBothFriendLists() {
		// Dave registers and asks Alice. Carol registers last and stays logged in, so the
		// dashboard, the search and the Add friend click all act as Carol.
		signUp("Dave");
		PPCore.getInstance().sendFriendRequest(null, alice);
		signUp("Carol");
		PPImpl.getInstance().openDashboard(game);
		PPMainFriend tab = tab(next(BrareNoMain.class), "Friend", PPMainFriend.class);
		click(tab, R.id.pp_main_friend_find);
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		idle();
		PPFindPPFriend find = next(PPFindPPFriend.class);
		type(find, R.id.pp_search_text, "ali");
		click(find, R.id.pp_search_button);
		assertEquals("Alice|Add friend|", text(find, R.id.pp_friendlist));
		clickInRow(find, R.id.pp_friendlist, 0, R.id.pp_button);
		// Once Carol's request is sent, Alice's row leaves the search results.
		assertEquals("", text(find, R.id.pp_friendlist));

		logIn("Alice");
		// Logged in as Alice, the reload shows both Carol's and Dave's requests.
		reload(tab);
		assertTrue(text(tab).startsWith("Friend requests (2)|"));
		click(tab, R.id.pp_main_friend_requests);
		PPFriendRequested requests = next(PPFriendRequested.class);
		assertEquals("Carol|Deny|Accept|Dave|Deny|Accept|", text(requests, R.id.friendlist));
		// Dave's row (1) is handled before Carol's (0), so Carol's row keeps its index. The first
		// button is Deny and the second is Accept, which is why Dave's list ends empty and Carol's
		// holds Alice.
		clickInRow(requests, R.id.friendlist, 1, R.id.pp_first_button);
		clickInRow(requests, R.id.friendlist, 0, R.id.pp_second_button);
		assertEquals("", text(requests, R.id.friendlist));
		// Back finishes the screen, and done gives the tab its result so the request count drops
		// to 0.
		requests.onBackPressed();
		done(tab, requests);
		assertTrue(text(tab).startsWith("Friend requests (0)|"));

		click(tab, R.id.pp_main_friend_friends);
		assertEquals("Bob|TapSonic, Today|Carol|TapSonic, Today|", text(next(PPFriendsFriends.class), R.id.pp_friendlist));
		// The same tab is reused after each logIn; its friends button opens the list of whoever is
		// logged in.
		logIn("Carol");
		click(tab, R.id.pp_main_friend_friends);
		assertEquals("Alice|TapSonic, Today|", text(next(PPFriendsFriends.class), R.id.pp_friendlist));
		logIn("Dave");
		click(tab, R.id.pp_main_friend_friends);
		assertEquals("", text(next(PPFriendsFriends.class), R.id.pp_friendlist));
	}

	@Test
	public void aFriendsPageFriendsOfFriendComparingAndDeleting() {
		// Carol asks Bob and Bob accepts, so Bob has two friends, and Carol is not yet Alice's.
		long carol = signUp("Carol");
		PPCore.getInstance().sendFriendRequest(null, bob);
		logIn("Bob");
		PPCore.getInstance().acceptFriendRequest(null, carol);
		logIn("Alice");
		PPImpl.getInstance().openDashboard(game);
		PPMainFriend tab = tab(next(BrareNoMain.class), "Friend", PPMainFriend.class);
		click(tab, R.id.pp_main_friend_friends);
		PPFriendsFriends friends = next(PPFriendsFriends.class);
		clickRow(friends, R.id.pp_friendlist, 0);
		PPFriendInfo bobsPage = next(PPFriendInfo.class);
		assertEquals("Bob|", text(bobsPage, R.id.pp_title));
		assertEquals("1 game in common|", text(bobsPage, R.id.pp_sharedgames));
		assertEquals("TapSonic|Rhythm game: tap the notes to the music.|", text(bobsPage, R.id.pp_shared_gamelist));
		assertEquals("Bob has 2 friends|", text(bobsPage, R.id.pp_friendsoffriend));
		// Carol is offered with Add friend because she is Bob's friend but not Alice's.
		assertEquals("Carol|Add friend|", text(bobsPage, R.id.pp_friendlist));
		clickInRow(bobsPage, R.id.pp_friendlist, 0, R.id.pp_button);
		logIn("Carol");
		// As Carol, the reload shows the request just sent from Bob's page.
		reload(tab);
		assertTrue(text(tab).startsWith("Friend requests (1)|"));
		logIn("Alice");

		clickRow(bobsPage, R.id.pp_shared_gamelist, 0);
		PPCompareFriend compare = next(PPCompareFriend.class);
		assertEquals("Alice|Bob|", text(compare, R.id.pp_compare_my_name) + text(compare, R.id.pp_compare_frnd_name));
		// Setup's scores on board 9000 put Alice's 800 above Bob's 500.
		assertEquals("No. 1|No. 2|", text(compare, R.id.pp_compare_my_rank) + text(compare, R.id.pp_compare_frnd_rank));

		// Deleting Bob after confirmation returns to the friends list, which is empty because
		// Carol's request is still pending.
		click(bobsPage, R.id.pp_delete_frnd);
		confirm();
		done(friends, bobsPage);
		assertEquals("", text(friends, R.id.pp_friendlist));
	}

	@Test
	public void messagesWithAFriendAndTheSentOneInTheThread() {
		PPImpl.getInstance().openDashboard(game);
		PPMainFriend tab = tab(next(BrareNoMain.class), "Friend", PPMainFriend.class);
		click(tab, R.id.pp_main_friend_messages);
		PPMessageMain withFriends = next(PPMessageMain.class);
		assertEquals("Bob|Today \u00b7 TapSonic|", text(withFriends, R.id.pp_message_friends));
		clickRow(withFriends, R.id.pp_message_friends, 0);
		PPMessageList thread = next(PPMessageList.class);
		type(thread, R.id.pp_msgs_edit, "Hello Bob");
		click(thread, R.id.pp_msgs_btn_send);
		String t = text(thread, R.id.pp_messagelist);
		// Bob's earlier message must come before the one just sent, each with its game and a time
		// made only of digits and colons.
		assertTrue(t, t.matches("Bob\\|Hi Alice\\|from TapSonic\\|[0-9:]+\\|.*\\|Hello Bob\\|from TapSonic\\|[0-9:]+\\|"));
		// Each screen is finished and handed back to its opener, innermost first. Opening the
		// thread marked Bob's message read, so Alice ends with 0 unread, while Bob sees the one
		// just sent.
		thread.finish();
		done(withFriends, thread);
		withFriends.finish();
		done(tab, withFriends);
		assertTrue(text(tab).startsWith("Friend requests (0)|Unread messages (0)|"));
		logIn("Bob");
		reload(tab);
		assertTrue(text(tab).startsWith("Friend requests (0)|Unread messages (1)|"));
	}

	@Test
	public void leaderboardRanksAPostedScoreGloballyAmongFriendsAndByArea() {
		// The area applies only to the 700 post and is cleared afterwards, so Alice's other score
		// has no area.
		PPCore.getInstance().setAreaName("Seoul Mapo-gu");
		post(9000, 700);
		PPCore.getInstance().setAreaName(null);
		logIn("Bob");
		post(9000, 900);
		logIn("Alice");
		PPImpl.getInstance().openLeaderboard(game);
		PPLeaderBoardList boards = next(PPLeaderBoardList.class);
		assertEquals("All songs|4 lines|5 lines|6 lines|", text(boards, R.id.boardlist));
		clickRow(boards, R.id.boardlist, 0);
		PPLeaderBoard board = next(PPLeaderBoard.class);
		// Alice's 700 does not replace her 800, and Bob's 900 puts him first both overall and
		// among friends.
		assertEquals("1|Bob|900pts|2|Alice|800pts|", text(board, R.id.pp_lb_rank_total_list));
		assertEquals("1|Bob|900pts|2|Alice|800pts|", text(board, R.id.pp_lb_rank_friend_list));
		assertEquals("My rank: No. 2 (800 pts)|", text(board, R.id.pp_lb_footer_rank));
		assertEquals("Leaderboard: Nationwide|", text(board, R.id.selectedlocation)); // Alice's area unknown

		click(board, R.id.selectedlocation);
		PPSelectDistrict districts = next(PPSelectDistrict.class);
		// The second district opens its counties, and the second county is Mapo-gu.
		clickRow(districts, R.id.pp_select_dist_list, 1);
		PPSelectCounty counties = next(PPSelectCounty.class);
		assertEquals("Gangnam-gu|Mapo-gu|Jongno-gu|", text(counties, R.id.countylist));
		clickRow(counties, R.id.countylist, 1);
		// Results go back innermost first: counties to districts, then districts to the board.
		done(districts, counties);
		done(board, districts);
		// Only the 700 post was made with the Mapo-gu area, so the area board holds just that
		// score.
		assertEquals("1|Alice|700pts|", text(board, R.id.pp_lb_rank_total_list));
		assertEquals("Leaderboard: Seoul Mapo-gu|", text(board, R.id.selectedlocation));
	}

	@Test
	public void achievementsWithTheOneDone() {
		// Posting 1145 as DONE before opening gives 1 of 20 achieved and 10 of 430 points.
		PPImpl.getInstance().postAchievementStatus(1145, Achievement.Status.DONE, null);
		idle();
		PPImpl.getInstance().openAchievement(game);
		PPAchievementMain achievements = next(PPAchievementMain.class);
		assertEquals("1 / 20 achieved|10 / 430 points|", text(achievements, R.id.ac_info));
		StringBuilder done = new StringBuilder();
		ViewGroup list = (ViewGroup) achievements.findViewById(R.id.pp_achvs);
		// Only rows whose check mark is visible are collected, so the text holds exactly the done
		// achievement.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.pp_achv_check).getVisibility() == View.VISIBLE) {
				done.append(text(list.getChildAt(i)));
			}
		}
		assertEquals("Share the Beat|Share a result on Facebook.|10 points|", done.toString());
	}

	@Test
	public void memberSettingsSnsAcceptModeEulaANewEmailAndNickname() {
		PPImpl.getInstance().openDashboard(game);
		PPMainMe me = tab(next(BrareNoMain.class), "Me", PPMainMe.class);
		click(me, R.id.pp_main_me_setting);
		PPMemberSetting settings = next(PPMemberSetting.class);
		// The password is shown masked, never as typed.
		assertEquals("E-mail|alice@example.com|Nickname|Alice|Password|*********|", text(settings, R.id.pp_setting_list_member));
		assertEquals("Facebook|Log in|Twitter|Log in|", text(settings, R.id.pp_setting_list_sns));

		// Row 1 of the SNS list is Twitter; its button starts the Twitter log-in screen.
		clickInRow(settings, R.id.pp_setting_list_sns, 1, R.id.pp_button);
		PPTwtLogin twitter = next(PPTwtLogin.class);
		((PPDialogEditItem) twitter.findViewById(R.id.pp_diag_twt_login_id)).getEdit().setText("alice_t");
		((PPDialogEditItem) twitter.findViewById(R.id.pp_diag_twt_login_password)).getEdit().setText("tweet");
		click(twitter, R.id.pp_diag_twt_login_btn);
		// After the log-in screen hands back its result, the row's button reads Log out and the
		// service counts as connected.
		done(settings, twitter);
		assertEquals("Facebook|Log in|Twitter|Log out|", text(settings, R.id.pp_setting_list_sns));
		assertTrue(PPCore.getInstance().isSnsConnected(SnsService.TWT));

		// The toggle is saved to the member; logging in again reads the stored accept code.
		click(settings, R.id.pp_member_friend_request_aac);
		logIn("Alice");
		assertEquals("AUTO", PPCore.getInstance().getLoginMember().getFriendAcceptCd());

		clickRow(settings, R.id.pp_list_eula, 0);
		PPEula eula = next(PPEula.class);
		assertEquals("Terms of service|", text(eula, R.id.pp_title_text));
		assertEquals("file:///android_asset/eula/terms.html", shadowOf((WebView) eula.findViewById(R.id.pp_eula_webview)).getLastLoadedUrl());

		// The e-mail row asks for the password in a dialog before its input screen can be used.
		clickRow(settings, R.id.pp_setting_list_member, 0);
		PPMemberSettingInput input = next(PPMemberSettingInput.class);
		((EditText) dialog().findViewById(R.id.pp_diag_check_passwd_password)).setText("secret1");
		dialog().findViewById(R.id.pp_diag_check_passwd_btn_confirm).performClick();
		idle();
		type(input, R.id.pp_setting_input, "alice@example.org");
		click(input, R.id.pp_setting_btn_confirm);
		done(settings, input);
		assertEquals("E-mail|alice@example.org|Nickname|Alice|Password|*********|", text(settings, R.id.pp_setting_list_member));

		// The nickname row opens its input screen without a password dialog.
		clickRow(settings, R.id.pp_setting_list_member, 1);
		input = next(PPMemberSettingInput.class);
		type(input, R.id.pp_setting_input, "Alicia");
		click(input, R.id.pp_setting_btn_confirm);
		done(settings, input);
		// A fresh dashboard shows the nickname saved through done.
		PPImpl.getInstance().openDashboard(game);
		assertEquals("Alicia|", text(tab(next(BrareNoMain.class), "Me", PPMainMe.class), R.id.pp_player_nick));
	}

	@Test
	public void theTwitterLogInWithAnEmptyPasswordShowsItsWarning() {
		PPImpl.getInstance().openDashboard(game);
		click(tab(next(BrareNoMain.class), "Me", PPMainMe.class), R.id.pp_main_me_setting);
		clickInRow(next(PPMemberSetting.class), R.id.pp_setting_list_sns, 1, R.id.pp_button);
		PPTwtLogin twitter = next(PPTwtLogin.class);
		((PPDialogEditItem) twitter.findViewById(R.id.pp_diag_twt_login_id)).getEdit().setText("alice_t");
		// The id is filled but not the password, so the log-in stops at its blank-password
		// warning.
		click(twitter, R.id.pp_diag_twt_login_btn);
		assertEquals(twitter.getString(R.string.pp_login_blank_password) + "|", text(twitter, R.id.pp_diag_twt_login_warn_pass));
	}

	@Test
	public void postingOnAnSnsFromTheBoardTheGameOpened() {
		// Alice's Twitter token is registered before any screen opens, so the share dialog offers
		// a connected service; the idle below runs the callback.
		PPCore.getInstance().getTwitterToken(new ApiCallbackAdapter<SnsServiceToken>() {
			@Override
			public void onSuccess(SnsServiceToken token) {
				PPCore.getInstance().registerSnsToken(null, token);
			}
		}, "alice_t", "tweet");
		idle();
		// A one-slot array lets the anonymous delegate record the closed screen's type for the
		// assert.
		final PPDelegate.UIType[] closed = new PPDelegate.UIType[1];
		PPImpl.getInstance().setDelegate(new PPDelegateImpl() {
			@Override
			public void onBrareNoDisappear(PPDelegate.UIType type) {
				closed[0] = type;
			}
		});
		PPImpl.getInstance().openLeaderboard(game, 9000);
		PPLeaderBoard board = next(PPLeaderBoard.class);
		click(board, R.id.pp_lb_footer_share);
		// The second item of the share dialog starts the SNS post screen with its text filled in.
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		idle();
		PPPostOnSns post = next(PPPostOnSns.class);
		String text = ((EditText) post.findViewById(R.id.pp_post_sns_edit)).getText().toString();
		// Alice's 800 is the top score on board 9000, hence rank 1.
		assertEquals("I am ranked 1 in TapSonic, in the top 50%! market://details?id=co.kr.tortara.tapsonic", text);
		((PPTitle) post.findViewById(R.id.pp_title)).getButton().performClick();
		idle();
		// The title button posts the text as shown, which the platform records as its first post.
		assertEquals(text, Platform.get().social.posts().get(0).text);
		assertTrue(post.isFinishing());
		// Closing the board reports LEADERBOARD to the delegate.
		click(board, R.id.pp_topstatus_close);
		assertEquals(PPDelegate.UIType.LEADERBOARD, closed[0]);
	}

	@Test
	public void theErrorPageOfAnEndedSession() {
		// The password reset ends Alice's session, so opening achievements also starts the error
		// screen after it.
		PPCore.getInstance().resetPassword(null, "alice@example.com");
		idle();
		PPImpl.getInstance().openAchievement(game);
		PPAchievementMain achievements = next(PPAchievementMain.class);
		PPError error = next(PPError.class);
		assertEquals("Close this screen and try again later.|", text(error, R.id.pp_error_tv_content));
		assertEquals("", text(error, R.id.pp_btn_reload)); // no reload after a session ended
		click(error, R.id.pp_topstatus_close);
		// The error screen's result goes back to the achievements screen, which then finishes as
		// well.
		done(achievements, error);
		assertTrue(achievements.isFinishing());
	}

	@Test
	public void anotherGamesBoardByPeriodAndLoggingOut() {
		startPlatform(2, "local-key-2", "local-secret-2"); // a game that is not TapSonic: periods, a log-out button
		logIn("Alice");
		post(2000, 300);
		PPImpl.getInstance().openLeaderboard(game, 2000);
		PPLeaderBoard board = next(PPLeaderBoard.class);
		assertEquals("All time|This week|", text(board, R.id.pp_lb_event_tab));
		assertEquals("1|Alice|300pts|", text(board, R.id.pp_lb_rank_total_list));
		View thisWeek = ((ViewGroup) board.findViewById(R.id.pp_lb_event_tab)).getChildAt(1);
		// The second period tab is This week; clicking selects it and reloads the list.
		thisWeek.performClick();
		idle();
		assertTrue(thisWeek.isSelected());
		assertEquals("1|Alice|300pts|", text(board, R.id.pp_lb_rank_total_list)); // posted this week

		PPImpl.getInstance().openDashboard(game);
		PPMainMe me = tab(next(BrareNoMain.class), "Me", PPMainMe.class);
		click(me, R.id.pp_main_me_setting);
		PPMemberSetting settings = next(PPMemberSetting.class);
		click(settings, R.id.pp_setting_btn_logout);
		// Confirming the log-out ends the session and finishes the settings screen.
		confirm();
		assertFalse(PPImpl.getInstance().isLogin());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aPurchaseAsksThePasswordOrOpensThePayPageAndAnswersUnpaid() {
		// The password dialog shows the product's points and price on two lines.
		assertTrue(PPImpl.getInstance().openPurchaseProduct(game, 12, "hash", 901));
		PPPaymentActivity payment = next(PPPaymentActivity.class);
		assertEquals("550 Points\n5500 KRW", ((TextView) dialog().findViewById(R.id.pp_diag_check_passwd_top_text)).getText().toString());
		((EditText) dialog().findViewById(R.id.pp_diag_check_passwd_password)).setText("secret1");
		dialog().findViewById(R.id.pp_diag_check_passwd_btn_confirm).performClick();
		idle();
		// With the right password the purchase still fails here, and its error dialog shows
		// pp_payment_error; confirming cancels the result and finishes the screen.
		assertEquals(payment.getString(R.string.pp_payment_error), ((TextView) dialog().findViewById(888)).getText().toString());
		confirm();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());

		PPImpl.getInstance().openPurchaseProduct(game, 12, "hash", 901);
		payment = next(PPPaymentActivity.class);
		dialog().findViewById(R.id.pp_diag_check_passwd_optional).performClick(); // other payment info
		idle();
		PPPaymentInputActivity payPage = next(PPPaymentInputActivity.class);
		WebView web = (WebView) payPage.findViewById(R.id.pp_webview_payment);
		// No pay gateway here: the page's host refuses the connection, as a device's WebView reports it.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "https://127.0.0.1/api/paygate");
		// The error the page reports raises a dialog; confirming it finishes the pay page, and
		// done passes its cancelled result to the payment screen.
		idle();
		confirm();
		done(payment, payPage);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
	}

	/** The pay page of a purchase made with other payment info. */
	private PPPaymentInputActivity payPage() {
		PPImpl.getInstance().openPurchaseProduct(game, 12, "hash", 901);
		next(PPPaymentActivity.class);
		dialog().findViewById(R.id.pp_diag_check_passwd_optional).performClick();
		idle();
		return next(PPPaymentInputActivity.class);
	}

	/** Calls the pay page's script bridge as its page script does: from a thread of the WebView's own. */
	private static void bridge(PPPaymentInputActivity page, String name, Object... args) throws Throwable {
		// The bridge object registered under the page's custom scheme is found and called by
		// reflection. Every public method with the given name and arity is called; if none
		// matches, nothing is.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.pp_webview_payment)).getJavascriptInterface(PPPaymentInputActivity.CUSTOM_URL_SCHEME);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				// Lets reflection call the method even when the bridge's class is not public.
				m.setAccessible(true);
				Throwable[] thrown = new Throwable[1];
				// Runs on a separate thread named JavaBridge, so the code sees the thread it would
				// see when called from the page. The array carries any exception back, and join
				// waits before rethrowing it.
				Thread t = new Thread(() -> {
					try {
						m.invoke(bridge, args);
					} catch (Throwable e) {
						thrown[0] = e;
					}
				}, "JavaBridge");
				t.start();
				t.join();
				if (thrown[0] != null) {
					throw thrown[0];
				}
			}
		}
		// Runs whatever the bridge posted to the main thread before the caller asserts.
		idle();
	}

	@Test
	public void thePayPagesScriptShowsItsLoadingDialog() throws Throwable {
		PPPaymentInputActivity page = payPage();
		bridge(page, "loadingStart");
		// The dialog's message must be pp_loading.
		assertEquals(page.getString(R.string.pp_loading) + "|", text(dialog().findViewById(android.R.id.message)));
	}

	@Test
	public void aPaidResultKeepsTheEqualsSignsInItsValues() throws Throwable {
		PPPaymentInputActivity page = payPage();
		// The value must be split at its first '=' only and then URL-decoded: 1+Gem+%3D+10+Points
		// becomes "1 Gem = 10 Points", which is read back from the result's serialized
		// ProductBase.
		bridge(page, "setData", true, "code=API_OK&productId=12&productName=1+Gem+%3D+10+Points&priceVat=5500&currency=KRW");
		assertEquals("1 Gem = 10 Points", ((ProductBase) shadowOf(page).getResultIntent().getSerializableExtra("data")).getProductName());
	}

	@Test
	public void theOlympicEditionsFourthTabOpensNoticesAndSettings() {
		startPlatform(3, "local-key-3", "local-secret-3");
		logIn("Alice");
		PPImpl.getInstance().openDashboard(game);
		// In game 3 the fourth tab's tag is still "PP", but it holds PPMainEtc, with buttons for
		// notices and settings.
		PPMainEtc etc = tab(next(BrareNoMain.class), "PP", PPMainEtc.class);
		click(etc, R.id.pp_main_etc_notices);
		assertTrue(text(next(PPNoticeList.class)).contains("The games are open|"));
		click(etc, R.id.pp_main_etc_setting);
		next(PPMemberSetting.class);
	}
}
