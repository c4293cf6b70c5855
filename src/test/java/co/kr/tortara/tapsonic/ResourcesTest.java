/*
 * Checks the resources the code depends on. The first test reads layout_views.txt from the test
 * class path and inflates each layout it lists. For each id named on a line, it asserts that the
 * layout holds a view of the stated type, and it requires more than 60 layouts to be checked. The
 * second test formats strings and plurals with sample arguments, checks the sizes of string
 * arrays, and opens the asset files named by string resources.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources the code reads: layouts with the views their classes look up, texts. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * Maps the short type codes used in layout_views.txt to full class names; any code not in the
	 * map is read as a class in com.brareno.ui.widget.
	 */
	private static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		// Alternating code and class name pairs, so the array must have an even length.
		String[] t = { "T", "TextView", "I", "ImageView", "IB", "ImageButton", "B", "Button", "E", "EditText", "LL", "LinearLayout",
				"RL", "RelativeLayout", "FL", "FrameLayout", "SV", "ScrollView", "HSV", "HorizontalScrollView", "LV", "ListView",
				"GV", "GridView", "PB", "ProgressBar", "WV", "webkit.WebView", "TR", "TableRow", "TH", "TabHost", "TW", "TabWidget",
				"V", "view.View" };
		// Walks the array two at a time: "T" becomes android.widget.TextView, while "WV", whose
		// name holds a dot, becomes android.webkit.WebView.
		for (int i = 0; i < t.length; i += 2)
			TYPES.put(t[i], "android." + (t[i + 1].contains(".") ? t[i + 1] : "widget." + t[i + 1]));
	}

	@Test
	public void layoutsHoldTheViewsTheirClassesLookUpOfTheirTypes() throws Exception {
		// A set-up activity gives a themed context to inflate with and the package name used for
		// id lookups.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resources res = activity.getResources();
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("layout_views.txt"), "UTF-8"));
		int checked = 0;
		for (String line; (line = in.readLine()) != null;) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// Split on single spaces: the first field lists layouts, the rest are id:type specs,
			// so "a,b X:T" checks X in both a and b.
			String[] parts = line.split(" ");
			for (String layout : parts[0].split(",")) {
				int layoutId = res.getIdentifier(layout, "layout", activity.getPackageName());
				// The parent supplies layout params but the view is not attached to it, so root is
				// the layout's own top view.
				View root = LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
				for (int p = 1; p < parts.length; p++) {
					// Splits only at the last colon, so "android:list:LV" gives "android:list" and
					// "LV".
					String[] idType = parts[p].split(":(?=[^:]*$)");
					String type = TYPES.containsKey(idType[1]) ? TYPES.get(idType[1]) : "com.brareno.ui.widget." + idType[1];
					for (String name : expand(idType[0])) {
						// A name with the android: prefix is a framework id, looked up in the
						// android package after the 8-character prefix is removed.
						int id = name.startsWith("android:") ? res.getIdentifier(name.substring(8), "id", "android")
								: res.getIdentifier(name, "id", activity.getPackageName());
						View v = root.findViewById(id);
						assertNotNull(layout + " has no " + name, v);
						assertTrue(layout + ": " + name + " is a " + v.getClass().getName() + ", not a " + type,
								Class.forName(type).isInstance(v));
					}
				}
				// Counts layouts, not lines, so one line naming three layouts adds three.
				checked++;
			}
		}
		// Catches a manifest that was read but mostly skipped, for example because it was empty or
		// commented out.
		assertTrue(checked > 60);
	}

	/** "Slot1-3" names Slot1, Slot2 and Slot3. */
	private static String[] expand(String name) {
		// Lazy prefix, then two numbers joined by a dash: for "Slot1-3", group 1 is "Slot", from
		// is 1 and to is 3.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*?)(\\d+)-(\\d+)").matcher(name);
		if (!m.matches())
			return new String[] { name };
		int from = Integer.parseInt(m.group(2)), to = Integer.parseInt(m.group(3));
		// When to equals from, one name is produced; when to is one less than from, the array is
		// empty; when to is lower still, the size is negative and allocation throws.
		String[] names = new String[to - from + 1];
		for (int i = from; i <= to; i++)
			names[i - from] = m.group(1) + i;
		return names;
	}

	@Test
	public void textsTakeTheArgumentsTheirCallersPass() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		assertEquals("You are in the top 10%, your friend in the bottom 80%.",
				app.getString(com.brareno.ui.R.string.pp_compare_msg_rank, "top", "10%", "bottom", "80%"));
		assertEquals("Welcome, Mia!", app.getString(com.brareno.ui.R.string.pp_login_success, "Mia"));
		// PPLeaderBoard looks the period names up by name; the platform reports these four.
		for (String period : new String[] { "daily", "weekly", "monthly", "total" })
			assertTrue(res.getIdentifier("pp_lb_period_" + period, "string", app.getPackageName()) != 0);
		// Plurals are picked by count, then formatted by Utility.applyFormatArg with the callers' arguments.
		assertEquals("Mia has 3 friends", String.format(res.getQuantityString(com.brareno.ui.R.plurals.pp_friendsoffriends, 3), "Mia", 3));
		assertEquals("1 friend", String.format(res.getQuantityString(com.brareno.ui.R.plurals.pp_user, 1), 1));
		// The array sizes must match the number of choices the callers offer.
		assertEquals(3, res.getStringArray(com.brareno.ui.R.array.pp_friend_search_types).length);
		assertEquals(2, res.getStringArray(com.brareno.ui.R.array.pp_share_types).length);
		// The four asset names the title copies exist as assets.
		for (int id : new int[] { R.string.outgame_data, R.string.default_skin, R.string.cc_skin })
			app.getAssets().open(app.getString(id)).close();
		// The in-game data asset has a .mp3 suffix that its string leaves off; open throws if the
		// asset is missing.
		app.getAssets().open(app.getString(R.string.ingame_data) + ".mp3").close();
	}
}
