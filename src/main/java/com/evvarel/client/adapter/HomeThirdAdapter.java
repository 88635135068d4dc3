package com.evvarel.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvarel.client.R;

/**
 * Rows of the Me tab: my orders, my cars, check for update, log out. The log-out row is the last
 * one; decrease() hides it and add() shows it again, so either may be called any number of times.
 */
public class HomeThirdAdapter extends BaseAdapter {

    private LayoutInflater inflat;
    private String[] items;
    private int count;

    public HomeThirdAdapter(Context mCon) {
        inflat = LayoutInflater.from(mCon);
        items = mCon.getResources().getStringArray(R.array.third);
        // All rows start shown, the log-out row included.
        count = items.length;
    }

    /**
     * Shows the log-out row.
     */
    public void add() {
        count = items.length;
    }

    /**
     * Hides the log-out row.
     */
    public void decrease() {
        // This hides the last entry of R.array.third, so the log-out row must stay last there. The
        // change shows only once the adapter's owner calls notifyDataSetChanged.
        count = items.length - 1;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // count never exceeds items.length, so every position the list asks for lies inside the
        // array.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflat.inflate(R.layout.a_main_act_third_item, null);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.title.setText(items[position]);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
    }
}
