// Stand-in for the T store billing SDK: every purchase answers unpaid unless a test's own call sets it.
package com.feelingk.iap;

import android.os.Handler;
import android.os.Looper;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {
		void onError(int errorCode, int detailCode);
		void onItemAuthInfo(ItemAuthInfo info);
		void onItemPurchaseComplete();
		Boolean onItemQueryComplete();
		void onItemUseQuery(ItemUse itemUse);
		void onDlgAutoPurchaseInfoCancel();
		void onDlgPurchaseCancel();
		void onDlgError();
		void onPurchaseDismiss();
		void onJuminNumberDlgCancel();
		void onJoinDialogCancel();
		void onWholeQuery(ItemAuth[] itemAuths);
	}

	/** onError's code for a purchase that was not paid. */
	public static final int ERROR_NOT_PAID = 1;

	private static IAPLibSetting setting;
	private static boolean paid;

	/** Keeps the app's settings and listener for the purchases that follow. */
	public static void init(IAPLibSetting appSetting) {
		setting = appSetting;
	}

	/** Only a test sets this: purchases answer paid from then on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Buys a product: the app's own query runs first (it may stop the purchase); then the
	 * listener hears that the purchase completed and the dialog closed, or, unpaid, an error.
	 */
	public static void purchase(String productId) {
		final OnClientListener listener = setting.ClientListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!Boolean.TRUE.equals(listener.onItemQueryComplete()))
					return;
				if (!paid) {
					listener.onError(ERROR_NOT_PAID, 0);
					return;
				}
				listener.onItemPurchaseComplete();
				listener.onPurchaseDismiss();
			}
		});
	}
}
