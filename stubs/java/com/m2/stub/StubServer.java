/*
 * Stand-in for the SDK's server (m2sdk.json, account service, game config, BI receiver, Google
 * purchase verification, behaviour collection, FAQ pages) and for the game server's one action
 * (fb2long). A small HTTP server on 127.0.0.1 that keeps accounts, tokens, verification codes,
 * bindings, real names and verified orders in memory and computes each answer from the request.
 *
 * Bodies are JSON, form-urlencoded (game server), or JSON masked by utils.M2Native (each UTF-8 byte
 * XOR the repeating key "m2sdk", as two lower-case hex digits), which is reversed here. Answers are
 * plain JSON, which the client reads without unmasking.
 *
 * Tests: StubServer.start(18080) ... StubServer.stop() (stop also forgets all data and restores the
 * default game config); switches in StubServer.gameConfig; sent codes from codeFor(target, type).
 * Command line: java -cp CLASSES com.m2.stub.StubServer [port]
 */
package com.m2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    /** A deleted account can be restored for 15 days, the period the client counts. */
    private static final long DELETION_PERIOD = 1296000;
    private static final long CODE_LIFETIME = 600;
    private static final String KEY = "m2sdk";
    private static final String[] CLIENT_KEYS = {"loginlist", "autologin", "useragr", "realname", "bindemail",
            "bindphone", "phoneonekey", "eighteen", "loginout", "payH5", "encrypt", "logout", "simulator",
            "paylist", "sharelist"};

    /**
     * Game config as raw JSON values. The keys in CLIENT_KEYS go to the client in "gameconfig";
     * "countrycode" (a plain code such as CN), when set, is sent as the server's country; the
     * minor_* keys shape the play-limit data of a minor's real name.
     */
    public static final Map<String, String> gameConfig = new ConcurrentHashMap<>();
    /** Paths of the requests handled, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final Object DATA = new Object();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final Map<String, String> phoneCountry = new HashMap<>();
    private static final Set<String> verifiedOrders = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId = 100001;
    private static HttpServer server;

    static {
        defaultConfig();
    }

    private static final class Account {
        final String id;
        int type;
        String name = "";
        String pwd = "";
        String phone = "";
        String email = "";
        String token = "";
        String realName = "";
        String cardId = "";
        String pi = "";
        long deletedAt;
        /** login type -> {third-party user id, display name} */
        final Map<Integer, String[]> third = new LinkedHashMap<>();

        Account(String id, int type) {
            this.id = id;
            this.type = type;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + port);
    }

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        synchronized (DATA) {
            accounts.clear();
            codes.clear();
            phoneCountry.clear();
            verifiedOrders.clear();
            requests.clear();
            nextId = 100001;
            defaultConfig();
        }
    }

    /** The last code sent by /getcode to a phone or email for that type, or "". */
    public static String codeFor(String target, int type) {
        synchronized (DATA) {
            String[] c = codes.get(target + "|" + type);
            return c == null ? "" : c[0];
        }
    }

    private static void defaultConfig() {
        gameConfig.clear();
        gameConfig.put("loginlist", "[0,1,5,8,12]");
        gameConfig.put("autologin", "0");
        gameConfig.put("useragr", "1");
        gameConfig.put("realname", "0");
        gameConfig.put("bindphone", "1");
        gameConfig.put("bindemail", "1");
        gameConfig.put("phoneonekey", "0");
        gameConfig.put("eighteen", "0");
        gameConfig.put("loginout", "1");
        gameConfig.put("payH5", "0");
        gameConfig.put("encrypt", "1");
        gameConfig.put("logout", "1");
        gameConfig.put("simulator", "0");
        gameConfig.put("paylist", "[]");
        gameConfig.put("sharelist", "[\"save\",\"facebook\",\"instagram\"]");
        gameConfig.put("minor_start_hour", "20");
        gameConfig.put("minor_end_hour", "21");
        gameConfig.put("minor_one_limit", "50");
        gameConfig.put("minor_month_limit", "200");
        gameConfig.put("minor_month_money", "400");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            String answer;
            synchronized (DATA) {
                answer = answer(path, body.toString("UTF-8"), ex.getRequestHeaders().getFirst("Host"));
            }
            System.out.println("[stub-server] " + path + " -> " + answer);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.startsWith("/faq/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            ex.close();
        }
    }

    private static String answer(String path, String rawBody, String host) {
        requests.add(path);
        Map<String, Object> p = readBody(rawBody);
        if (path.equals("/m2sdk.json")) {
            String base = "http://" + (host != null ? host : "127.0.0.1:" + DEFAULT_PORT);
            return Json.obj("m2_url", base + "/account", "charge_url", base + "/charge", "bi_url", base,
                    "behavior_url", base + "/behavior", "faq_url", base + "/faq/");
        }
        if (path.startsWith("/account/receive/tkio/")) {
            return receiveBi(p);
        }
        if (path.startsWith("/account/")) {
            return account(path.substring("/account/".length()), p);
        }
        if (path.equals("/charge/google/pay")) {
            return googlePay(p);
        }
        if (path.equals("/behavior/collection/loginout")) {
            return playTime(p);
        }
        if (path.equals("/master")) {
            return master(p);
        }
        if (path.startsWith("/faq/")) {
            return page(path.substring("/faq/".length()));
        }
        return null;
    }

    private static String account(String endpoint, Map<String, Object> p) {
        switch (endpoint) {
            case "getgameconfig":
                return gameConfigAnswer(p);
            case "newlogin":
                return login(p);
            case "register":
                return register(p);
            case "getcode":
                return getCode(p);
            case "getbindinfo":
                return bindInfo(p);
            case "newbind":
                return bind(p);
            case "checkbind":
                return checkBind(p);
            case "changepwd":
                return changePwd(p);
            case "modifypwd":
                return modifyPwd(p);
            case "bindemail":
                return bindEmail(p);
            case "checkrealname":
                return checkRealName(p);
            case "addrealname":
                return addRealName(p);
            case "logout":
                return deleteAccount(p);
            case "unlogout":
                return restoreAccount(p);
            default:
                return null;
        }
    }

    private static String gameConfigAnswer(Map<String, Object> p) {
        if (num(p, "gameid") <= 0) {
            return err(-1004);
        }
        StringBuilder config = new StringBuilder("{");
        for (String k : CLIENT_KEYS) {
            String v = gameConfig.get(k);
            if (v != null) {
                config.append(config.length() > 1 ? "," : "").append(Json.quote(k)).append(':').append(v);
            }
        }
        config.append('}');
        Map<String, Object> a = ok();
        a.put("gameconfig", new Json.Raw(config.toString()));
        a.put("servertime", now());
        if (gameConfig.containsKey("countrycode")) {
            a.put("countrycode", gameConfig.get("countrycode"));
        }
        return Json.write(a);
    }

    /** way 1 account + password, 2 phone + code, 3 guest, 4 third party. */
    private static String login(Map<String, Object> p) {
        String acc = str(p, "acc");
        String pwd = str(p, "pwd");
        int type = num(p, "accounttype");
        Account a;
        switch (num(p, "way")) {
            case 1:
                a = byName(acc);
                if (a == null) {
                    return err(-1001);
                }
                if (!a.pwd.equals(pwd)) {
                    return err(-1002);
                }
                break;
            case 2:
                if (acc.isEmpty() || !checkCode(acc, 1, pwd)) {
                    return err(-1007);
                }
                a = byPhone(acc);
                if (a == null) {
                    a = create(type);
                    a.phone = acc;
                }
                break;
            case 3:
                a = acc.isEmpty() ? null : byId(acc);
                if (a == null) {
                    a = create(0);
                }
                break;
            case 4:
                if (acc.isEmpty()) {
                    return err(-1004);
                }
                a = byThird(type, acc);
                if (a == null) {
                    a = create(type);
                    a.third.put(type, new String[]{acc, nick(str(p, "extparam"), acc)});
                }
                break;
            default:
                return err(-1004);
        }
        if (a.deletedAt != 0) {
            return err(-1009);
        }
        a.token = newToken();
        return Json.write(ok("accid", a.id, "token", a.token));
    }

    private static String register(Map<String, Object> p) {
        String acc = str(p, "acc");
        String pwd = str(p, "pwd");
        if (!acc.matches("[A-Za-z0-9]{4,14}") || !validPwd(pwd)) {
            return err(-1004);
        }
        if (byName(acc) != null) {
            return err(-1003);
        }
        Account a = create(8);
        a.name = acc;
        a.pwd = pwd;
        return Json.write(ok("accid", a.id));
    }

    /** Keeps one code per phone or email and type (1 phone login/bind, 5 and 8 password reset, 7 bind email). */
    private static String getCode(Map<String, Object> p) {
        String phone = str(p, "phone");
        String target = phone.isEmpty() ? str(p, "email") : phone;
        if (target.isEmpty()) {
            return err(-1004);
        }
        if (!phone.isEmpty() && !str(p, "countrycode").isEmpty()) {
            phoneCountry.put(phone, str(p, "countrycode"));
        }
        int type = num(p, "type");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target + "|" + type, new String[]{code, String.valueOf(now())});
        System.out.println("[stub-server] verification code for " + target + " (type " + type + "): " + code);
        return Json.write(ok());
    }

    private static String bindInfo(Map<String, Object> p) {
        Account a = byId(str(p, "accid"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        List<Object> third = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : a.third.entrySet()) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("type", e.getKey());
            t.put("name", e.getValue()[1]);
            third.add(t);
        }
        return Json.write(ok("acc", a.name, "phone", a.phone, "email", a.email, "realname", !a.cardId.isEmpty(),
                "thirdtype", third.isEmpty() ? "" : Json.write(third), "countrycode", phoneCountry.getOrDefault(a.phone, "")));
    }

    /**
     * Binds an account name, a phone or a third-party id to the signed-in account. A phone or
     * third-party id that already has an account of its own answers that account in "bindaccid".
     */
    private static String bind(Map<String, Object> p) {
        Account a = byId(str(p, "accid"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        if (a.token.isEmpty() || !a.token.equals(str(p, "token"))) {
            return err(-1006);
        }
        String acc = str(p, "acc");
        String pwd = str(p, "pwd");
        int type = num(p, "accounttype");
        Account other;
        switch (num(p, "way")) {
            case 1:
                if (!acc.matches("[A-Za-z0-9]{4,14}") || !validPwd(pwd) || !a.name.isEmpty()) {
                    return err(-1004);
                }
                other = byName(acc);
                if (other != null && other != a) {
                    // an existing account (e.g. just registered) with its password: the game decides
                    return other.pwd.equals(pwd) ? Json.write(ok("bindaccid", other.id)) : err(-1002);
                }
                a.name = acc;
                a.pwd = pwd;
                break;
            case 2:
                if (acc.isEmpty() || !checkCode(acc, 1, pwd)) {
                    return err(-1007);
                }
                other = byPhone(acc);
                if (other != null && other != a) {
                    return Json.write(ok("bindaccid", other.id));
                }
                a.phone = acc;
                break;
            case 4:
                if (acc.isEmpty()) {
                    return err(-1004);
                }
                other = byThird(type, acc);
                if (other != null && other != a) {
                    return Json.write(ok("bindaccid", other.id));
                }
                if (a.third.containsKey(type) && !a.third.get(type)[0].equals(acc)) {
                    return err(-1005);
                }
                a.third.put(type, new String[]{acc, nick(str(p, "extparam"), acc)});
                break;
            default:
                return err(-1004);
        }
        if (a.type == 0) {
            a.type = type;
        }
        return Json.write(ok("accid", a.id, "token", a.token));
    }

    private static String checkBind(Map<String, Object> p) {
        Account a = byName(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        return Json.write(ok("phone", a.phone, "email", a.email, "countrycode", phoneCountry.getOrDefault(a.phone, "")));
    }

    /** Resets a forgotten password with a code sent to the bound phone (type 5) or email (type 8). */
    private static String changePwd(Map<String, Object> p) {
        Account a = byName(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        String phone = str(p, "phone");
        String email = str(p, "email");
        String code = str(p, "code");
        if (!validPwd(str(p, "pwd"))) {
            return err(-1004);
        }
        if (!phone.isEmpty()) {
            if (!phone.equals(a.phone)) {
                return err(-1008);
            }
            if (!checkCode(phone, 5, code)) {
                return err(-1007);
            }
        } else if (!email.isEmpty()) {
            if (!email.equalsIgnoreCase(a.email)) {
                return err(-1008);
            }
            if (!checkCode(email, 8, code)) {
                return err(-1007);
            }
        } else {
            return err(-1004);
        }
        a.pwd = str(p, "pwd");
        a.token = newToken();
        return Json.write(ok("accid", a.id, "token", a.token));
    }

    private static String modifyPwd(Map<String, Object> p) {
        Account a = byName(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        if (!a.pwd.equals(str(p, "pwd"))) {
            return err(-1002);
        }
        if (!validPwd(str(p, "newpwd"))) {
            return err(-1004);
        }
        a.pwd = str(p, "newpwd");
        a.token = newToken();
        return Json.write(ok("accid", a.id, "token", a.token));
    }

    private static String bindEmail(Map<String, Object> p) {
        Account a = find(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        String email = str(p, "email");
        if (a.pwd.isEmpty() || !a.pwd.equals(str(p, "pwd"))) {
            return err(-1002);
        }
        if (!email.contains("@")) {
            return err(-1004);
        }
        Account other = byEmail(email);
        if (other != null && other != a) {
            return err(-1005);
        }
        if (!checkCode(email, 7, str(p, "code"))) {
            return err(-1007);
        }
        a.email = email;
        return Json.write(ok());
    }

    private static String checkRealName(Map<String, Object> p) {
        Account a = find(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        if (a.cardId.isEmpty()) {
            return Json.write(ok("cardid", ""));
        }
        return Json.write(ok("cardid", a.cardId, "pi", a.pi, "limit", new Json.Raw(limit(a))));
    }

    /** Code 17: a minor, while minors are forbidden (request "eighteen" or game config "eighteen"). */
    private static String addRealName(Map<String, Object> p) {
        Account a = find(str(p, "acc"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        String cardId = str(p, "cardid");
        String name = str(p, "name");
        int age = age(cardId);
        if (name.trim().isEmpty() || age < 0) {
            return err(-1012);
        }
        if (!a.cardId.isEmpty()) {
            return err(-1013);
        }
        if (age < 18 && ("true".equals(str(p, "eighteen")) || "1".equals(gameConfig.get("eighteen")))) {
            return err(17);
        }
        a.cardId = cardId;
        a.realName = name;
        a.pi = sha256(cardId + ":" + name).substring(0, 24);
        return Json.write(ok("cardid", a.cardId, "pi", a.pi, "limit", new Json.Raw(limit(a))));
    }

    /** Account deletion; a real-named account must give its card id and name again. */
    private static String deleteAccount(Map<String, Object> p) {
        Account a = byId(str(p, "accid"));
        if (a == null || a.deletedAt != 0) {
            return err(-1001);
        }
        if (a.token.isEmpty() || !a.token.equals(str(p, "token"))) {
            return err(-1006);
        }
        if (!a.cardId.isEmpty() && (!a.cardId.equalsIgnoreCase(str(p, "cardid")) || !a.realName.equals(str(p, "name")))) {
            return err(-1011);
        }
        a.deletedAt = now();
        a.token = "";
        return Json.write(ok());
    }

    private static String restoreAccount(Map<String, Object> p) {
        Account a = byId(str(p, "accid"));
        if (a == null) {
            return err(-1001);
        }
        if (a.deletedAt == 0) {
            return err(-1010);
        }
        a.deletedAt = 0;
        return Json.write(ok());
    }

    /** BI reports: accepted when they name the app and carry a device id. */
    private static String receiveBi(Map<String, Object> p) {
        Object context = p.get("context");
        Object deviceId = context instanceof Map ? ((Map<?, ?>) context).get("_deviceid") : null;
        boolean valid = !str(p, "appid").isEmpty() && deviceId != null && !String.valueOf(deviceId).isEmpty();
        return Json.obj("status", valid ? 0 : 1);
    }

    /** Verifies a purchase token issued by the billing stand-in; each order is accepted once. */
    private static String googlePay(Map<String, Object> p) {
        String orderId = str(p, "orderid");
        String productId = str(p, "productid");
        String token = str(p, "purchasetoken").isEmpty() ? str(p, "purchaseToken") : str(p, "purchasetoken");
        if (orderId.isEmpty()) {
            return err(-2003);
        }
        // the billing stand-in's token: its Play order id, ".", and a hash of that id and the product
        int dot = token.lastIndexOf('.');
        if (dot < 0 || !sha256(token.substring(0, dot) + ":" + productId + ":m2-billing-stand-in").equals(token.substring(dot + 1))) {
            return err(-2002);
        }
        if (!verifiedOrders.add(orderId)) {
            return err(-2001);
        }
        return Json.write(ok("orderid", orderId));
    }

    /** Play-time report (bt 1 start, 0 end) of a real-named player. */
    private static String playTime(Map<String, Object> p) {
        Account a = byId(str(p, "userid"));
        boolean known = a != null && !a.pi.isEmpty() && a.pi.equals(str(p, "pi"));
        return Json.obj("error_code", known ? 0 : 1, "msg", known ? "ok" : "unknown player");
    }

    /** The game server's fb2long: a long-lived Facebook token for the short one in param2. */
    private static String master(Map<String, Object> p) {
        if (!"fb2long".equals(str(p, "action"))) {
            return Json.obj("ret", "1", "msg", "unknown action");
        }
        String shortToken = str(p, "param2");
        if (shortToken.isEmpty()) {
            return Json.obj("ret", "2", "msg", "no access token");
        }
        String longToken = "LL" + sha256(str(p, "cid") + ":" + shortToken);
        return Json.obj("ret", "0", "data", Json.obj("access_token", longToken, "expires_in", 5184000));
    }

    /** FAQ pages: PAGE/LANG/COMPANY (feedback: feedback/USER/LANG/DEVICE). */
    private static String page(String rest) {
        String[] parts = rest.split("/");
        String title = html(parts[0]);
        StringBuilder sb = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h1>")
                .append(title).append("</h1>");
        for (int k = 1; k < parts.length; k++) {
            sb.append("<p>").append(html(parts[k])).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String html(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String limit(Account a) {
        int age = age(a.cardId);
        long now = now();
        if (age >= 18) {
            return Json.obj("curTime", now, "startTime", 0, "endTime", 0, "age", age, "oneLimit", 0, "monthLimit", 0, "monthMoney", 0);
        }
        LocalDate today = LocalDate.now();
        long start = today.atTime(cfg("minor_start_hour"), 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        long end = today.atTime(cfg("minor_end_hour"), 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        return Json.obj("curTime", now, "startTime", start, "endTime", end, "age", age,
                "oneLimit", cfg("minor_one_limit"), "monthLimit", cfg("minor_month_limit"), "monthMoney", cfg("minor_month_money"));
    }

    /** Age from an 18-character ID card number (birth date at 7-14), or -1 if it is not one. */
    private static int age(String cardId) {
        if (!cardId.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(cardId.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Account create(int type) {
        Account a = new Account(String.valueOf(nextId++), type);
        accounts.put(a.id, a);
        return a;
    }

    /** Accounts deleted longer than the period are gone. */
    private static boolean exists(Account a) {
        return a.deletedAt == 0 || now() - a.deletedAt <= DELETION_PERIOD;
    }

    private static Account byId(String id) {
        Account a = accounts.get(id);
        return a != null && exists(a) ? a : null;
    }

    private static Account byName(String name) {
        for (Account a : accounts.values()) {
            if (!name.isEmpty() && a.name.equalsIgnoreCase(name) && exists(a)) {
                return a;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && a.phone.equals(phone) && exists(a)) {
                return a;
            }
        }
        return null;
    }

    private static Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!email.isEmpty() && a.email.equalsIgnoreCase(email) && exists(a)) {
                return a;
            }
        }
        return null;
    }

    private static Account byThird(int type, String uid) {
        for (Account a : accounts.values()) {
            String[] t = a.third.get(type);
            if (t != null && t[0].equals(uid) && exists(a)) {
                return a;
            }
        }
        return null;
    }

    /** The client names an account by its name, phone, email or id. */
    private static Account find(String acc) {
        Account a = byName(acc);
        if (a == null) {
            a = byPhone(acc);
        }
        if (a == null) {
            a = byEmail(acc);
        }
        return a != null ? a : byId(acc);
    }

    private static boolean checkCode(String target, int type, String code) {
        String[] c = codes.get(target + "|" + type);
        return c != null && c[0].equals(code) && now() - Long.parseLong(c[1]) <= CODE_LIFETIME;
    }

    private static boolean validPwd(String pwd) {
        return pwd.length() >= 4 && pwd.length() <= 14 && !pwd.contains("%");
    }

    private static String nick(String extParam, String fallback) {
        Map<String, Object> ext = Json.parseObject(extParam);
        String name = str(ext, "username");
        if (name.isEmpty()) {
            name = str(ext, "email");
        }
        return name.isEmpty() ? fallback : name;
    }

    private static Map<String, Object> readBody(String raw) {
        String b = raw.trim();
        if (b.matches("([0-9a-fA-F]{2})+")) {
            b = unmask(b);
        }
        if (b.startsWith("{")) {
            return Json.parseObject(b);
        }
        Map<String, Object> form = new LinkedHashMap<>();
        for (String pair : b.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // The first value of a repeated field counts.
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Reverses M2Native.maskUp. */
    static String unmask(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int k = 0; k < out.length; k++) {
            out[k] = (byte) (Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16) ^ KEY.charAt(k % KEY.length()));
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map<String, Object> p, String k) {
        try {
            return (int) Double.parseDouble(str(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int cfg(String k) {
        return Integer.parseInt(gameConfig.get(k).trim());
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "ok");
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static String err(int code) {
        String msg;
        switch (code) {
            case -1001: msg = "account does not exist"; break;
            case -1002: msg = "wrong password"; break;
            case -1003: msg = "account name already taken"; break;
            case -1004: msg = "invalid parameters"; break;
            case -1005: msg = "already bound to another account"; break;
            case -1006: msg = "login expired"; break;
            case -1007: msg = "wrong or expired verification code"; break;
            case -1008: msg = "phone or email is not the bound one"; break;
            case -1009: msg = "account is deleted"; break;
            case -1010: msg = "account is not awaiting deletion"; break;
            case -1011: msg = "real name does not match"; break;
            case -1012: msg = "invalid name or ID card number"; break;
            case -1013: msg = "real name already registered"; break;
            case 17: msg = "minors may not play"; break;
            case -2001: msg = "order already verified"; break;
            case -2002: msg = "unknown purchase token"; break;
            case -2003: msg = "no order id"; break;
            default: msg = "error"; break;
        }
        return Json.obj("code", code, "msg", msg);
    }

    private static String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
