/*
 * Binds an array of shop comments to rows of the business_detail_cmt_item layout, one row per
 * comment. Each row shows the comment's text and a rating bar set from its score. Rows are
 * recycled through a ViewHolder kept as the row's tag, so each row's views are looked up only
 * once.
 */
package com.evvarel.client.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.module.order.bean.CommentInfo;

/**
 * Lists the comments on a shop, each with its text and stars.
 */
public class CommentListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView contentTv;
        RatingBar ratingBar;
    }

    private Context context;
    private CommentInfo[] list;

    public CommentListAdapter(Context context, CommentInfo[] list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row is inflated with a fresh holder as its tag, and recycled rows return that
            // holder, so the tag must always be a ViewHolder.
            convertView = View.inflate(context, R.layout.business_detail_cmt_item, null);
            holder = new ViewHolder();
            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_rb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentInfo info = list[position];
        holder.contentTv.setText(info.getComment());
        // The int score widens to a float, so a score of 4 sets the rating to 4.0 stars.
        holder.ratingBar.setRating(info.getScore());
        return convertView;
    }
}
