/*
 * Singleton for point purchases and for the shop page. loadShopContent asks PPImpl for the product
 * list, whose success callback replaces products. It then requests the game config for category
 * "shop" and compares its point_shop_zip version with the one saved in HighScoreStore; when they
 * differ, or the popup page is not on disk, it downloads the bundle and unzips it into the data
 * directory. showPurchaseDialog looks the product up in that list and shows a confirm dialog whose
 * OK button opens the purchase with a key from buildPurchaseKey.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.tapsonic.AppContext;
import co.kr.tortara.tapsonic.HighScoreStore;
import co.kr.tortara.util.ApiRequest;
import co.kr.tortara.util.Base642;
import co.kr.tortara.util.FileManager;

import com.brareno.core.ApiCallback;
import com.brareno.core.model.AppProduct;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PointShop {
	public static PointShop instance;
	private ProgressDialog m_Dialog;

	private String popupUrl = "";
	private String zipUrl = "";
	private String serverBaseUrl = "";

	/** Empty until the platform's product list arrives (a purchase asked before then finds no product). */
	List<AppProduct> products = new ArrayList<AppProduct>();

	private String pointShopZipVersion = "";

	/**
	 * The message sits in a centered layout, and OK and Cancel share one listener that tells them
	 * apart by the button id. If a string lookup throws, the buttons not yet added are left off
	 * the dialog.
	 */
	private static AlertDialog buildDialog(Context context, String title,
			String message, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);

		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setGravity(Gravity.CENTER);

		TextView dialogMessage = new TextView(context);
		dialogMessage.setText(message);
		dialogMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		dialogMessage.setPadding(20, 20, 20, 20);
		dialogMessage.setTextSize(16);

		dialogLayout.addView(dialogMessage);
		dialog.setView(dialogLayout);

		try {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, AppContext.getInstance().stringTable
					.getString("PP_PAYMENT_DIALOG_OK"), listener);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AppContext.getInstance().stringTable
					.getString("PP_PAYMENT_DIALOG_CANCEL"), listener);
		} catch (Exception e) {
		}
		return dialog;
	}

	public static PointShop getInstance() {
		if (instance == null)
			instance = new PointShop();
		return instance;
	}

	/**
	 * Fills the format string with the product name and with the price and currency joined into
	 * one argument. Returns null if the lookup or the formatting throws.
	 */
	private static String buildPaymentMessage(AppProduct product) {
		String message = null;
		try {
			message = AppContext.getInstance().stringTable.getString("PP_PAYMENT_DIALOG");
			message = String.format(message, product.getProductName(), product
					.getPriceVat()
					+ product.getCurrency());
		} catch (Exception e) {
		}
		return message;
	}

	/**
	 * The products are those loadShopContent's callback received (none before it answers). The
	 * progress dialog is dismissed only when a product with a matching id is found.
	 */
	public final void showPurchaseDialog(final Activity activity,
			final int productId, final int gateway, final String payload) {
		// m_Dialog is replaced on every call. The loop does not stop at the first match, so a list
		// holding the same id twice shows one confirm dialog per match.
		m_Dialog = ProgressDialog.show(activity, "", "Loading. Please wait...", true);
		for (int i = 0; i < products.size(); i++) {
			if (products.get(i).getProductId() == productId) {
				m_Dialog.dismiss();
				try {
					AlertDialog d = buildDialog(activity, AppContext.getInstance().stringTable
							.getString("PP_PAYMENT_TITLE"),
							buildPaymentMessage(products.get(i)),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button starts a purchase. The key is built
									// when the button is clicked, so it carries the session info
									// current at that moment.
									if (DialogInterface.BUTTON_POSITIVE == which) {
										int PmangPointPurchase = 0x385;
										PPImpl.getInstance()
												.openPurchaseProduct(
														activity,
														(long) productId,
														buildPurchaseKey(payload),
														PmangPointPurchase);
									}
								}
							});

					d.show();
				} catch (JsonException ignored) {
				}
			}
		}
	}

	/**
	 * Builds {"sinfo": session info, "pkey": payload}, takes its bytes in the platform default
	 * charset and encodes them with Base642. A failed put leaves that field out.
	 */
	public static String buildPurchaseKey(String payload) {
		JSONObject json = new JSONObject();
		try {
			json.put("sinfo", ApiClient.getInstance().getSessionInfo());
			json.put("pkey", payload);
		} catch (Exception e) {
		}

		return Base642.encode(json.toString().getBytes());
	}

	public final boolean loadShopContent(Application app) {
		boolean result = false;
		// The success callback swaps in the returned list, and errors leave the previous list in
		// place. The config request below runs whether or not this callback has answered yet.
		PPImpl.getInstance().listProducts(new ApiCallback() {
			@Override
			public void onPrepare() {
			}

			@Override
			public void onSuccess(Object _result) {
				List<AppProduct> list = (List<AppProduct>) _result;
				products = list;
			}

			@Override
			public void onError(Throwable error) {
			}

			@Override
			public void onAlreadyRunning() {
			}

		});

		ApiRequest request = new ApiRequest();
		request.open(Natives.NativeGetHostAdderss() + "/game/config");

		// Uses GamePaths.appDataDir, so GamePaths.initPaths must have run first; both the popup
		// page and the zip path live under it.
		serverBaseUrl = GamePaths.appDataDir;

		popupUrl = serverBaseUrl + "/tapsonic_shop/popup_shop_point.html";
		zipUrl = serverBaseUrl + "/file.zip";

		request.addParam("sid", Natives.NativeGetSID());
		request.addParam("category", "shop");

		try {
			JSONObject json = request.requestJson();
			if (json != null) {
				JSONObject api = json.getJSONObject("api");
				JSONObject items = api.getJSONObject("items");
				JSONObject item = items.getJSONObject("item");
				pointShopZipVersion = item.getString("point_shop_zip");

				String currentVersion = pointShopZipVersion;
				AppContext.getInstance();
				HighScoreStore.getInstance();
				String savedVersion = HighScoreStore.getString(app, "PointShopZIP");
				if (savedVersion == null)
					savedVersion = null;

				// Up to date only when the saved version matches and the popup page is on disk
				boolean needUpdate = !(savedVersion != null && savedVersion
						.equals(currentVersion));

				if (!needUpdate) {
					FileManager.getInstance();
					needUpdate = !FileManager.fileExists(popupUrl);
				}

				if (!needUpdate)
					return true;

				// The version is saved only after the unzip succeeds, so a failed download or
				// unzip leaves the old value and the next call tries again.
				FileManager.getInstance().download(pointShopZipVersion, zipUrl);

				if (FileManager.unzip(zipUrl, serverBaseUrl)) {
					AppContext.getInstance();
					HighScoreStore.getInstance();
					HighScoreStore.putString(app, "PointShopZIP",
							pointShopZipVersion);
					result = true;
				}
			}
		} catch (Exception ignored) {
		}

		// True when the content was already current or an update unpacked successfully. False when
		// the config is null, the unzip fails or any step throws.
		return result;
	}

	public final String getPopupUrl() {
		return "file://" + popupUrl;
	}
}
