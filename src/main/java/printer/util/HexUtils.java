/*
 * Encodes bytes as uppercase hex, two characters per byte, and joins two byte arrays. The two
 * encoders differ only on null or empty input: one returns an empty string and the other returns
 * null.
 */
package printer.util;

public abstract class HexUtils {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static final char[] HEX_DIGITS_ALT = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }

        char[] hexChars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and encodes as "FF"
            // instead of producing a negative index.
            int v = data[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    //字节数组转hex字符串
    public static String bytesToHexOrNull(byte[] bytes) {
        if (bytes == null ||bytes.length<=0)return null;
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            stringBuilder.append("0123456789ABCDEF".charAt((bytes[i] & 0xF0) >> 4));
            stringBuilder.append("0123456789ABCDEF".charAt((bytes[i] & 0x0F)));
        }
        return stringBuilder.toString();
    }

    public static byte[] concat(byte[] a, byte[] b) {
        // A null argument throws NullPointerException when its length is read.
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

}
