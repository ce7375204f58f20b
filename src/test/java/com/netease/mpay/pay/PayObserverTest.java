package com.netease.mpay.pay;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.pay.observer.PayObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A wallet outcome that comes back while the pay screen is covered waits for the screen to be in
 * front again; one that comes back too late for a destroyed screen is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PayObserverTest {

    @Test
    public void outcomeWaitsForResumeAndIsDroppedOnDestroy() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PayObserver observer = new PayObserver(controller.get());
        List<String> delivered = new ArrayList<>();

        observer.enqueue(() -> delivered.add("in front"));
        assertEquals(List.of("in front"), delivered);

        controller.pause();
        observer.enqueue(() -> delivered.add("epay"));
        assertEquals(1, delivered.size());
        controller.resume();
        assertEquals(List.of("in front", "epay"), delivered);

        controller.pause();
        observer.enqueue(() -> delivered.add("late"));
        controller.stop().destroy();
        assertEquals(2, delivered.size());
    }
}
