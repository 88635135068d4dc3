/*
 * Callback that reports a view change as an int.
 */
package com.evvarel.client.view;

public interface OnViewChangeListener {
        public void OnViewChange(int view);
}
