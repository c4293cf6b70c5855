/*
 * Shows the optional-info step of login, with the login member's profile image, nickname and a
 * feeling prompt in a PPPlayerInfo widget. Picking a profile image comes back through
 * onActivityResult and is then uploaded. An expired token goes to handleTokenException, and any
 * other upload error opens an error dialog. Dialog ids 1 and 4 are built by the widget, and the
 * feeling dialog is refreshed on every show. Next opens PPMemberMergeOk, and the back key is
 * ignored.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.Member;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPlayerInfo;

public class PPOptionalInfo extends PPLoginDialog {

	Button nextBtn;
	PPPlayerInfo playerInfo;

	/** UI Helper function */
	private void setMemberSummaryInfo(Member member) {
		// The image loads through a callback, and when the bitmap arrives it becomes the
		// background of the widget's image view, after the nickname and prompt are already set.
		ImageGetter.getImage(new ImageCallbackAdapter() {
			@Override
			public void onLoad(Bitmap bitmap) {
				playerInfo.getImage().setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}, member.getProfileImgUrl(), true);

		playerInfo.getNick().setText(member.getNickname());

		// The feeling field shows a fixed request prompt rather than the member's own text.
		playerInfo.getFeeling().setText(R.string.pp_request_feeling);

		playerInfo.getFeeling().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for image requests are handled, and every other result is
		// dropped without reaching the superclass.
		if ((resultCode == RESULT_OK) && UIHelper.isImageGetRequest(requestCode)) {
			String imgPath = UIHelper.onReturnImageGet(this, data, requestCode);
			// Only onError is overridden, so a successful upload needs no handling in this class.
			UIHelper.uploadImage(imgPath, this, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onError(Throwable e) {
					if (e instanceof TokenExpiredException) {
						handleTokenException();
					} else
						showErrorDiaglog(e);
				}
			}, playerInfo);
		}
	}
	
	@Override
	public void onBackPressed() {
	}

	@Override
	String getDiagTitle() {
		return Utility.getResourceSafely(getResources(), R.string.pp_optionalinfo_title);
	}

	@Override
	int getButtonId() {
		return R.layout.pp_diag_optionalinfo_btn;
	}

	@Override
	int getContentId() {
		return R.layout.pp_diag_optional_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nextBtn = (Button) findViewById(R.id.pp_diag_optionalinfo_confirmBtn);
		nextBtn.setText(R.string.pp_next);

		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// PPMemberMergeOk is opened with a null bundle.
				DialogHelper.openDialog(PPOptionalInfo.this, PPMemberMergeOk.class, null);
			}
		});

		playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
		playerInfo.setContext(this);
		playerInfo.setUsingDialog();
		// Preparing and completing a feeling update do nothing, and only a failure is shown to the
		// user.
		playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {

			@Override
			public void prepareFeelingUpdate() {
			}

			@Override
			public void onFeelingUpdate(String message) {
			}

			@Override
			public void onFeelingUpdateFail(Throwable t) {
				// The confirm dialog's click handler is empty, so the screen stays where it was.
				UIHelper.showConfirmDiag(PPOptionalInfo.this, getString(R.string.pp_err_update_memberinfo), false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
			}
		});
		PPCore pp = PPCore.getInstance();
		setMemberSummaryInfo(pp.getLoginMember());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The widget's context is set again on every resume, on top of the call in onCreate.
		playerInfo.setContext(this);
	}

	/* Image chooser & Feeling update */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 1:
				dialog = playerInfo.makeProfileEditDialog();
				break;

			case 4:
				dialog = playerInfo.makeFeelingEditDialog(this);
				break;

			default:
				// Ids other than 1 and 4 are built by the superclass.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs are cached after onCreateDialog, so the feeling dialog is refreshed here each
		// time it is shown.
		if (id == 4) {
			playerInfo.prepareEditFeelingDialog(dialog);
		}
	}

	/** 현재 사용하지 않는다. */
	final int DIAG_WRONG_EMAIL = 933;
}
