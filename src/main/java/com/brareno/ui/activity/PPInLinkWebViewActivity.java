package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.ui.R;

/**
 * Shows the "url" extra in a web view inside the platform UI, with back, forward and close.
 */
public class PPInLinkWebViewActivity extends PPBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_inlink_webview);

		final WebView webView = (WebView) findViewById(R.id.webview);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
