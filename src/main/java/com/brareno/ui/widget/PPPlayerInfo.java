/*
 * Shows a player's image, nick and feeling text, and builds the dialogs used to edit them. The
 * constructor inflates the layout and wires taps on the chat box and on the image to numbered
 * managed dialogs of the hosting Activity. makeFeelingEditDialog, prepareEditFeelingDialog and
 * makeProfileEditDialog build and adjust those dialogs for an Activity to show. Confirming the
 * feeling dialog sends the typed text through PPCore.updateFeeling, with a progress dialog,
 * keyboard hiding and listener callbacks around the request. setNonEditable turns the widget into
 * a display only.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;

public class PPPlayerInfo extends RelativeLayout {

	/**
	 * Called in request order: prepareFeelingUpdate when the update starts, then onFeelingUpdate
	 * with the edited text on success or onFeelingUpdateFail with the error.
	 */
	public interface PlayerFeelingUpdateListener {
		public void prepareFeelingUpdate();

		public void onFeelingUpdate(String newFeeling);

		public void onFeelingUpdateFail(Throwable e);
	}

	Button imageEditBtn;
	ImageView image;
	TextView nick;
	TextView feeling;
	LinearLayout chatbox;
	private Context mContext;
	/**
	 * A LengthFilter caps the editor at 28 characters, so longer typed or pasted text is cut off
	 * at that length.
	 */
	private final int MAX_FEELING_LENGTH = 28;
	/**
	 * Id given to the dialog's EditText so that prepareEditFeelingDialog can find it again with
	 * findViewById.
	 */
	private int FEELING_TEXT_ID = 888;
	
	/**
	 * While false, each prepareEditFeelingDialog call refills the editor with the current feeling.
	 * After setUsingDialog the editor starts empty instead.
	 */
	private boolean usingDialog = false;
	
	public PPPlayerInfo(Context context) {
		this(context, null);
	}

	public PPPlayerInfo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PPPlayerInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		final LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this view itself, so the lookups below must come after this
		// call. setListener in turn needs those views to be non-null.
		inflater.inflate(R.layout.pp_widget_player_info, this);
		
		image = (ImageView) findViewById(R.id.pp_player_image);
		nick = (TextView) findViewById(R.id.pp_player_nick);
		feeling = (TextView) findViewById(R.id.pp_player_feeling);
		imageEditBtn = (Button) findViewById(R.id.pp_player_image_btn);
		chatbox = (LinearLayout) findViewById(R.id.pp_player_chatbox);
		
		setListener();
		
		// The feeling view is display-only; its text changes here only on the edit dialog's
		// success path.
		feeling.setEnabled(false);
		feeling.setFocusable(false);
		
	}

	private void setListener() {

		chatbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an Activity can show managed dialog 4; with any other context the tap does
				// nothing.
				if (mContext instanceof Activity) {
					((Activity)mContext).showDialog(4);
				}
			}
		});
		
		// Shared by the image and the edit button, so both open managed dialog 1 under the same
		// Activity check.
		OnClickListener imageClickListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mContext instanceof Activity) {
					((Activity)mContext).showDialog(1);
				}
			}
		};

		image.setOnClickListener(imageClickListener);
		imageEditBtn.setOnClickListener(imageClickListener);

	}

	public TextView getFeeling() {
		return feeling;
	}

	public PlayerFeelingUpdateListener getFeelingUpdateListener() {
		return listener;
	}

	public ImageView getImage() {
		return image;
	}

	public TextView getNick() {
		return nick;
	}

	PlayerFeelingUpdateListener listener = null;

	/**
	 * Builds the dialog but does not show it. The editor starts with the current feeling, and both
	 * its editor action and the confirm button end in FeelingUpdateListener.
	 */
	public Dialog makeFeelingEditDialog(final Activity activity) {
		final AlertDialog alertDiag = new AlertDialog.Builder(activity).create();
		alertDiag.setTitle(activity.getString(R.string.pp_request_feeling));
		EditText feelingEditText = 
				new EditText(activity);
		feelingEditText.setId(FEELING_TEXT_ID);
		feelingEditText.append(getFeeling().getText().toString());
		feelingEditText.setFilters(
				new InputFilter[] {new InputFilter.LengthFilter(MAX_FEELING_LENGTH)});
		feelingEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		feelingEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		feelingEditText.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An editor action of 6 clicks the positive button in code, so submitting
						// from the keyboard takes the same update path as tapping confirm.
						if(actionId == 6) {
							alertDiag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
						}
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
		});
		alertDiag.setView(feelingEditText);
		alertDiag.setButton(activity.getString(R.string.pp_confirm), new FeelingUpdateListener(feelingEditText, activity));
		alertDiag.setButton2(activity.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only hides the keyboard; the typed text is dropped and no request is
				// sent.
				UIHelper.hideKeyboard(getContext(), getWindowToken());
			}
		});
		return alertDiag;
	}

	class FeelingUpdateListener implements DialogInterface.OnClickListener {

		EditText ed;
		Activity act;
		
		public FeelingUpdateListener(EditText ed, Activity act) {
			this.ed = ed;
			this.act = act;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// The text sent is read when confirm is clicked. onSuccess reads the editor again, so
			// both see the same value unless it changes while the request runs.
			PPCore.getInstance().updateFeeling(new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onError(Throwable e) {
					UIHelper.dismissDialogSafely(diag);
					if (listener != null) {
						listener.onFeelingUpdateFail(e);
					}
					UIHelper.hideKeyboard(getContext(), getWindowToken());
				}

				// Set in onPrepare and dismissed in both onSuccess and onError, so the progress
				// dialog stays up for the life of the request.
				ProgressDialog diag;
				@Override
				public void onPrepare() {
					diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
					diag.show();
					
					if (listener != null) {
						listener.prepareFeelingUpdate();
					}
				}

				@Override
				public void onSuccess(Boolean result) {
					UIHelper.dismissDialogSafely(diag);
					
					if (listener != null) {
						listener.onFeelingUpdate(ed.getText().toString());
					}
					// The widget's own text is replaced only after the request reports success; a
					// failure keeps the old feeling.
					feeling.setText(ed.getText().toString());
					UIHelper.hideKeyboard(getContext(),
							getWindowToken());
				}
			}, ed
					.getText().toString());
		}
	}
	
	/**
	 * Builds an action sheet whose entries map by index: 0 opens the camera, 1 the image library
	 * and 2 the emoticons. Each branch casts mContext to Activity, so this needs an Activity
	 * context.
	 */
	public Dialog makeProfileEditDialog() {
	
		return UIHelper.makeActionSheet(mContext,
				R.string.pp_profile_image_title,
				R.array.pp_profile_image_types,
				  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							try {
								UIHelper.openCamera((Activity)mContext);
							} catch (ActivityNotFoundException e) {
								UIHelper
										.showConfirmDiag(
												mContext,
												mContext.getText(
														R.string.pp_err_camera)
														.toString(), false, null);

							}
							break;
						case 1:
							UIHelper.openImageLibrary((Activity)mContext);
							break;
						case 2:
							UIHelper.openEmoticon((Activity)mContext);
							break;
						}
					}
				});

	}
	
	/**
	 * Expects a dialog from makeFeelingEditDialog, because the editor is looked up by
	 * FEELING_TEXT_ID. It asks for the keyboard to show with a resized layout and pins the dialog
	 * to the top, offset by pp_diag_margin_top.
	 */
	public void prepareEditFeelingDialog(Dialog d) {
		
		WindowManager.LayoutParams dialogLP = d.getWindow().getAttributes();
		dialogLP.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		dialogLP.gravity = Gravity.TOP;
		dialogLP.y = getResources().getDimensionPixelOffset(
				R.dimen.pp_diag_margin_top);
		EditText t = (EditText)d.findViewById(FEELING_TEXT_ID);
		// Clearing before appending stops the text from doubling when the same dialog is prepared
		// again, and append leaves the cursor at the end.
		t.setText("");
		if(usingDialog == false) {
			t.append(getFeeling().getText().toString());
		}
		d.getWindow().setAttributes(dialogLP);
	}

	public void setContext(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * Only the field changes; the inflated feeling view stays in the layout, while later reads and
	 * the success path use the view given here.
	 */
	public void setFeeling(EditText feeling) {
		this.feeling = feeling;
	}

	public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
		this.listener = listener;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public void setNick(TextView nick) {
		this.nick = nick;
	}

	/**
	 * Hides the edit button and removes the click listeners from the image and the chat box, so
	 * neither managed dialog can be opened from this widget.
	 */
	public void setNonEditable() {
		imageEditBtn.setVisibility(View.GONE);
		image.setFocusable(false);
		setFocusable(false);
		image.setOnClickListener(null);
		chatbox.setOnClickListener(null);
	}
	
	/**
	 * One-way switch: nothing here sets usingDialog back to false.
	 */
	public void setUsingDialog() {
		usingDialog  = true;
	}
}
