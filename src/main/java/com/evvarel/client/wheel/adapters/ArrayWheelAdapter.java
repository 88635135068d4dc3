/*
 * Serves a String array as wheel item text: an index outside the array yields null, and a null
 * array counts as zero items.
 */
package com.evvarel.client.wheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter extends AbstractWheelTextAdapter {
    private String items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, String items[]) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index>=0 && index<items.length) {
            return items[index];
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
