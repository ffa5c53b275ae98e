/*
 * Calls four actions of the account server and unpacks each answer for its own callback type.
 * Every public method builds a parameter map and hands it to the private post. post sends it
 * through OfflineFileApi.post, which adds the action name and the user id and fails at once when
 * no user is logged in. It then parses the text with fastjson and passes on only answers whose
 * code is 200. Each onData picks its value out of the answer's data field and calls the caller's
 * onSuccess; every failure, whether from transport, server code or parsing, ends in the caller's
 * onFailure as a string.
 */
package com.jalronia.download.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalronia.download.entity.InvitationUser;

import java.util.HashMap;
import java.util.List;

/**
 * Invitations on the account server: the user's own code, binding an inviter's code, the
 * invited users and the agent's proxy code.
 */
public class InvitationApi {

    /**
     * Receives the three strings of the data object; a key the server leaves out arrives as null.
     */
    public interface InvitationCodeCallback {
        void onSuccess(String invitationCode, String inviterCode, String inviterLink);

        void onFailure(String errMsg);
    }

    public interface BindCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public interface InvitationUserCallback {
        void onSuccess(List<InvitationUser> users);

        void onFailure(String error);
    }

    public interface ProxyCodeCallback {
        void onSuccess(String code);

        void onFailure(String msg);
    }

    /**
     * Links post to the public callbacks: onData gets the whole parsed answer, already known to
     * carry code 200.
     */
    private interface DataCallback {
        void onData(JSONObject json);

        void onFailure(String error);
    }

    public static void getInvitationCode(final InvitationCodeCallback callback) {
        post("getInvitationCode", new HashMap<>(), new DataCallback() {
            @Override
            public void onData(JSONObject json) {
                // A missing data object makes the next line throw. That exception, like any thrown
                // from the caller's onSuccess, is caught in post and reported through onFailure.
                JSONObject data = json.getJSONObject("data");
                callback.onSuccess(data.getString("invitationCode"), data.getString("inviterCode"), data.getString("inviterLink"));
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public static void bindInvitationCode(String code, final BindCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        post("bindInvitationCode", params, new DataCallback() {
            @Override
            public void onData(JSONObject json) {
                // Nothing of the answer is read beyond its code.
                callback.onSuccess();
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public static void getInvitationUser(final InvitationUserCallback callback) {
        post("getInvitationUser", new HashMap<>(), new DataCallback() {
            @Override
            public void onData(JSONObject json) {
                // An absent data field reaches Gson as null, which yields a null list rather than
                // an empty one.
                List<InvitationUser> users = new Gson().fromJson(json.getString("data"), new TypeToken<List<InvitationUser>>() {
                }.getType());
                callback.onSuccess(users);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    public static void getProxyCode(final ProxyCodeCallback callback) {
        post("getProxyCode", new HashMap<>(), new DataCallback() {
            @Override
            public void onData(JSONObject json) {
                callback.onSuccess(json.getJSONObject("data").getString("code"));
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts one action for the logged-in user; code 200 hands the answer on, any other code its
     * message.
     */
    private static void post(String action, HashMap<String, String> params, final DataCallback callback) {
        OfflineFileApi.post(action, params, new OfflineFileApi.FileCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = JSON.parseObject(response);
                    // getIntValue gives 0 when code is missing, so such an answer fails with its
                    // msg, which may be null.
                    if (json.getIntValue("code") == 200) {
                        callback.onData(json);
                    } else {
                        callback.onFailure(json.getString("msg"));
                    }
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
}
