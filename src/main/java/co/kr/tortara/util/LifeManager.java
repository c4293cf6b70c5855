/*
 * Keeps the app running in the background by holding a partial wake lock and a Wi-Fi lock.
 * SetLifeExtendModeOn acquires both together and SetLifeExtendModeOff releases both together.
 * Whether mWakeLock is null is the only on/off state, so a call that repeats the current mode does
 * nothing.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class LifeManager 
{
	///////////////////////////////////////////////////////////////////////////////////////
	// Singleton Pattern
	///////////////////////////////////////////////////////////////////////////////////////
	protected static LifeManager mInstance = null;

	public static LifeManager getInstance()
	{
		if( mInstance == null )
			mInstance = new LifeManager();
		
		return mInstance;
	}
	
	protected PowerManager.WakeLock mWakeLock;
	protected WifiManager.WifiLock mWifiLock;
	
	protected LifeManager()
	{
		
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Releases both locks if the object is collected while the mode is still on.
		if( IsLifeExtended() == true )
			SetLifeExtendModeOff();
		
		super.finalize();
	}
	
	public void SetLifeExtendModeOn( Application v_App )
	{
		if( IsLifeExtended() == false )
		{
			PowerManager pm = (PowerManager) v_App.getSystemService( Context.POWER_SERVICE );
			mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "LifeExtender" );
			mWakeLock.acquire();
			
			WifiManager wm = (WifiManager) v_App.getSystemService( Context.WIFI_SERVICE );
			mWifiLock = wm.createWifiLock( "LifeExtender" );
			mWifiLock.setReferenceCounted( true );
			mWifiLock.acquire();
		}
	}
	
	public void SetLifeExtendModeOff()
	{
		if( IsLifeExtended() == true )
		{
			// Nulling both fields after release makes IsLifeExtended return false and lets a later
			// On call acquire fresh locks.
			mWifiLock.release();
			mWifiLock = null;
			
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	public boolean IsLifeExtended()
	{
		return mWakeLock != null;
	}
}
