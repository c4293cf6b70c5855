package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.IntentManager;

/**
 * The bar on top of the song lists: the player's star points and music points. It hands itself to
 * the shop under "CommonTopBar", so a purchase there refreshes it.
 */
public class CommonTopBar extends RelativeLayout {

	public enum TopBarStyle {
		FullSize, Simple
	}

	public CommonTopBar(Activity activity, TopBarStyle style) {
		super(activity);
		LayoutInflater.from(activity).inflate(
				style == TopBarStyle.FullSize ? R.layout.common_top_bar_full : R.layout.common_top_bar_simple, this);
		IntentManager.getInstance().putExtra("CommonTopBar", this);
		refreshPoints();
	}

	public final void refreshPoints() {
		((TextView) findViewById(R.id.starPointLabel)).setText(ApiClient.getInstance().getPointText());
		((TextView) findViewById(R.id.musicPointLabel)).setText(ApiClient.getInstance().getCouponText());
	}
}
