/*
 * Implements the RC4 stream transform. initKeySchedule resets the stream indexes i and j and fills
 * the 256-entry permutation S from the stored key. Each keystream method then advances i and j,
 * swaps two entries of S and XORs the selected entry into the data. All calls share S, i and j and
 * continue one keystream, so encrypting and decrypting are the same operation, but only if both
 * sides make identical calls in identical order after the same key schedule.
 */
package com.tnkfactory.framework.crypto;

public final class Rc4Cipher implements StreamCipher
{
    private byte []key = null;
    private int []S = new int[256];
    private int i = 0;
    private int j = 0;
    
    private static void swap(int[] buffer, int x, int y) {
        int z = buffer[x];
        buffer[x] = buffer[y];
        buffer[y] = z;
    }  

    public Rc4Cipher(byte[] aKey) {
        key = aKey;
    }
    
    public final int xorByte(final int ch) {
    	i = (i+1) & 0xff;
        j = (S[i] + j) & 0xff;
        swap(S, i, j);
        int t = (S[i] + S[j]) & 0xff;
		// The byte cast sign-extends in the XOR, so a keystream value of 200 becomes -56 and the
		// result can be negative.
		byte key = (byte)S[t];
		return key ^ ch; 
    }
    
    public final StreamCipher initKeySchedule() {
    	i = 0;
    	j = 0;
        // The key array is stored by reference, not copied. Its length must be 1 to 32 bytes or
        // this throws; the method returns this so calls can be chained.
        int keylen = key.length;
        if ( keylen <= 0 || keylen > 32 )
            throw new IllegalArgumentException("number of bytes must be between 1 and 32");
        
        for ( int k = 0 ; k < S.length ; k++ )
            S[k] = k;
        
        // 키 스케줄링은 지역 인덱스로 수행하므로 스트림 위치 i, j는 0에서 시작한다
        int si, sj, ch;
        for (si = 0, sj = 0, ch = 0 ; si < S.length; si++ ) {
        	int kk = key[ch];
            // Key bytes are used unsigned, so byte -1 adds 255.
            sj = (sj + (kk < 0 ? kk+256 : kk) + S[si]) % 256;
            swap(S, si, sj);
            ch++;
            ch %= keylen;
        }
        return this;
    }

    public final void applyKeystream(byte[] buffer, int len) {
    	applyKeystreamRange(buffer, 0, len);
    }

    /**
     * Rewrites buffer[of] through buffer[of+len-1] in place and continues the same keystream as
     * the single-byte methods.
     */
    public final void applyKeystreamRange(byte[] buffer, int of, int len) {
       for ( int k = 0; k < len ; k++ ) {
            i = (i+1) & 0xff;
            j = (S[i] + j) & 0xff;
            swap(S, i, j);
            int t = (S[i] + S[j]) & 0xff;
            byte xor = (byte)S[t];
            byte old = buffer[of+k]; 
            buffer[of+k] = (byte)(old ^ xor); 
        }
    }
    
    public final int xorByteAgain(final int ch) {
    	i = (i+1) & 0xff;
        j = (S[i] + j) & 0xff;
        swap(S, i, j);
        int t = (S[i] + S[j]) & 0xff;
		byte key = (byte)S[t];
		return key ^ ch; 
    }

};
