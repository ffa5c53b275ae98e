package com.jalronia.download.constant;

/**
 * The server's membership types (the "vipType" of the login reply). VipUtils folds them into the
 * three tiers: normal, VIP (VIP, VIP_PLUS) and SVIP (SVIP, SVIP_PLUS, SVIP_PRO).
 */
public class MembershipType {
    public static final int NORMAL = 0;
    public static final int VIP = 1;
    public static final int VIP_PLUS = 2;
    public static final int SVIP = 3;
    public static final int SVIP_PLUS = 4;
    public static final int SVIP_PRO = 5;
}
