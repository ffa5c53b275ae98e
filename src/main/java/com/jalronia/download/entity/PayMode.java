package com.jalronia.download.entity;

/**
 * A way to pay for a goods, as the server's pay list gives it: type and channel (alipay, wechat,
 * faka, ...), the platform the order goes to, and for a web payment the page to open.
 */
public class PayMode {
    private String name;
    private String type;
    private String channel;
    private String platform;
    private Config config;
    private GoodsInfo goods;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }

    public Config getConfig() {
        return config;
    }

    public GoodsInfo getGoods() {
        return goods;
    }

    public void setGoods(GoodsInfo goods) {
        this.goods = goods;
    }

    public static class Config {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /** The goods the pay list was asked for. */
    public static class GoodsInfo {
        private String name;
        private String price;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
