/*
 * Shows the promotion banners held by PPCore as a full-screen slideshow that the user pages
 * through with left and right buttons. Two slide views take turns: the visible one holds the
 * current banner, and the hidden one is loaded with the neighbouring banner and animated in. Load
 * callbacks from those views drive the loading bar, keep the nav buttons hidden while a load runs,
 * and enable the close button. The close button is otherwise enabled after three seconds. Every
 * finish() tells the delegate that the banner has closed.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.AppBanner;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.AppBannerWrapper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPromotionSlideItemView;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

public class PPPromotionBanner extends PPBaseActivity {
	private ArrayList<AppBannerWrapper> mAppBannerList;
	/**
	 * Stays -1 until onCreate has built the list and loaded the first banner, then is set to 0.
	 */
	private int mCurIdx = -1;
	/**
	 * The two views swap roles on each slide, so neither is fixed to a side; the visible one
	 * always shows mAppBannerList[mCurIdx].
	 */
	private PPPromotionSlideItemView ivLeft, ivRight;
	private ProgressBar loadingProgress;
	private ImageButton btnLeft, btnRight;
	/**
	 * Read by the delayed runnable in showLoadingBar, so a load that finishes within 200 ms never
	 * shows the bar.
	 */
	private boolean isShowLoadingBar;
	private Button btnClose;

	private int defaultBgColor = Color.rgb(38, 38, 38);
	private Drawable imgDefault;

	private Display display;
	private SlideTranslateAnimation animationLeft, animationRight;

	/**
	 * Blocks a slide while either animation is still running and at the first banner. For example,
	 * with three banners an index of 0 gives false and an index of 2 gives true.
	 */
	private boolean enableSlideLeft() {
		return !isAnimating() && mAppBannerList.size() > 1 && mCurIdx > 0;
	}

	/**
	 * Mirror of enableSlideLeft: with three banners, only an index of 0 or 1 allows a slide right.
	 */
	private boolean enableSlideRight() {
		return !isAnimating() && mAppBannerList.size() > 1 && mCurIdx < mAppBannerList.size() - 1;
	}

	/**
	 * Both fields are null until the first slide, and a null field counts as not animating.
	 */
	private boolean isAnimating() {
		return (animationLeft != null && !animationLeft.hasEnded()) || (animationRight != null && !animationRight.hasEnded());
	}

	private void setListener() {
		PPPromotionSlideItemView.OnSlideItemListener slideItemListener = new PPPromotionSlideItemView.OnSlideItemListener() {

			@Override
			public void onStartSlideItemLoad() {
				showLoadingBar(true);
			}

			@Override
			public void onTimeOut(final PPPromotionSlideItemView view, final AppBannerWrapper appBannerWrapper) {
				showLoadingBar(false);
				new AlertDialog.Builder(PPPromotionBanner.this)
						.setMessage(R.string.pp_err_banner_get_image).setPositiveButton(R.string.pp_confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								view.downloadView(appBannerWrapper);
							}
						}).setNegativeButton(R.string.pp_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						}).show();
			}

			@Override
			public void onFinishSlideItemLoad() {
				showLoadingBar(false);
				if (!btnClose.isEnabled())
					btnClose.setEnabled(true);
			}
		};

		View.OnClickListener clickItemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener is shared by the close button and both slide views, told apart
				// first by id and then by type.
				if (v.getId() == R.id.btn_close) {
					finish();
				} else if (v instanceof PPPromotionSlideItemView) {
					PPPromotionSlideItemView promotionSlideItemView = (PPPromotionSlideItemView) v;
					promotionSlideItemView.onClickView();
				}
			}
		};

		ivLeft.setOnSlideItemListener(slideItemListener);
		ivRight.setOnSlideItemListener(slideItemListener);

		ivLeft.setOnClickListener(clickItemListener);
		ivRight.setOnClickListener(clickItemListener);
		btnClose.setOnClickListener(clickItemListener);

		// 아래 버튼음 최소 배너가 2개이상일 경우에만 사용.
		if (mAppBannerList.size() > 1) {

			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slideLeft();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slideRight();
				}
			});
		}
	}

	/**
	 * Resets the view to the default background and placeholder image before downloading, so the
	 * previously shown banner is not seen while the new one loads.
	 */
	private void setViewAppBannerItem(PPPromotionSlideItemView item, int curIdx) {
		AppBannerWrapper appBannerWrapper = mAppBannerList.get(curIdx);
		item.setBackgroundColor(defaultBgColor);
		item.setImageDrawable(imgDefault);
		item.downloadView(appBannerWrapper);
	}

	private void setWidget() {
		ivLeft = (PPPromotionSlideItemView) findViewById(R.id.imgLeft);
		ivRight = (PPPromotionSlideItemView) findViewById(R.id.imgRight);
		// Only ivLeft starts visible, because onCreate loads the first banner into it.
		ivRight.setVisibility(View.INVISIBLE);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnRight = (ImageButton) findViewById(R.id.btn_right);
		loadingProgress = (ProgressBar) findViewById(R.id.progress_bar5);
		loadingProgress.setVisibility(View.INVISIBLE);

		display = getWindowManager().getDefaultDisplay();

		ivLeft.setBackgroundColor(defaultBgColor);
		ivRight.setBackgroundColor(defaultBgColor);
		ivLeft.setInitialParams(this, imgDefault, ImageView.ScaleType.FIT_XY);
		ivRight.setInitialParams(this, imgDefault, ImageView.ScaleType.FIT_XY);

		// With several banners the index starts at 0, so only the left button is disabled.
		if (mAppBannerList.size() <= 1) { // 배너가 1개이면 하단의 버튼은 모두 invisible
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
		} else {
			btnLeft.setEnabled(false);
		}

		btnClose = (Button) findViewById(R.id.btn_close);
		// Close starts disabled; the runnable enables it after 3000 ms unless
		// onFinishSlideItemLoad already has.
		btnClose.setEnabled(false);
		btnClose.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!btnClose.isEnabled())
					btnClose.setEnabled(true);
			}
		}, 3000); // 3초
	}

	/**
	 * Hides the nav buttons during a load when there is more than one banner. The progress bar
	 * itself appears only if the load is still running 200 ms later.
	 */
	private void showLoadingBar(boolean show) {
		if (mAppBannerList.size() > 1) {
			if (show) {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			} else {
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
			}
		}

		isShowLoadingBar = show;

		if (show) {
			loadingProgress.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isShowLoadingBar) {
						loadingProgress.setVisibility(View.VISIBLE);
					}
				}
			}, 200);
		} else {
			loadingProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called only after a slide, and those require at least two banners, so the first and last
	 * indexes differ. With two banners, index 1 takes the second branch.
	 */
	private void updateSlideButton() {
		if (mCurIdx == 0) {
			btnLeft.setEnabled(false);
			btnRight.setEnabled(true);

		} else if (mCurIdx == mAppBannerList.size() - 1) {
			btnLeft.setEnabled(true);
			btnRight.setEnabled(false);
		} else {
			btnLeft.setEnabled(true);
			btnRight.setEnabled(true);
		}
	}

	@Override
	public void finish() {
		super.finish();
		PPImpl.getInstance().getDelegate().onClosePromotionBanner();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pp_promotion_banner);

		// With a valid "APPBANNER_IDX" extra only that banner is shown; otherwise all banners are
		// shown. For example, with three banners an extra of 2 gives a one-item list, while 5 or
		// -1 gives all three.
		List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
		mAppBannerList = new ArrayList<AppBannerWrapper>();

		// Returns before any widget is set up, so later code may assume the list is non-empty.
		if (appBannerList == null || appBannerList.size() == 0) {
			finish();
			return;
		}

		Intent intent = getIntent();
		boolean readIntent = false;
		if (intent != null) {
			int targetIdx = intent.getIntExtra("APPBANNER_IDX", -1);
			if (targetIdx >= 0 && targetIdx < appBannerList.size()) {
				AppBanner appBanner = appBannerList.get(targetIdx);
				String url = appBanner.getImgUrl();

				// A banner without an image URL gets a null image.
				AppBannerWrapper appBannerWrapper = new AppBannerWrapper(appBanner, (url != null) ? new PPUrlImage(null, null, url) : null);
				mAppBannerList.add(appBannerWrapper);
				readIntent = true;
			}
		}

		if (!readIntent) {
			for (AppBanner appBanner : appBannerList) {
				String url = appBanner.getImgUrl();

				AppBannerWrapper appBannerWrapper = new AppBannerWrapper(appBanner, (url != null) ? new PPUrlImage(null, null, url) : null);
				mAppBannerList.add(appBannerWrapper);
			}
		}

		// Must be loaded before setWidget, which passes it to setInitialParams on both views.
		imgDefault = Utility.getBitmapDrawable(R.drawable.pp_bg_loading, getResources());

		// setWidget must come first, because setListener uses the views and btnClose that it looks
		// up.
		setWidget();
		setListener();

		mCurIdx = 0;
		setViewAppBannerItem(ivLeft, mCurIdx);
	}

	/**
	 * The hidden view becomes the incoming one and is loaded with banner mCurIdx-1. The old view
	 * slides right from 0 to the screen width while the new one slides in from -width. The index
	 * drops before the buttons are updated. Returns false when the slide is not allowed.
	 */
	public boolean slideLeft() {
		if (!enableSlideLeft()) {
			return false;
		}

		PPPromotionSlideItemView ivPrevious;
		PPPromotionSlideItemView ivCurrent;

		if (ivLeft.getVisibility() == View.VISIBLE) {
			ivPrevious = ivLeft;
			ivCurrent = ivRight;
		} else {
			ivPrevious = ivRight;
			ivCurrent = ivLeft;
		}

		ivCurrent.setVisibility(View.VISIBLE);
		setViewAppBannerItem(ivCurrent, mCurIdx - 1);

		animationLeft = new SlideTranslateAnimation(0, display.getWidth(), 0, 0);
		ivPrevious.startAnimation(animationLeft);

		animationRight = new SlideTranslateAnimation(-display.getWidth(), 0, 0, 0);
		ivCurrent.startAnimation(animationRight);

		this.mCurIdx--;

		ivPrevious.setVisibility(View.INVISIBLE);
		this.updateSlideButton();

		return true;
	}

	/**
	 * Mirror of slideLeft: loads banner mCurIdx+1, the old view slides out to -width and the new
	 * one slides in from +width.
	 */
	public boolean slideRight() {
		if (!enableSlideRight()) {
			return false;
		}

		PPPromotionSlideItemView ivPrevious;
		PPPromotionSlideItemView ivCurrent;

		if (ivLeft.getVisibility() == View.VISIBLE) {
			ivPrevious = ivLeft;
			ivCurrent = ivRight;
		} else {
			ivPrevious = ivRight;
			ivCurrent = ivLeft;
		}

		ivCurrent.setVisibility(View.VISIBLE);
		setViewAppBannerItem(ivCurrent, mCurIdx + 1);

		animationLeft = new SlideTranslateAnimation(0, -display.getWidth(), 0, 0);
		ivPrevious.startAnimation(animationLeft);

		animationRight = new SlideTranslateAnimation(display.getWidth(), 0, 0, 0);
		ivCurrent.startAnimation(animationRight);

		this.mCurIdx++;

		ivPrevious.setVisibility(View.INVISIBLE);
		this.updateSlideButton();

		return true;
	}

	/**
	 * The offsets are absolute pixels. The duration is fixed at 400 ms in initialize, so no caller
	 * sets it.
	 */
	private class SlideTranslateAnimation extends TranslateAnimation {

		public SlideTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(400);
		}
	}
}
