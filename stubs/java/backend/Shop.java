/*
 * Part of the backend stand-in (see BackendServer): the shop host pay.<domain>/v2/. Goods list
 * (VIP plans, a blind box, agent plans), pay modes (two web pay pages and the Alipay and WeChat
 * SDKs), orders (recorded, never paid) and the SDKs' pay configuration. What the app reads through
 * CryptoUtils.decrypt (the pay configuration, an SDK order's data) is encrypted with the public
 * half of a key pair made for these stand-ins; the private half is in the libencrypt stand-in
 * (stubs/native/encrypt.c).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

class Shop {

    private final JSONArray goods = new JSONArray();
    private final JSONArray payModes = new JSONArray();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private long nextOrder = 1;

    Shop() {
        addGoods("月度会员", "VIP会员（月度）", "15.00", "30.00", 1, 31);
        addGoods("年度会员", "VIP会员（年度）", "98.00", "360.00", 1, 366);
        addGoods("超级会员", "超级会员（年度）", "168.00", "500.00", 2, 366);
        addGoods("会员盲盒", "VIP会员盲盒（1至12个月）", "9.90", "30.00", 1, 31);
        addGoods("超级代理", "超级代理", "298.00", "598.00", 2, 366);
        addGoods("至尊代理", "至尊代理", "598.00", "998.00", 2, 366);
        payModes.add(new JSONObject().fluentPut("name", "支付宝").fluentPut("type", "alipay")
                .fluentPut("channel", "xunhupay").fluentPut("platform", "alipay").fluentPut("config", new JSONObject()));
        payModes.add(new JSONObject().fluentPut("name", "微信支付").fluentPut("type", "wechat")
                .fluentPut("channel", "xunhuweb").fluentPut("platform", "wechat").fluentPut("config", new JSONObject()));
        payModes.add(new JSONObject().fluentPut("name", "支付宝客户端").fluentPut("type", "alipay")
                .fluentPut("channel", "alipay").fluentPut("platform", "alipay").fluentPut("config", new JSONObject()));
        payModes.add(new JSONObject().fluentPut("name", "微信客户端").fluentPut("type", "wechat")
                .fluentPut("channel", "wechat").fluentPut("platform", "wechat").fluentPut("config", new JSONObject()));
    }

    private void addGoods(String title, String name, String price, String originalPrice, int vipType, int days) {
        goods.add(new JSONObject().fluentPut("title", title).fluentPut("name", name).fluentPut("price", price)
                .fluentPut("originalPrice", originalPrice).fluentPut("vipType", vipType).fluentPut("days", days));
    }

    /** The app names goods by their name (its tradeTitle is the goods' name). */
    private JSONObject goods(String name) {
        for (int i = 0; i < goods.size(); i++) {
            if (goods.getJSONObject(i).getString("name").equals(name)) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    synchronized Reply handle(Request q, Accounts accounts) {
        if (q.path.equals("/v2/")) {
            return createOrder(JSON.parseObject(q.body), accounts, q.host);
        }
        switch (String.valueOf(q.param("_ajax"))) {
            case "getAppConfig_goodsList":
                return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", goods));
            case "getAppConfig_payList": {
                if (accounts.find(q.param("uid")) == null) {
                    return Reply.code(401, "用户不存在，请重新登录");
                }
                JSONObject item = goods(q.param("tradeTitle"));
                if (item == null) {
                    return Reply.code(404, "商品不存在");
                }
                return Reply.json(new JSONObject().fluentPut("code", 200)
                        .fluentPut("data", new JSONObject().fluentPut("pay", payModes).fluentPut("goods", item)));
            }
            case "getPayConfig-java": {
                String notifyUrl = "http://" + q.host + "/v2/";
                JSONObject config = "alipay".equals(q.param("channel"))
                        ? new JSONObject().fluentPut("appid", "2021000000000001").fluentPut("privateKey", "local-alipay-key")
                        .fluentPut("notifyUrl", notifyUrl)
                        : new JSONObject().fluentPut("appID", "wx0000000000000001").fluentPut("key", "local-wechat-key")
                        .fluentPut("mch", "1600000001").fluentPut("notifyUrl", notifyUrl);
                // The pay configuration holds fixed local values, the same for every request
                // except notifyUrl, which points back at this host's /v2/ instead of at a payment
                // provider's callback.
                return Reply.text(sealed(new JSONObject().fluentPut("code", 200).fluentPut("data", config)));
            }
            default:
                return Reply.code(404, "未知操作");
        }
    }

    private Reply createOrder(JSONObject request, Accounts accounts, String host) {
        if (request == null || accounts.find(request.getString("app_uid")) == null) {
            return Reply.code(401, "用户不存在，请重新登录");
        }
        JSONObject item = goods(request.getString("tradeTitle"));
        if (item == null) {
            return Reply.code(404, "商品不存在");
        }
        String id = String.format("%s%06d", request.getString("app_uid"), nextOrder++);
        JSONObject order = new JSONObject().fluentPut("tradeOrder", id).fluentPut("tradeTitle", item.getString("title"))
                .fluentPut("tradeBody", item.getString("name")).fluentPut("tradePrice", item.getString("price"))
                .fluentPut("channel", request.getString("channel")).fluentPut("uid", request.getString("app_uid"))
                .fluentPut("paid", false).fluentPut("payUrl", "http://" + host + "/v2/pay/" + id);
        orders.put(id, order);
        boolean sdk = "alipay".equals(order.getString("channel")) || "wechat".equals(order.getString("channel"));
        // Only the alipay and wechat SDK channels get the order sealed. The web channels get plain
        // JSON whose payUrl leads to payPage on this host, which takes no payment, so every order
        // here keeps paid=false.
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("msg", "下单成功").fluentPut("data", sdk ? sealed(order) : order));
    }

    /** The public key, X.509 DER in Base64 (RSA, 2048 bits: at most 245 bytes a PKCS#1 block). */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoLK/O4/m9yMx/uCZW3LmIB4MK0TICvClDBMm+9XjgrJt"
            + "+U4+zwwFl4RrEf+/qtjHO7BJiH0rHA7CUy9UVX37q++I4ImfKaMXBYE1LPvSKEOlPJupDv7BrtGG6Dzt4KqePfmm"
            + "hSsF5vqw/VXDMAePlk+EMHo9fdpR2D0IvNgTS63e/xkluMc+mEFnoukQskF+IppnY3CZps7YyEDmRhV2h6GX+09W"
            + "QKgEiGRx2N9Dq5gBy8lydXxSPwzhB7aLBLNpN524rQY55jTfZJzgziOfQxiQLo+j9gGm+R2ajVkdIvI5F86alsOe"
            + "LWSdg9pVMmZsfbuT0wR7/CZpNrGrQtQwtwIDAQAB";

    /** The text the app decrypts with CryptoUtils.decrypt: RSA, block by block, then Base64 without line breaks. */
    private static String sealed(JSONObject json) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            byte[] plain = json.toJSONString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream sealed = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += 245) {
                sealed.write(cipher.doFinal(plain, offset, Math.min(245, plain.length - offset)));
            }
            return Base64.getEncoder().encodeToString(sealed.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JSONArray orders(String uid) {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (order.getString("uid").equals(uid)) {
                list.add(order.clone());
            }
        }
        return list;
    }

    /** The page a pay URL opens: it shows the order, which stays unpaid. */
    synchronized Reply payPage(String id) {
        JSONObject order = orders.get(id);
        if (order == null) {
            return Reply.notFound();
        }
        return Reply.html("<html><body><h3>订单 " + id + "</h3><p>" + order.getString("tradeTitle") + " ￥"
                + order.getString("tradePrice") + "</p><p>未支付：本机服务不受理付款</p></body></html>");
    }
}
