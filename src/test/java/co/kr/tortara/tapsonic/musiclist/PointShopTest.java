/*
 * Checks that the point shop loads the platform's product list, and that a purchase confirmed in
 * the shop's dialog reaches the platform's payment activity and ends cancelled. The test builds a
 * fresh shop, idles the main looper so the load's callbacks deliver the products, and compares
 * them against one summary string. It then confirms the purchase dialog and starts the payment
 * activity by hand from the intent recorded on the game activity. Finally it cancels the account
 * screen that payment opens and checks the result that payment sets.
 */
package co.kr.tortara.tapsonic.musiclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.brareno.core.model.AppProduct;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.dialog.login.MemberMergeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The point shop lists the platform's products, and a purchase through the platform answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PointShopTest {
	@Test
	public void theShopListsTheSeededProductsAndAPurchaseAnswersUnpaid() {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the singleton makes getInstance build a new shop, so the products checked come
		// from this load only.
		PointShop.instance = null;
		PointShop shop = PointShop.getInstance();
		shop.loadShopContent(app);
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder listed = new StringBuilder();
		// Each product is written as "id name priceCurrency;", for example "11 100 Points
		// 1100KRW;".
		for (AppProduct p : shop.products) {
			listed.append(p.getProductId()).append(' ').append(p.getProductName()).append(' ').append(p.getPriceVat()).append(p.getCurrency()).append(';');
		}
		assertEquals("11 100 Points 1100KRW;12 550 Points 5500KRW;13 1200 Points 11000KRW;", listed.toString());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Asks for product 12, the 550 Points entry listed above.
		shop.showPurchaseDialog(game, 12, 1, "payload");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button only records a for-result start on the game activity. The intent and
		// request code are read back from its shadow.
		IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(901, pay.requestCode);

		// Robolectric does not start the recorded activity itself, so it is built here from that
		// intent.
		PPPaymentActivity payment = Robolectric.buildActivity(PPPaymentActivity.class, pay.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The device's guest is asked to make an account first; leaving that ends the purchase unpaid.
		IntentForResult merge = shadowOf(payment).getNextStartedActivityForResult();
		assertEquals(MemberMergeController.class.getName(), merge.intent.getComponent().getClassName());
		// receiveResult delivers the cancel to payment as if the account screen had returned it.
		shadowOf(payment).receiveResult(merge.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
	}
}
