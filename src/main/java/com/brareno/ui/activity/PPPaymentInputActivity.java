/*
 * Hosts a payment flow in a WebView and turns what the page reports into this activity's result
 * code and result intent. A controller chosen from the configured payment gateway opens the entry
 * page. The page talks back through a JavaScript bridge whose setData calls parse a URL-encoded
 * key=value string into currentResultCode and, on success, a product intent. WebView callbacks and
 * bridge calls drive a loading dialog, a 14-second timeout and the current pageType, which
 * together decide how back presses and errors behave. finish always reports
 * currentResultCode.resCode with resultIntent.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPPaymentInputActivity extends PPBaseActivity {
	WebView webView = null;

	private final int DIAG_LOADING = 888;
	/**
	 * Offset from DIAG_LOADING so the two managed dialog ids differ.
	 */
	private final int DIAG_ERROR = DIAG_LOADING + 2;

	/**
	 * Stays ERR until a page result is parsed, so closing before any result reports resCode 0.
	 */
	ResultCode currentResultCode = ResultCode.ERR;
	Intent resultIntent = null;
	final String FIELD_CODE = "code";

	/**
	 * True between page start and page finish or timeout; while set, shouldOverrideUrlLoading
	 * swallows every navigation.
	 */
	final AtomicBoolean isLoading = new AtomicBoolean(false);

	enum PageType {
		/**
		 * backType picks how onBackPressed acts on the page; isCancelable says whether back may
		 * leave while the page is still loading.
		 */
		TERMS(BackType.WEB, true), HOME(BackType.APP, false), CHECK(BackType.APP, false), RESULT(
				BackType.APP, true);
		private PageType(BackType backType, boolean isCancelable) {
			this.backType = backType;
			this.isCancelable = isCancelable;
		}

		BackType backType;
		boolean isCancelable;
	}

	enum BackType {
		NONE, APP, WEB;
	}

	/**
	 * OK carries -1, the value of Activity.RESULT_OK, and ERR carries 0, the value of
	 * RESULT_CANCELED.
	 */
	private enum ResultCode {
		ERR("ERR", 0),
		ERR_MOBILE_GAMEAUTH("API_ERR_MOBILE_GAMEAUTH", 1123901),
		OK("API_OK", -1), // RESULT_OK
		UNKNOWN("UNKNOWN", 1123900);

		ResultCode(String codeValue, int resCode) {
			this.codeValue = codeValue;
			this.resCode = resCode;
		}

		String codeValue;
		int resCode;

		/**
		 * Matches by prefix in declaration order, so "API_OK&x" gives OK;
		 * "API_ERR_MOBILE_GAMEAUTH..." does not start with "ERR", so it reaches its own constant.
		 * Null or an unmatched value gives UNKNOWN.
		 */
		static ResultCode getResultCodeByCodeValue(String codeValue) {
			if (codeValue != null) {
				for (ResultCode code : ResultCode.values()) {
					if (codeValue.startsWith(code.codeValue)) {
						return code;
					}
				}
			}
			return UNKNOWN;
		}
	}

	protected int getContentViewId() {
		return R.layout.pp_payment;
	}

	/**
	 * Registered under CUSTOM_URL_SCHEME, so page script calls these methods by that name. WebView
	 * runs them off the UI thread, which is why view and dialog work is posted with runOnUiThread.
	 */
	private class CustomBridge {

		/**
		 * Passing a "javascript:" URL here runs that script in the page.
		 */
		public void loadScript(final String script) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(script);
				}
			});
		}

		public void setData(String params) {
			setData(false, params);
		}

		/**
		 * The parsed result is stored before finish, because finish reads currentResultCode and
		 * resultIntent to set the activity result.
		 */
		public void setData(boolean isFinish, String params) {
			processResult(params);
			if (isFinish) {
				finish();
			}
		}

		public void close() {
			finish();
		}

		public void loadingStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startLoading();
				}
			});
		}

		public void loadingStop() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopLoading(null);
				}
			});
			setResult(RESULT_CANCELED);
		}

	}

	/**
	 * If decoding fails, the raw string is parsed instead. The code is set to UNKNOWN before
	 * parsing, so a parse failure reports UNKNOWN rather than the earlier value. Only an OK code
	 * builds resultIntent.
	 */
	private void processResult(String resultStr) {
		Log.d("pplus_temp", "html result:" + resultStr);
		String decodedResultStr = resultStr;
		try {
			decodedResultStr = URLDecoder.decode(resultStr, "utf-8");
		} catch (Throwable e) {
			if (PPCore.isLoggable(LogLevel.WARN)) {
				Log.w("pplus", "payment result decode failed", e);
			}
		}
		currentResultCode = ResultCode.UNKNOWN;
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			resultMap = generateResultParamMap(decodedResultStr);
			currentResultCode = ResultCode.getResultCodeByCodeValue(resultMap
					.get(FIELD_CODE));
		} catch (Throwable e) {
			if (PPCore.isLoggable(LogLevel.WARN)) {
				Log.w("pplus", "payment result parsing failed", e);
			}
		}
		if (currentResultCode == ResultCode.OK) {
			resultIntent = generateResultIntent(resultMap);
		}
	}

	private Intent generateResultIntent(HashMap<String, String> resultMap) {
		Intent i = new Intent();
		ProductBase p = getResult(resultMap);
		i.putExtra("data", p);
		return i;
	}

	/**
	 * The map starts with code=ERR, so input without a code field maps to ERR. Example:
	 * "code=API_OK&tid=&x=null&y" keeps only code=API_OK, because an empty value, the text "null"
	 * and a missing '=' are all skipped. The limit of 2 keeps any later '=' inside the value.
	 */
	private HashMap<String, String> generateResultParamMap(String s) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FIELD_CODE, ResultCode.ERR.codeValue); // default value
		String[] keyValues = s.split("&");
		for (int i = 0; i < keyValues.length; i++) {
			String[] split = keyValues[i].split("=", 2);
			if (split.length == 1 || split[1].length() == 0 || split[1].equals("null"))
				continue;
			map.put(split[0], split[1]);
		}
		return map;
	}

	/**
	 * Reads the fragment after the last '#', upper-cased, as a PageType name; "…/pay#result" gives
	 * RESULT. No '#', a '#' at index 0 or an unknown name keeps the current type.
	 */
	private PageType getPageType(String url) {
		PageType pageType = this.pageType; // default: current page type
		int id = url.lastIndexOf("#");
		if (id > 0) {
			String type = url.substring(id + 1).toUpperCase();
			for (PageType pt : PageType.values()) {
				if (pt.name().equals(type)) {
					pageType = pt;
					break;
				}
			}
		}
		return pageType;
	}

	@Override
	public void onBackPressed() {
		// While the page is still loading, HOME and CHECK ignore back entirely.
		if (webView.getProgress() < 100) {
			if (!pageType.isCancelable) {
				return;
			}
			super.onBackPressed();
		}
		switch (pageType.backType) {
		case WEB:
			if (webView.canGoBack()) {
				// On TERMS, the page's own goHome() script handles back instead of the history.
				if (pageType == PageType.TERMS) {
					webView.loadUrl("javascript:goHome()");
				} else {
					webView.goBack();
				}
			}
			break;
		case APP:
			finish();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		setBackground();

		reqInfo = (PaymentRequestInfo) getIntent().getParcelableExtra(
				"PAYMENT_REQUEST_INFO");
		productType = (ProductBase.ProductType) getIntent().getSerializableExtra(
				"PRODUCT_TYPE");

		// MOP and MOBILI share one controller. The WebView is set up before openEntryPage because
		// the controller loads into it.
		pg = PPCore.getInstance().getConfig().optionalConfig.pg;
		switch (pg) {
		case MOP:
		case MOBILI:
			controller = new MobiliancePayController(productType, reqInfo);
			break;
		case CYBERPAY:
			controller = new CyberpayController(productType, reqInfo);
			break;
		case PAYGATE:
			controller = new PaygateController(productType, reqInfo);
			break;
		default:
			break;
		}
		initWebView();
		controller.openEntryPage(webView);
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.pp_webview_payment);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setBuiltInZoomControls(false);
		ws.setSaveFormData(true);
		ws.setSavePassword(false);
		ws.setSupportZoom(false);
		ws.setUserAgent(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));
		webView.setWebViewClient(new PPWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				jsAlert = UIHelper.makeConfirmDiag(PPPaymentInputActivity.this,
						message, false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								result.confirm();
							}
						}, R.string.pp_confirm);
				jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				jsAlert.show();
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.d("pplus", String.format("%s(%d) %s", sourceID,
						lineNumber, message));
			}
		});
		webView.addJavascriptInterface(new CustomBridge(), CUSTOM_URL_SCHEME);
	}

	AtomicReference<Runnable> timeoutR = new AtomicReference<Runnable>();
	Handler handler = PPCore.getInstance().getHandler();

	/**
	 * Any pending timeout is replaced, so only the latest page load can trip it. After 14 seconds
	 * without stopLoading, the load is stopped and the error dialog, which finishes the activity,
	 * is shown.
	 */
	private void startLoading() {
		showDialog(DIAG_LOADING);
		isLoading.set(true);
		if (pageType == PageType.RESULT)
			currentResultCode = ResultCode.UNKNOWN;
		handler.removeCallbacks(timeoutR.get());
		timeoutR.set(new Runnable() {
			@Override
			public void run() {
				webView.stopLoading();
				isLoading.set(false);
				Log.e("test", "여기로 들어온거니 ? " + "timeout");
				showError();
			}
		});
		handler.postDelayed(timeoutR.get(), 14 * 1000);
	}

	/**
	 * A null url leaves pageType unchanged; onDestroy and the bridge call it that way.
	 */
	private void stopLoading(String url) {
		webView.stopLoading();
		handler.removeCallbacks(timeoutR.get());
		if (url != null)
			pageType = getPageType(url);
		isLoading.set(false);
		try {
			removeDialog(DIAG_LOADING);
		} catch (Throwable e) {
			Log.w("pplus", "dialog remove failed on stopLoading", e);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		if (id == DIAG_LOADING) {
			dialog = UIHelper.getLoadingDiag(this, R.string.pp_loading);
		} else if (id == DIAG_ERROR) {
			dialog = UIHelper.makeConfirmDiag(this,
					getString(R.string.pp_error_network_diag), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, R.string.pp_confirm);
			// Any way of closing the error dialog ends the activity with the current result code.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		return dialog;
	}

	Dialog jsAlert = null;

	@Override
	protected void onDestroy() {
		stopLoading(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		if (jsAlert != null && jsAlert.isShowing()) {
			try {
				jsAlert.dismiss();
			} catch (Throwable e) {
				Log.w("pplus", "js alert close error", e);
			}
		}
		// resultIntent is only set once an OK result has been parsed.
		setResult(currentResultCode.resCode, resultIntent);
		super.finish();
	}

	class PPWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("pplus_temp", "shouldOvv..." + url);
			boolean isOver = true;
			// While a page is loading, returning true blocks every new navigation. Otherwise a URL
			// starting with the custom scheme closes the page and anything else falls to the
			// default handling.
			if (!isLoading.get()) {
				if (url.startsWith(CUSTOM_URL_SCHEME)) {
					// custom scheme url closes the payment page
					finish();
				} else {
					isOver = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return isOver;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			stopLoading(url);

			if (url != null) {
				String title = webView.getTitle();
				// A page titled as a default Tomcat page counts as a server error.
				if (title != null && title.startsWith("Apache Tomcat")) {
					Log.e("test", "여기로 들어온거니 ? " + "onPageFinished" + url);
					currentResultCode = ResultCode.ERR;
					showError();
				}
			}

			if (pg == PPConfig.PG.PAYGATE) {
				// For PAYGATE, this submits the page's form through doTransaction once the page
				// defines paygate and eula_agree is true.
				webView.loadUrl("javascript:(function(){ if( typeof(paygate) != \"undefined\" && typeof(eula_agree) != \"undefined\" && eula_agree == true) { doTransaction(document.PGIOForm);   } })()");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.w("pplus", "err:" + errorCode + "," + failingUrl);
			currentResultCode = ResultCode.ERR;
			// Reusing onPageFinished clears the loading state and timeout before the error dialog
			// appears.
			onPageFinished(view, failingUrl);
			Log.e("test", "여기로 들어온거니 ? " + "onReceiveError");
			showError();
		}

	}

	private void showError() {
		// Blanks the page so the failed content is not left behind the error dialog.
		webView.loadData("", "text/html", "utf-8");
		removeDialog(DIAG_LOADING);
		showDialog(DIAG_ERROR);
	}

	private void setBackground() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.payment_container);
		BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(
				R.drawable.pp_bg_pattern);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		ll.setBackgroundDrawable(bg);
	}

	protected PPConfig.PG pg;

	static final String CUSTOM_URL_SCHEME = "brareno";

	PaymentRequestInfo reqInfo;
	PayController controller;

	PageType pageType = PageType.HOME;
	ProductBase.ProductType productType;

	/**
	 * Any productType other than APP, including null, builds a VaProduct.
	 */
	public ProductBase getResult(HashMap<String, String> resultMap) {
		return (productType == ProductBase.ProductType.APP) ? AppProduct.generateFromMap(resultMap)
				: VaProduct.generateFromMap(resultMap);
	}

}
