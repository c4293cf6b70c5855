package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;

/**
 * The pass between the menus and a play. Going in it opens GameConstants.nextView (set by the
 * music views); coming out of a play it opens the screen InGameView named in currentView. A screen
 * that is still open under it is returned to rather than opened twice; MainView starts a new stack.
 */
public class InGameBridgeView extends BaseActivity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ingame_bridge_view);

		final String target;
		if (GameConstants.nextView != null) {
			target = GameConstants.nextView;
			GameConstants.nextView = null;
		} else {
			target = GameConstants.currentView;
		}

		// The progress shows for a moment, so the play's surface is not built during the
		// transition that brought this screen up.
		handler.postDelayed(new Runnable() {
			public void run() {
				moveTo(target);
			}
		}, 300);
	}

	private void moveTo(String target) {
		IntentManager manager = IntentManager.getInstance();
		if (target == null) {
			manager.finishActivity(this);
		} else if (target.equals("MainView")) {
			manager.runIntent(this, target);
			manager.finishActivity(this);
		} else if (isOpen(target)) {
			manager.finishActivity(this);
		} else {
			manager.start(this, target);
			manager.finishActivity(this);
		}
	}

	/** A screen of that name is open and not on its way out. */
	static boolean isOpen(String view) {
		for (Activity activity : IntentManager.getInstance().getActivities()) {
			if (activity.getClass().getName().equals("co.kr.tortara.tapsonic." + view) && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
	}
}
