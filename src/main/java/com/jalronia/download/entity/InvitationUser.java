package com.jalronia.download.entity;

/**
 * A user who joined with the current user's invitation code.
 */
public class InvitationUser {
    private String nickname;
    private String createTime;

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }
}
