/*
 * Builds the rows of a shop list. `loadItems` gathers purchased premium tracks from `ApiClient`
 * and closed owned tracks from `TrackManager`, then splits them into normal and flagged lists by
 * whether their tiid appears among the premium summaries. `buildSortedSections` then flattens
 * these into six row lists, one for each of three sort orders and its reverse. Each list holds a
 * tab header, an on-sale caption, the normal items, a my-premium caption and the flagged items.
 * `loadItems` must run first, and every list shares the same `ShopItem` objects.
 */
package co.kr.tortara.tapsonic;

import android.content.Context;
import android.graphics.Color;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.ItemSummary;
import co.kr.tortara.api.PremiumTrack;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ShopItemSorter {

	/**
	 * These are negative so they never collide with the nonnegative positions that the snapshot
	 * methods assign to real items.
	 */
	public final int TYPE_SECTION = -1;
	public final int TYPE_HEADER = -3;
	public final int TYPE_EMPTY = -5;
	public final int SECTION_COLOR = 0xFF00FF66;

	/**
	 * A single row type whose kind is set by the constructor used: no-arg gives a placeholder,
	 * `SortTabs` a header, `String` a section caption, and `PremiumTrack` a product.
	 */
	public final class ShopItem {
		public SortTabs section;
		public int index;
		public int position;// 목록 순번, -1 섹션, -3 헤더
		public String caption;
		public int captionColor;
		public int productId;
		public int priceType;
		public int genreId;
		public String thumbnail;
		public String artist;
		public String albumTitle;
		public String songTitle;
		public String albumName;
		public String coverUrl;
		public boolean owned;
		public boolean isNew;
		public boolean isAdult;
		public int playCount;
		public String releaseDate;
		public boolean premium;
		public boolean isPlaceholder;

		/**
		 * This is the only constructor that leaves `isPlaceholder` true, with position 0;
		 * `buildSortedSections` uses it to fill an empty my-premium section.
		 */
		public ShopItem() {
			this.section = null;
			this.index = 0;
			this.position = 0;
			this.caption = "";
			this.captionColor = 0;
			this.productId = 0;
			this.priceType = 0;
			this.genreId = 0;
			this.thumbnail = "";
			this.artist = "";
			this.albumTitle = "";
			this.songTitle = "";
			this.albumName = "";
			this.coverUrl = "";
			this.owned = false;
			this.isNew = false;
			this.isAdult = false;
			this.playCount = 0;
			this.releaseDate = "0";
			this.premium = false;
			this.isPlaceholder = true;
		}

		public ShopItem(SortTabs section) {
			this.section = null;
			this.index = 0;
			this.position = 0;
			this.caption = "";
			this.captionColor = 0;
			this.productId = 0;
			this.priceType = 0;
			this.genreId = 0;
			this.thumbnail = "";
			this.artist = "";
			this.albumTitle = "";
			this.songTitle = "";
			this.albumName = "";
			this.coverUrl = "";
			this.owned = false;
			this.isNew = false;
			this.isAdult = false;
			this.playCount = 0;
			this.releaseDate = "0";
			this.premium = false;
			this.isPlaceholder = false;

			position = TYPE_HEADER;
			this.section = section;
		}

		/**
		 * Fields are filled from differently named `PremiumTrack` fields, for example `playCount`
		 * from `coupon` and `releaseDate` from `orgCoupon`, so sorting by `playCount` sorts by
		 * coupon. `owned` is queried from `ApiClient` per item using `slid`.
		 */
		public ShopItem(PremiumTrack premium, boolean isShopItem) {
			this.section = null;
			this.index = 0;
			this.position = 0;
			this.caption = "";
			this.captionColor = 0;
			this.productId = 0;
			this.priceType = 0;
			this.genreId = 0;
			this.thumbnail = "";
			this.artist = "";
			this.albumTitle = "";
			this.songTitle = "";
			this.albumName = "";
			this.coverUrl = "";
			this.owned = false;
			this.isNew = false;
			this.isAdult = false;
			this.playCount = 0;
			this.releaseDate = "0";
			this.premium = false;
			this.isPlaceholder = false;

			this.productId = premium.tiid;
			this.priceType = premium.trackId;
			this.genreId = premium.slid;
			this.thumbnail = premium.trackMap;
			this.artist = premium.imageUrl;
			this.albumTitle = premium.imageThumbUrl;
			this.songTitle = premium.trackName;
			this.albumName = premium.artistName;
			this.owned = ApiClient.getInstance().hasShopBadge(premium.slid);
			this.isNew = premium.markNew;
			this.isAdult = premium.markHot;
			this.playCount = premium.coupon;
			this.releaseDate = premium.orgCoupon;
			this.premium = isShopItem;
			this.coverUrl = premium.albumName;
		}

		public ShopItem(String caption) {
			this.section = null;
			this.index = 0;
			this.position = 0;
			this.caption = "";
			this.captionColor = 0;
			this.productId = 0;
			this.priceType = 0;
			this.genreId = 0;
			this.thumbnail = "";
			this.artist = "";
			this.albumTitle = "";
			this.songTitle = "";
			this.albumName = "";
			this.coverUrl = "";
			this.owned = false;
			this.isNew = false;
			this.isAdult = false;
			this.playCount = 0;
			this.releaseDate = "0";
			this.premium = false;
			this.isPlaceholder = false;

			this.caption = caption;
			this.captionColor = SECTION_COLOR;// 초록색
			this.position = TYPE_SECTION;
		}

		public final boolean isSection() {
			return this.position == TYPE_SECTION;
		}

		public final boolean isHeader() {
			return this.position == TYPE_HEADER;
		}
	}

	/**
	 * These are filled by `loadItems` and never cleared here, so a second call appends every track
	 * again.
	 */
	private final ArrayList<ShopItem> normalItems = new ArrayList<ShopItem>();
	private final ArrayList<ShopItem> flaggedItems = new ArrayList<ShopItem>();

	/**
	 * Writes positions 0..n-1 onto the shared items themselves and returns a new list holding
	 * those same objects, not copies. Each snapshot call therefore rewrites the positions seen
	 * through every earlier list.
	 */
	private ArrayList<ShopItem> snapshotNormalItems() {
		final ArrayList<ShopItem> result = new ArrayList<ShopItem>();
		int index = 0;
		for (final ShopItem item : normalItems) {
			item.position = index;
			result.add(item);
			index++;
		}
		return result;
	}

	private ArrayList<ShopItem> snapshotFlaggedItems() {
		final ArrayList<ShopItem> result = new ArrayList<ShopItem>();
		int index = 0;
		for (final ShopItem item : flaggedItems) {
			item.position = index;
			result.add(item);
			index++;
		}
		return result;
	}

	/**
	 * Tracks from `ApiClient` come first, followed by converted closed owned tracks. A track is
	 * flagged when any premium summary has the same tiid. The result is true whenever the method
	 * completes, since the list is built here.
	 */
	public final boolean loadItems(Context context) {
		boolean success = false;
		ArrayList<PremiumTrack> purchasedItems = new ArrayList<PremiumTrack>(ApiClient.getInstance()
				.getPremiumTracks());
		ArrayList<ItemSummary> premiumItems = ApiClient.getInstance()
				.getPremiums();
		ArrayList<TrackItem> closeOwnedTracks = TrackManager.getInstance()
				.getClosedOwned(context);
		for (TrackItem track : closeOwnedTracks) {
			// `toSummary` turns each owned `TrackItem` into the same `PremiumTrack` shape, so both
			// sources go through one classification loop.
			purchasedItems.add(track.toSummary());
		}

		if (purchasedItems != null) {
			for (int i = 0; i < purchasedItems.size(); i++) {

				PremiumTrack purchasedItem = purchasedItems.get(i);
				boolean isFlagged = false;
				// A linear scan stops at the first matching tiid; the cost is purchased count
				// times premium count.
				for (int j = 0; j < premiumItems.size(); j++) {
					ItemSummary premiumItem = premiumItems.get(j);
					if (purchasedItem.tiid == premiumItem.tiid) {
						isFlagged = true;
						break;
					}
				}

				if (purchasedItem != null) {
					if (isFlagged) {
						flaggedItems.add(new ShopItem(purchasedItem, true));
					} else {
						normalItems.add(new ShopItem(purchasedItem, false));
					}
				}
			}
			success = true;
		}

		return success;
	}

	/**
	 * Returns six lists in this order: recommend, recommend reversed, price, price reversed,
	 * title, title reversed. So list 2k is a base order and list 2k+1 is its reverse.
	 */
	public final ArrayList<ArrayList<ShopItem>> buildSortedSections() {
		ArrayList<ArrayList<ShopItem>> sortedSections = new ArrayList<ArrayList<ShopItem>>();

		// 일반 아이템과 "MY PREMIUM" 섹션의 아이템들을 각각 미리 복제한다.
		ArrayList<ShopItem> originalNormalItems = snapshotNormalItems();
		ArrayList<ShopItem> originalFlaggedItems = snapshotFlaggedItems();

		// "MY PREMIUM" 목록이 비어 있으면 빈 항목을 하나 넣는다.
		if (originalFlaggedItems.size() == 0) {
			originalFlaggedItems.add(new ShopItem());
		}

		JsonObject tables = AppContext.getInstance().stringTable;
		// One `SortTabs` object is shared by all six header rows, so changing `selectedIndex` or a
		// label through any row changes all of them.
		SortTabs TabsAlbumTitle = new SortTabs();
		// If one lookup throws, the remaining tabs keep a null text; for example, a failure on the
		// price key leaves `tabs[1]` and `tabs[2]` null.
		try {
			TabsAlbumTitle.tabs[0].text = tables.getString("POPUP_SHOP_TAB_RECOMMNED");
			TabsAlbumTitle.tabs[1].text = tables.getString("POPUP_SHOP_TAB_PRICE");
			TabsAlbumTitle.tabs[2].text = tables.getString("POPUP_SHOP_TAB_TITLE");
		} catch (Exception ignored) {
		}
        // The first pair holds the sort-down icons and the second the sort-up icons.
        TabsAlbumTitle.iconPairs = new SortTabs.IconPair[] {
                new SortTabs.IconPair(R.drawable.sortdn_btn_nm, R.drawable.sortdn_btn_pr),
                new SortTabs.IconPair(R.drawable.sortup_btn_nm, R.drawable.sortup_btn_pr)
        };
		TabsAlbumTitle.tabs[0].color = Color.TRANSPARENT;
		TabsAlbumTitle.tabs[1].color = Color.TRANSPARENT;
		TabsAlbumTitle.tabs[2].color = Color.TRANSPARENT;
		TabsAlbumTitle.selectedIndex = 0;
		AppContext appContext = AppContext.getInstance();
		// "추천"
		ArrayList<ShopItem> sortedSectionRecommend = new ArrayList<ShopItem>();
		ArrayList<ShopItem> upperItems = new ArrayList<ShopItem>(originalNormalItems);
		ArrayList<ShopItem> lowerItems = new ArrayList<ShopItem>(
				originalFlaggedItems);
		ArrayList<ShopItem> sortedNuSections = new ArrayList<ShopItem>();
		{
			// The recommend order uses `playCountComparator`, which orders by `productId` from
			// highest to lowest.
			Collections.sort(upperItems, playCountComparator);
			Collections.sort(lowerItems, playCountComparator);

			// Header and caption rows are inserted after sorting, so they stay at indexes 0 and 1
			// and never take part in the comparison.
			upperItems.add(0, new ShopItem(TabsAlbumTitle));
			upperItems.add(1, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_ONSALE")));
			lowerItems.add(0, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
			sortedNuSections.addAll(upperItems);
			sortedNuSections.addAll(lowerItems);
			sortedSectionRecommend.addAll(sortedNuSections);
		}
		// "추천" (역순)
		ArrayList<ShopItem> sortedSectionRecommendDn = new ArrayList<ShopItem>();
		upperItems = new ArrayList<ShopItem>(originalNormalItems);
		lowerItems = new ArrayList<ShopItem>(originalFlaggedItems);
		sortedNuSections = new ArrayList<ShopItem>();
		{
			Collections.sort(upperItems, playCountComparator);
			Collections.sort(lowerItems, playCountComparator);
			// Reversing after the sort gives lowest `productId` first, and also reverses the order
			// of tied items.
			Collections.reverse(upperItems);
			Collections.reverse(lowerItems);

			upperItems.add(0, new ShopItem(TabsAlbumTitle));
			upperItems.add(1, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_ONSALE")));
			lowerItems.add(0, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
			sortedNuSections.addAll(upperItems);
			sortedNuSections.addAll(lowerItems);
			sortedSectionRecommendDn.addAll(sortedNuSections);
		}
		sortedSections.add(sortedSectionRecommend);
		sortedSections.add(sortedSectionRecommendDn);

		// "가격"
		ArrayList<ShopItem> sortedSectionPrice = new ArrayList<ShopItem>();
		upperItems = new ArrayList<ShopItem>(originalNormalItems);
		lowerItems = new ArrayList<ShopItem>(originalFlaggedItems);
		sortedNuSections = new ArrayList<ShopItem>();
		// The price order uses `rankComparator`, which puts the highest `playCount` first and
		// breaks ties by song title.
		Collections.sort(upperItems, rankComparator);
		Collections.sort(lowerItems, rankComparator);

		upperItems.add(0, new ShopItem(TabsAlbumTitle));
		upperItems.add(1, new ShopItem(appContext
				.getString("POPUP_SHOP_SECTION_ONSALE")));
		lowerItems.add(0, new ShopItem(appContext
				.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
		sortedNuSections.addAll(upperItems);
		sortedNuSections.addAll(lowerItems);
		sortedSectionPrice.addAll(sortedNuSections);

		// "가격" (역순)
		ArrayList<ShopItem> sortedSectionPriceDn = new ArrayList<ShopItem>();
		upperItems = new ArrayList<ShopItem>(originalNormalItems);
		lowerItems = new ArrayList<ShopItem>(originalFlaggedItems);
		sortedNuSections = new ArrayList<ShopItem>();
		{
			Collections.sort(upperItems, rankComparator);
			Collections.sort(lowerItems, rankComparator);
			Collections.reverse(upperItems);
			Collections.reverse(lowerItems);

			upperItems.add(0, new ShopItem(TabsAlbumTitle));
			upperItems.add(1, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_ONSALE")));
			lowerItems.add(0, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
			sortedNuSections.addAll(upperItems);
			sortedNuSections.addAll(lowerItems);
			sortedSectionPriceDn.addAll(sortedNuSections);
		}
		sortedSections.add(sortedSectionPrice);
		sortedSections.add(sortedSectionPriceDn);

		// "가나다순" (오름차순)
		ArrayList<ShopItem> sortedSectionAlbumTitle = new ArrayList<ShopItem>();
		upperItems = new ArrayList<ShopItem>(originalNormalItems);
		lowerItems = new ArrayList<ShopItem>(originalFlaggedItems);
		sortedNuSections = new ArrayList<ShopItem>();
		{
			// Ascending order by song title, using `titleComparator`'s character rules.
			Collections.sort(upperItems, songTitleComparator);
			Collections.sort(lowerItems, songTitleComparator);

			upperItems.add(0, new ShopItem(TabsAlbumTitle));
			upperItems.add(1, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_ONSALE")));
			lowerItems.add(0, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
			sortedNuSections.addAll(upperItems);
			sortedNuSections.addAll(lowerItems);
			sortedSectionAlbumTitle.addAll(sortedNuSections);
		}

		// "가나다순" (내림차순)
		ArrayList<ShopItem> sortedSectionAlbumTitleDn = new ArrayList<ShopItem>();
		upperItems = new ArrayList<ShopItem>(originalNormalItems);
		lowerItems = new ArrayList<ShopItem>(originalFlaggedItems);
		sortedNuSections = new ArrayList<ShopItem>();
		{
			Collections.sort(upperItems, songTitleComparator);
			Collections.sort(lowerItems, songTitleComparator);
			Collections.reverse(upperItems);
			Collections.reverse(lowerItems);

			upperItems.add(0, new ShopItem(TabsAlbumTitle));
			upperItems.add(1, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_ONSALE")));
			lowerItems.add(0, new ShopItem(appContext
					.getString("POPUP_SHOP_SECTION_MYPREMIUM")));
			sortedNuSections.addAll(upperItems);
			sortedNuSections.addAll(lowerItems);
			sortedSectionAlbumTitleDn.addAll(sortedNuSections);
		}
		sortedSections.add(sortedSectionAlbumTitle);
		sortedSections.add(sortedSectionAlbumTitleDn);

		return sortedSections;
	}

	// 넓은 문자(0x1000 초과)를 앞에, 영문자는 대소문자 구분 없이 비교한다.
	private final Comparator<String> titleComparator = new Comparator<String>() {
		final private boolean isAsciiLetter(char ch) {
			return ('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z');
		}

		final private boolean isWideChar(char ch) {
			// Characters above 4096 sort before all others, so, for example, Hangul syllables come
			// ahead of Latin text.
			return ch > 4096;
		}

		// Compares char by char. A char above 4096 sorts before one that is not, ASCII letters
		// compare as lower case, and all others compare by code unit. If the shared prefix is
		// equal, the shorter string comes first, e.g. "ab" before "abc" (2 - 3 = -1). "abc" vs
		// "ABD" gives 'c' - 'd' = -1.
		public final int compare(String string1, String string2) {
			// The length difference is returned only when no compared character differs.
			int result = string1.length() - string2.length();
			for (int i = 0, len = Math.min(string1.length(), string2.length()); i < len; i++) {
				char ch1 = string1.charAt(i);
				char ch2 = string2.charAt(i);
				int delta;

				boolean m1 = isWideChar(ch1);
				boolean m2 = isWideChar(ch2);
				if (m1 != m2) {
					if (m1)
						delta = -1;
					else
						delta = 1;
				} else {
					// When only one side is an ASCII letter, only that letter is lowered. For
					// example, 'A' against '_' gives 97 - 95 = 2, so 'A' sorts after '_' even
					// though its raw code 65 is smaller.
					if (isAsciiLetter(ch1) || isAsciiLetter(ch2))
						delta = (isAsciiLetter(ch1) ? Character.toLowerCase(ch1) : ch1)
								- (isAsciiLetter(ch2) ? Character.toLowerCase(ch2) : ch2);
					else
						delta = ch1 - ch2;
				}

				if (delta != 0) {
					result = delta;
					break;
				}
			}
			return result;
		}
	};

	private final Comparator<ShopItem> songTitleComparator = new Comparator<ShopItem>() {

		public int compare(ShopItem item1, ShopItem item2) {
			return titleComparator
					.compare(item1.songTitle, item2.songTitle);
		}
	};

	private final Comparator<ShopItem> rankComparator = new Comparator<ShopItem>() {

		public int compare(ShopItem item1, ShopItem item2) {

			// Higher counts come first: item1 with 5 against item2 with 3 gives 3 - 5 = -2, so
			// item1 is placed first.
			int delta = item2.playCount - item1.playCount;
			if (delta == 0)
				return songTitleComparator.compare(item1, item2);
			return delta;
		}
	};

	private final Comparator<ShopItem> playCountComparator = new Comparator<ShopItem>() {

		public int compare(ShopItem item1, ShopItem item2) {
			// Higher ids come first: 10 against 7 gives 7 - 10 = -3, so 10 is placed first.
			return item2.productId - item1.productId;
		}
	};

	/**
	 * Describes the three sort tabs shown in a header row. `buildSortedSections` fills the tab
	 * texts, makes their colors transparent, sets the icons and selects tab 0.
	 */
	public static final class SortTabs {
		public static final class TabLabel {
			public String text = null;
			public int color = 0xFFFFFFFF;
		}

		public static final class IconPair {
			public int normalIcon = 0;
			public int pressedIcon = 0;

			public IconPair(int normalIcon, int pressedIcon) {
				this.normalIcon = normalIcon;
				this.pressedIcon = pressedIcon;
			}
		}

		/**
		 * This stays null until set; `buildSortedSections` assigns the down and up icon pairs.
		 */
		public IconPair[] iconPairs = null;
		public TabLabel[] tabs = { new TabLabel(), new TabLabel(), new TabLabel() };
		/**
		 * -1 means no tab is selected until a caller sets an index.
		 */
		public int selectedIndex = -1;
	}

}
