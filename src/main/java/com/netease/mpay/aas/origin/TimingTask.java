/*
 * Decides when the tip float appears, based on the response's left time. Under 900 seconds, the
 * float appears after 5 seconds showing the left time minus 5; for example, 300 becomes 295. At
 * 900 or more it waits until 899 seconds remain; for example, 1000 waits 1000 - 900 + 1 = 101
 * seconds. A left time of 0 or less schedules nothing.
 */
package com.netease.mpay.aas.origin;

class TimingTask implements Runnable {

    final AntiAddiction addiction;
    final com.netease.mpay.aas.origin.net.TimingResponse response;

    public TimingTask(AntiAddiction module, com.netease.mpay.aas.origin.net.TimingResponse result) {
        addiction = module;
        response = result;
    }

    private void showFloatCountdown(long countdown) {
        String message = response.floatMessage;
        AntiAddiction.getRealnameFloat(addiction).setCountdown(countdown);
        AntiAddiction.getRealnameFloat(addiction).setListener(new FloatCallback(this));
        // The float is placed at x 0 and 40 dp down, with FloatCallback handling its taps.
        // floatShown is then set, so showTimingFloat will not schedule it again.
        AntiAddiction.getRealnameFloat(addiction).show(message, 0, DisplayUtils.dpToPx(AntiAddiction.getActivityStatic(addiction), 40));
        AntiAddiction.setFloatShown(addiction, true);
    }

    public static void runCountdown(TimingTask task, long countdown) {
        task.showFloatCountdown(countdown);

        return;
    }

    @Override
    public void run() {
        long leftTime = response.leftTime;
        if (leftTime > 0 && leftTime < 900) {
            AntiAddiction.getTimingHandler(addiction).schedule(new TickTask(this, leftTime), 5, "5", true);
        } else if (leftTime >= 900) {
            AntiAddiction.getTimingHandler(addiction).schedule(new FinalTickTask(this), (leftTime - 900) + 1, "5", true);
        }

    }
}
