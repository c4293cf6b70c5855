/*
 * Holds one catalogue track read from a server map, and turns it back into a map so that it can be
 * stored and rebuilt. create casts each key to its expected type and rejects the whole track on
 * any problem; toMap writes the same keys plus "piids", which fromMap reads before calling create.
 * Equality compares the two full maps, while the hash is only the tiid.
 */
package co.kr.tortara.model.result;

import co.kr.tortara.api.track.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One track of the catalogue as the server describes it (zrtracks), with the ids of its patterns.
 * The patterns themselves are kept by TrackDataStore.
 */
@SuppressWarnings("unchecked")
public final class TrackData implements ServiceInfo {
    private int tiId;
    private int trackId;
    private String trackName;
    private String artistName;
    private String albumName;
    private int genreId;
    private String trackMap;
    private String imageUrl;
    private String imageThumbUrl;
    private String trackUrl;
    private ServiceStatus status;
    private int sortOrder;
    private boolean premium;
    private boolean markNew;
    private boolean markHot;
    private boolean markSale;
    private boolean alternateResource;
    /**
     * Copied from the caller's list in create, so later changes to that list do not reach this
     * track.
     */
    private ArrayList<Integer> pieceIds;

    /**
     * Private, so instances come only from create and fromMap.
     */
    private TrackData() {
        // empty
    }

    /**
     * From a server track map; piids are the ids of the patterns it lists. Any missing or
     * mistyped key becomes TrackDataException.
     */
    public static TrackData create(Map<String, Object> data, ArrayList<Integer> piids) throws TrackDataException {
        try {
            TrackData t = new TrackData();
            // A missing key gives null, and unboxing null into an int throws NullPointerException;
            // a value of the wrong type throws ClassCastException. The catch below turns both into
            // TrackDataException.
            t.tiId = (Integer) data.get("tiid");
            t.trackId = (Integer) data.get("track_id");
            t.trackName = (String) data.get("track_nm");
            t.artistName = (String) data.get("artist_nm");
            t.albumName = (String) data.get("album_nm");
            t.genreId = (Integer) data.get("genre_id");
            t.trackMap = (String) data.get("track_map");
            t.imageUrl = (String) data.get("image_url");
            t.imageThumbUrl = (String) data.get("image_thumb_url");
            t.trackUrl = (String) data.get("track_url");
            // The text must match an enum name exactly, such as "Serviced"; any other text, or
            // null, throws and the track is rejected.
            t.status = ServiceStatus.valueOf((String) data.get("status"));
            t.sortOrder = (Integer) data.get("sort_order");
            // Booleans unbox the same way, so a missing flag rejects the track rather than
            // defaulting to false.
            t.premium = (Boolean) data.get("premium");
            t.markNew = (Boolean) data.get("mark_new");
            t.markHot = (Boolean) data.get("mark_hot");
            t.markSale = (Boolean) data.get("mark_sale");
            t.alternateResource = (Boolean) data.get("alt_resource");
            // A null piids list throws here and is rejected like a bad key.
            t.pieceIds = new ArrayList<Integer>(piids);
            return t;
        } catch (Exception e) {
            // The cause is dropped; callers only learn that the map was unusable.
            throw new TrackDataException();
        }
    }

    /**
     * From a map that toMap wrote: the server's keys plus "piids".
     */
    public static TrackData fromMap(Map<String, Object> map) throws TrackDataException {
        try {
            // A missing "piids" entry makes the copy throw, and an entry that is not a List fails
            // the cast; the element types are not checked here.
            return create(map, new ArrayList<Integer>((List<Integer>) map.get("piids")));
        } catch (TrackDataException e) {
            // Passes create's own failure through unchanged.
            throw e;
        } catch (Exception e) {
            throw new TrackDataException();
        }
    }

    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tiid", tiId);
        map.put("track_id", trackId);
        map.put("track_nm", trackName);
        map.put("artist_nm", artistName);
        map.put("album_nm", albumName);
        map.put("genre_id", genreId);
        map.put("track_map", trackMap);
        map.put("image_url", imageUrl);
        map.put("image_thumb_url", imageThumbUrl);
        map.put("track_url", trackUrl);
        // Stored by name so that create's valueOf can read it back.
        map.put("status", status.name());
        map.put("sort_order", sortOrder);
        map.put("premium", premium);
        map.put("mark_new", markNew);
        map.put("mark_hot", markHot);
        map.put("mark_sale", markSale);
        map.put("alt_resource", alternateResource);
        // The track's own list goes into the map; fromMap copies it when rebuilding.
        map.put("piids", pieceIds);
        return map;
    }

    public final int getTiId() {
        return tiId;
    }

    public final int getTrackId() {
        return trackId;
    }

    public final String getTrackName() {
        return trackName;
    }

    public final String getArtistName() {
        return artistName;
    }

    public final String getAlbumName() {
        return albumName;
    }

    public final int getGenreId() {
        return genreId;
    }

    public final String getTrackMap() {
        return trackMap;
    }

    public final String getTrackUrl() {
        return trackUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getImageThumbUrl() {
        return imageThumbUrl;
    }

    @Override
    public final ServiceStatus getStatus() {
        return status;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final boolean isPremium() {
        return premium;
    }

    public final boolean isNew() {
        return markNew;
    }

    public final boolean isHot() {
        return markHot;
    }

    public final boolean isOnSale() {
        return markSale;
    }

    public final boolean usesAlternateResource() {
        return alternateResource;
    }

    /**
     * The track's own list is returned, so a caller that changes it changes this track.
     */
    public final List<Integer> getPieceIds() {
        return pieceIds;
    }

    @Override
    public final boolean equals(Object other) {
        // Equal only when every field and the piids list match, by comparing two freshly built
        // maps.
        return other instanceof TrackData && ((TrackData) other).toMap().equals(toMap());
    }

    @Override
    public final int hashCode() {
        // Equal tracks have the same tiid, so this keeps to the contract of equals.
        return tiId;
    }
}
