/*
 * Shows the song list for nonstop mode. onCreate builds the screen and starts a daemon thread that
 * runs loadSongs, and a main-thread handler then attaches SongListAdapter. songList holds
 * frontSongs, then backSongs, then every downloaded track sorted by level, and getView compares a
 * row's position with the two front sizes to choose its header, background and badges. A
 * MusicViewLock record in CacheTable blocks clicks, touches and back navigation until loading
 * ends. Tapping a row appends a nonstop record and opens a track popup, and onActivityResult
 * chains that popup, the song view, the shop and the start of the run.
 */
package co.kr.tortara.tapsonic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.model.result.TrackFilter;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.model.result.TrackView;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.BgmPlayer;
import co.kr.tortara.util.CacheTable;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SharedHolder;
import co.kr.tortara.util.SoundPlayer;

import com.cauly.android.ad.AdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NonstopMusicView extends BaseActivity implements com.cauly.android.ad.h {

	/**
	 * Sets the price badges on one row. A coupon of 0 shows only the free icon. Otherwise points
	 * are shown unless the track is both premium and registered, and the P or B premium icon
	 * reflects the registered flag.
	 */
	public static void updateMusicPoint(ItemHolder itemHolder, boolean registered, int coupon, boolean isPremium) {
		ItemHolder.ItemViews itemView = itemHolder.trackViews;
		if(coupon==0){
			itemView.musicPointIcon.setVisibility(View.GONE);
			itemView.pointText.setVisibility(View.GONE);
			itemView.freeIcon.setVisibility(View.VISIBLE);
			itemView.premiumPIcon.setVisibility(View.GONE);
			itemView.premiumBIcon.setVisibility(View.GONE);
		} else {
			itemView.freeIcon.setVisibility(View.GONE);
			itemView.musicPointIcon.setVisibility(View.GONE);
			itemView.pointText.setVisibility(View.GONE);

			// Points are shown for non-premium tracks and for premium tracks that are not
			// registered; a registered premium track shows only the P icon.
			if(!isPremium || !registered) {
				itemView.musicPointIcon.setVisibility(View.VISIBLE);
				itemView.pointText.setVisibility(View.VISIBLE);
				itemView.pointText.setText(Integer.toString(coupon));

				// The point cost is bright when the user's coupon count covers it. For example, a
				// cost of 3 with 2 coupons picks the off icon and grey text.
				if(ApiClient.getInstance().getCouponCount() >= coupon) {
					itemView.musicPointIcon.setImageResource(R.drawable.ms_mark_musicpoint);
					itemView.pointText.setTextColor(Color.rgb(255, 255, 255));
				} else {
					itemView.musicPointIcon.setImageResource(R.drawable.ms_mark_musicpoint_off);
					itemView.pointText.setTextColor(Color.rgb(153, 153, 153));
				}
			}

			// Both premium icons stay hidden for non-premium tracks, because each needs isPremium.
			itemView.premiumPIcon.setVisibility(isPremium && registered ? View.VISIBLE : View.GONE);
			itemView.premiumBIcon.setVisibility(isPremium && !registered ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Caches the row's child views so getView can reuse a recycled row through its tag without
	 * calling findViewById again.
	 */
	private final class ItemHolder {

		private View itemView;
		DifficultyViews diffViews;
		ItemViews trackViews;

		ItemHolder(View view) {
			this.itemView = view;
			this.diffViews = new DifficultyViews(itemView.findViewById(R.id.MusicListHeader));
			// ItemViews reads the outer itemView in its constructor, so it must be built after
			// itemView is assigned.
			this.trackViews = new ItemViews();
		}

		/**
		 * Views of the section header shown above a row: its root, the bar image and twelve level
		 * slots.
		 */
		final class DifficultyViews {

			View rootView;
			ImageView patternIcon;
			ImageView[] difficultyIcons;

			DifficultyViews(View rootView) {
				this.rootView = rootView;
				this.patternIcon = (ImageView)rootView.findViewById(R.id.MusicListPattern);
				// The array has twelve slots, so a level passed to updateDifficultyBars must be at
				// most 12.
				this.difficultyIcons = new ImageView[12];
				this.difficultyIcons[0] = (ImageView)rootView.findViewById(R.id.MusicListDiff0);
				this.difficultyIcons[1] = (ImageView)rootView.findViewById(R.id.MusicListDiff1);
				this.difficultyIcons[2] = (ImageView)rootView.findViewById(R.id.MusicListDiff2);
				this.difficultyIcons[3] = (ImageView)rootView.findViewById(R.id.MusicListDiff3);
				this.difficultyIcons[4] = (ImageView)rootView.findViewById(R.id.MusicListDiff4);
				this.difficultyIcons[5] = (ImageView)rootView.findViewById(R.id.MusicListDiff5);
				this.difficultyIcons[6] = (ImageView)rootView.findViewById(R.id.MusicListDiff6);
				this.difficultyIcons[7] = (ImageView)rootView.findViewById(R.id.MusicListDiff7);
				this.difficultyIcons[8] = (ImageView)rootView.findViewById(R.id.MusicListDiff8);
				this.difficultyIcons[9] = (ImageView)rootView.findViewById(R.id.MusicListDiff9);
				this.difficultyIcons[10] = (ImageView)rootView.findViewById(R.id.MusicListDiff10);
				this.difficultyIcons[11] = (ImageView)rootView.findViewById(R.id.MusicListDiff11);
			}
		}

		final class ItemViews {

			ImageView backgroundImage;
			ImageView albumImage;
			TextView titleText;
			TextView artistText;

			ImageView musicPointIcon;
			TextView pointText;
			ImageView freeIcon;
			ImageView premiumPIcon;
			ImageView premiumBIcon;

			ImageView newIcon;

			/**
			 * Looks up the row's views from the enclosing holder's itemView.
			 */
			ItemViews() {
				this.backgroundImage = (ImageView)itemView.findViewById(R.id.MusicListBackground);
				this.albumImage = (ImageView)itemView.findViewById(R.id.MusicListAlbum);
				this.titleText = (TextView)itemView.findViewById(R.id.MusicListTitle);
				this.artistText = (TextView)itemView.findViewById(R.id.MusicListArtist);

				this.musicPointIcon = (ImageView)itemView.findViewById(R.id.TrackMusicPoint);
				this.pointText = (TextView)itemView.findViewById(R.id.TrackPoint);
				this.freeIcon = (ImageView)itemView.findViewById(R.id.TrackMusicFree);
				this.premiumPIcon = (ImageView)itemView.findViewById(R.id.TrackMusicPremiumP);
				this.premiumBIcon = (ImageView)itemView.findViewById(R.id.TrackMusicPremiumB);
				this.newIcon = (ImageView)itemView.findViewById(R.id.TrackNew);
			}
		}
	}

	/**
	 * Shows a row's section header. bComp false gives the new-song bar, bComp with bFree gives the
	 * free-song bar, and otherwise the difficulty bar shows `difficulty` level slots. getView
	 * hides the slots first, so slots above the level stay hidden.
	 */
	private static void updateDifficultyBars(ItemHolder itemHolder, boolean bComp, boolean bFree, int difficulty) {
		itemHolder.diffViews.rootView.setVisibility(View.VISIBLE);

		ImageView header = itemHolder.diffViews.patternIcon;
		if(header!=null){
			if(!bComp) {
				header.setVisibility(View.VISIBLE);
				header.setImageResource(R.drawable.ms_newsong_bar);
			} else if(bFree) {
				header.setVisibility(View.VISIBLE);
				header.setImageResource(R.drawable.ms_freesong_bar);
			} else {
				header.setVisibility(View.VISIBLE);
				header.setImageResource(R.drawable.ms_difficulty_bar);

				// Fills slots 0 to difficulty-1, so a level of 0 shows none.
				for(int i = 0; i < difficulty; i++) {
					itemHolder.diffViews.difficultyIcons[i].setVisibility(View.VISIBLE);
					ImageView icon = itemHolder.diffViews.difficultyIcons[i];
					// Every filled slot shares one colour band from the level: 1-3, 4-6, 7-9, and
					// 10 or more. A level of 5 fills five slots with the second band.
					if(difficulty<=3)
						icon.setImageResource(R.drawable.difficulty_bar_01_non);
					else if (3<difficulty && difficulty<=6)
						icon.setImageResource(R.drawable.difficulty_bar_02_non);
					else if (6<difficulty && difficulty<=9)
						icon.setImageResource(R.drawable.difficulty_bar_03_non);
					else
						icon.setImageResource(R.drawable.difficulty_bar_04_non);

				}
			}
		}


	}

	/**
	 * Adapter over the outer songList; it reads frontSongs and backSongs to place section headers,
	 * so all three lists must be set before it is attached.
	 */
	private final class SongListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public SongListAdapter(Application app) {
			inflater = (LayoutInflater)app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			return songList.size();
		}

		@Override
		public final Object getItem(int position) {
			return songList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup parent) {
			// A position past the list end returns the given view unchanged, which may be null.
			if (position < songList.size()) {
				ItemHolder holder;

				// Rows are inflated only when no recycled view is offered; a recycled view already
				// holds its ItemHolder in its tag.
				if (view == null) {
					view = inflater.inflate(R.layout.nonstop_music_list, null);
					holder = new ItemHolder(view);
					view.setTag(holder);
				} else {
					holder = (ItemHolder)view.getTag();
				}

				TrackItem track = songList.get(position);

				if (track != null) {

					boolean registered = track.isRegistered();
					// init difficulty slots
					holder.diffViews.rootView.setVisibility(View.GONE);
					// Recycled rows can carry a header from an earlier position, so the header and
					// all slots are hidden before deciding again.
					for (ImageView icon : holder.diffViews.difficultyIcons) {
						icon.setVisibility(View.GONE);
					}

					// Sections: row 0 gets the new-song header when frontSongs is not empty; row
					// frontSongs.size() starts the free section; from
					// frontSongs.size()+backSongs.size() on, a level header appears at the first
					// row and wherever the level differs from the row above. With 2 front and 3
					// back songs, row 0 is new, row 2 is free and row 5 starts the levels. With no
					// front songs, row 0 gets the free header.
					if(position == 0 && frontSongs.size()>0){
						// new songs
						updateDifficultyBars(holder, false, false, 0);
					} else if(frontSongs.size() == position) {
						// free songs
						updateDifficultyBars(holder, true, true, track.getSlot().getLevel());
					} else if ( !(frontSongs.size()+backSongs.size() > position) ) {
						// difficulty songs
						if(frontSongs.size()+backSongs.size() == position || songList.get(position-1).getSlot().getLevel() != songList.get(position).getSlot().getLevel() ) {
							updateDifficultyBars(holder, true, false, track.getSlot().getLevel());
						}
					}

					ImageView bg = holder.trackViews.backgroundImage;
					// Registered premium tracks use the purchased background in every section. The
					// front and back rows use a per-mode background. A difficulty outside 1-3
					// leaves the recycled image unchanged.
					if(track.isPremium() && registered){
						// purchased songs
						bg.setImageResource(R.drawable.selectmusic_btn_list_purcha_p);
					} else if(position < frontSongs.size()+backSongs.size()){
						// new and free songs
						switch(GameConstants.difficulty){
							case 1:
								bg.setImageResource( track.isPremium() ? R.drawable.selectmusic_btn_list_free_basic_p : R.drawable.selectmusic_btn_list_free_basic  );
								break;
							case 2:
								bg.setImageResource( track.isPremium() ? R.drawable.selectmusic_btn_list_free_pro_p : R.drawable.selectmusic_btn_list_free_pro  );
								break;
							case 3:
								bg.setImageResource( track.isPremium() ? R.drawable.selectmusic_btn_list_free_legend_p : R.drawable.selectmusic_btn_list_free_legend  );
								break;
						}
					} else {
						// difficulty songs
						bg.setImageResource( track.isPremium() ? R.drawable.selectmusic_btn_list_npurcha_p : R.drawable.selectmusic_btn_list_first_nonstop);
					}

					if(songList.size() > position) {
						holder.trackViews.newIcon.setVisibility(songList.get(position).isNew() ? View.VISIBLE : View.GONE);
					}

					ImageView image = holder.trackViews.albumImage;

					// The thumbnail is read from the bundled asset "thumbnails/<trackMap>.jpg"
					// first.
					AssetManager mng = getAssets();
					BufferedInputStream inputStream = null;

					try {
						String imageFile = songList.get(position).getTrackMap();
						inputStream = new BufferedInputStream(mng.open("thumbnails/" + imageFile + ".jpg"));
						image.setImageBitmap(BitmapFactory.decodeStream(inputStream));
						inputStream.close();

					} catch (IOException e) {
						// no bundled thumbnail: load it from the track's thumbnail URL
						SharedHolder.getInstance().store.loadImage(songList.get(position).getImageThumbUrl(), image);
					}

					if(songList.size() > position) {
						TextView titleText = holder.trackViews.titleText;
						if(titleText != null) {
							titleText.setText(songList.get(position).getTrackName());
							titleText.setTextColor(Color.rgb(255, 255, 255));
						}
						TextView artistText = holder.trackViews.artistText;
						if(artistText != null) {
							artistText.setText(songList.get(position).getArtistName());
						}
					}

					// Badges are set last from the track's slot coupon cost and its flags.
					updateMusicPoint(holder, registered, track.getSlot().getCoupon(), track.isPremium());
				}
			}
			return view;
		}
	}

	/**
	 * Also sets enabledFlag to false, and pauses the background music only while the song view's
	 * music flag is set.
	 */
	@Override
	public final void scheduleTimeout(boolean bWithLoading) {
    	enabledFlag = false;
    	super.scheduleTimeout(bWithLoading);
    	if(NonstopSongView.bgmPlaying) {
    		BgmPlayer.getInstance().pause();
    	}
	}

	/**
	 * Resumes the background music under the same flag that scheduleTimeout used to pause it.
	 */
	@Override
	public final void cancelTimeout(boolean bWithLoading) {
    	super.cancelTimeout(bWithLoading);
    	if(NonstopSongView.bgmPlaying) {
    		BgmPlayer.getInstance().resume();
    	}
	}

	/**
	 * On first focus it plays a sound and starts the green LED animation in the layout's
	 * background.
	 */
	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();

		SoundPlayer.getInstance(getApplication()).playSound(6);
		ImageView leftLed =  (ImageView)findViewById(R.id.common_led);
		leftLed.setBackgroundResource(R.anim.led_green);
		((AnimationDrawable)leftLed.getBackground()).start();
	}

	/**
	 * songList is the adapter's data; frontSongs and backSongs are only kept to measure the two
	 * front sections. All three are filled by the loader thread and cleared in onDestroy.
	 */
	private ArrayList<TrackItem> songList;
	private ArrayList<TrackItem> backSongs;
	private ArrayList<TrackItem> frontSongs;

	private Handler handler;
	private ListView songListView;

	private ImageView speedIcon;
	private ImageView randomIcon;
	private ImageView fadeIcon;
	private CommonTopBar topBar;
	private AdView adView;
	private com.cauly.android.ad.g adController;

    /**
     * Values of GameConstants.difficulty, used to pick the header image.
     */
    final int modeOne   = 1;
    final int modeTwo   = 2;
    final int modeThree = 3;
	
	/**
	 * Resets the game state, locks input with MusicViewLock and builds the screen. The song list
	 * is loaded on a background thread and attached later through the handler. Any exception while
	 * setting up the views leaves the screen through onBackPressed.
	 */
	public void onCreate(Bundle savedInstanceState) {
		GameConstants.gameRunning = false;
		System.gc();
		BgmPlayer.getInstance().resume();

		// The lock is added before loading begins, and the loader thread removes it when it ends.
		CacheTable.addRecord("MusicViewLock", "NonstopMusicView");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nonstop_music_view);

        final RelativeLayout layout = (RelativeLayout)findViewById(R.id.CommonTopViewParent) ;
        topBar = new CommonTopBar( this, CommonTopBar.TopBarStyle.FullSize);
        layout.addView(topBar);

		// With ads on and the "pp_local" setting equal to "KR", an ad view from the ad library is
		// placed at the bottom of the ad container with this activity as its listener; any other
		// locale gets AdBannerBuilder's banner.
		if (GameConstants.showAd) {
			if(EnvConfig.getString("pp_local").equals("KR")) {
				adController = new com.cauly.android.ad.g();
				adController.a();
				adController.a("6w9e8Ddo", "cpc", "all", "all", "off", "default", "no", 30, true);

				adView = new AdView(NonstopMusicView.this);

				final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adView.setVisibility(View.VISIBLE);
				adView.setAdListener(this);
				((RelativeLayout)findViewById(R.id.adview)).addView(adView, layoutParam);
			} else {
				((RelativeLayout)findViewById(R.id.adview)).addView(AdBannerBuilder.create(this));
			}
		}

		try {
			ImageButton backBtn = (ImageButton)findViewById(R.id.NonstopMusicBackBtn);
			backBtn.setOnClickListener(clickListener);
			backBtn.setOnTouchListener(touchListener);
			ImageButton optBtn = (ImageButton)findViewById(R.id.GameOptionBtn);
			optBtn.setOnClickListener(clickListener);
			optBtn.setOnTouchListener(touchListener);

			// Three images per line count, in the order mode one, mode two, any other mode. For
			// example, 5 lines in mode two picks index 4.
			int lineIds[] = new int[] { R.drawable.ms_bar_4b, R.drawable.ms_bar_4p, R.drawable.ms_bar_4l,  R.drawable.ms_bar_5b, R.drawable.ms_bar_5p, R.drawable.ms_bar_5l,  R.drawable.ms_bar_6b, R.drawable.ms_bar_6p, R.drawable.ms_bar_6l};

			ImageView headerImage = (ImageView)findViewById(R.id.NonstopMusicListHeader);
			// Line counts other than 4, 5 or 6 leave the header image unchanged.
			switch(GameConstants.lineCount){
				case 4: headerImage.setImageResource(GameConstants.difficulty==modeOne ? lineIds[0] : ( GameConstants.difficulty==modeTwo ? lineIds[1] : lineIds[2] ) ); break;
				case 5: headerImage.setImageResource(GameConstants.difficulty==modeOne ? lineIds[3] : ( GameConstants.difficulty==modeTwo ? lineIds[4] : lineIds[5] ) ); break;
				case 6: headerImage.setImageResource(GameConstants.difficulty==modeOne ? lineIds[6] : ( GameConstants.difficulty==modeTwo ? lineIds[7] : lineIds[8] ) ); break;
			}

			topBar.refreshPoints();

			speedIcon = (ImageView)findViewById(R.id.GameOptionSpeed);
			randomIcon = (ImageView)findViewById(R.id.GameOptionRandom);
			fadeIcon = (ImageView)findViewById(R.id.GameOptionFade);

			// Saved options are copied into GameConstants; onResume later draws the option icons
			// from these values.
			GameConstants.speedOption = AppContext.getInstance().getSpeedOption(getApplication());
			GameConstants.randomOption = AppContext.getInstance().getRandomOption(getApplication());
			GameConstants.fadeOption = AppContext.getInstance().getFadeOption(getApplication());
			int selectSlot = AppContext.getInstance().loadSelectSlot(getApplication());
			int gcLevel = AppContext.getInstance().loadGcLevel(getApplication());

			GameConstants.selectSlot = selectSlot;
			GameConstants.gcLevel = gcLevel;
			GameConstants.firstItem = AppContext.getInstance().loadExtraOption1(getApplication());
			GameConstants.secondItem = AppContext.getInstance().loadExtraOption2(getApplication());
			GameConstants.thirdItem = AppContext.getInstance().loadExtraOption3(getApplication());

			// Badge
			int badgeCount = GameConstants.shopBadgeCount;

			View badgeLayout = findViewById(R.id.Badge);

			// A shop badge count of 0 hides the badge; any other value shows the count as text.
			if(badgeCount!=0){
				badgeLayout.setVisibility(View.VISIBLE);
				TextView t = (TextView)badgeLayout.findViewById(R.id.BadgeCount);
				t.setText(String.format("%d", badgeCount));
			} else {
				badgeLayout.setVisibility(View.INVISIBLE);
			}

			GameConstants.popupShowing = false;
			GameConstants.nonstopStage = 1;

		} catch (Exception e) {
			onBackPressed();
		}

		// Created on the main thread, so handleMessage runs there. It attaches the adapter once
		// the loader has filled the lists, scrolls back to the last selected row, and hides the
		// progress bar.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					songListView = (ListView)findViewById(R.id.NonstopMusicList);
					songListView.setAdapter(new SongListAdapter(getApplication()));
					songListView.setTextFilterEnabled(true);
					songListView.setOnItemClickListener(itemClickListener);
					songListView.setSelection(GameConstants.selectedListPosition);

				} catch (Exception e) {
					onBackPressed();
				}

				ProgressBar p = (ProgressBar)findViewById(R.id.NonstopMusicProgress);
				p.setVisibility(View.INVISIBLE);
			}
		};

		// Loads the songs off the main thread and then signals the handler. The lock is removed
		// only after the message is sent, so input stays blocked until the adapter is about to be
		// attached.
		Thread thread = new Thread() {
			public final void run() {
				loadSongs();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}

				CacheTable.removeRecord("MusicViewLock");
			}
		};

		// A daemon thread does not keep the process alive after loading ends.
		thread.setDaemon(true);
		thread.start();

		try {

			ImageView headerImage = (ImageView)findViewById(R.id.GameOptionLine);
			switch(GameConstants.lineCount){
				case 4: headerImage.setImageResource(R.drawable.selectmusic_left_lines4); break;
				case 5: headerImage.setImageResource(R.drawable.selectmusic_left_lines5); break;
				case 6: headerImage.setImageResource(R.drawable.selectmusic_left_lines6); break;
			}
		} catch (Exception e) {
			onBackPressed();
		}

		// The spinner is shown here, and the handler hides it after the list is attached.
		ProgressBar p = (ProgressBar)findViewById(R.id.NonstopMusicProgress);
		p.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Ignores taps while MusicViewLock exists. The option button opens the option popup with
	 * request code 1, and the back button takes the back path.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (CacheTable.getRecord("MusicViewLock") != null) return;

			switch (v.getId()) {
				case R.id.GameOptionBtn:
					SoundPlayer.getInstance(getApplication()).playSound(0);
					IntentManager.getInstance().startForResult(NonstopMusicView.this, "GameOptionPopup", 1);
					break;
				case R.id.NonstopMusicBackBtn:
					onBackPressed();
					break;
			}
		}
	};
	
	/**
	 * Gives pressed feedback: dims the option button or swaps the back image on press, and
	 * restores it on release. Returning false lets the click listener still receive the tap.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public final boolean onTouch(View v, MotionEvent m) {
			if (CacheTable.getRecord("MusicViewLock") != null) return false;
			
			if (m.getAction() == MotionEvent.ACTION_DOWN) {
				switch(v.getId()) {
				case R.id.GameOptionBtn:
					ImageButton optionButton = (ImageButton)findViewById(v.getId());
					optionButton.setAlpha(120);
					break;
				case R.id.NonstopMusicBackBtn:
					ImageButton ibn = (ImageButton)findViewById(v.getId());
					ibn.setImageResource(R.drawable.common_btn_back_pr);
				}
			} else if (m.getAction() == MotionEvent.ACTION_UP) {
				switch(v.getId()) {
				case R.id.GameOptionBtn:
					ImageButton optionButton = (ImageButton)findViewById(v.getId());
					optionButton.setAlpha(255);
					break;
				case R.id.NonstopMusicBackBtn:
					ImageButton ibn = (ImageButton)findViewById(v.getId());
					ibn.setImageResource(R.drawable.common_btn_back_nm);
				}
			}
			return false;
		}
	};

	/**
	 * Stores the tapped position and track id, adds a nonstop record for the track, and opens the
	 * track popup with request code 2. Exceptions are swallowed, so a failed tap does nothing.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(final AdapterView<?> parent, View v, int position, long id) {

			ItemHolder holder = (ItemHolder)v.getTag();
			// The premium flag comes from the row's P icon. updateMusicPoint shows that icon only
			// for premium, registered tracks with a nonzero coupon cost, so other tracks are
			// recorded as not premium.
			boolean isPremium = (holder.trackViews.premiumPIcon.getVisibility()==View.VISIBLE);

			GameConstants.selectedListPosition = position;

			try {
				SoundPlayer.getInstance(getApplication()).playSound(0);
				TrackItem selectedTrack = songList.get(position);
				TrackView tv = selectedTrack.getSlot();
				GameConstants.trackId = selectedTrack.getTiId();
				// A record is appended on every click; the popup drops it again when cancelled.
				GameConstants.nonstopRecords.add(new GameConstants.NonstopRecord(Integer.valueOf(selectedTrack.getTiId()),Integer.valueOf(tv.getPatternInstanceId()), Integer.valueOf(GameConstants.difficulty), isPremium ));
				IntentManager.getInstance().startForResult(NonstopMusicView.this, "NonstopTrackPopup", 2);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Runs on the loader thread. It keeps the serviced tracks that are downloaded, then builds
	 * songList as frontSongs, then backSongs, then the downloaded tracks in level order. It
	 * returns false when all three lists are empty, and true otherwise, including after a
	 * swallowed exception.
	 */
	private boolean loadSongs() {

		try {
			ArrayList<TrackItem> allTracks = TrackManager.getInstance().getServiced();
			ArrayList<TrackItem> dloadedTracks = new ArrayList<TrackItem>();

			for(TrackItem track : allTracks) {
				if(track.isDownloaded()) {
					dloadedTracks.add(track);
				}
			}

			songList = dloadedTracks;

			// Both filters read the unsorted downloaded list, so their tracks keep the service
			// order.
			backSongs = TrackFilter.filterComplete(songList);

			frontSongs = TrackFilter.filterPremiumIncomplete(songList);
			
			// Prepending backSongs before frontSongs, both at index 0, leaves frontSongs first.
			// With downloaded levels [2,1] it gives front, back, then the tracks at levels 1 and
			// 2.
			if(songList != null && songList.size() + backSongs.size() + frontSongs.size() != 0 ){
				sortSongsByLevel();
				songList.addAll(0, backSongs);
				songList.addAll(0, frontSongs);
			} else {
				return false;
			}

		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Rebuilds songList bucketed by level from 1 up to the highest level, keeping the input order
	 * within a level. Levels [3,1,3,2] become [1,2,3,3]. Tracks with a level below 1 are left out.
	 */
	private void sortSongsByLevel() {

		int maxDifficultyLevel = 0;
		
		for(int k=0; k<songList.size(); k++){
			if(songList.get(k).getSlot().getLevel() > maxDifficultyLevel) 
				maxDifficultyLevel = songList.get(k).getSlot().getLevel();
		}

		@SuppressWarnings("unchecked")
		ArrayList<TrackItem> sorted = (ArrayList<TrackItem>)songList.clone();
		songList.clear();
		
		// Scans the whole copy once per level, so the cost grows with the highest level times the
		// list size.
		for(int i=1; i<=maxDifficultyLevel; i++){
			for(int j=0; j<sorted.size(); j++){
				if(sorted.get(j).getSlot().getLevel() == i ){
					songList.add(sorted.get(j));
				}
			}
		}

		sorted.clear();
	}

	/**
	 * Clears and releases the three lists, and calls b() on the ad view only on the "KR" path that
	 * created it.
	 */
	@Override
	protected void onDestroy() {
		if(null != backSongs) {
			backSongs.clear();
			backSongs = null;
		}

		if(null != frontSongs) {
			frontSongs.clear();
			frontSongs = null;
		}

		if(null != songList) {
			songList.clear();
			songList = null;
		}
		if(EnvConfig.getString("pp_local").equals("KR")) {
			if(adView != null) {
				adView.b();
			}
		}
		super.onDestroy();		
	}

	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Redraws the option icons from GameConstants each time the screen returns, since the option
	 * popup can change them. Values outside the known cases fall back to x1 speed or off.
	 */
	protected void onResume() {
		super.onResume();
		
		// NonstopClear is set by back navigation, by song view result 101 or by the run's result. It
		// resets the nonstop state on return, once.
		if(IntentManager.getInstance().getValue("NonstopClear") != null) {
			IntentManager.getInstance().removeExtra("NonstopClear");
			GameConstants.resetNonstop();
		}
		
		// Speed options 0 to 3 map to the x1 to x4 icons.
		switch(GameConstants.speedOption) {
			case 0:
				speedIcon.setImageResource(R.drawable.ef_speed_x1);
				break;
			case 1:
				speedIcon.setImageResource(R.drawable.ef_speed_x2);
				break;
			case 2:
				speedIcon.setImageResource(R.drawable.ef_speed_x3);
				break;
			case 3:
				speedIcon.setImageResource(R.drawable.ef_speed_x4);
				break;
			default :
				speedIcon.setImageResource(R.drawable.ef_speed_x1);
				break;
		}
		
		switch(GameConstants.randomOption) {
			case 0:
				randomIcon.setImageResource(R.drawable.ef_off);
				break;	
			case 1:
				randomIcon.setImageResource(R.drawable.ef_random_m);
				break;
			case 2:
				randomIcon.setImageResource(R.drawable.ef_random_r);
				break;
			default :
				randomIcon.setImageResource(R.drawable.ef_off);
				break;
		}
		
		fadeIcon = (ImageView)findViewById(R.id.GameOptionFade);
		
		switch(GameConstants.fadeOption) {
			case 0:
				fadeIcon.setImageResource(R.drawable.ef_off);
				break;	
			case 1:	
				fadeIcon.setImageResource(R.drawable.ef_fade_in);
				break;	
			case 2:
				fadeIcon.setImageResource(R.drawable.ef_fade_out);
				break;	
			case 3:
				fadeIcon.setImageResource(R.drawable.ef_fade_b);
				break;
			default : 
				fadeIcon.setImageResource(R.drawable.ef_off);
				break;
		}
		
		topBar.refreshPoints();
	}
	
	/**
	 * Back is ignored while songs are loading. Otherwise it flags a nonstop reset, passes the line
	 * count to the line view, opens it and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (CacheTable.getRecord("MusicViewLock") != null) return;

		// The next onResume that sees this key calls resetNonstop once and removes the key.
		IntentManager.getInstance().putInt("NonstopClear", 1);

		SoundPlayer.getInstance(getApplication()).playSound(2);
		IntentManager.getInstance().putInt("LineView", GameConstants.lineCount);
		IntentManager.getInstance().start(this, "NonstopLineView");
		IntentManager.getInstance().finishView(this);
	}
	
	@Override
	public final void a() { }
	
	/**
	 * Replaces the ad view's content with AdBannerBuilder's banner while ads stay enabled.
	 */
	@Override
	public final void c() {
		adView.removeAllViews();
		if (GameConstants.showAd) {
			((RelativeLayout)findViewById(R.id.adview)).addView(AdBannerBuilder.create(this));
		}
	}

	/**
	 * Pauses the music with a delay only on the first call; later calls while finishing skip it.
	 */
	@Override
	public void finish() {
		if(!isFinishing()) {
    		BgmPlayer.getInstance().pauseDelayed();
		}
		super.finish();
	}

    /**
     * Request 2 is the track popup, request 3 is the song view and request 3000 is the shop.
     * Request 2 opens the song view on OK (-1) and opens the shop on result 3. Request 3 starts
     * the run on OK, or resumes the music on any other result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);    
    	
    	switch (requestCode) {
    	case 2:
    		switch (resultCode) {
				case -1:
					openSongView();
					break;
				case 3:
		        	topBar.refreshPoints();
		        	SoundPlayer.getInstance(getApplication()).playSound(0);
		        	IntentManager.getInstance().setCaller("PremiumBadgeBaseView", this);
		        	IntentManager.getInstance().startForResult(this, "PopupShopView", 3000);
					break;
    		}
    		break;
    	case 3:
    		switch (resultCode) {
		    	case -1:
					// OK from the song view starts a run: scores, combo and life gauge are reset,
					// life is set to 100, and the best score for this line count is loaded before
					// going through the bridge screen.
					GameConstants.gameMode = 1;
					GameConstants.nonstopCount = 0;
					GameConstants.lifeGauge = 100;
					GameConstants.totalScore = 0;
					GameConstants.lastCombo = 0;
					PlaySettings.maxCombo = 0;

					PlaySettings.reset();
					// The key carries the line count, for example "HighScore_Nonstop4". The stored
					// score must parse as an integer, or parseInt throws here.
					String scoreKey = "HighScore_Nonstop"+Integer.toString(GameConstants.lineCount);
					HighScoreStore.getInstance();
					String score = HighScoreStore.loadScore(getApplication(), scoreKey);
					GameConstants.bestScore = Integer.parseInt(score);

					GameConstants.nextView = "InGameView";
					IntentManager.getInstance().start(this, "InGameBridgeView");
					IntentManager.getInstance().finishView(this);
					break;
		    	default:
		    		BgmPlayer.getInstance().resume();
		    		// Result 100 reopens the song view. Result 101 flags a nonstop reset for the
		    		// next onResume.
		    		switch (resultCode) {
						case 100:
							openSongView();
							break;
						case 101:
							IntentManager.getInstance().putInt("NonstopClear", 1);
							break;
		    		}
		    		break;
    		}
    		break;
		// Returning from the shop refreshes the points shown in the top bar.
		case 3000:
			topBar.refreshPoints();
			break;
    	}
    }

    /**
     * Pauses the music with a delay and opens the song view with request code 3, which
     * onActivityResult handles.
     */
    private void openSongView() {
    	BgmPlayer.getInstance().pauseDelayed();
    	IntentManager.getInstance().startForResult(this, "NonstopSongView", 3);
    }
}
