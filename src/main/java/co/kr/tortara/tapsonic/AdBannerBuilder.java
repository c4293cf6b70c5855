package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

/**
 * The game's own (house) banner, shown where no ad network's banner is had: it points to the
 * premium songs of the shop, which a tap opens (request 3000).
 */
public final class AdBannerBuilder {

	private AdBannerBuilder() {
	}

	public static View create(final Activity activity) {
		TextView banner = new TextView(activity);
		banner.setText(R.string.house_banner);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0x2a, 0x5d, 0xb0));
		banner.setMinHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
		banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance(activity.getApplication()).playSound(0);
				IntentManager.getInstance().startForResult(activity, "PopupShopView", 3000);
			}
		});
		return banner;
	}
}
