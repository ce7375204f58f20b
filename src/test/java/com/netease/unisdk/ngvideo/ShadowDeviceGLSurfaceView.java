package com.netease.unisdk.ngvideo;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The window under a GL view: once its surface is up (NgVideoDevice.surfaceUp), a render request
 * draws one frame on the view's GL thread; requests made while a frame is pending are one.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private volatile boolean surfaceUp;
    private final AtomicBoolean pending = new AtomicBoolean();

    void surfaceUp() {
        surfaceUp = true;
    }

    @Implementation
    protected void requestRender() {
        if (!surfaceUp || !pending.compareAndSet(false, true)) {
            return;
        }
        final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        view.queueEvent(() -> {
            pending.set(false);
            renderer.onDrawFrame(null);
        });
    }
}
