/*
 * Converts the premium track list to and from plain maps so it can be kept in CacheManager under
 * the key "BugsPremiumSong". savePremiumSongs writes each PremiumTrack as a map with snake_case
 * keys, and loadPremiumSongs reads those same keys back into new PremiumTrack objects, so a field
 * added to one method must be added to the other with the same key. Because the data passes
 * through CacheManager, a list saved under an older server version reads back as null unless
 * offline mode is on.
 */
package co.kr.tortara.cache;

import co.kr.tortara.api.PremiumTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PremiumSongStore {
    /**
     * Returns null when the cache has no entry, the stored version is stale, or the value is not a
     * List; otherwise a new list, which is empty when no element is a map.
     */
    public static ArrayList<PremiumTrack> loadPremiumSongs() {
        Object rawObject = CacheManager.getInstance().get("BugsPremiumSong");
        ArrayList<PremiumTrack> premiumSongList;

        if (rawObject == null || !(rawObject instanceof List<?>)) {
            premiumSongList = null;
        } else {
            List<?> rawList = (List<?>) rawObject;
            premiumSongList = new ArrayList<PremiumTrack>();

            for (Object rawEntry : rawList) {
                // Elements that are not maps are skipped without error, so the result can be
                // shorter than the cached list.
                if (rawEntry instanceof Map<?, ?>) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> recordMap = (Map<String, Object>) rawEntry;

                    PremiumTrack track = new PremiumTrack();
                    // Each cast requires the exact wrapper type; a value of another type, such as
                    // a Long where an Integer is expected, throws ClassCastException out of this
                    // method.
                    track.tiid = (Integer) recordMap.get("tiid");
                    track.trackId = (Integer) recordMap.get("track_id");
                    track.slid = (Integer) recordMap.get("slid");
                    track.premium = (Boolean) recordMap.get("premium");
                    track.trackMap = (String) recordMap.get("track_map");
                    track.locked = (Integer) recordMap.get("locked");
                    track.old = (Integer) recordMap.get("old");
                    track.hot = (Integer) recordMap.get("hot");
                    track.sale = (Integer) recordMap.get("sale");
                    track.imageUrl = (String) recordMap.get("image_url");
                    track.imageThumbUrl = (String) recordMap.get("image_thumb_url");
                    track.trackName = (String) recordMap.get("track_nm");
                    track.albumName = (String) recordMap.get("album_nm");
                    track.artistName = (String) recordMap.get("artist_nm");
                    track.pakDatetime = (String) recordMap.get("pak_datetime");
                    // The patterns list is taken as a raw List with no check of its elements.
                    track.patterns = (List) recordMap.get("patterns");
                    track.markNew = (Boolean) recordMap.get("mark_new");
                    track.markHot = (Boolean) recordMap.get("mark_hot");
                    track.markSale = (Boolean) recordMap.get("mark_sale");
                    track.markBadge = (Boolean) recordMap.get("mark_badge");
                    track.coupon = (Integer) recordMap.get("coupon");
                    track.orgCoupon = (String) recordMap.get("org_coupon");
                    track.salePercentage = (String) recordMap.get("sale_percentage");
                    track.listenUrl = (String) recordMap.get("listen_url");
                    premiumSongList.add(track);
                }
            }
        }

        return premiumSongList;
    }

    /**
     * Stores a map for every track, nulls included, and replaces the whole cached list in memory
     * and on disk, stamped with the current server version; tracks must not be null.
     */
    public static void savePremiumSongs(ArrayList<PremiumTrack> tracks) {
        ArrayList<Map<String, Object>> serializedList = new ArrayList<Map<String, Object>>();
        for (PremiumTrack track : tracks) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("tiid", track.tiid);
            map.put("track_id", track.trackId);
            map.put("slid", track.slid);
            map.put("premium", track.premium);
            map.put("track_map", track.trackMap);
            map.put("locked", track.locked);
            map.put("old", track.old);
            map.put("hot", track.hot);
            map.put("sale", track.sale);
            map.put("image_url", track.imageUrl);
            map.put("image_thumb_url", track.imageThumbUrl);
            map.put("track_nm", track.trackName);
            map.put("album_nm", track.albumName);
            map.put("artist_nm", track.artistName);
            map.put("pak_datetime", track.pakDatetime);
            map.put("patterns", track.patterns);
            map.put("mark_new", track.markNew);
            map.put("mark_hot", track.markHot);
            map.put("mark_sale", track.markSale);
            map.put("mark_badge", track.markBadge);
            map.put("coupon", track.coupon);
            map.put("org_coupon", track.orgCoupon);
            map.put("sale_percentage", track.salePercentage);
            map.put("listen_url", track.listenUrl);
            serializedList.add(map);
        }
        CacheManager cacheManager = CacheManager.getInstance();
        // This key must match the one read in loadPremiumSongs.
        cacheManager.put("BugsPremiumSong", serializedList);
    }
}
