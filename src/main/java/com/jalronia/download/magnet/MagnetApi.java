package com.jalronia.download.magnet;

import com.jalronia.download.magnet.api.DownloadApi;
import com.jalronia.download.magnet.api.callback.DownloadCallback;
import com.jalronia.download.magnet.api.callback.UrlCallback;
import com.jalronia.download.result.ResultCallback;

public class MagnetApi {

    private static class Holder {
        private static final MagnetApi INSTANCE = new MagnetApi();
    }

    public static MagnetApi getInstance() {
        return Holder.INSTANCE;
    }

    public void loadHosts(ResultCallback<Void> callback) {
        DownloadApi.loadHosts(callback);
    }

    public void parseMagnet(String hash, UrlCallback callback) {
        DownloadApi.parseMagnet(hash, callback);
    }

    public void getDownUrl(String hash, String index, DownloadCallback callback) {
        DownloadApi.requestFileUrl(hash, index, callback);
    }

    public void getDownUrl2(String hash, String index, DownloadCallback callback) {
        DownloadApi.requestXlFileUrl(hash, index, callback);
    }

    public void cancel(String hash) {
        DownloadApi.cancelRequest(hash);
    }

}
