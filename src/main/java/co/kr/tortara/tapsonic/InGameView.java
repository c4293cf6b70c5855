/*
 * Runs a song's play screen. The content is a GameView drawing through a GameRenderer, and touches
 * are forwarded to a TouchHandler. onStart pauses background music and flags it as in-game; finish
 * clears that flag, so each exit path restores it. Window focus and onResume pause and resume the
 * game view. goToMainView, showResultView and showMusicResult share one ending: they record a
 * result with PlaySettings.saveResult, store the next screen's name in GameConstants.currentView,
 * open "InGameBridgeView" and then finish. In gameMode 1, nonstopCount counts songs 0, 1, 2 and
 * the call with count 2 closes the run and resets it.
 */
package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.ingame.GameRenderer;
import co.kr.tortara.ingame.GameView;
import co.kr.tortara.ingame.TouchHandler;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.ProcessScanner;

public class InGameView extends BaseActivity {
	final private int viewMode = 2;

	private GameView gameView = null;
	private TouchHandler touchHandler;
	
	/**
	 * Vibrates for 100 ms through the system vibrator service.
	 */
	public void vibrate(){
		Vibrator mVibrator                        =   (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mVibrator.vibrate(100);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both base-class flags are assigned before super.onCreate so they are in place while it
		// runs.
		clearViewsOnDestroy = false;
		enabledFlag = false;

		
		super.onCreate(savedInstanceState);
		
		
		gameView = new GameView(this);
		gameView.setRenderer(this, new GameRenderer());
		setContentView(gameView);		


		// The handler is created after the view, and every touch from onTouchEvent goes through
		// it.
		touchHandler = new TouchHandler();
	}
	

	@Override
	protected void onDestroy() {
		// The touch handler is cleared first, and the view is released only if it exists. Both
		// fields are nulled so later calls see them as gone.
		touchHandler.clear();
		touchHandler = null;

		if (gameView != null) {
			gameView.release();
			gameView = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The view is resumed only if it exists. onWindowFocusChanged may also resume it when
		// focus returns.
		if(gameView != null)
			gameView.resume();

		ProcessScanner.scan();
	}		
	
	@Override
	protected void onStart() {
		super.onStart();
		BgmPlayer.getInstance().pause();
		
		BgmPlayer.getInstance().setInGame(true);	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;

		// Locks on the event object while the handler reads it, so other code holding that lock
		// waits for it.
		synchronized (event) {
			handled = touchHandler.onTouchEvent(event);
		}

		return handled;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Pauses on focus loss, which shows the menu; when focus returns without a pause of the
		// activity (the notification shade), the loop runs again with the menu waiting.
		if(!hasFocus && gameView != null) {
			gameView.pause();
		} else if(gameView != null) {
			gameView.resume();
		}
	    super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Records all counters as zero, keeping only song_id, accuracy and measure, and sends the
	 * bridge toward "MainView".
	 */
	public void goToMainView(int accuracy, int measure, int song_id){

		PlaySettings.saveResult(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				song_id, accuracy, measure);
		GameConstants.currentView = "MainView";
		IntentManager.getInstance().openView(this, "InGameBridgeView");	
		IntentManager.getInstance();
		IntentManager.finishWithTransition(InGameView.this);
	}

	public void showResultView(int perfectCount2, int greatCount2,
			int goodCount2, int normalCount2, int badCount2, int missCount2,
			int maxCombo2, int scoreCount2, int sScorePoint, int needEnergy,
			int nonstopBonusScore, float energyBonusPercent, int song_id, int accuracy, int measure ) {
		
		// In mode 0 the raw figures are saved here, and then saved again after the switch, using
		// the PlaySettings fields and rank.
		switch(GameConstants.gameMode){
			case 0:		
				GameConstants.currentView = "SingleResultView";				
				PlaySettings.saveResult(perfectCount2, greatCount2, goodCount2,
									normalCount2, badCount2, missCount2, maxCombo2,
									scoreCount2, sScorePoint, needEnergy, nonstopBonusScore,
									energyBonusPercent, song_id, accuracy, measure);
				break;
			case 1:
				// The nonstop run totals every judgement count across songs and keeps the largest
				// combo seen.
				PlaySettings.normalCount += normalCount2;
				PlaySettings.goodCount += goodCount2;
				PlaySettings.greatCount += greatCount2;
				PlaySettings.perfectCount += perfectCount2;
				PlaySettings.badCount += badCount2;
				PlaySettings.missCount += missCount2;
				
				if (PlaySettings.maxCombo < maxCombo2)
					PlaySettings.maxCombo =maxCombo2;
				
				// The run's score so far is added: the saveResult call after the switch keeps the
				// accumulated score.
				scoreCount2 += GameConstants.totalScore;
				GameConstants.totalScore = scoreCount2;
				GameConstants.totalBonus += nonstopBonusScore;
				GameConstants.lastCombo = maxCombo2;
				GameConstants.lastStage = needEnergy;

				// The third song (count 2) sets the rank and resets the run. For example, 95 hits
				// of 100 judged notes gives 0.95 and rank 4; 100 of 100 gives 5; 39 of 100 gives
				// 0. If no notes were judged, 0/0 gives NaN, every comparison is false and rank is
				// 0.
				if (GameConstants.nonstopCount == 2) {
					// Rank from the share of hit notes among all judged notes
					int totalCount = PlaySettings.normalCount + PlaySettings.goodCount + PlaySettings.greatCount
							+ PlaySettings.perfectCount + PlaySettings.badCount + PlaySettings.missCount;
					float hitRatio = (float) (PlaySettings.normalCount + PlaySettings.goodCount
							+ PlaySettings.greatCount + PlaySettings.perfectCount) / totalCount;
					if (hitRatio == 1.0) {
						PlaySettings.rank = 5;
					} else if (hitRatio >= 0.95F && hitRatio < 1.0F) {
						PlaySettings.rank = 4;
					} else if (hitRatio >= 0.9F && hitRatio < 0.95F) {
						PlaySettings.rank = 3;
					} else if (hitRatio >= 0.7F && hitRatio < 0.9F) {
						PlaySettings.rank = 2;
					} else if (hitRatio >= 0.4F && hitRatio < 0.7F) {
						PlaySettings.rank = 1;
					} else {
						PlaySettings.rank = 0;
					}
					GameConstants.nonstopCount = 0;
					GameConstants.currentView = "NonstopResultView";
					break;
				}
				// After the first and second songs the count grows by one and the next screen is
				// "NonstopNextView".
				GameConstants.nonstopCount++;
				GameConstants.currentView = "NonstopNextView";
				break;
		}
		
		// In mode 1, scoreCount2 now holds the accumulated run score, not just this song's score.
		PlaySettings.saveResult(PlaySettings.perfectCount, PlaySettings.greatCount, PlaySettings.goodCount,
				PlaySettings.normalCount, PlaySettings.badCount, PlaySettings.missCount, PlaySettings.maxCombo,
				scoreCount2, PlaySettings.rank, needEnergy, nonstopBonusScore, energyBonusPercent, song_id, accuracy,
				measure);						
		
		IntentManager.getInstance().openView(this, "InGameBridgeView");	
		IntentManager.getInstance();
		IntentManager.finishWithTransition(InGameView.this);
	}

	public void showMusicResult(int needEnergy, int song_id, int accuracy, boolean b){
	
		// The money value sits in the needEnergy slot; needEnergy goes last.
		PlaySettings.saveResult(0, 0, 0, 0, 0, 0, 0,
				0, 0, ApiClient.getInstance().getMoney(), 0, 0, song_id, accuracy, needEnergy);									
		
		switch(GameConstants.gameMode){
		case 0:
			// The flag b is passed to the next screen as "GameOver", with true as 1 and false as
			// 0.
			IntentManager.getInstance().putExtra("GameOver", (b ? 1 : 0));
			GameConstants.currentView = "SingleMusicView";
			break;
		case 1:
			GameConstants.currentView = "NonstopMusicView";
			
			// The nonstop count advances here too, in the same 0→1→2→0 cycle as showResultView.
			if(GameConstants.nonstopCount == 2)
				GameConstants.nonstopCount = 0;
			else
				GameConstants.nonstopCount++;
			
			break;
		}
		
		IntentManager.getInstance().openView(this, "InGameBridgeView");	
		IntentManager.getInstance();
		IntentManager.finishWithTransition(InGameView.this);		
	}

	/**
	 * The empty body swallows the back key during play.
	 */
	@Override
	public void onBackPressed() {
	}	

	@Override
	public void finish() {
		// Clearing the in-game flag here covers all three exit methods, since each ends in
		// finishWithTransition.
		BgmPlayer.getInstance().setInGame(false);
		super.finish();
	}
}
