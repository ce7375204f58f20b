// Stand-in for the game's account and payment server: answers the SDK's request paths on 127.0.0.1.
package com.netease.mpay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps accounts (user id -> token; mail, mobile, guest and other services' accounts), orders and
 * QR codes in memory and computes each reply from the request. Paths are served under "/mpay", the
 * prefix ServerAddress.setServerUrl adds; a body is a form or, with its content type, JSON. Errors
 * come back with an HTTP error status and {"code", "reason"}: 1306 for an unknown user or a wrong
 * token, 1404 for an unknown order, 1400 for a missing or bad parameter, 1401 for a wrong password,
 * 1402 for a wrong SMS code, 1314 for an unknown guest password. Orders stay unpaid (status 0);
 * only {@link #setOrderStatus} (a test's own call) changes them.
 */
public class AccountServer {

    public static final int ORDER_UNPAID = 0;
    public static final int ORDER_PAID = 1;
    public static final int ORDER_FAILED = 2;

    private static final Pattern ORDER_JSON = Pattern.compile("/games/([^/]+)/orders/([^/]+)\\.json");
    private static final Pattern ONE_STEP = Pattern.compile("/api/payments/one_step_payment/games/([^/]+)/orders/([^/]+)/pay");
    private static final long QR_LIFETIME_MS = 120000;
    private static final Pattern LOGIN_METHODS = Pattern.compile("/games/([^/]+)/login_methods");
    private static final int[] LOGIN_TYPES = {7, 1, 2, 10, 3, 9, 19, 21, 23, 24, 18, 4, 5, 22, 25, 29, 17};
    private static final Pattern GUEST_LOGIN = Pattern.compile("/games/([^/]+)/devices/([^/]+)/users/guest");
    private static final Pattern URS_COOKIE_LOGIN = Pattern.compile("/games/([^/]+)/devices/([^/]+)/users/by_urs_cookie");
    private static final Pattern OAUTH_LOGIN = Pattern.compile("/games/([^/]+)/devices/([^/]+)/users/by_oauth/(weibo|google)");
    private static final Pattern ORDER_PAY_METHOD = Pattern.compile("/games/([^/]+)/orders/([^/]+)/payments/(unionpay|channel|epay|epay/password_free|bridge|douyin|qrcode)");
    private static final Pattern ORDER_PAGE = Pattern.compile("/games/([^/]+)/orders/([^/]+)/(init|ecard|sign_status|sign_methods|sign_confirm)");
    private static final Pattern GAME_PATH = Pattern.compile("/games/([^/]+)/(deposit_orders|qrcode_pay|checkstand/callback|sign_qrcode|sign_qrcode/[^/]+/status|sign_methods/[^/]+/sign_url|sign_status|sign_methods)");
    private static final Pattern WEB_PAGE_LOGIN = Pattern.compile("/games/([^/]+)/devices/([^/]+)/users/by_(oauth2|web)");
    private static final Pattern AUTH_CODE_LOGIN = Pattern.compile("/games/([^/]+)/devices/([^/]+)/users/by_auth_code");
    private static final Pattern DASHEN_AUTH = Pattern.compile("/games/([^/]+)/devices/([^/]+)/dashen/auth");
    private static final Pattern ORDER_PAYMENT = Pattern.compile("/games/([^/]+)/orders/([^/]+)/payments(/ecard|/epay/one_step_payment)?");

    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> realnames = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> qrCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, String> externalUsers = new ConcurrentHashMap<>();
    private final Map<String, String[]> passwords = new ConcurrentHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger();
    private final Map<String, String[]> smsChecks = new ConcurrentHashMap<>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mobileUsers = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final Map<String, String> guestPasswords = new ConcurrentHashMap<>();
    private final Map<String, LoginQr> loginQrCodes = new ConcurrentHashMap<>();
    private final Map<String, String> deviceData = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mobileLinks = new ConcurrentHashMap<>();
    private final Map<String, String> mobileAuths = new ConcurrentHashMap<>();
    private final Map<String, Boolean> securityVerified = new ConcurrentHashMap<>();
    private final AtomicInteger userInfoVersion = new AtomicInteger(1);
    private final Map<String, String[]> ursDevices = new ConcurrentHashMap<>();
    private final Set<String> qrLoginGames = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<String>> realnameOptions = new ConcurrentHashMap<>();
    private final Set<String> faceUsers = ConcurrentHashMap.newKeySet();
    private final Map<String, String> faceSessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> payStyles = new ConcurrentHashMap<>();
    private final Set<String> mobile2Games = ConcurrentHashMap.newKeySet();
    private final Set<String> onePassGames = ConcurrentHashMap.newKeySet();
    private final Set<String> guestRecoveryGames = ConcurrentHashMap.newKeySet();
    private final Map<String, String> relatedAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> verifiedChecks = new ConcurrentHashMap<>();
    private final Map<String, String> loginSteps = new ConcurrentHashMap<>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> signedMethods = new ConcurrentHashMap<>();
    /** Codes that another device shows for a scan: a login code's source, or a pay code's order. */
    private final Map<String, String> scanSources = new ConcurrentHashMap<>();
    private final Map<String, String> payCodes = new ConcurrentHashMap<>();
    /** Index pay: an index (the id of the order it placed) and its data, Base64 of the order's JSON. */
    private final Map<String, String> indexes = new ConcurrentHashMap<>();
    private final Map<String, String> ursProducts = new ConcurrentHashMap<>();

    static class Order {
        final String gameId;
        final String userId;
        int status = ORDER_UNPAID;
        int reportedStatus;
        int qrcodeStatus;
        /** A deposit's points, added to the account's balance once paid (0 for a game's order). */
        int amount;

        Order(String gameId, String userId) {
            this.gameId = gameId;
            this.userId = userId;
        }
    }

    /**
     * A QR login code shown on a device: 0 waiting, 2 confirmed by a phone (then loginCode logs its
     * account in); a code left waiting for QR_LIFETIME_MS expires.
     */
    static class LoginQr {
        final String code;
        long created = System.nanoTime();
        int status;
        String loginCode;

        LoginQr(String code) {
            this.code = code;
        }

        boolean expired() {
            return status != 2 && System.nanoTime() - created > QR_LIFETIME_MS * 1000000L;
        }
    }

    static class Fault extends Exception {
        final int httpStatus;
        final int code;

        Fault(int httpStatus, int code, String reason) {
            super(reason);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    public AccountServer() throws IOException {
        this(0);
    }

    /** A server on the given port of this machine (0: any free port). */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mpay/", this::handle);
    }

    private static AccountServer running;

    /** The run harness's server (`call AccountServer.serve PORT`): starts one on this machine, returns its URL. */
    public static String serve(int port) throws IOException {
        running = new AccountServer(port).start();
        return running.getUrl();
    }

    /** Offers QR code login to a game on the harness's server (before `sdk init`). */
    public static String allowQrLogin(String gameId) {
        running.enableQrLogin(gameId);
        return gameId;
    }

    /** The mail account's owner scans and confirms the newest QR login code on the harness's server; returns the code. */
    public static String confirmQr(String username) {
        String[] account = running.passwords.get(username);
        return running.confirmLoginQr(account == null ? username : account[0]);
    }

    /** The newest QR login code still waiting on the harness's server runs out of time; returns it. */
    public static String expireQr() {
        return running.expireLoginQr();
    }

    /** Gives a game its product id at the mail account service on the harness's server. */
    public static String ursProduct(String gameId, String pid) {
        running.setUrsProduct(gameId, pid);
        return pid;
    }

    /** The game's product id at the mail account service (the game's setting there). */
    public void setUrsProduct(String gameId, String pid) {
        ursProducts.put(gameId, pid);
    }

    /** Opens a mail/password account on the harness's server; returns its user id. */
    public static String register(String username, String password) {
        return running.addPasswordAccount(username, password);
    }

    /** Sets a game's checkstand style on the harness's server (before `sdk init`): 1 classic, 2 second, 3 new. */
    public static String payStyle(String gameId, int style) {
        running.setPayStyle(gameId, style);
        return gameId;
    }

    /** The checkstand style the game's config names: 1 the classic one, 2 the second, 3 the new one. */
    public void setPayStyle(String gameId, int style) {
        payStyles.put(gameId, style);
    }

    /** The game server places an unpaid order of the user on the harness's server; returns the order id. */
    public static String placeOrder(String gameId, String userId) {
        return running.createOrder(gameId, userId);
    }

    /** Another device (SOURCE) shows a QR login code of the game; returns the text its code holds. */
    public static String loginCode(String gameId, String source) {
        return running.showLoginCode(gameId, source);
    }

    /** Another device shows a code to pay an order of the harness's server by scanning; returns its text. */
    public static String payCode(String orderId) {
        return running.showPayCode(orderId);
    }

    /** Another device indexes an order of the user for index pay; returns the text of its index code. */
    public static String indexCode(String gameId, String userId, String productId) {
        return running.showIndexCode(gameId, userId, productId);
    }

    /** The user signs an auto-renewal with a method on the harness's server (`call AccountServer.sign USER METHOD`). */
    public static String sign(String userId, String method) {
        running.setSigned(userId, method);
        return userId;
    }

    /** The user signs an auto-renewal with a method (e.g. alipay), as a test's own call. */
    public void setSigned(String userId, String method) {
        signedMethods.computeIfAbsent(userId, u -> ConcurrentHashMap.newKeySet()).add(method);
    }

    /** Sets an order's status on the harness's server (0 unpaid, 1 paid, 2 failed), as a test's own call. */
    public static String setStatus(String orderId, int status) {
        running.setOrderStatus(orderId, status);
        return orderId;
    }

    /** Offers one-pass (carrier) login to a game on the harness's server (before `sdk login`). */
    public static String allowOnePass(String gameId) {
        running.enableOnePass(gameId);
        return gameId;
    }

    /** Backs up a game's logins and offers its guests the recovery from the shared-media backup (before `sdk init`). */
    public static String allowGuestRecovery(String gameId) {
        running.enableGuestRecovery(gameId);
        return gameId;
    }

    /** Offers the two-page mobile login (type 14) to a game on the harness's server (before `sdk init`). */
    public static String allowMobile2Login(String gameId) {
        running.enableMobile2Login(gameId);
        return gameId;
    }

    /** Relates a mail account of the harness's server to a mobile number; returns the account's user id. */
    public static String relateMobile(String username, String mobile) {
        return running.relateMobileAccount(username, mobile);
    }

    /** Asks a step of an account's next login on the harness's server (see {@link #addLoginStep}); returns its user id. */
    public static String requireStep(String account, String step) {
        return running.addLoginStep(account, step);
    }

    /** A mail account of the harness's server has its real name and id number on file; returns its user id. */
    public static String setRealname(String username, String name, String idNum) {
        return running.addRealname(username, name, idNum);
    }

    /** A mail account has its real name and id number on file; returns its user id, or null for an unknown one or id. */
    public String addRealname(String username, String name, String idNum) {
        String[] account = passwords.get(username);
        if (account == null) {
            return null;
        }
        try {
            realname(account[0], name, idNum);
            return account[0];
        } catch (Fault | JSONException e) {
            return null;
        }
    }

    /** A game's real-name form offers another way to verify on the harness's server (before `sdk init`): alipay or gm. */
    public static String offerRealname(String gameId, String option) {
        running.addRealnameOption(gameId, option);
        return gameId;
    }

    /** A game's real-name form offers another way to verify: "alipay" (Alipay's identity check) or "gm" (customer service). */
    public void addRealnameOption(String gameId, String option) {
        realnameOptions.computeIfAbsent(gameId, g -> ConcurrentHashMap.newKeySet()).add(option);
    }

    /** A mail account of the harness's server must pass a face check with its real-name form; returns its user id. */
    public static String requireFace(String username) {
        return running.addFaceCheck(username);
    }

    /** The account's real-name check asks for a face check (a face token the server issued) first; returns its user id. */
    public String addFaceCheck(String username) {
        String[] account = passwords.get(username);
        if (account != null) {
            faceUsers.add(account[0]);
        }
        return account == null ? null : account[0];
    }

    /** The last SMS code the harness's server sent to a mobile number, or null. */
    public static String sentCode(String mobile) {
        return running.getSentCode(mobile);
    }

    public AccountServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to hand to ServerAddress.setServerUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Opens an account and returns its token. */
    public String addAccount(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(userId, token);
        return token;
    }

    /** Opens a mail account with a password; returns its user id. */
    public String addPasswordAccount(String username, String password) {
        String userId = "user" + nextUser.incrementAndGet();
        addAccount(userId);
        passwords.put(username, new String[] {userId, md5(password)});
        return userId;
    }

    /**
     * Relates a mail account to a mobile number: a login with the number's SMS code offers it
     * (accounts related to the mobile). Returns the account's user id, or null for an unknown one.
     */
    public String relateMobileAccount(String username, String mobile) {
        String[] account = passwords.get(username);
        if (account == null) {
            return null;
        }
        relatedAccounts.put(mobile, username);
        return account[0];
    }

    /**
     * The account's next login (a mail account by name, a mobile one by number) is answered with a
     * step to take after it: "set_pass" (set a password, may be skipped) or "guide" (the security
     * guide). Returns the account's user id, or null for an unknown account.
     */
    public String addLoginStep(String account, String step) {
        String userId = passwords.containsKey(account) ? passwords.get(account)[0] : mobileUsers.get(account);
        if (userId != null) {
            loginSteps.put(userId, step);
        }
        return userId;
    }

    /** The game offers one-pass (carrier) login. */
    public void enableOnePass(String gameId) {
        onePassGames.add(gameId);
    }

    /** The game backs up its logins and its guest in a shared picture, and the user center offers guests the recovery from it. */
    public void enableGuestRecovery(String gameId) {
        guestRecoveryGames.add(gameId);
    }

    /** The game's login page offers the two-page mobile login (type 14) first. */
    public void enableMobile2Login(String gameId) {
        mobile2Games.add(gameId);
    }

    /** The game's login page offers QR code login. */
    public void enableQrLogin(String gameId) {
        qrLoginGames.add(gameId);
    }

    /**
     * A phone logged in as the user confirms the newest QR login code still waiting; returns the
     * code, or null when no code waits or the user is unknown.
     */
    public String confirmLoginQr(String userId) {
        LoginQr newest = newestWaitingQr();
        if (newest == null || newest.expired() || !tokens.containsKey(userId)) {
            return null;
        }
        newest.loginCode = ticket(userId);
        newest.status = 2;
        return newest.code;
    }

    /** The newest QR login code still waiting runs out of time; returns it, or null when none waits. */
    public String expireLoginQr() {
        LoginQr newest = newestWaitingQr();
        if (newest == null) {
            return null;
        }
        newest.created -= QR_LIFETIME_MS * 1000000L;
        return newest.code;
    }

    private LoginQr newestWaitingQr() {
        LoginQr newest = null;
        for (LoginQr qr : loginQrCodes.values()) {
            if (qr.status != 2 && (newest == null || qr.created > newest.created)) {
                newest = qr;
            }
        }
        return newest;
    }

    /** Sets the password that finds a guest account from another device. */
    public void setGuestPassword(String userId, String password) {
        guestPasswords.put(password, userId);
    }

    /** The last SMS code sent to a mobile number (what its owner reads on the phone), or null. */
    public String getSentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    /** Places an unpaid order of the user and returns its id. */
    public String createOrder(String gameId, String userId) {
        String orderId = "o" + (orders.size() + 1);
        orders.put(orderId, new Order(gameId, userId));
        return orderId;
    }

    public void setOrderStatus(String orderId, int status) {
        orders.get(orderId).status = status;
    }

    /** A waiting QR login code that another device (source) shows; returns the URL its image holds. */
    public String showLoginCode(String gameId, String source) {
        LoginQr qr = new LoginQr(String.format("%08d", random.nextInt(100000000)));
        loginQrCodes.put(UUID.randomUUID().toString(), qr);
        scanSources.put(qr.code, source);
        return scanUrl(gameId, qr.code);
    }

    /** The status of a QR login code (0 waiting, 2 confirmed by a phone), or null for an unknown one. */
    public Integer loginCodeStatus(String code) {
        for (LoginQr qr : loginQrCodes.values()) {
            if (qr.code.equals(code)) {
                return qr.status;
            }
        }
        return null;
    }

    /** A code to pay an order by scanning; returns its URL, or null for an unknown order. */
    public String showPayCode(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return null;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        payCodes.put(code, orderId);
        return scanUrl(order.gameId, code);
    }

    /** An index of a new order of the user for one product; returns the index code (its query URL with the data's MD5). */
    public String showIndexCode(String gameId, String userId, String productId) {
        String data = Base64.getEncoder().encodeToString(("{\"uid\":\"" + userId + "\",\"pid\":\"" + productId
                + "\",\"count\":1}").getBytes(StandardCharsets.UTF_8));
        String index = createOrder(gameId, userId);
        indexes.put(index, data);
        return getUrl() + "/mpay/api/index/query?index=" + index + "&md5=" + md5(data);
    }

    private String scanUrl(String gameId, String code) {
        return getUrl() + "/mpay/api/qrcode/scan?game_id=" + gameId + "&code=" + code;
    }

    /** A login QR code of the given status (0 new, 1 scanned, 2 confirmed). */
    public String addQrCode(int status) {
        String uuid = UUID.randomUUID().toString();
        qrCodes.put(uuid, status);
        return uuid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/mpay".length());
            String form = "POST".equals(exchange.getRequestMethod())
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            reply = answer(path, type != null && type.startsWith("application/json") ? parseJson(form) : parse(form));
        } catch (Fault f) {
            httpStatus = f.httpStatus;
            reply = new JSONObject();
            try {
                reply.put("code", f.code).put("reason", f.getMessage());
            } catch (JSONException ignored) {
            }
        } catch (JSONException e) {
            httpStatus = 500;
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Map<String, String> parseJson(String body) throws JSONException {
        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject(body);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
        return params;
    }

    private JSONObject answer(String path, Map<String, String> p) throws Fault, JSONException {
        Matcher m;
        if ((m = ORDER_JSON.matcher(path)).matches()) {
            return orderReply(order(m.group(1), m.group(2), null, p.get("token")));
        }
        if ((m = ONE_STEP.matcher(path)).matches()) {
            Order order = order(m.group(1), m.group(2), null, p.get("token"));
            require(p, "device_id", "pay_method");
            return orderReply(order);
        }
        if ((m = LOGIN_METHODS.matcher(path)).matches()) {
            JSONObject reply = config(m.group(1));
            reply.getJSONObject("config").put("skip_login_page", qrLoginGames.contains(m.group(1)))
                    .put("forum_url", getUrl() + "/mpay/games/" + m.group(1) + "/forum");
            int payStyle = payStyles.getOrDefault(m.group(1), 1);
            reply.getJSONObject("config").put("pay_style2_enabled", payStyle == 2).put("pay_ui_style", payStyle == 3 ? 1 : 0);
            reply.put("one_pass", onePassGames.contains(m.group(1)) ? 1 : 0).getJSONObject("common_config").put("one_pass", onePassTerms())
                    .put("realname_options", new JSONArray(realnameOptions.getOrDefault(m.group(1), Set.of())))
                    .put("realname_notice", getUrl() + "/mpay/games/" + m.group(1) + "/realname_notice")
                    .put("service_urs_appeal", getUrl() + "/mpay/games/" + m.group(1) + "/urs_appeal")
                    .put("service_yd_appeal", getUrl() + "/mpay/games/" + m.group(1) + "/yd_appeal");
            boolean recovery = guestRecoveryGames.contains(m.group(1));
            reply.getJSONObject("config").put("restore_enabled", recovery).put("recovery_guest_enabled", recovery);
            for (int i = 0; recovery && i < reply.getJSONArray("login_methods").length(); i++) {
                JSONObject method = reply.getJSONArray("login_methods").getJSONObject(i);
                method.put("guest_photo", method.getInt("login_type") == 2);
            }
            if (mobile2Games.contains(m.group(1))) {
                // the two-page mobile login takes the mobile login's place on the login page
                for (int i = 0; i < reply.getJSONArray("login_methods").length(); i++) {
                    JSONObject method = reply.getJSONArray("login_methods").getJSONObject(i);
                    method.put("visible", method.getBoolean("visible") && method.getInt("login_type") != 7);
                }
                reply.getJSONArray("login_methods").put(new JSONObject().put("login_type", 14).put("enabled", true)
                        .put("visible", true).put("bind_enabled", true).put("mobile_enabled", true));
            }
            return reply;
        }
        if ((m = GUEST_LOGIN.matcher(path)).matches()) {
            return guestLogin(m.group(1) + "/" + m.group(2), p.get("password"));
        }
        if ((m = URS_COOKIE_LOGIN.matcher(path)).matches()) {
            require(p, "bundle_id");
            return externalLogin("urs", 1, require(p, "urs_cookie"), p);
        }
        if ((m = OAUTH_LOGIN.matcher(path)).matches()) {
            if ("google".equals(m.group(3))) {
                return externalLogin("google", 5, require(p, "id_token"), p);
            }
            require(p, "ext_access_token");
            return externalLogin("weibo", 3, require(p, "ext_user_id"), p);
        }
        if ((m = ORDER_PAY_METHOD.matcher(path)).matches()) {
            return payMethod(m.group(1), m.group(2), m.group(3), p);
        }
        if ((m = ORDER_PAGE.matcher(path)).matches()) {
            Order order = order(m.group(1), m.group(2), p.get("id"), p.get("token"));
            switch (m.group(3)) {
                case "init":
                    return orderInit(m.group(2));
                case "ecard":
                    return new JSONObject().put("balance", 0).put("balance_text", "0");
                case "sign_status":
                    return new JSONObject().put("signed", signedMethods.containsKey(order.userId))
                            .put("order", orderInit(m.group(2)).put("status", order.status));
                case "sign_methods":
                    return signMethods();
                default:
                    return new JSONObject();
            }
        }
        if ((m = GAME_PATH.matcher(path)).matches()) {
            return gamePath(m.group(1), m.group(2), p);
        }
        if ((m = WEB_PAGE_LOGIN.matcher(path)).matches()) {
            require(p, "device_id", "params");
            return externalLogin(m.group(3), 0, require(p, "account"), p);
        }
        if ((m = AUTH_CODE_LOGIN.matcher(path)).matches()) {
            require(p, "channel");
            return externalLogin("auth_code", 23, require(p, "code"), p);
        }
        if ((m = DASHEN_AUTH.matcher(path)).matches()) {
            return new JSONObject().put("auth_data", ticket(m.group(1) + "/" + m.group(2)));
        }
        if ((m = ORDER_PAYMENT.matcher(path)).matches()) {
            Order order = order(m.group(1), m.group(2), p.get("id"), p.get("token"));
            if ("/epay/one_step_payment".equals(m.group(3))) {
                return new JSONObject().put("epay_params", walletParams(order.userId).put("epayClientId", "stand-in")
                        .put("clientOrderId", m.group(2)));
            }
            if (m.group(3) == null) {
                return new JSONObject().put("order", new JSONObject().put("alipay_params", "order_id=" + m.group(2)));
            }
            return orderReply(order);
        }
        switch (path) {
            case "/api/qrcode/query": {
                Integer status = qrCodes.get(require(p, "game_id", "uuid"));
                if (status == null) {
                    throw new Fault(404, 1404, "QR code not found");
                }
                JSONObject reply = new JSONObject().put("qrcode", new JSONObject().put("status", status));
                if (status == 2) {
                    reply.put("login_info", new JSONObject().put("code", p.get("uuid")).put("src_client_type", 1)
                            .put("login_channel", "netease"));
                }
                return reply;
            }
            case "/api/qrcode/query_external": {
                Order order = orders.get(require(p, "game_id", "uid", "order_id"));
                if (order == null || !order.userId.equals(p.get("uid"))) {
                    throw new Fault(404, 1404, "order not found");
                }
                if (p.containsKey("curr_status") && !p.get("curr_status").matches("[01]")) {
                    throw new Fault(400, 1400, "bad parameter: curr_status");
                }
                return new JSONObject().put("qrcode", new JSONObject().put("status", order.qrcodeStatus))
                        .put("order", new JSONObject().put("status", order.status + 1).put("sn", p.get("order_id")));
            }
            case "/api/qrcode/scan": {
                String gameId = require(p, "game_id");
                String code = require(p, "code");
                JSONObject info = new JSONObject().put("game_name", gameId);
                Order order = payCodes.containsKey(code) ? orders.get(payCodes.get(code)) : null;
                if (order != null && order.gameId.equals(gameId)) {
                    return info.put("source_name", "web").put("auth_type", "pay").put("order_info", payCodes.get(code))
                            .put("account", new JSONObject().put("type", guests.containsValue(order.userId) ? 2 : 1)
                                    .put("uid", order.userId));
                }
                LoginQr qr = null;
                for (LoginQr candidate : loginQrCodes.values()) {
                    qr = candidate.code.equals(code) ? candidate : qr;
                }
                if (qr == null || qr.expired() || !scanSources.containsKey(code)) {
                    throw new Fault(404, 1404, "QR code not found");
                }
                return info.put("source_name", scanSources.get(code)).put("auth_type", "qrcode_login");
            }
            case "/api/index/create": {
                String data = require(p, "game_id", "data");
                if (!md5(data).equalsIgnoreCase(require(p, "md5"))) {
                    return new JSONObject().put("code", 400).put("err", "md5 mismatch");
                }
                String userId = new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).optString("uid");
                if (!tokens.containsKey(userId)) {
                    return new JSONObject().put("code", 404).put("err", "unknown user");
                }
                String index = createOrder(p.get("game_id"), userId);
                indexes.put(index, data);
                return new JSONObject().put("code", 200).put("index", index);
            }
            case "/api/index/query": {
                String data = indexes.get(require(p, "index"));
                return data == null ? new JSONObject().put("code", 404).put("err", "index not found")
                        : new JSONObject().put("code", 200).put("data", data);
            }
            case "/api/qrcode/external_pay_callback": {
                Order order = orders.get(require(p, "uid", "order_id", "status"));
                if (order == null || !order.userId.equals(p.get("uid"))) {
                    throw new Fault(404, 1404, "order not found");
                }
                order.reportedStatus = Integer.parseInt(p.get("status"));
                return new JSONObject();
            }
            case "/api/user/realname/ticket":
                account(p);
                require(p, "purpose");
                return new JSONObject().put("ticket", ticket(p.get("user_id")));
            case "/api/users/realname/verify":
            case "/api/users/realname/update_by_token":
                account(p);
                return realname(p.get("user_id"), require(p, "realname"), require(p, "id_num"));
            case "/api/users/realname/get_face_token":
                account(p);
                require(p, "scene");
                return new JSONObject().put("face_token", ticket(p.get("user_id")));
            case "/api/users/realname/verify_by_alipay": {
                account(p);
                Matcher identity = Pattern.compile("alipay:(\\d{17}[\\dXx]):(.+)").matcher(require(p, "app_id", "auth_code"));
                if (!identity.matches()) {
                    throw new Fault(400, 1400, "Alipay did not confirm an identity.");
                }
                String idNum = identity.group(1);
                return realname(p.get("user_id"), identity.group(2), idNum).put("mask_realname", mask(identity.group(2))).put("id_region", "CN")
                        .put("mask_id_num", idNum.charAt(0) + "*".repeat(16) + idNum.charAt(17)).put("verify_ticket", ticket(p.get("user_id")));
            }
            case "/api/users/realname/verify_by_face": {
                account(p);
                String data = require(p, "ocr_national_hash", "ocr_national_data");
                String userId = p.get("user_id");
                if (faceUsers.contains(userId) && p.get("face_data") == null) {
                    String session = UUID.randomUUID().toString();
                    faceSessions.put(session, userId);
                    return new JSONObject().put("need_face", true).put("session_id", session).put("face_id", "face-" + session);
                }
                if (faceUsers.contains(userId) && (!userId.equals(faceSessions.remove(require(p, "face_id", "session_id")))
                        || !userId.equals(tickets.remove(p.get("face_data"))))) {
                    throw new Fault(400, 1400, "The face check did not pass.");
                }
                if (!sha256(data).equals(p.get("ocr_national_hash"))) {
                    throw new Fault(400, 1400, "identity data does not match its hash");
                }
                JSONObject identity = new JSONObject(data);
                if (identity.optString("realname").isEmpty()) {
                    throw new Fault(400, 1400, "missing realname");
                }
                boolean first = !realnames.containsKey(p.get("user_id"));
                return realname(p.get("user_id"), identity.getString("realname"), identity.optString("id_num"))
                        .put("need_congratulation", first);
            }
            case "/api/users/realname/confirm_realname": {
                account(p);
                Map<String, String> known = realnames.get(p.get("user_id"));
                return new JSONObject().put("alert_message", known == null ? "No real name on file." : "Real name on file: " + mask(known.get("realname")));
            }
            case "/api/users/get_urs_login_ticket_by_token":
            case "/api/users/get_urs_ticket_by_token":
                account(p);
                return new JSONObject().put("ticket", ticket(p.get("user_id")));
            case "/api/users/login/urs_preauth_token":
                require(p, "game_id", "device_id");
                return new JSONObject().put("access_token", ticket(p.get("device_id")));
            case "/api/users/login/mobile/get_sms2": {
                account(p);
                String mobile = accountMobile(p.get("user_id"));
                if (mobile == null) {
                    throw new Fault(400, 1400, "no mobile for this account");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(p.get("user_id"), code);
                sentCodes.put(mobile, code);
                return new JSONObject();
            }
            case "/api/users/login/mobile/sms": {
                account(p);
                String userId = p.get("user_id");
                if (!require(p, "captcha").equals(verifyCodes.get(userId))) {
                    throw new Fault(400, 1402, "Wrong or expired verification code.");
                }
                verifyCodes.remove(userId);
                String name = mobileOf(userId);
                for (Map.Entry<String, String[]> e : passwords.entrySet()) {
                    name = e.getValue()[0].equals(userId) ? e.getKey() : name;
                }
                JSONObject reply = userReply(userId, name != null && name.contains("@") ? 1 : 7, false);
                reply.getJSONObject("user").put("account", name);
                return reply;
            }
            case "/api/users/login/refresh_ticket":
                account(p);
                require(p, "device_id", "type");
                return new JSONObject().put("ticket", ticket(p.get("user_id")));
            case "/api/users/login/mobile/resend": {
                require(p, "device_id", "type");
                String[] check = smsChecks.get(require(p, "verify_token"));
                if (check == null) {
                    throw new Fault(400, 1402, "Wrong or expired verification code.");
                }
                check[1] = String.format("%06d", random.nextInt(1000000));
                sentCodes.put(check[0], check[1]);
                return new JSONObject();
            }
            case "/api/users/status": {
                account(p);
                Map<String, String> record = realnames.get(p.get("user_id"));
                switch (require(p, "type")) {
                    case "balance":
                        return new JSONObject().put("balance", balance(p.get("user_id")));
                    case "realname":
                    case "confirm_realname":
                        return new JSONObject().put("status", record == null ? 0 : 1).put("realname_verified", record != null)
                                .put("payment_allowed", record == null || !Boolean.parseBoolean(record.get("minor")));
                    case "related_login":
                        return new JSONObject().put("mobile_linked", mobileUsers.containsValue(p.get("user_id")));
                    default:
                        throw new Fault(400, 1400, "bad parameter: type");
                }
            }
            case "/api/users/login/password": {
                String username = require(p, "device_id", "username");
                String[] account = passwords.get(username);
                if (account == null || !account[1].equals(p.get("password"))) {
                    throw new Fault(400, 1401, "Wrong account or password.");
                }
                return withStep(new JSONObject().put("user", new JSONObject().put("id", account[0]).put("token", tokens.get(account[0]))
                        .put("account", username).put("login_type", 1)));
            }
            case "/api/users/login/token": {
                account(p);
                String userId = p.get("user_id");
                int loginType;
                try {
                    loginType = p.containsKey("login_type") ? Integer.parseInt(p.get("login_type")) : "1".equals(p.get("guest")) ? 2 : 0;
                } catch (NumberFormatException e) {
                    throw new Fault(400, 1400, "bad parameter: login_type");
                }
                return userReply(userId, loginType, false);
            }
            case "/api/users/login/mobile/check": {
                String mobile = require(p, "device_id", "mobile");
                if (!mobile.matches("1\\d{10}")) {
                    throw new Fault(400, 1400, "invalid mobile number");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                String verifyToken = UUID.randomUUID().toString();
                smsChecks.put(verifyToken, new String[] {mobile, code});
                sentCodes.put(mobile, code);
                boolean registered = mobileUsers.containsKey(mobile);
                return new JSONObject().put("verify_token", verifyToken).put("registered", registered)
                        .put("rule_agreed", registered).put("mobile", mobile).put("page", 1);
            }
            case "/api/users/login/mobile/verify": {
                if (p.get("sms_code") == null && tickets.containsKey(require(p, "device_id", "verify_token"))) {
                    String owner = tickets.remove(p.get("verify_token"));
                    String mobile = mobileOf(owner);
                    JSONObject reply = userReply(owner, mobile == null ? 0 : 7, false);
                    reply.getJSONObject("user").put("account", mobile);
                    return withStep(reply);
                }
                String verifiedMobile = verifiedChecks.get(require(p, "device_id", "verify_token"));
                if (verifiedMobile != null) {
                    return relatedLogin(verifiedMobile, p.get("sms_code"));
                }
                String[] check = smsChecks.get(p.get("verify_token"));
                if (check == null || !check[1].equals(p.get("sms_code"))) {
                    throw new Fault(400, 1402, "Wrong or expired verification code.");
                }
                smsChecks.remove(p.get("verify_token"));
                String userId = mobileUsers.get(check[0]);
                boolean isNew = userId == null;
                if (isNew) {
                    userId = "user" + nextUser.incrementAndGet();
                    addAccount(userId);
                    mobileUsers.put(check[0], userId);
                }
                securityVerified.put(userId, true);
                return new JSONObject().put("user", new JSONObject().put("id", userId).put("token", tokens.get(userId))
                        .put("account", check[0]).put("login_type", 7).put("is_new_user", isNew));
            }
            case "/api/users/login/yixin":
                return externalLogin("yixin", 19, require(p, "device_id", "ext_access_token"), p);
            case "/api/users/login/facebook":
                require(p, "device_id", "app_id", "ext_access_token");
                return externalLogin("facebook", 4, require(p, "ext_user_id"), p);
            case "/api/users/login/qq":
                require(p, "device_id", "ext_access_token");
                return externalLogin("qq", 10, require(p, "ext_user_id"), p);
            case "/api/users/login/ticket/check": {
                String owner = tickets.get(require(p, "device_id", "ticket"));
                if (owner == null) {
                    throw new Fault(400, 1400, "invalid ticket");
                }
                return new JSONObject().put("user_id", owner);
            }
            case "/api/users/login/app_token": {
                if (p.get("code") == null && p.get("app_id") != null) {
                    return externalLogin("app_token", 0, require(p, "device_id", "app_id"), p);
                }
                String code = require(p, "device_id", "code");
                if (p.get("app_id") != null) {
                    return externalLogin("app:" + p.get("app_id"), 0, code, p);
                }
                String owner = tickets.remove(code);
                if (owner == null) {
                    throw new Fault(400, 1400, "invalid code");
                }
                JSONObject reply = userReply(owner, 0, false);
                for (LoginQr qr : loginQrCodes.values()) {
                    if (code.equals(qr.loginCode)) {
                        reply.put("extra_unisdk_data", unisdkData(owner));
                    }
                }
                return reply;
            }
            case "/api/users/login/cloud": {
                String account = require(p, "device_id", "account");
                String[] known = passwords.get(account);
                if (known == null || !known[1].equals(md5(require(p, "password")))) {
                    throw new Fault(400, 1401, "Wrong account or password.");
                }
                return userReply(known[0], 1, false);
            }
            case "/api/users/login/extra":
                require(p, "game_id", "device_id", "token");
                return externalLogin("extra:" + require(p, "app_id"), 0, require(p, "account"), p);
            case "/api/users/login/migrate": {
                require(p, "device_id");
                String owner = p.get("ticket") == null ? null : tickets.remove(p.get("ticket"));
                if (owner != null) {
                    return userReply(owner, 0, false);
                }
                return externalLogin("migrate:" + require(p, "migrate_channel"), 0, require(p, "migrate_ticket"), p);
            }
            case "/api/users/login/device":
                require(p, "device_id");
                if (p.get("channel_type") != null) {
                    String account = p.get("account") != null ? p.get("account") : require(p, "migrate_ticket");
                    return externalLogin("device:" + p.get("channel_type"), 21, account, p);
                }
                require(p, "game_id", "bundle_id");
                return externalLogin("device", 0, require(p, "token"), p);
            case "/api/users/login/switch": {
                String verifyToken = require(p, "game_id", "device_id", "account");
                String[] check = smsChecks.get(verifyToken);
                if (check == null || !check[1].equals(p.get("app_id"))) {
                    throw new Fault(400, 1402, "Wrong or expired verification code.");
                }
                smsChecks.remove(verifyToken);
                verifiedChecks.put(verifyToken, check[0]);
                String userId = mobileUsers.get(check[0]);
                if (userId == null) {
                    userId = "user" + nextUser.incrementAndGet();
                    addAccount(userId);
                    mobileUsers.put(check[0], userId);
                }
                securityVerified.put(userId, true);
                JSONObject reply = new JSONObject().put("ticket", ticket(userId)).put("accounts", new JSONArray());
                String related = relatedAccounts.get(check[0]);
                if (related != null && !"1".equals(p.get("confirmed"))) {
                    reply.put("account_id", passwords.get(related)[0]).put("account_name", related)
                            .put("accounts", new JSONArray().put(related));
                }
                return reply;
            }
            case "/api/users/login/one_pass": {
                String accessToken = require(p, "game_id", "device_id", "app_key", "token", "access_token");
                Matcher carrier = Pattern.compile("carrier:(1\\d{10}):.+").matcher(accessToken);
                if (!carrier.matches()) {
                    throw new Fault(400, 1400, "bad parameter: access_token");
                }
                String mobile = carrier.group(1);
                String userId = mobileUsers.get(mobile);
                if (userId == null) {
                    userId = "user" + nextUser.incrementAndGet();
                    addAccount(userId);
                    mobileUsers.put(mobile, userId);
                }
                securityVerified.put(userId, true);
                return new JSONObject().put("user_id", userId).put("token", ticket(userId)).put("roles", new JSONArray())
                        .put("mobile", mobile);
            }
            case "/api/users/login/scan_code/confirm": {
                String userId = userOfToken(require(p, "device_id", "token"));
                String scanned = require(p, "code");
                if ("game_auth".equals(p.get("type"))) {
                    String back = new JSONObject(scanned).optString("redirect_url");
                    return back.isEmpty() ? new JSONObject()
                            : new JSONObject().put("redirect_url", back + (back.contains("?") ? "&" : "?") + "ticket=" + ticket(userId));
                }
                String code = scanned.matches(".*[?&]code=[^&]*.*") ? scanned.replaceAll(".*[?&]code=([^&]*).*", "$1") : scanned;
                LoginQr qr = null;
                for (LoginQr candidate : loginQrCodes.values()) {
                    if (candidate.code.equals(code)) {
                        qr = candidate;
                    }
                }
                if (qr == null || qr.expired()) {
                    throw new Fault(404, 1404, "QR code not found");
                }
                qr.status = 2;
                qr.loginCode = ticket(userId);
                return new JSONObject();
            }
            case "/api/qrcode/login/create": {
                require(p, "game_id", "device_id");
                String id = UUID.randomUUID().toString();
                LoginQr qr = new LoginQr(String.format("%08d", random.nextInt(100000000)));
                loginQrCodes.put(id, qr);
                return new JSONObject().put("qrcode_id", id).put("code", qr.code).put("poll_interval", 2000);
            }
            case "/api/qrcode/login/status": {
                LoginQr qr = loginQrCodes.get(require(p, "game_id", "qrcode_id"));
                if (qr == null) {
                    throw new Fault(404, 1404, "QR code not found");
                }
                if (qr.expired()) {
                    throw new Fault(400, 1481, "The QR code has expired.");
                }
                JSONObject reply = new JSONObject().put("status", qr.status);
                if (qr.status == 2) {
                    reply.put("result", new JSONObject().put("code", qr.loginCode));
                }
                return reply;
            }
            case "/api/users/login/game_auth":
                userOfToken(require(p, "device_id", "token"));
                return new JSONObject().put("success", true);
            case "/api/users/login/security_check": {
                String owner = tickets.remove(require(p, "device_id", "key"));
                if (owner == null) {
                    throw new Fault(400, 1400, "invalid key");
                }
                String name = null;
                for (Map.Entry<String, String[]> e : passwords.entrySet()) {
                    name = e.getValue()[0].equals(owner) ? e.getKey() : name;
                }
                String value = md5(require(p, "value"));
                name = name != null ? name : mobileOf(owner);
                if (name != null) {
                    passwords.put(name, new String[] {owner, value});
                }
                return new JSONObject();
            }
            case "/api/users/login/weixin/sign_info": {
                String appId = require(p, "device_id", "app_id");
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                return new JSONObject().put("noncestr", nonce).put("timestamp", timestamp)
                        .put("signature", md5("appid=" + appId + "&noncestr=" + nonce + "&timestamp=" + timestamp));
            }
            case "/api/users/roles/upload":
                account(p);
                roles.put(p.get("user_id"), new HashMap<>(p));
                return new JSONObject().put("role_id", require(p, "role_id"));
            case "/api/users/token/verify":
                account(p);
                require(p, "verify_token");
                return new JSONObject().put("token", ticket(p.get("user_id")));
            case "/api/web/link": {
                StringBuilder link = new StringBuilder(getUrl()).append("/mpay/web/").append(require(p, "game_id"))
                        .append('/').append(require(p, "link_type"));
                for (String part : new String[] {"link_name", "extra1", "extra2", "extra3"}) {
                    if (p.get(part) != null) {
                        link.append('/').append(p.get(part));
                    }
                }
                return new JSONObject().put("url", link + (p.get("token") == null ? "" : "?user=" + userOfToken(p.get("token"))));
            }
            case "/api/users/user_center": {
                account(p);
                String userId = p.get("user_id");
                JSONArray entries = new JSONArray();
                if (guests.containsValue(userId) && !guestRecoveryGames.isEmpty()) {
                    entries.put(new JSONObject().put("id", "guest_recovery"));
                }
                entries.put(new JSONObject().put("id", "forum")).put(new JSONObject().put("id", "payment_manage")).put(new JSONObject().put("id", "deposit"))
                        .put(new JSONObject().put("id", "qrcode"));
                if (guests.containsValue(userId)) {
                    entries.put(new JSONObject().put("id", "guest_bind"));
                } else if (!mobileUsers.containsValue(userId)) {
                    entries.put(new JSONObject().put("id", "bind_mobile"));
                }
                return new JSONObject().put("entries", entries.put(new JSONObject().put("id", "logout")));
            }
            case "/api/users/security/state":
                account(p);
                return new JSONObject().put("verified", securityVerified.containsKey(p.get("user_id")));
            case "/api/users/mobile/auth":
                account(p);
                require(p, "sns_type");
                mobileAuths.put(p.get("user_id"), p.containsKey("snsapi_mobile") ? p.get("snsapi_mobile") : "");
                return new JSONObject();
            case "/api/users/mobile_link": {
                account(p);
                String userId = p.get("user_id");
                if (p.get("linked") != null) {
                    mobileLinks.put(userId, "1".equals(p.get("linked")));
                    return new JSONObject().put("status", mobileLinks.get(userId) ? 1 : 0);
                }
                return new JSONObject().put("linked", mobileLinks.getOrDefault(userId, mobileUsers.containsValue(userId)));
            }
            case "/api/users/realname/info": {
                account(p);
                boolean known = realnames.containsKey(p.get("user_id"));
                return new JSONObject().put("realname_set", known).put("realname_verified", known);
            }
            case "/api/pay/sign/query":
                account(p);
                return new JSONObject().put("signed_methods", new JSONArray(signedMethods.getOrDefault(p.get("user_id"), Set.of())));
            case "/api/pay/orders": {
                String user = require(p, "game_id", "device_id", "user");
                require(p, "product_id");
                return epayParams(user, createOrder(p.get("game_id"), user)).put("success", true);
            }
            case "/api/devices/user_info":
                require(p, "device_id");
                return new JSONObject().put("version", userInfoVersion.get());
            case "/api/devices/data/upload":
                require(p, "device_id");
                deviceData.put(require(p, "ext_ci") + "/" + require(p, "ci_code"), require(p, "data"));
                return new JSONObject();
            case "/api/devices/data/recovery": {
                require(p, "device_id");
                String data = deviceData.get(require(p, "ext_ci") + "/" + require(p, "ci_code"));
                if (data == null) {
                    throw new Fault(404, 1404, "no data for this device");
                }
                return new JSONObject().put("data", data);
            }
            case "/api/users/login/urs/pid": {
                String pid = ursProducts.get(require(p, "device_id", "game_id"));
                if (pid == null) {
                    throw new Fault(404, 1404, "The game has no product at the mail account service.");
                }
                return new JSONObject().put("urs_pid", pid);
            }
            case "/api/users/device_ticket":
                account(p);
                return new JSONObject().put("ticket", ticket(p.get("user_id") + "@" + p.get("device_id")));
            case "/api/users/session":
                account(p);
                return new JSONObject().put("session_token", ticket(p.get("user_id"))).put("expires_in", 3600);
            case "/api/users/login/urs/device": {
                String device = require(p, "game_id", "device_id");
                String[] urs = ursDevices.computeIfAbsent(device, d -> new String[] {UUID.randomUUID().toString(), md5(UUID.randomUUID().toString())});
                return new JSONObject().put("urs_device_id", urs[0]).put("urs_device_key", urs[1]);
            }
            case "/api/users/cloud/history":
            case "/api/users/cloud/state":
                account(p);
                return new JSONObject().put("ids", new JSONArray());
            case "/api/users/epay_bind_card":
                return new JSONObject().put("bind_card_params", walletParams(userOfToken(require(p, "device_id", "token"))));
            default:
                throw new Fault(404, 1404, "no such path: " + path);
        }
    }

    private static String require(Map<String, String> p, String... names) throws Fault {
        String last = null;
        for (String name : names) {
            last = p.get(name);
            if (last == null || last.isEmpty()) {
                throw new Fault(400, 1400, "missing parameter: " + name);
            }
        }
        return last;
    }

    private void account(Map<String, String> p) throws Fault {
        String userId = require(p, "device_id", "user_id");
        String token = tokens.get(userId);
        if (token == null || !token.equals(p.get("token"))) {
            throw new Fault(401, 1306, "Your login has expired. Please log in again.");
        }
    }

    /**
     * The game's settings and its login channels, all open: mobile, mail account and guest on the
     * login page, the other services' logins behind its "more" entry; the guest account may bind
     * to the others.
     */
    private static JSONObject config(String gameId) throws JSONException {
        JSONArray methods = new JSONArray();
        for (int type : LOGIN_TYPES) {
            methods.put(new JSONObject().put("login_type", type).put("enabled", true).put("visible", type == 7 || type == 1 || type == 2)
                    .put("bind_enabled", true).put("mobile_enabled", type != 2));
        }
        return new JSONObject().put("login_enabled", true).put("login_methods", methods)
                .put("config", new JSONObject().put("game_name", gameId).put("aas_status", 1).put("realname_enabled", true).put("realname_native_enabled", true)
                        .put("prepay_enabled", true).put("role_upload_enabled", true))
                .put("common_config", new JSONObject().put("deposit_json", new JSONObject().put("point_list", new JSONArray().put(6).put(30).put(68))));
    }

    /** The carriers' one-pass service terms (title and page), a setting every game shares. */
    private JSONObject onePassTerms() throws JSONException {
        JSONObject onePass = new JSONObject();
        for (String carrier : new String[] {"cm", "cu", "ct"}) {
            onePass.put(carrier, new JSONObject().put("title", "the carrier's terms (" + carrier + ")")
                    .put("url", getUrl() + "/mpay/terms/" + carrier));
        }
        return onePass;
    }

    /**
     * The guest account of a game's device (new on the first login), or with a password the guest
     * account it was set for; an unknown password fails with 1314.
     */
    private JSONObject guestLogin(String device, String password) throws Fault, JSONException {
        boolean isNew = false;
        String userId;
        if (password != null && !password.isEmpty()) {
            userId = guestPasswords.get(password);
            if (userId == null) {
                throw new Fault(400, 1314, "The guest account was not found.");
            }
        } else {
            userId = guests.get(device);
            if (userId == null) {
                userId = "user" + nextUser.incrementAndGet();
                addAccount(userId);
                isNew = true;
            }
        }
        guests.put(device, userId);
        return new JSONObject().put("user", new JSONObject().put("id", userId).put("token", tokens.get(userId))
                .put("login_type", 2).put("is_new_user", isNew).put("nickname", "Guest " + userId));
    }

    /**
     * Logs in the account of another service (its credential is taken as given): the account
     * bound to it, else the bind_user_id account when bind_token is its token, else a new one.
     */
    private JSONObject externalLogin(String service, int loginType, String extUserId, Map<String, String> p) throws Fault, JSONException {
        String key = service + ":" + extUserId;
        String userId = externalUsers.get(key);
        boolean isNew = false;
        if (userId == null && p.get("bind_user_id") != null) {
            userId = p.get("bind_user_id");
            if (tokens.get(userId) == null || !tokens.get(userId).equals(p.get("bind_token"))) {
                throw new Fault(401, 1306, "Your login has expired. Please log in again.");
            }
        } else if (userId == null) {
            userId = "user" + nextUser.incrementAndGet();
            addAccount(userId);
            isNew = true;
        }
        externalUsers.put(key, userId);
        return new JSONObject().put("user", new JSONObject().put("id", userId).put("token", tokens.get(userId))
                .put("account", extUserId).put("login_type", loginType).put("is_new_user", isNew));
    }

    /** An order's payment through one method; the order stays unpaid. */
    private JSONObject payMethod(String gameId, String orderId, String method, Map<String, String> p) throws Fault, JSONException {
        Order order = order(gameId, orderId, p.get("id"), p.get("token"));
        switch (method) {
            case "channel":
                if (p.get("channel_id") == null || p.get("channel_id").isEmpty()) {
                    return new JSONObject().put("success", false).put("error_msg", "No pay channel chosen.");
                }
                return epayParams(order.userId, orderId).put("success", true);
            case "bridge":
                return new JSONObject().put("order_info", "order_id=" + orderId + "&user=" + order.userId);
            case "douyin":
                return new JSONObject().put("app_id", "stand-in").put("pay_params", new JSONObject().put("order_id", orderId)
                        .put("sign", md5(orderId + order.userId)));
            case "qrcode": {
                String qrToken = p.get("qr_token");
                if (qrToken == null || qrToken.isEmpty()) {
                    return new JSONObject().put("token", ticket(orderId));
                }
                if (!orderId.equals(tickets.get(qrToken))) {
                    throw new Fault(400, 1400, "invalid qr_token");
                }
                return new JSONObject().put("qrcode", "order:" + orderId + ":" + require(p, "channel_id"));
            }
            default:
                return new JSONObject().put("epay_params", epayParams(order.userId, orderId));
        }
    }

    /** Paths under a game that are no order's: deposit orders, QR payments, checkout offers and sign-up QR codes. */
    private JSONObject gamePath(String gameId, String path, Map<String, String> p) throws Fault, JSONException {
        if (path.equals("deposit_orders")) {
            String userId = userOfToken(require(p, "token"));
            int amount = Integer.parseInt(require(p, "amount"));
            String orderId = createOrder(gameId, userId);
            orders.get(orderId).amount = amount;
            return orderInit(orderId).put("order_id", orderId).put("balance", String.valueOf(balance(userId)));
        }
        if (path.equals("qrcode_pay")) {
            String payOrder = require(p, "device_id", "pay_order");
            return new JSONObject().put("order_id", payOrder).put("qrcode", "order:" + payOrder + ":" + require(p, "channel"))
                    .put("scan_app_name", p.get("channel")).put("poll_interval", 2000);
        }
        String userId = userOfToken(require(p, "token"));
        if (path.equals("checkstand/callback")) {
            require(p, "callback_key", "action");
            return new JSONObject();
        }
        if (path.equals("sign_status")) {
            return new JSONObject().put("signed", signedMethods.containsKey(userId));
        }
        if (path.equals("sign_methods")) {
            return signMethods();
        }
        if (path.equals("sign_qrcode")) {
            String token = ticket(userId);
            return new JSONObject().put("token", token).put("qrcode", "sign:" + require(p, "sign_type") + ":" + token);
        }
        if (path.endsWith("/status")) {
            return new JSONObject().put("status", userId.equals(tickets.get(path.split("/")[1])) && signedMethods.containsKey(userId) ? 2 : 0);
        }
        return new JSONObject().put("sign_url", getUrl() + "/mpay/sign/" + path.split("/")[1]);
    }

    private static JSONObject signMethods() throws JSONException {
        return new JSONObject().put("default_method", "alipay").put("sign_methods", new JSONArray()
                .put(new JSONObject().put("id", "alipay").put("name", "Alipay").put("sign_type", "url"))
                .put(new JSONObject().put("id", "weixin").put("name", "WeChat Pay").put("sign_type", "qr_code")));
    }

    /** The checkout of an order: the wallet, Alipay, Douyin Pay, two QR channels and the e-card, the wallet preset. */
    private static JSONObject orderInit(String orderId) throws JSONException {
        JSONArray channels = new JSONArray();
        String[][] offered = {{"epay", "Wallet"}, {"alipay", "Alipay"}, {"douyinpay", "Douyin Pay"},
                {"alipayqr", "Alipay QR"}, {"weixinpayqr", "WeChat Pay QR"}, {"ecard", "E-card"}};
        for (String[] channel : offered) {
            channels.put(new JSONObject().put("id", channel[0]).put("name", channel[1]).put("price", "6.00"));
        }
        return new JSONObject().put("product_id", orderId).put("product_name", "Order " + orderId).put("price", "6.00")
                .put("channels", channels).put("default_channel", "epay");
    }

    private JSONObject epayParams(String userId, String orderId) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject().put("account_type", "mpay").put("account_id", userId).put("order_id", orderId)
                .put("platform_id", "stand-in").put("platform_time", now).put("platform_sign", md5(userId + orderId + now))
                .put("session_id", ticket(userId)).put("session_time", now).put("biz_param_info", "{}");
    }

    private JSONObject userReply(String userId, int loginType, boolean isNew) throws JSONException {
        JSONObject user = new JSONObject().put("id", userId).put("token", tokens.get(userId)).put("is_new_user", isNew);
        for (Map.Entry<String, String[]> mail : passwords.entrySet()) {
            if (mail.getValue()[0].equals(userId)) {
                user.put("account", mail.getKey());
                loginType = loginType == 0 ? 1 : loginType;
            }
        }
        return new JSONObject().put("user", loginType == 0 ? user : user.put("login_type", loginType));
    }

    /**
     * After a mobile's code was verified: the account chosen among those related to the number (by
     * user id), or the number's own account when none is chosen.
     */
    private JSONObject relatedLogin(String mobile, String chosen) throws Fault, JSONException {
        String related = relatedAccounts.get(mobile);
        if (related != null && passwords.get(related)[0].equals(chosen)) {
            JSONObject reply = userReply(chosen, 1, false);
            reply.getJSONObject("user").put("account", related);
            return withStep(reply);
        }
        String own = mobileUsers.get(mobile);
        if (own == null || (chosen != null && !chosen.isEmpty() && !chosen.equals(own))) {
            throw new Fault(400, 1400, "not an account of this mobile");
        }
        JSONObject reply = userReply(own, 7, false);
        reply.getJSONObject("user").put("account", mobile);
        return withStep(reply);
    }

    /** Adds the step the account must take after this login, once. */
    private JSONObject withStep(JSONObject reply) throws JSONException {
        String userId = reply.getJSONObject("user").getString("id");
        String step = loginSteps.remove(userId);
        if ("set_pass".equals(step)) {
            reply.put("need_set_pass", true).put("allow_skip", true).put("ticket", ticket(userId));
        } else if ("guide".equals(step)) {
            reply.put("need_security_guide", true);
        } else if ("verify".equals(step) && accountMobile(userId) != null) {
            String mobile = accountMobile(userId);
            reply.put("verify_mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        }
        return reply;
    }

    /** The mobile of an account: its own number, or the number a mail account is related to. */
    private String accountMobile(String userId) {
        String mobile = mobileOf(userId);
        for (Map.Entry<String, String> e : relatedAccounts.entrySet()) {
            mobile = passwords.get(e.getValue())[0].equals(userId) ? e.getKey() : mobile;
        }
        return mobile;
    }

    private String mobileOf(String userId) {
        for (Map.Entry<String, String> e : mobileUsers.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private String userOfToken(String token) throws Fault {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(token)) {
                return e.getKey();
            }
        }
        throw new Fault(401, 1306, "Your login has expired. Please log in again.");
    }

    private Order order(String gameId, String orderId, String userId, String token) throws Fault {
        Order order = orders.get(orderId);
        if (order == null || !order.gameId.equals(gameId)) {
            throw new Fault(404, 1404, "order not found");
        }
        if ((userId != null && !userId.equals(order.userId)) || !userOfToken(token).equals(order.userId)) {
            throw new Fault(401, 1306, "Your login has expired. Please log in again.");
        }
        return order;
    }

    /** An account's balance: the points of its paid deposits. */
    private int balance(String userId) {
        int balance = 0;
        for (Order order : orders.values()) {
            balance += order.userId.equals(userId) && order.status == ORDER_PAID ? order.amount : 0;
        }
        return balance;
    }

    private static JSONObject orderReply(Order order) throws JSONException {
        String reason = order.status == ORDER_PAID ? "paid" : order.status == ORDER_FAILED ? "payment failed" : "waiting for payment";
        return new JSONObject().put("order", new JSONObject().put("status", order.status).put("reason", reason)
                .put("need_repay", order.status == ORDER_FAILED ? 1 : 0));
    }

    private String ticket(String owner) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, owner);
        return ticket;
    }

    private JSONObject walletParams(String userId) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject().put("accountType", "mpay").put("clientLoginId", userId).put("clientLoginToken", ticket(userId))
                .put("accountId", userId).put("platformSign", Integer.toHexString((userId + now).hashCode()))
                .put("appPlatformId", "stand-in").put("orderPlatformId", "stand-in")
                .put("platformSignExpireTime", now + 600000).put("clientTimeStamp", now).put("bizParamInfo", "{}");
    }

    /**
     * What the phone that confirmed a QR login sends with it: its UniSDK sauth (URL-encoded Base64
     * JSON under SAUTH_JSON), naming the account's real name state (realname_type 0 adult, 1
     * minor, 2 none on file) and the phone's app channel.
     */
    private String unisdkData(String userId) throws JSONException {
        Map<String, String> known = realnames.get(userId);
        int type = known == null ? 2 : Boolean.parseBoolean(known.get("minor")) ? 1 : 0;
        JSONObject sauth = new JSONObject().put("sdkuid", userId).put("login_channel", "netease").put("src_app_channel", "netease")
                .put("realname", new JSONObject().put("realname_type", type).put("src_app_channel", "netease").toString());
        String encoded = Base64.getEncoder().encodeToString(sauth.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("SAUTH_JSON", URLEncoder.encode(encoded, StandardCharsets.UTF_8)).toString();
    }

    /**
     * Checks an 18-character id number (digits, the last may be X, a real birth date at 6-13) and
     * keeps it; need_aas is true under 18.
     */
    private JSONObject realname(String userId, String name, String idNum) throws Fault, JSONException {
        LocalDate birth;
        try {
            if (!idNum.matches("\\d{17}[\\dXx]")) {
                throw new IllegalArgumentException();
            }
            birth = LocalDate.of(Integer.parseInt(idNum.substring(6, 10)), Integer.parseInt(idNum.substring(10, 12)),
                    Integer.parseInt(idNum.substring(12, 14)));
        } catch (RuntimeException e) {
            throw new Fault(400, 1400, "invalid id number");
        }
        boolean minor = birth.plusYears(18).isAfter(LocalDate.now());
        Map<String, String> record = new HashMap<>();
        record.put("realname", name);
        record.put("id_num", idNum);
        record.put("minor", String.valueOf(minor));
        realnames.put(userId, record);
        return new JSONObject().put("realname_type", minor ? "2" : "1").put("need_aas", minor);
    }

    /** The digest a client sends for a password: MD5 in lower-case hex. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hash a client sends with the identity data of an id card: SHA-256 in lower-case hex. */
    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String mask(String name) {
        return name.isEmpty() ? name : name.charAt(0) + "*".repeat(name.length() - 1);
    }
}
