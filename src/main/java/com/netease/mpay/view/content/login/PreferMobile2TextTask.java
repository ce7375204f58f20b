/*
 * Holds one deferred string for a PreferMobile2Listener. Kind 0 replays it as a mobile login; any
 * other kind replays it as a send-code request.
 */
package com.netease.mpay.view.content.login;

public final class PreferMobile2TextTask implements Runnable {
        public final int kind;
        public final PreferMobile2Listener target;
        public final String text;

        public PreferMobile2TextTask(PreferMobile2Listener target, String text, int kind) {
            this.kind = kind;
            this.target = target;
            this.text = text;
        }

        @Override
        public final void run() {
            // The target is already typed, so no cast is needed and any kind is valid.
            switch (kind) {
                case 0:
                    PreferMobile2Listener.dispatchMobileString(target, text);
                    break;
                default:
                    PreferMobile2Listener.dispatchString(target, text);
                    break;
            }
        }
    }
