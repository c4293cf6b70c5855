/*
 * Plays short sounds from raw resources, each wrapped in a SoundData that holds its own
 * MediaPlayer. The list is static, so all OutSoundPlayer instances share the same loaded sounds.
 * Every call finds its sound by resource ID and uses the first entry that matches; unknown IDs are
 * ignored. LoadSound adds an entry even when that ID is already loaded.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class OutSoundPlayer {
	class SoundData {
		private MediaPlayer mMediaPlayer = null;
		public int mResourceID;
		
		public SoundData( Application v_App, int v_Id ) {
			try {
				mResourceID = v_Id;
				// If creation fails, the player stays null and every later call on this sound does
				// nothing.
				mMediaPlayer = MediaPlayer.create( v_App, v_Id );
			} catch ( Exception e ) {
			}
		}

		public void Play() {
			if ( mMediaPlayer != null ) {
				try {
					// Pausing and seeking to 0 restarts the sound from the beginning when Play is
					// called during playback.
					if( mMediaPlayer.isPlaying() == true )
						mMediaPlayer.pause();
					
					mMediaPlayer.seekTo( 0 );
					mMediaPlayer.start();
				} catch ( Exception e ) {
				}
			}
		}

		public void Pause() {
			if ( mMediaPlayer != null ) {
				mMediaPlayer.pause();
			}
		}

		public void Stop() {
			if ( mMediaPlayer != null ) {
				mMediaPlayer.stop();
				try {
					// A stopped MediaPlayer must be prepared again before start, so Stop leaves it
					// ready for the next Play.
					mMediaPlayer.prepare();
				} catch ( Exception e ) {
				}
			}
		}

		public int IsPlay() {
			return mMediaPlayer == null ? 0 : ( mMediaPlayer.isPlaying() ? 1 : 0 );
		}

		public void Delate() {
			if ( mMediaPlayer != null ) {
				while( mMediaPlayer.isPlaying() == true );
					
				// Release runs only once the loop above sees playback end; ID -1 then marks the
				// entry as released.
				mMediaPlayer.release();
				mMediaPlayer = null;
				mResourceID = -1;
			}
		}
	}

	private static ArrayList<SoundData> mSoundList = new ArrayList<SoundData>();

	public void LoadSound( Application v_App, int v_ResourceID ) {
		SoundData v_SndData = new SoundData( v_App, v_ResourceID );
		mSoundList.add( v_SndData );
	}
	
	public void DeleteAll()
	{
		// Walks from the end so that removing by index never shifts an entry not yet visited.
		for( int i = mSoundList.size(); i > 0; i-- )
		{
			SoundData v_Data = mSoundList.get( i - 1 );
			if( v_Data != null )
			{
				v_Data.Delate();
			}
			
			mSoundList.remove( i - 1 );
		}
		
		mSoundList.clear();
	}

	public int IsPlaying( int v_ResourceID ) {
		// -1 means no sound with this ID is loaded; otherwise the result is 1 while playing and 0
		// when not.
		int v_bResult = -1;

		int v_iCount = _findSameID( v_ResourceID );
		if ( v_iCount < 0 ) {
			return v_bResult;
		}

		SoundData v_Data = mSoundList.get( v_iCount );
		if ( v_Data != null ) {
			v_bResult = v_Data.IsPlay();
		}

		return v_bResult;
	}

	public void PlaySound( int v_ResourceID ) {
		int v_iCount = _findSameID( v_ResourceID );
		if ( v_iCount < 0 ) {
			return;
		}

		SoundData v_Data = mSoundList.get( v_iCount );
		if ( v_Data != null ) {
			v_Data.Play();
		}


	}

	public void PauseSound( int v_ResourceID ) {
		int v_iCount = _findSameID( v_ResourceID );
		if ( v_iCount < 0 ) {
			return;
		}

		SoundData v_Data = mSoundList.get( v_iCount );
		if ( v_Data != null ) {
			v_Data.Pause();
		}
	}

	public void StopSound( int v_ResourceID ) {
		int v_iCount = _findSameID( v_ResourceID );
		if ( v_iCount < 0 ) {
			return;
		}

		SoundData v_Data = mSoundList.get( v_iCount );
		if ( v_Data != null ) {
			v_Data.Stop();
		}
	}

	private int _findSameID( int v_ResourceID ) {
		int i;

		for ( i = 0; i < mSoundList.size(); ++i ) {
			SoundData v_Data = mSoundList.get( i );
			if ( v_ResourceID == v_Data.mResourceID ) {
				return i;
			}
		}

		return -1;
	}
}
