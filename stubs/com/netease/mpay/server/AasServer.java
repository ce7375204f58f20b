// Stand-in for the anti-addiction (play time) server: answers the paths mpay's EventSender posts to, on 127.0.0.1.
package com.netease.mpay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each user's daily play allowance, the play time reported so far and the open role sessions
 * in memory. Paths are served under "/api/aas/" and take the event as JSON. Every report carries
 * the online seconds of one period (the event id); a period is counted once, so a repeated copy
 * adds only its new seconds. Replies are {"code": 0, ...} or an error code: 401 when the day's play
 * time is used up, 402 when an unverified user must verify first, 400 for an unknown session, or
 * the code {@link #setCode} set for the user (100 log out, 200 stop timing, ...).
 */
public class AasServer {
    /** Seconds of play a day for a user that has no allowance of its own. */
    public static final long DEFAULT_ALLOWANCE = 3 * 3600;
    /** Left time (seconds) under which the enter reply asks for the countdown reminder. */
    private static final long REMIND_UNDER = 1800;

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> counted = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private volatile long nextInterval = 300;

    static class Account {
        long allowance = DEFAULT_ALLOWANCE;
        long played;
        int realnameStatus = 1;
        int code;
        String message;
    }

    public AasServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/aas/", this::handle);
    }

    public AasServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The host to hand to AASProxy.updateAasMainHost. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setAllowance(String sdkUid, long seconds) {
        account(sdkUid).allowance = seconds;
    }

    /** 0 unverified, 1 verified adult, 2 verified minor, 4 exempt. */
    public void setRealnameStatus(String sdkUid, int status) {
        account(sdkUid).realnameStatus = status;
    }

    /** From now on every reply to the user carries this code (0 to stop). */
    public void setCode(String sdkUid, int code, String message) {
        Account account = account(sdkUid);
        account.code = code;
        account.message = message;
    }

    /** Seconds between timing reports that the enter and timing replies ask for. */
    public void setNextInterval(long seconds) {
        nextInterval = seconds;
    }

    public long getPlayed(String sdkUid) {
        return account(sdkUid).played;
    }

    private Account account(String sdkUid) {
        return accounts.computeIfAbsent(String.valueOf(sdkUid), k -> new Account());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/aas/".length());
            JSONObject event = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(path, event);
        } catch (JSONException e) {
            reply = new JSONObject();
            try {
                reply.put("code", 400).put("message", "bad request");
            } catch (JSONException ignored) {
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject event) throws JSONException {
        Account account = account(event.optString("sdk_uid"));
        if (path.equals("role/timing") || path.equals("role/quit")) {
            count(account, event);
        }
        JSONObject reply = new JSONObject().put("code", 0);
        if (account.code != 0) {
            return reply.put("code", account.code).put("message", account.message).put("status", 1);
        }
        long left = account.allowance - account.played;
        switch (path) {
            case "role/check":
                if (left <= 0) {
                    return reply.put("code", 401).put("message", usedUp()).put("status", 1);
                }
                if (account.realnameStatus == 0) {
                    return reply.put("code", 402).put("message", "Please verify your real name first.").put("status", 0);
                }
                return reply;
            case "role/enter":
                if (left <= 0) {
                    return reply.put("code", 401).put("message", usedUp());
                }
                String sn = UUID.randomUUID().toString();
                sessions.put(sn, event.optString("sdk_uid"));
                return timing(reply.put("role_enter_sn", sn), left);
            case "role/timing":
                String known = sessions.get(event.optString("role_enter_sn"));
                if (known == null || !known.equals(event.optString("sdk_uid"))) {
                    return reply.put("code", 400).put("message", "Unknown session.");
                }
                if (left <= 0) {
                    return reply.put("code", 401).put("message", usedUp());
                }
                return timing(reply.put("role_enter_sn", event.optString("role_enter_sn")), left);
            case "role/quit":
                sessions.remove(event.optString("role_enter_sn"));
                return reply;
            case "realname/query":
            case "realname/check":
                return reply.put("aas_status", 0).put("realname_status", account.realnameStatus).put("verify_type", 0);
            default:
                return reply.put("code", 404).put("message", "Unknown path " + path);
        }
    }

    private void count(Account account, JSONObject event) {
        String id = event.optString("id");
        long online = event.optLong("online_time");
        long before = counted.getOrDefault(id, 0L);
        if (online > before) {
            account.played += online - before;
            counted.put(id, online);
        }
    }

    private JSONObject timing(JSONObject reply, long left) throws JSONException {
        String message = "You have " + (left / 60) + " min of play time left today.";
        return reply.put("timestamp", System.currentTimeMillis() / 1000)
                .put("left_time", left)
                .put("next_interval", nextInterval)
                .put("tip_type", left < REMIND_UNDER ? 1 : 2)
                .put("message", message)
                .put("float_message", message);
    }

    private static String usedUp() {
        return "Your play time for today is used up.";
    }
}
