/*
 * Extends the support ViewPager with its own listener interface, whose onPageSelected is also
 * given the page that was selected before. setOnPageChangeListener wraps the given listener in a
 * support-library listener. That wrapper forwards scroll callbacks unchanged and keeps the last
 * selected page in prePosition.
 */
package com.evvarel.client.module.order.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager, whose page change listener is also told the page that was
 * selected before.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    /** The page selected before the latest change. */
    private int prePosition;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Starts from the page current when the listener is set. For example, setting it on page 0
        // and then swiping to page 1 calls onPageSelected(1, 0).
        prePosition = getCurrentItem();
        super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The old value is saved before it is overwritten, so the listener gets the page
                // being left and not the new one.
                int previous = prePosition;
                prePosition = position;
                listener.onPageSelected(position, previous);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * The states are SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING (0, 1, 2).
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, int prePosition);

        void onPageScrollStateChanged(int state);
    }
}
