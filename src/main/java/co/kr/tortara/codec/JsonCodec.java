/*
 * Converts between Java objects and UTF-8 JSON bytes with fastjson, and turns any failure while
 * encoding or parsing into this codec's own checked JsonException, with no cause attached.
 */
package co.kr.tortara.codec;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

public final class JsonCodec {
    public final class JsonException extends Exception {
    }

    public final byte[] encode(Object m) throws JsonException {
        try {
            return JSON.toJSONString(m).getBytes("UTF-8");
        } catch (Exception e) {
            throw new JsonException();
        }
    }
    /**
     * Parses the whole array as one JSON object, and returns fastjson's JSONObject, which
     * implements Map.
     */
    public final Map<String, Object> decodeMap(byte data[]) throws JsonException {
        try {
            return JSON.parseObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            throw new JsonException();
        }
    }
    /**
     * Expects a JSON array at the top level; any other input fails and surfaces only as
     * JsonException.
     */
    public final List<Object> decodeList(byte data[]) throws JsonException {
        try {
            return JSON.parseArray(new String(data, "UTF-8"));
        } catch (Exception e) {
            throw new JsonException();
        }
    }
}
