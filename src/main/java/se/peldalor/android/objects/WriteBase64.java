/*
 * Streams a given number of bytes from an input stream to an output stream as Base64, one chunk at
 * a time, so the whole payload is never held in memory. base64Write fills each chunk completely
 * and passes it to Base64.encodeBytesToBytes. It writes and flushes the encoded bytes and repeats
 * until the requested length is used up or the input ends. Read and write failures reach the
 * caller as a RuntimeException.
 */
package se.peldalor.android.objects;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class WriteBase64 {
    /**
     * Chunk size in input bytes; 24000 is a multiple of 3, so each full chunk maps to whole
     * four-character Base64 groups (32000 characters).
     */
    int chunkSize = 24000;
    private char[]			map1    = new char[64];
    private   byte[] map2 = new byte[128];
    /**
     * Fills map1 with the standard 64-character Base64 alphabet in order (A–Z, a–z, 0–9, '+', '/')
     * and builds map2 as its reverse: map2[c] is the 6-bit value of character c, or -1 for any
     * ASCII character outside the alphabet.
     */
    public WriteBase64(){
        int i=0;
        for (char c='A'; c<='Z'; c++) { map1[i++] = c;
        }
        for (char c='a'; c<='z'; c++) { map1[i++] = c;
        }
        for (char c='0'; c<='9'; c++) { map1[i++] = c;
        }
        map1[i++] = '+';
        map1[i++] = '/';

        for (i=0; i<map2.length; i++) {
            map2[i] = -1;
        }
        for (i=0; i<64; i++) {
            map2[map1[i]] = (byte)i;
        }
    }

    /**
     * length is the number of input bytes to encode; if the stream ends first, the method returns
     * after the available bytes without reporting the shortfall.
     */
    public void base64Write(int length, OutputStream oStream, InputStream iStream){
        try {
            try {
                byte[] buof = new byte[chunkSize];
                byte[] buof2 = new byte[(chunkSize * 4 + 2)/3];
                char[] emptyBuof = new char[(buof.length + 2) / 3 * 4];
                int bytesLeft;
                bytesLeft = 0;
                while (length > 0) {
                    // The remainder is read in one piece once it is smaller than two chunks
                    try {
                        // Example with length 60000: 60000 is not below 48000, so the first pass
                        // reads 24000 bytes; the remaining 36000 is below 48000, so the buffer is
                        // resized to 36000 and read in one pass.
                        if(bytesLeft + length < chunkSize*2){
                            buof = new byte[bytesLeft + length];
                            buof2 = new byte[(buof.length*4 + 2)/3];
                            emptyBuof = new char[(buof.length + 2) / 3 * 4];
                        }
                    } catch (Exception e) {
                        Log.v("Debug", "Nonsense exception -1");
                    }
                    int bytesToRead = buof.length;
                    boolean readMore = true;
                    int readCount = 0;
                    int totalRead = 0;
                    // Keeps reading until the buffer is full or the stream returns -1, because one
                    // read may return fewer bytes than asked for. A read exception ends the
                    // encoding with an error.
                    while (readMore) {
                        if (readCount != -1 && totalRead < bytesToRead) {
                            try {
                                readCount = iStream.read(buof, totalRead, bytesToRead - totalRead);
                                if (readCount != -1) {
                                    totalRead += readCount;
                                }
                            } catch (Exception e) {
                                Log.v("Debug", "Nonsense exception");
                                throw e;
                            }
                        } else {
                            readMore = false;
                        }
                    }
                    // Zero bytes read means the stream was already at its end, so the loop stops
                    // even though length may still be positive.
                    if (totalRead == 0) {
                        break;
                    }
                    length -= totalRead;
                    try {
                        // A short read happens only when the stream returned -1; copying trims the
                        // buffer so stale bytes from an earlier pass are not encoded.
                        oStream.write(Base64.encodeBytesToBytes(totalRead < buof.length ? Arrays.copyOf(buof, totalRead) : buof));
                    } catch (OutOfMemoryError e) {
                        Log.v("Debug", "Write exception 2: " + e);
                    }
                    try {
                        oStream.flush();
                    } catch (OutOfMemoryError e) {
                        Log.v("Debug", "Flush exception 2: " + e);
                    }
                    Log.v("Debug", "Looping");
                }
            }catch (Exception ee) {
                Log.v("Debug", "Exception: " + ee);
                throw new RuntimeException("Failed to encode video");
            }
        }catch (OutOfMemoryError ex) {
            Log.v("Debug", "OutOfMemoryError: " + ex);
            throw new RuntimeException("Out of memory when encoding video");
        }
    }
}
