/*
 * Click listener for the tip float. A refill tap forwards onRefillRealname(false, false) when a
 * callback exists, and a real-name tap opens the prompt with config.token as text.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.aas.origin.wigdet.TipFloatView;

class FloatCallback implements TipFloatView.Listener {

    final TimingTask timingTask;

    public FloatCallback(TimingTask timing) {
        timingTask = timing;
    }

    @Override
    public void onRefillClick() {
        if (AntiAddiction.getAasCallback(timingTask.addiction) != null) {
            AntiAddiction.getAasCallback(timingTask.addiction).onRefillRealname(false, false);
        }
    }

    @Override
    public void onRealNameClick() {
        timingTask.addiction.onRealName(false, AntiAddiction.getConfigStatic(timingTask.addiction).token, true);
    }
}
