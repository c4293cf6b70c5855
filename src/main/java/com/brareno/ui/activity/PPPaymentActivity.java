/*
 * Runs one product purchase from start to finish. onCreate reads the product, game auth and
 * recipient from the launch intent, takes a generated transaction id, then checkPayment branches
 * on the configured payment gateway. For CYBERPAY and PAYGATE, a server check leads to one of four
 * outcomes: password-based ID payment, a warning about invalid stored pay info, an error dialog,
 * or a new payment input screen. Other gateways go straight to a gateway input activity. Child
 * activity results are passed back as this activity's own result. Dialogs use the
 * showDialog/onCreateDialog/onPrepareDialog mechanism keyed by the int ids below, and reqInfo is
 * the shared request state kept across instance-state saves.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ProductBase.ProductType;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses can replace the standard input screen by overriding getPayInputActClass;
 * cancelPayment and processIdPayment are also protected.
 */
public class PPPaymentActivity extends Activity {

	// external parameters - request to this Activity.
	private long productId;
	/**
	 * Generated by PPImpl in onCreate rather than read from the intent; it is sent with the
	 * first-payment check and ID payment, and copied into reqInfo.
	 */
	private String tid;
	/**
	 * Read from the "PRODUCT_TYPE" extra; its productPayType goes to the server calls, and it is
	 * forwarded to every input activity.
	 */
	private ProductType productType;

	/**
	 * Filled either by FirstPaymentCheckCallback.onSuccess or by initPaymentReqInfo; the password
	 * dialog's onPrepareDialog reads its product, so that dialog relies on the server check having
	 * stored it.
	 */
	private PaymentRequestInfo reqInfo;
	private String gameAuth;
	/**
	 * Stays -1 when the "TO_MEMBER_ID" extra is absent; only values above zero are copied into
	 * reqInfo, while processIdPayment receives it unchanged.
	 */
	private long toMemberId;

	/**
	 * Each id below is matched in onCreateDialog; the activity caches a created dialog per id, so
	 * removeDialog discards it and the next showDialog rebuilds it, whereas dismissDialog only
	 * hides it.
	 */
	private final int DIAG_LOADING = 888;
	private final int DIAG_LOADING_PAYMENT = 892;
	private final int DIAG_ID_PAYMENT_INPUT_PASSWD = 890;
	private final int DIAG_ID_PAYMENT_FIND_PASSWD = 894;
	private final int DIAG_ID_PAYMENT_SEND_PASSWD_FAIL = 896;

	private final int DIAG_PREV_PAYINFO_DELETE_WARN = 908;

	private final int DIAG_ERROR = 898;
	private final int DIAG_ID_PAYMENT_SUCCESS = 906;
	private final int DIAG_ID_PAYMENT_FAIL = 902;
	private final int DIAG_ID_PAYMENT_WRONG_PASSWORD = 904;

	private final int DIAG_LOADING_CHECK_ACCOUNT = 918;

	// payment is asynchronous job. if payment is processing, it will be true.
	private final AtomicBoolean isProcessingPayment = new AtomicBoolean(false);

	// key value for save-restore instance method.
	private final String isPayRequestInfoNullKey = "is_req_info_null";
	/**
	 * Saving a separate null flag lets onRestoreInstanceState skip reading the parcelable when no
	 * request info existed.
	 */
	private final String payRequestInfoKey = "req_info";
	// temporary exception instance for retrying payment.
	private Throwable idPaymentFailException;
	// res-id of the message that will be shown by error-occurred dialog.
	private int errorMsgResId;

	/*
	 * start callback methods
	 */
	class FirstPaymentCheckCallback extends ApiCallbackAdapter<PaymentRequestInfo> {
		/**
		 * A failed account check shows the error dialog with -1, which prepareErrorDiagMessage
		 * turns into the generic payment error text.
		 */
		@Override
		public void onError(Throwable e) {
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
			showErrorDialog(-1);
		}

		@Override
		public void onPrepare() {
			// Shown before the request is sent and removed in both onSuccess and onError.
			showDialog(DIAG_LOADING_CHECK_ACCOUNT);
		}

		@Override
		public void onSuccess(PaymentRequestInfo info) {
			// removeDialog rather than dismissDialog, so the cached loading dialog is discarded
			// instead of kept hidden.
			removeDialog(DIAG_LOADING_CHECK_ACCOUNT);

			// Stored before branching so that the password dialog, the error messages and any
			// later input screen reuse the server's request info.
			reqInfo = info;

			// Anonymous members go to the merge screen first; on RESULT_OK, onActivityResult runs
			// checkPayment again, which repeats this server check.
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else if (info.getQuotaMember() == YN.Y) {
				// 회원효도 한도에 걸린 경우
				showErrorDialog(R.string.pp_payment_error_limit_member);
			} else if (info.getQuotaApp() == YN.Y) {
				// 앱 한도에 걸린 경우
				showErrorDialog(R.string.pp_payment_error_limit_app);
			} else {
				// A null result, or any value other than EXIST or INVALID, falls through to
				// registering new payment info.
				if (info.getResult() != null) {
					if (info.getResult().equals("EXIST")) {
						// 등록된 결제정보가 있는 경우. (아이디결제가 가능한 상태)
						showDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						// The return keeps the payment input view from also opening after the
						// password dialog.
						return;
					} else if (info.getResult().equals("INVALID")) {
						// 등록된 결졔정보가 있으나 유효하지 않는 경우. (아이디 결제 불가능한 상태)
						showDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
						return;
					}
				}

				// 새로 결제정보를 등록.
				showPaymentInputView();
			}
		}
	}

	/*
	 * end callback methods
	 */

	/*
	 * Start private methods
	 */
	private void checkFirstPaymentCybersource() {
		// The Cybersource variant sends the pay type and transaction id; both gateways share
		// FirstPaymentCheckCallback for the result.
		PPCore.getInstance().checkFirstPaymentWithFingerprint(new FirstPaymentCheckCallback(), productId,
				productType.productPayType, tid);
	}

	private void checkFirstPaymentPayGate() {
		// The boolean passed here is true only when the product type is APP.
		PPCore.getInstance().checkFirstPayment(new FirstPaymentCheckCallback(), productId,
				productType == ProductType.APP);
	}

	/**
	 * Builds the dialog for DIAG_ID_PAYMENT_FAIL from the current idPaymentFailException; since
	 * created dialogs are cached per id, the text reflects the exception present when the dialog
	 * was first built.
	 */
	private Dialog makeIdPaymentErrorDiag() {
		final Dialog idPayFailDiag = new Dialog(this, R.style.pp_dialog);

		idPayFailDiag.setContentView(R.layout.pp_diag);

		TextView diagHead = (TextView) idPayFailDiag.findViewById(R.id.pp_diag_head_txt);

		diagHead.setText(R.string.pp_payment_fail_title);

		LinearLayout diagContent = (LinearLayout) idPayFailDiag.findViewById(R.id.pp_diag_content);
		// The message view is built in code and added to the layout's content panel with 12dp side
		// margins.
		final TextView errMsgTxt = new TextView(idPayFailDiag.getContext());
		LinearLayout.LayoutParams errMsgTxtLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = Utility.convertDpToPx(12f, getResources());
		errMsgTxtLayoutParams.setMargins(margin, 0, margin, 0);
		errMsgTxtLayoutParams.gravity = Gravity.CENTER;
		errMsgTxt.setLayoutParams(errMsgTxtLayoutParams);

		diagContent.addView(errMsgTxt);

		LinearLayout diagBtnPanel = (LinearLayout) idPayFailDiag.findViewById(R.id.pp_diag_bottom);
		diagBtnPanel.setOrientation(LinearLayout.HORIZONTAL);
		diagBtnPanel.setGravity(Gravity.LEFT);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// The button layout is inflated with the panel as parent and attached, so the findViewById
		// calls below can find its buttons through the dialog.
		inflater.inflate(R.layout.pp_diag_payment_btn, diagBtnPanel);

		final Button confirmBtn = (Button) idPayFailDiag.findViewById(R.id.pp_diag_payment_btn_confirm);
		final Button cancelBtn = (Button) idPayFailDiag.findViewById(R.id.pp_diag_payment_btn_cancel);

		// this click listener will retry payment through the payment input view.
		final View.OnClickListener confirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				showPaymentInputView();
			}
		};

		// this click listener will cancel payment.
		final View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idPayFailDiag.cancel();
			}
		};

		// A stored exception shows its own message; otherwise the generic payment error string is
		// used.
		if (idPaymentFailException != null) {
			errMsgTxt.setText(idPaymentFailException.getMessage());
		} else {
			errMsgTxt.setText(getString(R.string.pp_payment_error));
		}

		// For API_ERR_MOBILE_SERVER the cancel button is hidden and the confirm button cancels;
		// for other API failures confirm retries through the payment input view and cancel ends
		// the payment.
		if (idPaymentFailException != null && idPaymentFailException instanceof ApiFailException) {
			switch (((ApiFailException) idPaymentFailException).resultCode) {
			case API_ERR_MOBILE_SERVER:
				cancelBtn.setVisibility(View.GONE);
				confirmBtn.setOnClickListener(cancelListener);
				break;

			default:
				confirmBtn.setOnClickListener(confirmListener);
				cancelBtn.setOnClickListener(cancelListener);
				break;
			}
		}

		// Both the cancel button (via cancel()) and a back press on the dialog come here, ending
		// the activity with RESULT_CANCELED.
		idPayFailDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel payment request
				dismissDialog(DIAG_ID_PAYMENT_FAIL);
				cancelPayment();
			}
		});

		return idPayFailDiag;

	}

	/**
	 * Runs from onPrepareDialog each time DIAG_ERROR is shown, so the text follows the latest
	 * errorMsgResId. A negative id such as -1 becomes the generic error. The member-limit message
	 * is formatted with the login email and the app-limit message with reqInfo's app name.
	 */
	private void prepareErrorDiagMessage(Dialog dialog) {
		if (errorMsgResId < 0) {
			errorMsgResId = R.string.pp_payment_error;
		}
		if (errorMsgResId == R.string.pp_payment_error_limit_member) {
			// 회원한도
			String email = PPCore.getInstance().getLoginMember().getEmail();
			((TextView) dialog.findViewById(DIAG_LOADING)).setText(getString(errorMsgResId, email));
		} else if (errorMsgResId == R.string.pp_payment_error_limit_app) {
			// app 한도
			((TextView) dialog.findViewById(DIAG_LOADING)).setText(getString(errorMsgResId, reqInfo.getAppName()));
		} else {
			((TextView) dialog.findViewById(DIAG_LOADING)).setText(errorMsgResId);
		}
	}

	/**
	 * The result returns to onActivityResult under REQ_CODE_ANONY_MERGE_PAYMENT.
	 */
	private void showAnonymousMerge() {
		UIHelper.openAnonymousMerge(PPPaymentActivity.this, UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT, null, PPCore.getInstance().getLoginMember().getNickname());
	}

	/**
	 * The id must be stored before showDialog, because onPrepareDialog runs during showDialog and
	 * reads errorMsgResId.
	 */
	private void showErrorDialog(int errMsgResId) {
		errorMsgResId = errMsgResId;
		showDialog(DIAG_ERROR);
	}

	/**
	 * The MOP input activity is looked up by class name; if it is not on the classpath, the error
	 * is logged and the activity ends with RESULT_CANCELED.
	 */
	private void showMopPaymentInputView() {
		try {
			final Class<? extends Activity> mopPayInputClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentMopInputActivity");

			initPaymentReqInfo();

			Intent intent = new Intent(getApplicationContext(), mopPayInputClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (ClassNotFoundException e) {
			Log.e("pplus", "Failed to load MOP payment classes: do you include mop jar to the project classpath?");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Opens the class from getPayInputActClass with the product type and request info; its result
	 * comes back under REQ_CODE_SHOW_PAYMENT_INPUT and is forwarded in onActivityResult.
	 */
	private void showPaymentInputView() {

		Intent intent = new Intent(PPPaymentActivity.this, getPayInputActClass());

		initPaymentReqInfo();

		// The default of -1 means no recipient, so reqInfo keeps whatever recipient it already
		// had.
		if (toMemberId > 0) {
			reqInfo.setToMemeberId(toMemberId);
		}

		intent.putExtra("PRODUCT_TYPE", productType);
		intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
		startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
	}

	/**
	 * Catching Throwable means that both a missing class and any other failure while preparing or
	 * launching end the activity with RESULT_CANCELED.
	 */
	private void startAliPayService() {

		try {
			initPaymentReqInfo();
			if (toMemberId > 0) {
				reqInfo.setToMemeberId(toMemberId);
			}

			@SuppressWarnings("unchecked")
			final Class<? extends Activity> alipayClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentAlipayInputActivity");

			Intent intent = new Intent(getApplicationContext(), alipayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);

		} catch (Throwable t2) {
			Log.e("pplus", "Failed to load AliPay payment classes: do you include alipay jar to the project classpath?", t2);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Keeps a server-provided reqInfo if one exists and overwrites only game auth, product id and
	 * transaction id; otherwise it starts from a new empty request.
	 */
	private void initPaymentReqInfo() {
		if (reqInfo == null) {
			reqInfo = new PaymentRequestInfo();
		}

		reqInfo.setGameAuth(gameAuth);
		reqInfo.setProductId(productId);
		reqInfo.setTransactionId(tid);
	}

	/**
	 * The list cannot be cancelled, and the first entry is preselected, but nothing launches until
	 * an item is tapped: index 0 opens AliPay, 1 opens TenPay, and 2 opens YeePay.
	 */
	private void choosePaymentInChina() {

		new AlertDialog.Builder(PPPaymentActivity.this).setTitle(getString(R.string.pp_china_choose_payment)).setCancelable(false).setSingleChoiceItems(new String[] { getString(R.string.pp_china_alipay),
				getString(R.string.pp_china_tenpay), getString(R.string.pp_china_yeepay) }, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startAliPayService();
					break;
				case 1:
					startTenPayService();
					break;
				case 2:
					startYeePayService();
					break;
				}
			}
		}).create().show();
	}

	/**
	 * Follows the same pattern as AliPay: it fills reqInfo, loads the TenPay input class by name,
	 * and ends with RESULT_CANCELED if that fails.
	 */
	private void startTenPayService() {

		try {
			initPaymentReqInfo();
			if (toMemberId > 0) {
				reqInfo.setToMemeberId(toMemberId);
			}

			final Class<? extends Activity> tenpayClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentTenpayInputActivity");

			Intent intent = new Intent(getApplicationContext(), tenpayClass);
			intent.putExtra("PRODUCT_TYPE", productType);
			intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(intent, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable t) {
			Log.e("pplus", "Failed to load TenPay payment classes: do you include tenpay jar to the project classpath?", t);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Follows the same pattern for YeePay, and any Throwable ends the activity with
	 * RESULT_CANCELED.
	 */
	private void startYeePayService() {

		try {
			initPaymentReqInfo();
			if (toMemberId > 0) {
				reqInfo.setToMemeberId(toMemberId);
			}
			final Class<? extends Activity> yeepayInputClass = (Class<? extends Activity>) Class.forName("com.brareno.ui.activity.PPPaymentYeepayInputActivity");

			final Intent i = new Intent(getApplicationContext(), yeepayInputClass);
			i.putExtra("PRODUCT_TYPE", productType);
			i.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
			startActivityForResult(i, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		} catch (Throwable yt) {
			Log.e("pplus", "Failed to load YeePay payment classes: do you include yeepay jar to the project classpath?", yt);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Called from onCreate and again after a successful anonymous merge. The two server-checked
	 * gateways test for anonymous members inside the callback, while the others test first. A
	 * gateway value not listed here does nothing.
	 */
	private void checkPayment() {
		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case CYBERPAY:
			Utility.setBackground(this);
			checkFirstPaymentCybersource();
			break;
		case PAYGATE:
			Utility.setBackground(this);
			checkFirstPaymentPayGate();
			break;
		case MOBILI:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showPaymentInputView();
			}
			break;
		case MOP:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				showMopPaymentInputView();
			}
			break;
		case CHINAPAYMENT:
			if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
				showAnonymousMerge();
			} else {
				choosePaymentInChina();
			}
			break;
		}
	}

	/*
	 * End private methods
	 */

	/*
	 * Start protected methods
	 */
	/**
	 * Cancels the payment request and finishes this activity.
	 */
	protected void cancelPayment() {
		// cancel payment request
		setResult(RESULT_CANCELED);
		// The result must be set before finish so that the caller receives RESULT_CANCELED.
		finish();
	}

	/**
	 * Hook used by showPaymentInputView to choose the input activity.
	 */
	protected Class<? extends Activity> getPayInputActClass() {
		return PPPaymentInputActivity.class;
	}

	/**
	 * Triggered by the password dialog's onCheck. isProcessingPayment is true from onPrepare until
	 * onSuccess or onError, and onBackPressed ignores back presses during that time.
	 */
	protected void processIdPayment(String pwd) {

		PPCore.getInstance().processIdPayment(new ApiCallbackAdapter<ProductBase>() {
			@Override
			public void onError(Throwable e) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				isProcessingPayment.set(false);
				// Kept so that makeIdPaymentErrorDiag can show this failure's message.
				idPaymentFailException = e;
				if (e instanceof ApiFailException) {

					ApiFailException ae = (ApiFailException) e;
					switch (ae.resultCode) {
					// Most codes close the password dialog before showing the error;
					// API_ERR_AUTH_MEMBER and the default case leave it open so the password can
					// be entered again.
					case API_ERR_ALREADY_HAVE_PRODUCT:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_already_have_product);
						break;

					case API_ERR_AUTH_MEMBER:
						showDialog(DIAG_ID_PAYMENT_WRONG_PASSWORD);
						break;

					case API_ERR_NOT_EXIST_PRODUCT:
					case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error);
						break;
					// Sets that custom result code, then shows the success dialog, whose dismissal
					// finishes the activity.
					case API_ERR_MOBILE_GAMEAUTH:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						setResult(1123901);
						showDialog(DIAG_ID_PAYMENT_SUCCESS);
						break;

					case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit_member);
						break;

					case API_ERR_EXCEED_PAY_AMOUNT_APP:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit_app);
						break;

					case API_ERR_EXCEED_PAY_AMOUNT_PG:
						dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
						showErrorDialog(R.string.pp_payment_error_limit);
						break;

					default:
						showErrorDialog(R.string.pp_payment_error_retry);
						break;
					}
				} else {
					showErrorDialog(R.string.pp_payment_error_retry);
				}
			}

			@Override
			public void onPrepare() {
				showDialog(DIAG_LOADING_PAYMENT);
				isProcessingPayment.set(true);
			}

			@Override
			public void onSuccess(ProductBase v) {
				dismissDialog(DIAG_LOADING_PAYMENT);
				dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
				isProcessingPayment.set(false);

				// The purchased product is returned under the "data" extra; the activity finishes
				// when the success dialog is dismissed.
				setResult(RESULT_OK, new Intent().putExtra("data", v));
				showDialog(DIAG_ID_PAYMENT_SUCCESS);
			}
		}, productType.productPayType, productId, pwd, tid, gameAuth, toMemberId);
	}

	/*
	 * End protected methods
	 */

	/*
	 * Override methods
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Input screen results are forwarded unchanged, except RESULT_CODE_MOP_CHANGE_MOBILI,
		// which opens the standard input view instead.
		if (requestCode == UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT) {
			if (resultCode == UIHelper.RESULT_CODE_MOP_CHANGE_MOBILI) {
				showPaymentInputView();
			} else {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {

			// A completed merge reruns the whole gateway check; any other result cancels the
			// payment.
			if (resultCode == Activity.RESULT_OK) {
				checkPayment();
			} else {
				cancelPayment();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While an ID payment is in flight, the back key does nothing; otherwise the cached
		// loading and password dialogs are removed before cancelling.
		if (isProcessingPayment.get() == false) {
			// password diag can move to checkPwd page. so do remove page.
			removeDialog(DIAG_LOADING);
			removeDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
			cancelPayment();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Defaults to -1 when the extra is absent.
		productId = intent.getLongExtra("PRODUCT_ID", -1);
		tid = PPImpl.getInstance().getGeneratedTransactionID();
		productType = (ProductType) intent.getSerializableExtra("PRODUCT_TYPE");
		gameAuth = intent.getStringExtra("GAMEAUTH");
		toMemberId = intent.getLongExtra("TO_MEMBER_ID", -1);

		// Runs on every onCreate, so a recreated activity starts the check again.
		checkPayment();
	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		// An unrecognised id returns null.
		Dialog diag = null;
		switch (dialogID) {

		case DIAG_LOADING_CHECK_ACCOUNT:
			diag = UIHelper.getLoadingDiag(this, R.string.pp_payment_check_account);
			break;

		case DIAG_LOADING:
			diag = UIHelper.getLoadingDiag(this, R.string.pp_loading);
			break;

		case DIAG_ID_PAYMENT_INPUT_PASSWD: {
			// The find-password dialog id is passed in for the dialog's own use; a submitted
			// password starts processIdPayment, and cancelling ends the payment.
			PasswordInputDiag passwordDiag = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_ID_PAYMENT_FIND_PASSWD, PPCore.getInstance().getLoginMember().getEmail(), true,
					new PasswordDiagFactory.OnPasswordCheckListener() {
						@Override
						public void onCheck(String value) {
							processIdPayment(value);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
							cancelPayment();
						}
					});
			diag = passwordDiag;

			passwordDiag.setOptionalLink(R.string.pp_payment_terms_of_service, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.showEula(PPPaymentActivity.this, new EulaLinkItem(R.string.pp_payment_terms_of_service, R.string.pp_eula_pay_url));
				}
			});

			// Lets the user skip the stored pay info and enter new payment details in the input
			// view.
			passwordDiag.setOptionalButton(getString(R.string.pp_payment_other_payinfo), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPaymentInputView();
				}
			});

			passwordDiag.setTitle(R.string.pp_payment_check_password);
			passwordDiag.getOkButton().setText(R.string.pp_payment_check_password_btn);
		}
			break;

		case DIAG_ID_PAYMENT_FIND_PASSWD:
			// Receives the ids of the password, loading and send-failure dialogs for moving
			// between them.
			diag = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_ID_PAYMENT_INPUT_PASSWD, DIAG_LOADING, DIAG_ID_PAYMENT_SEND_PASSWD_FAIL);
			break;

		case DIAG_LOADING_PAYMENT:
			diag = UIHelper.getLoadingDiag(this, R.string.pp_loading_payment);
			break;

		case DIAG_ID_PAYMENT_FAIL:
			diag = makeIdPaymentErrorDiag();
			break;

		case DIAG_ID_PAYMENT_SEND_PASSWD_FAIL:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
			break;

		case DIAG_ERROR:
			// Created with the generic error text; onPrepareDialog replaces it with the specific
			// message each time. Confirming ends the activity with RESULT_CANCELED.
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_error), false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			}, R.string.pp_confirm);

			break;

		case DIAG_ID_PAYMENT_WRONG_PASSWORD:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_check_passwd_wrong_passwd));
			break;

		case DIAG_ID_PAYMENT_SUCCESS:

			// Finishing on dismiss keeps whatever result was set before the dialog was shown.
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_success));
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			break;

		case DIAG_PREV_PAYINFO_DELETE_WARN:

			// The positive button opens the input view; any other button cancels, which runs the
			// cancel listener below.
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_payment_payinfo_delete_warn), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						showPaymentInputView();
						arg0.dismiss();
						break;

					default:
						arg0.cancel();
						break;
					}
				}
			}, R.string.pp_confirm);

			diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d("pplus_temp", "finish?");
					removeDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
					cancelPayment();
				}
			});
			break;
		}
		return diag;
	}

	@Override
	protected void onDestroy() {
		// The delegate is notified that the payment UI is going away before the base class tears
		// down.
		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);

		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int dialogID, Dialog dialog) {
		switch (dialogID) {
		case DIAG_ERROR:
			prepareErrorDiagMessage(dialog);
			break;

		case DIAG_ID_PAYMENT_INPUT_PASSWD:

			// Shows product name, VAT-inclusive price and currency from reqInfo, which the EXIST
			// branch of the server check has stored.
			PasswordInputDiag dialog2 = (PasswordInputDiag) dialog;
			ProductBase product = reqInfo.getProduct();
			dialog2.setTopText(product.getProductName() + "\n" + product.getPriceVat() + " " + product.getCurrency());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// reqInfo is read only when a non-null value was saved.
		if (savedInstanceState.getBoolean(isPayRequestInfoNullKey) == false) {
			reqInfo = (PaymentRequestInfo) savedInstanceState.getParcelable(payRequestInfoKey);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written together with the parcelable so that restore can tell a saved null apart from a
		// saved request.
		outState.putBoolean(isPayRequestInfoNullKey, reqInfo == null);
		if (reqInfo != null) {
			outState.putParcelable(payRequestInfoKey, reqInfo);
		}
		super.onSaveInstanceState(outState);
	}

	/*
	 * End override methods
	 */
}
