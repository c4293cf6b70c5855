/*
 * Shows one legal or policy page in a WebView, chosen by an EulaLinkItem passed in the launching
 * intent. onCreate wires the views, and the item's URL resource is formatted with the host of the
 * configured target server. A loading overlay covers the page until the WebView reports full
 * progress. A load error hides the page and shows a dialog that leaves the screen. The close
 * button finishes the activity.
 */
package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.ui.R;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;

public class PPEula extends PPBaseActivity {

    public static final String EXTRA_EULA_ITEM = "eula_item";

    private View loadingLayout;
    private View loadingImage;

    /**
     * Toggles the loading overlay. It does nothing when the progress image was not found, and
     * loadingLayout is then never dereferenced, since onCreate only finds the image inside a
     * non-null loadingLayout.
     */
    private void setLoading(boolean isLoading) {
        if (loadingImage == null) {
            return;
        }

        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // The content scroll view is reset to its top before the page is revealed, so the user
            // always starts reading from the beginning.
            ScrollView scrollView = (ScrollView)findViewById(R.id.pp_loaded);
            if(scrollView!=null){
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void setTitleAndContentWithUrl(WebView wv, EulaLinkItem eulaLinkItem) {

        TextView title = (TextView)findViewById(R.id.pp_title_text);
        // The URL resource is a format string that takes the host as its argument. The host is
        // looked up from the config's targetServer, so the same item points at whichever server
        // the core is set to.
        String url = getString(eulaLinkItem.getUrlRes(), RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer).host);
        title.setText(getString(eulaLinkItem.getTitleRes()));
        wv.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pp_eula);

        // set background
        LinearLayout container = (LinearLayout)findViewById(R.id.container);
        BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.pp_bg_pattern);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        container.setBackgroundDrawable(bg);

        // loading
        loadingLayout = findViewById(R.id.pp_loading_layout);
        loadingImage = loadingLayout != null ? loadingLayout.findViewById(R.id.pp_loading_progress) : null;
        // The overlay is only shown when the layout has a progress image.
        if (!(loadingImage == null)) {
            setLoading(true);
        }

        final WebView wv = (WebView)findViewById(R.id.pp_eula_webview);
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only a value of exactly 100 hides the overlay. Partial progress leaves it up.
                if (progress == 100) {
                    setLoading(false);
                }
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed page is hidden so only the error dialog remains, and confirming it
                // goes back out of this screen.
                wv.setVisibility(View.GONE);
                UIHelper.showConfirmDiag(PPEula.this, getString(R.string.pp_err_message_fail), false, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        wv.setBackgroundColor(getResources().getColor(R.color.pp_activity_bg));

        EulaLinkItem eulaLinkItem = getIntent().getParcelableExtra(PPEula.EXTRA_EULA_ITEM);
        if (eulaLinkItem != null) {
            setTitleAndContentWithUrl(wv, eulaLinkItem);
        } else {
            // finish() does not stop onCreate, so the close button below is still set up before
            // the activity closes.
            finish();
        }

        // Close button
        Button btn = (Button)findViewById(R.id.pp_right_button);
        btn.setText(R.string.pp_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
