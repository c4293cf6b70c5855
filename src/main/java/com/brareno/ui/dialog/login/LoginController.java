/*
 * Runs the membership dialogs as a chain of activity results. onCreate stores the post-login
 * action from the intent, and showInitialDiaglog opens the first screen for the given flow. Each
 * result comes back to onActivityResult as a FlowStep built from the request code. A per-flow
 * FlowHandler then opens the next screen through openDialog or ends the activity through
 * completeLogin or failLogin, both of which notify the delegate and finish. Some steps switch the
 * flow to SignUp, so later results for those steps go to the sign-up handler.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.WeakHashMap;

public class LoginController extends MembershipProcessController {

	/**
	 * ACTION holds the UIHelper action to run after a successful login; ACTION_OPTION holds its
	 * Serializable argument.
	 */
	public static final String LOGIN_BUNDLE_KEY_ACTION = "ACTION";
	public static final String LOGIN_BUNDLE_KEY_ACTION_OPTION = "ACTION_OPTION";
	
	/**
	 * Custom result codes returned by the membership screens; the flow handlers map each one to
	 * the next screen.
	 */
	public static final int RESCODE_SIGNUP_LOGIN = 12;
	public static final int RESCODE_SIGNUP_ADULT = 13;
	public static final int RESCODE_SIGNUP_OPTIONINFO = 14;
	public static final int RESCODE_SIGNUP_EULA = 15;
	public static final int RESCODE_LOGIN_RESETPASSWD = 16;
	public static final int RESCODE_LOGIN_ADULT = 17;
	public static final int RESCODE_SIGNUPOK_FINDFRND = 18;
	public static final int RESCODE_FIRSTPASSWORD_LOGIN = 19;
	public static final int RESCODE_TOKEN_EXPIRED = 20;
	public static final int RESCODE_FIRSTPASSWORD_ADULT = 22;
	
	private int loginSuccessAction = UIHelper.REQ_ACTION_NOTHING;

	FlowHandlerFactory factory = new FlowHandlerFactory();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FlowStep nextStep = new FlowStep(requestCode);
		// After reopening login, the result is not passed to the flow handler below.
		if (resultCode == RESCODE_TOKEN_EXPIRED) {
			openDialog(new FlowStep(MembershipProcessController.LoginFlow.SignUp, MembershipScreen.Login), null);
			return;
		}
		// A false return means the handler had no case for this screen or code, and the login
		// fails with an ApiFailException built from null.
		if (!factory.getFlowHandler(nextStep.flow).handleFlow(nextStep, resultCode, data)) {
			failLogin(new ApiFailException(null));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent myIntent = getIntent();
		// Without the extra, REQ_ACTION_NOTHING is kept and completeLogin runs no follow-up
		// screen.
		loginSuccessAction = myIntent.getIntExtra(LOGIN_BUNDLE_KEY_ACTION, UIHelper.REQ_ACTION_NOTHING);
	}

	@Override
	protected void showInitialDiaglog(LoginFlow flow) {
		showDiagFlag = false;

		MembershipScreen screen = null;
		switch (flow) {
		case AutoLoginFirstRunPassword:
			screen = MembershipScreen.FirstPassword;
			break;
		case AutoLoginAdultAuth:
			screen = MembershipScreen.ApproveAdultFromAutologin;
			break;
		case SignUp:
			// Welcome comes first only when the core's notice flag is set and the device language
			// is Korean; otherwise sign-up opens directly.
			if (PPCore.getInstance().isShowNotice()
					&& Locale.getDefault().getLanguage().equals(java.util.Locale.KOREA.getLanguage())) {
				screen = MembershipScreen.Welcome;
			} else {
				screen = MembershipScreen.SignUp;
			}
			break;
		}
		// A flow with no case here leaves screen null, and no dialog opens.
		if (screen != null) {
			openDialog(new FlowStep(flow, screen), null);
		}
	}

	private void failLogin(Throwable failCause) {
		final Intent data = new Intent();
		// The cause is stored in the result Intent under "exception", and the delegate is told
		// through onLoginFail with false before the activity finishes.
		data.putExtra("exception", failCause);
		setResult(RESULT_CANCELED, data);
		PPImpl.getInstance().getDelegate().onLoginFail(false, failCause);
		finish();
	}

	private void completeLogin() {
		// 로그인 성공
		setResult(RESULT_OK);
		// The option extra must be a BrareNoMain.TabId for 1122001 and a Long for 1122004. Any
		// other type throws ClassCastException.
		switch (loginSuccessAction) {
		case UIHelper.REQ_ACTION_DASHBOARD:
			UIHelper.openDashboard(this, (BrareNoMain.TabId) getLoginSuccessActionOption());
			break;
		case UIHelper.REQ_ACTION_ACHIEVEMENT:
			PPImpl.getInstance().openAchievement(this);
			break;
		case UIHelper.REQ_ACTION_LEADERBOARD:
			PPImpl.getInstance().openLeaderboard(this);
			break;
		case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT:
			PPImpl.getInstance().openLeaderboard(this, (Long) getLoginSuccessActionOption());
			break;
		default:
			break;
		}
		// The delegate gets the member info after any follow-up screen has been started, then the
		// activity finishes.
		PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
		finish();
	}

	private Serializable getLoginSuccessActionOption() {
		Intent intent = getIntent();
		return intent.getSerializableExtra(LOGIN_BUNDLE_KEY_ACTION_OPTION);
	}

	class FlowHandlerFactory {
		/**
		 * Handlers are created lazily, one per flow, and reused for later results of that flow;
		 * synchronized keeps the get-then-put from racing.
		 */
		WeakHashMap<LoginFlow, FlowHandler> flowHandlerMap = new WeakHashMap<MembershipProcessController.LoginFlow, FlowHandler>();

		synchronized FlowHandler getFlowHandler(LoginFlow flow) {
			FlowHandler handler = flowHandlerMap.get(flow);
			if (handler == null) {
				switch (flow) {
				case AutoLoginFirstRunPassword:
					handler = new FirstRunPasswodFlowHandler();
					break;
				case AutoLoginAdultAuth:
					handler = new AutoLoginAdultAuthFlowHandler();
					break;
				case SignUp:
					handler = new SignUpFlowHandler();
					break;
				}
				flowHandlerMap.put(flow, handler);
			}
			return handler;
		}
	}

	class AutoLoginAdultAuthFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep currentFlow, int resultCode, Intent data) {
			boolean resultProcessed = true;
			switch (currentFlow.requestedScreen) {
			case ApproveAdultFromAutologin: {
				switch (resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;
				case Activity.RESULT_CANCELED:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
					break;
				default:
					resultProcessed = false;
				}
				break;
			}
			default: {
				resultProcessed = false;
				break;
			}
			}
			return resultProcessed;
		}
	}

	class SignUpFlowHandler implements FlowHandler {

		private void handleSignUp(FlowStep currentFlow, int resultCode, Intent data) {
			// Every listed code except 777 clears data before opening the next screen, while 777
			// forwards the returned Intent to the merge-confirm screen. Any other code,
			// RESULT_CANCELED included, fails the login as canceled by the user.
			MembershipScreen nextScreen;
			switch (resultCode) {
			case RESCODE_SIGNUP_LOGIN:
				nextScreen = MembershipScreen.Login;
				data = null;
				break;
			case RESCODE_SIGNUP_ADULT:
				nextScreen = MembershipScreen.ApproveAdultFromSignup;
				data = null;
				break;
			case 777:
				nextScreen = MembershipScreen.MergeConfirmFromLogin;
				break;
			case RESCODE_SIGNUP_EULA:
				nextScreen = MembershipScreen.Welcome;
				data = null;
				break;
			case RESCODE_SIGNUP_OPTIONINFO:
				nextScreen = MembershipScreen.OptionalInfo;
				data = null;
				break;
			default:
				failLogin(new TaskCanceledException("user canceled login"));
				return;
			}
			openDialog(new FlowStep(currentFlow.flow, nextScreen), data);
		}

		private void handleAdultApprove(FlowStep currentFlow, int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.OptionalInfo));
				break;
			case Activity.RESULT_CANCELED:
				// Cancelling adult approval returns to the screen that led to it: Login for
				// ApproveAdultFromLogin, SignUp otherwise. Codes other than OK and canceled are
				// ignored.
				if (currentFlow.requestedScreen == MembershipScreen.ApproveAdultFromLogin) {
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Login));
				} else {
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.SignUp));
				}
				break;
			default:
				break;
			}
		}

		private void handleLogin(FlowStep currentFlow, int resultCode, Intent data) {
			switch (resultCode) {
			case RESCODE_LOGIN_ADULT:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.ApproveAdultFromLogin));
				break;
			case RESCODE_LOGIN_RESETPASSWD:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.ResetPassword));
				break;
			case 777:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.MergeConfirmFromLogin), data);
				break;
			case Activity.RESULT_OK:
				completeLogin();
				break;
			// Cancelling login goes back to sign-up instead of ending the activity.
			case Activity.RESULT_CANCELED:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.SignUp));
				break;
			default:
				break;
			}
		}

		private void handleMergeConfirm(FlowStep currentFlow, int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Complete));
				break;
			case Activity.RESULT_CANCELED:
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.SignUp));
				break;
			}
		}

		private void handleComplete(int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				completeLogin();
				break;
			// RESCODE_SIGNUPOK_FINDFRND skips completeLogin's follow-up action but still reports
			// the login, sets OK and finishes.
			case RESCODE_SIGNUPOK_FINDFRND:
				PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public boolean handleFlow(FlowStep currentFlow, int resultCode, Intent data) {
			// Every listed screen returns true even when its helper ignores the result code, so
			// onActivityResult fails the login only for screens not listed.
			boolean resultProcessed = true;
				switch (currentFlow.requestedScreen) {
				case Login: {
					handleLogin(currentFlow, resultCode, data);
					break;
				}
				// ResetPassword and Welcome move on to their next screen whatever the result code
				// is.
				case ResetPassword:	{
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Login));
					break;
				}
				case Welcome:
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.SignUp));
					break;
				case SignUp: 
					handleSignUp(currentFlow, resultCode, data);
					break;
				case MergeConfirmFromLogin:
					handleMergeConfirm(currentFlow, resultCode);
					break;
				case ApproveAdultFromLogin:
				case ApproveAdultFromSignup: 
					handleAdultApprove(currentFlow, resultCode);
					break;
				case OptionalInfo: {
					// When the core flags an intentional logout, the Complete screen is skipped
					// and login completes here.
					if(PPCore.getInstance().isIntentionalLogout()){
						completeLogin();
					}else{
						openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Complete));
					}
					break;
				}
				case Complete: 
					handleComplete(resultCode);
					break;
				default: 
					resultProcessed = false;
				}
			return resultProcessed;
		}
	}

	class FirstRunPasswodFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep currentFlow, int resultCode, Intent data) {
			// Unlike the sign-up flow, cancelling Login here goes back to FirstPassword. Adult
			// results and code 777 switch to the SignUp flow, so SignUpFlowHandler handles the
			// steps after them.
			boolean resultProcessed = true;
			switch (currentFlow.requestedScreen) {
			case FirstPassword: {
				switch(resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;
				case RESCODE_FIRSTPASSWORD_LOGIN:
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Login));
					break;
				case RESCODE_FIRSTPASSWORD_ADULT:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromSignup));
					break;
				default:
					resultProcessed = false;
				}
				break;
			}
			case Login: {
				switch (resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;
				case Activity.RESULT_CANCELED:
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.FirstPassword));
					break;
				case RESCODE_LOGIN_RESETPASSWD:
					openDialog(new FlowStep(currentFlow.flow, MembershipScreen.ResetPassword));
					break;
				case RESCODE_LOGIN_ADULT:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromLogin));
					break;
				case 777:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.MergeConfirmFromLogin), data);
					break;
				default:
					resultProcessed = false;
				}
				break;
			}
			case ResetPassword: {
				openDialog(new FlowStep(currentFlow.flow, MembershipScreen.Login));
				break;
			}
			default:
				resultProcessed = false;
				break;
			}
			return resultProcessed;
		}

	}

	interface FlowHandler {
		boolean handleFlow(FlowStep currentFlow, int resultCode, Intent data);
	}
}
