package co.kr.tortara.model.result;

import co.kr.tortara.cache2.CacheKeyParser;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class PatternInfo {
    private int patternInstanceId;
    private int patternCodeA;
    private int patternCodeB;
    private int patternCodeC;
    private int patternCodeD;
    private int coupon;
    private int trackId;

    private PatternInfo() {
        // empty
    }

    /**
     * Takes the owning track id from the map's own "tiid". Any failure, including a missing or
     * non-Integer tiid, becomes TrackDataException.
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
     * For pattern maps nested inside a track map, where the track id comes from the enclosing
     * track.
     */
    public static PatternInfo fromMapForTrack(Map<String, Object> map, int trackId) throws TrackDataException {
        return parse(map, trackId);
    }

    private static PatternInfo parse(Map<String, Object> map, int trackId) throws TrackDataException {
        PatternInfo p;

        try {
            p = new PatternInfo();

            // A missing "piid" or "coupon" fails on unboxing and ends as TrackDataException.
            p.patternInstanceId = (Integer) map.get("piid");
            String patternCodeStr = (String) map.get("pattern_code");

            // A pattern code that fails to parse is only logged. The four codes stay 0 and the
            // pattern is still returned.
            try {
                CacheKeyParser.KeyParts parts = CacheKeyParser.parse(patternCodeStr);
                p.patternCodeA = parts.first;
                p.patternCodeB = parts.second;
                p.patternCodeC = parts.third;
                p.patternCodeD = parts.fourth;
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

    public final int getPatternCodeA() {
        return patternCodeA;
    }

    public final int getPatternCodeB() {
        return patternCodeB;
    }

    public final int getPatternCodeD() {
        return patternCodeD;
    }

    public final int getCoupon() {
        return coupon;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof PatternInfo)) {
            return false;
        } else {
            PatternInfo p = (PatternInfo) other;
            return p.coupon == coupon && p.patternCodeA == patternCodeA && p.patternCodeD == patternCodeD
                    && p.patternCodeB == patternCodeB && p.patternInstanceId == patternInstanceId && p.patternCodeC == patternCodeC && p.trackId == trackId;
        }
    }

    public final int getTrackId() {
        return trackId;
    }

    /**
     * Writes the keys fromMap reads, including "tiid". The codes are joined with ':', so 1, 2, 3,
     * 4 becomes "1:2:3:4".
     */
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>(4);
        map.put("piid", patternInstanceId);
        
        CacheKeyParser.KeyParts parts = new CacheKeyParser.KeyParts();
        parts.first = this.patternCodeA;
        parts.second = this.patternCodeB;
        parts.third = this.patternCodeC;
        parts.fourth = this.patternCodeD;
        
        String patternCodeStr = parts.first + ":" + parts.second + ":" + parts.third + ":" + parts.fourth;
        
        map.put("pattern_code", patternCodeStr);
        map.put("coupon", coupon);
        map.put("tiid", trackId);
        
        return map;
    }
}
