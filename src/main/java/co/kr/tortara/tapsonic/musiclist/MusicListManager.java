/*
 * Turns the serviced track catalogue into display rows for the music list screens: load() fetches
 * tracks, keeps only pattern-ready ones in offline mode, sorts them by level then title, picks the
 * current challenge pattern and wraps every track in a MusicItem that carries price, grade, tags,
 * thumbnail path and a sort key. The getters then filter and sort those shared rows into lists
 * that open with a sort-tab bar, or that are split into sections under colored header rows. Track
 * rows are shared between lists, and each getter renumbers their index field, so a caller sees the
 * numbering of the latest getter. load() must return true before the getters yield rows: until
 * then songs is null and allItems is empty.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.content.Context;
import android.content.res.AssetManager;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.ItemSummary;
import co.kr.tortara.api.PlayStats;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.api.track.ServiceInfo.ServiceStatus;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.model.result.TrackView;
import co.kr.tortara.tapsonic.AppContext;
import co.kr.tortara.tapsonic.R;
import co.kr.tortara.text.StringTable;
import co.kr.tortara.util.ImageCacheDb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class MusicListManager
{
    /**
     * Orders strings for display: at each position a wide character sorts before any other, ASCII
     * letters compare without case, and all remaining characters compare by code unit; the first
     * differing position decides, and if one string is a prefix of the other the shorter comes
     * first.
     */
    private final Comparator<String> titleComparator = new Comparator<String>()
    {
        private static boolean isAsciiLetter(char ch)
        {
            return('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z');
        }

        // Characters above U+1000 sort before all others
        private static boolean isWide(char ch)
        {
            return(ch > 0x1000);
        }

        @Override
        public int compare(String string1, String string2)
        {
            // A null title or artist compares as an empty string, so it sorts before any non-empty
            // value.
            string1 = (string1 != null) ? string1 : "";
            string2 = (string2 != null) ? string2 : "";

            int length1 = string1.length();
            int length2 = string2.length();
            final int length = Math.min(length1, length2);

            int result;

            // Walks only the shared prefix. Because letters are folded before subtracting, '_'
            // (95) against 'Z' compares with 'z' (122) and gives -27, so '_' sorts before 'Z' even
            // though 'Z' itself is 90.
            for(int i = 0; i < length; ++i)
            {
                final char ch1 = string1.charAt(i);
                final char ch2 = string2.charAt(i);

                final boolean ch1wide = isWide(ch1);
                final boolean ch2wide = isWide(ch2);

                // Wideness is checked first: 'a' against a Hangul syllable returns 1 because only
                // the second is wide, so Korean titles come ahead of Latin ones.
                if(ch1wide != ch2wide)
                {
                    result = (ch1wide) ? -1 : 1;
                }
                else if(isAsciiLetter(ch1) || isAsciiLetter(ch2))
                {
                    // ASCII letters are folded to lower case before the difference is taken. So 'a'
                    // versus '1' still gives a positive difference, and '1' sorts first.
                    result = (isAsciiLetter(ch1) ? Character.toLowerCase(ch1) : ch1) - (isAsciiLetter(ch2) ? Character.toLowerCase(ch2) : ch2);
                }
                else
                {
                    // Both chars are non-letters of the same wideness here, so their code
                    // difference is returned as is, e.g. '1' (49) against '_' (95) gives -46.
                    result = ch1 - ch2;
                }

                // A nonzero difference settles the order at the first differing position; sorting
                // uses its sign, not its size.
                if(result != 0)
                {
                    return(result);
                }
            }

            // All compared positions were equal, so the shorter string comes first: "Star" against
            // "Stars" gives 4 - 5 = -1.
            result = length1 - length2;

            return(result);
        }
    };

    /**
     * Sorts tracks by ascending pattern level, then by title.
     */
    private final Comparator<TrackItem> songComparator = new Comparator<TrackItem>()
    {
        @Override
        public int compare(TrackItem item0, TrackItem item1)
        {
            TrackView slot0 = item0.getSlot();
            TrackView slot1 = item1.getSlot();

            // Lower pattern levels come first; level 3 against level 5 gives -2.
            int result = slot0.getLevel() - slot1.getLevel();

            if(result == 0)
            {
                // Tracks on the same level fall back to titleComparator on the track names.
                result = MusicListManager.this.titleComparator.compare(item0.getTrackName(), item1.getTrackName());
            }

            return(result);
        }
    };

    /**
     * patternLevel holds the slot's pattern level, so this orders rows the same way songComparator orders
     * tracks, ties broken by title.
     */
    private final Comparator<MusicItem> levelComparator = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            int result = item0.patternLevel - item1.patternLevel;

            if(result == 0)
            {
                result = MusicListManager.this.titleComparator.compare(item0.title, item1.title);
            }

            return(result);
        }
    };

    /**
     * Orders rows by title only, with the rules of titleComparator; artistComparator and
     * playedComparator use it to break ties.
     */
    private final Comparator<MusicItem> titleComparator2 = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            return(MusicListManager.this.titleComparator.compare(item0.title, item1.title));
        }
    };

    /**
     * Orders rows by artist with titleComparator, then by title for rows by the same artist.
     */
    private final Comparator<MusicItem> artistComparator = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            int result = MusicListManager.this.titleComparator.compare(item0.artist, item1.artist);

            if(result == 0)
            {
                result = MusicListManager.this.titleComparator2.compare(item0, item1);
            }

            return(result);
        }
    };

    /**
     * Orders rows by the rank ApiClient reports for their songId, lowest rank number first; rows
     * with no rank go after all ranked rows and are equal to each other. The rank map is fetched
     * again on every comparison.
     */
    private final Comparator<MusicItem> popularityComparator = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            HashMap<Integer, Integer> popularity = ApiClient.getInstance().getTrackRanks();
            Integer rank0 = popularity.get(item0.songId);
            Integer rank1 = popularity.get(item1.songId);
            int result;

            if(rank0 == null)
            {
                result = (rank1 == null) ? 0 : 1;
            }
            else if(rank1 == null)
            {
                result = -1;
            }
            else
            {
                // Ranks 3 and 7 give -4, so the rank-3 row sorts first.
                result = rank0.intValue() - rank1.intValue();
            }

            return(result);
        }
    };

    /**
     * Orders rows by grade rank from getGradeRank, highest first, then by title.
     */
    private final Comparator<MusicItem> playedComparator = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            // The operands are swapped to get descending order: ranks 5 and 2 give 2 - 5 = -3, so
            // the rank-5 row sorts first.
            int result = getGradeRank(item1) - getGradeRank(item0);

            if(result == 0)
            {
                result = MusicListManager.this.titleComparator2.compare(item0, item1);
            }

            return(result);
        }
    };

    /**
     * Orders rows by the sortOrder of their track, ascending; buildItems uses it to fix the order
     * of allItems.
     */
    private final Comparator<MusicItem> idComparator = new Comparator<MusicItem>()
    {
        @Override
        public int compare(MusicItem item0, MusicItem item1)
        {
            // Integer.compareTo returns only the sign, so unlike subtraction it cannot overflow
            // for far-apart values.
            int result = Integer.valueOf(item0.song.getSortOrder()).compareTo(item1.song.getSortOrder());
            return(result);
        }
    };

    /**
     * State of a sort-tab bar row: two image pairs (normal and pressed), three labels each with an
     * order, and a selected index. The list builders fill one instance and hand the same object to
     * every tab row of the lists they return, so a field changed through one list's tab row is
     * seen by the others.
     */
    public static final class SortTabs
    {
        public static final class TabImages
        {
            public int normalImage;
            public int pressedImage;

            public TabImages(int normal, int pressed)
            {
                this.normalImage = normal;
                this.pressedImage = pressed;

                return;
            }
        }

        /**
         * A label's order starts at -1; the list builders set it to 0.
         */
        public static final class TabLabel
        {
            public String text = null;
            public int order = -1;
        }

        /**
         * Null until a builder sets it; the builders store the sortdn pair at 0 and the sortup
         * pair at 1.
         */
        public TabImages[] tabs = null;
        public TabLabel[] labels =
        {
            new TabLabel(), new TabLabel(), new TabLabel()
        };
        /**
         * Starts at -1; the builders set it to 0, the first of the lists they return.
         */
        public int selectedIndex = -1;
    }

    /**
     * Row kinds: normal for a track, tab for the sort bar, image for the row built by the
     * no-argument constructor, section for a colored header, and noPurchased or noPlayed for the
     * row appended when a purchased or favorite list would otherwise hold only its tab row.
     */
    public enum ItemType
    {
        normal, tab, image, section, noPurchased, noPlayed
    }

    /**
     * Chosen from a row's categoryCode prefix in pickTopChallenge: "pnt" gives challenge, "cls"
     * gives classic, any other gives pop.
     */
    public enum ListCategory
    {
        pop, classic, challenge
    }

    /**
     * One row of a music list. Track rows are built from a TrackItem and shared by all lists; the
     * other kinds carry only the fields their constructor sets. Being an inner class, each row
     * reads its owner's context, current challenge id and row codes.
     */
    public final class MusicItem
    {
        public ItemType type = ItemType.normal;
        /**
         * Track rows get their position, starting at 0, from the list getter that last returned
         * them; the tab and no-argument constructors store negative codes, and section rows keep
         * whatever code getMainLists passes.
         */
        public int index = 0;

        public int songId;
        /**
         * Holds the track's thumbnail URL, not a display name; it is the key used to look up a
         * cached thumbnail.
         */
        public String name;
        /**
         * Track map code; pickTopChallenge keeps rows whose code starts with "pnt".
         */
        public String categoryCode;
        /**
         * Pattern instance id of the track's slot; achievements and findItemById are keyed by it.
         */
        public int songNo;
        /**
         * The slot's getCoupon() value; 0 puts the row in filterFree, any other value in
         * filterPaid.
         */
        public int price;
        public String artist;
        /**
         * One letter from "f" to "s" taken from the achievement rank, or empty when there is none.
         */
        public String grade = "";
        /**
         * The achievement's getAllcom() value, 0 when there is no achievement.
         */
        public int level = 0;
        /**
         * Version string plus tags, grade and level; getMainLists rebuilds it from baseSortKey
         * plus the chart id.
         */
        public String sortKey;
        /**
         * The sort key as first built, kept so the chart id can be appended afresh without
         * stacking up over repeated getMainLists calls.
         */
        private String baseSortKey;
        /**
         * Flags such as new, down, purchased, unlocked, premium, unlimit, hot, sale, challenge and
         * event; the filters test them by string.
         */
        public ArrayList<String> tags = new ArrayList<String>();
        /**
         * 1-based popularity rank, set by rankByPopularity on its copies.
         */
        public int rank = 0;
        /**
         * Either "../thumbnails/<songId>.jpg" for a bundled asset, a cached path, or the string
         * "null".
         */
        public String thumbnailPath;
        public String title;
        public int color;
        public SortTabs tab = null;
        /**
         * Drawable id for the row built by the no-argument constructor; -1 on all other rows.
         */
        public int lockImage = -1;
        public boolean closed = false;
        /**
         * Pattern level of the slot, read by levelComparator.
         */
        public int patternLevel;
        public TrackItem song = null;

        /**
         * Builds the image row getMainLists shows in the challenge section when pickTopChallenge
         * finds nothing; its index is SECTION_HIDDEN_CODE.
         */
        public MusicItem()
        {
            this.type = ItemType.image;
            this.index = MusicListManager.this.SECTION_HIDDEN_CODE;
            this.lockImage = R.drawable.allchallenge_bar;

            return;
        }

        /**
         * Builds a bare row of the given type, used for the noPurchased and noPlayed rows; index
         * stays 0.
         */
        public MusicItem(ItemType type)
        {
            this.type = type;

            return;
        }

        /**
         * Builds the sort-tab bar row placed first in each sorted list.
         */
        public MusicItem(SortTabs tabs)
        {
            this.type = ItemType.tab;
            this.index = MusicListManager.this.SECTION_IMAGE_CODE;
            this.tab = tabs;

            return;
        }

        /**
         * Builds a section header; title holds one of the KEY_ constants rather than display text,
         * and index a row code.
         */
        public MusicItem(int index, String title, int color)
        {
            this.type = ItemType.section;

            this.index = index;
            this.title = title;
            this.color = color;

            return;
        }

        /**
         * Builds a track row. It reads the achievement for the pattern, probes the bundled assets
         * for a thumbnail, derives the tags and builds the sort key, so findCurrentChallenge must
         * have set currentChallengeId before this runs.
         */
        public MusicItem(TrackItem song)
        {
            this.type = ItemType.normal;

            this.song = song;

            TrackView slot = song.getSlot();

            this.songId = song.getTiId();
            this.name = song.getImageThumbUrl();
            this.categoryCode = song.getTrackMap();
            this.songNo = slot.getPatternInstanceId();
            this.price = slot.getCoupon();
            this.artist = song.getArtistName();
            this.closed = (song.getStatus() == ServiceStatus.Closed);

            // Achievement rank 0 maps to "f" and 5 to "s"; rank 3, for example, gives "b".
            String grades[] =
            {
                "f", "d", "c", "b", "a", "s"
            };

            ApiClient api = ApiClient.getInstance();
            Achievement2 achieve = api.getAchievement(this.songNo);

            if(achieve != null)
            {
                this.level = achieve.getAllcom();

                int rank = achieve.getRank();

                // A negative rank leaves grade empty.
                if (rank < 0)
                {
                    this.grade =  "";
                }
                else
                {
                    this.grade = grades[rank];
                }
            }

            AssetManager asm = MusicListManager.this.context.getAssets();

            try
            {
                // Opening the asset only tests that it exists; the stream is closed at once and
                // the path with a "../" prefix is kept.
                String path = "thumbnails/" + this.songId + ".jpg";

                InputStream input = asm.open(path);

                input.close();

                this.thumbnailPath = "../" + path;
            }
            catch(final Exception error)
            {
                // A missing asset throws, so the thumbnail falls back to the image cache entry for
                // the URL in name, and to the literal string "null" if nothing is cached.
                this.thumbnailPath = ImageCacheDb.getInstance().getCachedPath(this.name);

                if(this.thumbnailPath == null)
                {
                    this.thumbnailPath = "null";
                }
            }

            this.patternLevel = slot.getLevel();
            this.title = song.getTrackName();

            {
                // A new track with no grade gets the "new" tag twice; countNew counts rows, not
                // tags, so its total is unchanged.
                if(song.isNew())
                {
                    this.tags.add("new");

                    if(this.grade == null || this.grade == "")
                    {
                        this.tags.add("new");
                    }
                }

                if(!song.isDownloaded())
                {
                    this.tags.add("down");
                }

                // The registration check goes through TrackManager by songId; registered tracks
                // get purchased, unlocked and premium and skip every check in the else branch.
                if(TrackManager.getInstance().getItem(this.songId).isRegistered())
                {
                    this.tags.add("purchased");
                    this.tags.add("unlocked");
                    this.tags.add("premium");
                }
                else
                {
                    if(song.isPremium())
                    {
                        this.tags.add("premium");
                        this.tags.add("unlimit");
                    }

                    if(song.isHot())
                    {
                        this.tags.add("hot");
                    }

                    if(song.isOnSale())
                    {
                        this.tags.add("sale");
                    }

                    // Only the first purchasable pattern in level order matches
                    // currentChallengeId; it is tagged challenge and unlocked even with no grade.
                    // Any other row is unlocked when it has a grade or when its slot is not
                    // purchasable.
                    if(MusicListManager.this.currentChallengeId == slot.getPatternInstanceId())
                    {
                        this.tags.add("challenge");
                        this.tags.add("unlocked");
                    }
                    else if(this.grade != "")
                    {
                        this.tags.add("unlocked");
                    }
                    else if(! slot.isPurchasable())
                    {
                        this.tags.add("unlocked");
                    }
                }
            }

            {
                // Example: tags [down, hot], grade "a" and level 3 give the version followed by
                // "[down, hot]:a:3".
                this.sortKey = ApiClient.getInstance().getVersion();

                {
                    this.sortKey += this.tags.toString();
                    this.sortKey += ":" + this.grade;
                    this.sortKey += ":" + Integer.toString(this.level);
                }

                this.baseSortKey = this.sortKey;
            }

            return;
        }

        /**
         * Copies a row for use as a separate event or ranked entry. tags is a new list with the
         * same entries, so tags added to the copy leave the original alone; song, baseSortKey, tab
         * and lockImage stay at their defaults, so song is null on a copy.
         */
        public MusicItem(MusicItem musicItem)
        {
            this.type = musicItem.type;
            this.index = musicItem.index;

            this.songId = musicItem.songId;
            this.name = musicItem.name;
            this.categoryCode = musicItem.categoryCode;
            this.songNo = musicItem.songNo;
            this.price = musicItem.price;
            this.artist = musicItem.artist;
            this.level = musicItem.level;
            this.grade = musicItem.grade;
            this.patternLevel = musicItem.patternLevel;
            this.sortKey = musicItem.sortKey;
            this.tags.addAll(musicItem.tags);
            this.thumbnailPath = musicItem.thumbnailPath;
            this.title = musicItem.title;
            this.color = musicItem.color;
            this.rank = musicItem.rank;
            this.closed = musicItem.closed;

            return;
        }

        /**
         * True for any index from 0 up; the type-only constructor also leaves index at 0.
         */
        public final boolean isSongRow()
        {
            boolean result = (this.index >= 0);
            return(result);
        }

        /**
         * Matches SECTION_TAB_CODE, the code getMainLists gives its more-popular and
         * more-challenge rows.
         */
        public final boolean isSectionHeader()
        {
            boolean result = (this.index == MusicListManager.this.SECTION_TAB_CODE);
            return(result);
        }

        /**
         * Matches NO_INDEX, the code of the colored section headers in getMainLists.
         */
        public final boolean isImageRow()
        {
            boolean result = (this.index == MusicListManager.this.NO_INDEX);
            return(result);
        }

        /**
         * Matches SECTION_IMAGE_CODE, the code the sort-tab constructor sets.
         */
        public final boolean isTabRow()
        {
            boolean result = (this.index == MusicListManager.this.SECTION_IMAGE_CODE);
            return(result);
        }
    }

    private final Context context;

    public final int MAX_FREE_PAGE = 10;

    public final int MAX_CHALLENGE_PAGE = 5;

    /**
     * The row codes stay below 0 so they never clash with track positions, which start at 0.
     */
    public final int NO_INDEX = -1;

    public final int SECTION_TAB_CODE = -2;
    public final int SECTION_IMAGE_CODE = -3;
    public final int SECTION_HIDDEN_CODE = -5;

    /**
     * ARGB colors for the section headers, all with full alpha.
     */
    public final int COLOR_NEW = 0xFF00FF66;
    public final int COLOR_FREE = 0xFF00FFFF;
    public final int COLOR_POPULAR = 0xFF99FF00;
    public final int COLOR_CHALLENGE = 0xFFFFCC00;
    public final int COLOR_GRAY = 0xFFCCCC66;
    public final int COLOR_LIGHT_GRAY = 0xFFCCCCCC;

    /**
     * Values placed in the title of the getMainLists section rows.
     */
    public final String KEY_NEW = "MUSIC_LIST_NEW";
    public final String KEY_FREE = "MUSIC_LIST_FREE";
    public final String KEY_POPULAR = "MUSIC_LIST_POPULAR";
    public final String KEY_CHALLENGE = "MUSIC_LIST_CHALLENGE";
    public final String KEY_DIFFICULTY = "MUSIC_LIST_DIFFICULTY";
    public final String KEY_MORE_POPULAR = "MUSIC_LIST_MORE_POPULAR";
    public final String KEY_MORE_CHALLENGE = "MUSIC_LIST_MORE_CHALLENGE";

    /**
     * Tracks from TrackManager after load() filters and sorts them; null before load().
     */
    private ArrayList<TrackItem> songs;

    /**
     * Pattern instance id of the current challenge, or -1 when none has been found.
     */
    private int currentChallengeId = -1;

    /**
     * Premium summaries from ApiClient; indexRecords copies their ids into availableIds.
     */
    private ArrayList<ItemSummary> records;

    private final HashMap<Integer, Boolean> availableIds = new HashMap<Integer, Boolean>();

    /**
     * Track rows for every loaded track, in sortOrder; all filters and getters read these shared
     * objects.
     */
    private final ArrayList<MusicItem> allItems = new ArrayList<MusicItem>();

    /**
     * Copies of track rows that have an event with plays left, built by buildEventItems.
     */
    private final ArrayList<MusicItem> eventItems = new ArrayList<MusicItem>();

    public MusicListManager(Context context)
    {
        this.context = context;

        return;
    }

    /**
     * Returns the achievement value for the row's pattern, or 0 when there is no achievement, so
     * such rows rank lowest in playedComparator and are left out of getFavoriteItems.
     */
    public static int getGradeRank(MusicItem item)
    {
        int result = 0;

        ApiClient api = ApiClient.getInstance();

        Achievement2 achievement = api.getAchievement(item.songNo);
        result = (achievement != null) ? achievement.value : result;

        return(result);
    }

    /**
     * Keeps at most the first five rows, in input order, whose categoryCode starts with "pnt";
     * with getAllItems as input that is sortOrder order.
     */
    private static ArrayList<MusicItem> pickTopChallenge(ArrayList<MusicItem> items)
    {
        ArrayList<MusicItem> sortedItems = new ArrayList<MusicListManager.MusicItem>();

        {
            for(MusicItem item : items)
            {
                String categoryCode = item.categoryCode;

                ListCategory category = ListCategory.pop;

                if(categoryCode.startsWith("pnt"))
                {
                    category = ListCategory.challenge;
                }
                else if(categoryCode.startsWith("cls"))
                {
                    category = ListCategory.classic;
                }

                if(category == ListCategory.challenge)
                {
                    sortedItems.add(item);
                }
            }
        }

        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();

        // Stops at five rows or at the end of the matches, whichever comes first.
        for(int i = 0; (i < 5) && (i < sortedItems.size()); ++i)
        {
            filteredItems.add(sortedItems.get(i));
        }

        return(filteredItems);
    }

    /**
     * Sorts the caller's list in place by popularity, then returns rank-numbered copies of up to
     * size rows that are not closed. Because the input list itself is reordered, getMainLists
     * sorts paidSongs by level only after calling this.
     */
    private ArrayList<MusicItem> rankByPopularity(ArrayList<MusicItem> songs, int size)
    {
        ArrayList<MusicItem> items = new ArrayList<MusicItem>();

        Collections.sort(songs, this.popularityComparator);

        {
            int rank = 0;

            for(MusicItem item : songs)
            {
                if(rank >= size)
                {
                    break;
                }

                // Working on a copy keeps the rank off the shared row.
                item = new MusicItem(item);
                item.rank = rank + 1;

                if(!item.closed)
                {
                    items.add(item);
                }
                else
                {
                    // A closed row is dropped and cancels the increment that follows, so it takes
                    // no rank and does not count toward size: open A, closed B, open C get ranks 1
                    // and 2.
                    --rank;
                }

                ++rank;
            }
        }

        return(items);
    }

    /**
     * Keeps rows whose price is 0, in input order.
     */
    private static ArrayList<MusicItem> filterFree(ArrayList<MusicItem> items)
    {
        ArrayList<MusicItem> result = new ArrayList<MusicItem>();

        for(MusicItem song : items)
        {
            if(song.price == 0)
            {
                result.add(song);
            }
        }

        return(result);
    }

    /**
     * Keeps up to size paid rows tagged new, in input order; size 0 returns an empty list.
     */
    private static ArrayList<MusicItem> filterNew(ArrayList<MusicItem> items, int size)
    {
        ArrayList<MusicItem> result = new ArrayList<MusicItem>();
        int count = 0;

        for(MusicItem song : items)
        {
            if(size <= count)
            {
                break;
            }

            if(song.tags.contains("new") && (song.price > 0))
            {
                result.add(song);

                ++count;
            }
        }

        return(result);
    }

    /**
     * Keeps rows whose price is not 0, the complement of filterFree.
     */
    private static ArrayList<MusicItem> filterPaid(ArrayList<MusicItem> items)
    {
        ArrayList<MusicItem> result = new ArrayList<MusicItem>();

        for(MusicItem song : items)
        {
            if(song.price != 0)
            {
                result.add(song);
            }
        }

        return(result);
    }

    /**
     * Keeps track rows whose genre id equals the argument and numbers them 0, 1, 2 in allItems
     * order; the index is written into the shared rows.
     */
    private ArrayList<MusicItem> getItemsByCategory(int categoryHashCode)
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();
        int index = 0;

        for(MusicItem song : this.allItems)
        {
            if(song.song.getGenreId() == categoryHashCode)
            {
                song.index = index;
                filteredItems.add(song);

                ++index;
            }
        }

        return(filteredItems);
    }

    /**
     * Numbers the event copies 0, 1, 2 in place and returns them in a new list.
     */
    private ArrayList<MusicItem> getEventItems()
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();
        int index = 0;

        for(MusicItem song : this.eventItems)
        {
            song.index = index;
            filteredItems.add(song);

            ++index;
        }

        return(filteredItems);
    }

    /**
     * Keeps registered tracks and numbers them 0, 1, 2 in allItems order.
     */
    private ArrayList<MusicItem> getPurchasedItems()
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();
        int index = 0;

        for(MusicItem song : this.allItems)
        {
            if(song.song.isRegistered())
            {
                song.index = index;
                filteredItems.add(song);

                ++index;
            }
        }

        return(filteredItems);
    }

    /**
     * Keeps rows with a nonzero grade rank. Each scanned row, kept or not, gets the count of rows
     * kept before it, so the kept rows end up numbered 0, 1, 2.
     */
    private ArrayList<MusicItem> getFavoriteItems()
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();
        int index = 0;

        for(MusicItem song : this.allItems)
        {
            song.index = index;

            if(getGradeRank(song) != 0)
            {
                filteredItems.add(song);

                ++index;
            }
        }

        return(filteredItems);
    }

    /**
     * Stores the pattern id of the first track in songs whose slot is purchasable; load() sorts
     * songs by level first, so this is the lowest-level purchasable pattern, ties broken by title.
     * With no match, currentChallengeId keeps its value.
     */
    private void findCurrentChallenge()
    {
        int songIndex;

        for(songIndex = 0; songIndex < this.songs.size(); ++songIndex)
        {
            TrackItem song = this.songs.get(songIndex);
            TrackView slot = song.getSlot();

            if(slot.isPurchasable())
            {
                int songNo = slot.getPatternInstanceId();

                this.currentChallengeId = songNo;

                break;
            }
        }

        return;
    }

    /**
     * For each row not tagged purchased whose event record has plays left, adds a copy tagged
     * event and unlocked; the copies are appended after anything eventItems already holds.
     */
    private void buildEventItems()
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();

        for(MusicItem song : this.allItems)
        {
            MusicItem eventSong = null;

            if(!song.tags.contains("purchased"))
            {
                ApiClient api = ApiClient.getInstance();
                PlayStats record = api.findTrackEvent(song.songId);

                if((record != null) && (record.playsLeft > 0))
                {
                    eventSong = new MusicItem(song);
                    eventSong.tags.add("event");
                    eventSong.tags.add("unlocked");
                }
            }

            if(eventSong != null)
            {
                filteredItems.add(eventSong);
            }
        }

        this.eventItems.addAll(filteredItems);

        return;
    }

    /**
     * Wraps each loaded track in a row, then reorders allItems by track sortOrder, so allItems
     * does not keep the level order of songs.
     */
    private void buildItems()
    {
        for(TrackItem song : this.songs)
        {
            MusicItem item = new MusicItem(song);
            this.allItems.add(item);
        }

        Collections.sort(this.allItems, this.idComparator);

        return;
    }

    /**
     * Marks the tiid of each premium record in availableIds; a repeated tiid sets the same entry
     * again.
     */
    private void indexRecords()
    {
        for(ItemSummary item : records)
        {
            this.availableIds.put(item.tiid, true);
        }

        return;
    }

    /**
     * Returns the loaded list itself, not a copy.
     */
    public final ArrayList<TrackItem> getSongs()
    {
        return(this.songs);
    }

    /**
     * Returns three lists for one genre, sorted by level, title and artist, each led by a tab row
     * sharing one SortTabs whose labels come from the string table.
     */
    public final ArrayList<ArrayList<MusicItem>> getSortedLists(int genreId)
    {
        ArrayList<ArrayList<MusicItem>> sortedLists = new ArrayList<ArrayList<MusicItem>>();
        ArrayList<MusicItem> songListData = getItemsByCategory(genreId);
        StringTable json = AppContext.getInstance().stringTable;
        SortTabs tabs = new SortTabs();

        {
            // If a lookup throws, the labels not yet set keep null text and the build goes on.
            try
            {
                tabs.labels[0].text = json.getString("MUSIC_LIST_SORT_DIFFICULTY");
                tabs.labels[1].text = json.getString("MUSIC_LIST_SORT_TITLE");
                tabs.labels[2].text = json.getString("MUSIC_LIST_SORT_ARTIST");
            }
            catch(final Exception error)
            {
            }

            tabs.tabs = new SortTabs.TabImages[] { new SortTabs.TabImages(R.drawable.sortdn_btn_nm, R.drawable.sortdn_btn_pr), new SortTabs.TabImages(R.drawable.sortup_btn_nm, R.drawable.sortup_btn_pr) };
            tabs.labels[0].order = 0;
            tabs.labels[1].order = 0;
            tabs.labels[2].order = 0;
            tabs.selectedIndex = 0;
        }

        {
            // Each sort works on its own copy of the list, so the three orders do not disturb each
            // other.
            ArrayList<MusicItem> levelItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(levelItems, this.levelComparator);
            levelItems.add(0, new MusicItem(tabs));
            sortedLists.add(levelItems);

            ArrayList<MusicItem> titleItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(titleItems, this.titleComparator2);
            titleItems.add(0, new MusicItem(tabs));
            sortedLists.add(titleItems);

            ArrayList<MusicItem> artistItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(artistItems, this.artistComparator);
            artistItems.add(0, new MusicItem(tabs));
            sortedLists.add(artistItems);
        }

        return(sortedLists);
    }

    /**
     * Finds the first row whose songNo, the pattern instance id, matches; null when none does.
     */
    public final MusicItem findItemById(int songNo)
    {
        MusicItem result = null;

        for(MusicItem item : this.allItems)
        {
            if(item.songNo == songNo)
            {
                result = item;
                break;
            }
        }

        return(result);
    }

    /**
     * Returns every track row in a new list, renumbering each shared row 0, 1, 2 in allItems
     * order.
     */
    public final ArrayList<MusicItem> getAllItems()
    {
        ArrayList<MusicItem> filteredItems = new ArrayList<MusicItem>();
        int index = 0;

        for(MusicItem song : this.allItems)
        {
            song.index = index;
            filteredItems.add(song);

            ++index;
        }

        return(filteredItems);
    }

    /**
     * Finds the first loaded track with the given tiId, or null.
     */
    public final TrackItem findSongById(int tiId)
    {
        TrackItem result = null;

        for(TrackItem item : this.songs)
        {
            if(item.getTiId() == tiId)
            {
                result = item;
                break;
            }
        }

        return(result);
    }

    /**
     * Like getSortedLists but over registered tracks; a list holding only its tab row gets a
     * noPurchased row appended.
     */
    public final ArrayList<ArrayList<MusicItem>> getPurchasedSortedLists()
    {
        ArrayList<ArrayList<MusicItem>> sortedLists = new ArrayList<ArrayList<MusicItem>>();
        ArrayList<MusicItem> songListData = getPurchasedItems();
        StringTable json = AppContext.getInstance().stringTable;
        SortTabs tabs = new SortTabs();

        {
            try
            {
                tabs.labels[0].text = json.getString("MUSIC_LIST_SORT_DIFFICULTY");
                tabs.labels[1].text = json.getString("MUSIC_LIST_SORT_TITLE");
                tabs.labels[2].text = json.getString("MUSIC_LIST_SORT_ARTIST");
            }
            catch(final Exception error)
            {
            }

            tabs.tabs = new SortTabs.TabImages[] { new SortTabs.TabImages(R.drawable.sortdn_btn_nm, R.drawable.sortdn_btn_pr), new SortTabs.TabImages(R.drawable.sortup_btn_nm, R.drawable.sortup_btn_pr) };
            tabs.labels[0].order = 0;
            tabs.labels[1].order = 0;
            tabs.labels[2].order = 0;
            tabs.selectedIndex = 0;
        }

        {
            ArrayList<MusicItem> levelItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(levelItems, this.levelComparator);
            levelItems.add(0, new MusicItem(tabs));

            // Size 1 means only the tab row is present.
            if(levelItems.size() <= 1)
            {
                levelItems.add(new MusicItem(ItemType.noPurchased));
            }

            sortedLists.add(levelItems);

            ArrayList<MusicItem> titleItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(titleItems, this.titleComparator2);
            titleItems.add(0, new MusicItem(tabs));

            if(titleItems.size() <= 1)
            {
                titleItems.add(new MusicItem(ItemType.noPurchased));
            }

            sortedLists.add(titleItems);

            ArrayList<MusicItem> artistItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(artistItems, this.artistComparator);
            artistItems.add(0, new MusicItem(tabs));

            if(artistItems.size() <= 1)
            {
                artistItems.add(new MusicItem(ItemType.noPurchased));
            }

            sortedLists.add(artistItems);
        }

        return(sortedLists);
    }
    /**
     * Returns one list: every paid, open row ranked by popularity, each a copy with its rank set.
     */
    public final ArrayList<ArrayList<MusicItem>> getTopLists()
    {
        ArrayList<ArrayList<MusicItem>> sortedLists = new ArrayList<ArrayList<MusicItem>>();
        ArrayList<MusicItem> allSongs = filterPaid(getAllItems());

        {
            // Passing the full size means only closed rows are left out.
            sortedLists.add(rankByPopularity(allSongs, allSongs.size()));
        }

        return(sortedLists);
    }

    /**
     * Returns lists of rows with a grade rank, sorted by grade rank, by level and by title, with a
     * noPlayed row appended when a list would hold only its tab row.
     */
    public final ArrayList<ArrayList<MusicItem>> getFavoriteSortedLists()
    {
        ArrayList<ArrayList<MusicItem>> sortedLists = new ArrayList<ArrayList<MusicItem>>();
        ArrayList<MusicItem> songListData = getFavoriteItems();
        StringTable json = AppContext.getInstance().stringTable;
        SortTabs tabs = new SortTabs();

        {
            try
            {
                tabs.labels[0].text = json.getString("MUSIC_LIST_SORT_FAVORITE");
                tabs.labels[1].text = json.getString("MUSIC_LIST_SORT_DIFFICULTY");
                tabs.labels[2].text = json.getString("MUSIC_LIST_SORT_TITLE");
            }
            catch(final Exception error)
            {
            }

            tabs.tabs = new SortTabs.TabImages[] { new SortTabs.TabImages(R.drawable.sortdn_btn_nm, R.drawable.sortdn_btn_pr), new SortTabs.TabImages(R.drawable.sortup_btn_nm, R.drawable.sortup_btn_pr) };
            tabs.labels[0].order = 0;
            tabs.labels[1].order = 0;
            tabs.labels[2].order = 0;
            tabs.selectedIndex = 0;
        }

        {
            ArrayList<MusicItem> playedItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(playedItems, this.playedComparator);
            playedItems.add(0, new MusicItem(tabs));

            if(playedItems.size() <= 1)
            {
                playedItems.add(new MusicItem(ItemType.noPlayed));
            }

            sortedLists.add(playedItems);

            ArrayList<MusicItem> levelItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(levelItems, this.levelComparator);
            levelItems.add(0, new MusicItem(tabs));

            if(levelItems.size() <= 1)
            {
                levelItems.add(new MusicItem(ItemType.noPlayed));
            }

            sortedLists.add(levelItems);

            ArrayList<MusicItem> titleItems = new ArrayList<MusicItem>(songListData);
            Collections.sort(titleItems, this.titleComparator2);
            titleItems.add(0, new MusicItem(tabs));

            if(titleItems.size() <= 1)
            {
                titleItems.add(new MusicItem(ItemType.noPlayed));
            }

            sortedLists.add(titleItems);
        }

        return(sortedLists);
    }

    /**
     * Builds the single home list: section headers and their rows in a fixed order, with the free
     * section moved ahead of the new section when any event rows exist.
     */
    public final ArrayList<ArrayList<MusicItem>> getMainLists()
    {
        ArrayList<ArrayList<MusicItem>> sortedLists = new ArrayList<ArrayList<MusicItem>>();
        ArrayList<MusicItem> allSongs = getAllItems();
        ArrayList<MusicItem> normalSongs = new ArrayList<MusicListManager.MusicItem>(allSongs.size());

        {
            // Rebuilds each sort key from baseSortKey plus the current chart id, e.g. a base
            // ending ":a:3" and chart 12 give a key ending ":a:3: 12".
            int chart = ApiClient.getInstance().getChartId();

            for(MusicItem song : allSongs)
            {
                song.sortKey = song.baseSortKey + ": " + Integer.toString(chart);
            }
        }

        {
            // filterNew is capped at the count of all rows tagged new, free ones included, but
            // keeps only paid rows.
            ArrayList<MusicItem> newSongs = filterNew(allSongs, countNew());
            ArrayList<MusicItem> eventSongs = getEventItems();
            ArrayList<MusicItem> freeSongs = filterFree(allSongs);
            ArrayList<MusicItem> paidSongs = filterPaid(allSongs);
            ArrayList<MusicItem> topSongs = rankByPopularity(paidSongs, 5);
            ArrayList<MusicItem> challengeSongs = pickTopChallenge(allSongs);

            // rankByPopularity left paidSongs in popularity order; it is re-sorted by level here
            // for the difficulty section.
            Collections.sort(paidSongs, this.levelComparator);

            if(eventSongs.size() != 0)
            {
                normalSongs.add(new MusicItem(NO_INDEX, KEY_FREE, COLOR_FREE));
                normalSongs.addAll(eventSongs);
                normalSongs.addAll(freeSongs);

                normalSongs.add(new MusicItem(NO_INDEX, KEY_NEW, COLOR_NEW));
                normalSongs.addAll(newSongs);
            }
            else
            {
                normalSongs.add(new MusicItem(NO_INDEX, KEY_NEW, COLOR_NEW));
                normalSongs.addAll(newSongs);

                normalSongs.add(new MusicItem(NO_INDEX, KEY_FREE, COLOR_FREE));
                normalSongs.addAll(freeSongs);
            }

            normalSongs.add(new MusicItem(NO_INDEX, KEY_POPULAR, COLOR_POPULAR));
            normalSongs.addAll(topSongs);
            // The row after the top five carries SECTION_TAB_CODE, which isSectionHeader detects.
            normalSongs.add(new MusicItem(SECTION_TAB_CODE, KEY_MORE_POPULAR, COLOR_LIGHT_GRAY));

            normalSongs.add(new MusicItem(NO_INDEX, KEY_CHALLENGE, COLOR_CHALLENGE));
            // With no "pnt" rows the section shows the no-argument image row instead.
            if(challengeSongs.size() != 0)
            {
                normalSongs.addAll(challengeSongs);
            }
            else
            {
                normalSongs.add(new MusicItem());
            }
            normalSongs.add(new MusicItem(SECTION_TAB_CODE, KEY_MORE_CHALLENGE, COLOR_LIGHT_GRAY));

            normalSongs.add(new MusicItem(NO_INDEX, KEY_DIFFICULTY, COLOR_GRAY));
            normalSongs.addAll(paidSongs);

            sortedLists.add(normalSongs);
        }

        return(sortedLists);
    }

    /**
     * Counts rows tagged new, free and paid alike; a row holding the tag twice still counts once.
     */
    public final int countNew()
    {
        int count = 0;

        for(MusicItem song : this.allItems)
        {
            count += (song.tags.contains("new")) ? 1 : 0;
        }

        return(count);
    }

    /**
     * Loads and prepares the rows; returns false and builds nothing when there are no tracks.
     */
    public final boolean load()
    {
        boolean result = false;

        {
            TrackManager tm = TrackManager.getInstance();

            this.songs = tm.getServiced();

            // Offline, only tracks whose pattern is ready are kept, in a new list.
            if(OfflineModeManager.getInstance().isOfflineMode())
            {
                ArrayList<TrackItem> items = this.songs;
                this.songs = new ArrayList<TrackItem>();

                for(TrackItem item : items)
                {
                    TrackView slot = item.getSlot();

                    if(OfflineModeManager.getInstance().isPatternReady(slot.getPatternInstanceId()))
                    {
                        this.songs.add(item);
                    }
                }
            }
        }

        ApiClient api = ApiClient.getInstance();

        // Premium records are fetched even when there are no tracks, but they are indexed only on
        // success.
        records = api.getPremiums();
        result = (this.songs != null) && (this.songs.size() != 0);

        if(result)
        {
            {
                // Sorting by level then title must come before findCurrentChallenge, which takes
                // the first purchasable track, and findCurrentChallenge must come before
                // buildItems, whose rows read currentChallengeId for their tags. buildEventItems
                // reads the finished allItems, so it runs last.
                Collections.sort(this.songs, this.songComparator);
            }

            indexRecords();
            findCurrentChallenge();

            buildItems();

            buildEventItems();
        }

        return(result);
    }
}
