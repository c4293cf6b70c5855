package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.twitter.Tweet;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.IntentManager;

/**
 * Tweets the play's result (SNSEventPopup opens it with request 6): the player's Twitter ID and
 * password sign in through twitter.Tweet, then the result text, which the player may edit, is
 * posted. A tweet made for the SNS event ("snsReward") is paid the feed reward and fills its stamp,
 * as a Facebook post is (FacebookShareHelper).
 */
public class TwitterPopup extends BaseActivity {

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TwitterSignInBtn:
				signIn();
				break;
			case R.id.TwitterTweetBtn:
				tweet();
				break;
			case R.id.TwitterCancelBtn:
				closePopup(RESULT_CANCELED);
				break;
			}
		}
	};

	/** The result as the Facebook post names it: score, rank, song (or NONSTOP), lines and difficulty. */
	static String resultText() {
		String rank = (PlaySettings.rank >= 1 && PlaySettings.rank <= 5) ? "DCBAS".substring(PlaySettings.rank - 1, PlaySettings.rank) : "F";
		String lines = GameConstants.lineCount == 4 ? "4" : GameConstants.lineCount == 5 ? "5" : "6";
		String level = GameConstants.difficulty == 1 ? "BASIC" : GameConstants.difficulty == 2 ? "PRO" : "LEGEND";
		if ("NonstopResultView".equals(GameConstants.currentView)) {
			return String.format("I just scored %d(rank %s)[NONSTOP/%sL/%s] in #TAPSONIC", PlaySettings.score, rank, lines, level);
		}
		TrackItem track = GameConstants.getSelectedTrack();
		return String.format("I just scored %d(rank %s)[%s-%s/%sL/%s] in #TAPSONIC", PlaySettings.score, rank, track.getArtistName(),
				track.getTrackName(), lines, level);
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void toast(String key) {
		Toast.makeText(this, AppContext.getInstance().getString(key), Toast.LENGTH_SHORT).show();
	}

	final void signIn() {
		String id = text(R.id.TwitterId);
		String password = text(R.id.TwitterPassword);
		if (id.length() == 0 || password.length() == 0 || !Tweet.Auth(id, password)) {
			toast("SNS_LOGIN_FAIL_MSG");
			return;
		}
		findViewById(R.id.TwitterSignInPanel).setVisibility(View.GONE);
		findViewById(R.id.TwitterMessagePanel).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.TwitterMessage)).setText(resultText());
	}

	final void tweet() {
		String message = text(R.id.TwitterMessage);
		if (message.length() == 0 || !Tweet.Post(message)) {
			toast("SNS_FEED_FAIL_MSG");
			return;
		}
		toast("SNS_FEED_SUCCESS_MSG");
		if (IntentManager.getInstance().getExtra("snsReward") != null) {
			if (ApiClient.getInstance().loadFeedReward())
				RuntimeState.feedPayoutCount += 1;
		}
		closePopup(RESULT_OK);
	}

	/** SNSEventPopup opens this popup only while its "OpenTwitter" record is free: free it. */
	final void closePopup(int resultCode) {
		CacheTable.removeRecord("OpenTwitter");
		IntentManager.getInstance().setResult(this, resultCode);
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		closePopup(RESULT_CANCELED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		registerMode = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_popup);

		findViewById(R.id.TwitterSignInBtn).setOnClickListener(clickListener);
		findViewById(R.id.TwitterTweetBtn).setOnClickListener(clickListener);
		findViewById(R.id.TwitterCancelBtn).setOnClickListener(clickListener);
		findViewById(R.id.TwitterMessagePanel).setVisibility(View.GONE);
	}
}
