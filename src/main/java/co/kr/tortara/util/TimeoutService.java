package co.kr.tortara.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the game is in the background with its inactivity alarm set. When the alarm goes off,
 * TimeoutAlarm closes every screen of the game and stops the service.
 */
public class TimeoutService extends Service {

	public static final String ACTION_TIMEOUT = "android.intent.action.CO_KR_TORTARA_TAPSONIC_TIMEOUT";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The receiver of the timeout alarm. */
	public static class TimeoutAlarm extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_TIMEOUT.equals(intent.getAction())) {
				IntentManager.getInstance().finishAll();
				context.stopService(new Intent(context, TimeoutService.class));
			}
		}

		/** Cancels the alarm BaseActivity set and stops the service. */
		public static void cancel(Context context) {
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_TIMEOUT), 0x10000000);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
			context.stopService(new Intent(context, TimeoutService.class));
		}
	}
}
