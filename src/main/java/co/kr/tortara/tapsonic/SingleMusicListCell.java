/*
 * A reusable list row that inflates one layout holding every kind of music-list row. On each
 * setInfo call it shows only the section that fits the given MusicItem: a no-play or no-purchase
 * notice, a section header, an image footer, a song row, the sort-tab row or a data background.
 * The constructor looks up every view once and keeps it in fields, so setInfo only changes text,
 * images and visibility. Song rows are driven by the item's tags, grade, price and pattern level,
 * and the thumbnail comes from bundled assets or else from the shared image store. Tab listeners
 * are attached separately through setTabListener, and each tab icon carries the SortTabs object in
 * its tag.
 */
package co.kr.tortara.tapsonic;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.ItemType;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.MusicItem;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.SortTabs;
import co.kr.tortara.tapsonic.musiclist.MusicListManager.SortTabs.TabLabel;
import co.kr.tortara.util.SharedHolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SingleMusicListCell extends RelativeLayout {

	//MusicListManager- 현재 표시되는 musicItem 의 musicID
	private int musicId;
	
    Context context = null;
    Application application = null;
    AssetManager assetManager = null;
	
	private RelativeLayout headerLayout = null;
	private RelativeLayout footerLayout = null;

	private RelativeLayout bodyLayout = null;
	private RelativeLayout tabLayout = null;
	private RelativeLayout noPurchasedLayout = null;
	private RelativeLayout noPlayLayout = null;
	
	private ImageView dataBackground = null;
	
	private ImageView listBackground = null;
	private ImageView rankImage = null;
	private ImageView newImage = null;
	public ImageView buyButtonPrimary = null;
	public ImageView buyButtonSecondary = null;
	public ImageButton shopButton = null;
	private ImageView premiumImage = null;
	private ImageView freeImage = null;
	private ImageView eventImage = null;
	private ImageView pointFrontImage = null;
	private ImageView pointRearImage = null;
	private ImageView lockImage = null;
	private ImageView downImage = null;
	
	private ImageView highScoreBackground = null;
	private ImageView chartImage = null;
	private ImageView challengeImage = null;
	private ImageView albumImage = null;    // jacket

	private final int difficultyCount = 10;
	/**
	 * Ten dot views; setInfo shows the first N of them, where N is the clamped pattern level.
	 */
	private final ImageView[] difficultyImages = new ImageView[difficultyCount];
	/**
	 * Indexed by difficulty minus one, so levels 1-3, 4-6 and 7-9 share a drawable and level 10
	 * has its own; every dot of a row gets the same drawable.
	 */
	private final int[] difficultyResIds = new int[] {
			R.drawable.difficulty_round_01, R.drawable.difficulty_round_01, R.drawable.difficulty_round_01,
			R.drawable.difficulty_round_02, R.drawable.difficulty_round_02, R.drawable.difficulty_round_02,
			R.drawable.difficulty_round_03, R.drawable.difficulty_round_03, R.drawable.difficulty_round_03,
			R.drawable.difficulty_round_04 };
	
	private TextView pointFrontText = null;
	private TextView pointRearText = null;
	private TextView titleText = null;
	private TextView artistText = null;
	private TextView chartText = null;
	private TextView highScoreText = null;
	private TextView highScoreEmptyText = null;
	
	private TextView footerText = null;	
	private TextView headerText = null;	
	
	/**
	 * Three sort-tab slots in on-screen order; setInfo and setTabListener index them 0 to 2.
	 */
	private TabHolder[] tabs = null;

	private TextView noPurchasedLabel = null;
	private TextView noPlayLabel = null; 
	

	/**
	 * initializer a cell
	 * @param context
	 * @param application
	 * @param assetManager
	 */
	public SingleMusicListCell(Context context, Application application, AssetManager assetManager) {
		super(context);
		
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the findViewById calls below search the cell's own
		// children.
		layoutInflater.inflate(R.layout.single_music_list, this);
		
		// Header   
		headerLayout = (RelativeLayout) findViewById(R.id.SingleMusicHeader);
		footerLayout = (RelativeLayout) findViewById(R.id.SingleMusicFooter); 
		
		// Body
		bodyLayout = (RelativeLayout) findViewById(R.id.SingleMusicBody);
		
		// Tab
		tabLayout = (RelativeLayout) findViewById(R.id.SingleMusicTab);
		
		// NoPlay
		noPlayLayout = (RelativeLayout) findViewById(R.id.NoPlayLayout);
		// NoPur
		noPurchasedLayout = (RelativeLayout) findViewById(R.id.NoPurchasedLayout);
		
		// data background
		dataBackground = (ImageView) findViewById(R.id.ImageDataBG);

        this.application = application;
        this.assetManager = assetManager;
		
		// find level images
		difficultyImages[0] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage1);
		difficultyImages[1] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage2);
		difficultyImages[2] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage3);
		difficultyImages[3] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage4);
		difficultyImages[4] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage5);
		difficultyImages[5] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage6);
		difficultyImages[6] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage7);
		difficultyImages[7] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage8);
		difficultyImages[8] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage9);
		difficultyImages[9] = (ImageView) findViewById(R.id.TrackMusicDifficultyImage10);
		
		albumImage = (ImageView) findViewById(R.id.MusicListAlbum);
		
		listBackground = (ImageView) findViewById(R.id.MusicListBackground);
		rankImage = (ImageView) findViewById(R.id.TrackRank);
		newImage = (ImageView) findViewById(R.id.TrackNew);
		buyButtonPrimary = (ImageView) findViewById(R.id.TrackMusicBuyBtn2);
		buyButtonSecondary = (ImageView) findViewById(R.id.TrackMusicBuyBtn);
		
		// listener of shop button
		shopButton = (ImageButton) findViewById(R.id.NoPuchasedShopButton);
		// Swaps the shop button between pressed and normal art; returning false lets the button's
		// normal click handling still run.
		shopButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					shopButton.setImageResource(R.drawable.ms_shop_pr);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					shopButton.setImageResource(R.drawable.ms_shop_nm);
					break;
				}
				return false;
			}
		});
		
		premiumImage = (ImageView) findViewById(R.id.TrackMusicPremium);
		freeImage = (ImageView) findViewById(R.id.TrackMusicFree);
		eventImage = (ImageView) findViewById(R.id.TrackMusicEvent);
		pointFrontImage = (ImageView) findViewById(R.id.TrackMusicPointFront);
		pointRearImage = (ImageView) findViewById(R.id.TrackMusicPointRear);
		lockImage = (ImageView) findViewById(R.id.TrackMusicLock);
		downImage = (ImageView) findViewById(R.id.TrackMusicDown);
		
		highScoreBackground = (ImageView) findViewById(R.id.TrackMusicHighScoreBG);
		chartImage = (ImageView) findViewById(R.id.TrackChart);
		challengeImage = (ImageView) findViewById(R.id.TrackChallenge);		
		
		pointFrontText = (TextView) findViewById(R.id.TrackPointFront);
		pointRearText = (TextView) findViewById(R.id.TrackPointRear);
		titleText = (TextView) findViewById(R.id.MusicListTitle);
		artistText = (TextView) findViewById(R.id.MusicListArtist);
		chartText = (TextView) findViewById(R.id.TrackChartText);
		highScoreText = (TextView) findViewById(R.id.MusicListHighScore);
		highScoreEmptyText = (TextView) findViewById(R.id.MusicListHighScoreEmpty);
		
		footerText = (TextView) findViewById(R.id.SingleMusicListFooterText);
		headerText = (TextView) findViewById(R.id.SingleMusicListHeaderText);
		
		noPlayLabel = (TextView) findViewById(R.id.NoPlayLabel);
		noPurchasedLabel = (TextView) findViewById(R.id.NoPurchasedLabel);
		
		tabs = new TabHolder[] {
			new TabHolder((ImageView) findViewById(R.id.TabListSort0), (TextView) findViewById(R.id.TextListSort0)),
			new TabHolder((ImageView) findViewById(R.id.TabListSort1), (TextView) findViewById(R.id.TextListSort1)),
			new TabHolder((ImageView) findViewById(R.id.TabListSort2), (TextView) findViewById(R.id.TextListSort2)),
		};
	}
	
	/**
	 * Looks up a key in the shared string table and, when the lookup throws, prints the trace and
	 * returns the key itself, so an untranslated key is shown as-is.
	 */
	private static String getLocalizedText(String key) {
		JsonObject locale = AppHolder.getInstance().stringTable;
		String localizedText = key;
		try {
			localizedText = locale.getString(key);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return localizedText; 
	}
	
   
	/**
	 * Shows the given list item in this cell.
	 * @param index
	 * @param musicItem
	 * @param score
	 * @param maxCombo
	 * @param pointsOn
	 */
	public void setInfo(int index, MusicItem musicItem, int score, int maxCombo, boolean pointsOn) {
		
		// The cell is reused across different item kinds, so every section is hidden first; the
		// matching branch below then shows its own section.
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		bodyLayout.setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);
		dataBackground.setVisibility(View.GONE);
		noPlayLayout.setVisibility(View.GONE);
		noPurchasedLayout.setVisibility(View.GONE);
		

		JsonObject locale = AppHolder.getInstance().stringTable;

		if (musicItem.type == ItemType.noPlayed) {
			noPlayLayout.setVisibility(View.VISIBLE);
			try {
				// Unlike getLocalizedText, a missing key here leaves the label's previous text in
				// place.
				noPlayLabel.setText( locale.getString("MUSIC_LIST_NO_PLAY") );
			} catch (JsonException e) {	}

		} else if (musicItem.type == ItemType.noPurchased) {
			noPurchasedLayout.setVisibility(View.VISIBLE);
			try {
				noPurchasedLabel.setText(locale.getString("POPUP_SHOP_NO_PURCHASED_MUSIC"));
			} catch (JsonException e) {	}

		} else if (musicItem.isSectionHeader() == true) {
			headerLayout.setVisibility(View.VISIBLE);
			// must use localize function!
			headerText.setText(getLocalizedText(musicItem.title));
			headerText.setTextColor(musicItem.color);
			
		} else if (musicItem.isImageRow() == true) {
			footerLayout.setVisibility(View.VISIBLE);
			// must use localize function!
			footerText.setText(getLocalizedText(musicItem.title));
			footerText.setTextColor(musicItem.color);
			
		} else if (musicItem.isSongRow() == true) {
			
			bodyLayout.setVisibility(View.VISIBLE);

			musicId = musicItem.songId; 

			// The song id travels in the tag of both public buy buttons, so a listener attached
			// from outside can read which song the tapped button belongs to.
			buyButtonPrimary.setTag(musicId);
			buyButtonSecondary.setTag(musicId);
			
			int rank = musicItem.rank;
			// Rank 0 means no chart position, so the chart badge and number are hidden.
			if (rank != 0) {
				chartImage.setVisibility(View.VISIBLE);
				chartText.setVisibility(View.VISIBLE);
				chartText.setText(Integer.toString(rank));
			} else {
				chartImage.setVisibility(View.INVISIBLE);
				chartText.setVisibility(View.INVISIBLE);
			}
			
			
			
			// Clamps the pattern level to 1..10: 14 becomes 10, and 0 or below becomes 1. For
			// level 5 the loop gives all ten dots difficulty_round_02 (index 4) and shows dots 0
			// to 4 only.
			int bpm = musicItem.patternLevel;
			int difficulty = 1;
			if (bpm > 10) 
				difficulty = 10; 
			else if (bpm > 0)
				difficulty = bpm;
			// find resource
			for (int i = 0; i < 10; ++i) {
				difficultyImages[i].setImageResource(difficultyResIds[difficulty - 1]);
				if (i < difficulty)
					difficultyImages[i].setVisibility(View.VISIBLE);
				else
					difficultyImages[i].setVisibility(View.INVISIBLE);
			}
			
			
			// Title
			String songName = musicItem.title;
			// Artist 
			String artistName = musicItem.artist;
			
			titleText.setText(songName);
			artistText.setText(artistName);
			
			
			// HighScore
			String highScore = String.valueOf(score);
			// Zero counts as no score; the empty-score text chosen here is reset further down,
			// where the grade decides its final visibility.
			if (score == 0) {
				highScoreEmptyText.setVisibility(View.VISIBLE);
				highScoreText.setVisibility(View.INVISIBLE);
			} else {
				highScoreEmptyText.setVisibility(View.INVISIBLE);
				highScoreText.setVisibility(View.VISIBLE);
				highScoreText.setText(highScore);
			}

			
			ArrayList<String> tags = musicItem.tags;

			// Point(Price)
			int price = musicItem.price;

			
			// rank image, challenge image load
			String grade = musicItem.grade; 
					
			// The NEW badge needs all three: the new tag, the down tag and an empty grade.
			if (tags.contains("new") && "".equals(grade) && tags.contains("down")) {
				newImage.setVisibility(View.VISIBLE);
			} else {
				newImage.setVisibility(View.INVISIBLE);
			}
			
			if (tags.contains("down")) {
				downImage.setVisibility(View.VISIBLE);
			} else {
				downImage.setVisibility(View.INVISIBLE);
			}
			
			
			
			// The lock shows unless the unlocked tag is present.
			if (tags.contains("unlocked")) {
				lockImage.setVisibility(View.INVISIBLE);
			} else {
				lockImage.setVisibility(View.VISIBLE);
			}
			
			// Hidden by default; only an unrecognised grade outside challenge mode shows it again,
			// whatever the score was.
			highScoreEmptyText.setVisibility(View.INVISIBLE);
			// Challenge songs show the challenge badge in place of both the grade image and the
			// high-score background.
			if (tags.contains("challenge")) {
				this.challengeImage.setVisibility(View.VISIBLE);
				this.highScoreBackground.setVisibility(View.INVISIBLE);
				rankImage.setVisibility(View.INVISIBLE);
			} else {
				this.challengeImage.setVisibility(View.INVISIBLE);
				rankImage.setVisibility(View.VISIBLE);
				this.highScoreBackground.setVisibility(View.VISIBLE);
				highScoreBackground.setImageResource(R.drawable.ms_highscore_base);
				if ("s".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_s);
				} else if ("a".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_a);
				} else if ("b".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_b);
				} else if ("c".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_c);
				} else if ("d".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_d);
				} else if ("f".equals(grade)) {
					rankImage.setImageResource(R.drawable.rank_f);
				} else {
					// Any other grade, including the empty string or null, is drawn as unplayed:
					// no rank image, the empty-score text and the play background. The high-score
					// number keeps the visibility set above.
					rankImage.setVisibility(View.INVISIBLE);
					//score image : high score empty
					highScoreEmptyText.setVisibility(View.VISIBLE);
					this.highScoreBackground.setImageResource(R.drawable.ms_play_nm);
				}
			}
			
			
			// Purchased songs take the premium background and hide every price and buy control;
			// the premium badge is the only badge left showing.
			if (tags.contains("purchased")) {
				// Purchased
				listBackground.setImageResource(R.drawable.selectmusic_btn_list_premium);
				freeImage.setVisibility(View.INVISIBLE);
				eventImage.setVisibility(View.INVISIBLE);
				premiumImage.setVisibility(View.VISIBLE);
				pointFrontImage.setVisibility(View.INVISIBLE);
				pointRearImage.setVisibility(View.INVISIBLE);
				pointFrontText.setVisibility(View.INVISIBLE);
				pointRearText.setVisibility(View.INVISIBLE);
				buyButtonPrimary.setVisibility(View.INVISIBLE);
				buyButtonSecondary.setVisibility(View.INVISIBLE);
			} else {
				 listBackground.setImageResource(R.drawable.selectmusic_btn_list_first);
				// Price 0 is tested before the event and premium tags, so a free song shows the
				// free badge even when it is also tagged event or premium.
				if (price == 0) {
					premiumImage.setVisibility(View.INVISIBLE);
					freeImage.setVisibility(View.VISIBLE);
					eventImage.setVisibility(View.INVISIBLE);
					pointFrontImage.setVisibility(View.INVISIBLE);					
					pointFrontText.setVisibility(View.INVISIBLE);
					pointRearImage.setVisibility(View.INVISIBLE);
					pointRearText.setVisibility(View.INVISIBLE);
					buyButtonPrimary.setVisibility(View.INVISIBLE);
					buyButtonSecondary.setVisibility(View.INVISIBLE);
				} else if (tags.contains("event")) {
					premiumImage.setVisibility(View.INVISIBLE);
					freeImage.setVisibility(View.INVISIBLE);
					// Event songs show the event badge and no price; the buy buttons appear only
					// when the song is also premium, with sale art on the primary button when
					// tagged sale.
					eventImage.setVisibility(View.VISIBLE);

					// 이벤트 음악은 포인트 가격을 표시하지 않는다.
					pointFrontImage.setVisibility(View.INVISIBLE);					
					pointFrontText.setVisibility(View.INVISIBLE);
					pointRearImage.setVisibility(View.INVISIBLE);
					pointRearText.setVisibility(View.INVISIBLE);
					
					
					
					if (tags.contains("premium")) {
						// Event and Premium
						buyButtonPrimary.setVisibility(View.VISIBLE);
						buyButtonSecondary.setVisibility(View.VISIBLE);
						if ( tags.contains("sale") ) {
							buyButtonPrimary.setImageResource(R.drawable.ms_shopsale_nm); 
						} else {
							buyButtonPrimary.setImageResource(R.drawable.ms_cart_nm);
						}
					} else {
						// Event and Free
						buyButtonPrimary.setVisibility(View.INVISIBLE);
						buyButtonSecondary.setVisibility(View.INVISIBLE);
					}
				} else if (tags.contains("premium")) {
					// Unpurchased premium song: both buy buttons, primary art chosen by the sale
					// tag, and the price in the rear point text.
					premiumImage.setVisibility(View.VISIBLE);
					freeImage.setVisibility(View.INVISIBLE);
					eventImage.setVisibility(View.INVISIBLE);
					
					// Premium and Not Purchase 
					buyButtonPrimary.setVisibility(View.VISIBLE);
					buyButtonSecondary.setVisibility(View.VISIBLE);
					if ( tags.contains("sale") ) {
						buyButtonPrimary.setImageResource(R.drawable.ms_shopsale_nm); 
					} else {
						buyButtonPrimary.setImageResource(R.drawable.ms_cart_nm);
					}
					
					pointFrontImage.setVisibility(View.INVISIBLE);
					pointFrontText.setVisibility(View.INVISIBLE);
					pointRearImage.setVisibility(View.VISIBLE);
					pointRearText.setVisibility(View.VISIBLE);
					pointRearText.setText(Integer.toString(price));
				} else {

					// Any other unpurchased song is point-priced: its price goes in the front
					// point text and no buy buttons show.
					premiumImage.setVisibility(View.INVISIBLE);
					freeImage.setVisibility(View.INVISIBLE);
					eventImage.setVisibility(View.INVISIBLE);
					
					// Point and Not Purchase(Not Premium)
					pointFrontImage.setVisibility(View.VISIBLE);					
					pointFrontText.setVisibility(View.VISIBLE);
					pointFrontText.setText(Integer.toString(price));
					pointRearImage.setVisibility(View.INVISIBLE);
					pointRearText.setVisibility(View.INVISIBLE);
					
					
					buyButtonPrimary.setVisibility(View.INVISIBLE);
					buyButtonSecondary.setVisibility(View.INVISIBLE);
				}
			}
			
			
			String name = Integer.toString(musicItem.songId); 
			String thumbnailPath = musicItem.thumbnailPath;
			

		
			//Album Image
			String strFileName = "thumbnails/" + name + ".jpg"; 
			
			try {				
				BufferedInputStream buf = new BufferedInputStream(
						assetManager.open(strFileName));
				Bitmap bitmap = BitmapFactory.decodeStream(buf);
				albumImage.setImageBitmap(bitmap);
				buf.close();
				albumImage.setVisibility(View.VISIBLE);


			} catch (IOException e) {
				// not bundled in assets: load from the thumbnail path instead
				albumImage.setVisibility(View.INVISIBLE);
				
				// The store receives the view itself to fill from the item's thumbnailPath.
				SharedHolder.getInstance().store.loadImage(thumbnailPath, albumImage);
			}
			
			// The point mark art is set on both point images whether or not they are visible, so
			// the on/off look is ready for whichever price layout is showing.
			if (pointsOn) {
				pointFrontImage.setImageResource(R.drawable.ms_mark_musicpoint);		
				pointRearImage.setImageResource(R.drawable.ms_mark_musicpoint);
			} else {
				pointFrontImage.setImageResource(R.drawable.ms_mark_musicpoint_off);		
				pointRearImage.setImageResource(R.drawable.ms_mark_musicpoint_off);				
			}	

			
		} else if (musicItem.isTabRow() == true) {
			tabLayout.setVisibility(View.VISIBLE);
			
			
			// set order of tabs. 
			SortTabs sortTabs = musicItem.tab;
			{
				// Loops over the labels, not the slots, so labels may have at most three entries;
				// slots past labels.length keep their previous text and image.
				for (int i = 0; i < sortTabs.labels.length; ++i) {
					
					// Slot position i picks the views, but tabLabel.order picks the image pair
					// from sortTabs.tabs, so e.g. order 2 in slot 0 shows the third image pair in
					// the first slot.
					TabLabel tabLabel = sortTabs.labels[i];
					TabHolder tabHolder = tabs[i]; 
					
					// set text
					String label = null;
					{
						// A null label text becomes empty, so a reused slot does not keep a stale
						// label.
						if (tabLabel.text != null) {
							label = tabLabel.text;
						} else {
							label = "";
						}
					}
					// find text view and set label
					tabHolder.label.setText(label);
									
					// find images of this tab
					SortTabs.TabImages tabImages = sortTabs.tabs[tabLabel.order];
					// find image view and set image
					int imageResource = 0; 
					{
						// if this is current selected tab.
						if (i == sortTabs.selectedIndex) {
							// Selection is compared against slot position i, so selectedIndex
							// refers to the on-screen position.
							imageResource = tabImages.pressedImage;
						} else {
							imageResource = tabImages.normalImage;
						}
					}

					// The SortTabs object is stored as the icon's tag, giving the listeners passed
					// to setTabListener access to the current tab order and selection.
					tabHolder.icon.setImageResource(imageResource);
					
					// set sort tabs to tag of the image.
					tabHolder.icon.setTag(sortTabs);
				}
			}
		} else if (musicItem.index == -5) {
			// Index -5 marks the data-background row; a lockImage of -1 sets no image, and the
			// view then keeps whatever drawable it had before.
			dataBackground.setVisibility(View.VISIBLE);
			if (-1 != musicItem.lockImage) {
				dataBackground.setImageResource(musicItem.lockImage);
			}
		} else {
			// Any other item shows the tab layout without filling it.
			tabLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pairs the icon and label of one sort-tab slot.
	 */
	private final class TabHolder {
		public ImageView icon = null;
		public TextView label = null;
		public TabHolder(ImageView icon, TextView label) {
			super();
			this.icon = icon;
			this.label = label;
		}
	}


	/**
	 * Wires a click and a touch listener to each of the three slots by on-screen position 0 to 2;
	 * the slots exist once the constructor has run.
	 */
	public void setTabListener(OnClickListener onClickListener0, OnTouchListener onTouchListener0,
							   OnClickListener onClickListener1, OnTouchListener onTouchListener1,
							   OnClickListener onClickListener2, OnTouchListener onTouchListener2) {
		
		tabs[0].icon.setOnClickListener(onClickListener0);
		tabs[0].icon.setOnTouchListener(onTouchListener0);

		tabs[1].icon.setOnClickListener(onClickListener1);
		tabs[1].icon.setOnTouchListener(onTouchListener1);

		tabs[2].icon.setOnClickListener(onClickListener2);
		tabs[2].icon.setOnTouchListener(onTouchListener2);
	}
}
