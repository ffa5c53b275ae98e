package com.jalronia.download.util;

import android.net.Uri;

import com.jalronia.download.R;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Files of the download folders: paths, existence, kinds by extension, and their icons.
 */
public class FileUtils {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;
    public static final int TYPE_TORRENT = 7;

    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "rmvb", "rm", "flv", "wmv", "mov", "3gp", "ts", "m3u8", "mpg", "mpeg", "webm", "m4v", "vob");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "flac", "aac", "ape", "ogg", "m4a", "wma");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "chm");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz", "iso");

    /** The name's extension without the dot, or "" when it has none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash ? name.substring(dot + 1) : "";
    }

    public static int getFileType(String name) {
        String ext = getExtension(name).toLowerCase();
        if (VIDEO.contains(ext)) return TYPE_VIDEO;
        if (AUDIO.contains(ext)) return TYPE_AUDIO;
        if (IMAGE.contains(ext)) return TYPE_IMAGE;
        if (DOCUMENT.contains(ext)) return TYPE_DOCUMENT;
        if (ARCHIVE.contains(ext)) return TYPE_ARCHIVE;
        if (ext.equals("apk")) return TYPE_APK;
        if (ext.equals("torrent")) return TYPE_TORRENT;
        return TYPE_OTHER;
    }

    public static boolean isVideo(String name) {
        return getFileType(name) == TYPE_VIDEO;
    }

    /** Files the pickers check by default: anything of a known kind. */
    public static boolean isSupportedFile(String name) {
        return getFileType(name) != TYPE_OTHER;
    }

    public static int getFileIcon(String name) {
        switch (getFileType(name)) {
            case TYPE_VIDEO: return R.drawable.ic_file_video;
            case TYPE_AUDIO: return R.drawable.ic_file_audio;
            case TYPE_IMAGE: return R.drawable.ic_file_image;
            case TYPE_DOCUMENT: return R.drawable.ic_file_document;
            case TYPE_ARCHIVE: return R.drawable.ic_file_archive;
            case TYPE_APK: return R.drawable.ic_file_apk;
            case TYPE_TORRENT: return R.drawable.ic_file_torrent;
            default: return R.drawable.ic_file_other;
        }
    }

    /** The folder and the name joined with one separator. */
    public static String getFullPath(String dir, String name) {
        if (dir == null || dir.isEmpty()) {
            return name;
        }
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The file exists and is not empty. */
    public static boolean isFileValid(String path) {
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return from != null && to != null && new File(from).renameTo(new File(to));
    }

    /** The engine's local play URL of the file name in the folder dir, served while it downloads. */
    public static String buildPlayUrl(String dir, String name) {
        return XLTaskHelper.instance().getLoclUrl(getFullPath(dir, name));
    }

    /** A local play URL can play once its file exists and is not empty. */
    public static boolean isPlayUrlValid(String playUrl) {
        return playUrl != null && isFileValid(Uri.parse(playUrl).getPath());
    }

    /** The link itself where a player can stream it (http, https), else null. */
    public static String buildFallbackPlayUrl(String url, String name) {
        return url != null && url.matches("(?i)https?://.*") ? url : null;
    }
}
