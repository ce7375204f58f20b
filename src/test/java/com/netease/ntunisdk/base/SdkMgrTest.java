package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private final List<String> heard = new ArrayList<>();

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The game starts the SDK; with no channel installed every channel call fails back to the game. */
    @Test
    public void gameGetsPropertiesAndFailuresWithoutChannel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        final GamerInterface sdk = SdkMgr.getInst();

        assertEquals(185, sdk.getPropInt("BASE_VERSION_CODE", 0));
        assertEquals(32, sdk.getPropStr("UDID").length());
        sdk.setPropStr("USERINFO_AID", "12");
        assertEquals(12, sdk.getPropInt("USERINFO_AID", 0));
        assertEquals("v3", sdk.getPropStr("JF_LOGIN_AAS_VERSION", "v3"));

        sdk.setLoginListener(code -> heard.add("login " + code + " " + onMain()), 1);
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                heard.add("order " + orderInfo.getProductId() + " " + orderInfo.getOrderStatus() + " "
                        + orderInfo.getOrderErrReason() + " " + onMain());
            }

            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {
            }
        }, 1);
        sdk.setExtendFuncListener(json -> heard.add(json), 1);

        Thread engine = new Thread(() -> {
            sdk.ntLogin();
            sdk.ntCheckOrder(new OrderInfo("p1"));
            sdk.ntExtendFunc("{\"methodId\":\"getDeviceTicket\"}");
        });
        engine.start();
        engine.join();
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("login 1 true", heard.get(0));
        assertEquals("order p1 3 no channel SDK true", heard.get(1));
        JSONObject answer = new JSONObject(heard.get(2));
        assertEquals("getDeviceTicket", answer.getString("methodId"));
        assertEquals(1, answer.getJSONObject("result").getInt("code"));
    }
}
