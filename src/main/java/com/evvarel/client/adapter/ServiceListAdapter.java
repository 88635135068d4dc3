/*
 * Adapter listing service items, each with a description, a name and a price in yuan formatted by
 * Utils.parsePrice. Rows are reused through a ViewHolder kept in the view tag. getView reads items
 * straight from the list.
 */
package com.evvarel.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.module.order.bean.PreDataItem;
import com.evvarel.client.util.Utils;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView descriptionTv ;
        TextView priceTv;
        TextView titleTv ;
    }

    private Context             context ;
    private ArrayList<PreDataItem> list ;

    private ViewHolder          holder ;

    public ServiceListAdapter(Context context, ArrayList<PreDataItem> list) {
        this.context = context ;
        this.list = list ;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so getView is never called for it.
        return list == null ? 0 : list.size() ;
    }

    @Override
    public Object getItem(int position) {
        return null ;
    }

    @Override
    public long getItemId(int position) {
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.select_service_item, null) ;
            holder = new ViewHolder() ;

            holder.descriptionTv = (TextView) convertView.findViewById(R.id.service_description_tv) ;
            holder.titleTv = (TextView) convertView.findViewById(R.id.service_title_tv) ;
            holder.priceTv = (TextView) convertView.findViewById(R.id.service_price_tv) ;
            convertView.setTag(holder) ;
        } else {
            holder = (ViewHolder) convertView.getTag() ;
        }
        PreDataItem iten = list.get(position) ;
        // Each value is concatenated with an empty string, so setText always receives a String
        // whatever the field holds.
        holder.descriptionTv.setText(iten.getDescription() + "") ;
        holder.titleTv.setText(iten.getName() + "") ;
        // The price is turned into text before parsePrice and shown after the ￥ sign.
        holder.priceTv.setText("￥" + Utils.parsePrice(iten.getXiangma_price() + "")) ;
        return convertView ;
    }

}
