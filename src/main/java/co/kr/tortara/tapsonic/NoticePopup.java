package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.kr.tortara.api.NoticeInfo;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.NoticeManager;
import co.kr.tortara.util.SoundPlayer;

/**
 * The notice a logged-in player sees after the title (or the update page when a newer version is
 * out), inside its period; closing it, or no notice to show, goes on to MainView.
 */
public class NoticePopup extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_popup);

		String url = null;
		long now = System.currentTimeMillis();
		// A period of 0 to 0 means the notice has no end.
		boolean inPeriod = NoticeInfo.noticeEnd == 0 || (NoticeInfo.noticeStart <= now && now <= NoticeInfo.noticeEnd);
		if (inPeriod) {
			try {
				NoticeManager.getInstance().loadNotice(getApplication());
				url = NoticeManager.getInstance().noticeURL();
			} catch (Exception e) {
				// no notice data: nothing to show
			}
		}
		if (url == null || url.length() == 0) {
			goOn();
			return;
		}

		WebView web = (WebView) findViewById(R.id.NoticeWebView);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		findViewById(R.id.NoticeCloseBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance(getApplication()).playSound(0);
				goOn();
			}
		});
	}

	private void goOn() {
		IntentManager.getInstance().start(this, "MainView");
		IntentManager.getInstance().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		goOn();
	}
}
