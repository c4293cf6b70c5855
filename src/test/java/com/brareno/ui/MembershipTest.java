/*
 * Drives the platform's membership screens under Robolectric. Each test calls a PPImpl entry point
 * from a plain game activity, then starts by hand each activity the flow opens, fills its fields,
 * clicks its buttons and hands its result back to the controller. The helpers must be called in
 * order. startController reads the game's next for-result intent and sets controller. screen reads
 * the controller's next one and keeps it in opened. done returns the finished screen's result with
 * that same intent. Before each test the platform state is reset and PPImpl initialised again;
 * afterwards the default locale is restored.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.platform.Platform;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.PPLogin;
import com.brareno.ui.dialog.login.PPMemberMerge;
import com.brareno.ui.dialog.login.PPMemberMergeOk;
import com.brareno.ui.dialog.login.PPOptionalInfo;
import com.brareno.ui.dialog.login.PPResetPasswd;
import com.brareno.ui.dialog.login.PPSignup;
import com.brareno.ui.dialog.login.PPWelcomeDialog;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Log-in, sign-up and merge, each from the PP call that opens it, screen by screen. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the locale from before start
	 * changed it.
	 */
	private final Locale locale = Locale.getDefault();
	private Activity game;
	private Activity controller;
	/**
	 * Set by screen and read by done. Each done must follow the screen call that opened its screen
	 * and come before the next screen call.
	 */
	private IntentForResult opened;

	@Before
	public void start() {
		Locale.setDefault(Locale.KOREA); // the membership notice is shown in Korean only
		Platform.reset();
		startPlatform();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Also called in the middle of a test to act as the app's next start. It initialises PPImpl
	 * again over the platform state that register and logout left behind.
	 */
	private static void startPlatform() {
		PPConfig.OptionalConfig opt = new PPConfig.OptionalConfig();
		opt.screenOrientation = PPConfig.ScreenOrientation.LANDSCAPE;
		// Callbacks arrive through a main-looper Handler, so they run only when the tests idle
		// that looper.
		PPImpl.init(new PPConfig(1, "local-key", "local-secret", PPConfig.ApiServer.REAL, PPConfig.Country.GLOBAL, opt), null,
				RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the controller the game's activity opened. */
	private void startController(Class<? extends Activity> cls) {
		// The assertion fails if the game opened some other activity, or nothing at all.
		IntentForResult it = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(cls.getName(), it.intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(cls, it.intent).setup().get();
	}

	/** The screen the controller opened next. */
	private <T extends Activity> T screen(Class<T> cls) {
		opened = shadowOf(controller).getNextStartedActivityForResult();
		assertEquals(cls.getName(), opened.intent.getComponent().getClassName());
		// setup takes the screen through resume, so its views exist for findViewById.
		return Robolectric.buildActivity(cls, opened.intent).setup().get();
	}

	/** Hands the finished screen's result back to the controller. */
	private void done(Activity screen) {
		// Idling first lets the screen's posted finish and result-setting run before they are
		// checked.
		idle();
		assertTrue(screen.isFinishing());
		// The result code and data come from the screen's shadow. opened.intent identifies the
		// request to the controller.
		shadowOf(controller).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Each field is a PPDialogEditItem; the text goes into the edit view it wraps.
	 */
	private static void type(Activity a, int itemId, String text) {
		((PPDialogEditItem) a.findViewById(itemId)).getEdit().setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		// Returns null when the warning view is not visible, so comparing it against an expected
		// message fails if the warning is hidden.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private static String latestDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Reads the text view with id 888 in the most recently shown dialog, trimmed of
		// whitespace.
		return ((TextView) d.findViewById(888)).getText().toString().trim();
	}

	/**
	 * A sign-up is followed by an optional-info screen and a completion screen. Each is closed and
	 * returned before the next is read from the controller.
	 */
	private void signUp(String email, String nick, String password) {
		PPSignup signup = screen(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, email);
		type(signup, R.id.pp_diag_signup_nick, nick);
		type(signup, R.id.pp_diag_signup_pass, password);
		// Typing can start checks against existing accounts. Idling lets them answer before
		// approve is clicked.
		idle();
		click(signup, R.id.pp_diag_signup_apprvBtn);
		done(signup);
		PPOptionalInfo optional = screen(PPOptionalInfo.class);
		click(optional, R.id.pp_diag_optionalinfo_confirmBtn);
		done(optional);
		PPMemberMergeOk complete = screen(PPMemberMergeOk.class);
		click(complete, R.id.pp_diag_signup_ok_complete);
		done(complete);
	}

	@Test
	public void signUpThenLogOutAndLogInWithAResetPassword() {
		// 456 is the request code the game passes, and it is sent back to the game's activity.
		PPImpl.getInstance().openSignUp(game, 456);
		startController(LoginController.class);
		// With the Korean locale from start, the membership notice is the first screen.
		PPWelcomeDialog welcome = screen(PPWelcomeDialog.class);
		click(welcome, R.id.pp_diag_noti_btn);
		done(welcome);
		signUp("alice@example.com", "Alice", "secret1");
		// After the completion screen returns, the controller finishes with OK and the new member
		// is logged in.
		assertTrue(controller.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		assertEquals("alice@example.com", PPImpl.getInstance().getMemberInfo().getEmail());

		PPCore.getInstance().logout(null);
		idle();
		assertFalse(PPImpl.getInstance().isLogin());

		// The notice was read: sign-up comes first now. Taken e-mail and nickname, an empty e-mail.
		PPImpl.getInstance().openSignUp(game, 456);
		startController(LoginController.class);
		PPSignup signup = screen(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, "alice@example.com");
		type(signup, R.id.pp_diag_signup_nick, "Alice");
		type(signup, R.id.pp_diag_signup_pass, "secret2");
		idle();
		// The warnings appear after typing and idling, with no click, because both values are
		// checked against the member registered above.
		assertEquals(signup.getString(R.string.pp_signup_email_wrong_already), text(signup, R.id.pp_diag_signup_email_warn));
		assertEquals(signup.getString(R.string.pp_signup_nick_wrong_already), text(signup, R.id.pp_diag_signup_nick_warn));
		// With the e-mail empty, approve shows the format warning in place of the taken warning,
		// and the screen stays open.
		type(signup, R.id.pp_diag_signup_email, "");
		click(signup, R.id.pp_diag_signup_apprvBtn);
		assertEquals(signup.getString(R.string.pp_signup_email_wrong), text(signup, R.id.pp_diag_signup_email_warn));
		assertFalse(signup.isFinishing());

		click(signup, R.id.pp_diag_signup_loginBtn);
		done(signup);
		PPLogin login = screen(PPLogin.class);
		type(login, R.id.pp_diag_login_email, "alice@example.com");
		type(login, R.id.pp_diag_login_pass, "wrong-password");
		click(login, R.id.pp_diag_btn_login);
		// A failed log-in shows a dialog, and the screen stays open for another try.
		assertEquals(login.getString(R.string.pp_login_fail), latestDialogText());
		assertFalse(PPImpl.getInstance().isLogin());

		click(login, R.id.pp_diag_btn_forget_passwd);
		done(login);
		PPResetPasswd reset = screen(PPResetPasswd.class);
		type(reset, R.id.pp_diag_reset_passwd_email, "alice@example.com");
		click(reset, R.id.pp_diag_reset_passwd_send_code);
		assertEquals(reset.getString(R.string.pp_reset_passwd_success), latestDialogText());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		done(reset);
		// The platform records the reset mail. The new password is the token between "is now " and
		// the next ". ", so a body with "is now abc123. " yields abc123.
		Platform.Mail mail = Platform.get().sentMails().get(0);
		assertEquals("alice@example.com", mail.to);
		String password = mail.body.replaceAll(".*is now (\\S+)\\. .*", "$1");

		login = screen(PPLogin.class);
		type(login, R.id.pp_diag_login_email, "alice@example.com");
		type(login, R.id.pp_diag_login_pass, password);
		click(login, R.id.pp_diag_btn_login);
		done(login);
		assertEquals(Activity.RESULT_OK, shadowOf(controller).getResultCode());
		assertEquals("Alice", PPImpl.getInstance().getMemberInfo().getNickname());
	}

	@Test
	public void theSignUpTheGameOpensHasNoCancelButton() {
		// The US locale set here replaces the Korean one from start, so sign-up is the first
		// screen.
		Locale.setDefault(Locale.US); // no membership notice first
		PPImpl.getInstance().openSignUp(game, 456);
		startController(LoginController.class);
		assertEquals(View.GONE, screen(PPSignup.class).findViewById(R.id.pp_diag_signup_cancelBtn).getVisibility());
	}

	@Test
	public void aTakenEmailWithAWrongPasswordShowsTheLogInFailureAndLeavesApproveEnabledInSignUpAndMerge() throws Exception {
		// The account is registered for a client on another device, so this device has an existing
		// e-mail but no session for it.
		Platform.get().register(new Platform.Client(1, "local-key", "local-secret", "another device"), "dave@example.com", "Dave", "secret1");
		Locale.setDefault(Locale.US); // no membership notice first

		// Approve tapped before the e-mail check answered: the sign-up falls back to a log-in, which fails.
		PPImpl.getInstance().openSignUp(game, 456);
		startController(LoginController.class);
		PPSignup signup = screen(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, "dave@example.com");
		type(signup, R.id.pp_diag_signup_pass, "secret2");
		// The click idles, so the failure dialog read next is already shown.
		click(signup, R.id.pp_diag_signup_apprvBtn);
		assertEquals(signup.getString(R.string.pp_login_fail), latestDialogText());
		assertTrue(signup.findViewById(R.id.pp_diag_signup_apprvBtn).isEnabled());
		assertFalse(signup.isFinishing());

		// The guest's merge has no e-mail check: the register finds the account and the log-in fails.
		PPImpl.getInstance().autoLogin();
		idle();
		PPImpl.getInstance().openDashboard(game);
		startController(MemberMergeController.class);
		PPMemberMerge merge = screen(PPMemberMerge.class);
		type(merge, R.id.pp_diag_signup_email, "dave@example.com");
		type(merge, R.id.pp_diag_signup_pass, "secret2");
		click(merge, R.id.pp_diag_signup_apprvBtn);
		assertEquals(merge.getString(R.string.pp_login_fail), latestDialogText());
		assertTrue(merge.findViewById(R.id.pp_diag_signup_apprvBtn).isEnabled());
		assertFalse(merge.isFinishing());
	}

	@Test
	public void autoLoginResumesTheMemberAtTheNextStartUnlessLoggedOut() {
		// register with no callback creates and logs in the member. That state outlives the
		// startPlatform call below.
		PPCore.getInstance().register(null, "bob@example.com", "Bob", "secret1");
		idle();
		// An array element lets the anonymous handler record which callback ran; each call
		// overwrites the previous outcome.
		final String[] outcome = new String[1];
		AutoLoginResultHandler handler = new AutoLoginResultHandler() {
			public void onAdultAuthenticationRequired() { outcome[0] = "adult"; }
			public void onPasswordInputRequired() { outcome[0] = "password"; }
			public void onError(Throwable e) { outcome[0] = "error"; }
			public void onMemberMergeRequired() { outcome[0] = "merge"; }
			public void onAutoLoginNotTried() { outcome[0] = "not tried"; }
			public void onSuccess() { outcome[0] = "ok"; }
			public void onAutoLoginNotFinished() { outcome[0] = "ongoing"; }
		};

		startPlatform(); // the next start
		assertFalse(PPImpl.getInstance().isLogin());
		PPImpl.getInstance().autoLogin();
		idle();
		// Reports the finished auto log-in to the handler, given the game activity and request
		// code 456.
		PPImpl.getInstance().handleAutoLoginResult(game, handler, 456);
		assertEquals("ok", outcome[0]);
		assertEquals("bob@example.com", PPImpl.getInstance().getMemberInfo().getEmail());

		PPCore.getInstance().logout(null);
		idle();
		startPlatform();
		PPImpl.getInstance().autoLogin();
		idle();
		PPImpl.getInstance().handleAutoLoginResult(game, handler, 456);
		// After a logout, the next start's auto log-in reports an error and leaves no one logged
		// in.
		assertEquals("error", outcome[0]);
		assertFalse(PPImpl.getInstance().isLogin());
	}

	@Test
	public void mergeTurnsTheGuestIntoTheRegisteredMember() {
		PPImpl.getInstance().autoLogin(); // a first start: the device's guest account
		idle();
		Member guest = PPImpl.getInstance().getMemberInfo();
		// The device's first auto log-in makes an anonymous guest member.
		assertEquals(YN.Y, guest.getAnonymousYn());

		PPImpl.getInstance().openDashboard(game);
		startController(MemberMergeController.class);
		PPMemberMerge merge = screen(PPMemberMerge.class);
		type(merge, R.id.pp_diag_signup_email, "carol@example.com");
		type(merge, R.id.pp_diag_signup_pass, "secret1");
		click(merge, R.id.pp_diag_signup_apprvBtn);
		done(merge);
		PPMemberMergeOk complete = screen(PPMemberMergeOk.class);
		assertEquals(View.GONE, complete.findViewById(R.id.pp_diag_signup_ok_find_frnd).getVisibility());
		click(complete, R.id.pp_diag_signup_ok_complete);
		done(complete);

		Member member = PPImpl.getInstance().getMemberInfo();
		// The member id is unchanged, so the merge turned the guest into a registered member
		// rather than creating a new one.
		assertEquals(guest.getMemberId(), member.getMemberId());
		assertEquals(YN.N, member.getAnonymousYn());
		assertEquals("carol@example.com", member.getEmail());
		// The dashboard is started from the application, not from the game activity, and opens on
		// its Game tab.
		Intent dashboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(dashboard);
		assertEquals(BrareNoMain.class.getName(), dashboard.getComponent().getClassName());
		assertEquals(BrareNoMain.TabId.Game, dashboard.getSerializableExtra("DASHBOARD_TAPID"));
	}
}
