/*
 * Shows a swipeable gallery of event tracks and lets the user pick one to play. onCreate builds
 * eventList from the API's track events that have plays left or are unlimited and resolve to a
 * known track. An inline adapter draws each item's thumbnail and difficulty dots, and the detail
 * area stays hidden until a selection arrives. Selecting an item looks up its PlayStats by tiid to
 * show title, artist and remaining plays. A custom gesture listener turns each fling into a
 * single-item step; it shares the selectedIndex, scrolling and touching fields with the selection
 * and touch listeners. Play stores the selected tiid as "PlayEventTiid" and finishes with
 * RESULT_OK, while close and back report RESULT_CANCELED.
 */
package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.PlayStats;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.util.ExtGallery;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SharedHolder;
import co.kr.tortara.util.SoundPlayer;

import java.util.ArrayList;

public class PopupEventView extends co.kr.tortara.util.BaseActivity {
	
	/**
	 * Caches one gallery item's child views; difficultyViews has one slot per entry of
	 * difficultyImageResIds, ten in all.
	 */
	final class ViewHolder {
		public ImageView thumbnailView = null;
		public ImageView[] difficultyViews = new ImageView[difficultyImageResIds.length];
	}

	/**
	 * Indexed by level minus one: levels 1–3 use round_01, 4–6 use round_02, 7–9 use round_03 and
	 * 10 uses round_04. The array length also fixes how many difficulty dots an item has.
	 */
	public static final int[] difficultyImageResIds = {
		R.drawable.difficulty_round_01,
		R.drawable.difficulty_round_01,
		R.drawable.difficulty_round_01,
		R.drawable.difficulty_round_02,
		R.drawable.difficulty_round_02,
		R.drawable.difficulty_round_02,
		R.drawable.difficulty_round_03,
		R.drawable.difficulty_round_03,
		R.drawable.difficulty_round_03,
		R.drawable.difficulty_round_04
	};
	
	final ArrayList<TrackItem> eventList = new ArrayList<TrackItem>();
	/**
	 * Position last committed by a fling or by the first selection after a scroll; onFling steps
	 * from it.
	 */
	int selectedIndex = 0;
	/**
	 * scrolling is set by onScroll and cleared by a fling or the next selection. touching is set
	 * by that selection and cleared on ACTION_DOWN. While touching is true, flings are ignored, so
	 * one gesture cannot move the selection twice.
	 */
	boolean scrolling = false, touching = false;
	ExtGallery gallery = null;
	
	private TextView popupTitleView = null;
	private TextView commentView = null;
	private TextView eventTitleView = null;
	private TextView artistView = null;
	private TextView countView = null;
	private ImageView countBox = null;
	private TextView playTextView = null;
	ImageButton playButton = null;
	private ImageButton closeButton = null;

	/**
	 * An index of -1 hides every detail view and disables play. Otherwise title and artist are
	 * shown, and the count box and play button appear only when remainCount is above zero.
	 */
	final void showEventDetail(int index, int remainCount)
	{
		if (-1 == index) {
			eventTitleView.setVisibility(View.INVISIBLE);
			artistView.setVisibility(View.INVISIBLE);
			countView.setVisibility(View.INVISIBLE);
			countBox.setVisibility(View.INVISIBLE);
			playButton.setEnabled(false);
		}
		else {
			TrackItem item = eventList.get(index);
			eventTitleView.setVisibility(View.VISIBLE);
			artistView.setVisibility(View.VISIBLE);
			eventTitleView.setText(item.getTrackName());
			artistView.setText(item.getArtistName());
			if (remainCount > 0) {
				try {
					// The table string is a format pattern given remainCount. If it throws, the
					// count view keeps its previous text but is still made visible.
					countView.setText(String.format(AppHolder.getInstance().stringTable.getString("EVENT_NOTICE_POPUP_COUNT"), remainCount));
				}
				catch (Exception e) {
				}
				countView.setVisibility(View.VISIBLE);
				countBox.setVisibility(View.VISIBLE);
				playButton.setEnabled(true);
			}
			else {
				countView.setVisibility(View.INVISIBLE);
				countBox.setVisibility(View.INVISIBLE);
				playButton.setEnabled(false);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		enabledFlag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_event_view);
		
		gallery = (ExtGallery)findViewById(R.id.EventPopupGallery);
		popupTitleView = (TextView)findViewById(R.id.PopupTitle);
		commentView = (TextView)findViewById(R.id.Comment);
		eventTitleView = (TextView)findViewById(R.id.Title);
		artistView = (TextView)findViewById(R.id.Artist);
		countView = (TextView)findViewById(R.id.Count);
		countBox = (ImageView)findViewById(R.id.CountBox);
		playTextView = (TextView)findViewById(R.id.TextPlay);
		playButton = (ImageButton)findViewById(R.id.BtnPlay);
		closeButton = (ImageButton)findViewById(R.id.x);
		// 선택 전에는 상세 정보를 숨긴다
		showEventDetail(-1, 0);
		
		gallery.setAdapter(
				new BaseAdapter() {
					@Override
					public int getCount() {
						return eventList.size();
					}

					@Override
					public Object getItem(int position) {
						// Returns the position itself rather than the TrackItem; callers index
						// eventList directly.
						return position;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View itemView = null;
						// A position past the end of eventList yields a null view.
						if (eventList.size() > position) {
							TrackItem item = eventList.get(position);
							if (convertView == null) {
								itemView = getLayoutInflater().inflate(R.layout.popup_event_list, null);
								RelativeLayout layout = (RelativeLayout)itemView;
								ViewHolder holder = new ViewHolder();
								holder.thumbnailView = (ImageView)layout.findViewById(R.id.Image);
								// Slot 0 takes DifficultyImage10 and slot 9 takes
								// DifficultyImage1, so the dots fill from the opposite end of the
								// numbering.
								holder.difficultyViews[0] = (ImageView)layout.findViewById(R.id.DifficultyImage10);
								holder.difficultyViews[1] = (ImageView)layout.findViewById(R.id.DifficultyImage9);
								holder.difficultyViews[2] = (ImageView)layout.findViewById(R.id.DifficultyImage8);
								holder.difficultyViews[3] = (ImageView)layout.findViewById(R.id.DifficultyImage7);
								holder.difficultyViews[4] = (ImageView)layout.findViewById(R.id.DifficultyImage6);
								holder.difficultyViews[5] = (ImageView)layout.findViewById(R.id.DifficultyImage5);
								holder.difficultyViews[6] = (ImageView)layout.findViewById(R.id.DifficultyImage4);
								holder.difficultyViews[7] = (ImageView)layout.findViewById(R.id.DifficultyImage3);
								holder.difficultyViews[8] = (ImageView)layout.findViewById(R.id.DifficultyImage2);
								holder.difficultyViews[9] = (ImageView)layout.findViewById(R.id.DifficultyImage1);
								
								// Level 4 gives stageIndex 3: every dot uses round_02 and slots
								// 0–3 (DifficultyImage10–7) are visible. A level of 0 or 11 falls
								// outside the table, clamps to 0 and shows one round_01 dot.
								int stageIndex = item.getSlot().getLevel() - 1;
								if (stageIndex < 0 || difficultyImageResIds.length <= stageIndex) {
									stageIndex = 0;
								}
								int imageResId = difficultyImageResIds[stageIndex];
								for (int ix = 0; ix < difficultyImageResIds.length; ix++) {
									holder.difficultyViews[ix].setImageResource(imageResId);
									if (ix <= stageIndex) {
										holder.difficultyViews[ix].setVisibility(View.VISIBLE);
									}
									else {
										holder.difficultyViews[ix].setVisibility(View.INVISIBLE);
									}
								}

								SharedHolder.getInstance().store.loadImage(item.getImageUrl(), holder.thumbnailView);
								
								itemView.setTag(holder);
							}
							else {
								// A recycled view is returned as it is, without being rebound to
								// this position's item.
								convertView.getTag();
								itemView = convertView;
							}
						}
						return itemView;
					}
				}
			);
			gallery.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The first selection after a scroll takes the gallery's position as
						// selectedIndex and sets touching, which blocks the fling that may follow.
						if (scrolling) {
							scrolling = false;
							touching = true;
							selectedIndex = position;
						}
						
						ArrayList<PlayStats> eventTrackList = ApiClient.getInstance().getTrackEvents();
						// Details appear only when a stats entry's tiid equals the item's tiid.
						// With no match, the previous details stay on screen.
						if (eventTrackList.size() > position) {
							TrackItem item = eventList.get(position);
							for (PlayStats stats: eventTrackList) {
								if (stats.tiid == item.getTiId()) {
									showEventDetail(position, stats.playsLeft);
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				}
			);
			gallery.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Each new touch clears touching, so the next fling can move the
							// selection again.
							touching = false;
						}
						return false;
					}
				}
			);
			gallery.setGestureListener(
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						scrolling = true;
						// 스크롤 방향과 반대로 움직이면 시작 위치를 현재 위치로 옮긴다
						if (Math.abs(distanceX) >= 20) {
							if (distanceX >= 0) {
								if (e2.getX() > e1.getX()	) {
									e1.setLocation(e2.getX(), e2.getY());
								}
							}
							else {
								if (e1.getX() > e2.getX()) {
									e1.setLocation(e2.getX(), e2.getY());
								}
							}
						}
						return super.onScroll(e1, e2, distanceX, distanceY);
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						// A swipe to the right steps to the previous item and a swipe to the left
						// to the next, clamped at the ends. With selectedIndex 0 a right swipe
						// stays at 0, and with 3 items and selectedIndex 2 a left swipe stays at
						// 2.
						if (!touching) {
							scrolling = false;
							if (e2.getX() > e1.getX()) {
								if (selectedIndex > 0) {
									gallery.setSelection(selectedIndex - 1, true);
								}
								else {
									gallery.setSelection(0, true);
								}
							}
							else {
								if (selectedIndex + 1 < gallery.getCount()) {
									gallery.setSelection(selectedIndex + 1, true);
								}
								else {
									gallery.setSelection(gallery.getCount() - 1, true);
								}
							}
							selectedIndex = gallery.getSelectedItemPosition();
						}
						// The fling is always reported as consumed, even when touching suppresses
						// the step.
						return true;
					}
				}, true, true
			);
			gallery.setAnimationDuration(0);
			gallery.setParentListener(false, true);
		
		
		try {
			popupTitleView.setText(AppHolder.getInstance().stringTable.getString("EVENT_NOTICE_POPUP_TITLE"));
			commentView.setText(AppHolder.getInstance().stringTable.getString("EVENT_NOTICE_POPUP_DESCRIPTION"));
			playTextView.setText(AppHolder.getInstance().stringTable.getString("EVENT_NOTICE_POPUP_PLAYBUTTON"));
		}
		catch (Exception e) {
		}
		
		playButton.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						playButton.setImageResource(R.drawable.event_play_pr);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						playButton.setImageResource(R.drawable.event_play_nm);
					}
					return false;
				}
			}
		);
		playButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					SoundPlayer.getInstance(getApplication()).playSound(0);
					// Play is enabled only after showEventDetail received a valid index with plays
					// left, so eventList is non-empty here.
					IntentManager.getInstance().putExtra("PlayEventTiid", eventList.get(gallery.getSelectedItemPosition()).getTiId());
					IntentManager.getInstance().setResult(PopupEventView.this, RESULT_OK);
					IntentManager.getInstance().finishActivity(PopupEventView.this);
				}
			}
		);
		closeButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Routing close through onBackPressed makes it report RESULT_CANCELED as well.
					onBackPressed();
				}
			}
		);
		
		// Lists only events that still have plays left or are unlimited, and whose tiid
		// resolves to a known track.
		eventList.clear();
		// Read once at creation, so the list does not refresh while the popup stays open.
		ArrayList<PlayStats> eventTrackList = ApiClient.getInstance().getTrackEvents();
		for (PlayStats stats: eventTrackList) {
			if (stats.playsLeft > 0 || stats.unlimited == true) {
				TrackItem item = TrackManager.getInstance().getItem(stats.tiid);
				if (item != null) {
					eventList.add(item);
				}
			}
		}
		// After the list is filled, the adapter is notified and the gallery is reset to the first
		// item so its details can be shown through onItemSelected.
		gallery.scrollTo(0, 0);
		((BaseAdapter)gallery.getAdapter()).notifyDataSetChanged();
		gallery.setSelection(0);
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// The cancel result is stored before super.onBackPressed finishes the activity.
		IntentManager.getInstance().setResult(this, RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
	}

	
	
	@Override
	public final void onFirstFocus()
	{
		super.onFirstFocus();
	}
	
	@Override
	public final void scheduleTimeout(boolean exceptViewPadding)
	{
		super.scheduleTimeout(exceptViewPadding);
	}
	
	@Override
	public final void cancelTimeout(boolean cancelDialog)
	{
		super.cancelTimeout(cancelDialog);
	}
	
}
