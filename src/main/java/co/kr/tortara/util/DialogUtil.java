/*
 * Builds and shows AlertDialogs with the app's alert icon, and routes warning text to a toast on
 * the current screen. Each show method creates its dialog through the matching create method,
 * shows it at once and returns it so the caller can dismiss it later. The create methods return
 * their dialog without showing it.
 */
package co.kr.tortara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.brareno.ui.R;

public final class DialogUtil {

	public static AlertDialog showDialog( Activity oActivity, String title, String message, String stringOK, DialogInterface.OnClickListener ocl )
	{
		AlertDialog alertDialog = createDialog( oActivity, title, message, stringOK, ocl );
		alertDialog.show();
		return alertDialog;
	}
	
	public static AlertDialog showDialogWithCancel( Activity oActivity, String title, String message, String stringOK, DialogInterface.OnClickListener ocl, OnCancelListener cl )
	{
		AlertDialog alertDialog = createDialogWithCancel( oActivity, title, message, stringOK, ocl, cl );
		alertDialog.show();
		return alertDialog;
	}

	public static AlertDialog showTwoButtonDialog( Activity oActivity, String title, String message, String stringOK, String stringCancel, DialogInterface.OnClickListener ocl )
	{
		// Only the OK button gets the listener; the cancel button is given null, so pressing it
		// just closes the dialog.
		AlertDialog alertDialog = createTwoButtonDialog( oActivity, title, message, stringOK, stringCancel, ocl, null);
		alertDialog.show();
		return alertDialog;
	}
	
	public static AlertDialog createTwoButtonDialog( Activity oActivity, String title, String message, String stringOK, String stringCancel, DialogInterface.OnClickListener oclOK, DialogInterface.OnClickListener oclCancel )
	{
		AlertDialog dialog = new AlertDialog.Builder( oActivity )
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle( title )
        .setMessage( message )
        .setPositiveButton( stringOK, oclOK )
        .setNegativeButton( stringCancel, oclCancel )
        .create();

		return dialog;
	}

	public static void showWarning(final String message) {
		// replace removes every occurrence of the prefix, not just a leading one, and message must
		// not be null.
		String converted = message.replace("WARNING:", "");
		Activity activity = IntentManager.getInstance().getCurrentActivity();
		// When the current activity is not a BaseActivity, or there is none, the warning is
		// dropped without any output.
		if( activity instanceof BaseActivity )
			((BaseActivity)activity).showToast(converted);
	}
	
	public static AlertDialog createDialog( Activity oActivity, String title, String message, String stringOK, DialogInterface.OnClickListener ocl )
	{
		// An empty cancel listener is supplied, so cancelling with back only closes the dialog.
		return createDialogWithCancel(oActivity, title, message, stringOK, ocl, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 아무것도 안한다.
			}
		});
	}

	
	/**
	 * Single-button builder behind both createDialog and showDialogWithCancel; cl runs when the
	 * dialog is cancelled rather than answered by its button.
	 */
	private static AlertDialog createDialogWithCancel( Activity oActivity, String title, String message, String stringOK, DialogInterface.OnClickListener ocl, OnCancelListener cl)
	{
		AlertDialog dialog = new AlertDialog.Builder( oActivity )
	        .setIcon( R.drawable.alert_dialog_icon )
	        .setTitle( title )
	        .setMessage( message )
	        .setPositiveButton( stringOK, ocl )
	        .setOnCancelListener(cl)
	        .create();
		
		return dialog;
	}
}
