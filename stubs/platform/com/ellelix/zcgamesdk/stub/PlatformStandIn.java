package com.ellelix.zcgamesdk.stub;

/*
 * A stand-in for the game platform's server: the platform's HTTP API and sign-in service are a
 * game's server, not part of this SDK, so they are not rebuilt here. This is a plain in-memory
 * server for running and testing the SDK; it is not the real platform. It serves every method of
 * PluginService (paths under /api/, answers as the SDK's beans read them, failures as HTTP 4xx
 * with {"error": "…"}) and a few plain HTML pages under /page/ for the WebView. Nothing is kept
 * after stop(). Billing is not real: an order needing payment stays unpaid unless a test sets its
 * paid flag, and no request can set it.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlatformStandIn {

    public static final String GAME_ID = "1001";
    public static final String GAME_KEY = "standin-game-key-0001";
    public static final String TOKEN_TYPE = "Bearer";
    private static final int LIMIT = 10;
    private static final int MAX_SUB_ACCOUNTS = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state (public so tests can read and set it; lock the stand-in while doing so) ----

    public static class Game {
        public int discount;
        public String name;
    }

    public static class Config {
        public String service_tel;
        public String service_qq;
        public String service_wechat;
        public int verify_realname_model;
        public Game game;
        public String agreement_url;
    }

    public static class Announce {
        public String url;
        public String title;
        public String content;
        public String addtime;
    }

    public static class SubAccount {
        public String id;
        public String name;
    }

    public static class Coupon {
        public String id;
        public String value;
        public String condition;
        public String start_time;
        public String end_time;
        public int received;
        public List<Game> games = new ArrayList<>();
        /** usernames that claimed this coupon (claimable coupons only) */
        public transient Set<String> receivedBy = new HashSet<>();
    }

    public static class Record {
        public String addtime;
        public String remarks;
        public String amount;
        public int income_type;
    }

    public static class Message {
        public String id;
        public int is_read;
        public String addtime;
        public String title;
        public String url;
        public transient String content;
    }

    public static class Gift {
        public String id;
        public String name;
        public String end_time;
        public int total;
        public int receive_count;
        public String des;
        public String typeId;
        public String typeName;
        /** username -> gift code received */
        public Map<String, String> codes = new HashMap<>();
    }

    public static class GiftGroup {
        public String name;
        public List<Gift> gifts = new ArrayList<>();
    }

    /** An account; serialized as the UserInfo bean (transient fields stay on the server). */
    public static class Account {
        public String id;
        public String username;
        public String nickname;
        public String mobile = "";
        public String avatar = "";
        public String balance = "0.00";
        public int is_verify_realname;
        public int is_lock_user_payment_deduction;
        public String realname = "";
        public String idcard = "";
        public String invite_url;
        public int unread_msg;
        @SerializedName("accounts")
        public List<SubAccount> subaccounts = new ArrayList<>();
        /** received coupons */
        public List<Coupon> coupons = new ArrayList<>();
        /** MD5 hex of the password, as the SDK sends it */
        public transient String password;
        /** newest first */
        public transient List<Record> consume = new ArrayList<>();
        public transient List<Record> income = new ArrayList<>();
        public transient List<Message> messages = new ArrayList<>();
        public transient String currentSubAccount;
    }

    public static class Order {
        public String order_no;
        /** username of the payer */
        public String account;
        public String sub_account_id;
        /** "1" Alipay, "2" WeChat */
        public String pay_type;
        /** received coupon id, "0" for none */
        public String coupon = "0";
        /** order amount before coupon and discount */
        public String amount;
        public String balance_used = "0.00";
        public String online_pay;
        public String product_name;
        /** true for a platform-coin recharge, false for a game order */
        public boolean recharge;
        public boolean paid;
        /** balance, coupon and records applied */
        public boolean settled;
    }

    public final Config config = new Config();
    public final Announce announce = new Announce();
    /** accounts by username */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** token -> username */
    public final Map<String, String> tokens = new HashMap<>();
    /** "type:mobile" -> code */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** change-mobile token (from unbind_mobile) -> username */
    public final Map<String, String> changeTokens = new HashMap<>();
    /** the duration sent with each signout, in order */
    public final List<String> signouts = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** claimable coupons, newest first */
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<GiftGroup> giftGroups = new ArrayList<>();

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 100001;
    private int nextSubId = 50001;
    private int nextMessageId = 1;
    private int nextOrder = 1;

    // ---- lifecycle ----

    public static PlatformStandIn start(int port) throws IOException {
        PlatformStandIn s = new PlatformStandIn(port);
        s.server.start();
        return s;
    }

    private PlatformStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "application/json", error("服务器错误"));
                } catch (IOException ignored) {
                    // the answer may already have started
                }
            } finally {
                ex.close();
            }
        });
        seed();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to mobile for type, or null. */
    public synchronized String smsCode(String mobile, String type) {
        return smsCodes.get(type + ":" + mobile);
    }

    public static void main(String[] args) throws IOException {
        PlatformStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8900);
        System.out.println("[stand-in] platform stand-in at " + s.baseUrl());
        System.out.println("[stand-in] game id " + GAME_ID + ", game key " + GAME_KEY);
        System.out.println("[stand-in] demo account demo01 / 123456, mobile 13800000001");
    }

    // ---- HTTP ----

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    private static Fail fail(int status, String message) {
        return new Fail(status, message);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.startsWith("/page/") && "GET".equals(method)) {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String html = page(path.substring("/page/".length()), q);
            send(ex, html == null ? 404 : 200, "text/html",
                    html == null ? html("页面不存在", "<p>页面不存在</p>") : html);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, "application/json", error("接口不存在"));
            return;
        }
        Map<String, String> p = "POST".equals(method) ? form(readBody(ex.getRequestBody()))
                : form(ex.getRequestURI().getRawQuery());
        if (!signed(ex, p)) {
            send(ex, 401, "application/json", error("签名错误"));
            return;
        }
        try {
            Object answer = api(method + " " + path.substring("/api/".length()), p,
                    ex.getRequestHeaders().getFirst("Authorization"));
            send(ex, 200, "application/json", GSON.toJson(answer));
        } catch (Fail f) {
            send(ex, f.status, "application/json", error(f.getMessage()));
        }
    }

    /** SIGN as HeaderInterceptor makes it: sorted k=v of params + APPID/NONCE/TIMESTAMP, then the key. */
    private boolean signed(HttpExchange ex, Map<String, String> p) {
        String appid = ex.getRequestHeaders().getFirst("APPID");
        String nonce = ex.getRequestHeaders().getFirst("NONCE");
        String timestamp = ex.getRequestHeaders().getFirst("TIMESTAMP");
        String sign = ex.getRequestHeaders().getFirst("SIGN");
        if (!GAME_ID.equals(appid) || nonce == null || timestamp == null || sign == null) {
            return false;
        }
        TreeMap<String, String> map = new TreeMap<>(p);
        map.put("APPID", appid);
        map.put("NONCE", nonce);
        map.put("TIMESTAMP", timestamp);
        StringBuilder full = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            full.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(full.substring(1) + GAME_KEY).toUpperCase(Locale.ROOT).equals(sign);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses a url-encoded query or form body; a repeated key keeps its last value. */
    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? null : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    // ---- API ----

    private Object api(String call, Map<String, String> p, String auth) {
        switch (call) {
            case "GET config":
                return config;
            case "GET announce":
                JsonObject announceBean = new JsonObject();
                announceBean.addProperty("url", announce.url);
                return announceBean;
            case "GET random_username":
                JsonObject name = new JsonObject();
                name.addProperty("username", randomUsername());
                return name;
            case "POST sms_code":
                return sendSms(p.get("mobile"), p.get("type"), auth);
            case "POST login":
                return login(p.get("account"), p.get("password"));
            case "POST sms_login":
                return smsLogin(p.get("mobile"), p.get("sms_code"));
            case "POST mobile_register":
                return mobileRegister(p.get("mobile"), p.get("password"), p.get("code"));
            case "POST username_register":
                return usernameRegister(p.get("username"), p.get("password"), p.get("repassword"));
            case "POST forget_password":
                return forget(p.get("mobile"), p.get("password"), p.get("code"));
            default:
                break;
        }
        Account me = user(auth);
        switch (call) {
            case "GET user_info":
                return userInfo(me);
            case "POST switch_sub_account":
                return switchSubAccount(me, p.get("sub_account_id"));
            case "POST signout":
                signouts.add(p.get("duration"));
                tokens.remove(auth.substring(TOKEN_TYPE.length() + 1));
                return "ok";
            case "POST pay":
                return pay(me, p);
            case "POST recharge":
                return recharge(me, p.get("amount"), p.get("pay_type"));
            case "GET pay_result":
                return payResult(me, p.get("order_no"));
            case "POST auth":
                return auth(me, p.get("realname"), p.get("idcard"));
            case "POST bind_mobile":
                return bindMobile(me, p.get("mobile"), p.get("code"));
            case "POST unbind_mobile":
                return unbindMobile(me, p.get("mobile"), p.get("code"));
            case "POST change_mobile":
                return changeMobile(me, p.get("mobile"), p.get("code"), p.get("token"));
            case "POST modify_password":
                return modifyPassword(me, p.get("old_password"), p.get("new_password"), p.get("repassword"));
            case "GET consume_record":
                return page(me.consume, p.get("offset"));
            case "GET income_record":
                return page(me.income, p.get("offset"));
            case "GET messages":
                return page(me.messages, p.get("offset"));
            case "GET gifts":
                return gifts(me, p.get("offset"));
            case "POST obtain_gift":
                return obtainGift(me, p.get("gift_id"));
            case "GET coupons":
                return coupons(me, p.get("offset"));
            case "POST obtain_coupon":
                return obtainCoupon(me, p.get("coupon_id"));
            case "POST add_sub_account":
                return addSubAccount(me, p.get("name"));
            default:
                throw fail(404, "接口不存在");
        }
    }

    private Account user(String auth) {
        String username = auth != null && auth.startsWith(TOKEN_TYPE + " ")
                ? tokens.get(auth.substring(TOKEN_TYPE.length() + 1)) : null;
        Account a = username == null ? null : accounts.get(username);
        if (a == null) {
            throw fail(401, "登录已失效，请重新登录");
        }
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw fail(400, "手机号码格式错误");
        }
    }

    private static String checkPassword(String md5) {
        if (md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            throw fail(400, "密码格式错误");
        }
        return md5.toLowerCase(Locale.ROOT);
    }

    private Object sendSms(String mobile, String type, String auth) {
        checkMobile(mobile);
        Account owner = byMobile(mobile);
        switch (type == null ? "" : type) {
            case "1":
            case "101":
            case "104":
                if (owner != null) {
                    throw fail(400, "该手机号已被注册");
                }
                break;
            case "2":
            case "3":
                if (owner == null) {
                    throw fail(404, "该手机号未注册");
                }
                break;
            case "103":
                if (!mobile.equals(user(auth).mobile)) {
                    throw fail(400, "手机号与当前账号不符");
                }
                break;
            default:
                throw fail(400, "验证码类型错误");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + mobile, code);
        System.out.println("[stand-in] SMS " + type + " " + mobile + ": " + code);
        return new JsonObject();
    }

    /** Accepts the code and uses it up; call it after every other check of the request. */
    private void useCode(String mobile, String type, String code) {
        String key = type + ":" + mobile;
        if (code == null || !code.equals(smsCodes.get(key))) {
            throw fail(400, "验证码错误");
        }
        smsCodes.remove(key);
    }

    private JsonObject issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, a.username);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("token_type", TOKEN_TYPE);
        o.addProperty("token", token);
        return o;
    }

    private Object login(String account, String password) {
        Account a = account == null ? null : accounts.get(account);
        if (a == null) {
            a = byMobile(account);
        }
        if (a == null) {
            throw fail(404, "账号不存在");
        }
        if (password == null || !password.equalsIgnoreCase(a.password)) {
            throw fail(400, "账号或密码错误");
        }
        return issueToken(a);
    }

    private Object smsLogin(String mobile, String code) {
        checkMobile(mobile);
        Account a = byMobile(mobile);
        if (a == null) {
            throw fail(404, "该手机号未注册");
        }
        useCode(mobile, "3", code);
        return issueToken(a);
    }

    private Object mobileRegister(String mobile, String password, String code) {
        checkMobile(mobile);
        String md5 = checkPassword(password);
        if (byMobile(mobile) != null) {
            throw fail(400, "该手机号已被注册");
        }
        useCode(mobile, "1", code);
        return issueToken(newAccount(randomUsername(), mobile, md5));
    }

    private Object usernameRegister(String username, String password, String repassword) {
        if (username == null || !username.matches("[A-Za-z0-9_]{6,16}")) {
            throw fail(400, "用户名须为6-16位字母、数字或下划线");
        }
        String md5 = checkPassword(password);
        if (!password.equalsIgnoreCase(repassword)) {
            throw fail(400, "两次输入的密码不一致");
        }
        if (accounts.containsKey(username)) {
            throw fail(400, "该用户名已被注册");
        }
        return issueToken(newAccount(username, "", md5));
    }

    private Object forget(String mobile, String password, String code) {
        checkMobile(mobile);
        String md5 = checkPassword(password);
        Account a = byMobile(mobile);
        if (a == null) {
            throw fail(404, "该手机号未注册");
        }
        useCode(mobile, "2", code);
        setPassword(a, md5);
        return new JsonObject();
    }

    /** A new password ends every session of the account. */
    private void setPassword(Account a, String md5) {
        a.password = md5;
        tokens.values().removeAll(Collections.singleton(a.username));
    }

    private Object modifyPassword(Account me, String oldPassword, String newPassword, String repassword) {
        if (oldPassword == null || !oldPassword.equalsIgnoreCase(me.password)) {
            throw fail(400, "旧密码错误");
        }
        String md5 = checkPassword(newPassword);
        if (!newPassword.equalsIgnoreCase(repassword)) {
            throw fail(400, "两次输入的密码不一致");
        }
        setPassword(me, md5);
        return new JsonObject();
    }

    private JsonElement userInfo(Account a) {
        int unread = 0;
        for (Message m : a.messages) {
            if (m.is_read == 0) {
                unread++;
            }
        }
        a.unread_msg = unread;
        return GSON.toJsonTree(a);
    }

    private SubAccount subAccount(Account me, String id) {
        for (SubAccount s : me.subaccounts) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        throw fail(404, "小号不存在");
    }

    /** Remembers the chosen subaccount and puts it first, as the SDK's list does. */
    private Object switchSubAccount(Account me, String id) {
        SubAccount s = subAccount(me, id);
        me.subaccounts.remove(s);
        me.subaccounts.add(0, s);
        me.currentSubAccount = s.id;
        return new JsonObject();
    }

    private Object addSubAccount(Account me, String name) {
        if (name == null || name.trim().isEmpty()) {
            throw fail(400, "小号名称不能为空");
        }
        if (me.subaccounts.size() >= MAX_SUB_ACCOUNTS) {
            throw fail(403, "小号数量已达上限");
        }
        return addSub(me, name.trim());
    }

    private SubAccount addSub(Account a, String name) {
        SubAccount s = new SubAccount();
        s.id = String.valueOf(nextSubId++);
        s.name = name;
        a.subaccounts.add(s);
        return s;
    }

    private Object auth(Account me, String realname, String idcard) {
        if (me.is_verify_realname == 1) {
            throw fail(400, "该账号已实名认证");
        }
        if (realname == null || !realname.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            throw fail(400, "请输入正确的真实姓名");
        }
        if (!idcardValid(idcard)) {
            throw fail(400, "身份证号码格式错误");
        }
        me.realname = realname;
        me.idcard = idcard.toUpperCase(Locale.ROOT);
        me.is_verify_realname = 1;
        return new JsonObject();
    }

    /** 18-digit resident id with its ISO 7064 check character. */
    private static boolean idcardValid(String s) {
        if (s == null || !s.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(s.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private Object bindMobile(Account me, String mobile, String code) {
        checkMobile(mobile);
        if (!me.mobile.isEmpty()) {
            throw fail(400, "该账号已绑定手机号");
        }
        if (byMobile(mobile) != null) {
            throw fail(400, "该手机号已被注册");
        }
        useCode(mobile, "101", code);
        me.mobile = mobile;
        return new JsonObject();
    }

    /** Step one of changing the mobile: proves the current one and hands out a change token. */
    private Object unbindMobile(Account me, String mobile, String code) {
        if (me.mobile.isEmpty() || !me.mobile.equals(mobile)) {
            throw fail(400, "手机号与当前账号不符");
        }
        useCode(mobile, "103", code);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        changeTokens.put(token, me.username);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    private Object changeMobile(Account me, String mobile, String code, String token) {
        if (token == null || !me.username.equals(changeTokens.get(token))) {
            throw fail(403, "换绑凭证无效，请重新验证");
        }
        checkMobile(mobile);
        if (byMobile(mobile) != null) {
            throw fail(400, "该手机号已被注册");
        }
        useCode(mobile, "104", code);
        changeTokens.remove(token);
        me.mobile = mobile;
        return new JsonObject();
    }

    private static int offset(String offset) {
        try {
            int n = Integer.parseInt(offset);
            if (n >= 0) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw fail(400, "参数错误");
    }

    private static <T> List<T> page(List<T> list, String offset) {
        int from = Math.min(offset(offset), list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + LIMIT, list.size())));
    }

    /** One page of gifts (LIMIT gifts), grouped under their group names. */
    private Object gifts(Account me, String offset) {
        List<Gift> all = new ArrayList<>();
        Map<Gift, String> groupOf = new HashMap<>();
        for (GiftGroup g : giftGroups) {
            for (Gift gift : g.gifts) {
                all.add(gift);
                groupOf.put(gift, g.name);
            }
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (Gift gift : page(all, offset)) {
            String group = groupOf.get(gift);
            if (!groups.containsKey(group)) {
                groups.put(group, new JsonArray());
            }
            groups.get(group).add(giftJson(me, gift));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("name", e.getKey());
            g.add("gifts", e.getValue());
            out.add(g);
        }
        return out;
    }

    private static JsonObject giftJson(Account me, Gift gift) {
        String code = gift.codes.get(me.username);
        JsonObject o = new JsonObject();
        o.addProperty("id", gift.id);
        o.addProperty("name", gift.name);
        o.addProperty("end_time", gift.end_time);
        o.addProperty("total", gift.total);
        o.addProperty("receive_count", gift.receive_count);
        o.addProperty("received", code == null ? 0 : 1);
        o.addProperty("des", gift.des);
        JsonObject type = new JsonObject();
        type.addProperty("id", gift.typeId);
        type.addProperty("name", gift.typeName);
        o.add("gift_type", type);
        JsonObject giftCode = new JsonObject();
        giftCode.addProperty("code", code == null ? "" : code);
        o.add("gift_code", giftCode);
        return o;
    }

    private Object obtainGift(Account me, String giftId) {
        for (GiftGroup g : giftGroups) {
            for (Gift gift : g.gifts) {
                if (gift.id.equals(giftId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", claimGift(me, gift));
                    return o;
                }
            }
        }
        throw fail(404, "礼包不存在");
    }

    private String claimGift(Account me, Gift gift) {
        if (gift.codes.containsKey(me.username)) {
            throw fail(400, "您已领取过该礼包");
        }
        if (Long.parseLong(gift.end_time) < now()) {
            throw fail(400, "礼包已过期");
        }
        if (gift.receive_count >= gift.total) {
            throw fail(400, "礼包已领完");
        }
        byte[] b = new byte[6];
        random.nextBytes(b);
        String code = hex(b).toUpperCase(Locale.ROOT);
        gift.codes.put(me.username, code);
        gift.receive_count++;
        return code;
    }

    private Object coupons(Account me, String offset) {
        JsonArray out = new JsonArray();
        for (Coupon c : page(coupons, offset)) {
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            o.addProperty("received", c.receivedBy.contains(me.username) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    private Object obtainCoupon(Account me, String couponId) {
        for (Coupon c : coupons) {
            if (c.id.equals(couponId)) {
                claimCoupon(me, c);
                return new JsonObject();
            }
        }
        throw fail(404, "优惠券不存在");
    }

    private void claimCoupon(Account me, Coupon c) {
        if (c.receivedBy.contains(me.username)) {
            throw fail(400, "您已领取过该优惠券");
        }
        if (Long.parseLong(c.end_time) < now()) {
            throw fail(400, "优惠券已过期");
        }
        Coupon mine = GSON.fromJson(GSON.toJson(c), Coupon.class);
        mine.received = 1;
        c.receivedBy.add(me.username);
        me.coupons.add(mine);
    }

    // ---- paying ----

    /**
     * A game order. ZCPayActivity sends amount (before coupon and discount), coupon_receive_id and
     * online_pay (what is left after coupon, game discount and balance); the balance used is the
     * discounted price minus online_pay.
     */
    private Object pay(Account me, Map<String, String> p) {
        SubAccount sub = subAccount(me, p.get("account_id"));
        String payType = p.get("pay_type");
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw fail(400, "支付方式错误");
        }
        long amount = cents(p.get("amount"));
        if (amount <= 0) {
            throw fail(400, "订单金额错误");
        }
        String couponId = p.get("coupon_receive_id") == null ? "0" : p.get("coupon_receive_id");
        Coupon coupon = null;
        if (!"0".equals(couponId)) {
            for (Coupon c : me.coupons) {
                if (c.id.equals(couponId)) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                throw fail(400, "优惠券不可用");
            }
            if (cents(coupon.condition) > amount) {
                throw fail(400, "优惠券未满足使用条件");
            }
        }
        // the price as the SDK computes it: (amount - coupon) * discount / 100, two decimals
        double price = Double.parseDouble(p.get("amount"));
        if (coupon != null) {
            price -= Double.parseDouble(coupon.value);
        }
        if (config.game != null && config.game.discount > 0) {
            price = price * config.game.discount / 100.0;
        }
        long due = cents(new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT))
                .format(Math.max(price, 0)));
        long online = p.get("online_pay") == null ? due : cents(p.get("online_pay"));
        long balanceUsed = due - online;
        if (balanceUsed < 0) {
            throw fail(400, "支付金额错误");
        }
        if (balanceUsed > cents(me.balance)) {
            throw fail(400, "平台币余额不足");
        }
        if (me.is_lock_user_payment_deduction == 1 && (coupon != null || balanceUsed > 0)) {
            throw fail(403, "该账号不可使用优惠券或余额抵扣");
        }
        Order o = newOrder(me, payType, online);
        o.sub_account_id = sub.id;
        o.coupon = couponId;
        o.amount = money(amount);
        o.balance_used = money(balanceUsed);
        o.product_name = p.get("game_product_name");
        if (online == 0) {
            o.paid = true;
            settle(o);
        }
        return rechargeBean(o);
    }

    /** A platform-coin order. */
    private Object recharge(Account me, String amount, String payType) {
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw fail(400, "支付方式错误");
        }
        long cents = cents(amount);
        if (cents <= 0) {
            throw fail(400, "充值金额错误");
        }
        Order o = newOrder(me, payType, cents);
        o.amount = money(cents);
        o.recharge = true;
        o.product_name = "平台币充值";
        return rechargeBean(o);
    }

    private Order newOrder(Account me, String payType, long online) {
        Order o = new Order();
        o.order_no = "ZC" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%04d", nextOrder++);
        o.account = me.username;
        o.pay_type = payType;
        o.online_pay = money(online);
        orders.put(o.order_no, o);
        return o;
    }

    /** need_pay 1 carries what the SDK starts payment with: WeChat a {"mweb_url"} json, Alipay an order string. */
    private JsonObject rechargeBean(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("order_no", o.order_no);
        r.addProperty("need_pay", o.paid ? 0 : 1);
        if (!o.paid) {
            if ("2".equals(o.pay_type)) {
                JsonObject wx = new JsonObject();
                wx.addProperty("mweb_url", baseUrl() + "page/wxpay?order_no=" + o.order_no);
                r.addProperty("signature", wx.toString());
            } else {
                r.addProperty("signature", "app_id=" + GAME_ID + "&out_trade_no=" + o.order_no
                        + "&total_amount=" + o.online_pay + "&subject=" + urlEncode(o.product_name));
            }
        }
        return r;
    }

    private Object payResult(Account me, String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o == null || !o.account.equals(me.username)) {
            throw fail(404, "订单不存在");
        }
        if (!o.paid) {
            throw fail(400, "订单未支付");
        }
        settle(o);
        return new JsonObject();
    }

    /** Applies a paid order once: balance, coupon and the account's records. */
    private void settle(Order o) {
        Account a = accounts.get(o.account);
        if (o.settled || a == null) {
            return;
        }
        o.settled = true;
        if (o.recharge) {
            a.balance = money(cents(a.balance) + cents(o.amount));
            a.income.add(0, record(o.product_name, cents(o.amount), 1, now()));
            return;
        }
        a.balance = money(Math.max(0, cents(a.balance) - cents(o.balance_used)));
        for (Iterator<Coupon> it = a.coupons.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(o.coupon)) {
                it.remove();
            }
        }
        String remarks = o.product_name == null || o.product_name.isEmpty() ? "游戏消费" : o.product_name;
        a.consume.add(0, record(remarks, cents(o.balance_used) + cents(o.online_pay), 0, now()));
    }

    // ---- pages for the WebView ----

    private String page(String name, Map<String, String> q) {
        if (name.equals("agreement")) {
            return html("用户协议", "<p>欢迎使用" + esc(config.game.name) + "游戏平台服务。注册或登录即表示您同意本协议。</p>"
                    + "<p>1. 请妥善保管账号和密码，账号下的行为由您本人负责。</p>"
                    + "<p>2. 平台会按国家规定进行实名认证和防沉迷管理。</p>"
                    + "<p>3. 平台币仅可用于平台内游戏消费，不可提现。</p>");
        }
        if (name.equals("announce")) {
            return html(announce.title, "<p>" + esc(date(announce.addtime)) + "</p><p>" + esc(announce.content) + "</p>");
        }
        if (name.startsWith("message/")) {
            String id = name.substring("message/".length());
            for (Account a : accounts.values()) {
                for (Message m : a.messages) {
                    if (m.id.equals(id)) {
                        m.is_read = 1;
                        return html(m.title, "<p>" + esc(date(m.addtime)) + "</p><p>" + esc(m.content) + "</p>");
                    }
                }
            }
            return null;
        }
        if (name.startsWith("invite/")) {
            String id = name.substring("invite/".length());
            for (Account a : accounts.values()) {
                if (a.id.equals(id)) {
                    return html("邀请好友", "<p>" + esc(a.nickname) + " 邀请你一起玩《" + esc(config.game.name)
                            + "》，注册即送平台币。</p>");
                }
            }
            return null;
        }
        if (name.equals("wxpay")) {
            Order o = orders.get(q.get("order_no"));
            if (o == null) {
                return null;
            }
            return html("微信支付", "<p>订单号：" + esc(o.order_no) + "</p><p>商品：" + esc(o.product_name)
                    + "</p><p>应付金额：￥" + esc(o.online_pay) + "</p><p>状态：" + (o.paid ? "已支付" : "未支付")
                    + "</p><p>此页面由平台服务器替身提供，不接入真实支付，不会扣款。</p>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---- seed data ----

    private void seed() {
        String base = baseUrl();
        long now = now();
        config.service_tel = "400-800-1001";
        config.service_qq = "800001001";
        config.service_wechat = "zcgame_service";
        config.verify_realname_model = 2;
        config.game = new Game();
        config.game.discount = 90;
        config.game.name = "星河远征";
        config.agreement_url = base + "page/agreement";

        announce.url = base + "page/announce";
        announce.title = "停服维护公告";
        announce.content = "为了给大家带来更好的游戏体验，服务器将于本周四凌晨2:00-6:00停服维护，维护完成后将发放补偿。";
        announce.addtime = String.valueOf(now - 3600);

        int[][] couponValues = {{5, 30}, {10, 50}, {10, 68}, {20, 100}, {30, 198}, {50, 328}, {3, 6},
                {8, 30}, {15, 98}, {60, 648}, {100, 998}, {2, 10}};
        for (int i = 0; i < couponValues.length; i++) {
            Coupon c = new Coupon();
            c.id = String.valueOf(2001 + i);
            c.value = String.valueOf(couponValues[i][0]);
            c.condition = String.valueOf(couponValues[i][1]);
            c.start_time = String.valueOf(now - 86400L * (i + 1));
            c.end_time = String.valueOf(now + 86400L * (30 + i));
            c.games.add(config.game);
            coupons.add(c);
        }

        String[][] groups = {{"新手礼包", "1", "通用"}, {"充值礼包", "2", "充值"}, {"节日礼包", "3", "活动"}};
        String[][] gifts = {
                {"新手礼包", "钻石x100、金币x10000、体力药水x5"}, {"成长礼包", "经验卡x3、强化石x20"},
                {"公会礼包", "公会贡献x500、金币x5000"}, {"每日登录礼包", "体力药水x2、金币x2000"},
                {"手机绑定礼包", "钻石x50、坐骑碎片x10"},
                {"首充礼包", "限定时装、钻石x300"}, {"累充100元礼包", "橙色装备箱x1"},
                {"累充500元礼包", "传说宠物蛋x1"}, {"月卡礼包", "钻石x30、体力药水x10"},
                {"春节礼包", "红包x8、春节头像框"}, {"元宵礼包", "汤圆x20、金币x8888"},
                {"国庆礼包", "国庆称号、钻石x100"}, {"周年庆礼包", "周年庆时装、钻石x520"}};
        int[] groupSize = {5, 4, 4};
        int n = 0;
        for (int g = 0; g < groups.length; g++) {
            GiftGroup group = new GiftGroup();
            group.name = groups[g][0];
            for (int i = 0; i < groupSize[g]; i++, n++) {
                Gift gift = new Gift();
                gift.id = String.valueOf(3001 + n);
                gift.name = gifts[n][0];
                gift.des = gifts[n][1];
                gift.end_time = String.valueOf(now + 86400L * (20 + n));
                gift.total = 100 * (n % 4 + 1);
                gift.receive_count = gift.total * (n % 5 + 1) / 10;
                gift.typeId = groups[g][1];
                gift.typeName = groups[g][2];
                group.gifts.add(gift);
            }
            giftGroups.add(group);
        }

        // the demo account: starts as any new account, then gets a history
        Account demo = newAccount("demo01", "13800000001", md5("123456"));
        demo.nickname = "演示玩家";
        demo.is_verify_realname = 1;
        demo.realname = "张三";
        demo.idcard = "11010519491231002X";
        addSub(demo, "小号2");
        String[] products = {"钻石x60", "钻石x300", "月卡", "成长基金", "钻石x980", "限时礼包"};
        int[] prices = {6, 30, 30, 98, 98, 68};
        // older history goes after the new-account entries, each list staying newest first
        for (int i = 0; i < 22; i++) {
            demo.consume.add(record("购买" + products[i % 6], prices[i % 6] * 100L, 0, now - 86400L * (2 + 2 * i)));
        }
        for (int i = 0; i < 11; i++) {
            demo.income.add(record(i % 3 == 2 ? "活动奖励" : "平台币充值", (i % 3 == 2 ? 10 : 100) * 100L,
                    i % 3 == 2 ? 2 : 1, now - 86400L * (3 + 4 * i)));
        }
        String[] titles = {"停服维护补偿已发放", "防沉迷系统说明", "限时折扣活动", "公会战报名开始", "充值返利到账通知",
                "周末登录有礼", "新版本更新说明", "账号安全提醒", "首充双倍活动开启"};
        for (int i = 0; i < titles.length; i++) {
            Message m = message(demo, titles[i], titles[i] + "：详情请在游戏内查看，感谢您的支持。", now - 3600L * (20 + 20 * i));
            demo.messages.remove(0);
            demo.messages.add(m);
        }
        for (int i = 0; i < demo.messages.size(); i++) {
            demo.messages.get(i).is_read = i < 5 ? 0 : 1;
        }
        demo.balance = "50.00";
        claimCoupon(demo, coupons.get(0));
        claimCoupon(demo, coupons.get(1));
        claimGift(demo, giftGroups.get(0).gifts.get(0));
        claimGift(demo, giftGroups.get(1).gifts.get(0));
    }

    /** A new account, as registration makes it: one subaccount, a welcome gift of coins and messages. */
    private Account newAccount(String username, String mobile, String password) {
        long now = now();
        Account a = new Account();
        a.id = String.valueOf(nextAccountId++);
        a.username = username;
        a.nickname = username;
        a.mobile = mobile;
        a.password = password;
        a.invite_url = baseUrl() + "page/invite/" + a.id;
        addSub(a, "小号1");
        a.income.add(0, record("新用户注册赠送", 1200, 2, now));
        a.consume.add(0, record("兑换新手礼包", 200, 0, now));
        a.balance = "10.00";
        message(a, "欢迎来到" + config.game.name, "欢迎加入！注册赠送的平台币已到账，可在充值时抵扣。", now);
        message(a, "实名认证提醒", "根据国家防沉迷规定，请尽快完成实名认证。", now);
        message(a, "绑定手机提醒", "绑定手机后可使用短信登录和找回密码，保障账号安全。", now);
        accounts.put(username, a);
        return a;
    }

    private Message message(Account a, String title, String content, long time) {
        Message m = new Message();
        m.id = String.valueOf(nextMessageId++);
        m.title = title;
        m.content = content;
        m.addtime = String.valueOf(time);
        m.url = baseUrl() + "page/message/" + m.id;
        a.messages.add(0, m);
        return m;
    }

    private static Record record(String remarks, long cents, int incomeType, long time) {
        Record r = new Record();
        r.remarks = remarks;
        r.amount = money(cents);
        r.income_type = incomeType;
        r.addtime = String.valueOf(time);
        return r;
    }

    // ---- helpers ----

    private String randomUsername() {
        String name;
        do {
            name = "zc" + String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        } while (accounts.containsKey(name));
        return name;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String date(String seconds) {
        return seconds == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT)
                .format(new Date(Long.parseLong(seconds) * 1000L));
    }

    private static long cents(String money) {
        try {
            return new BigDecimal(money.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            throw fail(400, "金额错误");
        }
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
