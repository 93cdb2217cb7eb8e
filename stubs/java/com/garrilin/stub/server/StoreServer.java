/*
 * Stand-in for the car-service store's backend (the czbbb.action methods, the /api services, the
 * "mnt" web server with its JSP pages, the version file, the upload servlet and the image server),
 * which cannot be had here. It serves 127.0.0.1 only and keeps its data in memory, copied fresh
 * from store.json beside this file at each start. StoreMethods holds the czbbb.action methods.
 */
package com.garrilin.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StoreServer {

    public static final String DATA_PROPERTY = "storeServer.data";
    public static final String DEFAULT_DATA = "stubs/java/com/garrilin/stub/server/store.json";
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final JSONObject db;
    private final StoreMethods methods;
    /** JSESSIONID and token of the app's logins, each mapped to the logged-in user. */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    /** The token of each JSESSIONID and the other way round. */
    private final Map<String, String> partner = new ConcurrentHashMap<String, String>();
    /** JSESSIONID (path /mnt) of the mnt web server's logins. */
    private final Map<String, JSONObject> mntSessions = new ConcurrentHashMap<String, JSONObject>();
    /** For a test: so many more czbbb.action requests (logins aside) are answered ret 0, as by a server whose sessions keep ending. */
    public final java.util.concurrent.atomic.AtomicInteger timeOuts = new java.util.concurrent.atomic.AtomicInteger();

    public static StoreServer start(int port) throws IOException {
        return start(port, System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
    }

    public static StoreServer start(int port, String dataPath) throws IOException {
        return new StoreServer(port, dataPath);
    }

    private StoreServer(int port, String dataPath) throws IOException {
        db = JSON.parseObject(new String(readAll(new FileInputStream(new File(dataPath))), UTF8));
        methods = new StoreMethods(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StoreServer s = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("Stand-in store server at http://127.0.0.1:" + s.getPort() + "/");
    }

    /** One request: its path, parameters (query, form or multipart), cookies and uploaded file. */
    static class Req {
        String path;
        String host;
        Map<String, String> params = new HashMap<String, String>();
        /** Cookie name-value pairs; a request may carry two JSESSIONIDs (paths / and /mnt). */
        java.util.List<String[]> cookies = new java.util.ArrayList<String[]>();
        byte[] file;
        String fileName;

        JSONObject data() {
            String d = params.get("data");
            JSONObject o = d == null || d.trim().isEmpty() ? null : JSON.parseObject(d);
            return o == null ? new JSONObject() : o;
        }
    }

    /** One answer; extra headers (Set-Cookie, Location) go in headers. */
    static class Res {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<String, String>();

        Res(String text) {
            body = text.getBytes(UTF8);
        }
    }

    static Res json(int ret, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        o.put("data", data);
        return new Res(JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
    }

    /** The answer to a request without a valid session: ret 0, the app's re-login path. */
    static Res timedOut() {
        return json(0, "登录已超时，请重新登录", null);
    }

    static Res page(int status, String html) {
        Res r = new Res(html);
        r.status = status;
        r.type = "text/html;charset=UTF-8";
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(parse(ex));
        } catch (Exception e) {
            res = json(-1, "服务器错误：" + e, null);
            res.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(res.body);
        out.close();
    }

    private Res route(Req q) throws Exception {
        String p = q.path;
        if (p.equals("/czbbb.action")) {
            String m = q.params.get("method");
            if ("1000".equals(m)) {
                return login(q.data());
            }
            if (timeOuts.get() > 0 && timeOuts.getAndDecrement() > 0) {
                return timedOut();
            }
            JSONObject user = user(q);
            return user == null ? timedOut() : methods.call(m, q.data(), user);
        }
        if (p.equals("/api/appLogin/oauthLogin")) {
            return oauthLogin(q.data());
        }
        if (p.startsWith("/api/")) {
            JSONObject user = user(q);
            return user == null ? timedOut() : methods.api(p, q, user);
        }
        if (p.equals("/mnt") || p.startsWith("/mnt/")) {
            return mnt(p, q);
        }
        if (p.equals("/apks/storeVersion.txt")) {
            JSONObject v = (JSONObject) db.getJSONObject("version").clone();
            if (v.getString("url").startsWith("/")) { // the APK's address on this server
                v.put("url", "http://" + q.host + v.getString("url"));
            }
            Res r = new Res(v.toJSONString());
            r.type = "text/plain;charset=UTF-8";
            return r;
        }
        if (p.equals(db.getJSONObject("version").getString("url"))) { // the new version's package: a zip holding its version file
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk);
            zip.putNextEntry(new java.util.zip.ZipEntry("version.json"));
            zip.write(db.getJSONObject("version").toJSONString().getBytes(UTF8));
            zip.close();
            Res r = new Res("");
            r.body = apk.toByteArray();
            r.type = "application/vnd.android.package-archive";
            return r;
        }
        if (p.equals("/upload")) {
            JSONObject user = user(q);
            return user == null ? timedOut() : methods.upload(q, user);
        }
        if (p.equals("/images/chatDefaultLogo.png")) {
            Res r = new Res("");
            r.body = png(48, 48, 0x3F, 0x7F, 0xBF);
            r.type = "image/png";
            return r;
        }
        if (p.startsWith("/images/") && methods.uploads.containsKey(p.substring(8))) {
            Res r = new Res("");
            r.body = methods.uploads.get(p.substring(8));
            r.type = "application/octet-stream";
            return r;
        }
        return page(404, "<html><body>404 " + p + "</body></html>");
    }

    // ------------------------------------------------------------------ sessions

    /** The key of the request's app session: its JSESSIONID cookie, or its token (cookie, parameter or header). */
    private String sessionKey(Req q) {
        for (String[] c : q.cookies) {
            if (sessions.containsKey(c[1])) {
                return c[1];
            }
            if (sessions.containsKey(c[0])) {
                return c[0];
            }
        }
        String token = q.params.get("token");
        return token != null && sessions.containsKey(token) ? token : null;
    }

    private JSONObject user(Req q) {
        String key = sessionKey(q);
        return key == null ? null : sessions.get(key);
    }

    /** Ends the request's session: its JSESSIONID and its token. */
    void logout(Req q) {
        String key = sessionKey(q);
        if (key != null) {
            sessions.remove(key);
            sessions.remove(String.valueOf(partner.remove(key)));
        }
    }

    JSONObject findUser(String key, String value) {
        for (Object o : db.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (value != null && value.equals(u.getString(key))) {
                return u;
            }
        }
        return null;
    }

    private Res login(JSONObject d) {
        JSONObject u = findUser("loginId", d.getString("loginId"));
        if (u == null || !u.getString("password").equals(d.getString("password"))) {
            return json(-1, "用户名或密码错误", null);
        }
        return openSession(u);
    }

    private Res oauthLogin(JSONObject d) {
        JSONObject u = findUser("unionid", d.getString("unionid"));
        if (u == null || !"WX".equals(d.getString("thirdName"))) {
            return json(-1, "该微信未绑定门店账号，请先用账号密码登录后绑定", null);
        }
        return openSession(u);
    }

    /** A new session: data = the user's StoreUserInfo fields plus the token; cookie JSESSIONID, path /. */
    private Res openSession(JSONObject u) {
        String jsid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String token = "token" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(jsid, u);
        sessions.put(token, u);
        partner.put(jsid, token);
        partner.put(token, jsid);
        JSONObject info = userInfo(u);
        info.put("token", token);
        Res r = json(1, "登录成功", info);
        r.headers.put("Set-Cookie", "JSESSIONID=" + jsid + "; Path=/; HttpOnly");
        return r;
    }

    /** The StoreUserInfo of a user: its own fields without the password, the store's id, name and info. */
    JSONObject userInfo(JSONObject u) {
        JSONObject info = new JSONObject(true);
        info.putAll(u);
        info.remove("password");
        JSONObject store = db.getJSONObject("store");
        info.put("storeId", store.getString("id"));
        info.put("storeName", store.getString("storeName"));
        info.put("storeInfo", store);
        return info;
    }

    // ------------------------------------------------------------------ the mnt web server

    private Res mnt(String p, Req q) {
        JSONObject user = null;
        for (String[] c : q.cookies) {
            if (c[0].equals("JSESSIONID") && mntSessions.containsKey(c[1])) {
                user = mntSessions.get(c[1]);
            }
        }
        if (p.equals("/mnt/test.jsp")) {
            return user == null ? page(200, loginPage("")) : page(200, "<html><body>ok " + user.getString("userName") + "</body></html>");
        }
        if (p.equals("/mnt/login.jsp")) {
            return page(200, loginPage(""));
        }
        if (p.equals("/mnt/userLogin")) {
            JSONObject u = q.params.containsKey("unionid") ? findUser("unionid", q.params.get("unionid"))
                    : findUser("loginId", q.params.get("loginName"));
            boolean ok = u != null && (q.params.containsKey("unionid") ? "WX".equals(q.params.get("thirdName"))
                    : u.getString("password").equals(q.params.get("password")));
            if (!ok) {
                return page(200, loginPage("用户名或密码错误"));
            }
            String jsid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            mntSessions.put(jsid, u);
            Res r = page(200, "<html><body>登录成功</body></html>");
            r.headers.put("Set-Cookie", "JSESSIONID=" + jsid + "; Path=/mnt; HttpOnly");
            return r;
        }
        String title = db.getJSONObject("pages").getString(p);
        if (title == null) {
            return page(404, "<html><body>404 " + p + "</body></html>");
        }
        if (user == null) {
            Res r = page(302, "");
            r.headers.put("Location", "/mnt/login.jsp");
            return r;
        }
        return page(200, "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + db.getJSONObject("store").getString("storeName") + " · " + user.getString("userName")
                + "</p></body></html>");
    }

    private String loginPage(String error) {
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
                .append("<title>门店管理系统 - 登录</title>\n<style>\n")
                .append("body { margin: 0; font-family: sans-serif; background: #f2f4f7; color: #222; }\n")
                .append(".box { max-width: 360px; margin: 60px auto; padding: 24px; background: #fff; border-radius: 8px; }\n")
                .append("h1 { font-size: 20px; text-align: center; margin: 0 0 20px; }\n")
                .append("label { display: block; margin: 12px 0 4px; font-size: 14px; }\n")
                .append("input[type=text], input[type=password] { width: 100%; padding: 8px; box-sizing: border-box; }\n")
                .append("button { width: 100%; margin-top: 20px; padding: 10px; background: #1e6fd9; color: #fff; border: 0; }\n")
                .append(".err { color: #c00; font-size: 13px; min-height: 16px; }\n")
                .append(".foot { text-align: center; font-size: 12px; color: #888; margin-top: 16px; }\n")
                .append("</style>\n</head>\n<body>\n<div class=\"box\">\n<h1>")
                .append(db.getJSONObject("store").getString("storeName")).append(" 门店管理系统</h1>\n")
                .append("<form method=\"post\" action=\"/mnt/userLogin\">\n")
                .append("<div class=\"err\">").append(error).append("</div>\n")
                .append("<label for=\"loginName\">账号</label><input type=\"text\" id=\"loginName\" name=\"loginName\">\n")
                .append("<label for=\"password\">密码</label><input type=\"password\" id=\"password\" name=\"password\">\n")
                .append("<input type=\"hidden\" name=\"userKey\" value=\"0\">\n")
                .append("<button type=\"submit\">登录</button>\n</form>\n")
                .append("<div class=\"foot\">请使用门店账号登录。店长、客户经理与技师的账号由门店管理员分配。</div>\n")
                .append("</div>\n</body>\n</html>\n");
        return b.toString();
    }

    // ------------------------------------------------------------------ request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        form(q.params, ex.getRequestURI().getRawQuery());
        q.host = ex.getRequestHeaders().getFirst("Host");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int i = c.indexOf('=');
                q.cookies.add(new String[]{(i < 0 ? c : c.substring(0, i)).trim(), i < 0 ? "" : c.substring(i + 1).trim()});
            }
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null) {
            q.params.put("token", token);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(q, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, Object> e : JSON.parseObject(new String(body, UTF8)).entrySet()) {
                q.params.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : JSON.toJSONString(e.getValue()));
            }
        } else if (body.length > 0) {
            form(q.params, new String(body, UTF8));
        }
        return q;
    }

    private static void form(Map<String, String> into, String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    /** URL-decodes, keeping a value as it is when it was sent unencoded (method 2100's query holds raw JSON). */
    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    /** Splits a multipart body into its text parts (params) and its file part. */
    private static void multipart(Req q, byte[] body, String boundary) {
        String all = new String(body, Charset.forName("ISO-8859-1"));
        String sep = "--" + boundary;
        int at = all.indexOf(sep);
        while (at >= 0) {
            int start = all.indexOf("\r\n\r\n", at);
            int next = all.indexOf(sep, at + sep.length());
            if (start < 0 || next < 0) {
                break;
            }
            String head = all.substring(at, start);
            byte[] value = all.substring(start + 4, next - 2).getBytes(Charset.forName("ISO-8859-1"));
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                q.file = value;
                q.fileName = file;
                q.params.put(name, file);
            } else if (name != null) {
                q.params.put(name, new String(value, UTF8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the default chat logo

    /** A w x h PNG of one solid RGB colour. */
    static byte[] png(int w, int h, int r, int g, int b) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) {
            zipped.write(buf, 0, z.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
