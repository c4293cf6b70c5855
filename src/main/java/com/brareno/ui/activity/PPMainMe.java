/*
 * Shows the logged-in member's own page. Profile image, nickname and feeling come from the login
 * member held by the core. The achievement summary and the list of owned games come from one
 * composite request. reloadData fills the profile first, then sends items keyed my_info and
 * my_games. onSuccess passes these to setMemberSummaryInfo and setGameList and then calls
 * initFinished. The prevFeeling field is shared by the feeling listener, setMemberSummaryInfo and
 * onResume, so the latest feeling text is written back when the screen resumes.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.PPPlayerInfo.PlayerFeelingUpdateListener;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPMainMe extends PPMainActivity {
	PPPlayerInfo playerInfo;
	PPAchievementInfo achvInfo;
	RoundedRectListView gameList;

	private PPGameAdapter gameAdapter;

	/** 내가 보유한 게임 목록을 출력 */
	private void setGameList(final PagingList<App> list) {
		// The placeholder icon and width are computed once and captured as finals, so the
		// more-loading callback below reuses the same values for later pages.
		final BitmapDrawable icon = new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(),
						R.drawable.pp_loading_icon_game));
		final int imgWidth = getResources().getDimensionPixelSize(
                R.dimen.pp_img_app);

		// Clearing first makes a reload replace the list instead of appending to it.
		gameAdapter.clear();
		for (App app : list.getList())
			gameAdapter.add(new PPGameItem(app, icon, imgWidth));

		// The next page parameter lets the adapter request the following page through onMore, and
		// each page's apps are appended through addItem.
		gameAdapter.setPagingParam(list.nextPageParam());
		gameAdapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam param) {
				PPCore.getInstance().getMemberAppList(
						gameAdapter.new MoreApiCallback<App>() {

							@Override
							public void addItem(List<App> dto) {
								for (App app : dto)
									gameAdapter.add(new PPGameItem(app, icon,
											imgWidth));
							}

						}, -1L, param);

			}
		});

		gameAdapter.notifyDataSetChanged();

		// The plural form is chosen from the total via Utility.getPPQuantity. The total is then
		// applied as the format argument to the same view.
		String formatted = getApplicationContext().getResources()
				.getQuantityString(R.plurals.pp_me_own_games,
						Utility.getPPQuantity(list.getTotal()));
		((TextView) findViewById(R.id.pp_main_me_own_games))
				.setText(formatted);
		Utility.applyFormatArg(
				((TextView) findViewById(R.id.pp_main_me_own_games)),
				list.getTotal());

		// The achievement panel is also given the total number of owned games.
		achvInfo.setTotalGameCount(list.getTotal());
	}

	/** 이벤트를 처리하는 부분 */
	private void setListener() {
		playerInfo.setFeelingUpdateListener(new PlayerFeelingUpdateListener() {

			@Override
			public void prepareFeelingUpdate() {
			}

			@Override
			public void onFeelingUpdateFail(Throwable t) {
				UIHelper.showConfirmDiag(
						PPMainMe.this,
						getString(R.string.pp_err_update_memberinfo));
			}

			@Override
			public void onFeelingUpdate(String prev) {
				// Stores the value handed back by the player info widget, which onResume then
				// writes into the feeling view.
				prevFeeling = prev;
			}
		});

		findViewById(R.id.pp_main_me_setting).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PPMainMe.this,
								PPMemberSetting.class);
						startActivity(intent);
					}
				});

		gameList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;

				intent = new Intent(PPMainMe.this, PPGameInfo.class);

				// The clicked game's id and title are passed to PPGameInfo as the APP_ID and
				// APP_TITLE extras.
				App dto = gameAdapter.getItem(position).getApp();

				intent.putExtra("APP_ID", dto.getAppId());
				intent.putExtra("APP_TITLE", dto.getAppTitle());

				startActivity(intent);

			}
		});
	}

	/** 멤버의 간단정보를 셋팅 */
	private void setMemberSummaryInfo(MemberInfo dto) {
		// Seeds prevFeeling from the fetched member info, so onResume restores it even before any
		// edit.
		prevFeeling = dto.getFeeling();

		MemberAchvSummary summary = dto.getSummary();

		achvInfo.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
		achvInfo.setCount(summary.getTotalCount(), summary.getAchievedCount());
	}

	String prevFeeling = null;

	@Override
	int getContentId() {
		return R.layout.pp_main_me;
	}

	@Override
	void init() {
		playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
		achvInfo = (PPAchievementInfo) findViewById(R.id.pp_main_me_achv_info);
		gameList = (RoundedRectListView) findViewById(R.id.pp_main_me_games);
		gameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		gameAdapter = new PPGameAdapter(getApplicationContext()) {

			@Override
			protected boolean showArrow() {
				return true;
			}
		};

		// The list height is tied to the adapter's content, and the own-games label is registered
		// with addEmptyGoneView on the adapter.
		gameAdapter.setListViewHeightAutoChange(gameList);
		gameList.setAdapter(gameAdapter);

		gameAdapter.addEmptyGoneView(findViewById(R.id.pp_main_me_own_games));

		((PPPlayerInfo) findViewById(R.id.pp_main_me_player_info))
				.setContext(PPMainMe.this);

		setListener();
		reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful image-get result is handled. The picked image is uploaded with
		// playerInfo passed along, and an error dialog is shown if the upload fails.
		if (resultCode == Activity.RESULT_OK
				&& UIHelper.isImageGetRequest(requestCode)) {
			UIHelper.uploadImage(UIHelper
					.onReturnImageGet(this, data, requestCode), this,
					new ApiCallbackAdapter<Boolean>() {

						@Override
						public void onError(Throwable e) {
							UIHelper.showConfirmDiag(PPMainMe.this,
									getString(R.string.pp_err_update_memberprofile));

						}

					}, playerInfo);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 1 builds the profile edit dialog and id 4 the feeling edit dialog. Any other id
		// returns null.
		case 1:
			dialog = playerInfo.makeProfileEditDialog();
			break;
		case 4:
			dialog = playerInfo.makeFeelingEditDialog(PPMainMe.this);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Android builds a dialog once per id and then reuses it, so the feeling dialog is
		// re-prepared here each time it is shown.
		if (id == 4)
			playerInfo.prepareEditFeelingDialog(dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the last known feeling text, then rebinds the player info view to this
		// activity.
		if (prevFeeling != null)
			playerInfo.getFeeling().setText(prevFeeling);
		((PPPlayerInfo) findViewById(R.id.pp_main_me_player_info))
				.setContext(PPMainMe.this);
	}

	@Override
	protected void reloadData() {
		// While a load is in flight, further calls return at once.
		if (isLoadingData.get()) {
			return;
		}

		isLoadingData.set(true);
		showLoadingSplash();

		setMemberProfileInfo();

		// Paging starts at 0, and member_id @self is added to the same map for the games item.
		@SuppressWarnings("deprecation")
		Map<String, Object> params = new PagingParam(0L).toMap();
		params.putAll(Util.newMap("member_id",
				"@self"));

		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

		// Both items travel in one request. The keys my_info and my_games are the ones onSuccess
		// reads back.
		req.addReqItem(new CompositeReqItem("my_info", RequestFactory.MEMBER_INFO,
				Util.newMap("member_id",
						"@self")));

		req.addReqItem(new CompositeReqItem("my_games", RequestFactory.MEMBER_APPS,
                params));

		PPCore.getInstance().executeCompositeReq(
                new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the composite request goes to gotoError.
                        gotoError(e);
                    }

                    @Override
                    public void onSuccess(Map<String, CompositeRespItem> dto) {
                        MemberInfo info = (MemberInfo) dto.get("my_info")
                                .getResultObject();

                        setMemberSummaryInfo(info);

                        CompositeRespItem item = dto.get("my_games");
                        setGameList((PagingList<App>) item.getResultObject());

                        initFinished();
                    }
                }, req, null);



	}

    /** 멤버의 프로필 부분을 셋팅 */
	protected void setMemberProfileInfo() {
		// Profile data comes from the core's login member rather than from the request, so it is
		// set before the network call returns.
		Member dto = PPCore.getInstance().getLoginMember();

		BitmapDrawable defaultImg = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_default, getResources());
		BitmapDrawable initImg = Utility.getBitmapDrawable(
				R.drawable.pp_user_icon_default, getResources());

		// The drawable returned by getIcon becomes the background right away. onImageLoaded
		// replaces it once the image at the profile URL is loaded.
		playerInfo
				.getImage()
				.setBackgroundDrawable(
						new PPUrlImage(defaultImg, initImg, dto
								.getProfileImgUrl())
						.setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
						.getIcon(
								new PPImageCallback() {

									@Override
									public void onImageLoaded(
											BitmapDrawable drawable) {
										playerInfo.getImage()
												.setBackgroundDrawable(drawable);

									}
								}));

		playerInfo.getNick().setText(dto.getNickname());
		playerInfo.getFeeling().setText(dto.getFeeling());
	}
}
