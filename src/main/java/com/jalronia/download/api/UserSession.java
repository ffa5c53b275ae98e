/*
 * Keeps the current user's profile in a static field, and keeps login details (avatar URL,
 * nickname, open IDs, access token, login mode, VIP flag) in SpUtils under fixed keys. isLoggedIn
 * and hasVipInfo read the in-memory profile, while the plain getters read storage. The two are set
 * separately, so stored IDs can remain while isLoggedIn is false. logout clears both and posts a
 * LogoutEvent on the default EventBus.
 */
package com.jalronia.download.api;

import android.content.Context;
import android.text.TextUtils;

import com.jalronia.download.entity.UserInfo2;
import com.jalronia.download.event.LogoutEvent;
import com.jalronia.download.pay.wechat.WechatLoginHelper;
import com.jalronia.download.util.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class UserSession {

    /**
     * Set only through setUserInfo; null means logged out for isLoggedIn and hasVipInfo.
     */
    private static UserInfo2 userInfo;

    /**
     * Login mode codes stored under "LoginMode"; -1 is also the default when nothing is stored.
     */
    public static int loginModeNone = -1;
    public static int loginModeQq = 1;
    public static int loginModeWechat = 2;

    public static String getHeadimgurl() {
        return (String) SpUtils.get("Headimgurl", "");
    }

    public static int getLoginMode() {
        return (int) SpUtils.get("LoginMode", UserSession.loginModeNone);
    }

    public static String getNickName() {
        return (String) SpUtils.get("NickName", "");
    }

    public static String getQqOpenId() {
        return (String) SpUtils.get("QqOpenId", "");
    }

    public static UserInfo2 getUserInfo() {
        return userInfo;
    }

    /**
     * Uses the QQ name when QQ is bound, otherwise the WeChat name, otherwise the VIP name. The
     * literal "null" is returned when no user is set or the chosen name is empty. With
     * addUserLevel and VIP info, the VIP name goes in parentheses, e.g. "abc" with "Gold" gives
     * "abc(Gold)".
     */
    public static String getDisplayName(boolean addUserLevel) {
        String thisUser = "null";
        if (UserSession.getUserInfo() != null) {
            if (UserSession.getUserInfo().isBindingQq()) {
                if (!TextUtils.isEmpty(UserSession.getUserInfo().getQqName())) {
                    if (addUserLevel && UserSession.getUserInfo().getVipInfo() != null) {
                        thisUser = UserSession.getUserInfo().getQqName() + "(" + UserSession.getUserInfo().getVipInfo().getVipName() + ")";
                    } else {
                        thisUser = UserSession.getUserInfo().getQqName();
                    }
                }
            } else if (UserSession.getUserInfo().isBindingWechat()) {
                if (!TextUtils.isEmpty(UserSession.getUserInfo().getWechatName())) {
                    if (addUserLevel && UserSession.getUserInfo().getVipInfo() != null) {
                        thisUser = UserSession.getUserInfo().getWechatName() + "(" + UserSession.getUserInfo().getVipInfo().getVipName() + ")";
                    } else {
                        thisUser = UserSession.getUserInfo().getWechatName();
                    }
                }
            } else if (UserSession.getUserInfo().getVipInfo() != null) {
                thisUser = UserSession.getUserInfo().getVipInfo().getVipName();
            }
        }
        return thisUser;
    }

    public static String getWechatAccessToken() {
        return (String) SpUtils.get("WechatAccessToken", "");
    }

    public static String getWechatOpenId() {
        return (String) SpUtils.get("WechatOpenId", "");
    }

    public static boolean isLoggedIn() {
        return UserSession.userInfo != null;
    }

    /**
     * Reads the stored flag, whereas hasVipInfo checks the in-memory profile's VIP info.
     */
    public static boolean isVip() {
        return (boolean) SpUtils.get("isVip", false);
    }

    public static boolean hasVipInfo() {
        if (UserSession.userInfo == null) {
            return false;
        }
        if (UserSession.userInfo.getVipInfo() != null) {
            return UserSession.userInfo.getVipInfo().isVip();
        }
        return false;
    }

    public static void logout() {
        UserSession.setUserInfo(null);
        setWechatAccessToken("");
        setWechatOpenId("");
        setQqOpenId("");
        // The login mode is reset after the ID setters, because setWechatOpenId and setQqOpenId
        // each overwrite it; resetting it earlier would leave it set to QQ.
        setLoginMode(UserSession.loginModeNone);
        setVip(false);
        setHeadimgurl("");
        setNickName("");

        // Subscribers get the event only after every stored value has been cleared.
        EventBus.getDefault().post(new LogoutEvent());
    }

    public static boolean setHeadimgurl(String s) {
        return SpUtils.put("Headimgurl", s);
    }

    public static boolean setLoginMode(int loginMode) {
        return SpUtils.put("LoginMode", loginMode);
    }

    public static boolean setNickName(String s) {
        return SpUtils.put("NickName", s);
    }

    public static boolean setQqOpenId(String qqOpenId) {
        // Storing a QQ open ID also switches the login mode to QQ, even when the ID is empty.
        setLoginMode(UserSession.loginModeQq);
        return SpUtils.put("QqOpenId", qqOpenId);
    }

    public static boolean setVip(boolean z) {
        return SpUtils.put("isVip", z);
    }

    public static void setUserInfo(UserInfo2 userInfo) {
        UserSession.userInfo = userInfo;
    }

    public static boolean setWechatAccessToken(String s) {
        return SpUtils.put("WechatAccessToken", s);
    }

    public static boolean setWechatOpenId(String wechatOpenId) {
        // Storing a WeChat open ID also switches the login mode to WeChat, even when the ID is
        // empty.
        setLoginMode(UserSession.loginModeWechat);
        return SpUtils.put("WechatOpenId", wechatOpenId);
    }

    public static void startWechatLogin(Context context) {
        // Only starts the login flow; no session state changes here.
        WechatLoginHelper.login(context);
    }


}
