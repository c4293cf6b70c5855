/*
 * Wraps bytes in a frame of three big-endian header values, then a gzip stream, and unwraps such
 * frames. The header holds dataChecksum (8 bytes), originalChecksum (8) and originalLength (4).
 * pack takes a CRC-32 of the input, gzips it and takes a CRC-32 of the gzip bytes; unpack reads
 * the header, checks the compressed CRC, inflates exactly originalLength bytes and checks the CRC
 * of the result. Each failure becomes a bare EncodeException or DecodeException.
 */
package co.kr.tortara.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class PayloadCodec {
    public final static class EncodeException extends Exception {}
    public final static class DecodeException extends Exception {}

    /**
     * CRC32.getValue returns the unsigned 32-bit checksum in the low bits of a long, from 0 to
     * 2^32-1, so it fills an 8-byte header slot without a sign problem.
     */
    private static long crc32(byte data[]) {
        final CRC32 checksum = new CRC32();
        checksum.update(data);
        return checksum.getValue();
    }

    private static byte[] gzip(byte data[]) throws EncodeException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gOut;
        try { gOut = new GZIPOutputStream(baos); }
        catch (IOException e1) { throw new EncodeException(); }

        final ByteArrayInputStream bin = new ByteArrayInputStream(data);
        int n;
        byte buffer[] = new byte[1000];
        try {
            // Copies the input into the gzip stream in chunks of up to 1000 bytes.
            while ((n = bin.read(buffer)) != -1)
                gOut.write(buffer, 0, n);
        } catch (Exception e) {
            throw new EncodeException();
        } finally {
            try {
                gOut.close();
                bin.close();
                baos.close();
            } catch (Exception e) {
            }
        }
        // Read only after gOut.close() in the finally block has written the last deflate block and
        // the gzip trailer into baos; reading it earlier would give a truncated stream.
        return baos.toByteArray();
    }

    /**
     * limit is the exact uncompressed length the caller expects. Output longer than limit is
     * rejected while reading, so a stream that expands hugely is stopped early, and output shorter
     * than limit is rejected after the loop.
     */
    private static byte[] inflate(byte data[], int limit) throws DecodeException {
        if (limit < 0)
            throw new DecodeException();
        final ByteArrayInputStream bin = new ByteArrayInputStream(data);
        GZIPInputStream gIn;
        try { gIn = new GZIPInputStream(bin); }
        catch (IOException e1) { throw new DecodeException(); }

        int n;
        byte buffer[] = new byte[1000];
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while ((n = gIn.read(buffer)) != -1) {
                // With limit 10 and 8 bytes already written, a read of 5 bytes gives 5 > 2 and
                // fails, before the buffer grows past limit.
                if (n > limit - out.size())
                    throw new DecodeException();
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            throw new DecodeException();
        } finally {
            try { gIn.close(); bin.close(); } catch (IOException e) {}
        }

        // With limit 0, an empty gzip stream passes; any other length mismatch fails here.
        if (out.size() != limit)
            throw new DecodeException();
        return out.toByteArray();
    }

    public static byte[] pack(byte data[]) throws EncodeException {
        final PackHeader header = new PackHeader();
        header.originalChecksum = crc32(data);
        header.originalLength = data.length;
        header.payload = gzip(data);
        header.dataChecksum = crc32(header.payload);

        // The frame is 20 header bytes plus the payload; for example, a 30-byte gzip payload gives
        // a 50-byte array.
        final ByteBuffer bb = ByteBuffer.allocate(
            8 + 8 + 4 + (header.payload != null ? header.payload.length : 0));

        bb.putLong(header.dataChecksum);
        bb.putLong(header.originalChecksum);
        bb.putInt(header.originalLength);
        if (header.payload != null)
            bb.put(header.payload);
        return bb.array();
    }

    public static byte[] unpack(byte data[]) throws DecodeException {
        final PackHeader header = new PackHeader();
        try {
            final ByteBuffer bb = ByteBuffer.wrap(data);
            // A frame of 20 bytes or fewer is rejected before any read. That way the two getLong
            // calls and the getInt always have the bytes they need, and the payload is never
            // empty.
            final int payloadLength = data.length - 8 - 8 - 4;
            if (payloadLength <= 0)
                throw header.new HeaderException();
            header.payload = new byte[payloadLength];
            header.dataChecksum = bb.getLong();
            header.originalChecksum = bb.getLong();
            header.originalLength = bb.getInt();
            bb.get(header.payload);
        } catch (PackHeader.HeaderException e) {
            throw new DecodeException();
        }
        // The compressed bytes are checked before inflating, so damaged gzip data is caught by its
        // checksum rather than by the decompressor.
        if (crc32(header.payload) != header.dataChecksum)
            throw new DecodeException();

        // A negative originalLength read from the frame is rejected at once by inflate.
        final byte result[] = inflate(header.payload, header.originalLength);
        if (crc32(result) != header.originalChecksum)
            throw new DecodeException();

        return result;
    }
}
