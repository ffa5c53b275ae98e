/*
 * Stand-in for the QQ open SDK's QQToken (com.tencent.connect.auth, not served): the signed-in
 * identity the sign-in stand-in hands out.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
