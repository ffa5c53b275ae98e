/*
 * Wraps a native encrypt routine: null arguments become empty strings, the debug flag is always
 * false, and the returned bytes become a String in the default charset.
 */
package com.norvetra.download;

public class EncryptHelper {

    // Loads the 'flashapp' native library when the class is initialized.
    static {
        // Errors are caught as well, so a failed load only prints a trace here, and the first
        // native call then fails instead.
        try {
            System.loadLibrary("flashapp");
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(int version, String cid, String deviceType, String tk) {
        byte[] data = native_encrypt(version, nullToEmpty(cid), nullToEmpty(deviceType), nullToEmpty(tk), false);
        return new String(data);
    }

    private static native byte[] native_encrypt(int version, String str, String deviceType, String tk, boolean debug);


    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

}
