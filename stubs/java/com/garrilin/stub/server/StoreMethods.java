/*
 * Stand-in for the store backend's business methods: the czbbb.action?method=N calls, the /api
 * services and the upload servlet the store app uses, working on the in-memory copy of store.json
 * that StoreServer holds. Replies are {ret, msg, data} with the data the app's models read.
 */
package com.garrilin.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class StoreMethods {

    private final StoreServer server;
    private final JSONObject db;
    /** Uploaded pictures by path under /images/. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private int serial = 1000;

    StoreMethods(StoreServer server) {
        this.server = server;
        this.db = server.db;
    }

    /** One czbbb.action method for a logged-in user; d is the request's data JSON. */
    synchronized StoreServer.Res call(String method, JSONObject d, JSONObject user) throws Exception {
        String storeId = db.getJSONObject("store").getString("id");
        switch (String.valueOf(method)) {
            case "2100": // unread app messages of a module: {num}
                JSONObject num = new JSONObject();
                num.put("num", count(list("appMessages"), "moduleType", d.getString("moduleType"), "read", 0));
                return ok(num);
            case "2015": // new (unfinished, not suspended) product orders: an Integer
                return ok(count(list("productOrders"), "status", 0, "suspendedStatus", 0));
            case "128": // car informs (reminders) still open: StoreCarInform {totalCount}
                JSONObject inform = new JSONObject();
                inform.put("totalCount", count(list("carInforms"), "status", 0));
                return ok(inform);
            case "69": // the next consult message from a customer not yet handed out: a QandAInfo or null
                for (JSONObject m : list("messages")) {
                    if ("0".equals(m.getString("infoType")) && !m.getBooleanValue("delivered")) {
                        m.put("delivered", true);
                        return ok(strip(m, "delivered"));
                    }
                }
                return ok(null);
            case "60": // the store user sends a consult message (QandAInfo): stored and returned
                return sendMessage(d, user, storeId);
            case "902": // consult users of the store, last talked to first: QandARegUser[]
                List<JSONObject> users = filter(list("consultUsers"), "storeId", d.containsKey("storeId") ? d.getString("storeId") : storeId);
                java.util.Collections.sort(users, new java.util.Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return String.valueOf(b.getString("lastUpdateDate")).compareTo(String.valueOf(a.getString("lastUpdateDate")));
                    }
                });
                return ok(page(users, d));
            case "2012": // product orders by status and suspendedStatus: ProductOrderInfo[]
                return ok(page(filter(list("productOrders"), "status", d.get("status"), "suspendedStatus", d.get("suspendedStatus")), d));
            case "20113": // a product order paid: ProductOrderInfo with paidModeInfos
                return payProductOrder(d, user);
            case "9820": // business orders by orderStatus: BusinessOrderInfo[]
                return ok(page(filter(list("businessOrders"), "orderStatus", d.get("orderStatus")), d));
            case "9831": // a business order paid: BusinessOrderInfo with payMoney (fen) and serviceTradeNo
                return payBusinessOrder(d, user);
            case "7520": // bill subjects of a bill type: BalanceBillSubject[]
                return ok(filter(list("billSubjects"), "billType", d.containsKey("billType") ? d.get("billType") : 0));
            case "7511": // a single bill created: BalanceSingleBill with its id
                return createSingleBill(d, user, storeId);
            case "7514": // a single bill updated (memoInfo): BalanceSingleBill
                JSONObject bill = byId(list("singleBills"), d.getString("id"));
                if (bill == null) {
                    return StoreServer.json(-1, "记一笔不存在", null);
                }
                for (String k : d.keySet()) {
                    if (d.get(k) != null && !k.equals("id")) {
                        bill.put(k, d.get(k));
                    }
                }
                return ok(bill);
            case "7088": // a terminal payment (PaidResult) recorded for settlement
                d.put("id", next("P"));
                d.put("storeUserId", user.getString("id"));
                d.put("recordDate", now());
                db.getJSONArray("payments").add(d);
                return ok(d);
            case "40400": // the cashbox sign-in configuration: PayConfig
                JSONObject store = db.getJSONObject("store");
                JSONObject ext = store.getJSONObject("storeInfoExt");
                JSONObject conf = new JSONObject();
                conf.put("storeName", store.getString("storeName"));
                conf.put("userKey", user.getString("id"));
                conf.put("orderTitle", store.getString("storeName") + "收款");
                conf.put("appCode", ext.getString("boxAppCode"));
                conf.put("merchantNo", ext.getString("boxMchId"));
                return ok(conf);
            case "40230": // a cashbox pay order for a source (1 product order, 2 business order, 3 single bill): BoxPayOrderInfo
                return boxPayOrder(d, storeId);
            default:
                return StoreServer.json(-1, "未知的方法：" + method, null);
        }
    }

    private StoreServer.Res sendMessage(JSONObject d, JSONObject user, String storeId) {
        JSONObject to = null;
        for (JSONObject u : list("consultUsers")) {
            if (u.getString("regUserId").equals(d.getString("regUserId"))) {
                to = u;
            }
        }
        if (to == null || isEmpty(d.getString("content"))) {
            return StoreServer.json(-1, to == null ? "咨询用户不存在" : "消息内容不能为空", null);
        }
        JSONObject m = new JSONObject(true);
        m.put("id", next("Q"));
        m.put("regUserId", to.getString("regUserId"));
        m.put("storeId", storeId);
        m.put("storeUserId", user.getString("id"));
        m.put("content", d.getString("content"));
        m.put("sentDate", now());
        m.put("infoType", "1");
        m.put("msgType", d.containsKey("msgType") ? d.getString("msgType") : "0");
        m.put("delivered", true);
        db.getJSONArray("messages").add(m);
        to.put("lastMsg", m.getString("content"));
        to.put("lastUpdateDate", m.getString("sentDate"));
        return ok(strip(m, "delivered"));
    }

    /** Records each paid mode of a product order; fully paid at noPaidPrice 0 (paidStatus 2), else partly (1). */
    private StoreServer.Res payProductOrder(JSONObject d, JSONObject user) {
        JSONObject o = byId(list("productOrders"), d.getString("id"));
        if (o == null) {
            return StoreServer.json(-1, "订单不存在", null);
        }
        double paid = 0;
        JSONArray modes = d.getJSONArray("paidModeInfos");
        for (int i = 0; modes != null && i < modes.size(); i++) {
            JSONObject mode = modes.getJSONObject(i);
            paid += mode.getDoubleValue("paidPrice");
            record("product", o.getString("id"), mode.getDoubleValue("paidPrice"), mode.getString("serviceOutTradeNo"), user);
        }
        if (paid <= 0) {
            return StoreServer.json(-1, "支付金额不正确", null);
        }
        double before = o.containsKey("noPaidPrice") && o.get("noPaidPrice") != null && o.getIntValue("paidStatus") > 0
                ? o.getDoubleValue("noPaidPrice") : o.getDoubleValue("totalPrice");
        double rest = Math.max(0, Math.round((before - paid) * 100) / 100.0);
        o.put("noPaidPrice", rest);
        o.put("paidStatus", rest == 0 ? 2 : 1);
        o.put("paidType", d.get("paidType"));
        if (d.get("price") != null) {
            o.put("price", d.get("price"));
        }
        JSONArray all = o.getJSONArray("paidModeInfos");
        if (all == null) {
            o.put("paidModeInfos", all = new JSONArray());
        }
        if (modes != null) {
            all.addAll(modes);
        }
        return ok(o);
    }

    /** A business order's payment in fen; paid in full it becomes orderStatus 1 (已付款). */
    private StoreServer.Res payBusinessOrder(JSONObject d, JSONObject user) {
        JSONObject o = byId(list("businessOrders"), d.getString("id"));
        if (o == null || o.getIntValue("orderStatus") != 0) {
            return StoreServer.json(-1, o == null ? "订单不存在" : "订单不是待付款状态", null);
        }
        long pay = d.getLongValue("payMoney");
        if (pay <= 0) {
            return StoreServer.json(-1, "支付金额不正确", null);
        }
        long unpaid = o.get("unpaidMoney") != null ? o.getLongValue("unpaidMoney") : o.getLongValue("orderMoney");
        o.put("unpaidMoney", Math.max(0, unpaid - pay));
        o.put("payMoney", o.getLongValue("payMoney") + pay);
        if (d.get("actualMoney") != null) {
            o.put("actualMoney", d.getLongValue("actualMoney"));
        }
        o.put("serviceTradeNo", d.getString("serviceTradeNo"));
        if (o.getLongValue("unpaidMoney") == 0) {
            o.put("orderStatus", 1);
            o.put("paidDate", now());
        }
        record("business", o.getString("id"), pay / 100.0, d.getString("serviceTradeNo"), user);
        return ok(o);
    }

    private StoreServer.Res createSingleBill(JSONObject d, JSONObject user, String storeId) {
        if (isEmpty(d.getString("billSubject")) || d.get("payMoney") == null) {
            return StoreServer.json(-1, "记一笔的科目和金额不能为空", null);
        }
        JSONObject bill = new JSONObject(true);
        bill.putAll(d);
        bill.put("id", next("B"));
        bill.put("storeId", storeId);
        bill.put("creatorId", user.getString("id"));
        if (bill.get("createDate") == null) {
            bill.put("createDate", now());
        }
        if (bill.get("subjectId") == null) { // a new subject typed in by the user
            JSONObject subject = new JSONObject(true);
            subject.put("id", next("T"));
            subject.put("billSubjectName", d.getString("billSubject"));
            subject.put("billType", d.containsKey("billType") ? d.get("billType") : 0);
            subject.put("storeId", storeId);
            db.getJSONArray("billSubjects").add(subject);
            bill.put("subjectId", subject.getString("id"));
        }
        db.getJSONArray("singleBills").add(bill);
        JSONArray modes = d.getJSONArray("paidModeInfos");
        for (int i = 0; modes != null && i < modes.size(); i++) {
            record("singleBill", bill.getString("id"), modes.getJSONObject(i).getDoubleValue("paidPrice"),
                    modes.getJSONObject(i).getString("serviceOutTradeNo"), user);
        }
        return ok(bill);
    }

    private StoreServer.Res boxPayOrder(JSONObject d, String storeId) throws Exception {
        long amount = d.getLongValue("orderAmount");
        if (amount <= 0) {
            return StoreServer.json(-1, "支付金额不正确", null);
        }
        JSONObject o = new JSONObject(true);
        o.putAll(d);
        o.remove("token");
        String no = next("BOX");
        o.put("orderNo", no);
        o.put("outTradeNo", storeId + no);
        o.put("transactionId", "T" + no);
        o.put("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        o.put("cutOffTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 30 * 60000L)));
        o.put("callbackUrl", "/api/jcpay/boxNotify");
        o.put("resv", "");
        if (o.get("orderMoney") == null) {
            o.put("orderMoney", amount);
        }
        o.put("sign", sign(o, db.getJSONObject("store").getJSONObject("storeInfoExt").getString("boxMd5")));
        o.put("status", 0);
        db.getJSONArray("boxOrders").add(o);
        return ok(o);
    }

    /** The /api services for a logged-in user. */
    synchronized StoreServer.Res api(String path, StoreServer.Req q, JSONObject user) throws Exception {
        JSONObject d = q.data();
        if (path.equals("/api/msg/checkPushValid")) { // is the pushed message (by id) still valid: a Boolean
            JSONObject m = byId(list("appMessages"), q.params.get("id"));
            return ok(m != null && m.getBooleanValue("valid"));
        }
        if (path.equals("/api/user/logout")) {
            server.logout(q);
            return StoreServer.json(1, "已退出登录", null);
        }
        if (path.equals("/api/dev/init")) { // the device and its push id, kept per user
            d.put("userId", user.getString("id"));
            d.put("dev", q.params.get("dev"));
            JSONArray devices = db.getJSONArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (String.valueOf(d.getString("deviceId")).equals(devices.getJSONObject(i).getString("deviceId"))) {
                    devices.remove(i);
                }
            }
            devices.add(d);
            return StoreServer.json(1, "设备已登记", null);
        }
        if (path.equals("/api/appOauthBind/wxOauthBind")) { // binds a WeChat account to the logged-in user
            if (isEmpty(d.getString("unionid")) || !"WX".equals(d.getString("thirdName"))) {
                return StoreServer.json(-1, "微信授权信息不完整", null);
            }
            JSONObject other = server.findUser("unionid", d.getString("unionid"));
            if (other != null && other != user) {
                return StoreServer.json(-1, "该微信已绑定其他账号", null);
            }
            user.put("unionid", d.getString("unionid"));
            user.put("wxNickname", d.getString("nickname"));
            user.put("wxHeadimgurl", d.getString("headimgurl"));
            return ok(server.userInfo(user));
        }
        if (path.equals("/api/jcpay/orderpay")) {
            return orderPay(q.params);
        }
        if (path.equals("/api/jcpay/checkPayResult")) { // "SUCCESS" once paid, else "NOTPAY"
            JSONObject o = find(list("jcpayOrders"), "outTradeNo", q.params.get("outTradeNo"));
            if (o == null) {
                return StoreServer.json(-1, "订单不存在", null);
            }
            return ok(o.getIntValue("status") == 1 ? "SUCCESS" : "NOTPAY");
        }
        if (path.equals("/api/alipay/checkSignAndDecrypt")) {
            return checkAlipay(q.params.get("result"));
        }
        return StoreServer.json(-1, "未知的服务：" + path, null);
    }

    /** An app pay order for a store product: data = WeChat pay parameters (payType 1) or an Alipay order string. */
    private StoreServer.Res orderPay(Map<String, String> p) throws Exception {
        JSONObject product = null;
        for (JSONObject x : list("products")) {
            if (x.getString("productId").equals(p.get("productId")) && x.getString("productType").equals(p.get("productType"))) {
                product = x;
            }
        }
        int n = p.get("totalNumber") == null ? 0 : Integer.parseInt(p.get("totalNumber"));
        if (product == null || n <= 0) {
            return StoreServer.json(-1, product == null ? "商品不存在" : "购买数量不正确", null);
        }
        JSONObject o = new JSONObject(true);
        o.put("outTradeNo", next("JC"));
        o.put("productId", product.getString("productId"));
        o.put("totalNumber", n);
        o.put("totalAmount", String.format("%.2f", product.getDoubleValue("price") * n));
        o.put("payType", p.get("payType"));
        o.put("spbillCreateIp", p.get("spbillCreateIp"));
        o.put("status", 0);
        db.getJSONArray("jcpayOrders").add(o);
        String key = db.getJSONObject("store").getJSONObject("storeInfoExt").getString("boxMd5");
        if ("1".equals(p.get("payType"))) {
            JSONObject wx = new JSONObject(true);
            wx.put("appid", "wx-store-app");
            wx.put("partnerid", db.getJSONObject("store").getJSONObject("storeInfoExt").getString("boxMchId"));
            // WeChat Pay issues the prepayid through its unified order call; this stub never
            // contacts WeChat and builds one from the order number instead.
            wx.put("prepayid", "wx" + o.getString("outTradeNo"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", sign(wx, key));
            return ok(wx.toJSONString());
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", o.getString("outTradeNo"));
        biz.put("total_amount", o.getString("totalAmount"));
        biz.put("subject", product.getString("name"));
        // Alipay's alipay.trade.app.pay order string is signed with RSA or RSA2 and carries
        // sign_type, charset, timestamp and version. This stub appends an MD5 of the content plus
        // the store's boxMd5 key instead and sends none of those fields.
        String content = "app_id=store-alipay&biz_content=" + biz.toJSONString() + "&method=alipay.trade.app.pay";
        return ok(content + "&sign=" + md5(content + key));
    }

    /** Checks the Alipay SDK's result JSON against the order: "true" marks the order paid, else "false". */
    private StoreServer.Res checkAlipay(String result) {
        try {
            JSONObject r = JSON.parseObject(result).getJSONObject("alipay_trade_app_pay_response");
            JSONObject o = find(list("jcpayOrders"), "outTradeNo", r.getString("out_trade_no"));
            boolean ok = o != null && "10000".equals(r.getString("code"))
                    && o.getString("totalAmount").equals(r.getString("total_amount"));
            if (ok) {
                o.put("status", 1);
            }
            return ok(String.valueOf(ok));
        } catch (Exception e) {
            return ok("false");
        }
    }

    /** The upload servlet: stores the `pics` file under /images/upload/{storeId}/; data = that path. */
    synchronized StoreServer.Res upload(StoreServer.Req q, JSONObject user) {
        if (q.file == null || q.file.length == 0) {
            return StoreServer.json(-1, "未上传文件", null);
        }
        String name = q.fileName.replaceAll(".*[/\\\\]", "");
        String path = "upload/" + (q.params.containsKey("storeId") ? q.params.get("storeId") : "none") + "/" + next("F") + "_" + name;
        uploads.put(path, q.file);
        JSONObject d = new JSONObject(true);
        d.put("url", path);
        d.put("fileName", name);
        d.put("size", q.file.length);
        return ok(d);
    }

    // ------------------------------------------------------------------ helpers

    private static StoreServer.Res ok(Object data) {
        return StoreServer.json(1, "操作成功", data);
    }

    private List<JSONObject> list(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            db.put(name, a = new JSONArray());
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** The rows whose fields equal the given values (key, value, key, value...); a null value matches all. */
    private static List<JSONObject> filter(List<JSONObject> rows, Object... kv) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) {
                match &= kv[i + 1] == null || String.valueOf(kv[i + 1]).equals(String.valueOf(r.get(kv[i])));
            }
            if (match) {
                out.add(r);
            }
        }
        return out;
    }

    private static int count(List<JSONObject> rows, Object... kv) {
        return filter(rows, kv).size();
    }

    /** Page pageNo (from 1) of pageSize rows (default 30). */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject d) {
        int size = d.getIntValue("pageSize") > 0 ? d.getIntValue("pageSize") : 30;
        int from = (Math.max(1, d.getIntValue("pageNo")) - 1) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        List<JSONObject> l = filter(rows, key, String.valueOf(value));
        return l.isEmpty() ? null : l.get(0);
    }

    private static JSONObject byId(List<JSONObject> rows, String id) {
        return find(rows, "id", id);
    }

    private static JSONObject strip(JSONObject o, String key) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        c.remove(key);
        return c;
    }

    private void record(String sourceType, String sourceId, double money, String tradeNo, JSONObject user) {
        JSONObject p = new JSONObject(true);
        p.put("id", next("P"));
        p.put("sourceType", sourceType);
        p.put("sourceId", sourceId);
        p.put("payMoney", money);
        p.put("serviceOutTradeNo", tradeNo);
        p.put("storeUserId", user.getString("id"));
        p.put("recordDate", now());
        db.getJSONArray("payments").add(p);
    }

    private String next(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++serial);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** MD5 of the non-empty fields in key order joined as k=v&...&key=secret, upper case. */
    private static String sign(JSONObject o, String secret) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(o).entrySet()) {
            if (e.getValue() != null && !String.valueOf(e.getValue()).isEmpty() && !e.getKey().equals("sign")) {
                b.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(b.append("key=").append(secret).toString()).toUpperCase();
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StoreServer.UTF8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}
