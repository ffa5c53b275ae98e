/*
 * Calls the account server's folder and note actions for the logged-in user. Every request goes
 * through post, which adds the action name and user id and sends a form POST to the server at
 * AppConfig.domain. getFileList and deleteFile parse the answer; the other actions hand the raw
 * text to their callback. The static folderId holds the folder the caller is working in and starts
 * at the root.
 */
package com.jalronia.download.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalronia.download.bean.CloudFileItem;
import com.jalronia.download.config.AppConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Cloud notes on the account server: folders and notes of the logged-in user.
 */
public class OfflineFileApi {
    public static final long ROOT_FOLDER_ID = 0;

    /**
     * Shared by the whole process and kept as text, "0" at first; setFolderId takes any string
     * without checking it.
     */
    private static String folderId = String.valueOf(ROOT_FOLDER_ID);

    public interface FileCallback<T> {
        void onSuccess(T data);

        void onFailure(String error);
    }

    public static String getFolderId() {
        return folderId;
    }

    public static void setFolderId(String id) {
        folderId = id;
    }

    /**
     * The folderId parameter shadows the static field; only the argument is sent.
     */
    public static void getFileList(String folderId, final FileCallback<List<CloudFileItem>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("folder_id", folderId);
        post("getFileList", params, new FileCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json.getIntValue("code") != 200) {
                        callback.onFailure(json.getString("msg"));
                        return;
                    }
                    // An absent data field gives a null list, not an empty one.
                    List<CloudFileItem> items = new Gson().fromJson(json.getString("data"), new TypeToken<List<CloudFileItem>>() {
                    }.getType());
                    callback.onSuccess(items);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * The url goes as "content" and the size as decimal text under "length". The answer is passed
     * on raw, so the caller must check its code.
     */
    public static void createFile(String folderId, String name, String url, long size, FileCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("folder_id", folderId);
        params.put("name", name);
        params.put("content", url);
        params.put("length", String.valueOf(size));
        post("createFile", params, callback);
    }

    /**
     * Behaves exactly as createFile.
     */
    public static void createFileById(String folderId, String name, String url, long size, FileCallback<String> callback) {
        createFile(folderId, name, url, size, callback);
    }

    public static void createFolder(String folderId, String name, FileCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("folder_id", folderId);
        params.put("name", name);
        post("createFolder", params, callback);
    }

    public static void editFile(String id, String name, String content, int length, FileCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("name", name);
        params.put("content", content);
        params.put("length", String.valueOf(length));
        post("editFile", params, callback);
    }

    public static void deleteFile(String id, final FileCallback<Boolean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        post("deleteFile", params, new FileCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Any answer that parses ends in onSuccess, with true only for code 200 and
                    // false for any other code; only a parse error reaches onFailure.
                    callback.onSuccess(JSON.parseObject(response).getIntValue("code") == 200);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts one action of the account server for the logged-in user; the raw answer goes to the
     * callback. InvitationApi posts its actions through here too.
     */
    static void post(String action, HashMap<String, String> params, final FileCallback<String> callback) {
        // Checked before the map is touched, so without a user nothing is sent and the caller's
        // map stays as it was.
        if (UserSession.getUserInfo() == null) {
            callback.onFailure("未登录");
            return;
        }
        // These two writes go into the caller's map and overwrite any "_ajax" or "uid" entry it
        // already held.
        params.put("_ajax", action);
        params.put("uid", UserSession.getUserInfo().getUid());
        OkHttpUtils.post()
                .url("http://sausage." + AppConfig.domain + "/hulk/")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFailure(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body goes on unparsed; the server's code field is not looked at
                        // here.
                        callback.onSuccess(response);
                    }
                });
    }
}
