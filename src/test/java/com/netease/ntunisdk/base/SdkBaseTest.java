package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
    private final List<String> heard = new ArrayList<>();

    /** A channel whose extend functions answer from a worker thread, as channel SDKs do. */
    private static class Channel extends SdkBase {
        final List<String> calls = new ArrayList<>();

        Channel(Context context) {
            super(context);
        }

        @Override
        public void extendFunc(final String json) {
            calls.add(json);
            new Thread(() -> extendFuncCall(json.replace("}", ",\"result\":0}"))).start();
        }

        @Override
        public void checkOrder(OrderInfo orderInfo) {
            orderInfo.setOrderStatus(2);
            checkOrderDone(orderInfo);
        }

        @Override public void init(OnFinishInitListener listener) { }
        @Override public void login() { loginDone(0); }
        @Override public void logout() { }
        @Override public void upLoadUserInfo() { }
        @Override public void openManager() { }
        @Override public String getLoginUid() { return null; }
        @Override public String getLoginSession() { return null; }
        @Override public String getChannel() { return "test"; }
        @Override public String getSDKVersion() { return "1"; }
        @Override public String getUniSDKVersion() { return "1"; }
    }

    private final OnOrderCheckListener gameOrders = new OnOrderCheckListener() {
        @Override
        public void orderCheckDone(OrderInfo orderInfo) {
            heard.add("game " + orderInfo.getProductId());
        }

        @Override
        public void orderConsumeDone(OrderInfo orderInfo) {
        }
    };

    @Test
    public void extendFuncReachesChannelAndSubChannelsAndAnswersOnMainThread() throws Exception {
        Channel channel = new Channel(RuntimeEnvironment.getApplication());
        Channel sub = new Channel(RuntimeEnvironment.getApplication());
        channel.sdkInstMap.put("channel_sub", sub);
        channel.setExtendFuncListener(json -> heard.add(json + " " + (Looper.myLooper() == Looper.getMainLooper())), 1);

        channel.ntExtendFunc("{\"methodId\":\"a\"}");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, channel.calls.size());
        assertEquals(1, sub.calls.size());
        assertEquals("{\"methodId\":\"a\",\"result\":0} true", heard.get(0));
    }

    @Test
    public void webOrderGoesToCodeScannerListenerOthersToGame() {
        Channel channel = new Channel(RuntimeEnvironment.getApplication());
        channel.setOrderListener(gameOrders, 1);
        channel.setWebOrderByCodeScannerListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                heard.add("scanner " + orderInfo.getProductId());
            }

            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {
            }
        }, 1);
        OrderInfo web = new OrderInfo("web1");
        web.setIsWebPayment(true);

        channel.ntCheckOrder(web);
        channel.ntCheckOrder(new OrderInfo("p2"));

        assertEquals("[scanner web1, game p2]", heard.toString());
    }

    @Test
    public void loginListenerThreadIsKeptAsProperty() throws Exception {
        final Channel channel = new Channel(RuntimeEnvironment.getApplication());
        channel.setLoginListener(code -> heard.add(code + " " + Thread.currentThread().getName()), 2);
        assertEquals(2, channel.getPropInt("LOGIN_CALLER_THREAD", 1));

        Thread t = new Thread(channel::ntLogin, "channel-thread");
        t.start();
        t.join();

        assertEquals("0 channel-thread", heard.get(0));
        assertTrue(channel.hasLogin());
        String sn = channel.getPropStr("CLIENT_LOGIN_SN");
        channel.ntLogin();
        assertNotEquals(sn, channel.getPropStr("CLIENT_LOGIN_SN"));
    }
}
