/*
 * Lists games with a top banner, both loaded in one composite request keyed banner and apps.
 * Tapping a game checks its pipe-separated launch info for an installed package and, after a
 * confirm dialog, launches it. With no launch info, or no listed package installed, a confirm
 * dialog offers the game's shop URL instead. Tapping the banner opens that same shop dialog with
 * the banner's URL. The fields moveUrl, startPackageName and startGameName carry the chosen target
 * from the click handlers to the dialog buttons.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPMainPP extends PPMainActivity {
	/**
	 * Dialog ids for showDialog. The shop dialog reads moveUrl, and the launch dialog reads
	 * startPackageName and startGameName.
	 */
	final int DIAG_GOTO_SHOP = 1;
	final int DIAG_LAUNCH_APP = 2;

	PPGameAdapter adapter;

	String moveUrl;
	String startPackageName;
	String startGameName;

	private PackageManager packageManager;

	/**
	 * Stores the item's shop URL for the shop dialog's positive button to open.
	 */
	private void openMarketUrl(int position) {
		App dto = adapter.getItem(position).getApp();

		moveUrl = dto.getShopUrl();

		showDialog(DIAG_GOTO_SHOP);
	}

	@Override
	int getContentId() {
		return R.layout.pp_main_pp;
	}

	@Override
	void init() {
		packageManager = getApplication().getPackageManager();

		RoundedRectListView gameList = (RoundedRectListView) findViewById(R.id.pp_gamelist);

		adapter = new PPGameAdapter(getApplicationContext()) {

			@Override
			protected boolean showArrow() {
				return false;
			}
		};

		gameList.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(gameList);

		gameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gameList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				App app = adapter.getItem(position).getApp();

				String info = app.getMobileLaunchInfo();

				if (info == null) {
					openMarketUrl(position);
					return;
				}

				// For info a|b, package a is checked first. The first installed package is used
				// and the loop stops, so later entries are ignored.
				String[] infos = info.split("\\|");
				boolean isInstalled = false;
				for (int i = 0; i < infos.length; i++) {
					info = infos[i];
					if (!UIHelper.isAppInstalled(PPMainPP.this, info))
						continue;

					isInstalled = true;

					startPackageName = info;
					startGameName = app.getAppTitle();

					// The launch dialog is removed before it is shown so that it is rebuilt with
					// the current game title. A cached dialog would keep the earlier title.
					removeDialog(DIAG_LAUNCH_APP);
					showDialog(DIAG_LAUNCH_APP);
					break;
				}

				// If no listed package is installed, the shop dialog is offered instead.
				if (!isInstalled)
					openMarketUrl(position);

			}
		});

		reloadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIAG_GOTO_SHOP:
			dialog = UIHelper.makeConfirmDiag(PPMainPP.this,
					getString(R.string.pp_diag_goto_appstore), true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Only the positive button opens moveUrl; any other button just
								// closes the dialog.
								UIHelper.openUrl(getApplicationContext(), moveUrl);
								break;
							default:
								break;
							}
						}
					}, R.string.pp_confirm);

			break;
		case DIAG_LAUNCH_APP:

			dialog = UIHelper.makeConfirmDiag(PPMainPP.this,
					getString(R.string.pp_diag_launch_app, startGameName), true,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Launches only when both the package manager and the package name
								// are set. The dialog is removed on every button so that the next
								// show rebuilds it.
								if (packageManager != null
										&& startPackageName != null)
									startActivity(packageManager
											.getLaunchIntentForPackage(startPackageName));
								removeDialog(DIAG_LAUNCH_APP);
								break;
							default:
								removeDialog(DIAG_LAUNCH_APP);
								break;
							}
						}
					}, R.string.pp_confirm);

			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	@Override
	protected void reloadData() {
		if (isLoadingData.get()) {
			return;
		}

		isLoadingData.set(true);
		showLoadingSplash();

		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

		Map<String, Object> params = new HashMap<String, Object>();

		// Landscape asks for WIDE_LIST_TOP banners, and every other orientation asks for LIST_TOP.
		String bannerType = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "WIDE_LIST_TOP"
				: "LIST_TOP";

		params.put("banner_type", bannerType);
		params.put("device_cd", "ANDROID");
		req.addReqItem(new CompositeReqItem("banner", RequestFactory.MISC_BANNERS,
                params));
		// Apps start at page parameter 0. The keys banner and apps are the ones onSuccess reads
		// back.
		req.addReqItem(new CompositeReqItem("apps", RequestFactory.APPS,
				new PagingParam(0L).toMap()));

		PPCore.getInstance().executeCompositeReq(
                new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                    @Override
                    public void onError(Throwable e) {
                        gotoError(e);
                    }

                    @Override
                    public void onSuccess(Map<String, CompositeRespItem> dto) {

                        setBanner((List<Banner>) dto.get("banner")
                                .getResultObject());
                        setApps((PagingList<App>) dto.get("apps")
                                .getResultObject());

                        // The splash is stopped here on success only; errors go to gotoError.
                        stopLoadingSplash();
                        initFinished();

                    }
                }, req, null);



	}

	protected void setApps(final PagingList<App> list) {
		final BitmapDrawable appDefault = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_game, getResources());
		final int imgWidth = getResources()
				.getDimensionPixelSize(R.dimen.pp_img_profile_small);

		adapter.clear();

		// Each item overrides its bottom text with the app's short description, or null when it
		// has none. The same override is repeated for pages loaded through onMore.
		for (final App dto : list.getList()) {
			adapter.add(new PPGameItem(dto, appDefault, imgWidth) {

				@Override
				public CharSequence getBottomString(Context context) {
					return (dto.getShortDesc() != null) ? dto.getShortDesc()
							: null;
				}
			});
		}

		// The next page parameter lets the adapter fetch further apps through onMore, appending
		// them to this list.
		adapter.setPagingParam(list.nextPageParam());
		adapter.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam param) {
				PPCore.getInstance().getAppList(
						adapter.new MoreApiCallback<App>() {

							@Override
							public void addItem(List<App> items) {
								for (final App dto : items) {
									adapter.add(new PPGameItem(dto, appDefault,
											imgWidth) {

										@Override
										public CharSequence getBottomString(
												Context context) {
											return (dto.getShortDesc() != null) ? dto
													.getShortDesc()
													: null;
										}
									});
								}
							}

						}, param);
			}
		});

		adapter.notifyDataSetChanged();
	}

	protected void setBanner(List<Banner> list) {
		final ImageView iv = (ImageView) findViewById(R.id.pp_banner);

		// Only the first banner is shown; an empty list shows none.
		if (list.isEmpty())
			return;
		Banner banner = list.get(0);

		// onLoad puts the fetched bitmap into the banner view.
		ImageGetter.getImage(new ImageCallbackAdapter() {

			@Override
			public void onLoad(Bitmap bitmap) {
				iv.setImageBitmap(bitmap);
			}

		}, banner.getImgUrl(), true);

		final Banner dto = banner;
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the shop dialog, so the banner's URL replaces any URL stored by an
				// earlier game click.
				moveUrl = dto.getUrl();
				showDialog(DIAG_GOTO_SHOP);
			}
		});

	}
}
