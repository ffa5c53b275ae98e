package com.jalronia.download.entity;

/**
 * One goods of the shop (a VIP plan), as the server's goods list gives it; kept by EntityCache.
 */
public class CachedEntity {
    private String name;
    private String price;
    private String originalPrice;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
