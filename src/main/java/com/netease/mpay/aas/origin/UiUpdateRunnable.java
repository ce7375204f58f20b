/*
 * Redraws the countdown text for CountdownTask on the UI thread.
 */
package com.netease.mpay.aas.origin;

class UiUpdateRunnable implements Runnable {
    final CountdownTask task;

    public UiUpdateRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.setText(CountdownDialog.getCountdownText(task.dialog));
    }
}
