/*
 * Runs the song-select screen: a category list beside a song list whose rows come from a
 * MusicListManager loaded on a background daemon thread. When loading ends, the thread posts to
 * refreshHandler, which runs on the main thread, picks a category and fills currentSongs for
 * SongListAdapter. Tapping a song decides preview or full play and the payment type, writes them
 * into static GameConstants fields and opens the song detail screen for a result. onActivityResult
 * then shows a guide screen or starts the game. While the "MusicViewLock" cache record exists,
 * buttons and back are ignored. onCreate must create the handlers before loadSongList starts the
 * thread that posts to them.
 */
package co.kr.tortara.tapsonic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.GenreList;
import co.kr.tortara.api.PlayStats;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.leaderboard.LeaderboardManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.tapsonic.musiclist.HighScore;
import co.kr.tortara.tapsonic.musiclist.MusicListManager;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.MusicItem;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.SortTabs;
import co.kr.tortara.tapsonic.starchallenge.StarChallengeManager;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.DayStamp;
import co.kr.tortara.util.DialogUtil;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PendingCacheQueue;
import co.kr.tortara.util.ProcessScanner;
import co.kr.tortara.util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;

public class SingleMusicView extends BaseActivity {

	final int codeOne = 1;
	final int codeTwo = 2;
	final int codeThree = 3;
	final int codeFour = 4;
	final int codeFive = 5;
	final int codeSeven = 7;
	final int codeEight = 8;
	final int codeNine = 9;

	private MusicListManager songRepository; // repository for music list
	// data
	private ListView categoryList; // list of categories
	private ImageView musicListBack; // background of the music list

	/**
	 * Shows currentSongs through SongListAdapter; the adapter reads the field on each getView, so
	 * replacing currentSongs and notifying is how the visible rows change.
	 */
	private ListView songList;

	private ImageView optionSpeedIcon; // icon for the selected speed option
	private ImageView optionRandomIcon; // icon for the random option
	private ImageView optionFadeIcon; // icon for the fade option

	/**
	 * Replaced by a new thread on each loadSongList call, for example after a purchase or a
	 * refresh request.
	 */
	private Thread loaderThread;
	/**
	 * Created on the main thread in onCreate. The loader thread sends it message baseCount to
	 * select the first category, or baseCount+1 to restore GameConstants.categoryIndex.
	 */
	private Handler refreshHandler;
	/**
	 * Gets a message from the loader thread only when offline mode is on and the list failed to
	 * load; it swaps the song list for the no-playable-track panel.
	 */
	private Handler offlineHandler;

	// for the loadSongList
	private int songCount = 0;
	/**
	 * Base for refreshHandler's message codes: loadSongList(true) sends 0, which selects category
	 * 0, and loadSongList(false) sends 1, which restores the saved category.
	 */
	private final int baseCount = 0;

	/**
	 * While true, the back and option buttons do nothing; onResume and the download dialog's
	 * cancel button set it back to false.
	 */
	private boolean busy = false;

	private CommonTopBar topBar = null;

	private TotalTopView totalTopView = null;

	/**
	 * Read from the store in onCreate, then incremented and written back each time startGame runs.
	 */
	private int noteGuideCount = 0;

	/**
	 * Set when the song view (request 2) or the item guide (request 9) returns, so that the next
	 * onStart and onResume skip one BGM resume; onResume clears it.
	 */
	private boolean returningFromResult = false;

	/**
	 * Category shown last. selectCategory compares the new position with it to decide whether to
	 * keep the current tab and sort direction or reset them.
	 */
	private int selectedCategory = 0;

	/**
	 * Index of the sort tab, meaning the group within songGroups, that is shown. sortToggles holds
	 * one reverse flag per tab, matching the three tab buttons TabListSort0 to TabListSort2.
	 */
	private int selectedSubIndex = 0;
	private boolean[] sortToggles = new boolean[] { false, false, false };

	/**
	 * songGroups holds one list per sort tab for the current category, and row 0 of each list is
	 * the tab row. currentSongs is either one of these lists or a reversed copy of one.
	 */
	ArrayList<ArrayList<MusicItem>> songGroups;
	ArrayList<MusicItem> currentSongs;

	/**
	 * Handles the back and option buttons. Clicks are dropped while the loader thread holds the
	 * lock record or while busy is set.
	 */
	private final OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (null != CacheTable.getRecord("MusicViewLock")) {
				return;
			}
			
			if ( busy ) {
				return;
			}
			switch (v.getId()) {
			case R.id.SingleMusicBackBtn:
				onBackPressed();
				break;

			// Plays click sound 0 and opens the option popup with request code 1.
			case R.id.GameOptionBtn: {
				SoundPlayer.getInstance(getApplication())
						.playSound(0);
				IntentManager.getInstance().startForResult(SingleMusicView.this, "GameOptionPopup",
						1);
			}
				break;

			}
		}
	};

	/**
	 * Switches the back and option buttons between their pressed and normal images on touch down
	 * and up. It returns false so the click listener above still receives the click.
	 */
	private final OnTouchListener buttonTouchListener = new OnTouchListener() {

		@Override
		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) {
			
			if (null != CacheTable.getRecord("MusicViewLock")) {
				return false;
			}
			
			ImageButton btn = (ImageButton) findViewById(v.getId());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.SingleMusicBackBtn:
					btn.setImageResource(R.drawable.common_btn_back_pr);
					break;
				case R.id.GameOptionBtn:
					btn.setImageResource(R.drawable.btn_option_pr);
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.SingleMusicBackBtn:
					btn.setImageResource(R.drawable.common_btn_back_nm);
					break;
				case R.id.GameOptionBtn:
					btn.setImageResource(R.drawable.btn_option_nm);
					break;
				}
			}
			return false;
		}
	};

    /**
     * Selecting a category rebuilds songGroups and currentSongs through selectCategory.
     */
    public OnItemClickListener categoryClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View view, int pos, long id) {
			selectCategory(pos);
		}
    };
    
    /**
     * Row tap handling. Image rows jump to another category. Section headers and songs without the
     * "unlocked" tag do nothing. Event songs first show a remaining-plays popup; other songs start
     * playSong right away.
     */
    public OnItemClickListener songClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View view, int pos, long id) {
			MusicItem mi = currentSongs.get(pos);

			// "More" image rows move both the data and the category list's check mark: the popular
			// row goes to category 1 and the challenge row to category 6.
			if ( mi.isImageRow() ) {
				
				if ( mi.title == "MUSIC_LIST_MORE_POPULAR" ) {
					int i = 1;
					if ( i < 0 ) {
						i = 0;
					}
					selectCategory(i);
					categoryList.setSelection(i);
					categoryList.smoothScrollToPosition(i);
					categoryList.setItemChecked(i, true);
					
				}
				
				else if ( mi.title == "MUSIC_LIST_MORE_CHALLENGE" ) {
					
					int i = 6;
					if ( i < 0 ) {
						i = 0;
					}
					selectCategory(i);
					categoryList.setSelection(i);
					categoryList.smoothScrollToPosition(i);
					categoryList.setItemChecked(i, true);

				}
				
				
				return;
			}
			
			// Section headers and locked rows are ignored, so playSong only ever sees unlocked
			// song rows.
			if (mi.isSectionHeader()) {
				return;
			}

			if ( !mi.tags.contains("unlocked")) {
				return;
			}

			/** For event track **/
			if(mi.tags.contains("event")){
				// Passing true makes the popup state how many plays are left before playSong runs;
				// the popup's OK button also records the row.
				playEventSong(mi, pos, true);
			} else {
				playSong(mi);
				// Kept so that selectCategory can scroll back to this row when the same category
				// is shown again after the song view returns.
				GameConstants.selectedRow = pos;
			}
			
		}
	};

	private boolean ready = false;

	/**
	 * Resets the per-play counters, saves the incremented note guide count and restores config. It
	 * then loads the best score for the track, line count and difficulty, and opens
	 * InGameBridgeView with InGameView as the next view. It is reached from an OK result of the
	 * song view or from the end of the item guide.
	 */
	private void startGame() {
		
		// reset the play counters
		GameConstants.lastCombo = 0;
		PlaySettings.maxCombo = 0;
		GameConstants.lifeGauge = 100.0f;
		PlaySettings.missCount = 0;
		PlaySettings.score = 0;

		// get the number of times the note guide was played
		// and save in the preference
		HighScoreStore hs = HighScoreStore.getInstance();
		// The prefix increment stores the new count, so a count of 3 is saved as "4" and
		// noteGuideCount also becomes 4.
		hs.putValue(getApplicationContext(), "NoteGuideCount",
				Integer.toString(++noteGuideCount));
		
		GameConstants.restore(getApplicationContext());
		// The score is looked up by GameConstants.trackId, which openSongView sets before the song
		// view is shown.
		GameConstants.bestScore = HighScore.getInstance(getApplication()).getBestScoreAt(GameConstants.trackId, GameConstants.lineCount, GameConstants.difficulty);
		
		IntentManager.getInstance().putExtra("SingleResultView", 0);
		GameConstants.nextView = "InGameView";
		IntentManager.getInstance().start(SingleMusicView.this, "InGameBridgeView");
	}
	
    /**
     * Play a song.
     * 
     * @param mi
     */
    private void playSong( MusicItem mi ) {
    	
    	// Sets the static play settings for the tapped song. Purchased songs get full play with
    	// payment type 1. Event songs get type 2 and are preview-only when playsLeft is zero or
    	// less. Any other song is full play with type 1 when the coupon count covers the price,
    	// otherwise preview with type 0. For example, price 3 with 2 coupons gives preview and
    	// type 0.
    	GameConstants.gameMode = 0;
		GameConstants.selectedSongNo = mi.songNo;
		
		boolean songPurchased = mi.tags.contains("purchased");
		GameConstants.purchased = songPurchased;
		GameConstants.price = mi.price;
		GameConstants.challenge =  mi.tags.contains("challenge");
		GameConstants.eventStats =  null;
		
		// A one-shot flag: the tag is added before the branches below, so an unpurchased song then
		// takes the event branch. The flag is cleared so only this one call is affected.
		if(GameConstants.forceEvent){
			mi.tags.add("event");
			GameConstants.forceEvent = false;
		}
		
		if (songPurchased) {
			/*********** Paid Track 경우 **************/
			GameConstants.previewOnly = false;
			GameConstants.paymentType = 1;
		}
		else if (mi.tags.contains("event")) {
			/*********** Event Track 경우 **********/
			GameConstants.eventStats = ApiClient.getInstance().findTrackEvent(
					mi.songId);
			
			// An event song with no plays left can only be previewed. Payment type 2 marks event
			// play.
			long n = GameConstants.eventStats.playsLeft;
			GameConstants.previewOnly = (n <= 0);
			GameConstants.paymentType = 2;
		}
		else {
			// The ternary gives 0 when the coupons cover the price and 1 when they do not; only 0
			// unlocks full play.
			int validPayment = -1;
			 validPayment = (ApiClient.getInstance()
					.getCouponCount() >= mi.price) ? 0 : 1;
			if (validPayment == 0) {
				GameConstants.previewOnly = false;
				GameConstants.paymentType = 1;
			}
			else {
				GameConstants.previewOnly = true;
				GameConstants.paymentType = 0;
			}
		}
		
		try {
			String filePath = "";
			String ecphiPath = "";
			
			// Preview files are named as songDir followed directly by the id with ".prv" and
			// ".prv.ecphi". Full files put File.separator between songDir and the id, with
			// ".ecphi" for the second file.
			if (GameConstants.previewOnly) {
				filePath = GamePaths.songDir
					+ Integer.toString(mi.songId) + ".prv";
				ecphiPath = GamePaths.songDir
					+ Integer.toString(  mi.songId ) + ".prv.ecphi";	
			} else {
				filePath = GamePaths.songDir
					+ File.separator + Integer.toString(mi.songId);
				ecphiPath = GamePaths.songDir
				+ File.separator + Integer.toString(  mi.songId ) + ".ecphi";	
			}
			
			long l = FileManager.getInstance()
					.getFileLength(filePath);

			long l2 = FileManager.getInstance()
					.getFileLength(ecphiPath);
			
			// A file counts as already present only if it exists and is longer than 500 bytes; if
			// either file qualifies, play can go ahead without Wi-Fi.
			boolean cend = FileManager.getInstance().fileExists(filePath)
					&& 500L < l;
			boolean pend = FileManager.getInstance().fileExists(ecphiPath)
					&& 500L < l2 ;
			// Without the Wi-Fi-only option, the code goes straight to openSongView. With it, play
			// goes ahead if Wi-Fi is connected, a file is present or offline mode is on. Otherwise
			// a confirm dialog opens: OK opens the song view anyway, and cancel clears busy.
			if (!GameConstants.wifiOnly) { 
			} else {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if(mWifi.isConnected() || cend == true || pend ==true || OfflineModeManager.getInstance().isOfflineMode()){
					
				}else{
					try {
						AlertDialog alert = DialogUtil.createTwoButtonDialog(this,
								"", 
								AppContext.getInstance().stringTable.get("DOWNLOAD_ALERT_MSG"), 
								AppContext.getInstance().stringTable.get("MUSIC_COUPON_ALERT_OK"), 
								AppContext.getInstance().stringTable.get("MUSIC_COUPON_ALERT_CANCEL"), 
								new android.content.DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										try {
											openSongView(mi.songNo);
										} catch (Exception e) {
										}
									}
								},
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										busy = false;
									}
								});
						alert.setCancelable(false);
						alert.show();
					} catch (JsonException je) {
						return;
					}
					return;
				}
			}
			
			// openSongView throws when the slot's track id is 0; the surrounding catch then ends
			// playSong with no screen opened.
			openSongView(mi.songNo);
		} catch (Exception e){
		}
			
    }

    
    /**
     * Looks up the event's play stats for the song. With showPopup it shows the remaining plays in
     * a formatted message and plays only after OK; without it, it plays at once. The event popup
     * result (request 7) uses the direct path. A JsonException ends the method with nothing shown.
     */
    private void playEventSong( final MusicItem mi, final int pos, boolean showPopup) {
		try {
			PlayStats ps = ApiClient.getInstance().findTrackEvent(mi.songId);
			if (showPopup) {
				DialogUtil
					.showDialog(
							SingleMusicView.this,
							AppContext.getInstance()
								.stringTable
								.get("EVENT_PLAY_POPUP_TITLE"),
							String.format(
								AppContext
										.getInstance()
										.stringTable
										.get("EVENT_PLAY_POPUP_MESSAGE"),
								ps.playsLeft),
							AppContext.getInstance()
								.stringTable
								.get("EVENT_PLAY_POPUP_OK"),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									playSong(mi);
									GameConstants.selectedRow = pos;
								}
							});
			} else {
				playSong(mi);
				GameConstants.selectedRow = pos;
			}
		} catch (JsonException e) {
		}
	}
    
    /**
     * Select a category.
     * 
     * @param position
     */
    private void selectCategory(int position) {
    	
    	// Stores the index globally so that loadSongList(false) can restore it, and hides the
    	// loading spinner.
    	GameConstants.categoryIndex = position;
    	ProgressBar pb = (ProgressBar) findViewById(R.id.SingleMusicProgress);
    	if (pb != null) {
    		pb.setVisibility(View.INVISIBLE);
    	}

		// Offline, every position shows the purchased lists. Online, positions 0 to 3 are main,
		// top, purchased and favorites. A position past the fixed categories maps to a genre, so
		// with a category count of N, position N+2 picks genre index 2.
		if ( !OfflineModeManager.getInstance().isOfflineMode()) {
			if ( position < CategoryResources.getCategoryCount() ) {
				
				switch( position ) {
				case 0:
					songGroups = songRepository.getMainLists();
					break;
				case 1:
					songGroups = songRepository.getTopLists();
					break;
				case 2:
					songGroups = songRepository.getPurchasedSortedLists();
					break;
				case 3:
					songGroups = songRepository.getFavoriteSortedLists();
					break;
				}
			} else {
				int n = position - CategoryResources.getCategoryCount();
				GenreList.Genre genre = GenreList.getInstance().getGenre( n );
				songGroups = songRepository.getSortedLists( genre.getId() );
			}
		} else {
			songGroups = songRepository.getPurchasedSortedLists();
		}
		
		// if the category being selected is the same as before
		// then select the same column on the tab
		if (selectedCategory == position) {
			
			// check that this column is within the range
			if (selectedSubIndex < 0 || selectedSubIndex >= songGroups.size() ) {
				// A sort index that does not fit the new category's groups is reset to group 0,
				// with all reverse flags off.
				resetSortOrder();
			}
			// Reversed order keeps row 0, the tab row, on top and reverses the rest, so [tab, a,
			// b, c] becomes [tab, c, b, a]. The unreversed case uses the group list itself instead
			// of a copy.
			if (sortToggles[selectedSubIndex]) {
				currentSongs = new ArrayList<MusicItem>();
				ArrayList<MusicItem> selectedSongs =
						songGroups.get(selectedSubIndex);
				currentSongs.add( selectedSongs.get(0) );
				
				for ( int i =selectedSongs.size()-1;i>0;i--) {
					currentSongs.add( selectedSongs.get(i));
				}
			} else {
				currentSongs = songGroups.get( selectedSubIndex );
			}
			// Writes the selected tab and each label's direction (1 means reversed) back into the
			// tab row, so the redrawn tabs match selectedSubIndex and sortToggles.
			MusicItem mi = currentSongs.get(0);
			if ( mi.isTabRow() ) {
				
				mi.tab.selectedIndex = selectedSubIndex;
				MusicListManager.SortTabs.TabLabel tls [] = mi.tab.labels;
				
				for (int i=0;i<tls.length;i++) {
					tls[i].order = sortToggles[i] ? 1 : 0;
				}
			}
			((SongListAdapter) songList.getAdapter()).notifyDataSetChanged();
			
			// 0 and -1 both mean there is no remembered row. Any other value scrolls to that row
			// once and is then cleared to 0.
			if (GameConstants.selectedRow != 0) {
				if (-1 != GameConstants.selectedRow) {
					selectSongRow(GameConstants.selectedRow);
					GameConstants.selectedRow = 0;
				}
			}
		} else { // otherwise reset the column to the first order
			// A different category always starts on its first group in normal order, scrolled to
			// the top.
			resetSortOrder();
			
			// select the first group of the selected category
			currentSongs = songGroups.get(0);
			((SongListAdapter) songList.getAdapter()).notifyDataSetChanged();
			
			selectSongRow(0);
			GameConstants.selectedRow = 0;
		}
		// Offline with no songs at all, the list is hidden so that only the no-track panel remains
		// visible.
		if(OfflineModeManager.getInstance().isOfflineMode() && 0 == songRepository.getSongs().size()){
			songList.setVisibility(View.INVISIBLE);
		}else{
			songList.setVisibility(View.VISIBLE);
		}
		musicListBack.setVisibility(View.VISIBLE);
		
		// Written last, so the comparison above sees the category shown before this call.
		selectedCategory = position;
	}
    
    /**
     * Puts tab 0 back in front and clears every reverse flag.
     */
    private void resetSortOrder() {
		selectedSubIndex = 0;
		for (int i =0;i<sortToggles.length;i++) {
			sortToggles[i] = false;
		}
	}

    /**
     * Open a song for playing.
     * 
     * @param songNo
     * @exception Exception
     */
	private void openSongView( int songNo ) throws Exception {
		// Resolves the track id through the song's slot; an id of 0 throws, so callers abort
		// without changing screens. Otherwise it records the song and difficulty being played,
		// pauses BGM with a delay and opens SingleSongView with request code 2.
		GameConstants.trackId = TrackManager.getInstance().getSlot( songNo ).getTrackId();
		if ( GameConstants.trackId == 0 ) {
			throw new Exception();
		}
		
		GameConstants.playingSongNo = songNo;
		GameConstants.playingDifficulty = GameConstants.difficulty;
		BgmPlayer.getInstance().pauseDelayed();
        IntentManager.getInstance().startForResult(SingleMusicView.this,
                "SingleSongView", 2);
	}
	
	/**
	 * Play a song at an index from
	 * the current music list. (index does not include
	 * the headers)
	 * 
	 * @param index
	 */
	private void playSongAt(int index) {
		// Finds the item through findItemById with the given value; callers pass
		// GameConstants.selectedSongNo or an id picked by StarChallengeManager.
		MusicItem musicItem = songRepository.findItemById( index );
		playSong( musicItem );
	}

	/**
	 * Open a new thread to load the song list.
	 *
	 * Set the refreshHandler to select the first category, or the last selected one.
	 * @param setupResultReceivers 
	 */
	private void loadSongList( final boolean setupResultReceivers ) {
			// The thread holds the "MusicViewLock" record while it works, so clicks and back are
			// ignored until it is removed at the end of the run.
			loaderThread = new Thread() {
				public void run() {
					CacheTable.addRecord("MusicViewLock",
							"SingleMusicView");
					songRepository = new MusicListManager(getApplicationContext());
					boolean apiStable = songRepository.load();
					// A failed load has two outcomes. Offline, the no-track panel is shown through
					// offlineHandler and loading goes on. Online, the app returns to MainView with
					// an error extra and this screen finishes.
					if ( OfflineModeManager.getInstance().isOfflineMode()) {
						
						if ( !apiStable ) {
							offlineHandler.sendEmptyMessage( 0 );
						}
					} else {
						if ( !apiStable )  {
							IntentManager.getInstance().putExtra("MainView", "BUGS_API_NOT_STABLE");
				            IntentManager.getInstance().start(SingleMusicView.this,
				                    "MainView" );
				            IntentManager.getInstance().finishActivity( SingleMusicView.this );
				            
				            return;
						}
					}
					// songCount is later passed to recycled category rows in CategoryListAdapter.
					songCount = songRepository.getAllItems().size();
					if (refreshHandler != null) {
						// Posting to the handler moves the category selection onto the main
						// thread, because the list views must not be touched from this thread.
						refreshHandler.sendEmptyMessage(setupResultReceivers ? baseCount : baseCount+1);
		        	}
		        	
		        	// Queues cache work for any items whose files are not stored yet.
		        	PendingCacheQueue
		        		.getInstance()
		        		.enqueueMissing(
		        				songRepository.getAllItems());
		        	
		        	// When the flag is on, the star challenge state picks a follow-up screen:
		        	// NORMAL and SUPER open the challenge popup (request 4), ROULETTE opens the
		        	// roulette (request 5), and other states open nothing.
		        	if(EnvConfig.isFlagOn("star_challenge")) {
        				StarChallengeManager scm = StarChallengeManager.getInstance();
        				scm.loadConfig();
		        		switch(scm.getState()) {
		        		case NORMAL:
		        		case SUPER:
		        			IntentManager.getInstance()
		        				.startForResult(SingleMusicView.this,
		        						"starchallenge.StarChallengePopup", 4);
		        			break;
		        		case ROULETTE:
		        			IntentManager.getInstance()
		        				.startForResult(SingleMusicView.this, 
		        						"starchallenge.RouletteView", 5);
		        			break;
		        		default:
		        			break;
		        		}
		        	}
		        	CacheTable.removeRecord("MusicViewLock");

					ProcessScanner.scan();
				}
			};
			// As a daemon thread it does not keep the JVM from exiting.
			loaderThread.setDaemon( true );
			loaderThread.start();

        // Runs on the calling thread while the loader works. It builds drawable names from the
        // line group name and line count; for example, line count 5 gives
        // "drawable/btn_<group>_5pr" for the level icon. Any exception leads to onBackPressed.
        try
        {
            int scoreIndex = GameConstants.difficulty;

            String lineGroupName = GameConstants.lineGroup.getName();
            String line = Integer.toString( GameConstants.lineCount );
            String packageName = getPackageName();
            Resources r = getResources();

            //배경이미지
            int resId = r.getIdentifier("drawable/" + lineGroupName + "_line_bg", null, packageName);
            ImageView bgImage = (ImageView)findViewById(R.id.CategoryBG);
            bgImage.setBackgroundResource(resId);

            //레벨 이미지
            String imgName = "drawable/btn_" + lineGroupName + "_" + line + "pr";

            resId = r.getIdentifier( imgName, null, packageName);
            ImageView lvImage = (ImageView)findViewById(R.id.LevelIcon);
            lvImage.setImageResource(resId);
        }
        catch(Exception e)
        {
            onBackPressed();
        }
        
		// The spinner stays visible until selectCategory hides it once the data has arrived.
		ProgressBar pb = (ProgressBar) 	findViewById(R.id.SingleMusicProgress);
		pb.setVisibility(View.VISIBLE);
		System.gc();
	}
    
    /**
     * Select the specified row from the 
     * music song list.
     * 
     * 
     * @param row
     */
    public final void selectSongRow(final int row) {
    	// Scrolls the song list so that the given row is at the top.
    	songList.setSelection( row );
    }
    
    
	/**
	 * When the base class cancels its timeout, BGM resumes if it is enabled; scheduleTimeout below
	 * does the reverse and pauses it.
	 */
	@Override
	public final void cancelTimeout(boolean paramBoolean) {
		super.cancelTimeout(paramBoolean);
		
		if ( SingleSongView.bgmEnabled )
			BgmPlayer.getInstance().resume();
	}

	/**
	 * Plays sound 6 and starts the green LED frame animation; the cast requires the led_green
	 * background to be an AnimationDrawable.
	 */
	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();

		SoundPlayer.getInstance(getApplication()).playSound(6);
		
		ImageView ledImageView = (ImageView) findViewById(R.id.common_led);
		ledImageView.setBackgroundResource(R.anim.led_green);
		AnimationDrawable frameBon = ((AnimationDrawable) ledImageView.getBackground());
		frameBon.start();
	}
    
	@Override
    public final void scheduleTimeout(boolean paramBoolean) {
		super.scheduleTimeout(paramBoolean);
		
		if ( SingleSongView.bgmEnabled )
			BgmPlayer.getInstance().pause();
	}
	
	/**
	 * Only the first finish call pauses BGM, because isFinishing is already true on any later
	 * call.
	 */
	@Override public void finish() {
		if (!isFinishing())
			BgmPlayer.getInstance().pauseDelayed();

		super.finish();
	}
	
	/**
	 * Dispatches results by request code: 2 is the song view, 3000 the shop, 4 the star challenge,
	 * 7 the event popup and 9 the item guide.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result from the song view
		if (requestCode == 2)
		{
			// Makes the next onStart and onResume skip the BGM resume while this result is
			// handled.
			returningFromResult = true;
			switch(resultCode)
			{
			// The first few plays go through the item guide: online while the stored playCount is
			// below 5, offline while the offline count is below 3. Each of these increments its
			// counter, and the guide's result (request 9) then starts the game. For example, an
			// online playCount of 4 shows the guide and stores 5, so the next play starts
			// directly.
			case Activity.RESULT_OK:
				boolean isOfflineMode = OfflineModeManager
						.getInstance().isOfflineMode();
				int playCount;
				
				if ( isOfflineMode ) {
					playCount = AppContext.getInstance().getOfflinePlayCount(getApplication());
				} else {	
					playCount = Integer.parseInt(HighScoreStore.getInstance().getValue(
							getApplication(), "playCount"));
				}
				
				if (!isOfflineMode && playCount < 5) {
					IntentManager.getInstance().startForResult(this, "ItemGuideView", 9);

					// Increase play count in preference
					HighScoreStore.getInstance().putValue(getApplication(), "playCount", Integer.valueOf(playCount + 1).toString());
					break;
				} else if (isOfflineMode && playCount < 3) {
					IntentManager.getInstance().startForResult(this, "ItemGuideView", 9);
					int opc = AppContext.getInstance().getOfflinePlayCount(getApplication());
					HighScoreStore.getInstance().putValue(getApplication(), 
							"offlinePlayCount", Integer.toString(opc + 1));
					break;
				} else {
					startGame();
					break;
				}
				
			// Results other than OK resume BGM first. Activity.RESULT_CANCELED is 0, so a cancel
			// with the refresh extra set reloads the list and restores the saved category, and
			// result 1 plays the song at selectedSongNo.
			default:
				BgmPlayer.getInstance().resume();
				
				switch(resultCode)
				{
				case 0:
				{
					Object results = IntentManager.getInstance().getExtra("refreshMusicSelect");
					if(results != null)
					{
						GameConstants.selectedRow = 0;
						loadSongList(false);
					}
				}
					break;
				case 1:
					playSongAt(GameConstants.selectedSongNo);
					break;
				}
				break;
			}
		} else if (requestCode == 3000) {
			// When the shop reports a purchase, BGM resumes and the list reloads. The point
			// display is refreshed either way.
			String str = (String) IntentManager.getInstance().readExtra("purchased");
    		if (str.equals("YES")) {
    			BgmPlayer.getInstance().resume();
    			loadSongList(false);
    		}
    		
    		topBar.refreshPoints();
		} else if (requestCode == 4) {
			switch(resultCode) {
				case Activity.RESULT_OK:
					StarChallengeManager instance = StarChallengeManager.getInstance();
					instance.markFinished();
					int id = instance.pickId(songRepository.getAllItems());
					playSongAt(id);
					break;
				case 1:
					topBar.refreshPoints();
					boolean opened = CacheTable.addRecord("OpenShop", "SingleMusicView");
					if (opened)
					{
						IntentManager.getInstance().putExtra("PremiumBadgeBaseView", this);
						IntentManager.getInstance().startForResult(this, "PopupShopView",
								3000);
					}
					break;
			}
		} else if (requestCode == 7) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					if (categoryList.getCheckedItemPosition() == 0) {
						int tiid = (Integer)IntentManager.getInstance().getExtra("PlayEventTiid");
						for (int i=0; i < currentSongs.size(); i++) {
							MusicItem mi = currentSongs.get(i);
							if (mi.songId == tiid) {
								playEventSong(mi, i, false);
								break;
							} else if (mi.isSongRow() && !mi.tags.contains("event")) {
								TrackManager.getInstance().getItem(tiid);
								break;
							}
						}
					}
					break;					
			}
		} else if (requestCode == 9) {
			returningFromResult = true;
			startGame();
		}

	} // end of onActivityResult

	/**
	 * Adapter for the category list view.
	 * 
	 *
	 */
	private final class CategoryListAdapter extends BaseAdapter
	{
		/**
		 * Category rows are built per position in getView, and getItem returns nothing.
		 */
		private Context context = null;
		
		
		public CategoryListAdapter(Context context)
		{
			this.context = context;
		}

		/**
		 * Offline shows a single row; online shows the fixed categories followed by one row per
		 * genre.
		 */
		public int getCount()
		{
			if (OfflineModeManager.getInstance().isOfflineMode()) 
				return 1;
			
			return CategoryResources.getCategoryCount() + GenreList.getInstance().getGenreCount();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent)
		{
			SingleMusicCategoryItem catitem = (SingleMusicCategoryItem)convertView;
			GenreList.Genre genre = null;
			
			// Positions past the fixed categories map to genre index position minus the category
			// count; fixed categories get a null genre.
			if (position >= CategoryResources.getCategoryCount()) {
				int n = position - CategoryResources.getCategoryCount();
				genre = GenreList.getInstance().getGenre( n );
			}
			
			// Offline, the single row is drawn as position 2, the purchased category, which
			// matches the purchased lists that selectCategory loads offline.
			if( OfflineModeManager.getInstance().isOfflineMode()) {
				position = 2;
			}
			
			// A new row is created when nothing is recycled; a recycled row is updated in place
			// and also receives songCount.
			if (convertView == null) {
				convertView = new SingleMusicCategoryItem(
						context, GameConstants.difficulty, position, genre );
			} else {
				catitem.update(songCount, GameConstants.difficulty, position,
						genre );
			}
			
			return convertView;
		}
	}

	/**
	 * Adapter for the song list view.
	 * 
	 * 
	 */
	private final class SongListAdapter extends BaseAdapter {

		/**
		 * Song rows are SingleMusicListCell views filled from currentSongs.
		 */
		private Context context = null;
		
		public SongListAdapter(Context context)
		{
			this.context = context;
		}

		public int getCount()
		{
			// Before the first load finishes, currentSongs is null and the list shows no rows.
			return currentSongs != null ? currentSongs.size() : 0;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent)
		{
			SingleMusicListCell megaItem = null;

			// create a new one 
			if (convertView == null) {
				// Recycled views are reused as cells; the listeners are set again on every call,
				// so each cell acts on the row it currently shows.
				megaItem = new SingleMusicListCell(
						context, getApplication(), getAssets());
				convertView = megaItem;
			} else {
				megaItem = (SingleMusicListCell) convertView;
			}

			MusicItem mi = currentSongs.get(position);
			
			int ownedCouponCount = ApiClient.getInstance().getCouponCount();
			
			HighScore hs = HighScore.getInstance(getApplication());
			
			// The best score shown is the one for the current line count and difficulty.
			int score = hs.getBestScoreAt(mi.songId, GameConstants.lineCount,
					GameConstants.difficulty);

			// set the listeners
			if ( mi.isTabRow() ) {
				// Only tab rows get listeners, and the same listener serves all three tab buttons;
				// the null slots are left unset.
				megaItem.setTabListener( tabClickListener, null,tabClickListener, null,tabClickListener, null );
			}
			
			// Difficulty is passed as difficulty-1, and the last argument tells the cell whether
			// the owned coupons cover the price.
			megaItem.setInfo( position, mi, score, GameConstants.difficulty-1, ownedCouponCount >= mi.price );
			
			// Both buy buttons carry the track id in their tag. If the track is found, its id is
			// stored and the shop opens with request 3000, but only when the "OpenShop" record
			// could be added.
			OnClickListener purclick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tiid = Integer.parseInt(v.getTag().toString());
					TrackItem  track = songRepository.findSongById(tiid);
					
					if ( track != null ){
						GameConstants.trackId = track.getId();
						
						boolean opened = CacheTable.addRecord("OpenShop",
								"SingleMusicView");
						if (opened) {
							IntentManager.getInstance().putExtra("premiumShopTiid",
									tiid);
							IntentManager.getInstance().putExtra("ShopView",	1);
							IntentManager.getInstance().startForResult(SingleMusicView.this, "PopupShopView",
									3000);
						}
					}
				}
			};
			
			megaItem.buyButtonPrimary.setOnClickListener(purclick);
			megaItem.buyButtonSecondary.setOnClickListener(purclick);
			
			// The general shop button opens the shop without the "OpenShop" record check.
			megaItem.shopButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentManager.getInstance().putExtra("ShopView",	1);
					IntentManager.getInstance().startForResult(SingleMusicView.this, "PopupShopView",
							3000);
				}
			});
			
			return convertView;
		}
		
		/**
		 * The clicked tab's tag holds the shared SortTabs object, and the button id gives the tab
		 * index; an unknown id does nothing.
		 */
		private final OnClickListener tabClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SortTabs tabs = (SortTabs) v.getTag();
				int idx = -1;
				if  ( R.id.TabListSort0 == v.getId() ) {
					idx = 0;
				} else if ( R.id.TabListSort1 == v.getId()) {
					idx = 1;
				} else if ( R.id.TabListSort2 == v.getId())
					idx = 2;
				
				
				if ( -1 != idx ) {
					SortTabs.TabLabel tl = null;
					// Clicking the tab that is already selected flips its direction and its
					// reverse flag. Clicking another tab selects it and keeps that tab's previous
					// direction.
					if ( idx == tabs.selectedIndex ) {
						tl = tabs.labels[ tabs.selectedIndex ];
						
						if ( tl.order == 0 ) {
							tl.order = 1;
						} else {
							tl.order = 0;
						}
						
						sortToggles[idx] = !sortToggles[idx]; 
					} else {
						
						tabs.selectedIndex = idx;
						
						tl = tabs.labels[ tabs.selectedIndex ];
						selectedSubIndex = idx;
					}
				
					
					// Rebuilds the rows the same way as selectCategory: a reversed copy keeps the
					// tab row first, so [tab, a, b] becomes [tab, b, a].
					if ( 1 == tl.order ) {
						
						currentSongs = new ArrayList<MusicItem>();
						ArrayList<MusicItem> selectedSongs =
								songGroups.get(tabs.selectedIndex);
						currentSongs.add( selectedSongs.get(0) );
						
						for ( int i =selectedSongs.size()-1;i>0;i--) {
							currentSongs.add( selectedSongs.get(i));
						}
					} else {
						currentSongs = songGroups.get(tabs.selectedIndex);
					}
					
					// The list is scrolled back to the top before it is redrawn.
					songList.scrollTo(0, 0);
					
					notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Ignored while loading or before onCreate has finished. Otherwise it plays sound 2, opens the
	 * line select screen with the current line count and finishes this screen.
	 */
	@Override
	public void onBackPressed()
	{
		if ( null != CacheTable.getRecord("MusicViewLock")) return;
		if (ready) {
			SoundPlayer.getInstance(getApplication()).playSound(
					2);
			IntentManager.getInstance().putExtra("LineView", GameConstants.lineCount);
			IntentManager.getInstance().start(this, "SingleLineView");
			IntentManager.getInstance().finishActivity(this);
		}
	}
	
	/**
	 * Saves the chosen line and difficulty and starts BGM before the layout is built. It builds
	 * the views and the three handlers, starts loadSongList(true), and adds the top bar and the
	 * total score view. ready is set last, so back works only once setup is complete.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// read the number of times the note guide was played
		String str = HighScoreStore.getInstance().getValue(getApplication(), 
				"NoteGuideCount");
		noteGuideCount = str == "0" ? 0 : Integer.parseInt(str); 

		// Config must be restored before lineCount and difficulty are read and saved below.
		GameConstants.restore(getApplicationContext());

		// save the selected line and difficulty
		int line = GameConstants.lineCount;
		int diff = GameConstants.difficulty;
		Log.i("ConfigData", "save line : " + line + "  diff : " + diff + " datas");
		HighScoreStore.getInstance().putValue(getApplication(), "line", String.valueOf(line));
		HighScoreStore.getInstance().putValue(getApplication(), "diff", String.valueOf(diff));
		
		BgmPlayer.getInstance().play(getApplication(), R.raw.bgm);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.single_music_view );
		try
		{
			
			View noLayout = findViewById(R.id.NoOfflinePlayableTrackLayout);
			noLayout.setVisibility(View.INVISIBLE);
			
			ImageButton btnBack = (ImageButton) findViewById( R.id.SingleMusicBackBtn );
			btnBack.setOnClickListener(buttonClickListener);
			btnBack.setOnTouchListener(buttonTouchListener);
			
			ImageButton btnOption = (ImageButton) findViewById( R.id.GameOptionBtn );
			btnOption.setOnClickListener(buttonClickListener);
			btnOption.setOnTouchListener(buttonTouchListener);

			ImageView imgHeader = (ImageView)findViewById(R.id.SingleMusicListHeader);
			// The header image depends on the line count (4, 5 or 6) and the difficulty (1, 2 or
			// any other value); other line counts leave the header unchanged.
			switch(GameConstants.lineCount){
				case 4:
					if( GameConstants.difficulty == 1 ){
						imgHeader.setImageResource( R.drawable.ms_bar_4b );
					}
					else if( GameConstants.difficulty == 2 ){
						imgHeader.setImageResource( R.drawable.ms_bar_4p );								
					}
					else{
						imgHeader.setImageResource( R.drawable.ms_bar_4l );	
					}
				break;
				case 5:
					if( GameConstants.difficulty == 1 ){
						imgHeader.setImageResource( R.drawable.ms_bar_5b );
					}
					else if( GameConstants.difficulty == 2 ){
						imgHeader.setImageResource( R.drawable.ms_bar_5p );								
					}
					else{
						imgHeader.setImageResource( R.drawable.ms_bar_5l );	
					}
				break;	
				case 6:
					if( GameConstants.difficulty == 1 ){
						imgHeader.setImageResource( R.drawable.ms_bar_6b );
					}
					else if( GameConstants.difficulty == 2 ){
						imgHeader.setImageResource( R.drawable.ms_bar_6p );								
					}
					else{
						imgHeader.setImageResource( R.drawable.ms_bar_6l );	
					}
				break;
			}
			
			if (null != topBar) {
				topBar.refreshPoints();
			}
			
			// set the option icons and data
			optionSpeedIcon = (ImageView) findViewById(
					R.id.GameOptionSpeed );
			optionRandomIcon = (ImageView) findViewById(
					R.id.GameOptionRandom );
			optionFadeIcon = (ImageView) findViewById(
					R.id.GameOptionFade);
			
			// The stored options are copied into GameConstants here; playSong reads wifiOnly, and
			// onResume draws the speed, random and fade icons from these values.
			GameConstants.speedOption = AppContext.getInstance().getSpeedOption(getApplication());
			GameConstants.randomOption = AppContext.getInstance().getRandomOption(getApplication());
			GameConstants.fadeOption = AppContext.getInstance().getFadeOption(getApplication());
			GameConstants.layoutOption = AppContext.getInstance().getLayoutOption(getApplication());
			GameConstants.soundOption = AppContext.getInstance().getSoundOption(getApplication());
			GameConstants.wifiOnly = AppContext.getInstance().isWifiOnly(getApplication());
			GameConstants.vibrateOption = AppContext.getInstance().getVibrateOption(getApplication());
			GameConstants.guideOption = AppContext.getInstance().getGuideOption(getApplication());
			
			TextView optionLabel = (TextView) 	findViewById(R.id.GameOptionLbl);
			try {
				optionLabel.setText( AppContext.getInstance().stringTable.get("SELECT_SONG_OPTION_LABEL"));
			} catch (Exception jsone) {
				
			}
			
			// prepare the category list view
			categoryList = (ListView) findViewById(
					R.id.CategoryList );
			// Single choice mode lets setItemChecked mark the active category.
			categoryList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
			categoryList.setDivider(null);
			categoryList.setAdapter( new CategoryListAdapter( getApplicationContext() ));			
			categoryList.setOnItemClickListener(categoryClickListener);

			songList = (ListView) findViewById( R.id.SingleMusicList );
			songList.setTextFilterEnabled(true);
			songList.setDivider(null);
			songList.setAdapter( new SongListAdapter( getApplicationContext()));
			songList.setOnItemClickListener( songClickListener);
			
			musicListBack = (ImageView) 
					findViewById( R.id.MusicSelectListBack );
		} catch (Exception e) {
			onBackPressed();
		}
		
		// Scrolls to the row two above the index sent, so a match at index 10 selects row 8 and
		// the bought song shows a couple of rows below the top.
		final Handler selectHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				selectSongRow( msg.what - 2);
		    }
		};
		
		// Hides the song list and shows the offline panel. Its button switches between pressed and
		// normal backgrounds and opens the go-online dialog.
		offlineHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				songList.setVisibility(View.INVISIBLE);
				findViewById(R.id.NoOfflinePlayableTrackLayout).setVisibility(View.VISIBLE);
				
				TextView noOfflineText = (TextView) findViewById(R.id.NoOfflinePlayableTrackText);
				noOfflineText.setText(AppContext.getInstance().getString("OFFLINE_MODE_NO_SONG_DESC"));
				
				final Button btn = (Button) findViewById(R.id.NoOfflinePlayableTrackButton);
				btn.setText(AppContext.getInstance().getString("OFFLINE_MODE_TO_ONLINE"));
				btn.setOnTouchListener(new OnTouchListener() {
					
					@Override
					@SuppressWarnings("deprecation")
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							btn.setBackgroundResource(R.drawable.btn_online_pr);
						else
							btn.setBackgroundResource(R.drawable.btn_online_nm);
						return false;
					}
				});
				
				btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OfflineModeManager.getInstance().showOnlineDialog(SingleMusicView.this, false);
					}
				});
			}
		};
		
		// Runs on the main thread after the loader thread finishes. It selects the category,
		// scrolls to a just-purchased song and announces event songs. Any exception in the
		// selection part leads to onBackPressed.
		refreshHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);

				try
				{
					int p;
					// Message 0 (a first load) selects category 0; any other message restores
					// GameConstants.categoryIndex, with negative values clamped to 0.
					if( msg.what == 0 ){
						p = 0;
						if ( p < 0 ) {
							p = 0;
						}
						selectCategory( p );
						categoryList.setSelection( p );
						categoryList.smoothScrollToPosition( p );
						categoryList.setItemChecked( p, true );
					}else{
						p = GameConstants.categoryIndex;
						if ( p < 0 ) {
							p = 0;
						}
						selectCategory( p );
						categoryList.setSelection( p  );
						categoryList.smoothScrollToPosition( p );
						categoryList.setItemChecked( p, true );					
					}	
					
					// After a purchase, the last id in "purchasedTiids" is searched from the
					// bottom of currentSongs, and the first match is scrolled into view through
					// selectHandler.
					Object str = IntentManager.getInstance().getExtra("purchased");
					
		    		if ((str != null) && ((String) str).equals("YES")) {
		    			@SuppressWarnings("unchecked")
						ArrayList<Integer> tiids = (ArrayList<Integer>) IntentManager.getInstance().getExtraList("purchasedTiids");
		    			
		    			if (tiids != null && tiids.size() != 0 && currentSongs != null) {
			    			int selectedTiid = tiids.get(tiids.size() - 1);
			    			for (int index = currentSongs.size() - 1; index >= 0; --index) {
			    				MusicItem entry = currentSongs.get(index);
			    				if (entry.songId == selectedTiid) {
			    					selectHandler.sendEmptyMessage(index);
			    					break;
			    				} 
			    			}
		    			}
		    		}
				}catch(Exception e){
					onBackPressed();
				}				          
				
				//Check and announce event song.
				final ArrayList<PlayStats> eventSongs = ApiClient.getInstance().getTrackEvents();
				// The event popup opens at most once per day stamp. For example, a stored
				// event_oldDay of 120 and a current dayCount of 121 show the popup and store
				// "121", so later loads that day skip it.
				if (eventSongs != null && eventSongs.size() > 0) {
					DayStamp ds = new DayStamp();
					int oldDay = Integer.parseInt(HighScoreStore
							.getInstance().getValue(SingleMusicView.this.getApplication(),
									"event_oldDay"));
					// The popup needs at least one event that has plays left or is unlimited and
					// whose track is known to TrackManager; otherwise nothing opens and the stored
					// day stays the same.
					if (ds.dayCount != oldDay) {
						boolean unowned = false;
						for (PlayStats es: ApiClient.getInstance().getTrackEvents()) {
							// The popup is shown only if some event still has plays left or is
							// unlimited and has a track item.
							if (es.playsLeft > 0 || es.unlimited) {
								TrackItem track = TrackManager.getInstance().getItem(es.tiid);
								if (track != null) {
									unowned = true;
									break;
								}
							}
						}
						if (unowned) {
							IntentManager.getInstance().startForResult(SingleMusicView.this, "PopupEventView", 
									7);
							HighScoreStore
									.getInstance()
									.putValue(SingleMusicView.this
											.getApplication(),
											"event_oldDay",
											String.format(
													"%d", ds.dayCount));
						}
					}
				}				
        	}
		};
		
		// Called only after all handlers exist, because the loader thread posts to refreshHandler
		// and offlineHandler.
		loadSongList(true);
		
		RelativeLayout topbarParent = (RelativeLayout) findViewById(R.id.CommonTopViewParent);
		topBar = new CommonTopBar(this, CommonTopBar.TopBarStyle.FullSize);
		topbarParent.addView(topBar);
		
		RelativeLayout totalTopViewFrame = (RelativeLayout) findViewById(R.id.TotalTopViewFrame);
		totalTopView = new TotalTopView(getApplicationContext(), this);
		totalTopViewFrame.addView(totalTopView);
		
		int totalScore = HighScore.getInstance(getApplication()).getTotalScore();
		totalTopView.setTotalScore(totalScore);
		
		LeaderboardManager lbm = LeaderboardManager.getInstance();
		totalTopView.setTotalRanking(lbm.getRank(), lbm.getPreviousRank());
		
		// onBackPressed does nothing until this line runs.
		ready = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Resumes BGM unless a result was just handled, redraws the option icons and reloads the list
     * if a refresh was requested. It can open the event charge popup or the shop, and it refreshes
     * points and scores.
     */
    @Override
	protected void onResume()
    {
        super.onResume();
        
		// The flag is cleared here, so exactly one resume is skipped after a result.
		if( !returningFromResult )
			BgmPlayer.getInstance().resume();
		else
			returningFromResult = false;
		
        // Speed 0 to 3 maps to the x1 to x4 icons; any other value shows x1, as the random and
        // fade icons fall back to off below.
        switch( GameConstants.speedOption )
        {
            case 0:
            	optionSpeedIcon.setImageResource(R.drawable.ef_speed_x1);
                break;

            case 1:
            	optionSpeedIcon.setImageResource(R.drawable.ef_speed_x2);
                break;

            case 2:
            	optionSpeedIcon.setImageResource(R.drawable.ef_speed_x3);
                break;

            case 3:
            	optionSpeedIcon.setImageResource(R.drawable.ef_speed_x4);
                break;
            default:
            	optionSpeedIcon.setImageResource(R.drawable.ef_speed_x1);
            	break;
        }

        switch( GameConstants.randomOption )
        {
        case 0:
        	optionRandomIcon.setImageResource(R.drawable.ef_off);
        	break;
        case 1:
        	optionRandomIcon.setImageResource(R.drawable.ef_random_m);
            break;
            
        case 2:
        	optionRandomIcon.setImageResource(R.drawable.ef_random_r);
        	break;
        default:
        	optionRandomIcon.setImageResource(R.drawable.ef_off);
        }

		optionFadeIcon = (ImageView) findViewById(R.id.GameOptionFade);

		switch (GameConstants.fadeOption) {
		case 0:
			optionFadeIcon.setImageResource(R.drawable.ef_off);
			break;
		case 1:
			optionFadeIcon.setImageResource(R.drawable.ef_fade_in);
			break;
		case 2:
			optionFadeIcon.setImageResource(R.drawable.ef_fade_out);
			break;
		case 3:
			optionFadeIcon.setImageResource(R.drawable.ef_fade_b);
			break;
		default:
			optionFadeIcon.setImageResource(R.drawable.ef_off);
			break;
		}
		
		// The refresh extra is removed before reloading, so each request reloads the list once.
		Object onBackObj = IntentManager.getInstance().getExtra("refreshMusicSelect");
		if (onBackObj != null) {
			IntentManager.getInstance().removeExtra("refreshMusicSelect");
			loadSongList(false);
		}
		
		// The extra is removed on every resume. The charge popup (request 8) opens only when the
		// last event song has no plays left and its track is premium and unregistered.
		onBackObj = IntentManager.getInstance().getExtra("ShowEventPurchasePoup");
		IntentManager.getInstance().removeExtra("ShowEventPurchasePoup"); // once per event play
		if (onBackObj != null && GameConstants.eventStats != null && GameConstants.eventStats.playsLeft <= 0) {
			TrackItem track = TrackManager.getInstance().getItem(GameConstants.eventStats.tiid);
			if (track.isPremium() && !track.isRegistered()) {
				IntentManager.getInstance().putExtra("ShopDirectMode", 1);
				IntentManager.getInstance().startForResult(this, "PopupEventChargeView", 8);
			}
		}
		
		// Clears busy so the buttons work again after returning from another screen.
		busy = false;
		topBar.refreshPoints();
		
		int totalScore = HighScore.getInstance(getApplication()).getTotalScore();
		totalTopView.setTotalScore(totalScore);
		
		LeaderboardManager lbm = LeaderboardManager.getInstance();
		totalTopView.setTotalRanking(lbm.getRank(), lbm.getPreviousRank());
		
		// A "ShowShop" request opens the shop with request 3000, as long as the "OpenShop" record
		// could be added.
		String isShouldOpenShop = (String) IntentManager.getInstance().getExtra("ShowShop");
		if (isShouldOpenShop == "YES") {
			boolean opened = CacheTable.addRecord("OpenShop",
					"SingleMusicView");
			if (opened) {
				IntentManager.getInstance().putExtra("PremiumBadgeBaseView", this);
				IntentManager.getInstance().startForResult(this, "PopupShopView",
						3000);
			}
		}
    }

	/**
	 * BGM resumes here only when it is enabled and no result is being handled.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (SingleSongView.bgmEnabled && !returningFromResult)
			BgmPlayer.getInstance().resume();
	}

}
