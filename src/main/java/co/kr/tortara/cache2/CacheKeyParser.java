package co.kr.tortara.cache2;

public final class CacheKeyParser {
    public static final class ParseFailure extends Exception {
    }

    public static final class KeyParts {
        public int first;
        public int second;
        public int third;
        public int fourth;
    }

    public static KeyParts parse(String key) throws ParseFailure {
        KeyParts parts = null;
        try {
            parts = new KeyParts();
            final String[] ks = key.split(":");
            parts.first = Integer.parseInt(ks[0]);
            parts.second = Integer.parseInt(ks[1]);
            parts.third = Integer.parseInt(ks[2]);
            parts.fourth = Integer.parseInt(ks[3]);
        } catch (Exception e) {
            throw new ParseFailure();
        }
        return parts;
    }
}
