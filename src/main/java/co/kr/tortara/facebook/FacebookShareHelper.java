/*
 * Drives Facebook log-in, log-out and feed posting for one Activity. When a session is already
 * valid, login logs out first, and the log-out callback then calls login again; otherwise login
 * opens the authorize dialog with publish_stream. Each helper's SessionPersister writes the access
 * token and expiry into the "facebook-session" preferences on log-in and clears them on log-out,
 * and the constructor reads them back. postFeed builds a score message from static game state and
 * opens the feed dialog. When the dialog returns a post id, FeedRequestListener shows a toast and
 * then either loads a feed reward or claims a special achievement.
 */
package co.kr.tortara.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.tapsonic.AppContext;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.PlaySettings;
import co.kr.tortara.tapsonic.RuntimeState;
import co.kr.tortara.tapsonic.achievement.AchievementManager;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.IntentManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Each instance puts its SessionPersister in the static listener lists in place of the one of the
 * helper built before it, so the lists hold the newest helper and let the older ones go.
 */
public final class FacebookShareHelper {

	/**
	 * Set in the constructor when IntentManager holds an "snsReward" extra. After a successful
	 * post it chooses loading a feed reward over claiming a special achievement.
	 */
	private boolean hasReward;

	private final Activity activity;
	private Facebook facebook;
	private AsyncFacebookRunner runner;
	private Handler handler;
	private final SessionPersister sessionListener = new SessionPersister();
	/**
	 * Shared by all helpers: the persister of the helper built most recently. The next constructor
	 * removes it from both listener lists.
	 */
	private static SessionPersister lastSessionListener;

	public FacebookShareHelper(Activity activity) {

		this.activity = activity;
		// In a fresh instance these fields are still null, so each of these branches runs.
		if (this.facebook == null)
			this.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		if (this.runner == null)
			runner = new AsyncFacebookRunner(facebook);
		if (handler == null)
			handler = new Handler();

		// On the first construction lastSessionListener is null, and these removals find nothing
		// unless a null was added.
		FacebookListeners.removeLoginListener(lastSessionListener);
		FacebookListeners.removeLogoutListener(lastSessionListener);
		lastSessionListener = sessionListener;
		FacebookListeners.addLoginListener(sessionListener);
		FacebookListeners.addLogoutListener(sessionListener);

		// The session SessionPersister stored at the last log-in comes back into this Facebook object.
		SharedPreferences session = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		// If nothing is stored, the token stays null and the expiry 0, so the session is not
		// restored.
		facebook.setAccessToken(session.getString("access_token", null));
		facebook.setAccessExpires(session.getLong("expires_in", 0));

		hasReward = (IntentManager.getInstance().getExtra("snsReward") != null);

	}

	public final void login() {
		// When the session is valid, this logs out; LoginRequestListener's success path then calls
		// login() again once the log-out completes.
		if (this.facebook.isSessionValid()) {
			logout(null);
		} else {
			this.facebook.authorize(activity, ((new String[] { "publish_stream" })), new LoginDialogListener());
		}
	}

	public final void logout(LoginCallback callback) {
		// The log-out result comes back on the runner's thread to LoginRequestListener, which
		// moves the follow-up work onto handler.
		FacebookListeners.flushLogoutListeners();
		runner.logout(activity, new LoginRequestListener(callback));
	}

	public final void postFeed() {
		Bundle bundle = new Bundle();
		bundle.putString("link", "http://mobile.example/app/share");
		String message = null;

		// If the current view matches neither name, message stays null and "name" is put as null.
		if (GameConstants.currentView == "SingleResultView") {
			TrackItem track = GameConstants.getSelectedTrack();

			message = String.format("I just scored %d(rank %s)[%s-%s/%sL/%s] in #TAPSONIC", PlaySettings.score, PlaySettings.rank == 5 ? "S"
					: PlaySettings.rank == 4 ? "A" : PlaySettings.rank == 3 ? "B" : PlaySettings.rank == 2 ? "C" : PlaySettings.rank == 1 ? "D"
							: "F", track.getArtistName(), track.getTrackName(), GameConstants.lineCount == 4 ? "4"
					: GameConstants.lineCount == 5 ? "5" : "6", GameConstants.difficulty == 1 ? "BASIC" : GameConstants.difficulty == 2 ? "PRO" : "LEGEND");
		} else if (GameConstants.currentView == "NonstopResultView") {
			message = String.format("I just scored %d(rank %s)[NONSTOP/%sL/%s] in #TAPSONIC", PlaySettings.score, PlaySettings.rank == 5 ? "S"
					: PlaySettings.rank == 4 ? "A" : PlaySettings.rank == 3 ? "B" : PlaySettings.rank == 2 ? "C" : PlaySettings.rank == 1 ? "D"
							: "F", GameConstants.lineCount == 4 ? "4" : GameConstants.lineCount == 5 ? "5" : "6", GameConstants.difficulty == 1 ? "BASIC"
					: GameConstants.difficulty == 2 ? "PRO" : "LEGEND");
		}

		bundle.putString("name", message);

		// If the string lookup throws, the exception is swallowed and the bundle goes out with no
		// description.
		try {
			bundle.putString("description", AppContext.getInstance().stringTable.getString("FACEBOOK_DESCRIPTION"));
		} catch (Exception e) {
		}

		bundle.putString("caption", " ");

		facebook.dialog(activity, "feed", bundle, new FeedDialogListener());
	}

	/**
	 * Registered in both static lists, so FacebookListeners.notifyLogin and notifyLogout reach the
	 * persister of the newest helper.
	 */
	private final class SessionPersister implements FacebookListeners.LoginListener, FacebookListeners.LogoutListener {
		@Override
		public final void onLogin() {
			// Reads the token from the owning helper's Facebook object, which authorize has just
			// filled.
			Facebook facebook = FacebookShareHelper.this.facebook;
			SharedPreferences.Editor editor = FacebookShareHelper.this.activity
					.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
			editor.putString("access_token", facebook.getAccessToken());
			editor.putLong("expires_in", facebook.getAccessExpires());
			// commit writes synchronously, so the saved session is on disk before the login
			// notification finishes.
			editor.commit();
		}

		@Override
		public final void onLogout() {
			SharedPreferences.Editor editor = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
		}
	}

	public interface LoginCallback {}

	/**
	 * Only onComplete notifies the login listeners and so saves the session; cancel and the two
	 * error paths leave the stored session as it was.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public final void onCancel() {
			// Cancel and success both remove the "OpenFaceBook" record; the error paths leave it.
			CacheTable.removeRecord("OpenFaceBook");
			FacebookListeners.flushLoginListeners();
		}

		@Override
		public final void onComplete(Bundle values) {
			CacheTable.removeRecord("OpenFaceBook");
			FacebookListeners.notifyLogin();
		}

		@Override
		public final void onError(DialogError e) {
			e.getMessage();
			FacebookListeners.flushLoginListeners();
		}

		@Override
		public final void onFacebookError(FacebookError e) {
			e.getMessage();
			FacebookListeners.flushLoginListeners();
		}
	}

	/**
	 * The runner's callbacks arrive off the UI thread, so each one posts a Runnable to handler.
	 * That Handler is bound to the Looper of the thread that built the helper.
	 */
	private final class LoginRequestListener extends FacebookRequestListener {
		LoginCallback callback;
		boolean authorized;
		Runnable onSuccess, onFailure;

		public LoginRequestListener(LoginCallback callback) {
			this.callback = callback;
			// Set true and not reassigned in this class, so onSuccess skips removeRecord and
			// always ends by calling login().
			this.authorized = true;
			this.onSuccess = new Runnable() {
				@Override
				public final void run() {
					// Log-out listeners clear the saved preferences before login() starts a new
					// authorization.
					FacebookListeners.notifyLogout();
					if (!authorized)
						CacheTable.removeRecord("OpenFaceBook");
					if (LoginRequestListener.this.callback != null) {
						LoginCallback current = LoginRequestListener.this.callback;
					}
					if (authorized)
						login();
				}
			};
			// Shared by all four error callbacks, so every kind of failure has the same effect:
			// the "OpenFaceBook" record is removed.
			this.onFailure = new Runnable() {
				@Override
				public final void run() {
					CacheTable.removeRecord("OpenFaceBook");
					if (LoginRequestListener.this.callback != null) {
						LoginCallback current = LoginRequestListener.this.callback;
					}
				}
			};
		}

		@Override
		public final void onComplete(String response, Object state) {
			handler.post(onSuccess);
		}

		@Override
		public final void onFacebookError(FacebookError e, Object state) {
			handler.post(onFailure);
		}

		@Override
		public final void onFileNotFoundException(FileNotFoundException e, Object state) {
			handler.post(onFailure);
		}

		@Override
		public final void onIOException(IOException e, Object state) {
			handler.post(onFailure);
		}

		@Override
		public final void onMalformedURLException(MalformedURLException e, Object state) {
			handler.post(onFailure);
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Only a completed dialog that carries a post_id leads to a follow-up request; cancel and
	 * errors end silently, with no toast and no reward.
	 */
	private final class FeedDialogListener implements Facebook.DialogListener {

		@Override
		public final void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				// Fetches the new post through the runner; its result goes to FeedRequestListener.
				runner.request(postId, new FeedRequestListener());
			}
		}

		@Override
		public final void onFacebookError(FacebookError error) {
		}

		@Override
		public final void onCancel() {
		}

		@Override
		public final void onError(DialogError error) {
		}
	}

	/**
	 * Both handled callbacks move their work to the UI thread with runOnUiThread, because Toast
	 * must be shown from there.
	 */
	public final class FeedRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public final void onComplete(final String response, final Object state) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try {
						// The duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(activity, AppContext.getInstance().stringTable.getString("SNS_FEED_SUCCESS_MSG"), 0).show();
						if (hasReward) {
							// feedPayoutCount goes up only when loadFeedReward returns true.
							if (ApiClient.getInstance().loadFeedReward())
								RuntimeState.feedPayoutCount += 1;
						} else {
							AchievementManager.getInstance().claimSpecial();
						}

					} catch (JsonException e) {
						// If the string table or the reward call throws JsonException, the raw key
						// text is shown instead.
						Toast.makeText(activity, "SNS_FEED_SUCCESS_MSG", 0).show();
					}
				}
			});
		}

		@Override
		public final void onFacebookError(FacebookError e, final Object state) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					try {

						Toast.makeText(activity, AppContext.getInstance().stringTable.getString("SNS_FEED_FAIL_MSG"), 0).show();
					} catch (JsonException e) {
						Toast.makeText(activity, "SNS_FEED_FAIL_MSG", 0).show();
					}
				}
			});
		}

		/**
		 * These transport failures show no message to the user.
		 */
		@Override
		public final void onFileNotFoundException(FileNotFoundException e, Object state) {
		}

		@Override
		public final void onIOException(IOException e, Object state) {
		}

		@Override
		public final void onMalformedURLException(MalformedURLException e, Object state) {
		}
	}
}
