/*
 * Adapts the platform scale detector to a listener whose callbacks receive this subclass, and in
 * onScale also the gesture's focus point as arguments. The constructor wraps the given listener in
 * a private adapter that forwards each platform callback.
 */
package com.evvarel.client.module.order.photoview;

import android.content.Context;

/**
 * The platform ScaleGestureDetector, whose listener's onScale is given the focus point.
 */
public class ScaleGestureDetector extends android.view.ScaleGestureDetector {

    public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
        super(context, new ListenerAdapter(listener));
    }

    /**
     * Passes the platform callbacks on; the detector they name is this class's instance.
     */
    private static class ListenerAdapter implements OnScaleGestureListener {
        private SimpleOnScaleGestureListener listener;

        ListenerAdapter(SimpleOnScaleGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
            // The cast always holds, because the adapter is created only in this class's
            // constructor, so the detector passed back is this subclass.
            return listener.onScaleBegin((ScaleGestureDetector) detector);
        }

        @Override
        public boolean onScale(android.view.ScaleGestureDetector detector) {
            return listener.onScale((ScaleGestureDetector) detector, detector.getFocusX(),
                    detector.getFocusY());
        }

        @Override
        public void onScaleEnd(android.view.ScaleGestureDetector detector) {
            listener.onScaleEnd((ScaleGestureDetector) detector);
        }
    }

    public static class SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the gesture go on to onScale calls. Returning false would make
            // the platform drop the rest of the gesture.
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
            // Returning false leaves the platform's scale factor counting from the last accepted
            // event, so small steps add up until a later call accepts them.
            return false;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
