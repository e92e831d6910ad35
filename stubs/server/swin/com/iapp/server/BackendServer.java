// Backend stand-in: the app's server, run in-process on 127.0.0.1 and a free port with the JDK's
// com.sun.net.httpserver. start() points the OkGo stand-in at it (system property "okgo.server").
// Every call is answered in the envelope BaseResultEntity reads ({"code","message","data"}). The
// "key" parameter is read as the callers build it (AES/CBC/PKCS5Padding, IV "1234567812345678",
// Base64, over the JSON of the request's parameters) with the AppConfig constant that each caller
// uses; "data" is encrypted with the constant that the caller decrypts with, or is plain JSON where
// the caller reads a bean. State (devices, users, tokens, packs, voices, uploads...) lives in memory.
// Plain stand-ins inside: the SMS captcha (made and logged, only that one accepted), payment (charges
// stay unpaid), ads (none), CDK activation (always refused, no key made).
package swin.com.iapp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class BackendServer {
    /** The key that n-lib's MainActivity.a() answers (stubs/native/n-lib.c): requests under AppConfig.key. */
    static final String NLIB_KEY = "nlib-standin-key";
    static final int PAGE = 20;
    static final String OK = "00000", UPDATE = "11111", LOGIN = "11113", LOGOUT = "22222", SHORT = "66666",
            BLOCKED = "77777", VIP = "88888", REGISTERED = "99997", ERROR = "99999";
    /** checkVersion's "no new release": the callers read 00000 as a release and 11111 as a forced one. */
    static final String LATEST = "00001";

    /** The platform tags MainActivity's 开始 flow handles, with their names. */
    static final String[] PLATFORMS = {"qq", "QQ", "wechat", "微信", "soul", "Soul", "zuiyou", "最右", "huohua", "火花",
            "pipi", "皮皮搞笑", "bixin", "比心", "dingtalk", "钉钉", "yiguan", "一罐", "qqzone", "QQ空间", "kuolie", "QQ扩列",
            "shanzhao", "QQ闪照", "record", "录音", "lovebox", "恋爱盒子", "other", "其他"};

    private static BackendServer instance;

    /** "http://127.0.0.1:PORT" */
    public final String base;
    // Server data a test can set: the latest release (0: none), its update note (shown in the update
    // prompt) and whether it is a forced update.
    public volatile int latestVersion;
    public volatile String latestNote = "";
    public volatile boolean forceUpdate;
    /** getUserSocial's target-app folders (SocialBaseBean field names); qqDir and shanzhaoDir also for non-VIP. */
    public final Map<String, String> socialDirs = new LinkedHashMap<>();
    /** The folders where each import source's app keeps its voices (CollectPathBean names). */
    public final Map<String, String> collectPaths = new LinkedHashMap<>();
    /** Captchas sent, by mobile (the SMS stand-in's log). */
    public final Map<String, String> captchas = new HashMap<>();

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> devices = new HashMap<>(), tokens = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Pack> packs = new ArrayList<>();
    private final List<Voice> voices = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>(), pendants = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>(); // "followerId>followedId"
    private final List<Box> boxes = new ArrayList<>();
    private final List<Rec> records = new ArrayList<>(); // withdraw, reward, coin
    private final Map<String, Map<String, Object>> charges = new HashMap<>(); // Ping++ charge objects
    private final Map<String, User> payers = new HashMap<>();
    private final List<String> deviceReports = new ArrayList<>();
    private int ids = 1000;
    /** The personal-recommendation switch that About last sent ("1" on, "2" off). */
    public volatile String recommend = "1";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String[] keys; // "REQ" (answer under the same), "REQ>RESP", "REQ>" (plain data); none: no key
        final Handler handler;

        Route(String keys, Handler handler) {
            this.keys = keys.isEmpty() ? new String[0] : keys.split(" ");
            this.handler = handler;
        }
    }

    /** A non-00000 answer, or a 00000 one with a message of its own. */
    static final class Answer extends RuntimeException {
        final String code;
        final Object data;

        Answer(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static Answer fail(String code, String message) {
        return new Answer(code, message, null);
    }

    static Answer ok(String message, Object data) {
        return new Answer(OK, message, data);
    }

    final class Req {
        final Map<String, String> form = new HashMap<>();
        JsonObject key = new JsonObject();
        String respKey;

        /** A parameter from the decrypted key JSON, else from the form; "" when absent. */
        String s(String name) {
            JsonElement e = key.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.getAsString();
            }
            String v = form.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            return Math.max(1, i("page"));
        }

        /** The user of the token, else of the device; null for an unknown device. */
        User user() {
            User u = tokens.get(s("userToken"));
            return u != null ? u : devices.get(s("deviceId"));
        }

        /** The signed-in user (a bound mobile and its token); else answers 11113. */
        User login() {
            User u = tokens.get(s("userToken"));
            if (u == null) {
                throw fail(LOGIN, "请先登录");
            }
            if (u.blocked) {
                throw fail(BLOCKED, "账号已被封禁");
            }
            return u;
        }
    }

    static final class User {
        String id, deviceId, mobile = "", name, avatar = "", intro = "", token = "", socialKey, inviteCode,
                parentCode = "", qq = "", deviceInfo = "", pendant = "", authPlan = "", alipay = "";
        long vipUntil, created = System.currentTimeMillis();
        int coins;
        float money;
        boolean admin, reviewer, blocked, freeVipUsed, bought;
        Map<String, String> pendingInfo; // a profile change waiting for a moderator
        Set<String> signDays = new LinkedHashSet<>();

        boolean vip() {
            return vipUntil > System.currentTimeMillis();
        }
    }

    static final class Pack {
        String id, name, cover, labels, desc = "", origin = "1", verify = "1", sys = "1";
        User owner;
        long created = System.currentTimeMillis();
        boolean topApplied;
        final Map<User, Long> likes = new LinkedHashMap<>();
        final Map<User, Integer> rewards = new LinkedHashMap<>();
        final Map<User, Long> rewardTimes = new LinkedHashMap<>();
    }

    static final class Voice {
        String id, name, file, md5 = "", verify = "1";
        Pack pack;
        User owner;
        long created = System.currentTimeMillis(), duration;
        int size, downloads;
        boolean wx, reviewed;
        final List<String> reports = new ArrayList<>();
    }

    static final class Box {
        User owner, taker;
        String content, gender, wechat;
        long created = System.currentTimeMillis(), taken;
    }

    static final class Rec {
        User user;
        String kind, orderNo, amount;
        long time = System.currentTimeMillis();
    }

    /** Starts the server once (per class loader), points okgo.server at it and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        System.setProperty("okgo.server", instance.base);
        return instance;
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        routes();
        seed();
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            synchronized (this) {
                if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                    send(ex, 200, files.get(path.substring("/files".length())), "application/octet-stream");
                } else if (path.startsWith("/helpme/") || path.startsWith("/share/")) {
                    send(ex, 200, ("<html><head><meta charset=\"utf-8\"><title>语音包</title></head><body>" + path
                            + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                } else if (path.equals("/voice/default.zip")) {
                    send(ex, 200, defaultZip(), "application/zip");
                } else if (path.equals("/upload") && type.startsWith("multipart/form-data")) {
                    send(ex, 200, json(upload(multipart(body, type))), "application/json");
                } else {
                    Route route = routes.get(path.substring(1));
                    if (route == null) {
                        send(ex, 404, null, "text/plain");
                        return;
                    }
                    Req r = new Req();
                    form(ex.getRequestURI().getRawQuery(), r.form);
                    if (type.startsWith("application/x-www-form-urlencoded")) {
                        form(new String(body, StandardCharsets.UTF_8), r.form);
                    }
                    send(ex, 200, json(envelope(route, r)), "application/json; charset=utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, "text/plain");
        }
    }

    private Map<String, Object> envelope(Route route, Req r) throws Exception {
        Answer a;
        try {
            unlock(route, r);
            Object out = route.handler.handle(r);
            a = out instanceof Answer ? (Answer) out : ok("成功", out);
        } catch (Answer thrown) {
            a = thrown;
        }
        Object data = a.data;
        if (data != null && r.respKey != null) {
            data = aes(Cipher.ENCRYPT_MODE, keyOf(r.respKey), data instanceof String ? (String) data : gson.toJson(data));
        }
        return m("code", a.code, "message", a.getMessage(), "data", data);
    }

    /** Decrypts "key" with the first of the route's constants that opens it, and picks the answer's. */
    private void unlock(Route route, Req r) {
        if (route.keys.length == 0) {
            return;
        }
        for (String spec : route.keys) {
            String[] k = spec.split(">", -1);
            try {
                r.key = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, keyOf(k[0]), r.form.get("key"))).getAsJsonObject();
                r.respKey = k.length == 1 ? k[0] : k[1].isEmpty() ? null : k[1];
                return;
            } catch (Exception wrongKey) {
                // try the next constant
            }
        }
        throw fail(ERROR, "请求参数错误");
    }

    static String keyOf(String name) throws ReflectiveOperationException {
        return name.equals("key") ? NLIB_KEY : (String) config(name);
    }

    /** A static field of the app's swin.com.iapp.AppConfig. */
    static Object config(String name) throws ReflectiveOperationException {
        return Class.forName("swin.com.iapp.AppConfig").getField(name).get(null);
    }

    static String aes(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("1234567812345678".getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (body == null && status == 200) {
            status = 404;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parts of a multipart/form-data body by field name (ISO-8859-1 strings keep the bytes). */
    private static Map<String, String> multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String content = part.substring(head + 4);
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < head) {
                parts.put("filename", part.substring(file + 10, part.indexOf('"', file + 10)));
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return parts;
    }

    /**
     * The Upyun form upload: stores "file" under "save-key", its placeholders expanded, when
     * content-md5 (if given) matches.
     */
    private Map<String, Object> upload(Map<String, String> parts) throws Exception {
        // Reads save-key and content-md5 as plain form fields and checks no policy or signature,
        // whereas Upyun's form API takes them inside a Base64 policy and refuses a form whose
        // signature does not match it.
        String saveKey = parts.get("save-key");
        String file = parts.get("file");
        if (saveKey == null || file == null) {
            return m("code", 400, "message", "save-key and file are required");
        }
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        String md5 = parts.get("content-md5");
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(bytes))) {
            return m("code", 403, "message", "content-md5 mismatch");
        }
        String key = expand(saveKey.startsWith("/") ? saveKey : "/" + saveKey, parts.get("filename"), bytes);
        files.put(key, bytes);
        return m("code", 200, "url", url(key));
    }

    /** The save-key placeholders: {year}{mon}{day}{hour}{min}{sec}, {random}{random32}, {filename}{suffix}{.suffix}, {filemd5}. */
    private String expand(String key, String fileName, byte[] bytes) throws Exception {
        String name = fileName == null ? "" : fileName;
        int dot = name.lastIndexOf('.');
        String[] date = new SimpleDateFormat("yyyy MM dd HH mm ss").format(new Date()).split(" ");
        String[] names = {"year", "mon", "day", "hour", "min", "sec"};
        for (int i = 0; i < names.length; i++) {
            key = key.replace("{" + names[i] + "}", date[i]);
        }
        return key.replace("{random32}", md5(secret(32).getBytes(StandardCharsets.UTF_8)))
                .replace("{random}", md5(secret(16).getBytes(StandardCharsets.UTF_8)).substring(0, 16))
                .replace("{filename}", dot < 0 ? name : name.substring(0, dot))
                .replace("{.suffix}", dot < 0 ? "" : name.substring(dot)).replace("{suffix}", dot < 0 ? "" : name.substring(dot + 1))
                .replace("{filemd5}", md5(bytes));
    }

    private String url(String fileKey) {
        return base + "/files" + fileKey;
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    static <T> List<T> page(Collection<T> all, int page) {
        return all.stream().skip((long) (page - 1) * PAGE).limit(PAGE).collect(Collectors.toList());
    }

    private String id() {
        return String.valueOf(++ids);
    }

    private String secret(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private void on(String path, String keys, Handler handler) {
        routes.put(path, new Route(keys, handler));
    }

    private User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id) || (!u.mobile.isEmpty() && u.mobile.equals(id))) {
                return u;
            }
        }
        return null;
    }

    private Pack pack(Req r, String param) {
        for (Pack p : packs) {
            if (p.id.equals(r.s(param))) {
                return p;
            }
        }
        throw fail(ERROR, "语音包不存在");
    }

    private Voice voice(String id) {
        for (Voice v : voices) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        throw fail(ERROR, "语音不存在");
    }

    private List<Pack> packs(Predicate<Pack> p) {
        return packs.stream().filter(p).collect(Collectors.toList());
    }

    private List<Voice> voices(Predicate<Voice> p) {
        return voices.stream().filter(p).collect(Collectors.toList());
    }

    private static boolean shown(Pack p) {
        return p.verify.equals("0") || p.verify.equals("9");
    }

    private static boolean has(String text, String words) {
        return !words.trim().isEmpty() && text != null && text.contains(words.trim());
    }

    private String followState(User viewer, User u) {
        if (viewer == null || viewer == u || !follows.contains(viewer.id + ">" + u.id)) {
            return "0";
        }
        return follows.contains(u.id + ">" + viewer.id) ? "2" : "1";
    }

    private long count(boolean fans, User u) {
        return follows.stream().filter(f -> f.split(">")[fans ? 1 : 0].equals(u.id)).count();
    }

    // ---- bean shapes (field names of the app's beans) ----

    /** How other users' screens name a user (userMobile): the mobile, or the id before one is bound. */
    private static String handle(User u) {
        return u.mobile.isEmpty() ? u.id : u.mobile;
    }

    private Map<String, Object> userInfo(User u, User viewer, String systemVersion) {
        int sdk = 0;
        try {
            sdk = Integer.parseInt(systemVersion.replaceAll("^\\D*(\\d+).*$", "$1"));
        } catch (NumberFormatException e) {
            // unknown version
        }
        return m("userId", u.id, "userMobile", handle(u), "userName", u.name, "userAvatar", u.avatar,
                "introduce", u.intro, "followState", followState(viewer, u),
                "shareCount", packs(p -> p.owner == u && shown(p)).size(),
                "followCount", count(false, u), "fansCount", count(true, u), "authPlan", u.authPlan,
                "androidEleven", sdk >= 11 ? "1" : "0", "socialKey", u.socialKey, "isVip", u.vip(),
                "pendantImage", u.pendant, "isAdmain", u.admin, "isReviewer", u.reviewer);
    }

    private Map<String, Object> packInfo(Pack p, User viewer) {
        return m("id", p.id, "name", p.name, "imageUrl", p.cover, "floderType", p.labels, "floderDesc", p.desc,
                "floderSys", p.sys, "originFlag", p.origin, "verifyFlag", p.verify,
                "voiceCount", voices(v -> v.pack == p && v.verify.equals("0")).size(),
                "createTime", time(p.created), "userMobile", handle(p.owner),
                "userAvatar", p.owner.avatar, "userName", p.owner.name,
                "likeCount", p.likes.size(), "isLiked", viewer != null && p.likes.containsKey(viewer));
    }

    private List<Map<String, Object>> packList(List<Pack> list, User viewer) {
        return list.stream().map(p -> packInfo(p, viewer)).collect(Collectors.toList());
    }

    private Map<String, Object> voiceInfo(Voice v, User viewer) {
        return m("id", v.id, "name", v.name, "voiceUrl", url(v.file), "downLoadUrl", "",
                "downloadTimes", String.valueOf(v.downloads), "verifyFlag", v.verify, "voiceSupportWx", v.wx ? "1" : "0",
                "isHot", v.downloads >= 10, "floderId", v.pack.id, "floderName", v.pack.name,
                "floderImageUrl", v.pack.cover, "reportMsg", String.join("；", v.reports),
                "prePlayTime", viewer != null && viewer.vip() ? 0 : 5000);
    }

    private List<Map<String, Object>> voiceList(List<Voice> list, User viewer) {
        return list.stream().map(v -> voiceInfo(v, viewer)).collect(Collectors.toList());
    }

    private Map<String, Object> share(String title, String link) {
        return m("shareUrl", link, "shareTitle", title, "shareDescription", "好听的语音包", "shareImage",
                url("/seed/cover0.png"), "shareType", "1");
    }

    /**
     * A release serves its file (some bytes of its own) at apkUrl; one with a note answers updateStr as
     * the update information in XUpdate's default format (UpdateStatus 1: update, 2: forced).
     */
    private Map<String, Object> version(boolean update) throws Exception {
        String apk = "/release/app-" + latestVersion + ".apk";
        byte[] file = new byte[4096 + latestVersion];
        new Random(latestVersion).nextBytes(file);
        if (update) {
            files.put(apk, file);
        }
        String info = !update || latestNote.isEmpty() ? "" : gson.toJson(m("Code", 0, "Msg", "", "UpdateStatus",
                forceUpdate ? 2 : 1, "VersionCode", latestVersion, "VersionName", "1." + latestVersion, "ModifyContent",
                latestNote, "DownloadUrl", url(apk), "ApkSize", file.length / 1024, "ApkMd5", md5(file)));
        return m("showDialog", update, "apkUrl", update ? url(apk) : "", "updateStr", info);
    }

    private Map<String, Object> vipInfo(User u) {
        return m("isVip", u.vip(), "vipLimit", u.vip() ? "会员到期：" + day(u.vipUntil) : "未开通会员",
                "priceList", java.util.Arrays.asList(m("priceName", "月度会员", "price", "¥18", "priceOld", "¥30"),
                        m("priceName", "年度会员", "price", "¥98", "priceOld", "¥216")),
                "buyTip", m("kefuQQ", "", "tipMsg", "开通会员后可使用全部功能"), "payType", "1",
                "wechatPay", true, "aliPay", true, "qqPay", false, "isBindMobile", !u.mobile.isEmpty(),
                "showCheckBox", true, "xieyiDesc", "我已阅读并同意《会员服务协议》");
    }

    private void record(User u, String kind, String amount) {
        Rec rec = new Rec();
        rec.user = u;
        rec.kind = kind;
        rec.orderNo = kind.substring(0, 1).toUpperCase() + System.currentTimeMillis() + id();
        rec.amount = amount;
        records.add(rec);
    }

    private List<Map<String, Object>> records(User u, String kind, int page) {
        List<Rec> list = records.stream().filter(x -> x.user == u && x.kind.equals(kind)).collect(Collectors.toList());
        java.util.Collections.reverse(list);
        return page(list, page).stream().map(x -> m("orderNo", x.orderNo, "withDraw", x.amount,
                "withDrawTime", time(x.time))).collect(Collectors.toList());
    }

    private String token(User u) throws Exception {
        if (u.token.isEmpty()) {
            u.token = aes(Cipher.ENCRYPT_MODE, keyOf("SECRET_KEY"),
                    gson.toJson(m("deviceId", u.deviceId, "userId", u.id, "time", System.currentTimeMillis())));
            tokens.put(u.token, u);
        }
        return u.token;
    }

    private User newUser(String deviceId, String name) {
        User u = new User();
        u.id = id();
        u.deviceId = deviceId.isEmpty() ? "dev" + u.id + secret(8) : deviceId;
        u.name = name;
        u.socialKey = secret(16);
        u.inviteCode = secret(6).toUpperCase();
        users.add(u);
        devices.put(u.deviceId, u);
        return u;
    }

    private static void spend(User u, int coins) {
        if (u.coins < coins) {
            throw fail(SHORT, "音币不足，请先充值");
        }
        u.coins -= coins;
    }

    // ---- endpoints ----

    private void routes() {
        // Start
        on("user/v1/initUser", "key", r -> {
            User u = r.user();
            boolean first = u == null, signedIn = u != null && tokens.get(r.s("userToken")) == u;
            if (first) {
                u = newUser(r.s("deviceId"), "用户" + (ids + 1));
            }
            u.deviceInfo = r.s("deviceInfo");
            if (!r.s("qqNo").isEmpty()) {
                u.qq = r.s("qqNo");
            }
            devices.put(u.deviceId, u);
            if (!r.s("deviceId").isEmpty()) {
                devices.put(r.s("deviceId"), u);
            }
            return m("isVip", u.vip(), "showVip", true, "kefuQQ", base + "/helpme/kefu.html",
                    "qqGroup", base + "/helpme/group.html", "qbFromartUrl", base + "/helpme/formart.html",
                    "inviteCode", u.inviteCode, "qqCollectDir", collectPaths.get("qqCollectPath"), "socialKey", u.socialKey, "canUpload", "1",
                    "directDownload", "0", "splashAdType", "none", "splashAdId", "", "screenVideoAd", "",
                    "bindMobile", signedIn ? u.mobile : "", "userToken", signedIn ? u.token : "", "deviceId", u.deviceId, "userFirst", first ? "1" : "0",
                    "chatSampleRate", 16000, "dynamicSampleRate", 48000);
        });
        Handler checkVersion = r -> {
            User u = r.user();
            if (u != null && u.blocked) {
                throw fail(BLOCKED, "账号已被封禁");
            }
            if (r.i("versionCode") >= latestVersion) {
                return new Answer(LATEST, "当前已是最新版本", version(false));
            }
            return new Answer(forceUpdate ? UPDATE : OK, "发现新版本，请更新后使用", version(true));
        };
        on("user/v1/checkVersion", "key> AES_KEY>", checkVersion);
        on("bak/v1/bcv", "", r -> r.i("versionCode") < latestVersion && forceUpdate
                ? new Answer(UPDATE, "发现新版本（版本号" + latestVersion + "），请更新后使用", version(true)) : ok("当前已是最新版本", version(false)));
        on("bak/v1/cdi", "", r -> {
            deviceReports.add(r.s("deviceId") + " " + r.s("versionCode"));
            return null;
        });
        on("user/v1/getUserSocial", "key>", r -> {
            User u = r.user();
            if (u == null) {
                throw fail(LOGIN, "请先登录");
            }
            List<Map<String, Object>> platforms = new ArrayList<>();
            for (int i = 0; i < PLATFORMS.length; i += 2) {
                platforms.add(m("functionName", PLATFORMS[i + 1], "functionTag", PLATFORMS[i], "functionPath", "",
                        "functionRes", url("/seed/icon_" + PLATFORMS[i] + ".png")));
            }
            Map<String, Object> data = m("socialList", platforms,
                    "androidEleven", userInfo(u, u, r.s("systemVersion")).get("androidEleven"), "voiceMsgCount", 1,
                    "rewardCode", "", "rewardMessage", "", "homeUrl", base + "/helpme/home.html", "screenVideoAd", "",
                    "selintUpload", "0", "autoStart", false, "autoWeChat", true, "autoSoul", false, "autoQQSilk", true);
            socialDirs.forEach((k, v) -> {
                if (u.vip() || k.equals("qqDir") || k.equals("shanzhaoDir")) {
                    data.put(k, v);
                }
            });
            return new Answer(u.vip() ? OK : ERROR, u.vip() ? "成功" : "开通会员后可使用全部平台",
                    aes(Cipher.ENCRYPT_MODE, u.socialKey, gson.toJson(data)));
        });
        on("bind/v1/checkPermission", "key", r -> {
            if (!r.login().vip()) {
                throw fail(VIP, "开通会员后可使用");
            }
            return java.util.Arrays.stream(r.s("shaCode").split("[,&;]")).map(String::trim)
                    .filter(s -> !s.isEmpty()).collect(Collectors.toList());
        });
        on("invite/v1/getTips", "", r -> r.s("tipType").equals("collect")
                ? m("cancelable", true, "tipsDesc", "同步QQ收藏的语音到本地", "downLoadUrl", "")
                : m("cancelable", true, "tipsDesc", "使用前请先阅读教程", "downLoadUrl", base + "/helpme/oldversion.html"));

        // Home: banners and packs
        on("user/v1/getBannerList", "AES_KEY>", r -> banners);
        on("voice/v1/getRecommendFloder", "key", r -> {
            User u = r.user();
            return m("dayTitle", "每日推荐", "weekTitle", "人气周榜", "totalTitle", "人气总榜",
                    "originTitle", "原创榜单", "newTitle", "最新推荐",
                    "dayFolderList", packList(ranked("day_more", 1, 6), u), "weekFolderList", packList(ranked("week_more", 1, 6), u),
                    "totalFolderList", packList(ranked("total_more", 1, 6), u),
                    "originFolderList", packList(ranked("origin_more", 1, 6), u), "newFolderList", packList(ranked("new_more", 1, 6), u));
        });
        on("voice/v1/getRecommendFloderMore", "aesKey", r -> packList(ranked(r.s("recommendType"), r.page(), PAGE), r.user()));
        on("voice/v1/getFloder", "AES_KEY", r -> packList(page(packs(p -> shown(p)
                && java.util.Arrays.asList(p.labels.split("&")).contains(r.s("floderType"))), r.page()), r.user()));
        on("voice/v1/getVoiceList", "ENCRYPT_KEY", r -> {
            User u = r.login();
            Pack p = pack(r, "floderId");
            boolean self = p.owner == u;
            List<Voice> list = voices(v -> v.pack == p && (v.verify.equals("0") || self));
            return m("floderInfo", packInfo(p, u), "voiceList", voiceList(page(list, r.page()), u),
                    "shareInfo", share("语音包「" + p.name + "」", base + "/share/floder?floderId=" + p.id), "screenVideoAd", "");
        });
        on("voice/v1/likeFloder", "ENCRYPT_KEY", r -> {
            Pack p = pack(r, "floderId");
            p.likes.putIfAbsent(r.login(), System.currentTimeMillis());
            return ok("已喜欢", null);
        });
        on("voice/v1/getLikeFloderList", "AES_KEY", r -> {
            User u = r.login();
            return packList(page(packs(p -> p.likes.containsKey(u) && shown(p)), r.page()), u);
        });
        on("voice/v1/applyFloderTop", "ENCRYPT_KEY", r -> {
            Pack p = pack(r, "floderId");
            if (p.owner != r.login() || p.verify.equals("9")) {
                throw fail(ERROR, "该语音包不能申请加精");
            }
            p.topApplied = true;
            return ok("已提交申请，请等待审核", null);
        });

        // Share hall: voices
        on("voice/v1/getVoice", "AES_KEY", r -> {
            String type = r.s("type");
            List<Voice> list = voices(v -> v.verify.equals("0") && (!type.equals("we_chat") || v.wx));
            list.sort(type.equals("zui_re") ? Comparator.comparingInt((Voice v) -> -v.downloads)
                    : Comparator.comparingLong((Voice v) -> -v.created));
            return voiceList(page(list, r.page()), r.user());
        });
        on("voice/v2/getDownloadUrl", "AES_KEY", r -> {
            User u = r.login();
            Voice v = voice(r.s("id"));
            long today = records.stream().filter(x -> x.user == u && x.kind.equals("download")
                    && day(x.time).equals(day(System.currentTimeMillis()))).count();
            if (!u.vip() && today >= 10) {
                throw fail(VIP, "今日免费下载次数已用完，邀请好友或开通会员可无限下载");
            }
            record(u, "download", v.id);
            v.downloads++;
            return m("voiceCode", "1", "voiceMessage", "", "voiceName", v.name + v.file.substring(v.file.lastIndexOf('.')),
                    "downLoadUrl", url(v.file));
        });
        on("voice/v1/getDownloadBatchUrl", "ENCRYPT_KEY", r -> {
            if (!r.login().vip()) {
                throw fail(VIP, "批量下载为会员功能");
            }
            Pack p = pack(r, "floderId");
            return voices(v -> v.pack == p && v.verify.equals("0")).stream().map(v -> {
                v.downloads++;
                return m("voiceCode", "1", "voiceMessage", "", "voiceName", v.name + v.file.substring(v.file.lastIndexOf('.')),
                        "downLoadUrl", url(v.file));
            }).collect(Collectors.toList());
        });
        on("voice/v2/reportVoice", "AES_KEY", r -> {
            r.login();
            Voice v = voice(r.s("id"));
            String[] reasons = (String[]) config("REPORT_REASONS");
            int i = r.i("reportMsgId");
            v.reports.add(i >= 0 && i < reasons.length ? reasons[i] : "其他");
            return ok("举报成功，我们会尽快处理", null);
        });

        // Mine: the user
        on("user/v1/getUserInfo", "SECRET_KEY", r -> {
            User u = r.user();
            if (!r.s("userToken").isEmpty() && !tokens.containsKey(r.s("userToken"))) {
                throw fail(LOGOUT, "登录已失效，请重新登录");
            }
            if (u == null) {
                throw fail(ERROR, "用户不存在");
            }
            Map<String, Object> info = userInfo(u, u, r.s("systemVersion"));
            if (tokens.get(r.s("userToken")) != u) {
                info.put("userMobile", ""); // signed out: the profile offers the sign-in
            }
            return info;
        });
        on("user/v1/modifyUserInfo", "key", r -> {
            User u = r.login();
            u.pendingInfo = new HashMap<>();
            u.pendingInfo.put("name", r.s("userNickName"));
            u.pendingInfo.put("avatar", r.s("userAvatar"));
            u.pendingInfo.put("intro", r.s("userDesc"));
            return ok("资料已提交，审核通过后生效", null);
        });
        on("voice/v1/getUserFloder", "aesKey", r -> {
            User viewer = r.user();
            User u = userById(r.s("userId").isEmpty() ? r.s("mobile") : r.s("userId"));
            if (u == null) {
                throw fail("66688", "用户信息无效");
            }
            return m("userInfo", userInfo(u, viewer, r.s("systemVersion")),
                    "floderList", packList(packs(p -> p.owner == u && shown(p)), viewer),
                    "shareInfo", share(u.name + "的语音包", base + "/share/user?userId=" + u.id));
        });
        on("voice/v2/getSelfFloder", "AES_KEY", r -> {
            User u = r.login();
            return m("userInfo", userInfo(u, u, r.s("systemVersion")), "floderList", packList(packs(p -> p.owner == u), u),
                    "shareInfo", share(u.name + "的语音包", base + "/share/user?userId=" + u.id));
        });
        on("follow/v1/addFollow", "aesKey AES_KEY", r -> {
            User u = r.login();
            User target = userById(r.s("mobile"));
            if (target == null || target == u) {
                throw fail(ERROR, "不能关注该用户");
            }
            boolean follow = r.s("followState").equals("0") || r.s("followState").isEmpty();
            if (follow) {
                follows.add(u.id + ">" + target.id);
            } else {
                follows.remove(u.id + ">" + target.id);
            }
            return ok(follow ? "关注成功" : "已取消关注", m("followState", followState(u, target)));
        });
        on("follow/v1/myFollowList", "AES_KEY", r -> follows(r, false));
        on("follow/v1/myFansList", "AES_KEY", r -> follows(r, true));
        on("voice/v1/authVoiceUser", "aesKey", r -> {
            User u = r.login();
            if (packs(p -> p.owner == u && shown(p)).isEmpty()) {
                throw fail(ERROR, "至少有一个审核通过的语音包才能申请认证");
            }
            u.authPlan = "1";
            return ok("认证成功，打赏收益将计入钱包", null);
        });

        // Sign-in with a mobile (the SMS stand-in logs the captcha it makes)
        on("bind/v1/checkMobile", "SECRET_KEY", r -> {
            User u = r.user();
            if (!r.s("userToken").isEmpty() && !tokens.containsKey(r.s("userToken"))) {
                throw fail(LOGOUT, "登录已失效，请重新登录");
            }
            if (u == null || u.mobile.isEmpty() || !tokens.containsKey(r.s("userToken"))) {
                throw fail(ERROR, "未绑定手机号");
            }
            return ok(u.mobile, null);
        });
        on("bind/v1/sendCaptcha", "SECRET_KEY>", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                throw fail(ERROR, "手机号格式不正确");
            }
            User u = tokens.get(r.s("userToken"));
            if (u != null && u.mobile.equals(mobile)) {
                return new Answer(REGISTERED, "已登录该手机号", m("userToken", u.token));
            }
            String code = String.format("%06d", random.nextInt(1000000));
            captchas.put(mobile, code);
            System.out.println("[backend stand-in] SMS captcha for " + mobile + ": " + code);
            return ok("验证码已发送", null);
        });
        on("bind/v2/bindMobile", "SECRET_KEY>", r -> {
            String mobile = r.s("mobile");
            if (r.s("captchaCode").isEmpty() || !r.s("captchaCode").equals(captchas.get(mobile))) {
                throw fail(ERROR, "验证码错误");
            }
            captchas.remove(mobile);
            User u = userById(mobile);
            if (u == null) {
                u = r.user() != null && r.user().mobile.isEmpty() ? r.user() : newUser("", "用户" + (ids + 1));
                u.mobile = mobile;
            }
            return ok("登录成功", m("userToken", token(u)));
        });
        on("bind/v1/deviceLogout", "SECRET_KEY", r -> {
            User u = r.login();
            tokens.remove(u.token);
            u.token = "";
            return ok("已退出登录", null);
        });
        on("bind/v1/deviceZhuxiao", "AES_KEY", r -> {
            User u = r.login();
            tokens.remove(u.token);
            users.remove(u);
            devices.values().removeIf(x -> x == u);
            packs.removeIf(p -> p.owner == u);
            voices.removeIf(v -> v.owner == u || !packs.contains(v.pack));
            follows.removeIf(f -> f.startsWith(u.id + ">") || f.endsWith(">" + u.id));
            packs.forEach(p -> p.likes.remove(u));
            return ok("账号已注销", null);
        });
        on("invite/v1/networkCheck", "", r -> {
            recommend = r.s("isOpen");
            return null;
        });

        // Search
        on("voice/v1/searchAll", "aesKey", r -> {
            User viewer = r.user();
            String w = r.s("keyWords");
            return m("floderList", packList(page(packs(p -> shown(p) && (has(p.name, w) || has(p.desc, w))), 1), viewer),
                    "voiceList", voiceList(page(voices(v -> v.verify.equals("0") && has(v.name, w)), 1), viewer),
                    "userList", page(users.stream().filter(u -> has(u.name, w)).collect(Collectors.toList()), 1).stream()
                            .map(u -> userInfo(u, viewer, "")).collect(Collectors.toList()),
                    "screenVideoAd", "");
        });
        on("voice/v1/searchVoiceFloder", "aesKey", r -> packList(page(packs(p -> shown(p)
                && (has(p.name, r.s("keyWords")) || has(p.desc, r.s("keyWords")))), r.page()), r.user()));
        on("voice/v1/searchVoice", "aesKey", r -> voiceList(page(voices(v -> v.verify.equals("0")
                && has(v.name, r.s("keyWords"))), r.page()), r.user()));
        on("voice/v1/searchUser", "aesKey", r -> page(users.stream().filter(u -> has(u.name, r.s("keyWords")))
                .collect(Collectors.toList()), r.page()).stream().map(u -> userInfo(u, r.user(), "")).collect(Collectors.toList()));

        // Own packs and uploads
        on("voice/v1/createVoiceFloder", "key", r -> {
            User u = r.login();
            if (r.s("name").trim().length() < 2 || r.s("imageUrl").isEmpty() || r.s("floderType").isEmpty()) {
                throw fail(ERROR, "请填写名称、封面和标签");
            }
            Pack p = new Pack();
            p.id = id();
            p.owner = u;
            p.name = r.s("name").trim();
            p.cover = r.s("imageUrl");
            p.labels = r.s("floderType");
            p.desc = r.s("floderDesc");
            p.origin = r.s("originFlag").equals("0") ? "0" : "1";
            packs.add(p);
            return ok("创建成功，审核通过后展示", null);
        });
        on("voice/v1/selectSelfVoiceFloder", "key encryptKey", r -> {
            User u = r.login();
            return packList(packs(p -> p.owner == u && !p.verify.equals("2")), u);
        });
        on("voice/v1/deleteVoiceFloder", "AES_KEY", r -> {
            Pack p = pack(r, "id");
            if (p.owner != r.login()) {
                throw fail(ERROR, "只能删除自己的语音包");
            }
            packs.remove(p);
            voices.removeIf(v -> v.pack == p);
            return ok("已删除", null);
        });
        on("voice/v1/uploadVoice", "encryptKey", r -> {
            User u = r.login();
            Pack p = pack(r, "floderId");
            String file = r.s("voiceUrl").startsWith("/") ? r.s("voiceUrl") : "/" + r.s("voiceUrl");
            if (p.owner != u || !files.containsKey(file)) {
                throw fail(ERROR, "请先上传文件到自己的语音包");
            }
            Voice v = new Voice();
            v.id = id();
            v.pack = p;
            v.owner = u;
            v.name = r.s("fileName").replaceAll("\\.[^.]*$", "");
            v.file = file;
            v.duration = Long.parseLong("0" + r.s("duration").replaceAll("\\D", ""));
            v.wx = r.s("supportWx").equals("true");
            v.md5 = r.s("fileMd5");
            v.size = files.get(file).length;
            voices.add(v);
            return ok("上传成功，审核通过后展示", null);
        });
        on("voice/v1/deleteVoice", "ENCRYPT_KEY", r -> {
            Voice v = voice(r.s("id"));
            if (v.owner != r.login()) {
                throw fail(ERROR, "只能删除自己的语音");
            }
            voices.remove(v);
            return ok("已删除", null);
        });
        on("voice/v1/moveVoice", "key", r -> {
            User u = r.login();
            Pack to = pack(r, "newFloderId");
            if (to.owner != u) {
                throw fail(ERROR, "只能移动到自己的语音包");
            }
            for (String id : r.s("voiceIds").split(",")) {
                Voice v = voice(id.trim());
                if (v.owner == u) {
                    v.pack = to;
                }
            }
            return ok("移动成功", null);
        });
        on("user/v1/getCollectPath", "aesKey AES_KEY secretKey SECRET_KEY", r -> {
            r.login();
            Map<String, Object> data = new LinkedHashMap<>(collectPaths);
            data.put("screenVideoAd", "");
            return data;
        });

        // Coins and rewards
        on("user/v1/getYinbiInfo", "ENCRYPT_KEY>YINBI_KEY", r -> m("yinbiAmount", String.valueOf(r.login().coins),
                "reawrdList", java.util.Arrays.asList("1", "5", "10", "20", "50", "100"),
                "investList", java.util.Arrays.asList(m("yinbiAmount", "60", "rmbAmount", "6"), m("yinbiAmount", "300", "rmbAmount", "30"))));
        on("user/v1/yinbiReward", "ENCRYPT_KEY", r -> {
            User u = r.login();
            Pack p = pack(r, "floderId");
            int amount = r.i("rewardAmount");
            if (amount <= 0 || p.owner == u) {
                throw fail(ERROR, "请选择打赏金额");
            }
            spend(u, amount);
            p.owner.coins += amount;
            p.rewards.merge(u, amount, Integer::sum);
            p.rewardTimes.put(u, System.currentTimeMillis());
            record(u, "coin", "-" + amount);
            record(p.owner, "reward", "+" + amount);
            return ok("打赏成功", null);
        });
        on("user/v1/floderReward", "aesKey", r -> {
            Pack p = pack(r, "floderId");
            List<Map.Entry<User, Integer>> list = new ArrayList<>(p.rewards.entrySet());
            if (r.s("sortType").equals("1")) {
                list.sort((a, b) -> b.getValue() - a.getValue());
            } else if (r.s("sortType").equals("2")) {
                list.sort((a, b) -> Long.compare(p.rewardTimes.get(b.getKey()), p.rewardTimes.get(a.getKey())));
            }
            return page(list, r.page()).stream().map(e -> m("userId", e.getKey().id, "userMobile", handle(e.getKey()),
                    "userAvatar", e.getKey().avatar, "userName", e.getKey().name, "createTime", time(p.rewardTimes.get(e.getKey())),
                    "rewardAmount", String.valueOf(e.getValue()))).collect(Collectors.toList());
        });
        on("user/v1/getSignInfo", "AES_KEY>SIGN_AES_KEY", r -> {
            User u = r.login();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // Monday
            List<Map<String, Object>> week = new ArrayList<>();
            for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                week.add(m("checkDate", new SimpleDateFormat("MM.dd").format(c.getTime()), "checkScore", "+" + (i + 1) * 5,
                        "isCheckIn", u.signDays.contains(day(c.getTimeInMillis()))));
            }
            return m("signList", week, "todaySign", u.signDays.contains(day(System.currentTimeMillis())),
                    "videoCount", "0", "videoLimit", "0", "shareCount", "0", "shareLimit", "3", "adType", "0", "screenVideoAd", "");
        });
        on("user/v1/sign", "SIGN_AES_KEY", r -> {
            User u = r.login();
            if (!u.signDays.add(day(System.currentTimeMillis()))) {
                throw fail(ERROR, "今天已签到");
            }
            int score = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) * 5;
            u.coins += score;
            record(u, "coin", "+" + score);
            return ok("签到成功，获得" + score + "音币", null);
        });
        on("user/v1/yinbiRecord", "secretKey>", r -> records(r.login(), "coin", r.page()));
        on("invite/v1/getRewardRecord", "secretKey>", r -> records(r.login(), "reward", r.page()));

        // Love box
        on("box/v1/checkBox", "AES_KEY", r -> m("getPrice", "10", "putPrice", "5", "blance", String.valueOf(r.login().coins)));
        on("box/v1/putBox", "AES_KEY", r -> {
            User u = r.login();
            if (r.s("content").length() < 5 || r.s("wechatno").isEmpty()) {
                throw fail(ERROR, "请填写介绍和微信号");
            }
            spend(u, 5);
            record(u, "coin", "-5");
            Box b = new Box();
            b.owner = u;
            b.content = r.s("content");
            b.gender = r.s("gender");
            b.wechat = r.s("wechatno");
            boxes.add(b);
            return ok("放入成功", null);
        });
        on("box/v1/getBox", "AES_KEY", r -> {
            User u = r.login();
            Box b = boxes.stream().filter(x -> x.taker == null && x.owner != u && x.gender.equals(r.s("gender")))
                    .findFirst().orElseThrow(() -> fail(ERROR, "盒子空了，晚点再来"));
            spend(u, 10);
            record(u, "coin", "-10");
            b.taker = u;
            b.taken = System.currentTimeMillis();
            return box(b, b.taken);
        });
        on("box/v1/putRecord", "AES_KEY", r -> {
            User u = r.login();
            return page(boxes.stream().filter(b -> b.owner == u).collect(Collectors.toList()), r.page()).stream()
                    .map(b -> box(b, b.created)).collect(Collectors.toList());
        });
        on("box/v1/getRecord", "AES_KEY", r -> {
            User u = r.login();
            return page(boxes.stream().filter(b -> b.taker == u).collect(Collectors.toList()), r.page()).stream()
                    .map(b -> box(b, b.taken)).collect(Collectors.toList());
        });

        // VIP, payment (unpaid), CDK (refused), pendants
        on("user/v1/getVipPrice", "aesKey", r -> {
            User u = r.user();
            if (u == null) {
                throw fail(LOGIN, "请先登录");
            }
            return vipInfo(u);
        });
        on("user/v1/openVip", "aesKey", r -> {
            r.login();
            throw fail(ERROR, "卡密无效");
        });
        on("pay/v1/pay", "aesKey", r -> {
            User u = r.login();
            String amount = r.s("payAmount").replaceAll("[^0-9.]", "");
            // The charge has no credential, the part of a Ping++ charge that the client SDK opens
            // the payment with, and nothing here sets paid to true, so queryPay always answers
            // 99999 and its VIP grant never runs.
            Map<String, Object> charge = m("id", "ch_" + secret(20), "object", "charge", "channel", r.s("payChannel"),
                    "amount", (int) (Double.parseDouble(amount.isEmpty() ? "0" : amount) * 100), "currency", "cny",
                    "paid", false, "subject", "会员", "created", System.currentTimeMillis() / 1000);
            charges.put((String) charge.get("id"), charge);
            payers.put((String) charge.get("id"), u);
            return charge;
        });
        on("pay/v1/queryPay", "aesKey", r -> {
            User u = r.login();
            Map<String, Object> charge = charges.get(r.s("chargeId"));
            if (charge == null || payers.get(r.s("chargeId")) != u || !Boolean.TRUE.equals(charge.get("paid"))) {
                throw fail(ERROR, "订单未支付");
            }
            if (charge.put("settled", true) == null) { // the first answer after payment grants the days
                u.bought = true;
                int days = ((Integer) charge.get("amount")) >= 9800 ? 365 : 30;
                u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + days * 86400000L;
                User parent = users.stream().filter(x -> x.inviteCode.equals(u.parentCode)).findFirst().orElse(null);
                if (parent != null) {
                    parent.money += ((Integer) charge.get("amount")) / 1000f;
                }
            }
            return ok("开通成功", vipInfo(u));
        });
        on("invite/v1/getPendant", "aesKey>", r -> pendants);

        // Invites and withdrawals
        on("user/v1/getInviteInfo", "ENCRYPT_KEY", r -> {
            User u = r.login();
            long count = users.stream().filter(x -> x.parentCode.equals(u.inviteCode)).count();
            long buyers = users.stream().filter(x -> x.parentCode.equals(u.inviteCode) && x.bought).count();
            int level = count >= 50 ? 4 : count >= 20 ? 3 : count >= 5 ? 2 : 1;
            return m("inviteCode", u.inviteCode, "parentInviteCode", u.parentCode,
                    "shareUrl", base + "/share/invite?code=" + u.inviteCode, "inviteCount", String.valueOf(count),
                    "inviteMoney", u.money, "inviteLimit", 3, "inviteAward", 1, "withDraw", 10,
                    "inviteBuyCount", (int) buyers, "inviteLevel", level, "levelDesc", "邀请5人升级白金，20人黄金，50人钻石",
                    "shareInfo", share("邀请你来玩语音包", base + "/share/invite?code=" + u.inviteCode), "screenVideoAd", "",
                    "showFree", count >= 3 && !u.freeVipUsed ? "1" : "0");
        });
        on("user/v1/bindInviteCode", "ENCRYPT_KEY", r -> {
            User u = r.login();
            String code = r.s("parentInviteCode").trim().toUpperCase();
            User parent = users.stream().filter(x -> x.inviteCode.equals(code)).findFirst().orElse(null);
            if (!u.parentCode.isEmpty() || parent == null || parent == u) {
                throw fail(ERROR, u.parentCode.isEmpty() ? "邀请码无效" : "已绑定过邀请码");
            }
            u.parentCode = code;
            parent.money += 1;
            return ok("绑定成功", null);
        });
        on("user/v1/openActiveVip", "ENCRYPT_KEY", r -> {
            User u = r.login();
            if (u.freeVipUsed || users.stream().filter(x -> x.parentCode.equals(u.inviteCode)).count() < 3) {
                throw fail(ERROR, "邀请满3人可免费领取");
            }
            u.freeVipUsed = true;
            u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + 30 * 86400000L;
            return ok("领取成功", vipInfo(u));
        });
        on("invite/v1/getInviteList", "ENCRYPT_KEY>", r -> invitees(r, false));
        on("invite/v1/getInviteBuyList", "ENCRYPT_KEY>", r -> invitees(r, true));
        on("user/v2/getWithDrawInfo", "secretKey>", r -> {
            User u = r.login();
            return m("currentMoney", u.money, "wechatNumber", u.alipay, "reason", "满10元可提现，1-3个工作日到账",
                    "withDrawList", java.util.Arrays.asList("10", "20", "50"), "yinbiAmount", String.valueOf(u.coins),
                    "withDraw", 10, "withDrawType", "2", "screenVideoAd", "");
        });
        Handler withDraw = r -> {
            User u = r.login();
            float money = Float.parseFloat("0" + r.s("money").replaceAll("[^0-9.]", ""));
            if (money < 10 || money > u.money) {
                throw fail(ERROR, "余额不足或未达到提现金额");
            }
            if (!r.s("aliPayNo").isEmpty()) {
                u.alipay = r.s("aliPayNo");
            }
            u.money -= money;
            record(u, "withdraw", String.valueOf(money));
            return ok("提现申请已提交", null);
        };
        on("user/v1/withDraw", "secretKey", withDraw);
        on("user/v2/withDraw", "secretKey", withDraw);
        on("invite/v1/getWithDrawList", "secretKey>", r -> records(r.login(), "withdraw", r.page()));

        // Moderation (admins and reviewers)
        on("voice/v1/getUnReviewVoice", "aesKey", r -> voiceList(page(voices(v -> v.verify.equals("1") && !v.reviewed),
                r.page()), mod(r, false)));
        on("voice/v1/getUnVerifyVoice", "aesKey", r -> voiceList(page(voices(v -> v.verify.equals("1")), r.page()), mod(r, true)));
        on("voice/v1/handelReviewVoice", "aesKey", r -> {
            User m = mod(r, false);
            Voice v = voice(r.s("id"));
            v.reviewed = true;
            v.verify = r.s("voiceFlag").equals("2") ? "2" : m.admin ? "0" : v.verify;
            return ok("已处理", null);
        });
        on("voice/v1/handelVoice", "aesKey", r -> {
            mod(r, true);
            voice(r.s("id")).verify = r.s("voiceFlag").equals("2") ? "2" : "0";
            return ok("已处理", null);
        });
        on("voice/v1/handelReportUser", "aesKey", r -> {
            mod(r, false);
            voice(r.s("id")).owner.blocked = true;
            return ok("已封禁该用户", null);
        });
        on("voice/v2/getReportVoice", "aesKey", r -> voiceList(page(voices(v -> !v.reports.isEmpty() && v.verify.equals("0")),
                r.page()), mod(r, false)));
        on("voice/v2/handelReportVoice", "aesKey", r -> {
            mod(r, false);
            Voice v = voice(r.s("id"));
            if (r.s("voiceFlag").equals("2")) {
                voices.remove(v);
            }
            v.reports.clear();
            return ok("已处理", null);
        });
        on("voice/v1/getUnVerifyFloder", "aesKey", r -> packList(page(packs(p -> p.verify.equals("1")), r.page()), mod(r, true)));
        on("voice/v1/handelVoiceFloder", "aesKey", r -> {
            mod(r, true);
            pack(r, "id").verify = r.s("floderFlag").equals("2") ? "2" : "0";
            return ok("已处理", null);
        });
        on("voice/v1/getUnVerifyUserInfo", "aesKey", r -> {
            mod(r, true);
            return page(users.stream().filter(u -> u.pendingInfo != null).collect(Collectors.toList()), r.page()).stream()
                    .map(u -> {
                        Map<String, Object> info = userInfo(u, null, "");
                        info.put("userName", u.pendingInfo.get("name"));
                        info.put("userAvatar", u.pendingInfo.get("avatar"));
                        info.put("introduce", u.pendingInfo.get("intro"));
                        return info;
                    }).collect(Collectors.toList());
        });
        on("voice/v1/handelUserInfo", "aesKey", r -> {
            mod(r, true);
            User u = userById(r.s("userDeviceId"));
            if (u == null || u.pendingInfo == null) {
                throw fail(ERROR, "没有待审核的资料");
            }
            if (r.s("verifyFlag").equals("1")) {
                u.name = u.pendingInfo.get("name");
                u.avatar = u.pendingInfo.get("avatar");
                u.intro = u.pendingInfo.get("intro");
            }
            u.pendingInfo = null;
            return ok("已处理", null);
        });
    }

    /** The users that the given (or the calling) user follows, or that follow them. */
    private List<Map<String, Object>> follows(Req r, boolean fans) {
        User viewer = r.login();
        User u = r.s("userId").isEmpty() ? viewer : userById(r.s("userId"));
        List<User> list = users.stream().filter(x -> u != null && follows.contains(fans ? x.id + ">" + u.id : u.id + ">" + x.id))
                .collect(Collectors.toList());
        return page(list, r.page()).stream().map(x -> userInfo(x, viewer, "")).collect(Collectors.toList());
    }

    /** The users that a user invited (or those of them who bought VIP). */
    private List<Map<String, Object>> invitees(Req r, boolean buyers) {
        User u = r.login();
        return page(users.stream().filter(x -> x.parentCode.equals(u.inviteCode) && (!buyers || x.bought))
                .collect(Collectors.toList()), r.page()).stream().map(x -> m("deviceInfo", x.deviceInfo,
                "screatSource", x.vip() ? "会员用户" : "普通用户", "createTime", time(x.created))).collect(Collectors.toList());
    }

    /** The moderator making the call (admin, or reviewer when admin is false); else refused. */
    private User mod(Req r, boolean admin) {
        User u = r.login();
        if (!u.admin && (admin || !u.reviewer)) {
            throw fail(ERROR, "没有审核权限");
        }
        return u;
    }

    private Map<String, Object> box(Box b, long time) {
        return m("content", b.content, "wechatno", b.wechat, "gender", b.gender, "createTime", time(time));
    }

    /** Packs of a recommendation list: likes in the last day / week / ever, originals, newest. */
    private List<Pack> ranked(String type, int page, int size) {
        long now = System.currentTimeMillis();
        long since = type.startsWith("day") ? now - 86400000L : type.startsWith("week") ? now - 7 * 86400000L : 0;
        List<Pack> list = packs(p -> p.verify.equals("0") && (!type.startsWith("origin") || p.origin.equals("0")));
        if (type.startsWith("new")) {
            list.sort(Comparator.comparingLong((Pack p) -> -p.created));
        } else {
            list.sort(Comparator.comparingLong((Pack p) -> -p.likes.values().stream().filter(t -> t >= since).count()));
        }
        return list.stream().skip((long) (page - 1) * size).limit(size).collect(Collectors.toList());
    }

    /** The official pack's voices as a zip, for the app's first download of its default group. */
    private byte[] defaultZip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Voice v : voices(v -> v.pack.sys.equals("0") && v.verify.equals("0"))) {
                zip.putNextEntry(new ZipEntry(v.name + v.file.substring(v.file.lastIndexOf('.'))));
                zip.write(files.get(v.file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- the catalogue the server starts with ----

    private void seed() throws IOException {
        String[] colors = {"#E57373", "#64B5F6", "#81C784", "#FFD54F", "#BA68C8", "#4DB6AC", "#FF8A65", "#A1887F"};
        for (int i = 0; i < colors.length; i++) {
            files.put("/seed/cover" + i + ".png", png(Color.decode(colors[i])));
        }
        for (int i = 0; i < PLATFORMS.length; i += 2) {
            files.put("/seed/icon_" + PLATFORMS[i] + ".png", png(Color.decode(colors[PLATFORMS[i].length() % colors.length])));
        }
        User official = newUser("", "官方语音包");
        official.mobile = "13800000000";
        User a = newUser("", "小鹿");
        a.mobile = "13800000001";
        a.intro = "喜欢收集好玩的声音";
        User b = newUser("", "阿哲");
        b.mobile = "13800000002";
        String[][] catalogue = {
                // name, labels, origin, owner (0 official, 1 a, 2 b), voices
                {"默认语音", "tui_jian", "1", "0", "你好|晚安|收到"},
                {"广西靓仔日常", "guangxi_liangzai&qb_tuwei", "0", "1", "老表你好|吃了没|走起"},
                {"网抑云时间", "ease_net&qb_shuqing", "1", "2", "生而为人|我好难|抱抱"},
                {"王者开黑", "you_xi&qb_wzry", "0", "1", "稳住我们能赢|集合|撤退"},
                {"御姐撩人", "qb_yujie&qb_liaoren&nv_sheng", "2", "2", "过来|乖|想你了"},
                {"沙雕日常", "qb_shadiao&e_gao", "1", "0", "哈哈哈|离谱|绝了"},
        };
        long t = System.currentTimeMillis() - catalogue.length * 3600000L;
        User[] owners = {official, a, b};
        for (int i = 0; i < catalogue.length; i++) {
            Pack p = new Pack();
            p.id = id();
            p.name = catalogue[i][0];
            p.labels = catalogue[i][1];
            p.origin = catalogue[i][2];
            p.owner = owners[Integer.parseInt(catalogue[i][3])];
            p.sys = p.owner == official ? "0" : "1";
            p.verify = "0";
            p.desc = p.name + "，" + catalogue[i][4].replace('|', '、');
            p.cover = url("/seed/cover" + i + ".png");
            p.created = t + i * 3600000L;
            for (int j = 0; j <= i % owners.length; j++) {
                p.likes.put(owners[j], System.currentTimeMillis() - j * 3 * 86400000L);
            }
            packs.add(p);
            String[] names = catalogue[i][4].split("\\|");
            for (int j = 0; j < names.length; j++) {
                Voice v = new Voice();
                v.id = id();
                v.pack = p;
                v.owner = p.owner;
                v.name = names[j];
                v.wx = j == 0;
                v.file = "/seed/voice" + v.id + (v.wx ? ".amr" : ".wav");
                files.put(v.file, v.wx ? amr() : wav(330 + 110 * j));
                v.size = files.get(v.file).length;
                v.duration = 1000;
                v.verify = "0";
                v.downloads = (i * 7 + j * 5) % 23;
                v.created = p.created + j * 60000L;
                voices.add(v);
            }
        }
        Voice silk = new Voice(); // the share hall's newest voice: a SILK clip, as QQ sends them
        silk.id = id();
        silk.pack = packs.get(0);
        silk.owner = official;
        silk.name = "早上好";
        silk.file = "/seed/voice" + silk.id + ".silk";
        files.put(silk.file, silk(440));
        silk.size = files.get(silk.file).length;
        silk.duration = 1000;
        silk.verify = "0";
        voices.add(silk);
        for (int i = 0; i < 3; i++) {
            files.put("/seed/banner" + i + ".png", png(Color.decode(colors[colors.length - 1 - i])));
        }
        banners.add(m("imageUrl", url("/seed/banner0.png"), "type", "9", "webViewUrl", packs.get(1).id));
        banners.add(m("imageUrl", url("/seed/banner1.png"), "type", "3", "webViewUrl", ""));
        banners.add(m("imageUrl", url("/seed/banner2.png"), "type", "1", "webViewUrl", base + "/helpme/help.html"));
        String[] more = {"2", "", "4", "", "5", base + "/helpme/notice.html", "6", "", "7", "", "8", ""};
        for (int i = 0; i < more.length; i += 2) {
            files.put("/seed/banner" + more[i] + ".png", png(Color.decode(colors[i / 2])));
            banners.add(m("imageUrl", url("/seed/banner" + more[i] + ".png"), "type", more[i], "webViewUrl", more[i + 1]));
        }
        for (int i = 0; i < 3; i++) {
            pendants.add(m("pendantRes", 0, "pendantAnimationRes", url("/seed/cover" + (i + 5) + ".png"), "pendantName", "挂件" + (i + 1)));
        }
        // The target apps' voice folders (VIP), and where each import source's app keeps its voices.
        String qq = "/Android/data/com.tencent.mobileqq/Tencent/", zy = "/Android/data/cn.xiaochuankeji.tieba/files/",
                pp = "/Android/data/cn.xiaochuankeji.zuiyouLite/files/", soul = "/Android/data/cn.soulapp.android/";
        String[] dirs = {"qqDir", qq + "MobileQQ", "wxOldDir", "/tencent/MicroMsg", "wxNewDir", "/Android/data/com.tencent.mm/MicroMsg",
                "ddDir", "/Android/data/com.alibaba.android.rimet/files/voice", "soulDir", soul + "files/voice",
                "souChatlDir", soul + "cache/chat_voice", "souDynamiclDir", soul + "cache/post_voice", "shanzhaoDir", qq + "MobileQQ/shortvideo",
                "zyChatDir", zy + "chat/audio", "zyDynamicDir", zy + "post/audio", "zyCommentDir", zy + "comment/audio",
                "hhChatDir", "/huohua/audio/chat", "hhDynamicDir", "/huohua/audio/dynamic", "hhCommentDir", "/huohua/audio/comment",
                "ppChatDir", pp + "chat/audio", "ppCommentDir", pp + "comment/audio", "bxChatDir", "/bixin/audio/chat",
                "bxDynamicDir", "/bixin/audio/dynamic", "ygChatDynamicDir", "/yiguan/audio", "ygChatDir", "/yiguan/audio/chat",
                "ygDynamicDir", "/yiguan/audio/dynamic", "qqZoneDir", "/Android/data/com.qzone/files/voice",
                "qqCollectPath", qq + "MobileQQ/favorite", "duoduoCollectPath", "/Android/data/com.tencent.mm/MicroMsg/Download",
                "zuiyouCollectPath", "/Android/data/cn.xiaochuankeji.tieba/cache/sound", "neteaseCollectPath", "/netease/cloudmusic/Music",
                "huohuaCollectPath", "/huohua/audio", "yiguanCollectPath", "/yiguan"};
        for (int i = 0; i < dirs.length; i += 2) {
            (dirs[i].endsWith("CollectPath") ? collectPaths : socialDirs).put(dirs[i], dirs[i + 1]);
        }
        // The moderator (admin and reviewer), and what its queues hold: two uploaded voices, a
        // reported one, a new pack and a profile edit.
        User mod = newUser("", "审核员");
        mod.mobile = "13800000009";
        mod.admin = mod.reviewer = true;
        for (String name : new String[]{"老表来了", "下次一定"}) {
            Voice v = new Voice();
            v.id = id();
            v.pack = packs.get(1);
            v.owner = a;
            v.name = name;
            v.file = "/seed/voice" + v.id + ".wav";
            files.put(v.file, wav(550));
            v.size = files.get(v.file).length;
            v.duration = 1000;
            voices.add(v);
        }
        voices.get(6).reports.add("垃圾广告");
        Pack p = new Pack();
        p.id = id();
        p.owner = b;
        p.name = "阿哲的新歌";
        p.labels = "qb_shuqing";
        p.desc = "刚做好的语音包";
        p.cover = url("/seed/cover6.png");
        packs.add(p);
        b.pendingInfo = new HashMap<>();
        b.pendingInfo.put("name", b.name);
        b.pendingInfo.put("avatar", url("/seed/cover7.png"));
        b.pendingInfo.put("intro", "每天分享一点好声音");
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a tone, 8 kHz 16-bit mono PCM in a WAV file. */
    private static byte[] wav(int hz) {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / 8000) * 8000));
        }
        return b.array();
    }

    /** One second of a tone, 24 kHz 16-bit mono PCM encoded as SILK by the SilkDecoder stand-in. */
    private static byte[] silk(int hz) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(48000).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 24000; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / 24000) * 8000));
        }
        java.io.File pcm = java.io.File.createTempFile("seed", ".pcm"), out = new java.io.File(pcm.getPath() + ".silk");
        java.nio.file.Files.write(pcm.toPath(), b.array());
        if (!com.zly.media.silk.SilkDecoder.encode(pcm.getPath(), out.getPath())) {
            throw new IOException("cannot encode the seed SILK voice");
        }
        byte[] silk = java.nio.file.Files.readAllBytes(out.toPath());
        pcm.delete();
        out.delete();
        return silk;
    }

    /** One second of AMR-NB "no data" frames (silence), the format WeChat sends. */
    private static byte[] amr() {
        byte[] b = new byte[6 + 50];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
        java.util.Arrays.fill(b, 6, b.length, (byte) 0x7C);
        return b;
    }

    // ---- for tests ----

    /** The user of a device (null if the server has not met it). */
    public synchronized String userIdOf(String deviceId) {
        User u = devices.get(deviceId);
        return u == null ? null : u.id;
    }

    /** The profile change of a user (by mobile) waiting for a moderator, or null. */
    public synchronized Map<String, String> pendingInfo(String mobile) {
        return userById(mobile).pendingInfo;
    }

    /** Adds coins and invite money to the user of a mobile, as check-ins, rewards and invites do. */
    public synchronized void credit(String mobile, int coins, float money) {
        User u = userById(mobile);
        u.coins += coins;
        u.money += money;
    }
}
