/*
 * An Android shop screen that shows store pages as local HTML assets in a WebView. Each page gets
 * a generated data script injected in place of its JSON script tag. Two ListViews drive
 * navigation: the left one sets tabIndex and rebuilds the right list, and a click on either list
 * reloads the page through loadPage. Background threads build the data scripts and report back
 * through uiHandler messages 0 (lock the lists and configure the WebView), 1 (unlock) and 2 (load
 * the page), sharing busy and purchaseLoading with the UI thread. Pages send commands by
 * navigating to special URLs, which ShopWebViewClient parses to buy points, items or premium
 * tracks, play a track preview through a MediaPlayer, or move to another view.
 */
package co.kr.tortara.tapsonic;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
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
import co.kr.tortara.api.PremiumTrack;
import co.kr.tortara.game.api.PurchaseResult;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.tapsonic.music.PurchasedMusicList;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.DensityHelper;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.MusicDataBuilder;
import co.kr.tortara.util.SoundPlayer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Activity for the shop. The WebView is created in code in onCreate and inserted among the
 * layout's children; onDestroy nulls it, and uiHandler checks for that.
 */
public class ShopView extends BaseActivity {

	//	좌측 네비게이션
	private final ArrayList<ShopNavItem> leftItems = new ArrayList<ShopNavItem>();
	//	우측 네비게이션
	private final ArrayList<ShopNavItem> rightItems = new ArrayList<ShopNavItem>();
	/**
	 * One navigation entry: the icons for the selected and unselected states, a label, and a badge
	 * count, where 0 hides the badge.
	 */
	final class ShopNavItem {
		int pressedIcon = 0;
		int normalIcon = 0;
		String label = "";
		int badgeCount = 0;
	}
	/**
	 * Adapter used by both navigation lists. It keeps an ArrayAdapter over the shared item list
	 * only for counting and lookup, and builds each row itself, choosing the layout and the
	 * highlight from the parent ListView's id.
	 */
	final class ShopItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final ArrayAdapter<ShopNavItem> arrayAdapter;
		
		public ShopItemAdapter(Application application, int resource, ArrayList<ShopNavItem> items) {
			super();
			
			// The ArrayAdapter wraps the caller's list, so items added to leftItems or rightItems
			// later appear after notifyDataSetChanged.
			arrayAdapter = new ArrayAdapter<ShopNavItem>(application, resource, items);
			inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return arrayAdapter.getCount();
		}

		@Override
		public final Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position doubles as the id; the click listeners in onCreate read the position,
			// not the id.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused: each call inflates a fresh row, and convertView is
			// returned unchanged only if inflation throws.
			View targetView = null;
	        try {
	        	int res_id = R.layout.right_navigate_list;
	        	// Rows of the first list use the left layout; any other parent, including the
	        	// second list, gets the right layout.
	        	if( parent.getId()==R.id.ShopFirstList ) {
	        		res_id = R.layout.left_navigate_list;
	        	}
	        	else if( parent.getId()==R.id.ShopSecondList ) {
	        		res_id = R.layout.right_navigate_list;
	        	}
	        	
	        	targetView = inflater.inflate(res_id, null);
	        } catch (Exception e) {
	        	return convertView;
	        }

	        // 버튼 이미지 설정
        	try {
				ImageView btnView0 = (ImageView)targetView.findViewById(R.id.NavigateListButton);
				if( parent.getId()==R.id.ShopFirstList ) {
					// The row at tabIndex in the left list, or at rightIndex in the right list,
					// shows its pressed icon to mark the selection; e.g. tabIndex 1 shows MUSIC
					// pressed and POINT normal.
					if( tabIndex==position ) {
						btnView0.setImageResource(getItemAt(position).pressedIcon);
					}
					else {
						btnView0.setImageResource(getItemAt(position).normalIcon);
					}
				}
				else if( parent.getId()==R.id.ShopSecondList ) {
					if( rightIndex==position ) {
						btnView0.setImageResource(getItemAt(position).pressedIcon);
					}
					else {
						btnView0.setImageResource(getItemAt(position).normalIcon);
					}
				}

				// 메뉴 텍스트 설정
				TextView textView = (TextView) targetView.findViewById(R.id.NavigateListText);
				textView.setText(getItemAt(position).label);
				
				// 뱃지 설정
				ShopNavItem item = getItemAt(position);
				View badgeImage = targetView.findViewById(R.id.Badge);
				// A zero count hides the badge with INVISIBLE, so the row keeps its spacing; any
				// other count, e.g. 3, is shown as the text "3".
				if( item.badgeCount==0 ) {
					badgeImage.setVisibility(View.INVISIBLE);
				}
				else {
					badgeImage.setVisibility(View.VISIBLE);
					TextView badgeCount = (TextView) badgeImage.findViewById(R.id.BadgeCount);
					badgeCount.setText(String.format("%d", item.badgeCount));
				}
        	} catch(Exception e) { }
			// Any exception while filling the row above is swallowed, so a partly filled row can
			// still be returned.
			return targetView;
		}
		
		/**
		 * Resolves the position through the wrapped ArrayAdapter, that is, directly into the
		 * backing list.
		 */
		private ShopNavItem getItemAt(int position) {
			return arrayAdapter.getItem(position);
		}

	};
	//	리스트 아이템 선택중 처리를 안함
	private boolean busy = false;
	
	/**
	 * Assigned in onCreate before the loader thread starts; both loader threads check it for null
	 * before posting messages 0, 1 and 2.
	 */
	private Handler	uiHandler;

	//	왼쪽 항목
	ShopItemAdapter leftAdapter;
	//	오른쪽 항목
	ShopItemAdapter rightAdapter;
	/**
	 * Selected left tab: 0 is the point page, 1 the premium music page, 2 the item page. The left
	 * list offers only 0 and 1, so tab 2 is reached only through the "ShopView" extra read in
	 * onCreate.
	 */
	int tabIndex = 0;
	/**
	 * Selected row of the right list; updateRightList resets it to 0, and loadPage does not read
	 * it.
	 */
	int rightIndex = 0;
	
	/**
	 * premiumReady becomes true once the premium script has been built. purchaseLoading is true
	 * while that build thread runs, so repeated clicks on the music tab do not start a second
	 * build.
	 */
	private boolean	premiumReady = false;
	private boolean purchaseLoading = false;
	
	/**
	 * Script tags injected into the pages. pointScript is built in onCreate's thread;
	 * premiumScript is built when the music tab first opens and rebuilt after a premium purchase.
	 */
	private String pointScript = "";
	String premiumScript = "";
    /**
     * Base URL of the last page loaded; onBackPressed tests it to detect the premium detail page.
     */
    String currentUrl = "";
	
	WebView	webView = null;
	/**
	 * Shows the loading bar, hides and clears the WebView, then loads the page for tabIndex;
	 * ShopWebViewClient.onPageFinished shows the WebView again. A tabIndex outside 0 to 2 leaves
	 * the loading bar showing and the WebView hidden.
	 */
	private void loadPage() {
		//	로딩바 가동
		findViewById(R.id.ShopLoadingBar).setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		webView.clearView();

		switch(tabIndex) {
			case 0:
			{
				String assetFile = null;
				{
					assetFile = "layout/music_shop_point.html";
				}
				// Load HTML resource
				FileManager fileManager = FileManager.getInstance();
				String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
				// Inject script
				baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", pointScript);
                currentUrl = "file:///android_asset/" + assetFile;
				// Load script
				webView.loadDataWithBaseURL(currentUrl, baseUrl, "text/html", "UTF8", null);
			}
			break;

			case 1:
			{
				String assetFile = null;
				
				// Once the premium script exists, the list page loads at once; before that, a
				// thread builds the script and completeHandler loads the page.
				if( premiumReady ) {
					{
						assetFile = "layout/music_shop_premium.html";
					}
					// Load HTML resource
					FileManager fileManager = FileManager.getInstance();
					String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
					// Inject script
					baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
	                currentUrl = "file:///android_asset/" + assetFile;
					// Load script
					webView.loadDataWithBaseURL(currentUrl, baseUrl, "text/html", "UTF8", null);
				}
				else {
					// While a build is already running, a repeated request does nothing; the
					// pending completeHandler will load the page.
					if( purchaseLoading==false ) {
						// Created on the UI thread that calls loadPage, so handleMessage also runs
						// there and can touch the WebView.
						final android.os.Handler completeHandler = new android.os.Handler() {
							@Override
							public final void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								
								purchaseLoading = false;
								premiumReady = true;

								int arrNum = -1;
								//	IntentManager 로 부터 아이디를 받아서 채택
								Object obj = IntentManager.getInstance().getExtra("premiumShopTiid");
								if( obj!=null && obj instanceof Integer ) {
									int premiumTiid = (Integer)obj;
									if( premiumTiid!=-1 ) {
										int indexAt = 0;
										for( PremiumTrack premiumTrack : ApiClient.getInstance().getPremiumTracks() ) {
											if( premiumTrack.tiid==premiumTiid ) {
												arrNum = indexAt;
												break;
											}
											indexAt++;
										}
									}
								}
								
								String assetFile = null;																
								if( arrNum==-1 ) {
									assetFile = "layout/music_shop_premium.html";
								}
								else {
									assetFile = "layout/music_shop_premium_detail.html";
								}
								// Load HTML resource
								FileManager fileManager = FileManager.getInstance();
								String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
								if( arrNum==-1 ) {
					                currentUrl = "file:///android_asset/" + assetFile;
								}
								else {
					                // arrNum is passed in the base URL's query string, where the
					                // detail page can read it.
					                currentUrl = "file:///android_asset/" + assetFile + "?arrNum=";
					                currentUrl = currentUrl + Integer.toString(arrNum);
								}
								// Inject script
								baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
								// Load script
								webView.loadDataWithBaseURL(currentUrl, baseUrl, "text/html", "UTF8", null);
							}
						};
						
						// Builds the premium script off the UI thread. Message 0 locks the lists
						// while it runs, message 1 unlocks them, and then completeHandler loads
						// the page.
						final Thread uiThread = new Thread() {
							@Override
							public final void run() {
								super.run();

								purchaseLoading = true;
								
								if( uiHandler!=null ) uiHandler.sendMessage( uiHandler.obtainMessage(0) );

								// A coupon value of 0 or less for the premium shop is treated as
								// no products: an error extra is left for MainView and the screen
								// backs out. busy is cleared first because onBackPressed ignores
								// presses while busy is set.
								boolean couponSet = ApiClient.getInstance().getCouponForTrack(GameConstants.PREMIUM_SHOP) > 0;
								MusicDataBuilder.getInstance();
								premiumScript = MusicDataBuilder.buildPremiumMusicScript(getApplicationContext());
								premiumScript = "<script>" + premiumScript + "</script>";

								if( couponSet==false || premiumScript==null ) {
									busy = false;
									purchaseLoading = false;
									IntentManager.getInstance().putExtra("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
									onBackPressed();
								}		

								if( uiHandler!=null ) uiHandler.sendMessage( uiHandler.obtainMessage(1) );

								if( completeHandler!=null ) completeHandler.sendMessage( completeHandler.obtainMessage(0) );
							}			
						};
						// A daemon thread does not keep the process alive by itself.
						uiThread.setDaemon(true);
						uiThread.start();
					}
				}
			}
			break;

			case 2:
			{
				String assetFile = null;
				// The item page's script is built on the UI thread inside loadPage, unlike the
				// other two tabs.
				MusicDataBuilder.getInstance();
				String itemScript = MusicDataBuilder.buildItemBombScript();
				{
					assetFile = "layout/music_shop_item_bomb.html";
				}
				// Load HTML resource
				FileManager fileManager = FileManager.getInstance();
				String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
				// Inject script
				baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", itemScript);
                currentUrl = "file:///android_asset/" + assetFile;
				// Load script
				webView.loadDataWithBaseURL(currentUrl, baseUrl, "text/html", "UTF8", null);
			}
			break;			
		}
	}
		
	/**
	 * Ignored while busy. When the home button is visible, a top-level tab page is showing and the
	 * screen leaves for MainView. Otherwise a sub-page is showing, so the current tab's page is
	 * reloaded; if that sub-page was the premium detail page, the preview is stopped and
	 * background music resumed first.
	 */
	@Override
	public void onBackPressed() {
		if( busy==false ) {
			SoundPlayer.getInstance(getApplication()).playSound(2);
			
			if( findViewById(R.id.ShopHomeBtn).getVisibility()==View.VISIBLE ) {
				IntentManager.getInstance().setNextView(this, "MainView");
				IntentManager.getInstance();
				IntentManager.moveToNextView(this);
			}
			else {
				if( currentUrl.matches(".*music_shop_premium_detail.html.*") ) {
					releaseMusic();
					BgmPlayer.getInstance().resume();
				}
				
				loadPage();
			}
		}
	}

	/**
	 * Stops and frees the preview player, if there is one. It can be called repeatedly because the
	 * field is nulled; the tab clicks, the timeout, finish and the player's own completion and
	 * error listeners all call it.
	 */
	final void releaseMusic() {
		if( musicPlayer!=null ) {
			if( musicPlayer.isPlaying() ) {
				musicPlayer.stop();
			}
			musicPlayer.release();
			musicPlayer = null;
		}
	}
	
    @Override
   	public final void onFirstFocus() {
   		super.onFirstFocus();

   		// Starts the LED frame animation that is set as the background of common_led.
   		ImageView imageView = (ImageView) findViewById(R.id.common_led);
   		imageView.setBackgroundResource( R.anim.led_orange );
   		AnimationDrawable anim = (AnimationDrawable)imageView.getBackground();
   		anim.start();
   	}
	
	/**
	 * When the base class's timeout is scheduled, the preview is dropped and background music
	 * pauses; cancelTimeout resumes the music but not the preview.
	 */
	@Override
	final public void scheduleTimeout( boolean execHomeKey ) {
		super.scheduleTimeout(execHomeKey);
		
		releaseMusic();
		
		BgmPlayer.getInstance().pause();
	}

	@Override
	final public void cancelTimeout(boolean terminateLock) {
		super.cancelTimeout(terminateLock);
		
		BgmPlayer.getInstance().resume();
	}

	@Override
	public void finish() {
		super.finish();
		
		// The preview player is freed here too, and the background music uses pauseDelayed rather
		// than pause.
		releaseMusic();
		
		BgmPlayer.getInstance().pauseDelayed();
	}

	/**
	 * Builds the screen: adds the WebView, sets the starting tab, wires both lists and creates
	 * uiHandler. It then starts a thread that fills the left list and builds pointScript, and
	 * posts messages 0, 1 and 2 so the first page loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BgmPlayer.getInstance().resume();
		
		// Set before super.onCreate, so the field already holds false while the base class's
		// onCreate runs.
		this.enabledFlag = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_view);
		
		//	로딩바 가동
		findViewById(R.id.ShopLoadingBar).setVisibility(View.VISIBLE);

		// The WebView is built from the application context and given a fixed id in code; it does
		// not come from the layout.
		webView = new WebView(getApplication());
		webView.setId(2131300352);
		{
			RelativeLayout shopLayout = (RelativeLayout)findViewById(R.id.ShowViewLayout);
			RelativeLayout.LayoutParams layoutParam =
					new RelativeLayout.LayoutParams(shopLayout.getLayoutParams());
			DensityHelper densityHelper = new DensityHelper(getApplication());
			// Position and size are given in dp and converted, so the 353 by 277 dp page area sits
			// at 153, 43 dp at any screen density.
			layoutParam.leftMargin = densityHelper.dpToPx(153);
			layoutParam.topMargin = densityHelper.dpToPx(43);
			//	Width, Height
			layoutParam.width = densityHelper.dpToPx(353);
			layoutParam.height = densityHelper.dpToPx(277);
			
			//	두번째 리스트 바로 뒤에 삽입, 없으면 맨 앞
			View sibling = shopLayout.findViewById(R.id.ShopSecondList);
			// Inserting just after ShopSecondList draws the WebView above that list. If the list
			// is not a direct child of the layout, index 0 puts the WebView beneath all other
			// children.
			int	insertAt = 0;
			for( int indexAt = 0; indexAt<shopLayout.getChildCount(); indexAt++ ) {
				if( sibling==shopLayout.getChildAt(indexAt) ) {
					insertAt = indexAt + 1;
					break;
				}
			}			

			shopLayout.addView(webView, insertAt, layoutParam);
		}
		webView.setVisibility(View.INVISIBLE);
		
		// Shows the current point and coupon text at once; the purchase paths call it again later.
		refreshUserInfo();

		//	매개변수로부터 인덱스를 설정함
		{
			// An Integer "ShopView" extra preselects the tab; any other value keeps tab 0.
			Object obj =  IntentManager.getInstance().getExtra("ShopView");
			if( obj!=null && obj instanceof Integer ) {
				tabIndex = (Integer) obj;
			}
		}
	
		ListView leftNavigate = (ListView)findViewById(R.id.ShopFirstList);
		{
			leftAdapter = new ShopItemAdapter(getApplication(),
					R.layout.left_navigate_list, leftItems);
			leftNavigate.setAdapter(leftAdapter);
			// Picking a tab stops any preview and resumes background music. It then rebuilds the
			// right list for the new tab and redraws both lists so the pressed icons move, and
			// loads the tab's page.
			leftNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					releaseMusic();
					
					BgmPlayer.getInstance().resume();
					
					tabIndex = position;
					updateRightList();

					leftAdapter.notifyDataSetChanged();
					rightAdapter.notifyDataSetChanged();

					loadPage();
				}
			});
		}

		ListView rightNavigate = (ListView)findViewById(R.id.ShopSecondList);
		{
			rightAdapter = new ShopItemAdapter(getApplication(),
					R.layout.right_navigate_list, rightItems);
			rightNavigate.setAdapter(rightAdapter);
			rightNavigate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					releaseMusic();
					
					BgmPlayer.getInstance().resume();
					
					// updateRightList adds at most one row, so the position here is 0; the click
					// still reloads the current tab's page.
					rightIndex = position;
					
					leftAdapter.notifyDataSetChanged();
					rightAdapter.notifyDataSetChanged();
					
					loadPage();
				}
			});
		}
		
		updateRightList();
		
		// Created on the UI thread in onCreate, so messages posted from the background threads are
		// handled on the UI thread.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// A message that arrives after onDestroy finds no web view and is dropped.
				if( webView==null ) {
					return;
				}
				// Message 0 locks both lists and sets busy, then configures the WebView: new
				// clients, JavaScript on, zoom off. It runs every time a loader thread starts, so
				// the clients are replaced by new instances each time.
				if( msg.what==0 ) {
					//	스크롤링 객체에 대한 이벤트 정지
					((ListView)findViewById(R.id.ShopFirstList)).setEnabled(false);
					((ListView)findViewById(R.id.ShopSecondList)).setEnabled(false);
					busy = true;
					webView.setWebViewClient(new ShopWebViewClient());
					webView.setWebChromeClient(new ShopWebChromeClient());
					webView.requestFocus(View.FOCUS_DOWN);
					webView.getSettings().setSupportZoom(false);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setVerticalScrollBarEnabled(false);
					// A touch down or up gives the WebView focus if it lacks it; returning false
					// leaves the event to the WebView's own handling.
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public final boolean onTouch(View touchedView, MotionEvent touchEvent) {
							switch( touchEvent.getAction() ) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_UP:
									if( touchedView.hasFocus()==false ) {
										touchedView.requestFocus();
									}
								break;
							}
							
							return false;
						}
					});
				}
				else if( msg.what==1 ) {
					//	스크롤링 객체에 대한 이벤트 정지 해제
					((ListView)findViewById(R.id.ShopFirstList)).setEnabled(true);
					((ListView)findViewById(R.id.ShopSecondList)).setEnabled(true);	

					// Message 1 re-enables the lists and clears busy, so back presses and the
					// button touch images work again.
					busy = false;
				}
				else if( msg.what==2 ) {
					//	UI 갱신 및 로딩 페이지
					loadPage();
				}
			}			
		};
		
		// Each message from this thread reaches the same handler in the order sent, so message 2
		// loads the first page only after message 1 has unlocked the lists.
		final Thread uiThread = new Thread() {
			@Override
			public final void run() {
				if( uiHandler!=null ) uiHandler.sendMessage( uiHandler.obtainMessage(0) );

				// The tabs go into the list on the UI thread, which owns the list and its adapter.
				final ArrayList<ShopNavItem> items = new ArrayList<ShopNavItem>();
				ShopNavItem item = new ShopNavItem();
				{
					item.pressedIcon = R.drawable.point_btn_pr;
					item.normalIcon = R.drawable.point_btn_nm;
					item.label = "POINT";
				}
				items.add(item);

				item = new ShopNavItem();
				{
					item.pressedIcon = R.drawable.music_btn_pr;
					item.normalIcon = R.drawable.music_btn_nm;
					item.label = "MUSIC";
				}
				items.add(item);
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						leftItems.addAll(items);
						leftAdapter.notifyDataSetChanged();
					}
				});

				{
					MusicDataBuilder.getInstance();
					// pointScript is read by loadPage for tab 0 and by navigations to the point
					// page in ShopWebViewClient.
					pointScript = MusicDataBuilder.buildPointScript();
					pointScript = "<script>" + pointScript + "</script>";
					
					if( pointScript==null ) {
						busy = false;
						IntentManager.getInstance().putExtra("MainView", "IN_APP_PURCHASE_FAIL_MSG_NO_PRODUCTS");
						onBackPressed();
					}

					if( uiHandler!=null ) uiHandler.sendMessage( uiHandler.obtainMessage(1) );

					if( uiHandler!=null ) uiHandler.sendMessage( uiHandler.obtainMessage(2) );
				}
			}			
		};
		uiThread.setDaemon(true);
		uiThread.start();			
		
		// Home and back share one click listener, and both end in onBackPressed; onPageFinished
		// decides which button is visible.
		final ImageButton homeButton = (ImageButton)findViewById(R.id.ShopHomeBtn);
		final ImageButton backButton = (ImageButton)findViewById(R.id.ShopBackBtn);

		homeButton.setOnClickListener(clickListener);
		homeButton.setOnTouchListener(touchListener);
		backButton.setOnClickListener(clickListener);
		backButton.setOnTouchListener(touchListener);
	}

	@Override
	protected  void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Tears down the WebView before the base class does; once the field is nulled, late uiHandler
	 * messages return early.
	 */
	@Override
	protected void onDestroy() {
		webView.removeAllViews();
		webView.removeAllViewsInLayout();
		webView.setVisibility(View.GONE);
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the right list for tabIndex as one row and swaps the list's background image; for
	 * tab 2 or any other value the list is left empty and the background unchanged. The caller
	 * must notify rightAdapter. rightIndex goes back to 0.
	 */
	final void updateRightList() {
		rightItems.clear();

		ShopNavItem item = null;
		ImageView imageView = (ImageView) findViewById(R.id.ShopSecondListBG);
		if( tabIndex==0 ) {
			item = new ShopNavItem();
			{
				item.pressedIcon = R.drawable.mpoint_btn_pr;
				item.normalIcon = R.drawable.mpoint_btn_nm;
				item.label = "POINT";
				item.badgeCount = 0;
			}
			rightItems.add(item);
			
			imageView.setImageResource(R.drawable.point_base);
		}
		else if( tabIndex==1 ) {
			item = new ShopNavItem();
			{
				item.pressedIcon = R.drawable.single_btn_pr;
				item.normalIcon = R.drawable.single_btn_nm;
				item.label = "SINGLE";
				item.badgeCount = 0;
			}
			rightItems.add(item);
			
			imageView.setImageResource(R.drawable.music_base);
		}
		
		rightIndex = 0;
	}
	
	/**
	 * Handles the pages' navigation. shouldOverrideUrlLoading returns true on every path, so the
	 * WebView never loads a URL by itself; every load goes through this code.
	 */
	private final class ShopWebViewClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE);
			findViewById(R.id.ShopLoadingBar).setVisibility(View.INVISIBLE);
			
			// Only the three top-level tab pages show the home button. Any other page, such as the
			// premium detail or complete page, shows the back button instead, and onBackPressed
			// checks this.
			boolean shopPage = url.matches(".*music_shop_point.html.*|.*music_shop_premium.html.*|.*music_shop_item_bomb.html.*");
			
			findViewById(R.id.ShopHomeBtn).setVisibility(shopPage ? View.VISIBLE : View.GONE);
			findViewById(R.id.ShopBackBtn).setVisibility(shopPage ? View.GONE : View.VISIBLE);
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// Command URLs carry the app's marker, and the first keyword that matches picks the
			// action, so the order of these tests matters: a URL containing buy_point also
			// contains point, so it must be tested first.
			if( url.matches(".*tapsonicapp.*") ) {
				if( url.matches(".*ready.*") ) {
					//	로딩바 종료
					findViewById(R.id.ShopLoadingBar).setVisibility(View.INVISIBLE);
					webView.setVisibility(View.VISIBLE);
				}
				else if( url.matches(".*goShop.*") ) {
					loadPage();
				}
				else if( url.matches(".*buy_point.*") ) {
					// Everything after "pcid=" is the product id; getPayUrl turns it into the URL
					// the WebView loads next.
					String idStr = url.substring(url.indexOf("pcid=")+5, url.length());
					String payScript = ApiClient.getInstance().getPayUrl(idStr);
					webView.loadUrl(payScript);
				}
				else if( url.matches(".*point.*") ) {
					// The number between the first '=' and the first '&' is added to the coupons;
					// e.g. ...?point=300&x adds 300.
					int finalPoint = Integer.parseInt(url.substring(url.indexOf("=")+1, url.indexOf("&")));
					
					//	최종 포인트 결과 설정
					ApiClient.getInstance().addCoupons(finalPoint);
					
					//	포인트 갱신
					refreshUserInfo();
					
					//	뷰 로드하기
					loadPage();
				}
				else if( url.matches(".*buy_item.*") ) { 
					// pbid is read up to "&name", and name up to "&coupon" before URL-decoding.
					// E.g. pbid=12&name=Bomb%20Pack&coupon=... gives id 12 and the name "Bomb
					// Pack".
					final int	id = Integer.parseInt(url.substring(url.indexOf("pbid=")+5, url.indexOf("&name")));					
					final String name = URLDecoder.decode(url.substring(url.indexOf("name=")+5, url.indexOf("&coupon")));
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ShopView.this);
					builder.setMessage(name + "을(를) 구매 하시겠습니까?")
							.setCancelable(false)
							.setPositiveButton("네", new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// The purchase runs in the dialog's click handler. On success,
									// the returned coupon and item counts are stored through
									// setCouponCount and setMoney before the header is refreshed;
									// on failure, the result's error message is shown.
									PurchaseResult result = new PurchaseResult();
									ApiClient apiClient = ApiClient.getInstance();
									if( result.purchase(apiClient, id) ) {
										String msg = "아이템 구매를 성공했습니다.";
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
										
										int couponCount = result.getCoupon();
										int itemCount = result.getMpitemCount();
										
										apiClient.setCouponCount(couponCount);
										apiClient.setMoney(itemCount);
										
										//	포인트 갱신
										refreshUserInfo();
									}
									else {
										String msg = result.getErrorMessage();
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
										
										//	포인트 갱신
										refreshUserInfo();	
									}									
								}
							})
							.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								@Override
								public final  void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					AlertDialog alert11 = builder.create();
					alert11.show();
				}
				else if( url.matches(".*buy_premium.*") ) {
					// tiid is read up to "&no" and slid up to "&tiid", so the URL must carry slid,
					// tiid and no in that order; e.g. slid=4&tiid=57&no=2 gives slid 4 and tiid
					// 57.
					final int tiid = Integer.parseInt(url.substring(url.indexOf("tiid=")+5, url.indexOf("&no")));
					final int slid = Integer.parseInt(url.substring(url.indexOf("slid=")+5, url.indexOf("&tiid")));					
					
					int indexAt = 0;
					int musicIndex = -1;
					int point = 0;
					ArrayList<PremiumTrack> array = ApiClient.getInstance().getPremiumTracks();
					for( indexAt = 0; indexAt<array.size(); indexAt++ ) {
						if( tiid==array.get(indexAt).tiid ) {
							musicIndex = indexAt;
							break;
						}
					}
					
					// A tiid not found in the premium track list leads to no dialog at all.
					if( musicIndex==-1 ) {
					}
					else {
						point = array.get(musicIndex).coupon;
						//	쿠폰 개수 비교
						if( ApiClient.getInstance().getCouponValue()<point ) {				
							AppContext appContext = AppContext.getInstance();
							
							String alertPositive = "";
							String alertNegative;
							try {
								alertNegative = appContext.stringTable.getString("PREMIUM_TICKET_NOT_ENOUGH");
								alertPositive = appContext.stringTable.getString("PREMIUM_TICKET_OK");
							} catch (JsonException e1) {
								alertNegative = "";
							}
							
							DialogUtil.showDialog( ShopView.this, "", alertNegative, alertPositive, null);				
						}
						else {
							// Runs when the user confirms. It buys the track, rebuilds
							// premiumScript, records the tiid as purchased, refreshes the header
							// and loads the complete page; if the purchase fails, the client's
							// result memo is shown instead.
							DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									releaseMusic();
									BgmPlayer.getInstance().resume();
									
									// Everything after "no=" becomes the complete page's arrNum
									// query; e.g. no=2 gives ?arrNum=2.
									String params = url.substring(url.indexOf("no=")+3, url.length());
									
									if( ApiClient.getInstance().buyPremiumTrack(tiid, slid) ) {
										//	Load music script
										MusicDataBuilder.getInstance();
										premiumScript = MusicDataBuilder.buildPremiumMusicScript(getApplicationContext());
										premiumScript = "<script>" + premiumScript + "</script>";
										//	음악 추가카테고리에 곡 추가
										PurchasedMusicList.getInstance().add(tiid);
										//	포인트 갱신
										refreshUserInfo();
										String assetFile = "layout/music_shop_premium_complete.html";
										// Load HTML resource
										FileManager fileManager = FileManager.getInstance();
										String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
										// Inject script
										baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
						                currentUrl = String.format("file:///android_asset/layout/music_shop_premium_complete.html?arrNum=%s", params);
										// Load script
										webView.loadDataWithBaseURL(currentUrl, baseUrl, "text/html", "UTF8", null);

										// A non-empty warning message from the client is shown in
										// a separate dialog over the complete page.
										if( ApiClient.getInstance().getWarningMessage().length() > 0 ) {
									        new AlertDialog.Builder(ShopView.this)
									        .setTitle("알림")
									        .setMessage(ApiClient.getInstance().getWarningMessage())
									        .setPositiveButton("OK", new AlertDialog.OnClickListener() {
									            @Override
									            public void onClick(DialogInterface view, int button) {
									                view.dismiss();
									            }
									        })
									        .show();
										}

										// The purchase sound plays only on the success path.
										SoundPlayer.getInstance(getApplication()).playSound(11);
									}
									else {
										AlertDialog.Builder builder = new AlertDialog.Builder(ShopView.this);
										builder.setMessage(ApiClient.getInstance().getResultMemo())
												.setPositiveButton(android.R.string.ok, null)
												.setCancelable(false);
										builder.create().show();
									}									
								}
							};
							
							AppContext appContext = AppContext.getInstance();

							String alertText = "";
							String alertStr2 = "";
							String alertButton_1 = "";
							try {
								// The confirm text is the string-table template formatted with the
								// track name. If a lookup fails, the text and OK label are blank,
								// and the cancel label keeps whatever was read.
								alertText = String.format(appContext.stringTable.getString("PREMIUM_TICKET_BUY"), array.get(musicIndex).trackName);
								alertStr2 = appContext.stringTable.getString("PREMIUM_TICKET_OK");
								alertButton_1 = appContext.stringTable.getString("PREMIUM_TICKET_CANCEL");
							} catch (JsonException e1) {
								alertText = "";
								alertStr2 = "";
							}
							
							DialogUtil.showTwoButtonDialog( ShopView.this, "", alertText, alertStr2, alertButton_1, alertListener );
						}
					}
					
				}
				else if( url.matches(".*listen_premium.*") ) {
					// Any running preview is released and background music paused before a new
					// preview starts, so only one player exists at a time. The tiid is everything
					// after "tiid=".
					releaseMusic();
					BgmPlayer.getInstance().pause();
					
					final int tiid = Integer.parseInt(url.substring(url.indexOf("tiid=")+5, url.length()));
					
					int musicIndex = -1;
					String song_url = null;
					ArrayList<PremiumTrack>	array = ApiClient.getInstance().getPremiumTracks();
					for( int indexAt = 0; indexAt<array.size(); indexAt++ ) {
						if( tiid==array.get(indexAt).tiid ) {
							musicIndex = indexAt;
							song_url = array.get(musicIndex).listenUrl;
							break;
						}
					}
					
					// A track with no listen URL plays nothing, and the background music stays
					// paused.
					if( song_url!=null && song_url.length()>0 )
					{
						// parsing url and start player
						Uri uri = Uri.parse(song_url);
				
						try {
							// prepareAsync prepares without blocking the UI thread; onPrepared
							// starts playback only if musicPlayer is still set at that moment.
							musicPlayer = new MediaPlayer();
							musicPlayer.setDataSource(ShopView.this, uri);
							musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							musicPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
								@Override
								public final void onBufferingUpdate(MediaPlayer mp, int percent) {
								}
							});
							musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public final void onCompletion(MediaPlayer mp) {
									releaseMusic();
								}
							});
							musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public final boolean onError(MediaPlayer mp, int what, int extra) {
									// Frees the player when playback fails; returning false
									// reports the error as not handled.
									releaseMusic();
									return false;
								}
							});
							musicPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								@Override
								public final boolean onInfo(MediaPlayer mp, int what, int extra) {
									//	return false, 정보를 처리하지 않음
									return false;
								}
							});
							musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public final void onPrepared(MediaPlayer mp) {
									if( musicPlayer!=null ) {
										musicPlayer.start();
									}
								}
							});
							musicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
								@Override
								public final void onSeekComplete(MediaPlayer mp) {
					                
								}
							});
							musicPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							// If setup throws, the field is cleared, so releaseMusic will not act
							// on this player.
							musicPlayer = null;
						} catch (SecurityException e) {
							e.printStackTrace();
							musicPlayer = null;
						} catch (IllegalStateException e) {
							e.printStackTrace();
							musicPlayer = null;
						} catch (IOException e) {
							e.printStackTrace();
							musicPlayer = null;
						}						
					}
					
				}
				else if( url.matches(".*play_premium.*") ) {
					// Moves to the single-music view through IntentManager.
					IntentManager.getInstance().setNextView(ShopView.this, "SingleMusicView");
					IntentManager.getInstance();
					IntentManager.moveToNextView(ShopView.this);
				}
			}
			else if( url.matches(".*music_shop_premium.*\\.html.*") ) {
				// Navigations to premium pages are reloaded from the asset with premiumScript
				// injected, keeping the full URL and its query as the base URL. E.g.
				// .../android_asset/layout/music_shop_premium_detail.html?arrNum=2 reads
				// layout/music_shop_premium_detail.html.
				String assetFile = url.replaceFirst(".*android_asset\\/", "");
				assetFile = assetFile.replaceFirst("\\?.*", "");
				// Load HTML resource
				FileManager fileManager = FileManager.getInstance();
				String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
				// Inject script
				baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", premiumScript);
                currentUrl = url;
				// Load script
				view.loadDataWithBaseURL(url, baseUrl, "text/html", "UTF8", null);
			}
			else if( url.matches(".*music_shop_point\\.html.*") ) {
				// Navigations to the point page are reloaded from the asset in the same way, with
				// pointScript injected.
				String assetFile = url.replaceFirst(".*android_asset\\/", "");
				assetFile = assetFile.replaceFirst("\\?.*", "");
				// Load HTML resource
				FileManager fileManager = FileManager.getInstance();
				String baseUrl = fileManager.readAssetText(getApplication(), assetFile);
				// Inject script
				baseUrl = baseUrl.replaceFirst("\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>", pointScript);
                currentUrl = url;
				// Load script
				view.loadDataWithBaseURL(url, baseUrl, "text/html", "UTF8", null);
			}
			else if( url.matches(".*music_shop_item_bomb\\.html.*") ) {
			}
			else {
                // Any other URL is loaded as it is and becomes currentUrl; navigations to the item
                // page do nothing.
                currentUrl = url;
				//	url 전달
				view.loadUrl(url);
			}
			
			return true;
		}
		
	}
	
	/**
	 * Turns JavaScript alert() calls into native dialogs. The page's script waits until OK
	 * confirms the JsResult, and because the dialog cannot be cancelled, OK is the only way to
	 * close it.
	 */
	private final class ShopWebChromeClient extends WebChromeClient {
		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(ShopView.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setCancelable(false)
					.create()
					.show();
			
			return true;
		}
	}

	//	미디어 플레이어
	MediaPlayer musicPlayer = null;

	//	포인트 및 코인 개수 갱신
	final void refreshUserInfo() {
		// Writes the client's point and coupon text into the header; a missing view is skipped,
		// and any exception backs out of the screen.
		try {
			TextView pointView = (TextView) findViewById(R.id.MyPageUserInfoSP);
			if( pointView!=null ) {
				pointView.setText(ApiClient.getInstance().getPointText());
			}
			
			TextView itemView = (TextView) findViewById(R.id.MyPageUserInfoMP);
			if( itemView!=null ) {
				itemView.setText(ApiClient.getInstance().getCouponText());
			}
		}
		catch(Exception e) {
	    	onBackPressed();
	    }
	}
	
	//	전용 터치 리스너
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public  boolean onTouch(View v, MotionEvent event) {
			// While not busy, swaps the button image to pressed on touch down and back to normal
			// on touch up; returning false lets the click listener still fire.
			if( busy==false ) {
				ImageButton imgBtn = (ImageButton)findViewById(v.getId());
				if( event.getAction()==MotionEvent.ACTION_DOWN ) {
					switch( v.getId() ) {
						case R.id.ShopBackBtn: imgBtn.setImageResource(R.drawable.common_btn_back_pr); break;
						case R.id.ShopHomeBtn: imgBtn.setImageResource(R.drawable.common_btn_homeback_pr); break;
					}
				}
				else if( event.getAction()==MotionEvent.ACTION_UP ) {
					switch( v.getId() ) {
						case R.id.ShopBackBtn: imgBtn.setImageResource(R.drawable.common_btn_back_nm); break;
						case R.id.ShopHomeBtn: imgBtn.setImageResource(R.drawable.common_btn_homeback_nm); break;
					}
				}
			}
			return false;
		}
	};

	//	클릭 리스너
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {            
			// Both buttons do the same thing; onBackPressed chooses between leaving and reloading
			// based on which button is visible.
			switch( v.getId() ) {
				case R.id.ShopBackBtn :
				case R.id.ShopHomeBtn :
					onBackPressed();
				break;
			}
		}
	};

	{
		scriptTagPattern = "\\<script src=\\\"\\.\\/json\\/.*\\.json\\\"\\>\\<\\/script\\>";
	}
	
	final String scriptTagPattern;
}
