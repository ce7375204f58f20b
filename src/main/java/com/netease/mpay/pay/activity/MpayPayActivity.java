/*
 * Hosts pay screens in a themed window. Every setContentView loads the pay window layout, makes it
 * full screen and places the caller's layout or view inside its content container. Touch, finish,
 * and window attach and detach events are forwarded to delegate.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.R;

public class MpayPayActivity extends BaseMpayActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so the views created there use it.
        setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 将布局填充到支付窗口的内容区域
     */
    @Override
    public void setContentView(int resId) {
        // The given resource is inflated into the container rather than set as the whole content.
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        setFullScreenLayout();
        LayoutInflater.from(this).inflate(resId, (ViewGroup)this.findViewById(R.id.netease_mpay__activity_content));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same frame as the other overload; the view goes in at index 0, ahead of any other
        // children of the container.
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        setFullScreenLayout();
        ((ViewGroup)this.findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every touch first, and normal dispatch still decides the return value.
        delegate.onTouchEvent( ev );
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void finish() {
        super.finish();
        delegate.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onPause();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onStop();
        super.onDetachedFromWindow();
    }
}
