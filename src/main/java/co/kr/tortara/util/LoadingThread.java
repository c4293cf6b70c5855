/*
 * Runs a list of Code callbacks one after another on its own thread, in the order Add received
 * them. All callbacks must be added before start. ForceStop ends the run before the next callback.
 */
package co.kr.tortara.util;

import java.util.ArrayList;

public class LoadingThread extends Thread {

	/**
	 * Starts as true so that IsForceStop reports stopped before run begins; run clears it.
	 */
	private volatile boolean mStop = true;
	
	private ArrayList<CodeInfo> mCodes = new ArrayList<CodeInfo>();
	
	private class CodeInfo {
		
		final String mSource;
		final int mLine;
		final Code mCode;
		
		public CodeInfo( String v_Source, int v_Line, Code v_Code ) {
			mSource = v_Source;
			mLine = v_Line;
			mCode = v_Code;
		}
	}
	
	public static interface Code {
		
		public void call();
	}
	
	public LoadingThread() {
		
		setName( "Tapsonic LoadingThread" );
	}
	
	public void Add( String v_SourceFileName, int v_Line, Code v_Code ) throws IllegalThreadStateException {
		
		if ( isAlive() ) {
			throw new IllegalThreadStateException( "LoadingThread is Already Running!!!" );
		}
		
		mCodes.add(  new CodeInfo ( v_SourceFileName, v_Line, v_Code ) );
	}
	
	public void ForceStop() {
		mStop = true;
	}

	public boolean IsForceStop() {
		return mStop;
	}
	
	public void run() {
		
		long start = 0;
		
		if ( TapSonicLog.isDebugenabled() ) start = System.currentTimeMillis();
		
		mStop = false;
		
		final int SIZE = mCodes.size();
		for ( int k = 0; k < SIZE; ++k ) {
			
			final CodeInfo CODE = mCodes.get( k );
			
			// The flag is read only between callbacks, so ForceStop never interrupts a callback
			// that is already running.
			if ( !mStop ) {
				CODE.mCode.call();
			} else {
				break;
			}
		}
		if ( TapSonicLog.isDebugenabled() ) {
			
			float sec = ( System.currentTimeMillis() - start ) * 0.001f;
		}
	}
}
