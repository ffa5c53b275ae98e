/*
 * Declares static JNI entry points into two native libraries: reading torrent file info,
 * initializing an engine, adding ed2k, torrent, magnet and HTTP download tasks, querying and
 * stopping tasks by an int id, and RSA encoding and decoding of byte arrays.
 */
package com.e4a.runtime.android;

import android.content.Context;

public class E4AHelper {
	public static native String getInfoFromTorrentFile(String torrentPath);

	public static native int init(String cid, String gcid, String deviceName, String version);

	public static native String getTaskInfo(int taskId);

	public static native void stopTask(int taskId);

	public static native int addEd2kTask(String ed2kUrl, String resolvedUrl, String savePath, String saveName);

	public static native int addTorrentTask(String torrentPath, String resolvedUrl, int[] selectedIndices, String savePath);

	public static native int addMagnetTask(String magnetUrl, String resolvedUrl, String infoHash, String savePath);

	public static native int addHttpTask(String url, String refUrl, String savePath, String saveName, boolean useNative, int threadCount, String cookies);

	public static native byte[] encodeByRSAPubKey(Context context, byte[] data);

	public static native byte[] decodeByRSA(byte[] data);


    static {
        // Both libraries load once when the class is first initialized, so no native method here
        // can be called unless both loads succeed.
        System.loadLibrary("encrypt");
        System.loadLibrary("downengine");
    }
}
