package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The game's own banner for the ad slot, shown where no ad network banner is (outside Korea, or
 * when the Cauly banner gets no ad).
 */
public final class AdBannerBuilder {

	public static View create(Activity activity) {
		TextView banner = new TextView(activity);
		banner.setId(R.id.BannerText);
		banner.setText(R.string.house_banner);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(0xff6a1b9a);
		banner.setGravity(Gravity.CENTER);
		banner.setPadding(8, 8, 8, 8);
		return banner;
	}
}
