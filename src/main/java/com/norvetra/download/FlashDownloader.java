package com.norvetra.download;

import android.util.Base64;

import com.norvetra.download.model.FileGroup;
import com.norvetra.download.model.FileInfo;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Link helpers of the Flash engine: thunder:// links, file names from links, and the file list of
 * a torrent (read by the Xunlei library's torrent parser).
 */
public class FlashDownloader {

    /**
     * A thunder:// link is "thunder://" + Base64("AA" + address + "ZZ"); this gives the address.
     * Any other text, or a link that does not decode, is returned as it is.
     */
    public static String convertThunderLink(String link) {
        if (link == null || !link.regionMatches(true, 0, "thunder://", 0, 10)) {
            return link;
        }
        try {
            String decoded = new String(Base64.decode(link.substring(10).trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
            if (decoded.startsWith("AA") && decoded.endsWith("ZZ")) {
                return decoded.substring(2, decoded.length() - 2);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return link;
    }

    /**
     * The file name a link names: the dn of a magnet link, the name field of an ed2k link, else the
     * last path segment of the address (decoded, without query); "" when there is none.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String link = convertThunderLink(url.trim());
        try {
            if (link.startsWith("magnet:")) {
                for (String param : link.substring(link.indexOf('?') + 1).split("&")) {
                    if (param.startsWith("dn=")) {
                        return URLDecoder.decode(param.substring(3), "UTF-8");
                    }
                }
                return "";
            }
            if (link.startsWith("ed2k://")) {
                String[] parts = link.split("\\|");
                return parts.length > 2 ? URLDecoder.decode(parts[2], "UTF-8") : "";
            }
            String path = link;
            int end = path.length();
            for (char c : new char[]{'?', '#'}) {
                int i = path.indexOf(c);
                if (i >= 0 && i < end) {
                    end = i;
                }
            }
            path = path.substring(0, end);
            int scheme = path.indexOf("://");
            if (scheme >= 0 && path.indexOf('/', scheme + 3) < 0) {
                return "";
            }
            return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The files of a torrent as one group titled with its name (the base folder of a multi-file
     * torrent, else its file's name); null when the file is not a readable torrent.
     */
    public static FileGroup parseFiles(String torrentPath) {
        TorrentInfo info = XLTaskHelper.instance().getTorrentInfo(torrentPath);
        if (info == null || info.mSubFileInfo == null) {
            return null;
        }
        FileGroup group = new FileGroup();
        group.groupId = info.mInfoHash;
        group.files = new ArrayList<>();
        for (TorrentFileInfo sub : info.mSubFileInfo) {
            FileInfo file = new FileInfo();
            file.index = sub.mFileIndex;
            file.path = sub.mSubPath;
            file.name = sub.mFileName;
            file.size = sub.mFileSize;
            group.files.add(file);
        }
        group.title = info.mIsMultiFiles ? info.mMultiFileBaseFolder
                : (group.files.isEmpty() ? "" : group.files.get(0).name);
        return group;
    }
}
