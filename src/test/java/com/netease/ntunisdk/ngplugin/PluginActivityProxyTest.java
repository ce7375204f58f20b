package com.netease.ntunisdk.ngplugin;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.ntunisdk.SdkNgplugin;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;
import com.netease.ntunisdk.ngplugin.skin.SkinActivity;
import com.netease.xyq.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityProxyTest {
    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();

    /** A host screen on the proxy, showing a host layout, as every mpay screen does. */
    public static class HostActivity extends PluginActivityProxy {
        static PluginHandler handler;

        @Override
        public PluginHandler getPluginHandler() {
            return handler;
        }

        @Override
        public boolean forceReset() {
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        }
    }

    /** The older skin base activity. */
    public static class HostSkinActivity extends SkinActivity {
        @Override
        public PluginHandler getPluginHandler() {
            return new PluginHandler("skinActivity");
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            boolean ok = exchange.getRequestURI().getPath().equals("/texts");
            byte[] body = "{\"netease_mpay__i_know\":\"<b>Got it</b>\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? body.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                if (ok) os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private PluginHandler register(String key, String path, boolean[] finished) throws Exception {
        PluginHandler handler = PluginManager.getInstance(key).registerDynamic(RuntimeEnvironment.getApplication(),
                url(path), null, null, new DynamicTextLanguage("en"), (PluginCallback) () -> finished[0] = true);
        long end = System.currentTimeMillis() + 10000;
        while (!finished[0] && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the text callback ran", finished[0]);
        return handler;
    }

    @Test
    public void ngpluginChannelSetsTheTextServerFlagAndConfig() throws Exception {
        SdkMgr.init(RuntimeEnvironment.getApplication());
        SdkMgr.getInst().setPropStr("DYNAMIC_TEXT_DOMAIN", "test-area");
        SdkNgplugin channel = new SdkNgplugin(RuntimeEnvironment.getApplication());
        int[] code = {-1};
        channel.init(c -> code[0] = c);
        assertEquals(0, code[0]);
        register("channel", "/texts", new boolean[1]);
        assertEquals("lang=en&flag=test-area", queries.get(0));

        channel.extendFunc("{\"methodId\":\"updateConfig\",\"pluginKey\":\"channel\",\"dynamicTextSwitch\":false}");
        assertFalse(PluginManager.getInstance("channel").getDynamicTextSwitch());
        assertEquals(PluginManager.getVersion(), channel.getSDKVersion());
    }

    @Test
    public void showsTheHostLayoutWithHostResourcesWithoutSkin() {
        HostActivity.handler = new PluginHandler("plain");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        Button button = activity.findViewById(R.id.netease_mpay__i_know);
        assertEquals("I know", button.getText().toString());
        assertTrue(activity.findViewById(R.id.netease_mpay__alert_message) instanceof TextView);
        assertSame(activity.getOriginResources(), activity.getResources());
        assertSame(activity.getOriginResources(), activity.getOriginActivity().getResources());
        assertFalse(PluginManager.getInstance("plain").getApplySkin());

        HostSkinActivity skinActivity = Robolectric.buildActivity(HostSkinActivity.class).setup().get();
        assertEquals("I know", ((Button) skinActivity.findViewById(R.id.netease_mpay__i_know)).getText().toString());
        assertSame(skinActivity.getOriginResources(), skinActivity.getResources());
    }

    @Test
    public void dynamicTextReplacesHostTextsOfTheScreen() throws Exception {
        PluginManager.setTextServerFlag("8");
        HostActivity.handler = register("dyn", "/texts", new boolean[1]);
        assertEquals("lang=en&flag=8", queries.get(0));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        Button button = activity.findViewById(R.id.netease_mpay__i_know);
        assertEquals("Got it", button.getText().toString());
        assertEquals("Got it", activity.getResources().getString(R.string.netease_mpay__i_know));
        assertEquals("Got it", PluginTextProxy.getString(activity, R.string.netease_mpay__i_know));
        assertEquals("I know", activity.getOriginResources().getString(R.string.netease_mpay__i_know));

        PluginDialogProxy dialog = new PluginDialogProxy(activity) {
            @Override
            public PluginHandler getPluginHandler() {
                return HostActivity.handler;
            }
        };
        dialog.setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        assertEquals("Got it", ((Button) dialog.findViewById(R.id.netease_mpay__i_know)).getText().toString());
    }

    @Test
    public void dynamicTextSwitchedOffLeavesHostTexts() throws Exception {
        HostActivity.handler = register("off", "/texts", new boolean[1]);
        PluginManager.getInstance("off").setDynamicTextSwitch(false);

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        Button button = activity.findViewById(R.id.netease_mpay__i_know);
        assertEquals("I know", button.getText().toString());
        assertEquals("I know", activity.getResources().getString(R.string.netease_mpay__i_know));
    }

    @Test
    public void failedTextFetchKeepsTheTextsInUse() throws Exception {
        PluginHandler good = register("keep", "/texts", new boolean[1]);
        PluginHandler bad = register("keep", "/missing", new boolean[1]);

        assertTrue(TextCache.getInstance().isEnable(good.getUrlKey()));
        assertFalse(TextCache.getInstance().isEnable(bad.getUrlKey()));
    }

    @Test
    public void findViewByIdMapsHostIdsThroughTheSkinOnly() {
        HostActivity.handler = new PluginHandler("skin");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        TextView skinTitle = new TextView(activity);
        skinTitle.setId(android.R.id.title);
        content.addView(skinTitle);
        activity.setContentView(content);
        assertNull(activity.findViewById(R.id.title));

        PackageInfo skinPackage = new PackageInfo();
        skinPackage.packageName = "android";
        PluginManager.getInstance("skin").getSkinManager().setPluginInfo(
                new PluginInfo(skinPackage, Collections.<String>emptyList(), Resources.getSystem()));

        assertTrue(PluginManager.getInstance("skin").getApplySkin());
        View found = activity.findViewById(R.id.title);
        assertSame(skinTitle, found);
        assertNull(activity.findViewById(R.id.netease_mpay__i_know));
        assertSame(skinTitle, activity.findViewById(android.R.id.title));
    }
}
