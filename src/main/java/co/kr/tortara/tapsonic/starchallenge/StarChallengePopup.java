/*
 * Activity that shows the challenge popup page in a transparent WebView built in code, and turns
 * links with the tapsonicapp scheme into navigation. The WebView copies its layout from a
 * placeholder frame, is added to the container and is torn down in onDestroy. The paths close,
 * challenge and item_shop lead to closePopup, openChallenge or openShop; each opens another screen
 * and then closes this activity. The back key acts as close.
 */
package co.kr.tortara.tapsonic.starchallenge;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic.R;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;
import co.kr.tortara.util.UrlParser;

public class StarChallengePopup extends BaseActivity{
  private WebView        webView   = null;
  private RelativeLayout container;

  /** called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.star_challenge_popup);
    container = (RelativeLayout)findViewById(R.id.LayoutView);

    View webFrame = findViewById(R.id.WebViewFrameView);
    // Copies the placeholder frame's layout params so the WebView takes its place.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(webFrame.getLayoutParams());
    webView = new WebView(getApplicationContext());
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setLayoutParams(layoutParams);
    webView.requestFocus(View.FOCUS_DOWN);
    webView.getSettings().setSupportZoom(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setWebViewClient(new TapsonicUrlClient());
    webView.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
             // Grabs focus on press and release when it is missing, returning false so the WebView
             // still handles the touch.
             if (view.hasFocus() == false) {
                view.requestFocus();
             }
             break;
           default:
              break;
           }
          return false;
      }
    });
    container.addView(webView);
    StarChallengeManager manager = StarChallengeManager.getInstance();
    webView.loadUrl(manager.getPopupUrl());
  }

  public final void openChallenge()
  {
    IntentManager manager = IntentManager.getInstance();
    // Opens the next screen first, then closes this one; openShop and closePopup follow the same
    // order.
    manager.startChallenge(this);
    IntentManager.getInstance();
    IntentManager.closeActivity(this);
  }

  public final void openShop()
  {
    IntentManager manager = IntentManager.getInstance();
    manager.openMenu(this, 1);
    IntentManager.getInstance();
    IntentManager.closeActivity(this);
  }

  public final void closePopup()
  {
    IntentManager manager = IntentManager.getInstance();
    manager.openMenu(this, 0);
    IntentManager.getInstance();
    IntentManager.closeActivity(this);
  }

  @Override
  public void onBackPressed() {
    closePopup();
  }

    private final class TapsonicUrlClient extends WebViewClient {

      @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

          boolean handled = false;
          UrlParser urlParser = new UrlParser(url);
          // The scheme is compared ignoring case; any tapsonicapp URL, even one with an unknown
          // path, is consumed, while other URLs return false and load in the WebView.
          if (urlParser.getScheme().equalsIgnoreCase("tapsonicapp"))
          {
            SoundPlayer.getInstance(getApplication()).playSound(0);

            if (urlParser.getPath().equalsIgnoreCase("close"))
            {
              closePopup();
            } else if (urlParser.getPath().equalsIgnoreCase("challenge"))
            {
              final int challengeCoupon = StarChallengeManager.getInstance().getCoupon();
              final int currentCoupon = ApiClient.getInstance().getCouponValue();
              // Enough coupons for the challenge opens it, otherwise the shop; e.g. a cost of 3
              // with 5 held opens the challenge, and with 2 held opens the shop.
              if (challengeCoupon <= currentCoupon) {
                openChallenge();
              } else {
                openShop();
              }
            } else if (urlParser.getPath().equalsIgnoreCase("item_shop"))
            {
              openShop();
            }
        handled = true;
      }

      return handled;

    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Loading is stopped and the view detached before destroy.
    webView.stopLoading();
    container.removeView(webView);
    webView.destroy();
  }
}
