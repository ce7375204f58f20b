/*
 * Holds one channel click that a sub-view listener deferred: the target listener, the clicked
 * index and a kind code. When run later, it sends the index back through that listener's static
 * dispatchIndex, which forwards it to the view host's onAction.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.view.subview.SubViewListener;

public final class ListenerDispatchTask implements Runnable {
        public final int kind;
        public final SubViewListener target;
        public final int index;

        public ListenerDispatchTask(SubViewListener target, int index, int kind) {
            this.kind = kind;
            this.target = target;
            this.index = index;
        }

        @Override
        public final void run() {
            // The kind picks the cast: 0, 1 and 2 as shown, and any other value treats the target
            // as a MoreChannelListener. A kind that does not match the target's class throws
            // ClassCastException.
            switch (kind) {
                case 0:
                    MoreLoginListener.dispatchIndex((MoreLoginListener) target, index);
                    break;
                case 1:
                    PreferMobileListener.dispatchIndex((PreferMobileListener) target, index);
                    break;
                case 2:
                    PreferMobile2Listener.dispatchIndex((PreferMobile2Listener) target, index);
                    break;
                default:
                    MoreChannelListener.dispatchIndex((MoreChannelListener) target, index);
                    break;
            }
        }
    }
