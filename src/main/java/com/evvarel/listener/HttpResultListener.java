/*
 * Callback that receives a task's raw response text, which may be null.
 */
package com.evvarel.listener;

public interface HttpResultListener {
    public void onResult(String result);
}
