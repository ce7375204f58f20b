/*
 * Holds one deferred string for a PreferMobileListener. Kind 0 replays it as a send-code request;
 * any other kind replays it as a mobile login.
 */
package com.netease.mpay.view.content.login;

public final class PreferMobileTextTask implements Runnable {
        public final int kind;
        public final PreferMobileListener target;
        public final String text;

        public PreferMobileTextTask(PreferMobileListener target, String text, int kind) {
            this.kind = kind;
            this.target = target;
            this.text = text;
        }

        @Override
        public final void run() {
            // These kind meanings are the reverse of PreferMobile2TextTask's, so callers must use
            // this class's codes.
            switch (kind) {
                case 0:
                    PreferMobileListener.dispatchCodeString(target, text);
                    break;
                default:
                    PreferMobileListener.dispatchMobileString(target, text);
                    break;
            }
        }
    }
