package com.netease.unisdk.ngvideo;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * A texture the camera streams into: each frame the camera delivers is told to the listener on the
 * camera's thread (the platform allows any thread), and updateTexImage latches the latest with its
 * time stamp and an identity transform.
 */
@Implements(SurfaceTexture.class)
public class ShadowDeviceSurfaceTexture extends ShadowSurfaceTexture {
    @RealObject
    private SurfaceTexture texture;
    private volatile SurfaceTexture.OnFrameAvailableListener listener;
    private volatile long frameNanos;
    private long latchedNanos;

    @Implementation
    protected void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener, Handler handler) {
        this.listener = listener;
    }

    void deliverFrame() {
        frameNanos = System.nanoTime();
        SurfaceTexture.OnFrameAvailableListener current = listener;
        if (current != null) {
            current.onFrameAvailable(texture);
        }
    }

    @Implementation
    protected void nativeUpdateTexImage() {
        latchedNanos = frameNanos;
    }

    @Implementation
    protected long nativeGetTimestamp() {
        return latchedNanos;
    }

    @Implementation
    protected void nativeGetTransformMatrix(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }
}
