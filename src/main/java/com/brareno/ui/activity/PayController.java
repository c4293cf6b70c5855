package com.brareno.ui.activity;

import android.webkit.WebView;

/**
 * A payment gateway's part of PPPaymentInputActivity: it opens the gateway's entry page in the
 * screen's web view.
 */
interface PayController {
	void openEntryPage(WebView webView);
}
