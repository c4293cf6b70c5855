/*
 * Shows the signed-in member's contacts from the SNS given in the intent extra "SNS" as two lists:
 * those already using the service and those who can be invited. init resolves the SNS title and
 * wires both adapters in setWidget, then reloadData shows a splash and getData sends one composite
 * GET with three keyed requests (member list, non-member list, app info). On success both adapters
 * are refilled with paging listeners. If the server reports that friend mapping is not ready,
 * retryAfter counts down the returned delay on a background thread and calls getData again, and a
 * later such answer shows a retry button. ppMemberNum and nonPPMemberNum feed the header counters
 * through data-set observers, and app must be set before an invite can build its message.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPFindSnsFriend extends PPTitleActivity {
	SnsService svc;
	RoundedRectListView ppMemberLv;
	TextView ppUserNumTv;

	RoundedRectListView nonPPLv;
	TextView nonPPUserNumTv;

	PPFriendRequestAdapter ppMemberAdapter;
	PPCommonButtonAdapter<SNSFriendItem> nonPPMemberAdapter;

	/**
	 * Server-side totals rather than list sizes, so the headers can show more than the rows loaded
	 * so far; each is lowered when a row's action succeeds.
	 */
	long ppMemberNum;
	long nonPPMemberNum;

	BitmapDrawable userLoadingImg;
	BitmapDrawable userDefaultImg;

	App app;
	View loadingView;
	String snsTitle = null;
	View.OnClickListener snsFrndOnclickListener;
	Map<String, SNSFriendItem> snsFrndItemMap = Util.newMap();

	@Override
	int getContentId() {
		return R.layout.pp_find_facebook_friends;
	}

	@Override
	void init() {
		setTitle(R.string.pp_facebook_friends);

		userLoadingImg = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		userDefaultImg = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

		// The extra must be present and hold a SnsService; a null value would make the switch
		// below throw a NullPointerException.
		svc = (SnsService) getIntent().getExtras().get("SNS");

		// Any value without a case leaves snsTitle null, and that null is then used in the title
		// and invite-count formats.
		switch (svc) {
		case FB:
			snsTitle = getString(R.string.pp_sns_fb);
			break;
		case TWT:
			snsTitle = getString(R.string.pp_sns_twt);
			break;
		case WEIBO:
			snsTitle = getString(R.string.pp_sns_weibo);
			break;
		case KAIXIN:
			snsTitle = getString(R.string.pp_sns_kaixin);
			break;
		default:
			break;
		}

		((PPTitle) findViewById(R.id.pp_title)).setText(getString(R.string.pp_friend_with_format, snsTitle));

		// get reference to ui control
		setWidget();

		// initial data retrieving
		reloadData();
	}

	private void getData() {
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				long total = 0;
				@SuppressWarnings("unchecked")
				PagingList<MemberInfo> ppList = (PagingList<MemberInfo>) result.get(reqKeyPPUsers).getResultObject();
				// Sums both totals only to decide on the empty message, e.g. 0 members plus 3
				// invitable contacts gives 3, so the message stays hidden.
				total += ppList.getTotal();
				setPPFrinds(ppList);

				@SuppressWarnings("unchecked")
				PagingList<SnsRegInfo> nonPPList = (PagingList<SnsRegInfo>) result.get(reqKeyNonPPUsers).getResultObject();
				total += nonPPList.getTotal();
				setNonPPFrinds(nonPPList);

				app = (App) result.get(reqKeyAppInfo).getResultObject();

				// On the first load this swaps the loading view for the results; retryAfter had
				// hidden the results, so a successful retry restores them here too.
				if (loadingView.getVisibility() == View.VISIBLE) {
					findViewById(R.id.pp_sns_result).setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}

				// show no result message
				if (total == 0) {
					Utility.applyFormatArg((TextView) findViewById(R.id.pp_empty_msg), UIHelper.getSnsTitleText(PPFindSnsFriend.this, svc));
					findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
				}

				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable caught) {
				if (caught instanceof ApiFailException) {
					ApiFailException apiEx = (ApiFailException) caught;
					// friend mapping not ready yet: retry after the given delay
					if (apiEx.resultCode == ErrorCode.API_ERR_REQ_SNS_MAPPING_FRIENDS) {
						try {
							// The delay comes from the error's "delay" parameter; if it is missing
							// or not numeric, the catch below sends the user to the error screen.
							int delay = Integer.parseInt(apiEx.errorParams.get("delay").toString());
							// The first mapping error retries automatically. retryAfter sets
							// alreadyTriedProgress and nothing clears it, so every later mapping
							// error shows the retry button instead.
							if (!alreadyTriedProgress) {
								stopLoadingSplash();

								retryAfter(delay);
							} else { // already tried
								showRetryBtn(delay);
							}
						} catch (Throwable t) {
							gotoError(caught);
						}
					}
					// SNS registration error
					else if (apiEx.resultCode == ErrorCode.API_ERR_REQ_SNS_REGISTER) {
						// Updates the stored SNS status before leaving, so the failed registration
						// is recorded.
						PPCore.getInstance().updateSnsStatusByError(svc);
						gotoError(caught);
					} else {
						gotoError(caught);
					}
				} else {
					gotoError(caught);
				}
			}
		}, makeReq(), null);
	}

	/**
	 * Keys that tie each sub-request in makeReq to its response in getData.
	 */
	final String reqKeyPPUsers = "pp_users";
	final String reqKeyNonPPUsers = "non_pp_users";
	final String reqKeyAppInfo = "app_info";

	private CompositeUrlRequest makeReq() {
		// The same paging map, built from PagingParam(0L) plus the SNS code, is shared by both
		// list requests.
		Map<String, Object> param = new PagingParam(0L).toMap();
		param.put("sns_cd", svc.name());

		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
		compReq.setShouldAllRequestSuccess(true);
		compReq.addReqItem(new CompositeReqItem(reqKeyPPUsers, RequestFactory.EXTERN_PP_USERS, param));
		compReq.addReqItem(new CompositeReqItem(reqKeyNonPPUsers, RequestFactory.EXTERN_NON_PP_USERS, param));
		// App info is requested by the configured app id with device code "ANDROID"; its short
		// shop URL and title go into invite messages.
		compReq.addReqItem(new CompositeReqItem(reqKeyAppInfo, RequestFactory.APP_INFO, Util.newMap("app_id", PPCore.getInstance().getConfig().appId, "device_cd", "ANDROID")));
		return compReq;
	}

	private void setWidget() {
		ppMemberLv = (RoundedRectListView) findViewById(R.id.pp_friendlist);
		ppUserNumTv = (TextView) findViewById(R.id.pp_pp_n_user);

		nonPPUserNumTv = (TextView) findViewById(R.id.pp_facebook_n_friends);
		nonPPLv = (RoundedRectListView) findViewById(R.id.pp_snsfriendlist);

		loadingView = findViewById(R.id.pp_sns_loading);

		ppMemberAdapter = new PPFriendRequestAdapter(getApplicationContext()) {
			public void onBtnSuccess(PPFriendRequestItem item) {
				// Decremented before delegating to the base handling, so any observer update that
				// follows reads the reduced count.
				ppMemberNum--;
				super.onBtnSuccess(item);
			}
		};
		ppMemberAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				if (ppMemberNum == 0) {
					ppUserNumTv.setVisibility(View.GONE);
				} else {
					// The plural form is chosen from Utility.getPPQuantity, then the actual count
					// is substituted into the text.
					String res = getApplicationContext().getResources().getQuantityString(R.plurals.pp_pp_n_user, Utility.getPPQuantity(ppMemberNum));
					ppUserNumTv.setVisibility(View.VISIBLE);
					ppUserNumTv.setText(res);
					Utility.applyFormatArg(ppUserNumTv, ppMemberNum);
				}

			}
		});
		ppMemberLv.setAdapter(ppMemberAdapter);
		ppMemberAdapter.setListViewHeightAutoChange(ppMemberLv);

		snsFrndOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the row's SNSFriendItem itself, because getButtonTagInfo returns
				// this.
				final SNSFriendItem item = (SNSFriendItem) v.getTag();
				item.setProcessing(true);
				// Marking the item busy and invalidating the list redraws the row in its
				// processing state while the invite runs.
				nonPPMemberAdapter.notifyDataSetInvalidated();

				// Relies on app having been set by a successful getData.
				String inviteMessage = getString(R.string.pp_sns_invite, PPCore.getInstance().getLoginMember().getNickname(), app.getAppTitle(), app.getShortShopUrl());

				PPCore.getInstance().inviteSnsFriend(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onSuccess(Boolean result) {
						item.setProcessing(false);

						// Removing the row and lowering the count makes the observer redraw the
						// header, e.g. 5 invitable becomes 4.
						nonPPMemberAdapter.remove(item);
						nonPPMemberNum--;
						nonPPMemberAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(Throwable caught) {
						// On failure the row stays, and only its busy state is cleared.
						item.setProcessing(false);
						nonPPMemberAdapter.notifyDataSetInvalidated();
					}
				}, svc, item.regInfo.getSnsUserSrl(), inviteMessage);
			}
		};
		nonPPMemberAdapter = new PPCommonButtonAdapter<SNSFriendItem>(getApplicationContext(), getString(R.string.pp_friend_invite));
		nonPPLv.setAdapter(nonPPMemberAdapter);
		nonPPMemberAdapter.setListViewHeightAutoChange(nonPPLv);
		nonPPMemberAdapter.registerDataSetObserver(new DataSetObserver() {

			public void onChanged() {
				if (nonPPMemberNum == 0) {
					nonPPUserNumTv.setVisibility(View.GONE);
				} else {
					String res = getApplicationContext().getResources().getQuantityString(R.plurals.pp_facebook_n_friends, Utility.getPPQuantity(nonPPMemberNum));
					nonPPUserNumTv.setText(res);
					Utility.applyFormatArg(nonPPUserNumTv, snsTitle, nonPPMemberNum);
				}
			}
		});
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();

		getData();
	}

	/**
	 * Runs the retry countdown; onDestroy interrupts it so no fetch starts after the screen is
	 * gone.
	 */
	Thread timeConsumeingThread = null;
	boolean alreadyTriedProgress = false;

	@Override
	protected void onDestroy() {
		if (timeConsumeingThread != null) {
			timeConsumeingThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Hides both loading and results; the button re-runs retryAfter with the same delay the server
	 * returned.
	 */
	private void showRetryBtn(final int delay) {
		loadingView.setVisibility(View.GONE);
		findViewById(R.id.pp_sns_result).setVisibility(View.GONE);
		findViewById(R.id.pp_sns_retry).setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.pp_sns_retry_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				retryAfter(delay);
			}
		});
	}

	protected void retryAfter(final int delay) {
		alreadyTriedProgress = true;

		if (loadingView.getVisibility() != View.VISIBLE) {
			findViewById(R.id.pp_sns_result).setVisibility(View.GONE);
			findViewById(R.id.pp_sns_retry).setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}

		final ProgressBar pgBar = (ProgressBar) findViewById(R.id.pp_sns_loading_prog);
		// Each tick is one second, so the bar's maximum is the delay in seconds.
		pgBar.setMax(delay);
		pgBar.setProgress(0);

		timeConsumeingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Stops one step short of the maximum, e.g. delay 5 loops while progress is 0 to
				// 3, about four seconds, before fetching. Progress is read here while increments
				// are posted to the UI thread, so the count can lag.
				while (pgBar.getMax() - pgBar.getProgress() > 1) {
					pgBar.post(new Runnable() {

						@Override
						public void run() {
							pgBar.incrementProgressBy(1);
						}
					});

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						// An interrupt during sleep ends the thread without fetching.
						return;
					}
				}

				// Covers an interrupt that arrives after the last sleep, so no request is sent.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				getData();
			}
		});
		timeConsumeingThread.start();
	}

	/**
	 * Replaces the invite list with the first page and installs a more-listener that wraps each
	 * further SnsRegInfo in an SNSFriendItem.
	 */
	protected void setNonPPFrinds(PagingList<SnsRegInfo> svcList) {
		nonPPMemberAdapter.clear();
		if (svcList != null) {
			nonPPMemberNum = svcList.getTotal();
			for (SnsRegInfo user : svcList.getList()) {
				SNSFriendItem friendItem = new SNSFriendItem(user);
				nonPPMemberAdapter.add(friendItem);
			}
		}

		nonPPMemberAdapter.setPagingParam(svcList.nextPageParam());
		nonPPMemberAdapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam param) {
				PPCore.getInstance().listExternNonPPMember(nonPPMemberAdapter.new MoreApiCallback<SnsRegInfo>() {
					@Override
					public void addItem(List<SnsRegInfo> items) {
						for (SnsRegInfo user : items) {
							SNSFriendItem friendItem = new SNSFriendItem(user);
							nonPPMemberAdapter.add(friendItem);
						}
					}
				}, svc, param);

			}
		});
		// Fires the observer so the invite header reflects nonPPMemberNum.
		nonPPMemberAdapter.notifyDataSetChanged();
	}

	/**
	 * Same flow as setNonPPFrinds for members already on the service, adding MemberInfo objects
	 * directly.
	 */
	protected void setPPFrinds(PagingList<MemberInfo> ppList) {
		ppMemberAdapter.clear();
		if (ppList != null) {
			ppMemberNum = ppList.getTotal();
			for (MemberInfo user : ppList.getList())
				ppMemberAdapter.add(user);
		}

		ppMemberAdapter.setPagingParam(ppList.nextPageParam());
		ppMemberAdapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam param) {
				PPCore.getInstance().listExternPPMember(ppMemberAdapter.new MoreApiCallback<MemberInfo>() {
					@Override
					public void addItem(List<MemberInfo> items) {
						for (MemberInfo user : items) {
							ppMemberAdapter.add(user);
						}
					}

				}, svc, param);
			}
		});
		ppMemberAdapter.notifyDataSetChanged();
	}

	/**
	 * Row model for the invite list; every row shares snsFrndOnclickListener and identifies itself
	 * through its tag.
	 */
	class SNSFriendItem implements PPCommonButtonItem {
		SnsRegInfo regInfo;
		boolean isProcessing;
		PPUrlImage icon;

		public SNSFriendItem(SnsRegInfo regInfo) {
			this.regInfo = regInfo;
			icon = new PPUrlImage(userLoadingImg, userDefaultImg, regInfo.getSnsProfileImgUrl());
		}

		@Override
		public CharSequence getBottomString(Context context) {
			return null;
		}

		@Override
		public View.OnClickListener getButtonClickListener() {
			return snsFrndOnclickListener;
		}

		@Override
		public Object getButtonTagInfo() {
			return this;
		}

		@Override
		public PPImage getIcon() {
			return icon;
		}

		@Override
		public int getItemId() {
			// The row id is the hash of the SNS user serial, so two different serials can share an
			// id.
			return regInfo.getSnsUserSrl().hashCode();
		}

		@Override
		public CharSequence getTopString() {
			return regInfo.getSnsName();
		}

		@Override
		public boolean isProcessing() {
			return isProcessing;
		}

		@Override
		public void setProcessing(boolean process) {
			this.isProcessing = process;
		}
	}
}
