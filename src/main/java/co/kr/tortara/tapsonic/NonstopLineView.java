package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.widget.TextView;

import co.kr.tortara.util.IntentManager;

/**
 * Nonstop mode's first choice: 4, 5 or 6 lines, then NonstopMusicView (whose back returns here);
 * back returns to MainView. The screen is SingleLineView's with the nonstop list and narration.
 */
public class NonstopLineView extends SingleLineView {

	public NonstopLineView() {
		super("NonstopMusicView", 5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.LineTitleText)).setText(R.string.nonstop_line_title);
		// The list opened from here starts a new run (as when its back leads here).
		IntentManager.getInstance().putInt("NonstopClear", 1);
	}
}
