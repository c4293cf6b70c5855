/*
 * Encrypts and decrypts byte arrays with the XXTEA (corrected block TEA) cipher over little-endian
 * 32-bit words. encrypt packs the input and appends its byte length as an extra word, so the
 * length is enciphered too. decrypt runs the rounds backwards, and toBytes uses that trailing word
 * to cut the output back to its first size. Only the first 16 bytes of a key are used, and shorter
 * keys are zero-padded to four words. Empty input comes back unchanged, and a failed decrypt
 * returns the one-byte array {0}.
 */
package co.kr.tortara.util;

public final class XteaCipher
{
    public final static byte[] key = {(byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
    };

    public static byte[] encrypt(byte[] inputStream, byte[] yourKey)
    {
        if (inputStream.length == 0)
        {
            return inputStream;
        }
        int[] v;
        int[] k;

        v = toInts(inputStream, true);
        k = toInts(yourKey, false);

        // n is the index of the last word; nonempty input always yields at least a data word plus
        // the length word, so n is at least 1 here.
        int n = v.length - 1;
        if (n > 0)
        {
            // Java int arithmetic wraps modulo 2^32, which gives the unsigned 32-bit sums the
            // cipher needs, and >>> supplies the logical right shifts.
            int z = v[n], y = v[0], sum = 0, DELTA = 0x9e3779b9;

            // Fewer rounds for longer blocks: 8 bytes gives 3 words, n = 2, 6 + 52/3 = 23 rounds;
            // 1 to 4 bytes give n = 1 and 32 rounds.
            int rounds = (6 + 52 / (n + 1));
            int e;

            if (k.length < 4)
            {
                int[] key = new int[4];
                System.arraycopy(k, 0, key, 0, k.length);
                k = key;
            }

            while ((rounds-- > 0))
            {
                sum += DELTA;
                // e and the word index together choose which of the four key words mixes into each
                // position.
                e = (sum >>> 2) & 3;

                int p = 0;
                while (p < n)
                {
                    y = v[p + 1];
                    v[p] += ((z ^ k[(p & 3) ^ e]) + (y ^ sum)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
                    z = v[p];
                    p++;
                }

                y = v[0];
                // The last word is mixed with v[0], wrapping the chain; p equals n here, so the
                // key index is (n & 3) ^ e.
                z = (v[n] += ((k[(p & 3) ^ e] ^ z) + (y ^ sum)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))));
            }

        }
        return toBytes(v, false);
    }

    public static byte[] decrypt(byte[] input, byte[] yourKey)
    {
        byte[] bAdd =
        { 0 };

        try
        {
            if (input.length == 0)
            {
                return input;
            }
            int[] v;
            int[] k;

            v = toInts(input, false);
            k = toInts(yourKey, false);

            int z, y = v[0], sum = 0, DELTA = 0x9e3779b9, n = v.length - 1;

            if (n > 0)
            {
                // Must match encrypt's count for the same word total, or sum below won't line up
                // with the last encryption round.
                int rounds = (6 + 52 / (n + 1));
                int e;

                if (k.length < 4)
                {
                    int[] key = new int[4];
                    System.arraycopy(k, 0, key, 0, k.length);
                    k = key;
                }

                // sum starts where encrypt ended after its final round and falls by DELTA each
                // round.
                sum = rounds * DELTA;
                while ((rounds-- > 0))
                {
                    if (sum != 0)
                    {
                        e = (sum >>> 2) & 3;
                        int p = n;
                        while (p > 0)
                        {
                            z = v[p - 1];
                            v[p] -= ((y ^ sum) + (z ^ k[(p & 3) ^ e])) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
                            y = v[p];
                            p--;
                        }

                        z = v[n];
                        // p is 0 after the loop, so the key word used is k[e], the inverse of
                        // encrypt's first step.
                        v[0] -= ((k[(p & 3) ^ e] ^ z) + (y ^ sum)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
                        y = v[0];
                        sum -= DELTA;
                    }
                    else
                        break;
                }
            }
            // The trailing word holds the original length, and checkLength uses it to drop the
            // padding and the length word itself.
            return toBytes(v, true);
        }
        catch (Exception e)
        {
            return bAdd;
        }
    }

    private static byte[] toBytes(int[] input, boolean checkLength)
    {
        byte[] result =
        { 0 };
        int n = input.length << 2;

        if (checkLength)
        {
            int m = input[input.length - 1];
            // A length beyond the bytes present marks a bad key or corrupt data; 3 words give n =
            // 12, so a recorded length of 5 passes and 20 is rejected.
            if (m > n)
            {
                return result;
            }
            else
            {
                n = m;
            }
        }

        try
        {
            result = new byte[n];
            for (int ix = 0; ix < n; ++ix)
            {
                // Byte ix is bits (ix & 3) * 8 upward of word ix / 4, the same little-endian order
                // toInts packs in.
                result[ix] = (byte) ((input[ix >>> 2] >>> ((ix & 3) << 3)) & 0xff);
            }
            return result;
        }
        catch (Exception e)
        {
            result = new byte[]
            { 0 };
            return result;
        }
    }

    private static int[] toInts(byte[] b, boolean includeLength)
    {
        int n;
        // Rounds up to whole words: 8 bytes give 2 words, 5 bytes also give 2.
        if ((b.length & 3) == 0)
        {
            n = b.length >>> 2;
        }
        else
        {
            n = (b.length >>> 2) + 1;
        }

        int[] result =
        { 0 };
        if (includeLength)
        {
            result = new int[n + 1];
            result[n] = b.length;
        }
        else
        {
            result = new int[n];
        }

        int m = b.length;
        // set.. left shift 8 bits in 4 time..
        try
        {
            for (int i = 0; i < m; ++i)
            {
                // Bytes past the input's end stay zero, which pads the last word.
                result[i >>> 2] |= (b[i] & 0x000000ff) << ((i & 3) << 3);
            }
            return result;
        }
        catch (Exception e)
        {
            result = new int[]
            { 0 };
            return result;
        }
    }
}
