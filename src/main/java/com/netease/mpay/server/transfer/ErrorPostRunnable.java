/*
 * Carries a ConfirmTask and its error message, and posts an ErrorDialogRunnable to the UI thread
 * to display them.
 */
package com.netease.mpay.server.transfer;

class ErrorPostRunnable implements Runnable {

    final ConfirmTask confirmTask;
    final String message;

    public ErrorPostRunnable(ConfirmTask task, String msg) {
        confirmTask = task;
        message = msg;
    }

    @Override
    public void run() {
        confirmTask.activity.runOnUiThread(new ErrorDialogRunnable(this));
    }

}
