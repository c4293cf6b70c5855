/*
 * Shows a popup offering the event premium item. It fills its title, two comment lines and buy
 * label from the string table, and swaps the buy button image on press and release. Pressing buy
 * does one of two things: if a "ShopDirectMode" extra existed at creation, it opens the shop for
 * the event's tiid; otherwise it finishes at once with RESULT_OK. A shop result with request code
 * 3000 whose purchased tiids include the event tiid also finishes with RESULT_OK. Every exit
 * passes through finish, which reports resultCode.
 */
package co.kr.tortara.tapsonic;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import java.util.ArrayList;

public class PopupEventChargeView extends co.kr.tortara.util.BaseActivity {
	
	private TextView titleView = null;
	private TextView[] commentViews = null;
	private TextView buyTextView = null;
	ImageButton buyButton = null;
	private ImageButton closeButton = null;

	/**
	 * Set once in onCreate from the presence of the "ShopDirectMode" extra, and chooses which
	 * branch the buy click takes.
	 */
	boolean shopDirectMode = false;
	
	/**
	 * Stays RESULT_CANCELED for the close button and back press, since only the buy path and a
	 * matching purchase change it.
	 */
	int resultCode = RESULT_CANCELED;
	
	@Override
	public void finish()
	{
		// onCreate only tests whether this extra exists, so removing it here keeps a later popup
		// from starting in shop-direct mode.
		IntentManager.getInstance().removeExtra("ShopDirectMode");
		IntentManager.getInstance().setResult(this, resultCode);
		super.finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		enabledFlag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_event_charge_view);
		
		titleView = (TextView)findViewById(R.id.Title);
		commentViews = new TextView[] {
				(TextView)findViewById(R.id.Comment0),
				(TextView)findViewById(R.id.Comment1)
		};
		buyTextView = (TextView)findViewById(R.id.TextBuy);
		buyButton = (ImageButton)findViewById(R.id.BtnBuy);
		closeButton = (ImageButton)findViewById(R.id.x);
		

		// An exception from any lookup stops the remaining assignments and is ignored, leaving
		// those views with their layout text.
		try {
			titleView.setText(AppHolder.getInstance().stringTable.getString("EVENT_PREMIUM_POPUP_TITLE"));
			for (int ix = 0; ix < commentViews.length; ix++) {
				// Keys end in the loop index, so "_0" and "_1" fill the two comment views in
				// order.
				commentViews[ix].setText(AppHolder.getInstance().stringTable.getString("EVENT_PREMIUM_POPUP_DESCRIPTION_" + ix));
			}
			buyTextView.setText(AppHolder.getInstance().stringTable.getString("EVENT_PREMIUM_POPUP_BUYBUTTON"));
		}
		catch (Exception e) {
		}
		
		buyButton.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buyButton.setImageResource(R.drawable.event_premium_pr);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						buyButton.setImageResource(R.drawable.event_premium_nm);
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires after the image swap.
					return false;
				}
			}
		);
		buyButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					if (shopDirectMode) {
						// The shop opens only when CacheTable.addRecord returns true for this key
						// pair; otherwise the click does nothing.
						if (CacheTable.addRecord("OpenShop", "PopupEventChargeView")) {
							IntentManager.getInstance().putExtra("premiumShopTiid", GameConstants.eventStats.tiid);
							IntentManager.getInstance().putExtra("ShopView", 1);
							IntentManager.getInstance().putExtra("PremiumBadgeBaseView", PopupEventChargeView.this);
							// Request code 3000 is the one onActivityResult checks to detect a
							// premium purchase.
							IntentManager.getInstance().startActivityForResult(PopupEventChargeView.this, "PopupShopView", 3000);
						}
					}
					else {
						SoundPlayer.getInstance(getApplication()).playSound(0);
						resultCode = RESULT_OK;
						IntentManager.getInstance().finishActivity(PopupEventChargeView.this);
					}
				}
			}
		);
		closeButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					IntentManager.getInstance().finishActivity(PopupEventChargeView.this);
				}
			}
		);
		
		// Only the extra's presence is checked, not its value.
		if (IntentManager.getInstance().getExtra("ShopDirectMode") != null) {
			shopDirectMode = true;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3000:
			{
				// The purchase outcome is read from IntentManager's stored result rather than from
				// the Intent passed in.
				String purchased = (String)IntentManager.getInstance().getResult("purchased");
				if (purchased != null && purchased.equals("YES")) {
					ArrayList<Integer> purchasedTiids = (ArrayList<Integer>)IntentManager.getInstance().getResultData("purchasedTiids");
					// 구매한 상품 중에 프리미엄 상품이 있으면 팝업을 닫는다
					boolean purchasedPremium = false;
					for (int purchasedTiid: purchasedTiids) {
						if (purchasedTiid == GameConstants.eventStats.tiid) {
							purchasedPremium = true;
							break;
						}
					}
					if (purchasedPremium) {
						// this.resultCode is the field reported by finish, distinct from the
						// parameter of the same name.
						this.resultCode = RESULT_OK;
						IntentManager.getInstance().finishActivity(this);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}

	
	
	@Override
	public final void onFirstFocus()
	{
		super.onFirstFocus();
	}
	
	@Override
	public final void scheduleTimeout(boolean exceptViewPadding)
	{
		super.scheduleTimeout(exceptViewPadding);
	}
	
	@Override
	public final void cancelTimeout(boolean cancelDialog)
	{
		super.cancelTimeout(cancelDialog);
	}
	
}
