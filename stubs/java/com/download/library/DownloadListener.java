// Stand-in for the Justson downloader (com.download.library, not served): told when a download
// starts (on the main thread, once the response headers arrive) and when it ends (main thread;
// path is the file, or null after an error). onResult returns true when it handled the result,
// which keeps the file from being opened automatically.
package com.download.library;

import android.net.Uri;

public interface DownloadListener {

    void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra);

    boolean onResult(Throwable throwable, Uri path, String url, Extra extra);
}
