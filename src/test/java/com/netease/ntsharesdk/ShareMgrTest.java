package com.netease.ntsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.mpay.login.PhoneApps;
import com.netease.ntsharesdk.platform.AccessTokenKeeper;
import com.netease.ntsharesdk.platform.Weibo;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareMgrTest {
    /** One end of a share as the listener got it. */
    private static class End {
        final String platform;
        final int code;
        final String failMsg;

        End(String platform, int code, String failMsg) {
            this.platform = platform;
            this.code = code;
            this.failMsg = failMsg;
        }
    }

    private final LinkedBlockingQueue<End> ends = new LinkedBlockingQueue<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final Map<String, String> issued = new HashMap<>();
    private volatile boolean grantCodes = true;
    private volatile CountDownLatch tokenGate = new CountDownLatch(0);
    private Map<String, String> lastUpload;
    private HttpServer server;
    private Context ctx;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        AsyncWeiboRunner.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        ctx = RuntimeEnvironment.getApplication();
        ShareMgr.getInst().setContext(ctx);
        ShareMgr.getInst().setShareEndListener((platform, code, args) -> ends.add(new End(platform, code, args.getFailMsg())));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The Weibo API: issues a token for an authorization code, takes a status with a picture for a token. */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().toString();
        paths.add(path);
        Map<String, String> form = parse(ex.getRequestBody());
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            if (path.endsWith("/oauth2/access_token")) {
                tokenGate.await(10, TimeUnit.SECONDS);
                if (grantCodes && "authorization_code".equals(form.get("grant_type")) && form.get("code") != null) {
                    String token = "tok-" + form.get("code");
                    synchronized (issued) {
                        issued.put(token, form.get("code"));
                    }
                    reply.put("access_token", token).put("expires_in", "3600");
                } else {
                    status = 400;
                    reply.put("error", "invalid_grant");
                }
            } else if (path.endsWith("/statuses/upload_url_text.json") || path.endsWith("/statuses/upload.json")) {
                synchronized (issued) {
                    if (issued.containsKey(form.get("access_token"))) {
                        lastUpload = form;
                        reply.put("id", 1).put("text", form.get("status"));
                    } else {
                        status = 401;
                        reply.put("error", "invalid_access_token");
                    }
                }
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : out.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Weibo httpWeibo() {
        Weibo weibo = (Weibo) ShareMgr.getInst().platforms.get("Weibo");
        weibo.setHttpShare(true);
        return weibo;
    }

    private static ShareArgs picture() {
        ShareArgs args = new ShareArgs();
        args.setValue("title", "t");
        args.setValue("text", "a picture of the fight");
        args.setValue("img_url", "http://127.0.0.1/pic.jpg");
        return args;
    }

    private End next() throws InterruptedException {
        End end = ends.poll(15, TimeUnit.SECONDS);
        assertNotNull("no share end", end);
        return end;
    }

    @Test
    public void weiboSharesTextAndPictureOverHttpAfterSigningIn() throws Exception {
        httpWeibo();
        ShareMgr.getInst().share(picture(), "Weibo");

        End end = next();
        assertEquals("Weibo", end.platform);
        assertEquals(end.failMsg, 0, end.code);
        assertNull(end.failMsg);
        assertEquals("a picture of the fight", lastUpload.get("status"));
        assertEquals("http://127.0.0.1/pic.jpg", lastUpload.get("url"));
        assertEquals(lastUpload.get("access_token"), AccessTokenKeeper.readAccessToken(ctx).getToken());
        assertTrue(AccessTokenKeeper.readAccessToken(ctx).isSessionValid());

        ShareArgs local = picture();
        local.setValue("img_url", null);
        local.setValue("img_path", "/sdcard/shot.png");
        ShareMgr.getInst().share(local, "Weibo");
        assertEquals(0, next().code);
        assertTrue(paths.toString(), paths.get(paths.size() - 1).endsWith("/statuses/upload.json"));
        assertEquals("/sdcard/shot.png", lastUpload.get("pic"));
    }

    @Test
    public void refusedSignInEndsTheShareWithItsMessage() throws Exception {
        grantCodes = false;
        httpWeibo();
        ShareMgr.getInst().share(picture(), "Weibo");

        End end = next();
        assertEquals(1, end.code);
        assertTrue(end.failMsg, end.failMsg.startsWith("authorize error:HTTP 400"));
        assertFalse(AccessTokenKeeper.readAccessToken(ctx).isSessionValid());
        assertEquals(1, paths.size());
    }

    @Test
    public void secondShareWhileSigningInIsRefused() throws Exception {
        tokenGate = new CountDownLatch(1);
        httpWeibo();
        ShareMgr.getInst().share(picture(), "Weibo");
        ShareMgr.getInst().share(picture(), "Weibo");

        End blocked = next();
        assertEquals(1, blocked.code);
        assertEquals("http authorize is blocking", blocked.failMsg);
        tokenGate.countDown();
        assertEquals(0, next().code);
    }

    @Test
    public void weiboWithoutItsAppOrHttpShareEndsNotInstalled() throws Exception {
        assertFalse(ShareMgr.getInst().hasPlatform("Weibo"));
        ShareMgr.getInst().share(picture(), "Weibo");

        End end = next();
        assertEquals(3, end.code);
        assertEquals("app not installed", end.failMsg);
        assertTrue(paths.isEmpty());
    }

    @Test
    public void weiboAppAnswerEndsOnlyItsOwnShareOnce() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneApps.install(game, "com.sina.weibo");
        ShareMgr.getInst().setContext(game);
        ShareArgs args = picture();
        args.setValue("img_url", null);
        List<End> own = new CopyOnWriteArrayList<>();
        ShareMgr.getInst().share(args, "Weibo", (platform, code, a) -> own.add(new End(platform, code, a.getFailMsg())));
        Intent reply = shadowOf(game).getNextStartedActivity().getParcelableExtra("reply");

        ShareMgr.getInst().handleIntent(new Intent(Intent.ACTION_VIEW));
        ShareMgr.getInst().handleIntent(new Intent(reply).putExtra("code", "shared"));
        ShareMgr.getInst().handleIntent(new Intent(reply).putExtra("error", "cancelled"));
        assertEquals(1, own.size());
        assertEquals(0, own.get(0).code);
        assertTrue(ends.isEmpty());

        ShareMgr.getInst().share(picture(), "Weibo");
        End end = next();
        assertEquals(2, end.code);
        assertEquals("ShareArgs wrong! Weibo app share doesn`t support img_url", end.failMsg);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, own.size());
    }

    @Test
    public void unknownPlatformEndsInFailure() throws Exception {
        ShareMgr.getInst().share(picture(), "QQ");

        End end = next();
        assertEquals("QQ", end.platform);
        assertEquals(2, end.code);
        assertEquals("unknown share platform: QQ", end.failMsg);
        assertFalse(ShareMgr.getInst().hasPlatform("QQ"));
    }
}
