/*
 * Shows a web page in a WebView inside a dialog and reports how the flow ended through a
 * PPChineseoAuthListener. The page at the given uri is loaded on creation, and a spinner is shown
 * while each page loads. A navigation to a URL starting with URL_HEADER is intercepted and
 * reported as completion for the service marker it contains, or as an error. A back press reports
 * onCancel and sets mBackCancelled so the cancel listener does not also report onError. Load
 * errors, spinner cancellation and other cancels report onError.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.model.SnsService;
import com.brareno.ui.R;

public class PPSNSConnDialog extends Dialog {

    /**
     * A URL starting with this prefix ends the flow; the two markers after it choose the service
     * reported to the listener.
     */
    private final String URL_HEADER = "brareno://";
    private final String URL_WEIBO = "weibo";
    private final String URL_KAIXIN = "kaixin";
    /**
     * Content sizes in density-independent pixels, width then height, chosen by whether the
     * display is narrower than it is tall.
     */
    private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260,};
    private static final float[] DIMENSIONS_PORTRAIT = { 280, 465};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private WebView mWebView;
    private LinearLayout mContent;
    private ProgressDialog mSpinner;
    private Activity act;
    private Uri uri;
    private SnsService svc;

    private PPChineseoAuthListener snsOauthListener;
    /**
     * Set by onBackPressed so the cancel listener can tell a back press from other cancels; reset
     * at the end of that listener.
     */
    private boolean mBackCancelled;

    /**
     * Only stores its arguments; the views are built in onCreate.
     */
    public PPSNSConnDialog(Activity act, SnsService svc, Uri uri, PPChineseoAuthListener oauthListener) {
        super(act);
        this.act = act;
        this.svc = svc;
        this.uri = uri;
        this.snsOauthListener = oauthListener;
    }

    @SuppressWarnings("deprecation")
    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new PPWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(uri.toString());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(params);

        mWebView.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        mContent.addView(mWebView);
    }

    /**
     * Dismisses only when the spinner exists and is showing, so repeated calls do nothing.
     */
    private void stopSpinner() {
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
    }

    /**
     * super.onBackPressed cancels the dialog when it is cancelable, which also runs the cancel
     * listener set in onCreate. That cancel listener then skips onError, so only onCancel is sent.
     */
    @Override
    public void onBackPressed() {
        stopSpinner();
        snsOauthListener.onCancel(svc);
        mBackCancelled = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelling the spinner closes this dialog with dismiss, which does not run this dialog's
        // cancel listener, so onError is reported once.
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(this.act.getString(R.string.pp_loading));
        mSpinner.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                stopSpinner();
                dismiss();
                snsOauthListener.onError(svc);
            }
        });
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setUpWebView();

        // The +0.5f rounds to the nearest pixel before the int cast; in portrait at density 1.5,
        // 280*1.5+0.5 = 420.5 becomes 420 and 465*1.5+0.5 = 698, so the content is 420 by 698
        // pixels.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float[] dimensions = (display.getWidth() < display.getHeight()) ? DIMENSIONS_PORTRAIT
                : DIMENSIONS_LANDSCAPE;

        addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f),
                (int) (dimensions[1] * scale + 0.5f)));

        // Runs on any cancel of this dialog: it stops loading, hides the spinner and dismisses,
        // and skips onError after a back press because onBackPressed already sent onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    mWebView.stopLoading();
                    if (mSpinner != null && mSpinner.isShowing())
                        stopSpinner();
                    dismiss();
                    if (!mBackCancelled)
                        snsOauthListener.onError(svc);
                } catch (Throwable e) {
                    dismiss();
                    if (!mBackCancelled)
                        snsOauthListener.onError(svc);
                }
                // Reset so that a later cancel from another cause reports onError again.
                mBackCancelled = false;
            }
        });
    }

    private class PPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            if (url.startsWith(URL_HEADER)) {
                if (url.contains(URL_WEIBO) == true) {
                    Uri uri = Uri.parse(url);
                    snsOauthListener.onComplete(uri, SnsService.WEIBO);
                    stopSpinner();
                    PPSNSConnDialog.this.dismiss();
                } else if (url.contains(URL_KAIXIN) == true) {
                    Uri uri = Uri.parse(url);
                    snsOauthListener.onComplete(uri, SnsService.KAIXIN);
                    stopSpinner();
                    PPSNSConnDialog.this.dismiss();
                } else {
                    stopSpinner();
                    snsOauthListener.onError(svc);
                }
                ret = true;
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            stopSpinner();
            dismiss();
            snsOauthListener.onError(svc);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start and hidden by onPageFinished, an intercepted URL or a load
            // error.
            mSpinner.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stopSpinner();
            super.onPageFinished(view, url);
        }
    }

    /**
     * onComplete receives the parsed final URL and the matched service; onError and onCancel
     * receive the service this dialog was opened for.
     */
    public interface PPChineseoAuthListener {
        void onComplete(Uri uri, SnsService service);

        void onError(SnsService svc);

        void onCancel(SnsService svc);
    }
}
