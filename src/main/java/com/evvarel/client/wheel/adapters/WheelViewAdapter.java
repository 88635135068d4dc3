package com.evvarel.client.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel data; callers may reuse convertView, and getEmptyItem returning null means
 * wrapping is unsupported.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item view
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup, which the view finally attached
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    

	/**
     * Gets a wheel empty item view, used for wrapped wheel
     * @param convertView the old view to reuse if possible
     * @param parent the parent ViewGroup, which the view finally attached
     * @return the empty item View, or null, if wheel doesn't support wrapping
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this 
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
