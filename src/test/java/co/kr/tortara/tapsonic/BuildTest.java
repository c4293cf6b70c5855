/*
 * Checks that the R classes keep fixed id values, that Robolectric's loaded resources resolve
 * those ids to the same entries, and that the app's target SDK is 10.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resources that aapt built are the ones Robolectric loads, with the first commit's ids. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void givenIdsKeepTheirValuesInTheBuiltResources() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0x7f03002a, R.layout.pp_diag_adult_approve_btn);
		// An id from the library's R class, checked in the same resource table as the app's own
		// ids.
		assertEquals(0x7f050000, com.brareno.ui.R.raw.bgm);
		// Resolving the id back to its entry name shows that the loaded table and the R class
		// agree.
		assertEquals("pp_diag_adult_approve_btn", app.getResources().getResourceEntryName(0x7f03002a));
		assertEquals(10, app.getApplicationInfo().targetSdkVersion);
	}
}
