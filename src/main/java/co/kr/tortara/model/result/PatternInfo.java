/*
 * Holds one pattern of a track: its instance id, four parts decoded from a pattern code string, a
 * coupon value and the owning track id. Instances come only from fromMap, which takes the track id
 * from the map's "tiid", or fromMapForTrack, which takes it from the caller; both go through
 * parse. toMap writes the same four keys that parse reads, with the code rebuilt as a colon-joined
 * string.
 */
package co.kr.tortara.model.result;

import co.kr.tortara.cache2.CacheKeyParser;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class PatternInfo {
    private int patternInstanceId;
    private int keyType;
    private int patternType;
    private int stage;
    private int level;
    private int coupon;
    private int trackId;

    /**
     * Private, so instances exist only through the two factory methods.
     */
    private PatternInfo() {
        // empty
    }

    /**
     * A missing or non-Integer "tiid" becomes TrackDataException here, like every failure inside
     * parse.
     */
    public static PatternInfo fromMap(Map<String, Object> map) throws TrackDataException {
        int trackId;
        PatternInfo result;

        try {
            trackId = ((Integer) (map.get("tiid"))).intValue();
            result = parse(map, trackId);
        } catch (Exception e) {
            throw new TrackDataException();
        }

        return result;
    }

    /**
     * The caller's trackId is used and any "tiid" in the map is ignored, which suits pattern
     * records nested inside a track record.
     */
    public static PatternInfo fromMapForTrack(Map<String, Object> map, int trackId) throws TrackDataException {
        return parse(map, trackId);
    }

    /**
     * A missing "piid" or "coupon" fails on unboxing and is rethrown as TrackDataException.
     */
    private static PatternInfo parse(Map<String, Object> map, int trackId) throws TrackDataException {
        PatternInfo p;

        try {
            p = new PatternInfo();

            p.patternInstanceId = (Integer) map.get("piid");
            String patternCodeStr = (String) map.get("pattern_code");

            try {
                // A ParseFailure is only printed: the four parts stay 0 and the pattern is still
                // returned.
                CacheKeyParser.KeyParts parts = CacheKeyParser.parse(patternCodeStr);
                p.keyType = parts.keyType;
                p.patternType = parts.patternType;
                p.stage = parts.stage;
                p.level = parts.level;
            } catch (CacheKeyParser.ParseFailure e) {
                e.printStackTrace();
            }

            p.coupon = (Integer) map.get("coupon");
            p.trackId = trackId;

            return p;
        } catch (Exception e) {
            throw new TrackDataException();
        }
    }

    public final int getPatternInstanceId() {
        return patternInstanceId;
    }

    public final int getKeyType() {
        return keyType;
    }

    public final int getPatternType() {
        return patternType;
    }

    public final int getLevel() {
        return level;
    }

    public final int getCoupon() {
        return coupon;
    }

    @Override
    public final boolean equals(Object other) {
        // Two patterns are equal only when all seven fields match, including the four code parts
        // and the track id.
        if (!(other instanceof PatternInfo)) {
            return false;
        } else {
            PatternInfo p = (PatternInfo) other;
            return p.coupon == coupon && p.keyType == keyType && p.level == level
                    && p.patternType == patternType && p.patternInstanceId == patternInstanceId && p.stage == stage && p.trackId == trackId;
        }
    }

    public final int getTrackId() {
        return trackId;
    }

    public final Map<String, Object> toMap() {
        // Capacity 4 matches the four keys put below.
        Map<String, Object> map = new HashMap<String, Object>(4);
        map.put("piid", patternInstanceId);
        
        CacheKeyParser.KeyParts parts = new CacheKeyParser.KeyParts();
        parts.keyType = this.keyType;
        parts.patternType = this.patternType;
        parts.stage = this.stage;
        parts.level = this.level;
        
        // For example keyType 1, patternType 2, stage 0 and level 5 give "1:2:0:5".
        String patternCodeStr = parts.keyType + ":" + parts.patternType + ":" + parts.stage + ":" + parts.level;
        
        map.put("pattern_code", patternCodeStr);
        map.put("coupon", coupon);
        map.put("tiid", trackId);
        
        return map;
    }
}
