/*
 * Turns a string-keyed map into a checked, compressed frame by chaining JsonCodec.encode with
 * PayloadCodec.pack, and reverses the chain to decode. A failure in either step surfaces only as
 * EncodeFailure or DecodeFailure.
 */
package co.kr.tortara.codec;

import java.util.Map;

public final class PacketCodec {
    JsonCodec jsonCodec = new JsonCodec();
    public final static class EncodeFailure extends Exception {}
    public final static class DecodeFailure extends Exception {}

    public final byte[] encode(Map<String, Object> in) throws EncodeFailure {
        try {
            return PayloadCodec.pack(jsonCodec.encode(in));
        } catch (Exception e) {
            throw new EncodeFailure();
        }
    }

    public final Map<String, Object> decode(byte[] in) throws DecodeFailure {
        try {
            // Unpacking checks both checksums and the length before JSON parsing starts, so a
            // damaged frame never reaches the parser.
            byte[] data = PayloadCodec.unpack(in);
            return jsonCodec.decodeMap(data);
        } catch (Exception e) {
            throw new DecodeFailure();
        }
    }
}
