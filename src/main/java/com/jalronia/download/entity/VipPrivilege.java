package com.jalronia.download.entity;

/**
 * A privilege shown on the VIP page: icon and name.
 */
public class VipPrivilege {
    private final int iconRes;
    private final String name;

    public VipPrivilege(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }
}
