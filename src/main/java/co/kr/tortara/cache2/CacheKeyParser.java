/*
 * Splits a key such as "1:2:3:4" on colons into four integers. Any failure, such as a null key,
 * fewer than four parts or a non-numeric part, becomes ParseFailure, and parts after the fourth
 * are ignored.
 */
package co.kr.tortara.cache2;

public final class CacheKeyParser {
    public static final class ParseFailure extends Exception {
    }

    public static final class KeyParts {
        public int keyType;
        public int patternType;
        public int stage;
        public int level;
    }

    public static KeyParts parse(String key) throws ParseFailure {
        KeyParts parts = null;
        try {
            parts = new KeyParts();
            final String[] ks = key.split(":");
            parts.keyType = Integer.parseInt(ks[0]);
            parts.patternType = Integer.parseInt(ks[1]);
            parts.stage = Integer.parseInt(ks[2]);
            parts.level = Integer.parseInt(ks[3]);
        } catch (Exception e) {
            throw new ParseFailure();
        }
        return parts;
    }
}
