/*
 * Wraps the platform detector so that its listener also hears when the finger lifts, a callback
 * the platform's listener lacks.
 */
package com.evvarel.client.module.order.photoview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The platform GestureDetector, whose listener is also told when the finger goes up.
 */
public class GestureDetector extends android.view.GestureDetector {
    private SimpleOnGestureListener listener;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The platform handles the event first. When the finger lifts, onUp's result is ORed in,
        // so the event counts as handled if either one says so.
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= listener.onUp(ev);
        }
        return handled;
    }

    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
        /**
         * By default the lift is ignored and left unhandled.
         */
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }
}
