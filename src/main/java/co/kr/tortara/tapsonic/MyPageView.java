package co.kr.tortara.tapsonic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.IntentManager;

/**
 * My page, opened from the main menu: the player's nickname, points and coupons, and the account
 * popup. AccountPopup finds this screen under "AccountPopup_GetParent" and shows its closing
 * messages on it.
 */
public class MyPageView extends BaseActivity {

	static final int REQUEST_ACCOUNT = 7;

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.MyPageAccountBtn:
				openAccountPopup();
				break;
			case R.id.MyPageBackBtn:
				onBackPressed();
				break;
			}
		}
	};

	/** One account popup at a time: AccountPopup drops the "OpenAccountPopup" record when it closes. */
	public final void openAccountPopup() {
		if (CacheTable.addRecord("OpenAccountPopup", "MyPageView")) {
			IntentManager.getInstance().putParam("AccountPopup_GetParent", this);
			IntentManager.getInstance().startForResult(this, "AccountPopup", REQUEST_ACCOUNT);
		}
	}

	final void refreshUserInfo() {
		((TextView) findViewById(R.id.MyPageNickname)).setText(ApiClient.getInstance().getUserInfo().nickname);
		((TextView) findViewById(R.id.MyPageUserInfoSP)).setText(ApiClient.getInstance().getPointText());
		((TextView) findViewById(R.id.MyPageUserInfoMP)).setText(ApiClient.getInstance().getCouponText());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypage_view);

		findViewById(R.id.MyPageAccountBtn).setOnClickListener(clickListener);
		findViewById(R.id.MyPageBackBtn).setOnClickListener(clickListener);
		refreshUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACCOUNT) {
			refreshUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		if (IntentManager.getInstance().getParam("AccountPopup_GetParent") == this) {
			IntentManager.getInstance().removeParam("AccountPopup_GetParent");
		}
		super.onDestroy();
	}
}
