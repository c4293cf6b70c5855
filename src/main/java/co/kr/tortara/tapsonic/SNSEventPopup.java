/*
 * Shows a nine-slot stamp board for an SNS sharing event, driven by the shared counters
 * RuntimeState.feedCheckCount and feedPayoutCount, and lets the user claim a feed slot's reward by
 * sharing through Twitter or Facebook. onCreate attaches an ad banner, then a one-shot background
 * thread posts to refreshHandler, which wires the buttons, fills the texts, sets the share overlay
 * from snsCompleted and draws the stamps on the main thread. A second background thread posts to
 * blinkHandler once a second so that the claimable feed slot alternates between two images, until
 * onDestroy clears that handler. slotClickListener handles every button: it opens the overlay on
 * the claimable slot, grants the reward on a share and closes the screen on OK. onResume and
 * onPause publish the foreground popup through getInstance.
 */
package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.tortara.facebook.FacebookShareHelper;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import com.cauly.android.ad.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Event popup with nine stamp slots. Slots 3, 6 and 9 are feed slots that each unlock once, in
 * order, tracked by RuntimeState.feedPayoutCount (0, 1, 2; 3 shows AllClear).
 */
public class SNSEventPopup extends BaseActivity implements com.cauly.android.ad.h {

	/**
	 * Set to this activity in onResume and cleared in onPause, so getInstance returns null
	 * whenever no popup is in the foreground; the blink handler also compares against it to redraw
	 * stamps only while this popup is the resumed one.
	 */
	private static SNSEventPopup instance = null;

	private com.cauly.android.ad.g adManager;
	private com.cauly.android.ad.AdView adView;

	/**
	 * Returns false so the touch is not consumed and the button still gets its normal click and
	 * pressed-state handling.
	 */
	public View.OnTouchListener emptyTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return false;
		}
	};
	final int maxSlots = 6;
	/**
	 * True while the share overlay (EventBGAlpha, SNSFeedBG, the SNS texts, both share buttons and
	 * SNSClose) is hidden. The feed-slot cases set it false to open the overlay, and the share and
	 * close cases set it true again; each change is followed by the same block of visibility
	 * updates, which must be repeated after any new change.
	 */
	private boolean snsCompleted = true;

	private Handler refreshHandler;

	/**
	 * Dispatches on the clicked view's id. A JsonException, such as from a string-table lookup,
	 * ends the click silently and leaves the remaining steps of that case undone.
	 */
	public View.OnClickListener slotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// A slot's toast shows only while feedCheckCount is below the slot number. For Slot1
				// that means feedCheckCount of 0 or less.
				case R.id.Slot1:
					if (RuntimeState.feedCheckCount > 0)
						break;
					Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot2:
					if (RuntimeState.feedCheckCount < 2)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot3:
					// Opens the feed overlay only on the slot matching feedCheckCount, and only while
					// feedPayoutCount shows this slot's reward as unclaimed (0 here, 1 for Slot6, 2 for
					// Slot9). With feedCheckCount at 3 and any other feedPayoutCount, nothing happens.
					if ((RuntimeState.feedCheckCount == 3) && RuntimeState.feedPayoutCount == 0) {
						snsCompleted = false;
						// On this path feedPayoutCount is 0, so AllClear is hidden while the
						// overlay and its share buttons become visible.
						findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
						findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);
						break;
					} else if (RuntimeState.feedCheckCount < 3)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_FEED_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot4:
					if (RuntimeState.feedCheckCount < 4)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot5:
					if (RuntimeState.feedCheckCount < 5)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot6:
					// Same rule as Slot3 with the pair 6 and 1. For example, feedCheckCount 6 with
					// feedPayoutCount 2 means this reward was already claimed, so the click does
					// nothing, while feedCheckCount 4 only shows the feed-slot toast.
					if ((RuntimeState.feedCheckCount == 6) && RuntimeState.feedPayoutCount == 1) {
						snsCompleted = false;
						findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
						findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);
						break;
					} else if (RuntimeState.feedCheckCount < 6)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_FEED_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot7:
					if (RuntimeState.feedCheckCount < 7)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot8:
					if (RuntimeState.feedCheckCount < 8)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_NORMAL_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.Slot9:
					// The pair 9 and 2 opens the last claimable slot; once feedPayoutCount reaches
					// 3, no feed slot opens the overlay and every refresh shows AllClear instead.
					if ((RuntimeState.feedCheckCount == 9) && RuntimeState.feedPayoutCount == 2) {
						snsCompleted = false;
						findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
						findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);
						break;
					} else if (RuntimeState.feedCheckCount < 9)
						Toast.makeText(getApplication(), AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_FEED_SLOT"), Toast.LENGTH_SHORT).show();
					break;
				case R.id.TwitterBtn:
					// Continues only when feedCheckCount and feedPayoutCount are 3 and 0, 6 and 1, or 9 and 2,
					// the same pairs that open the feed overlay; any other pair breaks out with no
					// reward.
					if (!(RuntimeState.feedCheckCount == 3) || RuntimeState.feedPayoutCount != 0)
						if (!(RuntimeState.feedCheckCount == 6) || RuntimeState.feedPayoutCount != 1)
							if (!(RuntimeState.feedCheckCount == 9) || RuntimeState.feedPayoutCount != 2)
								break;

					// CacheTable.addRecord decides whether the Twitter share goes ahead. Only when
					// it returns true is the overlay closed, snsReward set and TwitterPopup opened
					// with the argument 6; on false the overlay stays open and nothing is granted.
					if (CacheTable.addRecord("OpenTwitter", "SingleResultView")) {
						snsCompleted = true;
						findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
						findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
						findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);

						// Redraws the board with the current counters. This class never changes
						// feedPayoutCount itself, so the lock image stays until the counter is
						// updated and the blink handler's per-second redraw picks that up.
						showStampsInline();

						// Leaves a reward flag in IntentManager under snsReward for later reading.
						IntentManager.getInstance().setValue("snsReward", 1);

						SoundPlayer.getInstance(getApplication()).playSound(0);
						IntentManager.getInstance().openActivity(SNSEventPopup.this, "TwitterPopup", 6);
					}
					break;
				case R.id.FacebookBtn:
					if (!(RuntimeState.feedCheckCount == 3) || RuntimeState.feedPayoutCount != 0)
						if (!(RuntimeState.feedCheckCount == 6) || RuntimeState.feedPayoutCount != 1)
							if (!(RuntimeState.feedCheckCount == 9) || RuntimeState.feedPayoutCount != 2)
								break;

					// Unlike the Twitter path, there is no addRecord check here: once the pair
					// gate passes, the overlay closes, snsReward is set and the sound plays before
					// postFeed is called.
					snsCompleted = true;
					findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
					findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);

					showStampsInline();

					IntentManager.getInstance().setValue("snsReward", 1);

					SoundPlayer.getInstance(getApplication()).playSound(0);
					// A new FacebookShareHelper is built for each click with this activity, and
					// postFeed starts the share.
					FacebookShareHelper fbHelper = new FacebookShareHelper(SNSEventPopup.this);
					fbHelper.postFeed();
					break;
				case R.id.SNSClose:
					// Closing hides the overlay and redraws without setting snsReward, so the
					// counters stay as they were and the same slot can be tapped to reopen the
					// overlay.
					snsCompleted = true;
					findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
					findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
					findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);

					showStampsInline();
					break;
				case R.id.OKBtn:
					// Finishes this popup first and then asks IntentManager to return to the
					// previous screen; both calls receive this activity.
					IntentManager.getInstance().finishActivity(SNSEventPopup.this);
					IntentManager.getInstance().backToPrevious(SNSEventPopup.this);
					break;
				}
			} catch (JsonException e) {
			}
		}
	};

	/**
	 * Returns the resumed popup or null; callers need a null check, since onPause clears the
	 * field.
	 */
	public static SNSEventPopup getInstance() {
		return instance;
	}

	/**
	 * Volatile because BlinkThread reads it from a background thread; onDestroy setting it to null
	 * is what ends that thread's loop.
	 */
	private volatile Handler blinkHandler;

	// Registers the click and touch listeners and hides the slots that are revealed later
	private void setupSlotsInline() {
		ImageButton slot1 = (ImageButton) findViewById(R.id.Slot1);
		slot1.setOnClickListener(slotClickListener);
		slot1.setOnTouchListener(emptyTouchListener);
		// INVISIBLE rather than GONE keeps each hidden slot's space in the layout, so the board
		// does not shift when showStampsInline reveals it.
		slot1.setVisibility(View.INVISIBLE);
		ImageButton slot2 = (ImageButton) findViewById(R.id.Slot2);
		slot2.setOnClickListener(slotClickListener);
		slot2.setOnTouchListener(emptyTouchListener);
		slot2.setVisibility(View.INVISIBLE);
		// Feed slots 3, 6 and 9 keep their layout visibility; this class never changes it and only
		// swaps their images.
		ImageButton slot3 = (ImageButton) findViewById(R.id.Slot3);
		slot3.setOnClickListener(slotClickListener);
		slot3.setOnTouchListener(emptyTouchListener);
		ImageButton slot4 = (ImageButton) findViewById(R.id.Slot4);
		slot4.setOnClickListener(slotClickListener);
		slot4.setOnTouchListener(emptyTouchListener);
		slot4.setVisibility(View.INVISIBLE);
		ImageButton slot5 = (ImageButton) findViewById(R.id.Slot5);
		slot5.setOnClickListener(slotClickListener);
		slot5.setOnTouchListener(emptyTouchListener);
		slot5.setVisibility(View.INVISIBLE);
		ImageButton slot6 = (ImageButton) findViewById(R.id.Slot6);
		slot6.setOnClickListener(slotClickListener);
		slot6.setOnTouchListener(emptyTouchListener);
		ImageButton slot7 = (ImageButton) findViewById(R.id.Slot7);
		slot7.setOnClickListener(slotClickListener);
		slot7.setOnTouchListener(emptyTouchListener);
		slot7.setVisibility(View.INVISIBLE);
		ImageButton slot8 = (ImageButton) findViewById(R.id.Slot8);
		slot8.setOnClickListener(slotClickListener);
		slot8.setOnTouchListener(emptyTouchListener);
		slot8.setVisibility(View.INVISIBLE);
		ImageButton slot9 = (ImageButton) findViewById(R.id.Slot9);
		slot9.setOnClickListener(slotClickListener);
		slot9.setOnTouchListener(emptyTouchListener);
		// The OK, share and close buttons go to the same click listener, which tells them apart by
		// id.
		ImageButton okButton = (ImageButton) findViewById(R.id.OKBtn);
		okButton.setOnClickListener(slotClickListener);
		okButton.setOnTouchListener(emptyTouchListener);
		ImageButton twitterButton = (ImageButton) findViewById(R.id.TwitterBtn);
		twitterButton.setOnClickListener(slotClickListener);
		twitterButton.setOnTouchListener(emptyTouchListener);
		ImageButton facebookButton = (ImageButton) findViewById(R.id.FacebookBtn);
		facebookButton.setOnClickListener(slotClickListener);
		facebookButton.setOnTouchListener(emptyTouchListener);
		ImageButton closeButton = (ImageButton) findViewById(R.id.SNSClose);
		closeButton.setOnClickListener(slotClickListener);
		closeButton.setOnTouchListener(emptyTouchListener);
	}

	/**
	 * Fills the board and overlay texts from the string table; a JsonException from any lookup
	 * skips every text after it. DescriptionText formats feedRewardTotal into its string, and each
	 * feed slot's label shows feedRewardCoupon with a plus sign.
	 */
	private void setupTextInline() {
		try {
			((TextView) findViewById(R.id.TitleText)).setText(AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_TITLE"));
			((TextView) findViewById(R.id.DescriptionText))
					.setText(String.format(AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_DESC"), RuntimeState.feedRewardTotal));
			// The L in 1000L makes the conversion below long arithmetic, so a seconds count whose
			// millisecond value exceeds the int range still converts correctly.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			// event period is stored in seconds
			((TextView) findViewById(R.id.DateText))
					.setText(AppContext.getInstance().stringTable.getString("SNS_EVENT_MAIN_DATE") + format.format(RuntimeState.startTime * 1000L) + " - "
							+ format.format(RuntimeState.endTime * 1000L));
			((TextView) findViewById(R.id.SNSTitleText)).setText(AppContext.getInstance().stringTable.getString("SNS_EVENT_FEED_TITLE"));
			((TextView) findViewById(R.id.SNSDescriptionText)).setText(AppContext.getInstance().stringTable.getString("SNS_EVENT_FEED_DESC"));
			((TextView) findViewById(R.id.Slot3Text)).setText("+ " + Integer.toString(RuntimeState.feedRewardCoupon));
			((TextView) findViewById(R.id.Slot6Text)).setText("+ " + Integer.toString(RuntimeState.feedRewardCoupon));
			((TextView) findViewById(R.id.Slot9Text)).setText("+ " + Integer.toString(RuntimeState.feedRewardCoupon));
		} catch (JsonException e) {
		}
	}

	// Reveals the reached slots and sets the stamp images of the feed slots
	private void showStampsInline() {
		// Slots are revealed cumulatively. Each normal slot appears once feedCheckCount passes its
		// number, for example feedCheckCount 5 reveals slots 1, 2, 4 and 5.
		if (RuntimeState.feedCheckCount > 0)
			findViewById(R.id.Slot1).setVisibility(View.VISIBLE);
		// Worked example: feedCheckCount 6 with feedPayoutCount 1 reveals slots 1, 2, 4 and 5,
		// sets Slot3 to clear, Slot6 to lock and Slot9 to now, and leaves slots 7 and 8 hidden.
		if (RuntimeState.feedCheckCount > 1)
			findViewById(R.id.Slot2).setVisibility(View.VISIBLE);
		// At this slot's own value the image depends on whether its reward is still unclaimed
		// (feedPayoutCount 0). Below it the image shows the "now" state, and above it the "clear" state.
		if (RuntimeState.feedCheckCount == 3)
			((ImageButton) findViewById(R.id.Slot3))
					.setImageResource(RuntimeState.feedPayoutCount == 0 ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_clear);
		if (RuntimeState.feedCheckCount > 3) {
			((ImageButton) findViewById(R.id.Slot3)).setImageResource(R.drawable.result_stamp_gold_clear);
			findViewById(R.id.Slot4).setVisibility(View.VISIBLE);
		} else if (RuntimeState.feedCheckCount < 3) {
			((ImageButton) findViewById(R.id.Slot3)).setImageResource(R.drawable.result_stamp_gold_now);
		}
		if (RuntimeState.feedCheckCount > 4)
			findViewById(R.id.Slot5).setVisibility(View.VISIBLE);
		if (RuntimeState.feedCheckCount == 6)
			((ImageButton) findViewById(R.id.Slot6))
					.setImageResource(RuntimeState.feedPayoutCount == 1 ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_clear);
		if (RuntimeState.feedCheckCount > 6) {
			((ImageButton) findViewById(R.id.Slot6)).setImageResource(R.drawable.result_stamp_gold_clear);
			findViewById(R.id.Slot7).setVisibility(View.VISIBLE);
		} else if (RuntimeState.feedCheckCount < 6) {
			((ImageButton) findViewById(R.id.Slot6)).setImageResource(R.drawable.result_stamp_gold_now);
		}
		// Nothing in this method hides a slot, so it relies on setupSlotsInline having hidden the
		// normal slots first; a lower counter after a higher one leaves revealed slots visible.
		if (RuntimeState.feedCheckCount > 7)
			findViewById(R.id.Slot8).setVisibility(View.VISIBLE);
		if (RuntimeState.feedCheckCount == 9)
			((ImageButton) findViewById(R.id.Slot9))
					.setImageResource(RuntimeState.feedPayoutCount == 2 ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_clear);
		if (RuntimeState.feedCheckCount > 9) {
			((ImageButton) findViewById(R.id.Slot9)).setImageResource(R.drawable.result_stamp_gold_clear);
		} else if (RuntimeState.feedCheckCount < 9) {
			((ImageButton) findViewById(R.id.Slot9)).setImageResource(R.drawable.result_stamp_gold_now);
		}
	}

	@Override
	public final void c() {
		// Replaces the AdView's content with an AdBannerBuilder banner, but only when
		// showAd.
		adView.removeAllViews();
		// adView stays emptied; the new banner is added to the adview layout that contains it, not
		// into adView itself.
		if (GameConstants.showAd) {
			((RelativeLayout) findViewById(R.id.adview)).addView(AdBannerBuilder.create(this));
		}
	}

	/**
	 * Empty, so this ad-listener callback has no effect on the popup.
	 */
	@Override
	public final void a() {

	}

	@Override
	public void onBackPressed() {
		// Only defers to the base class; the popup has no back handling of its own.
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any use of it during the base class's onCreate
		// already sees 1.
		registerMode = 1;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_result_sns_event);

		if (GameConstants.showAd) {
			// Only the KR setting uses the Cauly manager and an AdView pinned to the bottom of the
			// adview layout; any other value gets an AdBannerBuilder banner.
			if (EnvConfig.getString("pp_local").equals("KR")) {
				// tapsonic 바닥에 배너 위치할 때.
				adManager = new com.cauly.android.ad.g();
				adManager.a();

				adManager.a(
						"CAULY_APP_CODE",
						"cpc",
						"all",
						"all",
						"off",
						"default",
						"no",
						30,
						true
						);

				adView = new AdView(this);
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adView.setVisibility(View.VISIBLE);
				// This activity is the ad listener, so the ad view reports back through this
				// class's h methods, c and a.
				adView.setAdListener(SNSEventPopup.this);

				((RelativeLayout) findViewById(R.id.adview)).addView(adView, relativeParams);
			} else {
				((RelativeLayout) findViewById(R.id.adview)).addView(AdBannerBuilder.create(this));
			}
		}

		// Handler() binds to the looper of the thread running onCreate, the main thread, so
		// handleMessage may touch views although its message comes from refreshThread.
		// setupSlotsInline must run before showStampsInline, since it hides the normal slots that
		// showStampsInline then reveals.
		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				setupSlotsInline();
				setupTextInline();

				// snsCompleted starts true, so the first refresh hides the overlay; only AllClear
				// depends on the counters here, showing once feedPayoutCount is 3.
				findViewById(R.id.AllClear).setVisibility((RuntimeState.feedPayoutCount == 3) ? View.VISIBLE : View.GONE);
				findViewById(R.id.EventBGAlpha).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.SNSFeedBG).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.SNSTitleText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.SNSDescriptionText).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.TwitterBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.FacebookBtn).setVisibility(snsCompleted ? View.GONE : View.VISIBLE);
				findViewById(R.id.SNSClose).setVisibility(!snsCompleted ? View.VISIBLE : View.GONE);

				showStampsInline();
			}
		};

		// Sends a single message and ends; the setup therefore runs as a queued main-thread
		// message after onCreate returns, not inside it.
		Thread refreshThread = new Thread() {
			public void run() {
				if (refreshHandler != null)
					refreshHandler.sendEmptyMessage(0);
			}
		};
		// Daemon, so this thread never keeps the VM alive on its own; the same holds for
		// BlinkThread.
		refreshThread.setDaemon(true);
		refreshThread.start();

		blinkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// While the popup shows, the board follows the stamps a share has claimed since (the reward comes after it).
				if (SNSEventPopup.instance == SNSEventPopup.this)
					showStampsInline();
				// getSeconds is the seconds field of the current time, so visible flips about once
				// a second: at second 14 the slot shows lock, at 15 click.
				boolean visible = (((new Date()).getSeconds() % 2) == 0);
				// Only the first matching counter pair is animated. Its image overrides the one
				// showStampsInline just set, and with no match the board stays as drawn.
				if ((RuntimeState.feedCheckCount == 3) && RuntimeState.feedPayoutCount == 0) {
					ImageButton btn = ((ImageButton) findViewById(R.id.Slot3));
					if (btn != null)
						btn.setImageResource(visible ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_click);
				} else if ((RuntimeState.feedCheckCount == 6) && RuntimeState.feedPayoutCount == 1) {
					ImageButton btn = ((ImageButton) findViewById(R.id.Slot6));
					if (btn != null)
						btn.setImageResource(visible ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_click);
				} else if ((RuntimeState.feedCheckCount == 9) && RuntimeState.feedPayoutCount == 2) {
					ImageButton btn = ((ImageButton) findViewById(R.id.Slot9));
					if (btn != null)
						btn.setImageResource(visible ? R.drawable.result_stamp_gold_lock : R.drawable.result_stamp_gold_click);
				}
			}
		};

		Thread BlinkThread = new Thread() {
			public void run() {
				// Checks the field before and after each one-second sleep, since onDestroy may
				// clear it meanwhile; an interrupt only cuts the sleep short and the loop goes on.
				while (blinkHandler != null) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
					if (blinkHandler != null)
						blinkHandler.sendMessage(new Message());
				}
			}
		};
		BlinkThread.setDaemon(true);
		BlinkThread.start();
	}

	@Override
	protected void onDestroy() {
		// Only the KR path created adView, so only that path calls b on it before the activity is
		// torn down.
		if (EnvConfig.getString("pp_local").equals("KR")) {
			if (adView != null) {
				adView.b();
			}
		}
		blinkHandler = null; // the blink thread posts no more to the views released below
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleared only if it still points to this popup, so a newer popup that already registered
		// in its onResume is not wiped.
		if (SNSEventPopup.instance == this)
			SNSEventPopup.instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		SNSEventPopup.instance = this;
	}
}
