/*
 * Callback that reports a single success flag to its caller.
 */
package com.evvarel.listener;

public interface LoginListener {
    public void result(boolean success);
}
