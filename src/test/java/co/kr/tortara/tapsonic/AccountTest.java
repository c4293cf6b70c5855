/*
 * Drives AccountPopup from MyPageView against a local GameServer. onDevice sets the phone's device
 * id, logs in and opens my page, and openPopup clicks the account button and builds the popup from
 * the intent it started. submit reads a form from the app's HTML asset, builds the form's action
 * URL with its fields in order, and passes it to the popup's WebViewClient. The message checked is
 * the text of the latest AlertDialog. After each test the server is stopped and the popup's cache
 * record is removed.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.CacheTable;
import gameserver.GameServer;
import java.io.File;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The account popup opened from my page, its HTML forms answered by the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The one address that every test registers, logs in with and finds a password for.
	 */
	private static final String EMAIL = "fan@tapsonic.example";
	private GameServer server;
	private Application app;
	private MyPageView page;

	@Before
	public void start() throws Exception {
		server = GameServer.start(0, new File("stubs/server/catalogue"));
		app = RuntimeEnvironment.getApplication();
		onDevice("phone-1");
	}

	@After
	public void stop() {
		server.stop();
		// CacheTable is reached statically and outlives the activities, so this record is removed
		// to keep it from reaching the next test.
		CacheTable.removeRecord("OpenAccountPopup");
	}

	/** The title's log-in and my info on a device with this id, then my page. */
	private void onDevice(String id) {
		// loadDeviceId reads the id from the shadowed TelephonyManager, so a different id acts as
		// a different phone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
		ApiClient.getInstance().loadDeviceId(app);
		// && stops at a failed log-in, so loadMyInfo runs only after a successful one, and either
		// failure fails the test.
		assertTrue(ApiClient.getInstance().login(app) && ApiClient.getInstance().loadMyInfo());
		// A fresh MyPageView for this device, which later popups are opened from.
		page = Robolectric.buildActivity(MyPageView.class).setup().get();
	}

	private AccountPopup openPopup() {
		page.findViewById(R.id.MyPageAccountBtn).performClick();
		// Robolectric records the started activity instead of launching it, so the popup is built
		// from that same intent to receive its extras.
		Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AccountPopup.class, intent).setup().get();
	}

	/** Sends the page's form filled with the values in its fields' order, as the WebView does; the message shown. */
	private String submit(AccountPopup popup, String asset, String... values) throws Exception {
		// With the \A delimiter, next() returns the whole asset as one string.
		String html = new Scanner(popup.getAssets().open(asset), "UTF-8").useDelimiter("\\A").next();
		Matcher action = Pattern.compile("<form action=\"([^\"]+)\"").matcher(html);
		assertTrue(asset, action.find());
		StringBuilder url = new StringBuilder(action.group(1));
		// Captures the name of each input whose type is not "submit", in document order; the
		// pattern expects type to come before name inside the tag.
		Matcher field = Pattern.compile("<input type=\"(?!submit)[^\"]+\" name=\"([^\"]+)\"").matcher(html);
		for (int i = 0; i < values.length; i++) {
			assertTrue(asset, field.find());
			// Values are URL-encoded, so a password such as rock&roll1 goes out as rock%26roll1
			// and is not split into two parameters.
			url.append(i == 0 ? "?" : "&").append(field.group(1)).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
		}
		// No input may be left over, so the number of values must equal the number of fields in
		// the form.
		assertFalse(asset, field.find());
		return open(popup, url.toString());
	}

	/** A link or command followed in the popup's WebView; the message shown, if any. */
	private String open(AccountPopup popup, String url) {
		// Cleared first, so getLatestAlertDialog returns only a dialog opened by this URL, or null
		// when none was opened.
		ShadowAlertDialog.reset();
		// The URL is handed straight to the client, as the WebView would hand over a form post or
		// a link.
		shadowOf(popup.webView).getWebViewClient().shouldOverrideUrlLoading(popup.webView, url);
		// Runs the work the client posted to the main looper, such as showing the server's answer.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private void closedWith(AccountPopup popup, int result) {
		assertTrue(popup.isFinishing());
		assertEquals(result, shadowOf(popup).getResultCode());
	}

	private String register(String password) throws Exception {
		AccountPopup popup = openPopup();
		// With no account on this device, the popup opens on the check page.
		assertEquals("file:///android_asset/layout/account_check.html", shadowOf(popup.webView).getLastLoadedUrl());
		// The register form's fields: the e-mail twice, then the password twice.
		String message = submit(popup, "layout/account_register.html", EMAIL, EMAIL, password, password);
		closedWith(popup, Activity.RESULT_OK);
		return message;
	}

	/** My account as the popup opens it (then closed): the e-mail on the account page, or the page it opened instead. */
	private String myAccount() {
		AccountPopup popup = openPopup();
		ShadowWebView.LoadDataWithBaseURL info = shadowOf(popup.webView).getLastLoadDataWithBaseURL();
		// The account page arrives through loadDataWithBaseURL; with no such load there is nothing
		// to match, and the empty string is used.
		Matcher email = Pattern.compile("E-mail: <span class=\"email\">(.*)</span>").matcher(info == null ? "" : info.data);
		// When no e-mail is shown, the last loaded URL is returned instead, so a failed assertion
		// names the page that opened.
		String shown = email.find() ? email.group(1) : shadowOf(popup.webView).getLastLoadedUrl();
		// Closed so the next openPopup starts again from my page.
		popup.findViewById(R.id.AccountPopupClose).performClick();
		return shown;
	}

	@Test
	public void afterRegisteringMyAccountShowsTheEmailAndANewStartOpensItAsRegistered() throws Exception {
		register("secret1");
		assertEquals(EMAIL, myAccount());

		// Logging in again with the same device id must find the registered account.
		onDevice("phone-1"); // a new start
		assertEquals(EMAIL, myAccount());
	}

	@Test
	public void registerThenLogInOnANewDeviceMovesTheAccountAndLogsInAgain() throws Exception {
		assertEquals("Your account was registered.", register("secret1"));
		assertEquals(EMAIL, AppContext.getInstance().getEmail(app));

		// A new phone: its own log-in has no account, so the saved e-mail is dropped.
		onDevice("phone-2");
		assertEquals("", AppContext.getInstance().getEmail(app));
		AccountPopup popup = openPopup();
		// The same popup stays open after a wrong password, so the second submit reuses it.
		assertEquals("The password is wrong.", submit(popup, "account/login_account.html", EMAIL, "wrong1"));
		assertEquals("This account belongs to another device. Move it to this device?",
				submit(popup, "account/login_account.html", EMAIL, "secret1"));
		// The positive button accepts the move; the next idle runs the request and shows its
		// answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Your account was moved to this device.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		closedWith(popup, Activity.RESULT_OK);

		popup = openPopup();
		// After the move, this device owns the account, so a log-in succeeds without asking.
		assertEquals("You are logged in.", submit(popup, "account/login_account.html", EMAIL, "secret1"));
		closedWith(popup, Activity.RESULT_OK);
		assertEquals(EMAIL, AppContext.getInstance().getEmail(app));
		// The log-in page offers the saved e-mail.
		popup = openPopup();
		// Opening the log-in page through the client fills in the saved e-mail before loading the
		// HTML as data.
		open(popup, "file:///android_asset/account/login_account.html");
		assertTrue(shadowOf(popup.webView).getLastLoadDataWithBaseURL().data.contains("value=\"" + EMAIL + "\""));
	}

	@Test
	public void aFoundPasswordIsMailedAndThenChanged() throws Exception {
		register("secret1");
		AccountPopup popup = openPopup();
		assertEquals("No account uses this e-mail address.", submit(popup, "layout/account_find_password.html", "nobody@tapsonic.example"));
		assertEquals("A temporary password was sent to your e-mail.", submit(popup, "layout/account_find_password.html", EMAIL));
		closedWith(popup, Activity.RESULT_OK);
		// The mail the server recorded for this address holds the temporary password.
		String temporary = server.mail(EMAIL);

		popup = openPopup();
		// A command URL handled by the client; the account page it loads links to the password
		// change form.
		open(popup, "bugs://LOAD_ACCOUNT_INFO");
		assertTrue(shadowOf(popup.webView).getLastLoadDataWithBaseURL().data.contains("account_change_password.html"));
		// The change form's fields: the current (temporary) password, then the new one twice.
		assertEquals("Your password was changed.", submit(popup, "layout/account_change_password.html", temporary, "secret2", "secret2"));
		closedWith(popup, Activity.RESULT_OK);

		popup = openPopup();
		// Once it has been changed, the temporary password is refused.
		assertEquals("The password is wrong.", submit(popup, "account/login_account.html", EMAIL, temporary));
		assertEquals("You are logged in.", submit(popup, "account/login_account.html", EMAIL, "secret2"));
	}

	@Test
	public void aPasswordWithAnAmpersandRegistersAndLogsIn() throws Exception {
		assertEquals("Your account was registered.", register("rock&roll1"));
		AccountPopup popup = openPopup();
		assertEquals("You are logged in.", submit(popup, "account/login_account.html", EMAIL, "rock&roll1"));
		closedWith(popup, Activity.RESULT_OK);
	}
}
