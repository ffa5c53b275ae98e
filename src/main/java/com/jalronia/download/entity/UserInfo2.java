/*
 * Mutable record of the signed-in account: uid, session, linked QQ and WeChat accounts with their
 * names, and a nested VipInfo, filled and read through plain setters and getters with no checks or
 * defaults beyond Java's own.
 */
package com.jalronia.download.entity;

/**
 * The logged-in user, as the server's login reply gives it (HttpHelper.parseUserInfo); held by
 * UserSession.
 */
public class UserInfo2 {
    private String uid;
    /**
     * The binding flags and their name fields are set separately; nothing here clears a name when
     * its flag is false.
     */
    private boolean bindingQq;
    private boolean bindingWechat;
    private String qqName;
    private String wechatName;
    private String session;
    /**
     * Null until setVipInfo is called, so a caller of getVipInfo must check it before use.
     */
    private VipInfo vipInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isBindingQq() {
        return bindingQq;
    }

    public void setBindingQq(boolean bindingQq) {
        this.bindingQq = bindingQq;
    }

    public boolean isBindingWechat() {
        return bindingWechat;
    }

    public void setBindingWechat(boolean bindingWechat) {
        this.bindingWechat = bindingWechat;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }
}
