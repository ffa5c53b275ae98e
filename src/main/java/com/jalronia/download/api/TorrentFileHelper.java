/*
 * Checks torrent files, turns incoming URIs into local file paths, and opens the torrent details
 * screen. openTorrentInfo normalises a hash inside the path, checks the file with
 * isValidTorrentFile, and only then starts TorrentInfoActivity with the magnet and path as extras.
 * getPathFromUri resolves content URIs to a path directly before Android N; from N on it copies
 * them into the app's files directory through copyUriToFile and copyStream. Failures show toasts
 * or print stack traces and are not thrown.
 */
package com.jalronia.download.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.e4a.runtime.android.E4Aapplication;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.util.UriPathResolver;
import com.jalronia.download.ui.v1.activity.TorrentInfoActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TorrentFileHelper {

    /**
     * Returns true only when the file exists, is not empty, the application instance is present
     * and an info hash can be read. Each failed check shows a toast and returns false, and any
     * Throwable also gives false. forceFlag makes empty or hash-less files get deleted.
     */
    public static boolean isValidTorrentFile(String torrentPath, boolean forceFlag) {
        boolean ret = false;
        try {
            String infoHash = "";
            File torrentFile = new File(torrentPath);
            // The exists guard matters because File.length() is also 0 for a missing file; missing
            // files go on to the next branch and its own message.
            if (FileUtils.exists(torrentPath) && torrentFile.length() == 0) {
                // 空文件
                if (forceFlag) {
                    try {
                        new File(torrentPath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showMessage("打开种子失败，错误：空种子文件");
                return false;
            }

            if (!FileUtils.exists(torrentPath)) {
                // 不存在
                ToastUtils.showMessage("打开种子失败，错误：种子文件不存在");
                return false;
            }

            if (E4Aapplication.getInstance() == null) {
                ToastUtils.showMessage("应用程序对象为空，请重启软件！");
                return false;
            }
            // A null or empty hash is treated as an invalid torrent.
            infoHash = TorrentUtils.getInfoHashUnsafe(torrentPath);
            if (null == infoHash || infoHash.equals("")) {
                // 无效的种子文件
                if (forceFlag) {
                    try {
                        new File(torrentPath).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showMessage("打开种子失败，错误：无效的种子文件");
                return false;
            }
            ret = true;
        } catch (Throwable exp) {
            exp.printStackTrace();
        }
        return ret;
    }

    /**
     * Does nothing if the resolver gives a null stream. If the output file cannot be opened, the
     * input is closed before the exception is rethrown to the outer catch, which only prints it.
     */
    public static void copyUriToFile(Context ctx, Uri srcUri, File destFile) {
        try {
            InputStream istream = ctx.getContentResolver().openInputStream(srcUri);
            if (istream != null) {
                FileOutputStream ostream;
                try {
                    ostream = new FileOutputStream(destFile);
                } catch (IOException e) {
                    istream.close();
                    throw e;
                }
                copyStream(istream, ostream);
                istream.close();
                ostream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks and returns the byte count. A 5000-byte stream reads 2048, 2048
     * and 904 for a count of 5000; on an error the partial count is returned instead of an
     * exception. Closing the buffered wrappers also closes the streams passed in.
     */
    public static int copyStream(InputStream input, OutputStream output) {
        final int DEFAULT_BUFFER_SIZE = 1024 * 2;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, DEFAULT_BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, DEFAULT_BUFFER_SIZE);

        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } catch (Throwable t) {
            // 出错时不抛出，返回已复制的字节数
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        try {
            out.close();
        } catch (IOException e) {
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return count;
    }

    /**
     * Takes the text after the last '/' of the URI path; a path ending in '/' gives an empty
     * string, which copyUriToFilesDir rejects.
     */
    public static String getFileNameFromUri(Uri uri) {
        if (null == uri) {
            return null;
        }
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Copies the URI's content into filesDir under the last path segment and returns the absolute
     * path, or null when no name can be taken. The path is returned even if the copy failed, since
     * copyUriToFile only prints errors.
     */
    public static String copyUriToFilesDir(Context context, Uri uri) {
        File filesDir = context.getFilesDir();
        String fileName = getFileNameFromUri(uri);
        String msg = "filesDir " + filesDir;
        msg = "fileName " + fileName;
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File torrentFile = new File(filesDir + File.separator + fileName);
        copyUriToFile(context, uri, torrentFile);
        return torrentFile.getAbsolutePath();
    }

    /* 获取种子存放路径 */
    public static String getPathFromUri(final Context context, Uri uri) {
        Uri torrentUri = uri;
        // Content URIs are resolved before Android N and copied into app storage from N on. File
        // URIs return their path, and any other scheme falls through to the URI's own path.
        if (uri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
            // content://开头的uri
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String path = UriPathResolver.getPath(context, torrentUri);
                // Wrapping the resolved path in a file URI lets the shared return below read it
                // back with getPath().
                torrentUri = Uri.fromFile(new File(path));
            } else {
                return copyUriToFilesDir(context, torrentUri);
            }
        } else if (uri.getScheme().compareTo("file") == 0) {
            return uri.getPath();
        }
        return torrentUri.getPath();
    }

    public static void openTorrentInfo(Context context, String magnetUri, String torrentPath, boolean isImportTorrent) {
        Handler handler = new Handler();

        // When HashUtils.hasHash32 accepts the extracted value, that value in the path is replaced
        // by its decoded form before the file is checked.
        String sha1 = HashUtils.extractHashDecoded(torrentPath);
        if (HashUtils.hasHash32(sha1)) {
            torrentPath = torrentPath.replace(sha1, HashUtils.extractHashDecoded(sha1));
        }
        String msg = "torrentPath " + torrentPath;

        // isImportTorrent is passed as forceFlag, so an invalid imported file is deleted before
        // returning.
        if (!TorrentFileHelper.isValidTorrentFile(torrentPath, isImportTorrent)) {
            return;
        }

        msg = "magnet " + magnetUri;
        msg = "torrentPath " + torrentPath;
        Intent infoIntent = new Intent(context, TorrentInfoActivity.class);
        infoIntent.putExtra("magnet", magnetUri);
        infoIntent.putExtra("torrentPath", torrentPath);
        context.startActivity(infoIntent);
    }
}
