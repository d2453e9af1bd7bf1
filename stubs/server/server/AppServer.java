// Stand-in for the app's backend, the server app.ads.ApiClient talks to (the real one can't be had).
// A plain HTTP server on this machine (loopback only) that does the work of every endpoint the app
// calls: ad config, update check and the APK it names, feedback, start-up reports, SMS sign-in
// (the code is printed on the console instead of being sent), VIP price, order creation and order
// query. Billing answers unpaid: an order is paid only when a test calls markPaid(tradeNo).
// Compiled for the tests and the start only.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    /** The VIP product: PayTypeBean type 10, 18.00 yuan. */
    public static final int TYPE_VIP = 10;
    public static final double VIP_PRICE = 18.0;

    public static final int CHANNEL_ALIPAY = 1;
    public static final int CHANNEL_WECHAT = 2;
    public static final int CHANNEL_QQ = 3;

    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 9;

    public static final int TOKEN_EXPIRES = 7200;

    public static final String DEFAULT_AD_CONFIG =
            "{\"adShowLimit\":3,\"enablePay\":true,\"awardVideoAd\":2,\"adShowMax\":5,\"adType\":0}";

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    /** Key the payment fields are signed with (the merchant key on a real server). */
    private static final String SIGN_KEY = "hidemaster-server-sign-key";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private HttpServer http;
    private ExecutorService executor;

    // state, guarded by this
    private final Map<String, String> configs = new HashMap<>();
    private String updateVersion = "1.2.0";
    private boolean updateForce = false;
    private String updateDesc = "";
    private byte[] updateApk = null;
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> startups = new ArrayList<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> issuedCodes = new HashMap<>();
    private final Map<String, Integer> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextOrderId = 1;

    private static final class Session {
        final int uid;
        final long expiresAt;

        Session(int uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Order {
        int id;
        int uid;
        String tradeNo;
        int channel;
        String chnTradeNo = "";
        List<int[]> items = new ArrayList<>(); // {pid, type, fee in fen}
        int totalAmount; // fen
        String ip;
        int status = STATUS_UNPAID;
        long createTime;
        long updateTime;
    }

    /** Thrown by a handler to answer with a status and a plain-text message. */
    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private AppServer() {
        configs.put("hm_config", DEFAULT_AD_CONFIG);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://localhost:<port>/", the value for ApiClient.baseUrl. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- test setters and readers ----

    /** The AdConfig JSON (keys adShowLimit, enablePay, awardVideoAd, adShowMax, adType) 0/config hands out. */
    public synchronized void setAdConfig(String json) {
        configs.put("hm_config", json);
    }

    /** The latest version 0/update reports; apk (may be null) is served at its downloadUrl. */
    public synchronized void setUpdate(String versionName, boolean force, String desc, byte[] apk) {
        updateVersion = versionName;
        updateForce = force;
        updateDesc = desc == null ? "" : desc;
        updateApk = apk == null ? null : apk.clone();
    }

    /** Billing's answer for an order: it has been paid. */
    public synchronized void markPaid(String tradeNo) {
        Order order = orders.get(tradeNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + tradeNo);
        }
        order.status = STATUS_PAID;
        order.chnTradeNo = randomDigits(28);
        order.updateTime = System.currentTimeMillis();
    }

    /** Every feedback received, as sent (content, brand, model, originalSystem, customSystem, version). */
    public synchronized List<Map<String, Object>> feedbacks() {
        return copy(feedbacks);
    }

    public synchronized int startups() {
        return startups.size();
    }

    /** Every start-up report received, as sent (channel, version). */
    public synchronized List<Map<String, Object>> startupReports() {
        return copy(startups);
    }

    /** The last code issued for this number (also printed as "[SMS] <mobile>: <code>"); null if none. */
    public synchronized String lastCode(String mobile) {
        return issuedCodes.get(mobile);
    }

    /** Paths received so far, oldest first, e.g. "/0/config", "/apk/hidemaster-1.3.0.apk". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(path);
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/apk/")) {
                serveApk(exchange, path.substring("/apk/".length()));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendText(exchange, 405, "只支持 POST");
                return;
            }
            JsonObject params = parseParams(body);
            String answer = dispatch(path, params);
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            sendText(exchange, e.status, e.getMessage());
        } catch (Exception e) {
            sendText(exchange, 500, "服务器错误: " + e);
        } finally {
            exchange.close();
        }
    }

    private synchronized String dispatch(String path, JsonObject p) throws HttpError {
        switch (path) {
            case "/0/config":
                return config(p);
            case "/0/update":
                return update();
            case "/0/feedback":
                return feedback(p);
            case "/0/startup":
                startups.add(toMap(p));
                return "{}";
            case "/3/send":
                return sendCode(p);
            case "/3/verify":
                return verify(p);
            case "/7/products":
                return products(p);
            case "/7/price":
                return gson.toJson(map("price", VIP_PRICE));
            case "/7/order":
                return createOrder(p);
            case "/7/query":
                return queryOrder(p);
            default:
                throw new HttpError(404, "接口不存在: " + path);
        }
    }

    private String config(JsonObject p) throws HttpError {
        String key = str(p, "key");
        String content = configs.get(key);
        if (content == null) {
            throw new HttpError(404, "没有配置: " + key);
        }
        return gson.toJson(map("content", content));
    }

    private String update() {
        return gson.toJson(map(
                "versionName", updateVersion,
                "forceUpdate", updateForce,
                "desc", updateDesc,
                "downloadUrl", baseUrl() + "apk/" + apkName(updateVersion)));
    }

    private static String apkName(String versionName) {
        return "hidemaster-" + versionName + ".apk";
    }

    private void serveApk(HttpExchange exchange, String name) throws IOException {
        byte[] apk;
        synchronized (this) {
            apk = name.equals(apkName(updateVersion)) ? updateApk : null;
        }
        if (apk == null) {
            sendText(exchange, 404, "文件不存在: " + name);
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", apk);
    }

    private String feedback(JsonObject p) throws HttpError {
        if (str(p, "content").trim().isEmpty()) {
            throw new HttpError(400, "反馈内容不能为空");
        }
        feedbacks.add(toMap(p));
        return "{}";
    }

    private String sendCode(JsonObject p) throws HttpError {
        String mobile = str(p, "mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw new HttpError(400, "手机号格式不正确");
        }
        String code = randomDigits(6);
        pendingCodes.put(mobile, code);
        issuedCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + ": " + code);
        return "{}";
    }

    /** A code verifies once, and only for the number it was sent to. */
    private String verify(JsonObject p) throws HttpError {
        String mobile = str(p, "mobile");
        String code = pendingCodes.get(mobile);
        if (code == null || !code.equals(str(p, "vcode"))) {
            throw new HttpError(400, "验证码错误");
        }
        pendingCodes.remove(mobile);
        Integer uid = users.get(mobile);
        if (uid == null) {
            uid = users.size() + 1;
            users.put(mobile, uid);
        }
        String token = randomHex(32);
        sessions.put(token, new Session(uid, System.currentTimeMillis() + TOKEN_EXPIRES * 1000L));
        return gson.toJson(map("accessToken", token, "expires", TOKEN_EXPIRES));
    }

    private int requireUser(JsonObject p) throws HttpError {
        Session session = sessions.get(str(p, "accessToken"));
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw new HttpError(401, "登录已失效，请重新登录");
        }
        return session.uid;
    }

    /** What the token's user has paid for: one entry per item of each paid order. */
    private String products(JsonObject p) throws HttpError {
        int uid = requireUser(p);
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid != uid || order.status != STATUS_PAID) continue;
            for (int[] item : order.items) {
                paid.add(map("type", item[1], "pid", item[0], "fee", item[2]));
            }
        }
        return gson.toJson(paid);
    }

    private String createOrder(JsonObject p) throws HttpError {
        int uid = requireUser(p);
        int channel = p.has("channel") && p.get("channel").isJsonPrimitive() ? p.get("channel").getAsInt() : 0;
        if (channel != CHANNEL_ALIPAY && channel != CHANNEL_WECHAT && channel != CHANNEL_QQ) {
            throw new HttpError(400, "不支持的支付方式");
        }
        JsonArray items = p.has("items") && p.get("items").isJsonArray() ? p.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) {
            throw new HttpError(400, "订单没有商品");
        }
        Order order = new Order();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            int type = item.has("type") ? item.get("type").getAsInt() : -1;
            int pid = item.has("pid") ? item.get("pid").getAsInt() : 0;
            if (type != TYPE_VIP) {
                throw new HttpError(400, "商品不存在: " + type);
            }
            int fee = (int) Math.round(VIP_PRICE * 100);
            order.items.add(new int[]{pid, type, fee});
            order.totalAmount += fee;
        }
        order.id = nextOrderId++;
        order.uid = uid;
        order.channel = channel;
        order.ip = str(p, "ip");
        order.createTime = order.updateTime = System.currentTimeMillis();
        order.tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(order.createTime))
                + String.format(Locale.US, "%06d", order.id);
        orders.put(order.tradeNo, order);

        switch (channel) {
            case CHANNEL_ALIPAY:
                return gson.toJson(map("orderInfo", alipayOrderInfo(order), "aidataTradeNo", order.tradeNo));
            case CHANNEL_WECHAT:
                return gson.toJson(wechatPrepay(order));
            default:
                return gson.toJson(qqPrepay(order));
        }
    }

    private String alipayOrderInfo(Order order) {
        String amount = String.format(Locale.US, "%.2f", order.totalAmount / 100.0);
        // A real Alipay app-pay order string URL-encodes each value and is signed with the
        // merchant's RSA private key (sign_type RSA or RSA2). Here the values are joined
        // unencoded, and the signature is an HMAC-SHA256 of the whole string under SIGN_KEY,
        // Base64-encoded and appended as the last pair.
        String unsigned = "app_id=YOUR_ALIPAY_APP_ID"
                + "&biz_content={\"out_trade_no\":\"" + order.tradeNo + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"VIP\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256"
                + "&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(order.createTime))
                + "&version=1.0";
        return unsigned + "&sign=" + hmac("HmacSHA256", unsigned);
    }

    /** WeChat APP pay fields, signed as WeChat does: MD5 of the sorted pairs plus the key, upper case. */
    private Map<String, Object> wechatPrepay(Order order) {
        Map<String, Object> fields = map(
                "appid", "YOUR_WECHAT_APP_ID",
                "noncestr", randomHex(16),
                "package", "Sign=WXPay",
                "partnerid", "YOUR_WECHAT_PARTNER_ID",
                "prepayid", "wx" + randomHex(15),
                "timestamp", (int) (order.createTime / 1000));
        StringBuilder unsigned = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            unsigned.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        unsigned.append("key=").append(SIGN_KEY);
        fields.put("sign", md5(unsigned.toString()).toUpperCase(Locale.US));
        fields.put("aidataTradeNo", order.tradeNo);
        return fields;
    }

    private Map<String, Object> qqPrepay(Order order) {
        Map<String, Object> fields = map(
                "appid", "YOUR_QQ_APP_ID",
                "partnerid", "YOUR_QQ_BARGAINOR_ID",
                "prepayid", randomHex(16));
        fields.put("sign", hmac("HmacSHA1", "appId=" + fields.get("appid") + "&bargainorId=" + fields.get("partnerid")
                + "&tokenId=" + fields.get("prepayid")));
        fields.put("aidataTradeNo", order.tradeNo);
        return fields;
    }

    /** The order as OrderBean.parse reads it; only its own user may query it. */
    private String queryOrder(JsonObject p) throws HttpError {
        int uid = requireUser(p);
        Order order = orders.get(str(p, "tradeNo"));
        if (order == null || order.uid != uid) {
            throw new HttpError(404, "订单不存在");
        }
        return gson.toJson(map(
                "id", order.id,
                "uid", order.uid,
                "tradeNo", order.tradeNo,
                "channel", order.channel,
                "chnTradeNo", order.chnTradeNo,
                "totalAmount", order.totalAmount,
                "itemCount", order.items.size(),
                "ipAddress", order.ip,
                "status", order.status,
                "createTime", order.createTime,
                "updateTime", order.updateTime));
    }

    // ---- helpers ----

    private static JsonObject parseParams(byte[] body) throws HttpError {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "请求格式错误");
        }
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private Map<String, Object> toMap(JsonObject p) {
        return gson.fromJson(p, new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    private synchronized String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String algorithm, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), algorithm));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
