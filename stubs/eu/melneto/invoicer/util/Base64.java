/*
 * Stand-in for the in-app billing client's Base64 helper. No billing service runs here;
 * this hands on to android.util.Base64.
 */
package eu.melneto.invoicer.util;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
