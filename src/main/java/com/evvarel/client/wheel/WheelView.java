package com.evvarel.client.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvarel.client.wheel.adapters.WheelViewAdapter;

/**
 * Vertical picker showing VISIBLE_ITEMS rows of the adapter's items with the current one in the
 * middle band. Dragging moves the rows; on release the item nearest the middle becomes current.
 * An adapter without items shows an empty wheel whose current item stays 0.
 */
public class WheelView extends View {
    /**
     * The measured height is five item heights, e.g. 5 * 80 = 400 px.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private boolean isCyclic;
    private int currentItem;
    private int itemHeight;
    /** How far the rows are dragged from their place, in pixels; positive moves them down. */
    private int scrollingOffset;
    private float lastTouchY;
    /** Rows for the items from currentItem - VISIBLE_ITEMS / 2 - 1 to currentItem + VISIBLE_ITEMS / 2 + 1. */
    private LinearLayout itemsLayout;
    /**
     * True at first so the first draw builds the rows.
     */
    private boolean itemsChanged = true;
    private Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(Color.parseColor("#F25A29"));
        linePaint.setStrokeWidth(2);
    }

    /**
     * A cyclic wheel follows the last item with the first; otherwise dragging stops at both ends.
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateItems();
    }

    /**
     * Zeroing itemHeight makes the next getItemHeight measure the new adapter's first item;
     * requestLayout is needed because the wheel's height depends on it.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollingOffset = 0;
        itemHeight = 0;
        invalidateItems();
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void invalidateItems() {
        itemsChanged = true;
        invalidate();
    }

    /**
     * The height of the first item's view, or 40dp while there is none.
     */
    private int getItemHeight() {
        // 0 means not measured yet; the result is cached, the 40dp fallback too, until
        // setViewAdapter clears it.
        if (itemHeight == 0) {
            if (getItemsCount() > 0) {
                View view = viewAdapter.getItem(0, null, itemsLayout);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight <= 0) {
                // E.g. density 2 gives 80 px.
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns five item heights when the spec allows it and clamps it to an
        // AT_MOST or EXACTLY size.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are laid out at the view's width, so a new size needs a rebuild.
        itemsChanged = true;
    }

    /**
     * Refills the rows around the current item; places before the first or after the last item
     * of a wheel that is not cyclic stay blank.
     */
    private void buildItems() {
        int count = getItemsCount();
        int rows = VISIBLE_ITEMS / 2 + 1;
        itemsLayout.removeAllViews();
        for (int i = currentItem - rows; i <= currentItem + rows; i++) {
            // Java's % keeps the sign, so the count is added back: i = -1 with count 4 gives (-1 +
            // 4) % 4 = 3.
            int index = isCyclic && count > 0 ? (i % count + count) % count : i;
            View view = index >= 0 && index < count ? viewAdapter.getItem(index, null, itemsLayout)
                    : new View(getContext());
            // Every row gets exactly one item height, so row positions are whole multiples of it.
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        }
        // itemsLayout has no parent, so it is measured and laid out here by hand before being
        // drawn.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        itemsChanged = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        // Top of the middle band, e.g. (400 - 80) / 2 = 160.
        int top = (getHeight() - height) / 2;
        if (getItemsCount() > 0) {
            if (itemsChanged) {
                buildItems();
            }
            canvas.save();
            // Shifts the rows up by the 3 rows before the current one. E.g. top 160 and height 80
            // give 160 - 240 = -80, so row 3 lands at 3 * 80 - 80 = 160, in the band.
            canvas.translate(0, top - (VISIBLE_ITEMS / 2 + 1) * height + scrollingOffset);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // The band lines are drawn even when there are no items.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also keeps scrollBy away from its % count, which would throw on 0.
        if (getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The cast truncates towards zero.
            int dy = (int) (event.getY() - lastTouchY);
            // The fraction of a pixel left over counts towards the next move.
            lastTouchY += dy;
            scrollBy(dy);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The rows settle on the item now nearest the middle.
            scrollingOffset = 0;
            invalidate();
            break;
        }
        // Returning true for ACTION_DOWN is what brings the MOVE and UP events of the gesture
        // here.
        return true;
    }

    /**
     * Moves the rows by dy pixels. Each whole item height passed makes the item above (dragging
     * down) or below (dragging up) current; a wheel that is not cyclic stops at its first and
     * last item.
     */
    private void scrollBy(int dy) {
        int count = getItemsCount();
        int height = getItemHeight();
        scrollingOffset += dy;
        // Rounding moves the current item once the drag passes half a row: height 80 and offset 41
        // give 1 step, leaving -39.
        int steps = Math.round((float) scrollingOffset / height);
        // Dragging down (positive offset) brings earlier items in.
        int item = currentItem - steps;
        if (isCyclic) {
            item = (item % count + count) % count;
        } else if (item < 0) {
            // Clamped steps are the ones actually taken, so only they are subtracted from the
            // offset.
            steps = currentItem;
            item = 0;
        } else if (item >= count) {
            // Zero or negative: the steps back to the last item.
            steps = currentItem - count + 1;
            item = count - 1;
        }
        scrollingOffset -= steps * height;
        // At either end of a wheel that is not cyclic, the rows cannot be dragged past the first
        // or last item.
        if (!isCyclic && (item == 0 && scrollingOffset > 0 || item == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        if (item != currentItem) {
            currentItem = item;
            itemsChanged = true;
        }
        invalidate();
    }
}
