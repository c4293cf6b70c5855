package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InfoUtil {
	
	/**
	 * Returns the manifest versionName, or null when the package lookup fails.
	 */
	public static String GetAppVersionName( Application v_App )
	{
		String v_AppVersionString = null;
		
		try {
			PackageInfo v_PackageInfo = v_App.getPackageManager().getPackageInfo( v_App.getPackageName(), 0 );
			
			v_AppVersionString = v_PackageInfo.versionName;
		} catch( PackageManager.NameNotFoundException e ) { }
		
		return v_AppVersionString;
	}
	
	/**
	 * 0 : 3G 네트워크 연결 가능
	 * 1 : Wifi 네트워크 연결 가능
	 * 2 : 3G & Wifi 네트워크 연결 가능
	 * -1 : 네트워크 연결 불가능
	 * -2 : 판단 못함
	 * */
	public static int GetNetworkAvailable( Application app )
	{
		// -2 stays when any step throws. A null NetworkInfo, as on a device without that
		// network type, counts as not connected.
		int v_State = -2;
		
		try  {
			ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
		
			// The both-connected case is checked first so that 2 wins over 1 and 0. A network that
			// is still connecting counts as available.
			if( wifiInfo != null && wifiInfo.isConnectedOrConnecting() && mobileInfo != null && mobileInfo.isConnectedOrConnecting() )
			   	v_State = 2;
			else if( wifiInfo != null && wifiInfo.isConnectedOrConnecting() )
				v_State = 1;
			else if( mobileInfo != null && mobileInfo.isConnectedOrConnecting() )
				v_State = 0;
			else
				v_State = -1;
		} catch( Exception e ) { }
		
		return v_State;
	}
	
	/**
	 * True only for MEDIA_MOUNTED. A read-only mount or any exception gives false.
	 */
	public static boolean IsWriteSDCard()
	{
		boolean v_bReturn = false;
		
		try {
			String v_State = android.os.Environment.getExternalStorageState();
			v_bReturn = v_State.equals(android.os.Environment.MEDIA_MOUNTED);
		} catch( Exception e ) { }
		
		return v_bReturn;
	}
}
