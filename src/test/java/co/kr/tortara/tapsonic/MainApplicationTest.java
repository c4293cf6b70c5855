/*
 * Checks that the application's start writes this device's id as the offer wall's user name in the
 * "tnkfactory" preferences.
 */
package co.kr.tortara.tapsonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.kr.tortara.api.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	/** environment.json says "KR": the start tags the TNK offer wall's user with this device's id. */
	@Test
	public void theStartTagsTheOfferWallUserWithTheDeviceId() {
		Context app = RuntimeEnvironment.getApplication();
		// A null default makes a missing value fail assertNotNull, not the equality check.
		String tagged = app.getSharedPreferences("tnkfactory", Context.MODE_PRIVATE).getString("user_name", null);
		assertNotNull(tagged);
		assertEquals(ApiClient.getInstance().getDeviceId(), tagged);
	}
}
