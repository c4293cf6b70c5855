/*
 * Shows one promotion banner, as an image or as an HTML page, in a frame that stacks a WebView
 * over an ImageView and toggles which one is visible. downloadView picks the mode from the banner
 * code and reports load start, load finish and image time-outs to the OnSlideItemListener. That
 * listener must be set before any load, because the callbacks call it without a null check. Taps
 * on image banners and link navigations inside HTML banners both go to ckInnerAndOpenUrl, which
 * opens the link in an external browser or the internal one.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brareno.core.model.YN;
import com.brareno.ui.internal.AppBannerWrapper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPPromotionSlideItemView extends FrameLayout {
	private Activity mActivity;
	private Context mContext;
	private AppBannerWrapper mAppBannerWrapper;
	private ImageView mImageView;
	private WebView mWebView;
	/**
	 * Set as soon as loadUrl is issued, not when the page finishes. After that, HTML calls to
	 * downloadView only reveal the WebView and do not load again.
	 */
	private boolean mIsWebViewLoadingComplete;

	public static interface OnSlideItemListener {
		void onStartSlideItemLoad();

		void onFinishSlideItemLoad();
		
		void onTimeOut(PPPromotionSlideItemView painter, AppBannerWrapper wrapper);
	}
	
	private OnSlideItemListener mSlideItemListener;

	public PPPromotionSlideItemView(Context context) {
		super(context);
		init(context);
	}

	public PPPromotionSlideItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PPPromotionSlideItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void ckInnerAndOpenUrl(String url) {

		// When the inner-web-view flag is N the link opens outside the app. If that succeeds and
		// setInitialParams supplied an activity, that activity is finished.
		if (mAppBannerWrapper.appBanner.getInnerWebViewYn() == YN.N) {
			if(UIHelper.openUrl(mContext, url)) {
				if(mActivity != null){
					mActivity.finish();
				}
			}
		} else {
			UIHelper.openUrlWithInternalBrowser(mContext, url);

		}

	}

	private void init(Context context) {
		mContext = context;

		mImageView = new ImageView(mContext);

		mWebView = new WebView(mContext);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
        settings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once the page is ready, the WebView replaces the placeholder image.
				mWebView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				mSlideItemListener.onFinishSlideItemLoad();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mSlideItemListener.onStartSlideItemLoad();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true stops the WebView from following any link itself; every
				// navigation is handed to ckInnerAndOpenUrl instead.
				ckInnerAndOpenUrl(url);

				return true;
			}

		});

		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The image is added first and the WebView second, so the WebView sits on top. The WebView
		// starts GONE so the placeholder shows until a page finishes.
		addView(mImageView, param);
		addView(mWebView, param);

		mWebView.setVisibility(View.GONE);
	}

	private void setImageToView(final ImageView view, final PPUrlImage urlImage) {

		// An image that is already loaded is applied at once through a null callback. Otherwise a
		// time-out callback delivers the image later, or reports the time-out along with this view
		// and its wrapper.
		if(urlImage.isLoadingComplete()) {
			mSlideItemListener.onFinishSlideItemLoad();
			BitmapDrawable bd = urlImage.getPromotionBannerImg(null);
			view.setImageDrawable(bd);
			
		} else {
			mSlideItemListener.onStartSlideItemLoad();
			urlImage.getPromotionBannerImg(new PPImageCallbackTimeOut() {

				@Override
				protected void onTimeOut() {
					mSlideItemListener.onTimeOut(PPPromotionSlideItemView.this, mAppBannerWrapper);
				}

				@Override
				public void onImageLoaded(BitmapDrawable d) {
					mSlideItemListener.onFinishSlideItemLoad();
					view.setImageDrawable(d);
				}
			});
		}

	}

	public void downloadView(AppBannerWrapper appBanner) {
		mAppBannerWrapper = appBanner;

		// Each call falls back to the image first, so a view reused for another banner does not
		// keep showing the previous page.
		mImageView.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		
		if (mAppBannerWrapper.appBanner.getAppBannerCd().equals("HTML")) {
			if (!mIsWebViewLoadingComplete) {
				mWebView.loadUrl(mAppBannerWrapper.appBanner.getHtmlUrl());
				mIsWebViewLoadingComplete = true;
			} else {
				mWebView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
			}
		} else {

			// A non-HTML banner with no urlImage keeps whatever drawable is already set, such as
			// the loading image from setInitialParams.
			if (mAppBannerWrapper.urlImage != null) {
				setImageToView(mImageView, mAppBannerWrapper.urlImage);
			}
		}
	}

	public void onClickView() {
		// Only IMG banners open their link on tap; HTML banners send their links through the
		// WebView client.
		if (mAppBannerWrapper.appBanner.getAppBannerCd().equals("IMG")) {
			ckInnerAndOpenUrl(mAppBannerWrapper.appBanner.getLinkUrl());
		}
	}

	public void setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
	}

	/**
	 * The activity given here is the one ckInnerAndOpenUrl may finish, and the drawable is the
	 * placeholder shown until a banner image arrives.
	 */
	public void setInitialParams(Activity activity, Drawable loadingImg, ImageView.ScaleType scaleType) {
		mActivity = activity;
		mImageView.setImageDrawable(loadingImg);
		mImageView.setScaleType(scaleType);
	}
	
	public void setOnSlideItemListener(OnSlideItemListener slideItemListener) {
		mSlideItemListener = slideItemListener;
	}
}
