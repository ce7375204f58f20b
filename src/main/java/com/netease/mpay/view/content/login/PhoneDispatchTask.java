/*
 * Defers one phone-related string for a mobile login listener. Kind 0 sends it to
 * MobileLoginListener's code sending; any other kind sends it to Mobile2LoginListener's mobile
 * login.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.SubViewListener;

public final class PhoneDispatchTask implements Runnable {
        public final int kind;
        public final SubViewListener target;
        public final String text;

        public PhoneDispatchTask(SubViewListener target, String text, int kind) {
            this.kind = kind;
            this.target = target;
            this.text = text;
        }

        @Override
        public final void run() {
            // The kind must match the target's class, or the cast throws ClassCastException.
            switch (kind) {
                case 0:
                    MobileLoginListener.dispatchString((MobileLoginListener) target, text);
                    break;
                default:
                    Mobile2LoginListener.dispatchString((Mobile2LoginListener) target, text);
                    break;
            }
        }
    }
