package com.jalronia.download.entity;

import com.jalronia.download.constant.MembershipType;

/**
 * The user's membership: type (MembershipType), its name, and its end as a date text and a time.
 */
public class VipInfo {
    private int vipType;
    private String vipName;
    private String vipEndDate;
    private long vipEndTime;

    /** Any membership above the normal user. */
    public boolean isVip() {
        return vipType != MembershipType.NORMAL;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
