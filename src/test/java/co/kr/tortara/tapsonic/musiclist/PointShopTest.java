package co.kr.tortara.tapsonic.musiclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import co.kr.tortara.leaderboard.LeaderboardManager;

import com.brareno.core.internal.platform.Platform;
import com.brareno.core.model.AppProduct;
import com.brareno.ui.activity.PPPaymentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The point shop lists the platform's products, and a purchase through the platform answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PointShopTest {
	/**
	 * Android creates a managed dialog's content before onPrepareDialog reads it; Robolectric's
	 * showDialog does not. The payment's error dialog is made here as Android makes it.
	 */
	@SuppressWarnings("unchecked")
	private static void createErrorDialog(PPPaymentActivity payment) throws Exception {
		Field id = PPPaymentActivity.class.getDeclaredField("DIAG_ERROR");
		Method create = PPPaymentActivity.class.getDeclaredMethod("onCreateDialog", int.class);
		Field dialogs = ShadowActivity.class.getDeclaredField("dialogForId");
		id.setAccessible(true);
		create.setAccessible(true);
		dialogs.setAccessible(true);
		Dialog dialog = (Dialog) create.invoke(payment, id.getInt(payment));
		dialog.create();
		((Map<Integer, Dialog>) dialogs.get(shadowOf(payment))).put(id.getInt(payment), dialog);
	}

	@Test
	public void theShopListsTheSeededProductsAndAPurchaseAnswersUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Platform.reset();
		LeaderboardManager.autoLogin();
		PointShop.instance = null;
		PointShop shop = PointShop.getInstance();
		shop.loadShopContent(app);
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder listed = new StringBuilder();
		for (AppProduct p : shop.products) {
			listed.append(p.getProductId()).append(' ').append(p.getProductName()).append(' ').append(p.getPriceVat()).append(p.getCurrency()).append(';');
		}
		assertEquals("11 100 Points 1100KRW;12 550 Points 5500KRW;13 1200 Points 11000KRW;", listed.toString());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shop.showPurchaseDialog(game, 12, 1, "payload");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(901, pay.requestCode);

		ActivityController<PPPaymentActivity> screen = Robolectric.buildActivity(PPPaymentActivity.class, pay.intent).create();
		PPPaymentActivity payment = screen.get();
		createErrorDialog(payment);
		screen.start().resume().visible();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
	}
}
