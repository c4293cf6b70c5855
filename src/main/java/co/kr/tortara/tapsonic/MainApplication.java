/*
 * Sets up the whole process at start-up. The native libraries load when the class loads. onCreate
 * then loads the environment, the text table, the leaderboard with auto login and the device id.
 * Last, it sets up an offer SDK chosen by the "pp_local" region: "KR" gets the device id as its
 * user name, and every other region runs the calls below.
 */
package co.kr.tortara.tapsonic;

import android.app.Application;
import android.os.Handler;

import com.tnkfactory.ad.TnkSession;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.util.EnvConfig;

public class MainApplication extends Application {
	
	static
	{
		System.loadLibrary("stlport_shared");
		System.loadLibrary("wrapper");
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Created in onCreate, so it belongs to the main thread, and it is handed to the
		// leaderboard.
		Handler handler = new Handler();
		EnvConfig.loadEnvironment(this);		
		// The game's text table, which every screen reads through AppContext.
		AppContext.getInstance().load(this);
		LeaderboardManager.getInstance().init(getApplicationContext(), handler);
		LeaderboardManager.autoLogin();

		// The device id the calls below hand on.
		ApiClient.getInstance().loadDeviceId(this);
		// Must run after loadDeviceId, since both branches pass the device id on.
		if(EnvConfig.getString("pp_local").equals("KR"))
			TnkSession.setUserName(getApplicationContext(), ApiClient.getInstance().getDeviceId());
		else
		{
			com.tapjoy.e.a(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
			com.tapjoy.e.a();
			com.tapjoy.e.a(ApiClient.getInstance().getDeviceId());
			com.tapjoy.e.a().c();
		}
	}
}
