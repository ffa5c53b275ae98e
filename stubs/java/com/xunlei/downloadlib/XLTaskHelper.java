// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): the task helper
// (obfuscated as `b` in the decompiled callers) over XLDownloadManager. Torrent files are read with
// Bt's bencoding parser (com.github.atomashpolskiy:bt-bencoding); the local play URL is served by a
// small HTTP server on 127.0.0.1 that reads the file as far as it is written.
package com.xunlei.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.xunlei.downloadlib.parameter.EmuleTaskParam;
import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import bt.bencoding.model.BEObject;
import bt.bencoding.serializers.BEParser;
import bt.bencoding.types.BEInteger;
import bt.bencoding.types.BEList;
import bt.bencoding.types.BEMap;
import bt.bencoding.types.BEString;

/**
 * Runs every task inside this process, BitTorrent through Bt and HTTP(S) or FTP through OkHttp and
 * the JDK. This is unlike Xunlei's library, which hands its tasks to its native download engine.
 */
public class XLTaskHelper {
    private static volatile XLTaskHelper instance;
    private static HttpServer playServer;

    /** The sequence id handed to each new task's parameters. */
    public final AtomicInteger seq = new AtomicInteger(0);

    /**
     * The context is ignored and no engine is loaded, whereas Xunlei's library sets up its
     * download manager with it.
     */
    public static void init(Context context) {
        instance();
    }

    public static XLTaskHelper instance() {
        if (instance == null) {
            synchronized (XLTaskHelper.class) {
                if (instance == null) {
                    instance = new XLTaskHelper();
                }
            }
        }
        return instance;
    }

    /** Fetches the .torrent of a magnet link into savePath + fileName. */
    public synchronized long addMagentTask(String url, String savePath, String fileName) {
        long id = XLDownloadManager.getInstance().add(new BtTask(url, new File(savePath, fileName)));
        XLDownloadManager.getInstance().startTask(id);
        return id;
    }

    /** An HTTP, FTP, ed2k or thunder:// task; with no file name the URL gives one. */
    public synchronized long addThunderTask(String url, String savePath, String fileName) {
        XLDownloadManager manager = XLDownloadManager.getInstance();
        if (url.startsWith("thunder://")) {
            url = manager.parserThunderUrl(url);
        }
        if (TextUtils.isEmpty(fileName)) {
            GetFileName name = new GetFileName();
            manager.getFileNameFromUrl(url, name);
            fileName = name.getFileName();
        }
        GetTaskId taskId = new GetTaskId();
        // An ed2k task made here fails at once with ERROR_UNSUPPORTED, since XLDownloadManager
        // gives it no network. Xunlei's library, in contrast, downloads ed2k links.
        if (url.startsWith("ed2k://")) {
            EmuleTaskParam param = new EmuleTaskParam();
            param.setUrl(url);
            param.setFilePath(savePath);
            param.setFileName(fileName);
            param.setSeqId(seq.incrementAndGet());
            manager.createEmuleTask(param, taskId);
        } else {
            P2spTaskParam param = new P2spTaskParam();
            param.setUrl(url);
            param.setFilePath(savePath);
            param.setFileName(fileName);
            param.setSeqId(seq.incrementAndGet());
            manager.createP2spTask(param, taskId);
        }
        manager.startTask(taskId.getTaskId());
        return taskId.getTaskId();
    }

    /** Downloads the files of the given indexes of a .torrent into savePath. */
    public synchronized long addTorrentTask(String torrentPath, String savePath, int[] indexes) {
        long id = XLDownloadManager.getInstance().add(new BtTask(new File(torrentPath), new File(savePath), indexes));
        XLDownloadManager.getInstance().startTask(id);
        return id;
    }

    /** A URL on 127.0.0.1 that plays the file while it is being downloaded. */
    public synchronized String getLoclUrl(String filePath) {
        if (playServer == null) {
            try {
                playServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                return Uri.fromFile(new File(filePath)).toString();
            }
            playServer.createContext("/", exchange -> {
                File file = new File(exchange.getRequestURI().getPath());
                long start = 0;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.matches("bytes=\\d+-.*")) {
                    start = Long.parseLong(range.substring(6, range.indexOf('-')));
                }
                if (!file.isFile() || start > file.length()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                long length = file.length() - start;
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (start > 0) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
                }
                exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
                try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                    in.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while (length > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length))) != -1) {
                        out.write(buffer, 0, n);
                        length -= n;
                    }
                }
            });
            playServer.start();
        }
        return "http://127.0.0.1:" + playServer.getAddress().getPort() + Uri.fromFile(new File(filePath)).getEncodedPath();
    }

    /** An unknown id reads as a task still connecting. */
    public XLTaskInfo getTaskInfo(long taskId) {
        EngineTask task = XLDownloadManager.getInstance().task(taskId);
        if (task == null) {
            XLTaskInfo info = new XLTaskInfo();
            info.mTaskId = taskId;
            return info;
        }
        return task.info(taskId);
    }

    /** Reads a .torrent file; one with an empty info hash when it is missing or not a torrent. */
    public TorrentInfo getTorrentInfo(String torrentPath) {
        try {
            BEMap info = readInfo(new File(torrentPath));
            Map<String, BEObject<?>> fields = info.getValue();
            TorrentInfo torrent = new TorrentInfo();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(info.getContent())) {
                hex.append(String.format("%02x", b & 0xff));
            }
            torrent.mInfoHash = hex.toString();
            String name = text(fields.containsKey("name.utf-8") ? fields.get("name.utf-8") : fields.get("name"));
            BEList files = (BEList) fields.get("files");
            torrent.mIsMultiFiles = files != null;
            torrent.mMultiFileBaseFolder = files != null ? name : "";
            torrent.mFileCount = files != null ? files.getValue().size() : 1;
            torrent.mSubFileInfo = new TorrentFileInfo[torrent.mFileCount];
            for (int i = 0; i < torrent.mFileCount; i++) {
                TorrentFileInfo file = new TorrentFileInfo();
                file.mFileIndex = i;
                file.mRealIndex = i;
                file.mFileName = name;
                file.mSubPath = "";
                Map<String, BEObject<?>> entry = files != null ? ((BEMap) files.getValue().get(i)).getValue() : fields;
                file.mFileSize = ((BEInteger) entry.get("length")).getValue().longValue();
                if (files != null) {
                    List<? extends BEObject<?>> path = ((BEList) (entry.containsKey("path.utf-8") ? entry.get("path.utf-8") : entry.get("path"))).getValue();
                    file.mFileName = text(path.get(path.size() - 1));
                    StringBuilder sub = new StringBuilder();
                    for (int p = 0; p < path.size() - 1; p++) {
                        sub.append(p == 0 ? "" : "/").append(text(path.get(p)));
                    }
                    file.mSubPath = sub.toString();
                }
                torrent.mSubFileInfo[i] = file;
            }
            return torrent;
        } catch (Exception e) {
            e.printStackTrace();
            TorrentInfo none = new TorrentInfo();
            none.mInfoHash = "";
            return none;
        }
    }

    public void stopTask(long taskId) {
        XLDownloadManager.getInstance().release(taskId);
    }

    /** The info dictionary of a .torrent file, with its raw bytes (the info hash is their SHA-1). */
    static BEMap readInfo(File torrentFile) throws IOException {
        try (BEParser parser = new BEParser(Files.readAllBytes(torrentFile.toPath()))) {
            return (BEMap) parser.readMap().getValue().get("info");
        }
    }

    private static String text(BEObject<?> value) {
        return new String(((BEString) value).getValue(), StandardCharsets.UTF_8);
    }
}
