/*
 * Singleton facade over DownloadApi that the app calls to load the host list, list a magnet's
 * files, fetch file URLs through two server routes, and cancel requests by hash. Only parseMagnet
 * adds logic here. It turns the raw JSON reply into a FolderData, or into an error message for the
 * UrlCallback. The other methods forward their arguments unchanged.
 */
package com.jalronia.download.magnet;

import com.jalronia.download.magnet.api.DownloadApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalronia.download.magnet.api.callback.DownloadCallback;
import com.jalronia.download.magnet.api.callback.MagnetCallback;
import com.jalronia.download.magnet.api.callback.UrlCallback;
import com.jalronia.download.magnet.model.FolderData;
import com.jalronia.download.api.CloudApi.ResultCallback;

public class MagnetApi {

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, thread-safely, on the first
     * getInstance call, with no explicit locking.
     */
    private static class Holder {
        private static final MagnetApi INSTANCE = new MagnetApi();
    }

    public static MagnetApi getInstance() {
        return Holder.INSTANCE;
    }

    public void loadHosts(ResultCallback<Void> callback) {
        DownloadApi.loadHosts(callback);
    }

    /**
     * The reply is {code, msg, data}: code 200 carries the file list in data.
     */
    public void parseMagnet(String hash, UrlCallback callback) {
        DownloadApi.parseMagnet(hash, new MagnetCallback() {
            @Override
            public void onSuccess(String json) {
                // Malformed JSON, a missing code or msg field, or a data value Gson cannot map all
                // land in the catch. They reach the caller as onFailure with the exception text
                // instead of escaping the network callback.
                try {
                    Gson gson = new Gson();
                    JsonObject reply = gson.fromJson(json, JsonObject.class);
                    // A reply without a code field makes get return null and getAsInt throw, which
                    // also ends in onFailure.
                    if (reply.get("code").getAsInt() == 200) {
                        callback.onSuccess(gson.fromJson(reply.get("data"), FolderData.class));
                    } else {
                        callback.onFailure(reply.get("msg").getAsString());
                    }
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onError(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    /**
     * getDownUrl and getDownUrl2 differ only in the server route DownloadApi uses, magnet versus
     * xl. Both tag the request with the hash, so cancel(hash) can abort them.
     */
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
