/*
 * Plays the game's short sound effects through one shared SoundPool. getInstance stores the
 * application used for loading, so it must be called before the first play. The first playSound
 * loads fifteen samples into slots 0 to 14, and the ids of recent streams are kept in a ring of
 * 15.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

import com.brareno.ui.R;

import java.util.HashMap;

public final class SoundPlayer {
	private static Application context;

	static boolean loaded=false;
	public static SoundPlayer instance;

	private HashMap<Integer, Integer> soundIds;
	private SoundPool soundPool;
	private int[] streamIds = new int[15];
	private int nextStream = 0;
	
	/**
	 * Every call replaces the stored application, even when the instance already exists.
	 */
	public static SoundPlayer getInstance( Application application )
	{
		if( instance == null )
			instance = new SoundPlayer(); 
		
		context = application;
		return instance;
	}
	
	public final void loadSounds()
	{
		soundPool = new SoundPool( 15, AudioManager.STREAM_MUSIC, 0 );
		soundIds = new HashMap<Integer, Integer>();
		
		// load returns a sample id at once while decoding goes on in the background; slots 1 and 2
		// hold the same file.
		soundIds.put( 0, soundPool.load( context, R.raw.decide, 1 ) );
		soundIds.put( 1, soundPool.load( context, R.raw.cancel_back, 1 ) );
		soundIds.put( 2, soundPool.load( context, R.raw.cancel_back, 1 ) );
		soundIds.put( 3, soundPool.load( context, R.raw.mode_select_narr, 1 ) );
		soundIds.put( 4, soundPool.load( context, R.raw.single_narr, 1 ) );
		soundIds.put( 5, soundPool.load( context, R.raw.nonstop_narr, 1 ) );
		soundIds.put( 6, soundPool.load( context, R.raw.song_select_narr, 1 ) );
		soundIds.put( 7, soundPool.load( context, R.raw.screen_move, 1 ) );
		soundIds.put( 8, soundPool.load( context, R.raw.result_newrecord, 1 ) );
		soundIds.put( 9, soundPool.load( context, R.raw.result_cleared_narr, 1 ) );
		soundIds.put( 10, soundPool.load( context, R.raw.game_start, 1 ) );
		soundIds.put( 11, soundPool.load( context, R.raw.premium_buy, 1 ) );
		soundIds.put( 12, soundPool.load( context, R.raw.roulette_roll, 1 ) );
		soundIds.put( 13, soundPool.load( context, R.raw.itemget_normal, 1 ) );
		soundIds.put( 14, soundPool.load( context, R.raw.itemget_special, 1 ) );
		loaded=true;
	}

	public final void playSound(int sound) {
		if(!loaded) loadSounds();
		
		// Slots 0, 1, 2, 8 and 9 play over whatever is running; every other slot first stops the
		// last 15 streams played.
		if( sound != 0 && sound != 1 && sound != 2 && sound != 8 && sound != 9 )
		{
			for( int x =0; x < 15; x++)
			{
				soundPool.stop( streamIds[x] );
			}
		}
		// sound must be a slot from 0 to 14; any other value gets null from the map, which fails
		// on unboxing.
		streamIds[nextStream] = soundPool.play(soundIds.get(sound), 1, 1, 0, 0, 1);
		// Wraps from 14 back to 0, so the 16th play overwrites the first stored id.
		nextStream = (nextStream + 1) % streamIds.length;
	}

}
