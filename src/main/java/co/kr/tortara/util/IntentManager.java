package co.kr.tortara.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import co.kr.tortara.tapsonic.GameConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The screen router. Screens are named by their class name relative to co.kr.tortara.tapsonic
 * (sub-packages included, e.g. "starchallenge.RouletteView"); "RunTitleView" restarts the title.
 * It keeps the list of open screens and one map of values that screens hand each other: every
 * put and get below works on that map, and reading a value leaves it there. Navigation asked for
 * off the main thread (the game thread reports results) runs on the main looper.
 */
public final class IntentManager {

	private static final String PACKAGE = "co.kr.tortara.tapsonic.";
	private static final String TITLE_VIEW = "LoadingTitleView";

	private static IntentManager instance;
	private static int resumedCount = 0;

	private final Vector<Activity> activities = new Vector<Activity>();
	private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Activity currentActivity;

	public static synchronized IntentManager getInstance() {
		if (instance == null) {
			instance = new IntentManager();
		}
		return instance;
	}

	private void onMain(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			mainHandler.post(action);
		}
	}

	private static Intent intentFor(Activity from, String view) {
		String name = "RunTitleView".equals(view) ? TITLE_VIEW : view;
		return new Intent().setClassName(from, PACKAGE + name);
	}

	// ---- starting screens

	public void start(final Activity from, final String view) {
		onMain(new Runnable() {
			public void run() {
				from.startActivity(intentFor(from, view));
			}
		});
	}

	public void openView(Activity from, String view) {
		start(from, view);
	}

	public void startForResult(final Activity from, final String view, final int requestCode) {
		onMain(new Runnable() {
			public void run() {
				from.startActivityForResult(intentFor(from, view), requestCode);
			}
		});
	}

	public void startActivityForResult(Activity from, String view, int requestCode) {
		startForResult(from, view, requestCode);
	}

	public void openActivity(Activity from, String view, int requestCode) {
		startForResult(from, view, requestCode);
	}

	/** Starts the screen as the first of a new stack: every other open screen is finished. */
	public void runIntent(final Activity from, final String view) {
		onMain(new Runnable() {
			public void run() {
				Intent intent = intentFor(from, view);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				from.startActivity(intent);
				for (Activity activity : new ArrayList<Activity>(activities)) {
					if (activity != from) {
						activity.finish();
					}
				}
			}
		});
	}

	// ---- finishing screens

	public void finishActivity(final Activity activity) {
		onMain(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	public void finishView(Activity activity) {
		finishActivity(activity);
	}

	public void finishWithAnimation(Activity activity) {
		finishWithTransition(activity);
	}

	public static void finishWithTransition(final Activity activity) {
		getInstance().onMain(new Runnable() {
			public void run() {
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	public static void closeActivity(Activity activity) {
		getInstance().finishActivity(activity);
	}

	/** Finishes every open screen. */
	public void finishAll() {
		onMain(new Runnable() {
			public void run() {
				for (Activity activity : new ArrayList<Activity>(activities)) {
					activity.finish();
				}
			}
		});
	}

	/** Finishes the given screen and every other open one, after it has started the next. */
	public void clearTask(final Activity activity) {
		onMain(new Runnable() {
			public void run() {
				for (Activity open : new ArrayList<Activity>(activities)) {
					open.finish();
				}
				activity.finish();
			}
		});
	}

	// ---- results and what comes next

	public void setResult(final Activity activity, final int resultCode) {
		onMain(new Runnable() {
			public void run() {
				activity.setResult(resultCode);
			}
		});
	}

	/** Closes the screen with an OK result for the one that opened it. */
	public void goBack(Activity activity) {
		setResult(activity, Activity.RESULT_OK);
		finishActivity(activity);
	}

	public void backToPrevious(Activity activity) {
		goBack(activity);
	}

	/** The star challenge was accepted: OK for the opener. */
	public void startChallenge(Activity activity) {
		setResult(activity, Activity.RESULT_OK);
	}

	/** A menu of the star challenge was chosen: 1 the shop, 0 close. */
	public void openMenu(Activity activity, int menu) {
		setResult(activity, menu);
	}

	/** The screen moveToNextView opens (GameConstants.nextView). */
	public void setNextView(Activity activity, String view) {
		GameConstants.nextView = view;
	}

	/** The result the screen closes with. */
	public void setNextView(Activity activity, int resultCode) {
		setResult(activity, resultCode);
	}

	/** Opens GameConstants.nextView and closes the screen. */
	public static void moveToNextView(Activity activity) {
		IntentManager manager = getInstance();
		if (GameConstants.nextView != null) {
			manager.start(activity, GameConstants.nextView);
		}
		manager.finishActivity(activity);
	}

	// ---- the open screens

	public void onActivityCreated(Activity activity) {
		currentActivity = activity;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
		if (currentActivity == activity) {
			currentActivity = activities.isEmpty() ? null : activities.lastElement();
		}
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public Vector<Activity> getActivities() {
		return activities;
	}

	public static void onActivityPaused() {
		resumedCount--;
	}

	public static void onActivityResumed() {
		resumedCount++;
	}

	// ---- the shared values

	public void putExtra(String key, Object value) {
		values.put(key, value);
	}

	public void putParam(String key, Object value) {
		values.put(key, value);
	}

	public void putInt(String key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	/** Hands the screen to the one opened next under the key. */
	public void setCaller(String key, Activity activity) {
		values.put(key, activity);
	}

	public Object getExtra(String key) {
		return values.get(key);
	}

	public Object readExtra(String key) {
		return values.get(key);
	}

	public Object getParam(String key) {
		return values.get(key);
	}

	public Object getParameter(String key) {
		return values.get(key);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public Object getResult(String key) {
		return values.get(key);
	}

	public Object getResultData(String key) {
		return values.get(key);
	}

	public Object getObject(String key) {
		return values.get(key);
	}

	public ArrayList getExtraList(String key) {
		return (ArrayList) values.get(key);
	}

	public void removeExtra(String key) {
		values.remove(key);
	}

	public void removeParam(String key) {
		values.remove(key);
	}

	public void removeObject(String key) {
		values.remove(key);
	}
}
