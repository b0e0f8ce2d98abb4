package se.peldalor.android.objects;

/**
 * Base64 encoding for the image and file data sent to the backend. The backend reads standard
 * Base64 on one line, so the encoding hands on to android.util.Base64 with NO_WRAP.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        // NO_WRAP gives one line with no line breaks; for example, 100 bytes give one line of 136
        // characters instead of lines of 76.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] encodeBytesToBytes(byte[] source) {
        return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
    }
}
