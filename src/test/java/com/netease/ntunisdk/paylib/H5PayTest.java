package com.netease.ntunisdk.paylib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.ntunisdk.paylib.api.ErrorResult;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.paylib.h5.R;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.paypage.H5PayPageServer;
import com.netease.xyq.RunHarness;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PayTest {
    private String pageUrl;
    private Activity game;
    private final Recorder callback = new Recorder();
    private final RunHarness harness = new RunHarness();

    @Before
    public void setUp() throws Exception {
        pageUrl = H5PayPageServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @AfterClass
    public static void stopServer() {
        H5PayPageServer.stop();
    }

    /** sdkpay_start's request: the page opens, reports it loaded, and its closeNativePay reaches the callback. */
    @Test
    public void payOpensThePageAndItsCloseReachesTheCallback() throws Exception {
        UniH5PayActivity pay = open(new H5PayParams.Builder(pageUrl).addExtraParam("JF_LOG_KEY", "key")
                .addExtraParam("gameid", "g1").addExtraParam("hostid", "1").addExtraParam("roleid", "r1")
                .setLoadTimeout(5000).setDoLoadFailCb(true).build());
        WebView web = webView(pay);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(pageUrl + "?customParams="));
        String customParams = URLDecoder.decode(Uri.parse(loaded).getQueryParameter("customParams"), "UTF-8");
        JSONObject clientInfo = new JSONObject(new String(Base64.decode(customParams, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertFalse(clientInfo.getString("transid").isEmpty());
        assertTrue(get(loaded).contains("closeNativePay"));

        bridge(web, "notifyLoadFinish", "\"callback_id\":\"cb1\"");
        bridge(web, "closeNativePay", "\"callback_id\":\"cb2\",\"code\":0,\"transParams\":\"order-1\"");

        assertEquals(PaymentResult.CODE_SUCCESS, callback.success.getCode());
        assertEquals("order-1", callback.success.getMessage());
        assertTrue(pay.isFinishing());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window[\"cb2\"]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(callback.failure);
    }

    @Test
    public void loadTimeoutShowsTheBrowserButtonAndTheReturnIsPending() {
        UniH5PayActivity pay = open(new H5PayParams.Builder(pageUrl).setLoadTimeout(3000).build());
        View button = pay.findViewById(R.id.btn_open_browser);
        WebView web = webView(pay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.GONE, button.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        button.performClick();
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(shadowOf(web).getLastLoadedUrl(), browser.getDataString());
        pay.onWindowFocusChanged(true);
        assertEquals(PaymentResult.CODE_SUCCESS_PENDING, callback.success.getCode());
    }

    @Test
    public void loadTimeoutWithFailureCallbackReportsLoadFailure() {
        UniH5PayActivity pay = open(new H5PayParams.Builder(pageUrl).setLoadTimeout(3000).setDoLoadFailCb(true).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(ErrorResult.CODE_H5_LOAD_FAIL, callback.failure.getCode());
        assertTrue(pay.isFinishing());
        assertEquals(View.GONE, pay.findViewById(R.id.btn_open_browser).getVisibility());
    }

    @Test
    public void checkNativePayTellsWhetherWeChatIsInstalled() {
        UniH5PayActivity pay = open(new H5PayParams.Builder(pageUrl).build());
        WebView web = webView(pay);
        bridge(web, "checkNativePay", "\"callback_id\":\"c1\",\"methodKey\":\"weixinpay\"");
        assertTrue(lastJs(web), lastJs(web).contains("\\\"result\\\":0"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(weChat);
        bridge(web, "checkNativePay", "\"callback_id\":\"c2\",\"methodKey\":\"weixinpay\"");
        assertTrue(lastJs(web), lastJs(web).contains("window[\"c2\"]") && lastJs(web).contains("\\\"result\\\":1"));
    }

    @Test
    public void openNativePayRoutesByMethodKey() {
        UniH5PayActivity pay = open(new H5PayParams.Builder(pageUrl).build());
        WebView web = webView(pay);

        bridge(web, "openNativePay", "\"callback_id\":\"w\",\"methodKey\":\"weixinpay\",\"methodParams\":{\"url\":\"weixin://wap/pay?prepayid=1\"}");
        Intent weChat = shadowOf(pay).getNextStartedActivity();
        assertEquals(UniHandleUrlActivity.class.getName(), weChat.getComponent().getClassName());
        assertEquals("weixin://wap/pay?prepayid=1", weChat.getStringExtra("url"));

        UniHandleUrlActivity handler = Robolectric.buildActivity(UniHandleUrlActivity.class, weChat).setup().get();
        WebView route = find(handler.findViewById(R.id.main));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(route).getLastLoadedUrl());
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(weChatApp);
        assertTrue(shadowOf(route).getWebViewClient().shouldOverrideUrlLoading(route, "weixin://wap/pay?prepayid=1"));
        Intent app = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", app.getDataString());
        assertFalse(handler.isFinishing());

        bridge(web, "openNativePay", "\"callback_id\":\"a\",\"methodKey\":\"alipay\",\"methodParams\":{\"url\":\"https://mclient.alipay.com/cashier?id=2\"}");
        assertEquals("https://mclient.alipay.com/cashier?id=2", shadowOf(pay).getNextStartedActivity().getStringExtra("url"));

        bridge(web, "openNativePay", "\"callback_id\":\"e\",\"methodKey\":\"epay\",\"methodParams\":{\"url\":\"" + pageUrl + "?epay=3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        String js = lastJs(web);
        assertTrue(js, js.contains("window[\"e\"]") && js.contains("\\\"result\\\":1") && js.contains("\\\"methodKey\\\":\\\"epay\\\"")
                && js.contains("epay=3"));

        bridge(web, "openNativePay", "\"callback_id\":\"x\",\"methodKey\":\"ecard\",\"methodParams\":{\"url\":\"" + pageUrl + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(js, lastJs(web));
        assertNull(callback.success);
        assertNull(callback.failure);
    }

    /**
     * From the start: the game's sdkpay_start, what the page's script posts and where it goes, through the
     * harness's lines; the WeChat route without WeChat, the Alipay route, a close without its callback id.
     */
    @Test
    public void payPageMessagesFromTheStart() {
        String out = run("lua sdkpay_start " + pageUrl + " key g1 1 r1 5000",
                post("notifyLoadFinish", "\"callback_id\":\"l\""),
                post("openNativePay", "\"callback_id\":\"w\",\"methodKey\":\"weixinpay\",\"methodParams\":{\"url\":\"" + pageUrl + "?wx=1\"}"),
                "call PageScript.go weixin://wap/pay?prepayid=1",
                "screen");
        assertTrue(out, out.contains("[start] " + UniH5PayActivity.class.getName()));
        assertTrue(out, out.contains("[start] " + UniHandleUrlActivity.class.getName() + "\n"));
        assertTrue(out, out.contains("[toast] WeChat is not installed\n"));
        assertTrue(out, out.contains("activity " + UniH5PayActivity.class.getName() + "\n"));
        assertFalse(out, out.contains("[game]"));

        String alipay = "https://mclient.alipay.com/cashier?id=2&return_url=" + Uri.encode(pageUrl + "?back=1");
        out = run(post("openNativePay", "\"callback_id\":\"a\",\"methodKey\":\"alipay\",\"methodParams\":{\"url\":\"" + alipay + "\"}"),
                "call PageScript.go " + alipay, "call PageScript.lastScript", "call PageScript.post '{\"methodId\":\"closeWebView\"}'",
                post("closeNativePay", "\"code\":1"), "screen");
        assertTrue(out, out.contains("[start] " + UniHandleUrlActivity.class.getName() + "\n= true\n= " + pageUrl + "?back=1\n"));
        assertTrue(out, out.contains("activity " + UniH5PayActivity.class.getName() + "\n"));
        assertFalse(out, out.contains("[game]"));

        out = run(post("closeNativePay", "\"callback_id\":\"c\",\"code\":1,\"transParams\":\"\""), "screen");
        assertTrue(out, out.contains("[game] OnSdkPayFailure " + ErrorResult.CODE_USER_CANCELED + "\n"));
        assertTrue(out, out.contains("activity com.netease.xyq.XyqActivity\n"));
    }

    private String run(String... lines) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            harness.setOut(System.out);
            if (harness.top() == null) {
                harness.start();
            }
            for (String line : lines) {
                harness.handle(line);
            }
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
    }

    /** The harness line by which the page's script posts what NTWKJSBridge.executeExtendFunc sends. */
    private static String post(String methodId, String fields) {
        return "call PageScript.post '{\"methodId\":\"execute_extend_func\",\"reqData\":{\"methodId\":\"" + methodId + "\"," + fields + "}}'";
    }

    private UniH5PayActivity open(H5PayParams params) {
        UniPaymentSDK.getInstance().pay(game, new PaymentRequest<>(PaymentType.H5, params), callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(UniH5PayActivity.class, intent).setup().get();
    }

    /** Posts what the page's NTWKJSBridge.executeExtendFunc sends. */
    private static void bridge(WebView web, String methodId, String fields) {
        try {
            Object bridge = shadowOf(web).getJavascriptInterface("AndroidJSBridge");
            Method post = bridge.getClass().getMethod("postMsgToNative", String.class);
            post.setAccessible(true);
            post.invoke(bridge, "{\"methodId\":\"execute_extend_func\",\"reqData\":{\"methodId\":\"" + methodId + "\"," + fields + "}}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs(WebView web) {
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    private static WebView webView(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    private static WebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            if (child instanceof ViewGroup) {
                WebView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static class Recorder implements PaymentCallback {
        PaymentResult success;
        ErrorResult failure;

        @Override
        public void onSuccess(PaymentResult paymentResult) {
            success = paymentResult;
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            failure = errorResult;
        }
    }
}
