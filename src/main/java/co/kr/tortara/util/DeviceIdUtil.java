/*
 * Produces a device identifier. It uses the telephony device ID when there is one, and otherwise
 * an MD5 hex of the upper-cased model name joined to the Wi-Fi MAC address. It returns null when
 * neither is available or when any step throws.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceIdUtil {
	public static String getDeviceId3(Application application) {
		String key = null;
		try {
			key = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			
			if( key == null ) {
				String mac = ((WifiManager)application.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				if( mac != null )
					key = md5Hex( android.os.Build.MODEL.toUpperCase() + mac );
			}
		} catch (Exception e) {
			key = null;
		}
		
		return key;
	}

	private static String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes());
            BigInteger bi = new BigInteger(1, hash);
            String key = bi.toString(16);

            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints 31
            // digits and gets one "0" prepended to make 32.
            while (key.length() < 32) {
                key = "0" + key;
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }
	
	
}
