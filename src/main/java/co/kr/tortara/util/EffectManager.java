/*
 * Plays short sound effects from one shared SoundPool, keyed by the EFFECT_ constants 0 to 11.
 * getInstance records the Application used for loading. PlaySound loads all twelve samples on its
 * first call, then stops the previously played stream before starting the new one, so a new effect
 * cuts off the one before it.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import co.kr.tortara.tapsonic.R;

import java.util.HashMap;

public class EffectManager {	 
	public static final int EFFECT_OK = 0;
	public static final int EFFECT_CANCEL = 1;
	public static final int EFFECT_BACK = 2;
	
	public static final int EFFECT_MODE_SELECT = 3;
	public static final int EFFECT_MODE_SINGLE = 4;
	public static final int EFFECT_MODE_NONSTOP = 5;
	public static final int EFFECT_SELECT_SONG = 6;
	
	public static final int EFFECT_SCREEN_MOVE = 7;
	
	public static final int EFFECT_RESULT_NEW_REC = 8;
	public static final int EFFECT_RESULT_CLEAR = 9;
	
	public static final int EFFECT_GAME_START = 10;
	
	public static final int EFFECT_PREMIUM_BUY = 11;
	
	private static Application mApp = null;
	
	private SoundPool mSP;	  
	private HashMap<Integer, Integer> mSPMap;
	private int mLastStreamId = 0;
	
	public static EffectManager effectManager;
	
	/**
	 * The Application is replaced on every call, but because isSet is static the samples are
	 * loaded only once. getInstance must therefore be given a usable Application before the first
	 * PlaySound.
	 */
	public static EffectManager getInstance(Application app){
		if(effectManager == null) effectManager = new EffectManager();
		mApp = app;
		return effectManager;
	}
	
	static boolean isSet = false;
	
	public void setSoundSource() {
		// Allows up to 12 streams at once. PlaySound stops the last played stream before each play.
		mSP = new SoundPool(12, AudioManager.STREAM_MUSIC,0);	  
		mSPMap = new HashMap<Integer, Integer>();
		
		mSPMap.put(EFFECT_OK, mSP.load(mApp, R.raw.decide, 1));
		mSPMap.put(EFFECT_CANCEL, mSP.load(mApp, R.raw.cancel_back, 1));
		// CANCEL and BACK load the same raw resource twice, giving two separate sample ids.
		mSPMap.put(EFFECT_BACK, mSP.load(mApp, R.raw.cancel_back, 1));
		mSPMap.put(EFFECT_MODE_SELECT, mSP.load(mApp, R.raw.mode_select_narr, 1));
		mSPMap.put(EFFECT_MODE_SINGLE, mSP.load(mApp, R.raw.single_narr, 1));
		mSPMap.put(EFFECT_MODE_NONSTOP, mSP.load(mApp, R.raw.nonstop_narr, 1));
		mSPMap.put(EFFECT_SELECT_SONG, mSP.load(mApp, R.raw.song_select_narr, 1));		
		mSPMap.put(EFFECT_SCREEN_MOVE, mSP.load(mApp, R.raw.screen_move, 1));
		mSPMap.put(EFFECT_RESULT_NEW_REC, mSP.load(mApp, R.raw.result_newrecord, 1));
		mSPMap.put(EFFECT_RESULT_CLEAR, mSP.load(mApp, R.raw.result_cleared_narr, 1));
		mSPMap.put(EFFECT_GAME_START, mSP.load(mApp, R.raw.game_start, 1));
		mSPMap.put(EFFECT_PREMIUM_BUY, mSP.load(mApp, R.raw.premium_buy, 1));
		isSet = true;
	}	 
	
	/**
	 * An id outside 0 to 11 makes mSPMap.get return null, and unboxing that null throws
	 * NullPointerException.
	 */
	public void PlaySound(int id) {
		if(isSet == false)
		{
			setSoundSource();
		}
		
		// mLastStreamId starts at 0, and play returns 0 when it fails. A nonzero value is the
		// stream that was played last.
		mSP.stop(mLastStreamId);
		
		// Plays at full left and right volume with priority 0, with no loop so it plays once, and
		// at normal rate 1.
		mLastStreamId = mSP.play(mSPMap.get(id), 1.0f, 1.0f,		   		   
				   0,
				   0,
				   1f);
	}  
}
