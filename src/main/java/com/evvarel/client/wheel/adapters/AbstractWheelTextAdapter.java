package com.evvarel.client.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text views showing getItemText(index); subclasses give
 * the texts and the count.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of the item at index, or null to show an empty item.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // WheelView always passes null here, so a new view is made; a reused view must be a
        // TextView.
        TextView textView = convertView instanceof TextView ? (TextView) convertView
                : new TextView(context);
        CharSequence text = getItemText(index);
        // A null text shows as an empty item.
        textView.setText(text == null ? "" : text);
        // Every attribute is set each time, so a reused view keeps nothing from its earlier item.
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        // 10dp above and below, e.g. 20 px at density 2. WheelView measures item 0 for its row
        // height, so this padding sets the height of every row.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        // One line keeps every item at the measured height of item 0.
        textView.setSingleLine(true);
        return textView;
    }

    /**
     * No empty item: the wheel leaves the places before the first and after the last item blank.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * The texts are fixed once the adapter is made, so there is no change to tell observers of.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
