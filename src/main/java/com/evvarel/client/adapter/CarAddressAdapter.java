/*
 * Binds a list of map search results to rows of the car_address_item layout, one row per entry,
 * with the entry's name and address. getView recycles rows through a ViewHolder kept as each row's
 * tag, so the text views are looked up only when a row is first inflated.
 */
package com.evvarel.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evvarel.client.R;

import java.util.ArrayList;

/**
 * Lists found places with name and address. It shows the caller's own list, so the caller
 * changes that list and then only notifies.
 */
public class CarAddressAdapter extends BaseAdapter {

    class ViewHolder {
        TextView nameTv;
        TextView addressTv;
    }

    private Context context;
    private ArrayList<PoiInfo> list;

    public CarAddressAdapter(ArrayList<PoiInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a fresh holder set as its tag, and a recycled row returns it, so every
        // row's tag must stay a ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.car_address_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.title);
            holder.addressTv = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo info = list.get(position);
        holder.nameTv.setText(info.name);
        holder.addressTv.setText(info.address);
        return convertView;
    }
}
