/*
 * Keeps pending login channels as a stack, newest first, plus the active one. A push with
 * hasCurrent true stacks a channel. next pops the finished head and activates the one below it.
 */
package com.netease.mpay.view.content.login;

import com.netease.mpay.Logger2;

import java.util.LinkedList;
import java.util.NoSuchElementException;

class LoginTaskQueue {

    private LinkedList tasks = new LinkedList();

    /**
     * 指示当前活动或即将活动的 login task
     */
    LoginChannel current = null;

    private boolean hasCurrent = false;

    public LoginTaskQueue() {}

    /**
     * Only a hasCurrent push stores the channel; otherwise it becomes current without entering the
     * list.
     */
    public void push(LoginChannel channel, boolean hasCurrent) {
        if (hasCurrent) {
            tasks.addFirst(channel);
        }
        current = channel;
        this.hasCurrent = hasCurrent;
    }

    /**
     * With a stored current at the head, one entry still counts as idle.
     */
    public boolean isIdle() {
        if (hasCurrent) {
            return tasks.size() <= 1;
        }
        return tasks.size() == 0;
    }

    /**
     * 激活 next login task
     */
    public LoginChannel next() {
        // Example: push(A,true) then push(B,true) gives [B,A]. next returns B and makes A current;
        // a second next returns A, finds the list empty and resets to null.
        LoginChannel completedChannel = null;
        try {
            if (hasCurrent) {
                completedChannel = (LoginChannel)tasks.removeFirst();
            }

            current = (LoginChannel) tasks.getFirst();
            hasCurrent = true;
        } catch (NoSuchElementException e) {
            current = null;
            hasCurrent = false;
            Logger2.logException(e);
        }

        return completedChannel;
    }

    public void clear() {
        tasks = new LinkedList();
        current = null;
        hasCurrent = false;
    }
}
