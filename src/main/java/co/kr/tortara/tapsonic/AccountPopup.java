package co.kr.tortara.tapsonic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.IntentManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.HashMap;

public class AccountPopup extends BaseActivity {

	MyPageView myPageView;
	/**
	 * Page index set by onPageStarted from the loaded file name: 0 check, 1 register, 2 login, 3
	 * find password, 4 info, 5 change password, 6 change email, -1 any other file under layout/.
	 */
	int currentPage;
	WebView webView;
	TextView titleView;
	ImageView closeButton;

	/**
	 * Built during field initialisation, so its constructor, and with it the read of AppContext's
	 * stringTable, runs when this activity object is constructed, before onCreate.
	 */
	BridgeWebViewClient webViewClient = new BridgeWebViewClient();

	/**
	 * Reads account/login_account.html line by line as UTF-8 and replaces the first "$(EMAIL)" on
	 * each line with the email stored in AppContext. Every line, including the last, gets a
	 * trailing "\n". Returns "" if the asset cannot be opened or read, because the IOException is
	 * swallowed.
	 */
	private String loadLoginAccountHtml() {
		String loginAccountHtml = "";
		
		AssetManager assetManager = getResources().getAssets();
		try {
			InputStream inputStream = assetManager
					.open("account/login_account.html");

			InputStreamReader inputStreamReader = null;
			BufferedReader bufferedReader = null;
			StringBuilder stringBuffer = new StringBuilder();
			try {
				inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				bufferedReader = new BufferedReader(inputStreamReader);

				while (true) {
					String line = bufferedReader.readLine();
					if (null == line) {
						break;
					}

					String REPLACEABLE_SYMBOL = "$(EMAIL)";
					int symbolPosition = line.indexOf(REPLACEABLE_SYMBOL);
					if (-1 != symbolPosition) {
						stringBuffer.append(line.substring(0, symbolPosition))
								.append(AppContext.getInstance().getEmail(getApplication()))
								.append(line.substring(symbolPosition + REPLACEABLE_SYMBOL.length()))
								.append("\n");
					} else {
						stringBuffer.append(line).append("\n");
					}
				}
			} finally {
				// Closing the underlying stream in finally also covers a failure part way through
				// reading; the readers wrap this same stream and hold no other resource.
				inputStream.close();
			}

			loginAccountHtml = stringBuffer.toString();
		} catch (IOException e) {
		}
		
		return loginAccountHtml;
	}

	/**
	 * Replaces the WebView's JavaScript alert with a native dialog that cannot be cancelled, so
	 * the page's script stays blocked until OK is pressed.
	 */
	final class AlertChromeClient extends WebChromeClient {
		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(AccountPopup.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming the JsResult lets the waiting alert() call in the
									// page return; returning true from onJsAlert tells the WebView
									// not to show its own dialog.
									result.confirm();
								}
							}).setCancelable(false).create().show();

			return true;
		}
	}

	/**
	 * Receives the URL's query values in order of appearance with their names removed, as produced
	 * by handleUrl, and returns whether the URL was consumed.
	 */
	interface CommandHandler {
		public boolean handle(String[] parameterValues);
	}

	final class BridgeWebViewClient extends WebViewClient {

		/**
		 * Holds AppContext's string table reference, used as the lookup source for every localized
		 * dialog and title text below.
		 */
		JsonObject bridgeState = AppContext.getInstance().stringTable;
		HashMap<String, CommandHandler> commandHandlers = new HashMap<String, CommandHandler>();

		/**
		 * Returns "" instead of failing when the key is missing or not a string, so a dialog or
		 * title then shows empty text.
		 */
		public final String getLocalizedText(final String key) {

			String value = "";
			try {
				value = bridgeState.getString(key);
			} catch (JsonException e) {
			}

			return value;
		}

		public BridgeWebViewClient() {
			super();

			// Expects values in the order email, confirm email, password, confirm password. The
			// checks run in sequence and only the first failing one shows a dialog.
			commandHandlers.put("REGISTER_ACCOUNT",
					new CommandHandler() {
						@Override
						public boolean handle(String[] parameterValues) {
							final String email = parameterValues[0];
							final String confirmEmail = parameterValues[1];
							final String password = parameterValues[2];
							final String confirmPassword = parameterValues[3];

							if (0 == email.length()) {
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_NO_EMAIL"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else if (!(email
									.matches("^([0-9a-zA-Z-_.]+)[@＠]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))) {
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_INVALID_EMAIL"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else if (!email.equals(confirmEmail)) {
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_NOT_MATCH_EMAIL"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else if (0 == password.length()) {
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_NO_PASSWORD"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else if (!((6 <= password
									.length()) && (password.length() <= 12))) {
								// The password length must be 6 to 12 inclusive: "abc12" (5) is
								// rejected and "abcdef" (6) is accepted.
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_INVALID_PASSWORD"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else if (!(password.equals(confirmPassword))) {
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("REGISTER_ACCOUNT_NOT_MATCH_PASSWORD"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							} else {
								// Result codes 6011 and 6012 get specific messages. Any other
								// failure code shows nothing, and the popup stays open for another
								// try.
								if (!ApiClient.getInstance().register(email,
										password, "")) {
									switch (ApiClient.getInstance()
											.getResultCode()) {
									case 6011:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("REGISTER_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										break;

									case 6012:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("REGISTER_ACCOUNT_FAILURE_OTHER_DEVICE_USED_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										break;

									default:
										break;
									}
								} else {
									ApiClient.getInstance()
											.showWarningDialog(
													AccountPopup.this);

									// The success message is shown over the parent MyPageView
									// because this popup is finished right after; a missing parent
									// stops here with a NullPointerException before anything is
									// saved.
									if (null == myPageView) {
										throw new NullPointerException(
												"mMyPageView is Null!!");
									}

									DialogUtil
											.showDialog(
													myPageView,
													"",
													getLocalizedText("REGISTER_ACCOUNT_SUCCESS"),
													getLocalizedText("COMMON_MODAL_CANCEL"),
													null);
									// The new credentials are stored and the token is cleared
									// before login() is called. The profile and achievements are
									// then loaded after the login call.
									AppContext.getInstance().saveEmail(getApplication(), email);
									AppContext.getInstance().savePassword(getApplication(), password);
									AppContext.getInstance().saveToken(getApplication(), "");
									ApiClient.getInstance().login(getApplication());

									ApiClient.getInstance().loadMyInfo();
									// Only the register path resets GameConstants.loginState here;
									// the email-login success path leaves it unchanged.
									GameConstants.loginState = 0;
									ApiClient.getInstance()
											.loadAchievements();

									closePopupWithResult();
								}
							}

							return true;
						}
					});
			
			// Expects values in the order email, password. Unlike registration, the password
			// length test wraps the whole server path, and an out-of-range length falls to the
			// final else.
			commandHandlers.put("LOGIN_ACCOUNT",
					new CommandHandler() {
						@Override
						public boolean handle(String[] parameterValues) {
							final String email = parameterValues[0];
							final String password = parameterValues[1];

							if (0 == email.length()) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("LOGIN_ACCOUNT_NO_EMAIL"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (!(email
									.matches("^([0-9a-zA-Z-_.]+)[@＠]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("LOGIN_ACCOUNT_INVALID_EMAIL"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (0 == password.length()) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("LOGIN_ACCOUNT_NO_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if ((6 <= password
									.length())
									&& (password.length() <= 12)) {
								if (!ApiClient.getInstance().loginWithEmail(
										email, password)) {
									// Every failure case returns from handle, so the success code
									// below the switch runs only when loginWithEmail returned
									// true. Codes 3014 and 3015 both map to the wrong-password
									// message; unlisted codes return silently.
									switch (ApiClient.getInstance()
											.getResultCode()) {
									case 3011:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("LOGIN_ACCOUNT_FAILURE_NOT_EXIST_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										return true;

									case 3014:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("LOGIN_ACCOUNT_FAILURE_WRONG_PASSWORD"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										return true;

									case 3015:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("LOGIN_ACCOUNT_FAILURE_WRONG_PASSWORD"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										return true;

									case 3013:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("LOGIN_ACCOUNT_FAILURE_WRONG_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										return true;

									case 6011:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("REGISTER_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										return true;

									case 3012:
										// The migration prompt opens only when the "Migrete"
										// record can be added, and the dismiss listener removes it
										// again. A second 3012 while the prompt is open therefore
										// shows nothing.
										if (CacheTable
												.addRecord(
														"Migrete",
														"AccountPopup")) {
											// Runs when the user accepts the migration: it retries
											// with the same email and password through
											// migrateAccount. On success it clears the stored
											// email and closes the popup with RESULT_OK.
											DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (!ApiClient
															.getInstance()
															.migrateAccount(
																	email,
																	password)) {
														switch (ApiClient
																.getInstance()
																.getResultCode()) {
														case 6011:
															DialogUtil
																	.showDialog(
																			AccountPopup.this,
																			"",
																			getLocalizedText("MIGRATE_ACCOUNT_FAILURE_THIS_DEVICE_BOUND_EMAIL"),
																			getLocalizedText("COMMON_MODAL_CANCEL"),
																			null);
															break;
														case 6013:
															DialogUtil
																	.showDialog(
																			AccountPopup.this,
																			"",
																			getLocalizedText("MIGRATE_ACCOUNT_FAILURE_WRONG_EMAIL_OR_PASSWORD"),
																			getLocalizedText("COMMON_MODAL_CANCEL"),
																			null);
															break;

														default:
															break;
														}
													} else {
														if (null == myPageView) {
															throw new NullPointerException(
																	"mMyPageView is Null!!");
														}

														DialogUtil
																.showDialog(
																		myPageView,
																		"",
																		getLocalizedText("MIGRATE_ACCOUNT_SUCCESS"),
																		getLocalizedText("COMMON_MODAL_CANCEL"),
																		null);
														AppContext.getInstance().clearEmail(getApplication(), "");
														closePopupWithResult();
													}
												}
											};

											DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(
														DialogInterface dialog) {
													CacheTable
															.removeRecord("Migrete");
												}
											};

											// Passing null as the refuse listener means refusing
											// just dismisses the dialog. That still fires
											// dismissListener, so the "Migrete" record is freed on
											// either button.
											AlertDialog warningDialog = DialogUtil
													.createTwoButtonDialog(
															AccountPopup.this,
															"",
															getLocalizedText("MIGRATE_ACCOUNT_NOTICE"),
															getLocalizedText("MIGRATE_ACCOUNT_ACCEPT"),
															getLocalizedText("MIGRATE_ACCOUNT_REFUSE"),
															acceptListener, null);
											// The dismiss listener is attached to the created
											// dialog rather than passed to the builder helper, so
											// it is in place before show().
											warningDialog
													.setOnDismissListener(dismissListener);
											warningDialog.show();

											return true;
										}
										return true;

									default:
										return true;
									}
								}

								// Reached on success
								ApiClient.getInstance()
										.showWarningDialog(
												AccountPopup.this);

								if (null == myPageView) {
									throw new NullPointerException(
											"mMyPageView is Null!!");
								}

								DialogUtil
										.showDialog(
												myPageView,
												"",
												getLocalizedText("SNS_LOGIN_SUCCESS_MSG"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);

								// Same credential sequence as registration: store email and
								// password, clear the token, log in, then load the profile and
								// achievements.
								AppContext.getInstance().saveEmail(getApplication(), email);
								AppContext.getInstance().savePassword(getApplication(), password);
								AppContext.getInstance().saveToken(getApplication(), "");
								ApiClient.getInstance().login(getApplication());
								
								ApiClient.getInstance().loadMyInfo();
								ApiClient.getInstance()
										.loadAchievements();

								closePopupWithResult();
							} else {
								// Reached for a non-empty, well-formed email whose password is
								// shorter than 6 or longer than 12 characters.
								DialogUtil.showDialog(
										AccountPopup.this,
										"",
										getLocalizedText("LOGIN_ACCOUNT_INVALID_PASSWORD"),
										getLocalizedText("COMMON_MODAL_CANCEL"),
										null);
							}

							return true;
						}
					});
			
			// Takes the email as the only value. On success the parent page shows the
			// temporary-password notice and the popup closes; only server code 3300 gets a failure
			// message.
			commandHandlers.put("FIND_ACCOUNT_PASSWORD",
					new CommandHandler() {
						@Override
						public boolean handle(String[] parameterValues) {
							final String email = parameterValues[0];

							if (0 == email.length()) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("FIND_ACCOUNT_PASSWORD_NO_EMAIL"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (!(email
									.matches("^([0-9a-zA-Z-_.]+)[@＠]([0-9a-zA-Z-_]+)(\\.[0-9a-zA-Z-_]+){1,2}$"))) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("FIND_ACCOUNT_PASSWORD_INVALID_EMAIL"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else {
								if (!ApiClient.getInstance().findPassword(email)) {
									switch (ApiClient.getInstance()
											.getResultCode()) {
									case 3300:
										DialogUtil
												.showDialog(
														AccountPopup.this,
														"",
														getLocalizedText("FIND_ACCOUNT_PASSWORD_FAILURE_NOT_FOUND_EMAIL"),
														getLocalizedText("COMMON_MODAL_CANCEL"),
														null);
										break;

									default:
										break;
									}
								} else {
									ApiClient.getInstance()
											.showWarningDialog(
													AccountPopup.this);

									if (null == myPageView) {
										throw new NullPointerException(
												"mMyPageView is Null!!");
									}

									DialogUtil
											.showDialog(
													myPageView,
													"",
													getLocalizedText("FIND_ACCOUNT_PASSWORD_SUCCESS_SENT_TEMP_PASSWORD"),
													getLocalizedText("COMMON_MODAL_CANCEL"),
													null);
									closePopupWithResult();
								}
							}

							return true;
						}
					});
			
			commandHandlers.put("LOAD_ACCOUNT_INFO",
					new CommandHandler() {
						// Reads a template stream as UTF-8 and swaps the first "$(EMAIL)" on each
						// line for ApiClient's current user email. A null stream yields "", and
						// the stream is closed in finally whatever happens while reading.
						private String loadTemplate(final InputStream templateInputStream)
								throws IOException {
							String templateState = "";
							if (null == templateInputStream) {
								return templateState;
							}

							InputStreamReader inputStreamReader = null;
							BufferedReader bufferedReader = null;
							StringBuilder stringBuffer = new StringBuilder();
							try {
								inputStreamReader = new InputStreamReader(
										templateInputStream, "UTF-8");
								bufferedReader = new BufferedReader(
										inputStreamReader);

								while (true) {
									final String line = bufferedReader
											.readLine();
									if (null == line) {
										break;
									}

									final String REPLACEABLE_SYMBOL = "$(EMAIL)";
									int symbolPosition = line
											.indexOf(REPLACEABLE_SYMBOL);
									if (-1 != symbolPosition) {
										stringBuffer
												.append(line
														.substring(0,
																symbolPosition))
												.append(ApiClient
														.getInstance()
														.getUserInfo().email)
												.append(line
														.substring(symbolPosition
																+ REPLACEABLE_SYMBOL
																		.length()))
												.append("\n");
									} else {
										stringBuffer.append(line).append("\n");
									}
								}
							} finally {
								templateInputStream.close();
							}

							templateState = stringBuffer.toString();

							return templateState;
						}

						@Override
						public boolean handle(String[] parameterValues) {
							// Ignores parameterValues. The page is rebuilt from the asset each
							// time, so the email shown reflects getUserInfo() at the moment of the
							// call.
							AssetManager assetManager = getResources()
									.getAssets();

							try {
								final String template = loadTemplate(assetManager
										.open("layout/account_info.html"));
								// Using the asset file as base URL lets relative links and
								// resources in the generated HTML resolve inside the layout asset
								// folder. onPageStarted can then map it to the info page. If the
								// asset fails to load, the IOException is swallowed and the
								// current page stays.
								webView.loadDataWithBaseURL(
										"file:///android_asset/layout/account_info.html",
										template, "text/html", "UTF-8", "");
							} catch (IOException e) {
							}

							return true;
						}
					});
			
			// Expects values in the order old password, new password, confirm new password.
			// Emptiness is checked before length, and the same-as-old test comes before the
			// confirmation match.
			commandHandlers.put("CHANGE_ACCOUNT_PASSWORD",
					new CommandHandler() {
						@Override
						public boolean handle(String[] parameterValues) {
							final String oldPassword = parameterValues[0];
							final String newPassword = parameterValues[1];
							final String confirmNewPassword = parameterValues[2];

							if (0 == oldPassword.length()) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_NO_OLD_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							}  else if ((0 == newPassword.length()) || (0 == confirmNewPassword.length())) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_NO_NEW_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (!((6 <= oldPassword
									.length()) && (oldPassword.length() <= 12))) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_INVALID_OLD_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (!((6 <= newPassword
									.length()) && (newPassword.length() <= 12))) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_INVALID_NEW_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (newPassword.equals(oldPassword)) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_SAME_OLD_NEW_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else if (!(newPassword.equals(confirmNewPassword))) {
								DialogUtil
										.showDialog(
												AccountPopup.this,
												"",
												getLocalizedText("CHANGE_ACCOUNT_PASSWORD_NOT_MATCH_NEW_PASSWORD"),
												getLocalizedText("COMMON_MODAL_CANCEL"),
												null);
							} else {
								// The switch has only a default case, so a failed change shows no
								// message and leaves the popup open.
								if (!ApiClient.getInstance().changePassword(
										oldPassword, newPassword)) {
									switch (ApiClient.getInstance()
											.getResultCode()) {
									default:
										break;
									}
								} else {
									ApiClient.getInstance()
											.showWarningDialog(
													AccountPopup.this);

									if (null == myPageView) {
										throw new NullPointerException(
												"mMyPageView is Null!!");
									}

									DialogUtil
											.showDialog(
													myPageView,
													"",
													getLocalizedText("CHANGE_ACCOUNT_PASSWORD_SUCCESS"),
													getLocalizedText("COMMON_MODAL_CANCEL"),
													null);
									closePopupWithResult();
								}

							}

							return true;
						}
					});
		}

		private boolean handleUrl(WebView webView, String url) {
			boolean handled = false;

			final String BUGS_SCHEME = "bugs://";
			int commandStartPosition = url.indexOf(BUGS_SCHEME);
			if (-1 != commandStartPosition) {
				String command;
				String[] parameterValues = null;

				commandStartPosition += BUGS_SCHEME.length();
				int commandEndPosition = url
						.indexOf("/?");
				if (-1 == commandEndPosition) {
					commandEndPosition = url.indexOf('?');
					if (-1 == commandEndPosition) {
						commandEndPosition = url
								.lastIndexOf('/');
						if (-1 == commandEndPosition) {
							commandEndPosition = url.length();
						} else {
							if (commandStartPosition < commandEndPosition) {
								// Nothing to do
							} else {
								commandEndPosition = url.length();
							}
						}
					}
				}

				command = url.substring(commandStartPosition, commandEndPosition);
				CommandHandler handler = commandHandlers.get(command);
				if (null == handler) {
					webView.loadUrl(url);
					handled = true;
				} else {
					parameterValues = url
							.split("\\&");
					if (null != parameterValues) {

						// Cut off name parameter from name-value pair
						for (int i = 0; i < parameterValues.length; ++i) {
							// Decoding happens before the '=' search, so an encoded '=' inside a
							// value becomes a real '=' first. A piece with no '=' is kept whole,
							// with its decoded text.
							parameterValues[i] = URLDecoder.decode(parameterValues[i]);
							int nameValuePairEndPosition = parameterValues[i]
									.indexOf('=');
							if (-1 == nameValuePairEndPosition) {
								continue;
							}

							parameterValues[i] = parameterValues[i]
									.substring(nameValuePairEndPosition + 1);
						}
					}

					handled = handler.handle(parameterValues);
				}
			} else {
				webView.loadUrl(url);

				handled = true;
			}

			return handled;
		}

		/**
		 * Runs the account info command through the same parser as page links, so the info page is
		 * built by the LOAD_ACCOUNT_INFO handler.
		 */
		public final boolean loadAccountInfo() {
			return handleUrl(webView, "bugs://LOAD_ACCOUNT_INFO");
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			final String START_SYMBOL = "file:///android_asset/layout/";
			int startSymbolPosition = url.indexOf(START_SYMBOL);
			if (-1 != startSymbolPosition) {
				final String END_SYMBOL = ".htm";
				int endSymbolPosition = url.indexOf(END_SYMBOL);
				if (-1 != endSymbolPosition) {
					url = url.substring(
							startSymbolPosition + START_SYMBOL.length(),
							endSymbolPosition);
					if (url.equals("account_check")) {
						currentPage = 0;
						titleView
								.setText(getLocalizedText("MYPAGE_DEVICE_TITLE_LABEL"));
					} else if (url.equals("account_register")) {
						currentPage = 1;
						titleView
								.setText(getLocalizedText("ACCOUNT_REGISTER"));
					} else if (url.equals("account_login")) {
						currentPage = 2;
						titleView.setText(getLocalizedText("ACCOUNT_LOGIN"));
					} else if (url.equals("account_find_password")) {
						currentPage = 3;
						titleView
								.setText(getLocalizedText("ACCOUNT_FIND_PASSWORD"));
					} else if (url.equals("account_info")) {
						currentPage = 4;
						titleView.setText(getLocalizedText("ACCOUNT_INFO"));
					} else if (url.equals("account_change_password")) {
						currentPage = 5;
						titleView
								.setText(getLocalizedText("ACCOUNT_CHANGE_PASSWORD"));
					} else if (url.equals("account_change_email")) {
						currentPage = 6;
						titleView
								.setText(getLocalizedText("ACCOUNT_CHANGE_EMAIL"));
					} else {
						// An unrecognised layout file sets -1 but keeps the previous title text.
						currentPage = -1;
					}
				}
			}
		}

		/**
		 * Returning true stops the WebView from loading the URL itself. Loading is then done here
		 * through loadDataWithBaseURL or handleUrl.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;

			// Any URL containing "login_account" gets the generated login HTML with the stored
			// email filled in, served under the account_login.html base URL. This check runs
			// before the CacheTable path check.
			if (false != url.matches(".*login_account.*")) {
				view.loadDataWithBaseURL("file:///android_asset/layout/account_login.html", loadLoginAccountHtml(), "text/html", "UTF-8", "");
				handled = true;
			} else if (!(CacheTable
					.isPathAvailable("AccountPopup"))) {
				// While the "AccountPopup" path is not available in CacheTable, the navigation is
				// consumed and nothing is loaded.
				return true;
			} else {
				handled = handleUrl(view, url);
			}

			return handled;
		}
	}

	/**
	 * Finishes with RESULT_CANCELED. Both close methods drop the "OpenAccountPopup" record so it
	 * does not stay behind once the popup is gone.
	 */
	public final void closePopup() {
		IntentManager.getInstance().setResult(this, RESULT_CANCELED);
		IntentManager.getInstance().finishWithAnimation(AccountPopup.this);

		CacheTable.removeRecord("OpenAccountPopup");
	}

	/**
	 * Finishes with RESULT_OK after a successful command; the record removal matches closePopup.
	 */
	public final void closePopupWithResult() {
		IntentManager.getInstance().setResult(this, RESULT_OK);
		IntentManager.getInstance().finishWithAnimation(AccountPopup.this);

		CacheTable.removeRecord("OpenAccountPopup");
	}
	
	@Override
	public void onBackPressed() {
		// Every branch, including unknown pages, calls closePopup, so Back always cancels the
		// popup rather than returning to an earlier page.
		switch (currentPage) {
		case 1:
		case 2:
			closePopup();
			break;

		case 3:
		case 5:
		case 6:
			closePopup();
			break;

		case 0:
		case 4:
		case -1:
		default:
			closePopup();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set when BaseActivity's onCreate
		// runs.
		registerMode = 1;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_popup);

		currentPage = 0;

		// The parent MyPageView must be registered in IntentManager before this activity starts. A
		// missing or differently typed object raises a NullPointerException, and the success
		// dialogs depend on this reference.
		Object mycontainer = IntentManager.getInstance().getParam(
				"AccountPopup_GetParent");
		if (null == mycontainer || !(mycontainer instanceof MyPageView)) {
			throw new NullPointerException("mMyPageView is Null!!");
		}

		myPageView = (MyPageView) mycontainer;

		titleView = (TextView) findViewById(R.id.AccountPopupTitle);

		closeButton = (ImageView) findViewById(R.id.AccountPopupClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.AccountPopupClose:
					closePopup();
					break;

				default:
					break;
				}
			}
		});

		// Create a web view.
		webView = new WebView(
				getApplication());
		webView.setId(2131300352);

		// The WebView is added to the ScrollView from the layout. Its parameters are copied from
		// the parent's layout params, then forced to fill the parent.
		ScrollView mWebViewParent = (ScrollView) findViewById(R.id.AccountPopupWebViewParent);
		FrameLayout.LayoutParams LParam = new FrameLayout.LayoutParams(
				mWebViewParent.getLayoutParams());
		
		LParam.width = FrameLayout.LayoutParams.MATCH_PARENT;
		LParam.height = FrameLayout.LayoutParams.MATCH_PARENT;

		mWebViewParent.addView(webView, LParam);

		// Both clients are attached before any page is loaded, so the first navigation already
		// passes through the bridge and alerts use native dialogs.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new AlertChromeClient());

		webView.setVisibility(View.VISIBLE);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setSaveFormData(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		// A logged-in user (non-empty email) goes straight to the account info page; otherwise the
		// account check page is loaded, which sets currentPage 0.
		if (0 < ApiClient.getInstance().getUserInfo().email.length()) {
			webViewClient.loadAccountInfo();
		} else {
			webView.loadUrl("file:///android_asset/layout/account_check.html");
		}
	}

	/**
	 * The WebView is hidden and destroyed before super.onDestroy, and the field is cleared so the
	 * destroyed instance is not used again.
	 */
	@Override
	protected void onDestroy() {
		webView.setVisibility(View.GONE);
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
