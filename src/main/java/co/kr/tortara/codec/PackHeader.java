/*
 * Holds the four fields of a packed frame: the CRC-32 of the compressed bytes, the CRC-32 and
 * length of the original bytes, and the compressed bytes themselves. PayloadCodec fills it while
 * packing or reading a frame, and equality compares all four fields, with the array contents
 * compared element by element.
 */
package co.kr.tortara.codec;

import java.util.Arrays;

public final class PackHeader {
    public byte[] payload;
    public long dataChecksum = 0l;
    public long originalChecksum = 0l;
    public int originalLength = 0;
    /**
     * This is an inner class, so it is raised through an instance, as in header.new
     * HeaderException() in PayloadCodec.unpack.
     */
    public final class HeaderException extends Exception {
    }
    public PackHeader () { this.payload = null; }
    @Override
    public final boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            final PackHeader rhs = (PackHeader) o;
            return rhs.dataChecksum == this.dataChecksum
                && rhs.originalChecksum == this.originalChecksum
                && rhs.originalLength == this.originalLength
                && Arrays.equals(rhs.payload, this.payload)
                ;

        }
        return false;
    }
}
