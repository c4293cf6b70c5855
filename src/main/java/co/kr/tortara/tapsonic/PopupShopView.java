/*
 * Runs an in-app shop screen: a category list on the left, and a content area that shows either a
 * WebView with asset HTML pages or a native song list. onCreate sets up the IAP library and
 * inserts the WebView into the layout. It then starts a background thread that builds the category
 * tabs and the point-shop script, from a cached file or freshly built, and posts messages 0, 1 and
 * 2 to loadHandler. loadTabContent fills the content area for currentTab; for the music tab it
 * loads sorted sections on a daemon thread, and while that runs a "PopupShopLoading" CacheTable
 * record blocks tab switching, back and exit. Pages call back through URLs containing
 * "tapsonicapp", which ShopWebViewClient intercepts to buy points, items or premium tracks, play
 * previews or leave. Track ids bought here are handed back through IntentManager params in finish.
 */
package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.NoticeInfo;
import co.kr.tortara.game.api.PurchaseResult;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.ingame.Natives;
import co.kr.tortara.json.JsonArray;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.tapsonic.musiclist.PointShop;
import co.kr.tortara.util.AppEnvironment;
import co.kr.tortara.util.BaseTstoreActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.DensityHelper;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicDataBuilder;
import co.kr.tortara.util.SoundPlayer;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.brareno.core.ApiCallback;
import com.brareno.core.model.AppProduct;
import com.brareno.ui.PPImpl;
import com.tnkfactory.ad.TnkSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends BaseTstoreActivity, whose IAPLibInit and sendBPData this class calls.
 */
public class PopupShopView extends BaseTstoreActivity {
	WebView webView;
	ListView songList;
	NavigateAdapter navigateAdapter;
	/**
	 * Replaced with a new sorter on each music-tab load, on the load thread, before the UI handler
	 * reads it.
	 */
	ShopItemSorter shopData;
	/**
	 * Sorted sections from buildSortedSections. Index 0 is shown first, and the sort-tab listener
	 * in ShopListAdapter picks indices 0 to 5.
	 */
	ArrayList<ArrayList<ShopItemSorter.ShopItem>> tabSongLists;
	/**
	 * The list that the song list, the item click listener and the buy_premium lookup all read. It
	 * stays null until the music tab first loads, so getCount returns 0 until then.
	 */
	ArrayList<ShopItemSorter.ShopItem> currentSongs;
	Thread loadThread;
	private String pendingProductCode = "";
	/**
	 * Runs after a product registration. Success credits the coupons for the track, refreshes the
	 * point labels and reloads the tab; an error only hides the loading bar.
	 */
	ApiCallback<AppProduct> brareNoCallback = new ApiCallback<AppProduct>() {
		public final void onPrepare() {
		}

		public final void onAlreadyRunning() {
		}

		public final void onSuccess(AppProduct product) {
			// Drops the first character of pendingProductCode and parses the rest as the track
			// number passed to getCouponForTrack.
			String productCode = PopupShopView.this.pendingProductCode.substring(1, PopupShopView.this.pendingProductCode.length());
			int couponCount = ApiClient.getInstance().getCouponForTrack(Integer.parseInt(productCode));
			ApiClient.getInstance().addCoupons(couponCount);
			PopupShopView.this.refreshUserInfo();
			PopupShopView.this.loadTabContent();
		}

		public final void onError(Throwable error) {
			PopupShopView.this.showLoading(false);
		}
	};
	private Handler loadHandler;
	/**
	 * purchaseTxId, productId and productPrice are the values that onItemPurchaseComplete passes
	 * to registerProductOfTstore.
	 */
	private String purchaseTxId = "";
	private int productId = 0;
	private String bpRequestData = "";
	private int productPrice = 0;
	/**
	 * Most cancel and error callbacks only hide the loading bar. Purchase cancel and purchase
	 * dismiss also reload the current tab, so the page is shown again.
	 */
	IAPLib.OnClientListener iapClientListener = new IAPLib.OnClientListener() {
		public void onError(int errorCode, int detailCode) {
			PopupShopView.this.showLoading(false);
			return;
		}

		public void onItemAuthInfo(ItemAuthInfo info) {
			return;
		}

		public void onItemPurchaseComplete() {
			// Registration goes through brareNoCallback, which credits coupons once it succeeds.
			PPImpl.getInstance().registerProductOfTstore(PopupShopView.this.brareNoCallback, "YOUR_TSTORE_APP_ID", String.valueOf(PopupShopView.this.productId),
					String.valueOf(PopupShopView.this.productPrice), PopupShopView.this.purchaseTxId);
			return;
		}

		public Boolean onItemQueryComplete() {
			// Sends bpRequestData through sendBPData and reads the JSON field "value" from the
			// reply.
			byte[] bpData = PopupShopView.this.sendBPData(PopupShopView.this.bpRequestData.getBytes());
			String recvData = new String(bpData);
			int Cash = 0;
			try {
				Cash = new JsonObject(recvData).getInt("value");
			}
			catch (JsonException e) {
			}

			// A parse failure leaves Cash at 0, so productPrice keeps its previous value; the
			// method returns true either way.
			if (Cash != 0) {
				PopupShopView.this.productPrice = Cash;
			}

			return Boolean.valueOf(true);
		}

		public void onItemUseQuery(ItemUse itemUse) {
			return;
		}

		public void onDlgAutoPurchaseInfoCancel() {
			PopupShopView.this.showLoading(false);
			return;
		}

		public void onDlgPurchaseCancel() {
			PopupShopView.this.showLoading(false);
			PopupShopView.this.loadTabContent();
			return;
		}

		public void onDlgError() {
			PopupShopView.this.showLoading(false);
			return;
		}

		public void onPurchaseDismiss() {
			PopupShopView.this.loadTabContent();
			return;
		}

		public void onJuminNumberDlgCancel() {
			PopupShopView.this.showLoading(false);
			return;
		}

		public void onJoinDialogCancel() {
			PopupShopView.this.showLoading(false);
			return;
		}

		public void onWholeQuery(ItemAuth[] itemAuths) {
			return;
		}
	};
	/**
	 * Points from the last buy_point URL. They are credited as coupons only when request 901
	 * returns RESULT_OK, then reset to 0.
	 */
	private int pendingPoint = 0;
	/**
	 * Index in currentSongs of the track being bought. It is set when the buy_premium URL arrives
	 * and read later by the confirm dialog's listener.
	 */
	int selectedIndex = 0;
	/**
	 * Shared with NavigateAdapter's ArrayAdapter, so additions show up after notifyDataSetChanged.
	 * Index 1 is the music tab, whose badge count the item click listener updates.
	 */
	private final ArrayList<NavigateItem> tabItems = new ArrayList<NavigateItem>();
	/**
	 * 0 is the point shop, 1 the native song list, 2 the payment image. It also selects which
	 * category icon is drawn pressed.
	 */
	int currentTab = 0;
	/**
	 * True from loadHandler message 0 until message 1; onBackPressed does nothing while it is set.
	 */
	private boolean loadingInProgress = false;
	/**
	 * Any message stops the preview; listen_premium uses a delayed message as a time limit.
	 */
	private Handler previewHandler = new Handler() {
		public final void dispatchMessage(Message msg) {
			PopupShopView.this.stopPreview();
		}
	};
	MediaPlayer previewPlayer = null;
	/**
	 * Tracks bought during this screen. finish reports them, and a non-empty list makes initThread
	 * rebuild the point script instead of reading the cache.
	 */
	final ArrayList<Integer> purchasedTiids = new ArrayList<Integer>();
	/**
	 * Point-shop data wrapped in script tags. It replaces the external JSON script tag in
	 * popup_shop_point.html.
	 */
	private String shopHtml = "";
	private String cachedShopJson = "";
	/**
	 * Last page loaded. onBackPressed checks it for the premium detail page so a running preview
	 * is stopped.
	 */
	private String currentUrl = "";
	/**
	 * Matches a script tag that loads ./_json/<name>.json. The same pattern is written inline
	 * wherever a template gets data injected in place of that tag.
	 */
	final String premiumBlockPattern = "\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>";
	/**
	 * Section rows are ignored. Tapping a song first clears its badge if it has one, then opens
	 * the premium detail page with that song's data injected.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			ShopItemSorter.ShopItem songInfo = PopupShopView.this.currentSongs.get(position);
			if (!songInfo.isSection()) {
				int genreId = songInfo.genreId;
				if (ApiClient.getInstance().hasShopBadge(genreId)) {
					// Removing the badge changes shopBadgeCount. The new count is stored under
					// "PremiumBadgeCount", copied to the music tab item, and the tab list is
					// rebuilt so the badge redraws.
					ApiClient.getInstance().removeShopBadge(genreId);
					AppContext.getInstance();
					int badgeCount = GameConstants.shopBadgeCount;
					HighScoreStore.getInstance();
					HighScoreStore.putString(PopupShopView.this.getApplication(), "PremiumBadgeCount", String.valueOf(badgeCount));
					PopupShopView.this.tabItems.get(1).badgeCount = GameConstants.shopBadgeCount;
					PopupShopView.this.setupTabList();
					try {
						// The top bar, if one is registered, refreshes its points; any failure
						// there is ignored.
						Object commonBar = IntentManager.getInstance().getObject("CommonTopBar");
						if (commonBar != null)
							((CommonTopBar) commonBar).refreshPoints();
					} catch (Exception e) {
					}

					// The same genre can appear in several sort lists. Clearing owned on every
					// copy means the "new" flag from buildPremiumJson disappears in all orders.
					Iterator<ArrayList<ShopItemSorter.ShopItem>> songList_Iterator = PopupShopView.this.tabSongLists.iterator();
					while (songList_Iterator.hasNext()) {
						ArrayList<ShopItemSorter.ShopItem> list = songList_Iterator.next();
						Iterator<ShopItemSorter.ShopItem> item_Iterator = list.iterator();
						while (item_Iterator.hasNext()) {
							ShopItemSorter.ShopItem item = item_Iterator.next();
							if (genreId == item.genreId)
								item.owned = false;
						}

					}

					// Setting the same adapter again makes the list redraw its rows with the
					// cleared flags.
					PopupShopView.this.songList.setAdapter(PopupShopView.this.songList.getAdapter());
				}

				String premiumJson = PopupShopView.buildPremiumJson(songInfo);
				String premiumScript = "<script> var _music_premium = " + premiumJson + "</script>";
				String popup_shop_premium_detail = FileManager.getInstance().readAssetText(PopupShopView.this.getApplication(), "layout/popup_shop_premium_detail.html");
				// replaceFirst swaps only the first matching script tag, and the base URL points
				// into the asset layout folder so the page's relative paths resolve. The query
				// premium_pass_flag=off&arrNum=0 is passed to the page.
				String newUrl = popup_shop_premium_detail.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
				PopupShopView.this.webView.loadDataWithBaseURL(String.format("file:///android_asset/" + "layout/popup_shop_premium_detail.html" + "?" + "premium_pass_flag=off&arrNum=%s", new Object[] { "0" }), newUrl, "text/html", "UTF8", null);
				// The list is hidden and the loading bar shown until onPageFinished makes the
				// WebView visible.
				PopupShopView.this.songList.setVisibility(4);
				PopupShopView.this.showLoading(true);
			}

			return;
		}
	};
	/**
	 * Exit is ignored while the music-tab load thread holds its CacheTable record; back defers to
	 * onBackPressed, which has its own checks.
	 */
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.ShopBackBtn:
				PopupShopView.this.onBackPressed();
				break;
			case R.id.ShopExitBtn:
				if (CacheTable.getRecord("PopupShopLoading") == null) {
					IntentManager.getInstance();
					IntentManager.closeActivity(PopupShopView.this);
				}
				break;
			default:
				break;
			}

			return;
		}
	};

	private void setBackButtonVisible(boolean isVisible) {
		// 0 is VISIBLE and 8 is GONE. onBackPressed treats a GONE back button as being on a
		// top-level page.
		findViewById(R.id.ShopBackBtn).setVisibility(isVisible ? 0 : 8);
		return;
	}

	/**
	 * Builds the object the detail and complete pages read: {"pitemds":[{...}]}. Field errors are
	 * swallowed, so a partial object can still be returned. Flags come from owned ("new") and
	 * premium ("purchased"); an owned premium item gives ["new","purchased"].
	 */
	public static String buildPremiumJson(ShopItemSorter.ShopItem item) {
		JsonObject premiumData = new JsonObject();
		try {
			premiumData.put("track_nm", item.songTitle);
			premiumData.put("artist_nm", item.albumName);
			premiumData.put("tiid", item.productId);
			premiumData.put("slid", item.genreId);
			premiumData.put("coupon", item.playCount);
			premiumData.put("original_coupon", item.releaseDate);

			JsonArray flagList = new JsonArray();
			if(item.owned)
			{
				flagList.add("new");
			}

			if(item.premium)
			{
				flagList.add("purchased");
			}

			premiumData.put("flags", (Object) flagList);
			premiumData.put("image_url", item.artist);
			premiumData.put("image_thumb_url", item.albumTitle);
			premiumData.put("local_image_url", item.artist);
			premiumData.put("local_image_thumb_url", "../thumbnails/" + item.productId + ".jpg");
		}
		catch (Exception e) {
		}

		JsonArray pitemds = new JsonArray();
		try {
			pitemds.add((Object) premiumData);
		}
		catch (Exception e) {
		}

		// The variable is reused for the outer wrapper object that holds the one-element array.
		premiumData = new JsonObject();
		try {
			premiumData.put("pitemds", pitemds);
		}
		catch (Exception e) {
		}

		return premiumData.toString();
	}

	/**
	 * Hides both content views and shows the loading bar. Each branch ends either in a page load,
	 * whose onPageFinished hides the bar, or in the tab-1 handler.
	 */
	final void loadTabContent() {
		this.showLoading(true);
		this.webView.setVisibility(4);
		this.songList.setVisibility(4);
		switch (this.currentTab) {
			case 0: {
				String sid = Natives.NativeGetSID();
				// When the SID is "141", the point template is rendered from the asset with
				// shopHtml injected and limitPoint=1. Otherwise PointShop supplies a URL; if
				// loadShopContent returns false, nothing loads and the loading bar stays up.
				if (sid.equals("141")) {
					String popup_shop_point = FileManager.getInstance().readAssetText(this.getApplication(), "layout/popup_shop_point.html");
					String newUrl = popup_shop_point.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>", this.shopHtml);
					String newurl = "file:///android_asset/" + "layout/popup_shop_point.html" + "?limitPoint=1";
					this.currentUrl = newurl;
					this.webView.loadDataWithBaseURL(newurl, newUrl, "text/html", "UTF8", null);
				}
				else if (PointShop.getInstance().loadShopContent(this.getApplication())) {
					String url = PointShop.getInstance().getPopupUrl();
					this.webView.loadUrl(url);
				}

				break;
			}

			case 1: {
				// Created here on the UI thread, so handleMessage runs there after the load thread
				// finishes.
				final Handler loadHandler = new Handler() {
					public final void handleMessage(Message msg) {
						super.handleMessage(msg);
						PopupShopView.this.tabSongLists = PopupShopView.this.shopData.buildSortedSections();
						PopupShopView.this.currentSongs = PopupShopView.this.tabSongLists.get(0);
						Boolean canSetview = Boolean.valueOf(true);
						// A "premiumShopTiid" param other than -1 jumps straight to that track's
						// detail page. For example, 57 matching the item at index 3 opens that
						// item; if there is no match, the list is shown as usual.
						Object premiumTiid = IntentManager.getInstance().getParam("premiumShopTiid");
						if (premiumTiid != null && premiumTiid instanceof Integer) {
							int searchTiid = ((Integer) premiumTiid).intValue();
							if (searchTiid != -1) {
								int i = 0;
								for (; i < PopupShopView.this.currentSongs.size(); ++i) {
									if (searchTiid == PopupShopView.this.currentSongs.get(i).productId) {
										break;
									}
								}

								// When the loop runs to the end without a match, i equals the size
								// and is turned into -1.
								if (i >= PopupShopView.this.currentSongs.size()) {
									i = -1;
								}

								if (i != -1) {
									ShopItemSorter.ShopItem item = PopupShopView.this.currentSongs.get(i);
									String premiumJson = PopupShopView.buildPremiumJson(item);
									String premiumScript = "<script> var _music_premium = " + premiumJson + "</script>";
									String popup_shop_premium_detail = FileManager.getInstance()
											.readAssetText(PopupShopView.this.getApplication(), "layout/popup_shop_premium_detail.html");
									String newUrl = popup_shop_premium_detail.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>",
											premiumScript);
									PopupShopView.this.webView.loadDataWithBaseURL(String.format("file:///android_asset/" + "layout/popup_shop_premium_detail.html" + "?"
											+ "premium_pass_flag=off&arrNum=%s", new Object[] { "0" }), newUrl, "text/html", "UTF8", null);
									PopupShopView.this.songList.setVisibility(4);
									PopupShopView.this.showLoading(true);
									canSetview = Boolean.valueOf(false);
								}
							}
						}

						// The list is shown only when no detail page was opened for a requested
						// track.
						if (canSetview.booleanValue()) {
							((ShopListAdapter) PopupShopView.this.songList.getAdapter()).notifyDataSetChanged();
							PopupShopView.this.songList.setVisibility(0);
							PopupShopView.this.showLoading(false);
						}

						return;
					}
				};
				// The CacheTable record exists only while this thread runs. If loadItems fails, no
				// message is sent and the loading bar stays visible.
				this.loadThread = new Thread() {
					public final void run() {
						CacheTable.addRecord("PopupShopLoading", "PopupShopView");
						PopupShopView.this.shopData = new ShopItemSorter();
						if (PopupShopView.this.shopData.loadItems(PopupShopView.this.getApplicationContext())) {
							loadHandler.sendEmptyMessage(0);
						}

						CacheTable.removeRecord("PopupShopLoading");
						return;
					}
				};
				// Daemon threads do not keep the process alive.
				this.loadThread.setDaemon(true);
				this.loadThread.start();
				break;
			}

			case 2: {
				// Tab 2 shows a static asset image with no back button; onPageFinished also keeps
				// the button hidden for it.
				this.currentUrl = "file:///android_asset/" + "money_base.jpg";
				this.setBackButtonVisible(false);
				this.webView.loadUrl(this.currentUrl);
				break;
			}
		}

		return;
	}

	/**
	 * 0 is VISIBLE and 4 is INVISIBLE. onBackPressed reads this bar's visibility to refuse back
	 * while something loads.
	 */
	final void showLoading(boolean show) {
		if (show) {
			this.findViewById(R.id.ShopLoadingBar).setVisibility(0);
		}
		else {
			this.findViewById(R.id.ShopLoadingBar).setVisibility(4);
		}

		return;
	}

	/**
	 * Releasing the player and setting the field to null makes repeat calls harmless. The
	 * background music is resumed even when no preview was playing.
	 */
	final void stopPreview() {
		if (this.previewPlayer != null) {
			if (this.previewPlayer.isPlaying()) {
				this.previewPlayer.stop();
			}

			this.previewPlayer.release();
			this.previewPlayer = null;
		}

		BgmPlayer.getInstance().resume();
		return;
	}

	/**
	 * Either label may be missing from the layout. Any exception while setting them falls back to
	 * onBackPressed.
	 */
	final void refreshUserInfo() {
		try {
			TextView spText = ((TextView) this.findViewById(R.id.MyPageUserInfoSP));
			if (spText != null)
				spText.setText(ApiClient.getInstance().getPointText());
			TextView mpText = ((TextView) this.findViewById(R.id.MyPageUserInfoMP));
			if (mpText != null)
				mpText.setText(ApiClient.getInstance().getCouponText());
		} catch (Exception e) {
			this.onBackPressed();
		}

		return;
	}

	/**
	 * Builds a new adapter over the shared tabItems on each call. Taps are ignored while the
	 * music-tab load thread runs; otherwise they stop any preview and load the tapped tab.
	 */
	private void setupTabList() {
		ListView tabList = ((ListView) this.findViewById(R.id.ShopFirstList));
		this.navigateAdapter = new NavigateAdapter(this.getApplication(), this.tabItems);
		tabList.setAdapter(navigateAdapter);
		AdapterView.OnItemClickListener tabItemClickListener = new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if (CacheTable.getRecord("PopupShopLoading") == null) {
					PopupShopView.this.stopPreview();
					BgmPlayer.getInstance().resume();
					PopupShopView.this.currentTab = position;
					PopupShopView.this.navigateAdapter.notifyDataSetChanged();
					PopupShopView.this.loadTabContent();
				}

				return;
			}
		};
		tabList.setOnItemClickListener(tabItemClickListener);
		return;
	}

	/**
	 * The buffer is sized from available(), and the loop stops when read returns 0 or -1. Bytes
	 * are decoded with the platform default charset. Any exception returns false and leaves
	 * cachedShopJson as it was.
	 */
	public final boolean readShopCache() {
		boolean result = false;
		FileInputStream inputStream = null;

		try {
			inputStream = this.openFileInput("popup_point_shop.json");
			byte[] buffer = new byte[inputStream.available()];

			while (inputStream.read(buffer) > 0) {
			}

			String source = new String(buffer);
			this.cachedShopJson = source;
			inputStream.close();
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Mode 0 is MODE_PRIVATE, which replaces any earlier file; any exception returns false.
	 */
	public final boolean writeShopCache(String source) {
		boolean isSaved = false;

		try {
			FileOutputStream outputStream = this.openFileOutput("popup_point_shop.json", 0);
			outputStream.write(source.getBytes());
			outputStream.close();
			isSaved = true;
		} catch (Exception e) {
		}

		return isSaved;
	}

	/**
	 * Reports to the caller through IntentManager params: "purchased" is "YES" plus
	 * "purchasedTiids" when tracks were bought here, otherwise "NO".
	 */
	public void finish() {
		IntentManager.getInstance().removeParam("premiumShopTiid");
		if (this.purchasedTiids.size() != 0) {
			IntentManager.getInstance().putParam("purchased", "YES");
			IntentManager.getInstance().putParam("purchasedTiids", this.purchasedTiids);
		}
		else {
			IntentManager.getInstance().putParam("purchased", "NO");
		}

		this.stopPreview();
		BgmPlayer.getInstance().resume();
		super.finish();
		return;
	}

	/**
	 * Only request code 901 is handled. RESULT_OK credits pendingPoint as coupons and clears it;
	 * the toast shows the result name, or an empty string for other result codes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 901) {
			String result = "";
			if (resultCode == Activity.RESULT_OK) {
				result = "RESULT_OK";
				ApiClient.getInstance().addCoupons(this.pendingPoint);
				this.refreshUserInfo();
				this.pendingPoint = 0;
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				result = "RESULT_CANCELED";
			}

			Toast.makeText(this, result, 1).show();
		}

		return;
	}

	public void onBackPressed() {
		// Back does nothing while the loading bar is visible, while the music load thread runs, or
		// while loadingInProgress is set.
		boolean isLoading = this.findViewById(R.id.ShopLoadingBar).getVisibility() == 0 ? true : false;
		if (!isLoading && CacheTable.getRecord("PopupShopLoading") == null) {
			CacheTable.removeRecord("OpenShop");
			if (!this.loadingInProgress) {
				SoundPlayer.getInstance(this.getApplication()).playSound(2);
				// A GONE back button means a top-level page, so the activity closes. Otherwise the
				// current tab is reloaded and the button hidden, and a running preview is stopped
				// first when leaving the detail page.
				if (this.findViewById(R.id.ShopBackBtn).getVisibility() == 8) {
					IntentManager.getInstance();
					IntentManager.closeActivity(this);
				}
				else {
					if (this.currentUrl.matches(".*" + "popup_shop_premium_detail.html" + ".*")) {
						this.stopPreview();
						BgmPlayer.getInstance().resume();
					}

					this.loadTabContent();
					this.setBackButtonVisible(false);
				}
			}
		}

		return;
	}

	public void onCreate(Bundle savedInstanceState) {
		BgmPlayer.getInstance().resume();
		CacheTable.removeRecord("OpenShop");
		this.enabledFlag = false;
		this.registerMode = 1;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.popup_shop_view);
		// The settings include iapClientListener, which receives the purchase callbacks.
		IAPLibSetting ISet = new IAPLibSetting();
		ISet.AppID = "YOUR_TSTORE_APP_ID";
		ISet.BP_IP = "203.0.113.10";
		ISet.BP_Port = 4411;
		ISet.ClientListener = this.iapClientListener;
		IAPLibInit(ISet);
		this.showLoading(true);
		// Created in code and sized in dp through DensityHelper, so it keeps the same physical
		// size across screen densities.
		this.webView = new WebView(this.getApplication());
		RelativeLayout container = ((RelativeLayout) this.findViewById(R.id.relativeLayout1));
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(container.getLayoutParams());
		DensityHelper densityHelper = new DensityHelper(this.getApplication());
		layout.leftMargin = densityHelper.dpToPx(79);
		layout.topMargin = densityHelper.dpToPx(43);
		layout.width = densityHelper.dpToPx(385);
		layout.height = densityHelper.dpToPx(260);
		View tabView = container.findViewById(R.id.ShopFirstList);
		int childCount = container.getChildCount();
		// The web view goes right after the category list, or first if the list is not a child.
		int insertIndex = 0;
		for (int i = 0; i < childCount; ++i) {
			if (tabView == container.getChildAt(i)) {
				insertIndex = i + 1;
				break;
			}
		}

		// A ViewGroup draws its children in order. Inserting the web view right after the category
		// list leaves the later children drawn on top of it.
		container.addView(this.webView, insertIndex, layout);
		this.webView.setVisibility(4);
		WebSettings webSetting = this.webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		this.songList = ((ListView) this.findViewById(R.id.PopupShopSongList));
		this.songList.setTextFilterEnabled(true);
		this.songList.setDivider(null);
		// The adapter reads currentSongs, so it shows nothing until the music tab has loaded.
		this.songList.setAdapter(new ShopListAdapter(this.getApplicationContext()));
		this.songList.setVisibility(4);
		this.songList.setOnItemClickListener(this.itemClickListener);
		this.refreshUserInfo();
		// The "ShopView" param chooses the tab to open first; without it, tab 0 is used.
		Object showTab = IntentManager.getInstance().getParam("ShopView");
		if (showTab != null && showTab instanceof Integer) {
			this.currentTab = ((Integer) showTab).intValue();
		}

		this.setupTabList();
		// Runs on the UI thread. Message 0 sets up the web view and disables the category list, 1
		// enables it again, and 2 loads the current tab.
		this.loadHandler = new Handler() {
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A message that arrives after onDestroy finds no web view and is dropped.
				if (PopupShopView.this.webView == null) {
					return;
				}
				if (msg.what == 0) {
					ListView categoryList = ((ListView) PopupShopView.this.findViewById(R.id.ShopFirstList));
					categoryList.setEnabled(false);
					PopupShopView.this.loadingInProgress = true;
					PopupShopView.this.webView.setWebViewClient(PopupShopView.this.new ShopWebViewClient());
					PopupShopView.this.webView.setWebChromeClient(PopupShopView.this.new ShopChromeClient());
					// 130 is View.FOCUS_DOWN.
					PopupShopView.this.webView.requestFocus(130);
					WebSettings webSettings = PopupShopView.this.webView.getSettings();
					webSettings.setSupportZoom(false);
					webSettings.setJavaScriptEnabled(true);
					PopupShopView.this.webView.setHorizontalScrollBarEnabled(false);
					PopupShopView.this.webView.setVerticalScrollBarEnabled(false);
					// -16777216 is opaque black as an ARGB int.
					PopupShopView.this.webView.setBackgroundColor(-16777216);
					// On down (0) or up (1) the touched view takes focus if it lacks it. Returning
					// false lets the WebView still handle the touch itself.
					View.OnTouchListener pressState = new View.OnTouchListener() {
						public final boolean onTouch(View view, MotionEvent event) {
							switch (event.getAction()) {
							case 0:
							case 1:
								if (!view.hasFocus()) {
									view.requestFocus();
								}

								break;
							}

							return false;
						}
					};
					PopupShopView.this.webView.setOnTouchListener(pressState);
				}
				else if (msg.what == 1) {
					ListView categoryList = ((ListView) PopupShopView.this.findViewById(R.id.ShopFirstList));
					categoryList.setEnabled(true);
					PopupShopView.this.loadingInProgress = false;
				}
				else if (msg.what == 2) {
					PopupShopView.this.loadTabContent();
				}

			}
		};
		// Messages are sent in the order 0, then 1, then 2, and the tab load in message 2 runs
		// only after shopHtml has been set by this thread.
		Thread initThread = new Thread() {
			public final void run() {
				if (PopupShopView.this.loadHandler != null) {
					PopupShopView.this.loadHandler.sendMessage(PopupShopView.this.loadHandler.obtainMessage(0));
				}

				// The tabs go into the list on the UI thread, which owns the list and its adapter.
				final ArrayList<NavigateItem> items = new ArrayList<NavigateItem>();
				try {
					NavigateItem pointItem = PopupShopView.this.new NavigateItem();
					pointItem.iconPressed = R.drawable.point_btn_pr;
					pointItem.iconNormal = R.drawable.point_btn_nm;
					pointItem.label = AppContext.getInstance().stringTable.getString("SHOP_CATEGORY_POINT");
					items.add(pointItem);
					NavigateItem musicItem = PopupShopView.this.new NavigateItem();
					musicItem.iconPressed = R.drawable.music_btn_pr;
					musicItem.iconNormal = R.drawable.music_btn_nm;
					musicItem.label = AppContext.getInstance().stringTable.getString("SHOP_CATEGORY_SINGLE");
					musicItem.badgeCount = GameConstants.shopBadgeCount;
					items.add(musicItem);
					boolean bVisible = Natives.NativeGetSID().equals("141") ? true : false;
					if (bVisible) {
						NavigateItem paymentItem = PopupShopView.this.new NavigateItem();
						paymentItem.iconPressed = R.drawable.money_btn_pr;
						paymentItem.iconNormal = R.drawable.money_btn_nm;
						paymentItem.label = AppContext.getInstance().stringTable.getString("SHOP_CATEGORY_PAYMENT");
						items.add(paymentItem);
					}
				}
				catch (Exception e) {
				}
				PopupShopView.this.runOnUiThread(new Runnable() {
					public final void run() {
						PopupShopView.this.tabItems.addAll(items);
						PopupShopView.this.navigateAdapter.notifyDataSetChanged();
					}
				});

				// If the version is unchanged and nothing has been bought, the cached script is
				// used; when the cache is missing, the script is built, cached and the version
				// saved. A changed version always rebuilds the script and rewrites the cache.
				String nowVer = ApiClient.getInstance().getVersion();
				AppContext.getInstance();
				HighScoreStore.getInstance();
				String prevVer = HighScoreStore.getString(PopupShopView.this.getApplication(), "PrevVersion");
				boolean isUpdated = !nowVer.equals(prevVer) ? true : false;
				if (!isUpdated && PopupShopView.this.purchasedTiids.size() == 0) {
					boolean isCached = PopupShopView.this.readShopCache();
					if (isCached)
						PopupShopView.this.shopHtml = PopupShopView.this.cachedShopJson;
					else {
						PopupShopView.this.shopHtml = MusicDataBuilder.getInstance().buildPointScript();
						PopupShopView.this.writeShopCache(PopupShopView.this.shopHtml);
						String ver = ApiClient.getInstance().getVersion();
						AppContext.getInstance();
						AppContext.saveVersion(PopupShopView.this.getApplication(), ver);
					}
				}
				else {
					PopupShopView.this.shopHtml = MusicDataBuilder.getInstance().buildPointScript();
					PopupShopView.this.writeShopCache(PopupShopView.this.shopHtml);
				}

				// Wrapped in script tags so it can replace the template's external JSON script tag
				// directly.
				PopupShopView.this.shopHtml = "<script>" + PopupShopView.this.shopHtml + "</script>";
				if (PopupShopView.this.shopHtml == null) {
					PopupShopView.this.loadingInProgress = false;
					IntentManager.getInstance().putParam("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
					PopupShopView.this.onBackPressed();
				}

				if (PopupShopView.this.loadHandler != null) {
					PopupShopView.this.loadHandler.sendMessage(PopupShopView.this.loadHandler.obtainMessage(1));
				}

				if (PopupShopView.this.loadHandler != null) {
					PopupShopView.this.loadHandler.sendMessage(PopupShopView.this.loadHandler.obtainMessage(2));
				}

			}
		};
		initThread.setDaemon(true);
		initThread.start();
		View.OnClickListener clickListener = this.tabClickListener;
		ImageButton backButton = (ImageButton) this.findViewById(R.id.ShopBackBtn);
		backButton.setOnClickListener(clickListener);
		ImageButton exitButton = (ImageButton) this.findViewById(R.id.ShopExitBtn);
		exitButton.setOnClickListener(clickListener);
		return;
	}

	/**
	 * Nulling webView makes loadHandler drop late messages. The "CommonTopBar" object is removed
	 * so no later code refreshes a top bar through this screen.
	 */
	protected void onDestroy() {
		this.webView.stopLoading();
		((RelativeLayout) this.findViewById(R.id.relativeLayout1)).removeView(this.webView);
		this.webView.destroy();
		this.webView = null;
		IntentManager.getInstance().removeObject("CommonTopBar");
		super.onDestroy();
		return;
	}

	/**
	 * The preview is stopped and the background music paused while the screen is hidden; onResume
	 * resumes the music.
	 */
	protected void onPause() {
		super.onPause();
		this.stopPreview();
		BgmPlayer.getInstance().pause();
		return;
	}

	protected void onResume() {
		super.onResume();
		BgmPlayer.getInstance().resume();
		return;
	}

	/**
	 * Shows page alerts as a native dialog. Returning true stops the WebView from showing its own;
	 * the dialog cannot be cancelled, so the alert is only ever confirmed through OK (17039370 is
	 * android.R.string.ok).
	 */
	class ShopChromeClient extends WebChromeClient {
		public final boolean onJsAlert(WebView bar, String url, String message, JsResult result) {
			new AlertDialog.Builder(PopupShopView.this).setMessage(message)
					.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							result.confirm();
							return;
						}
					}).setCancelable(false).create().show();
			return true;
		}
	}

	/**
	 * Renders currentSongs as PopupShopListCell rows; header rows also get the sort-tab click
	 * listener.
	 */
	class ShopListAdapter extends BaseAdapter {
		private Context context = null;
		/**
		 * SortTabs comes from the view tag. Tapping the selected tab flips its color; tapping
		 * another tab selects it with its color as it was. Example: tab 1 selected with color 0,
		 * tapped again, gives color 1 and list tempIndex[1]+1 = 3. Views with other ids are
		 * ignored.
		 */
		private final View.OnClickListener tabClickListener = new View.OnClickListener() {
			public final void onClick(View view) {
				// Each sort tab owns two lists; the toggled state picks the second one.
				int[] tempIndex = { 0, 2, 4 };
				int selectedIndex1 = -1;
				ShopItemSorter.SortTabs tabs = (ShopItemSorter.SortTabs) view.getTag();
				if (R.id.ShopTabListSort0 == view.getId()) {
					selectedIndex1 = 0;
				}
				else if (R.id.ShopTabListSort1 == view.getId()) {
					selectedIndex1 = 1;
				}
				else if (R.id.ShopTabListSort2 == view.getId()) {
					selectedIndex1 = 2;
				}

				if (selectedIndex1 != -1) {
					ShopItemSorter.SortTabs.TabLabel selectTab;
					if (selectedIndex1 == tabs.selectedIndex) {
						selectTab = tabs.tabs[tabs.selectedIndex];
						if (selectTab.color == 0) {
							selectTab.color = 1;
						}
						else {
							selectTab.color = 0;
						}
					}
					else {
						tabs.selectedIndex = selectedIndex1;
						selectTab = tabs.tabs[tabs.selectedIndex];
					}

					if (1 == selectTab.color) {
						PopupShopView.this.currentSongs = PopupShopView.this.tabSongLists.get(tempIndex[tabs.selectedIndex] + 1);
					}
					else {
						PopupShopView.this.currentSongs = PopupShopView.this.tabSongLists.get(tempIndex[tabs.selectedIndex]);
					}

					// Jumps back to the top so the new order starts at its first row.
					PopupShopView.this.songList.scrollTo(0, 0);
					ShopListAdapter.this.notifyDataSetChanged();
				}

				return;
			}
		};

		private ShopListAdapter(Context context) {
			super();
			this.context = context;
		}

		public final int getCount() {
			int count;
			if (PopupShopView.this.currentSongs == null) {
				count = 0;
			}
			else {
				count = PopupShopView.this.currentSongs.size();
			}

			return count;
		}

		public final Object getItem(int position) {
			// Returns null; clicks read currentSongs by position directly instead.
			return null;
		}

		public final long getItemId(int position) {
			return (long) position;
		}

		/**
		 * Reuses convertView when given. Every row gets setInfo; only headers get sort-tab
		 * listeners, with null in the other three slots.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			View cellView;
			if (convertView == null) {
				PopupShopListCell newCell = new PopupShopListCell(this.context, PopupShopView.this.getApplication(), PopupShopView.this.getAssets());
				cellView = newCell;
			}
			else {
				cellView = convertView;
			}

			PopupShopListCell cell = (PopupShopListCell) cellView;
			ShopItemSorter.ShopItem item = PopupShopView.this.currentSongs.get(position);
			if (item.isHeader()) {
				cell.setTabListener(this.tabClickListener, null, this.tabClickListener, null, this.tabClickListener, null);
			}

			cell.setInfo(item);
			return cellView;
		}
	}

	/**
	 * Wraps an ArrayAdapter over the shared tabItems list, so its count follows that list. It
	 * inflates a new view on every call, with the layout chosen by the parent's id.
	 */
	class NavigateAdapter extends BaseAdapter {
		private final ArrayAdapter<NavigateItem> items;
		private final LayoutInflater inflater;

		public NavigateAdapter(Application application, ArrayList<NavigateItem> list) {
			super();
			this.items = new ArrayAdapter<NavigateItem>(application, R.layout.left_navigate_list, list);
			this.inflater = (LayoutInflater) application.getSystemService("layout_inflater");
		}

		private NavigateItem getItemAt(int position) {
			return this.items.getItem(position);
		}

		public final int getCount() {
			return this.items.getCount();
		}

		public final Object getItem(int position) {
			return this.getItemAt(position);
		}

		public final long getItemId(int position) {
			return (long) position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			View view;
			try {
				if (parent.getId() == R.id.ShopFirstList) {
					view = this.inflater.inflate(R.layout.left_navigate_list, null);
				}
				else {
					view = this.inflater.inflate(R.layout.right_navigate_list, null);
				}
			}
			catch (Exception e) {
				view = convertView;
				return view;
			}

			try {
				ImageView imageButton = (ImageView) view.findViewById(R.id.NavigateListButton);
				if (parent.getId() == R.id.ShopFirstList) {
					// The current tab shows its pressed icon and every other tab its normal one.
					int imageResource = PopupShopView.this.currentTab == position ? this.getItemAt(position).iconPressed : this.getItemAt(position).iconNormal;
					imageButton.setImageResource(imageResource);
				}

				TextView label = (TextView) view.findViewById(R.id.NavigateListText);
				label.setText(this.getItemAt(position).label);
				NavigateItem item = this.getItemAt(position);
				View badgeView = view.findViewById(R.id.Badge);
				// A count of 0 hides the badge, keeping its space; any other count is shown as a
				// decimal number.
				if (item.badgeCount != 0) {
					badgeView.setVisibility(0);
					TextView badgeCount = (TextView) badgeView.findViewById(R.id.BadgeCount);
					badgeCount.setText(String.format("%d", new Object[] { Integer.valueOf(item.badgeCount) }));
				}
				else {
					badgeView.setVisibility(4);
				}
			}
			catch (Exception e) {
			}

			return view;
		}
	}

	/**
	 * One category row: icon resources for the pressed and normal states, a label, and a badge
	 * count where 0 means no badge.
	 */
	final class NavigateItem {
		int iconPressed;
		int iconNormal;
		String label;
		int badgeCount;

		NavigateItem() {
			super();
			this.iconPressed = 0;
			this.iconNormal = 0;
			this.label = "";
			this.badgeCount = 0;
		}
	}

	/**
	 * Routes page navigation and app callbacks. shouldOverrideUrlLoading always returns true, so
	 * each load happens through an explicit loadUrl or loadDataWithBaseURL call here.
	 */
	private final class ShopWebViewClient extends WebViewClient {

		public final void onPageFinished(WebView view, String url) {
			// Top-level pages (point, premium list, item bomb, money image) hide the back button;
			// any other page, such as the premium detail page, shows it.
			boolean isVisible = url.matches(".*" + "popup_shop_point.html"
					+ ".*|.*" + "popup_shop_premium.html"
					+ ".*|.*" + "popup_shop_item_bomb.html"
					+ ".*|.*" + "money_base.jpg" + ".*") ? false : true;
			PopupShopView.this.webView.setVisibility(0);
			PopupShopView.this.showLoading(false);
			PopupShopView.this.setBackButtonVisible(isVisible);
			return;
		}

		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			// Checks use substring-style matches in a fixed order. "buy_point" is tested before
			// "point", so a buy_point URL never reaches the coupon branch.
			boolean isLocal = url.matches(".*" + "tapsonicapp" + ".*")?true:false;
			if (isLocal) {
				if (url.matches(".*" + "ready" + ".*")) {
					PopupShopView.this.showLoading(false);
					PopupShopView.this.webView.setVisibility(0);
				}
				else if (url.matches(".*" + "goShop" + ".*")) {
					PopupShopView.this.loadTabContent();
				}
				else if (url.matches(".*" + "buy_point" + ".*")) {
					PopupShopView.this.showLoading(true);
					boolean isTstore = Natives.NativeGetSID().equals("141");
					if (isTstore) {
						// Everything after "pcid=" to the end of the URL is the code passed to
						// getPayUrl.
						String code = url.substring(url.indexOf("pcid=") + 5, url.length());
						String payUrl = ApiClient.getInstance().getPayUrl(code);
						PopupShopView.this.webView.loadUrl(payUrl);
					}
					else {
						// Expects the order mpid, ppid, pkey, point. For example,
						// "...mpid=3&ppid=7&pkey=abc&point=500" gives mpid 3, ppid 7, pkey "abc"
						// and point 500, and the point value is kept until onActivityResult.
						int mpid = Integer.parseInt(url.substring(url.indexOf("mpid=") + 5, url.indexOf("&ppid")));
						int ppid = Integer.parseInt(url.substring(url.indexOf("ppid=") + 5, url.indexOf("&pkey")));
						String pkey = url.substring(url.indexOf("pkey=") + 5, url.indexOf("&point"));
						int point = Integer.parseInt(url.substring(url.indexOf("point=") + 6, url.length()));
						PopupShopView.this.pendingPoint = point;
						PointShop.getInstance().showPurchaseDialog(PopupShopView.this, ppid, mpid, pkey);
					}
				}
				else if (url.matches(".*" + "point" + ".*")) {
					// Takes the text between the first "=" and the first "&" as a coupon count.
					// For "...?c=100&x", 100 coupons are added and the tab reloads.
					int coupons = Integer.parseInt(url.substring(url.indexOf("=") + 1, url.indexOf("&")));
					ApiClient.getInstance().addCoupons(coupons);
					PopupShopView.this.refreshUserInfo();
					PopupShopView.this.loadTabContent();
				}
				else if (url.matches(".*" + "tapjoy" + ".*")) {
					// When the "pp_local" config is "KR", the Tnk ad list is shown.
					if(EnvConfig.getString("pp_local").equals("KR")) {
						TnkSession.showAdList(PopupShopView.this);
					}
					else {
						com.tapjoy.e.a();
						com.tapjoy.e.b();
					}
				}
				else if (url.matches(".*" + "buy_item" + ".*")) {
					// pbid lies between "pbid=" and "&name", and the name between "name=" and
					// "&coupon", URL-decoded. On confirm, a successful purchase replaces the
					// coupon and money counts with the values from the result; a failure shows its
					// error message in a toast.
					final int pbid = Integer.parseInt(url.substring(url.indexOf("pbid=") + 5, url.indexOf("&name")));
					String name = url.substring(url.indexOf("name=") + 5, url.indexOf("&coupon"));
					name = URLDecoder.decode(name);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PopupShopView.this);
					alertDialog.setMessage(name + "을(를) 구매 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("네", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							PurchaseResult loggingData = new PurchaseResult();
							ApiClient instance = ApiClient.getInstance();
							if (loggingData.purchase(instance, pbid)) {

								Toast.makeText(PopupShopView.this.getApplicationContext(), "아이템 구매를 성공했습니다.", 0).show();
								int coupon = loggingData.getCoupon();
								int money = loggingData.getMpitemCount();
								instance.setCouponCount(coupon);
								instance.setMoney(money);

								PopupShopView.this.refreshUserInfo();
							}
							else {
								String errorMessage = loggingData.getErrorMessage();
								Toast.makeText(PopupShopView.this.getApplicationContext(), errorMessage, 0).show();
								PopupShopView.this.refreshUserInfo();
							}	
						}
					})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = alertDialog.create(); 
					alert.show();

				}
				else if (url.matches(".*" + "buy_premium" + ".*")) {
					// slid comes before tiid in the URL. For "...slid=4&tiid=57&no=...", slid is 4
					// and tiid is 57.
					int tiid = Integer.parseInt(url.substring(url.indexOf("tiid=") + 5, url.indexOf("&no")));
					int slid = Integer.parseInt(url.substring(url.indexOf("slid=") + 5, url.indexOf("&tiid")));
					int i = 0;
					// If the track is not found in currentSongs, i is set to -1 and the URL is
					// ignored.
					for (i = 0; i < PopupShopView.this.currentSongs.size(); ++i) {
						if (tiid ==  PopupShopView.this.currentSongs.get(i).productId) {
							PopupShopView.this.selectedIndex = i;
							break;
						}
					}

					if (i >= PopupShopView.this.currentSongs.size()) {
						i = -1;
					}

					if (i != -1) {
						final int tempTiid = tiid;
						final int tempSlid = slid;
						int playCount = PopupShopView.this.currentSongs.get(i).playCount;
						ApiClient instance = ApiClient.getInstance();
						int coupon = instance.getCouponValue();
						// Buying needs at least playCount coupons. With playCount 3, 5 coupons
						// show the confirm dialog, while 2 coupons show the not-enough dialog.
						if (coupon >= playCount) {
							DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									PopupShopView.this.stopPreview();
									BgmPlayer.getInstance().resume();
									// On success the complete page is rendered with the same
									// injection, the tiid is recorded for finish, and a sound and
									// a warning dialog follow. On failure, with no network the
									// maintenance message or NETWORK_BOOT_FAIL is shown; otherwise
									// the server's result memo is shown.
									if (ApiClient.getInstance().buyPremiumTrack(tempTiid, tempSlid)) {
										TrackManager.getInstance().refreshLikes();
										PopupShopView.this.refreshUserInfo();
										ShopItemSorter.ShopItem item = PopupShopView.this.currentSongs.get(PopupShopView.this.selectedIndex);
										String premiumJson = PopupShopView.buildPremiumJson(item);
										String premiumScript = "<script> var _music_premium = " + premiumJson + "</script>";
										String popup_shop_premium_complete = FileManager.getInstance().readAssetText(PopupShopView.this.getApplication(), "layout/popup_shop_premium_complete.html");
										String newUrl = popup_shop_premium_complete.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
										PopupShopView.this.webView.loadDataWithBaseURL(String.format("file:///android_asset/" + "layout/popup_shop_premium_complete.html" + "?" + "arrNum=%s", new Object[] { "0" }), newUrl, "text/html", "UTF8", null);
										PopupShopView.this.songList.setVisibility(4);
										PopupShopView.this.showLoading(true);
										PopupShopView.this.purchasedTiids.add(tempTiid);
										SoundPlayer.getInstance(PopupShopView.this.getApplication()).playSound(11);
										ApiClient.getInstance().showWarningDialog(PopupShopView.this);
									}
									else {
									if(AppEnvironment.getNetworkType(PopupShopView.this.getApplication()) < 0) {
										try { DialogUtil.showDialog(PopupShopView.this,
												"",
												NoticeInfo.maintenanceMessage.length() > 0 ? NoticeInfo.maintenanceMessage : AppContext
														.getInstance().stringTable
														.getString("NETWORK_BOOT_FAIL"),
												AppContext.getInstance().stringTable
														.getString("COMMON_MODAL_CANCEL"), null);
										} catch (JsonException e) {
										}
									} else {
											new AlertDialog.Builder(PopupShopView.this).setMessage(ApiClient.getInstance().getResultMemo()).setPositiveButton(17039370, null)
											.setCancelable(false).create().show();
											}
									}
								}
							};
							AppContext appContextInstance = AppContext.getInstance();
							String prizeBuyText = "";
							String prizeBuyBtnText = "";
							String prizeBuyCancelBtnText = "";
							// If a string lookup fails, the text falls back to empty but the
							// dialog still opens.
							try {
								prizeBuyText = String.format(appContextInstance.stringTable.getString("PREMIUM_TICKET_BUY"), PopupShopView.this.currentSongs.get(i).songTitle);
								prizeBuyBtnText = appContextInstance.stringTable.getString("PREMIUM_TICKET_OK");
								prizeBuyCancelBtnText = appContextInstance.stringTable.getString("PREMIUM_TICKET_CANCEL");
								 } catch(JsonException e) {
									prizeBuyText = "";
									prizeBuyBtnText = "";
								 }
							
							DialogUtil.showTwoButtonDialog(PopupShopView.this, "", prizeBuyText, prizeBuyBtnText, prizeBuyCancelBtnText, OkListener);
						}
						else {
							AppContext appContextInstance = AppContext.getInstance();
							String prizeNotBuyText = "";
							String prizeGoBuyBtnText = "";
							try{
								prizeNotBuyText = appContextInstance.stringTable.getString("PREMIUM_TICKET_NOT_ENOUGH");
								prizeGoBuyBtnText = appContextInstance.stringTable.getString("PREMIUM_TICKET_GO_POINT_SHOP");
								} catch(JsonException e) {
									prizeNotBuyText = "";
								}
							// The button switches to the point tab as a category tap would, unless
							// the music load thread is running.
							DialogUtil.showDialog(PopupShopView.this, "", prizeNotBuyText, prizeGoBuyBtnText, new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									if (CacheTable.getRecord("PopupShopLoading") == null) {
										PopupShopView.this.stopPreview();
										BgmPlayer.getInstance().resume();
										PopupShopView.this.currentTab = 0;
										PopupShopView.this.navigateAdapter.notifyDataSetChanged();
										PopupShopView.this.loadTabContent();
									}

									return;
								}
							});
						}
					}
				}
				else if (url.matches(".*" + "listen_premium" + ".*")) {
					// Cancels any pending time limit and stops the previous preview before
					// starting a new one. The one-minute message is posted even when no player
					// started, and the stopPreview it triggers resumes the paused music.
					PopupShopView.this.previewHandler.removeMessages(0);
					PopupShopView.this.stopPreview();
					BgmPlayer.getInstance().pause();
					// Everything after "tiid=" to the end of the URL is the track id.
					int listen_tiid = Integer.parseInt(url.substring(url.indexOf("tiid=") + 5, url.length()));
					String listenUrl = ApiClient.getInstance().getListenUrl(listen_tiid + "");
					if (listenUrl != null && listenUrl.length() > 0) {
						Uri uriString = Uri.parse(listenUrl);

						try {
							PopupShopView.this.previewPlayer = new MediaPlayer();
							PopupShopView.this.previewPlayer.setDataSource(PopupShopView.this, uriString);
							// 3 is AudioManager.STREAM_MUSIC.
							PopupShopView.this.previewPlayer.setAudioStreamType(3);
							PopupShopView.this.previewPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
								public final void onBufferingUpdate(MediaPlayer player, int percent) {
									return;
								}
							});
							// Completion and errors both go through stopPreview, which releases
							// the player and resumes the music.
							PopupShopView.this.previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public final void onCompletion(MediaPlayer mp) {
									PopupShopView.this.stopPreview();
									return;
								}
							});
							PopupShopView.this.previewPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								public final boolean onError(MediaPlayer mp, int what, int extra) {
									PopupShopView.this.stopPreview();
									return false;
								}
							});
							PopupShopView.this.previewPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								public final boolean onInfo(MediaPlayer mp, int what, int extra) {
									return false;
								}
							});
							PopupShopView.this.previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public final void onPrepared(MediaPlayer mp) {
									// stopPreview may have released the player before preparation
									// finished, so a null field means the preview was cancelled.
									if (PopupShopView.this.previewPlayer != null) {
										PopupShopView.this.previewPlayer.start();
									}

									return;
								}
							});
							PopupShopView.this.previewPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
								public final void onSeekComplete(MediaPlayer mp) {
								}
							});
							// Preparation runs asynchronously, and playback starts in onPrepared.
							PopupShopView.this.previewPlayer.prepareAsync();
						}
						catch (IllegalArgumentException e) {
							e.printStackTrace();
							PopupShopView.this.previewPlayer = null;
						}
						catch (SecurityException e) {
							e.printStackTrace();
							PopupShopView.this.previewPlayer = null;
						}
						catch (IllegalStateException e) {
							e.printStackTrace();
							PopupShopView.this.previewPlayer = null;
						}
						catch (IOException e) {
							e.printStackTrace();
							PopupShopView.this.previewPlayer = null;
						}
					}

					// The preview is stopped after one minute.
					PopupShopView.this.previewHandler.sendEmptyMessageDelayed(0, 60000L);
				}
				else if (url.matches(".*" + "play_premium" + ".*")) {
					// Sets the next view to 1000 and closes the shop.
					IntentManager.getInstance().setNextView(PopupShopView.this, 1000);
					IntentManager.getInstance();
					IntentManager.closeActivity(PopupShopView.this);
				}

			}
			else if (url.matches(".*" + "popup_shop_premium\\.html" + ".*")) {
				PopupShopView.this.loadTabContent();
			}
			else if (url.matches(".*" + "popup_shop_point\\.html" + ".*") && Natives.NativeGetSID().equals("141")) {
				String htmlFilename = url.replaceFirst(".*" + "android_asset\\/", "").replaceFirst("\\?.*", "");
				String popup_shop_point = FileManager.getInstance().readAssetText(PopupShopView.this.getApplication(), htmlFilename);
				String newUrl = popup_shop_point.replaceFirst("\\<script src=\\\"\\.\\/_json\\/.*\\.json\\\"\\>\\<\\/script\\>", PopupShopView.this.shopHtml);
				PopupShopView.this.currentUrl = url;
				view.loadDataWithBaseURL(PopupShopView.this.currentUrl + "?limitPoint=1", newUrl, "text/html", "UTF8", null);
			}
			else if (!url.matches(".*" + "popup_shop_item_bomb\\.html"+ ".*")) {
				PopupShopView.this.currentUrl = url;
				view.loadUrl(url);
			}

			return result;
		}
	}
}
