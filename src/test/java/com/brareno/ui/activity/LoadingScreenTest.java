/*
 * Checks PPMainMe's loading cycle against a platform that has one registered member. After setup
 * and idling, the splash is hidden, the member's nickname is shown and the isLoadingData flag is
 * cleared. The test then resets that member's password and calls onActivityResult with the error
 * screen's update code, which makes the screen load again. That load fails, so PPError opens for
 * result with the exception's class name, and the flag is cleared once more.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.platform.Platform;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A platform screen's load: the splash while loading, a reload after it, the error screen on failure. */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

	@Test
	public void aLoadedPageReloadsAndAFailedLoadOpensTheErrorScreen() {
		Platform.reset();
		// No API server, country or optional settings are given; only the app id and key pair are
		// set.
		PPImpl.init(new PPConfig(1, "local-key", "local-secret", null, null, null), null, RuntimeEnvironment.getApplication(),
				new Handler(Looper.getMainLooper()));
		// register with no callback creates the member and the session that the screen loads with.
		// Idling delivers it.
		PPCore.getInstance().register(null, "dave@example.com", "Dave", "secret1");
		shadowOf(Looper.getMainLooper()).idle();

		PPMainMe me = Robolectric.buildActivity(PPMainMe.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, me.findViewById(R.id.pp_loading_splash).getVisibility());
		assertEquals("Dave", ((TextView) me.findViewById(R.id.pp_player_nick)).getText().toString());
		// The flag reads false only after the first load has completed.
		assertFalse(me.isLoadingData.get());

		// A password reset ends the session; the next load fails and the error screen opens.
		PPCore.getInstance().resetPassword(null, "dave@example.com");
		shadowOf(Looper.getMainLooper()).idle();
		// Calling onActivityResult directly acts as the error screen returning its update code,
		// which makes the screen start a new load.
		me.onActivityResult(UIHelper.REQ_CODE_SHOW_ERROR, UIHelper.RESULT_CODE_UPDATE, null);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult error = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(PPError.class.getName(), error.intent.getComponent().getClassName());
		assertEquals(UIHelper.REQ_CODE_SHOW_ERROR, error.requestCode);
		// The failure reaches PPError as the exception's class name in a string extra.
		assertEquals(TokenExpiredException.class.getName(), error.intent.getStringExtra(UIHelper.BUNDLE_KEY_ERROR_TYPE));
		assertFalse(me.isLoadingData.get());
	}
}
