/*
 * Reduces the logged-in user's membership to the number that DownloadApi sends as vt and signs.
 * The VIP tiers become 1, the SVIP tiers become 2, and a logged-out user or any error gives
 * MembershipType.NORMAL.
 */
package com.jalronia.download.magnet.util;

import com.jalronia.download.api.UserSession;
import com.jalronia.download.constant.MembershipType;

public class VipUtils {

    public static int getVipType() {
        try {
            int vipType = MembershipType.NORMAL;
            if (!UserSession.isLoggedIn()) {
                return vipType;
            }
            // Values outside the listed tiers pass through unchanged. A null user or VIP info
            // throws, and the catch returns NORMAL.
            vipType = UserSession.getUserInfo().getVipInfo().getVipType();
            // 会员类型归并为 1 或 2
            if (vipType == MembershipType.VIP ||
                    vipType == MembershipType.VIP_PLUS) {
                vipType = 1;
            }
            if (vipType == MembershipType.SVIP ||
                    vipType == MembershipType.SVIP_PLUS ||
                    vipType == MembershipType.SVIP_PRO) {
                vipType = 2;
            }
            return vipType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MembershipType.NORMAL;
    }

}
