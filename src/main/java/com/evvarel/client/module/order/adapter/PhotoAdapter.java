/*
 * Grid adapter over a list of ShopGetResultImage items that loads each item's icon URL into a
 * recycled ImageView through a BitmapManager. getView inflates a row only when no recycled view is
 * offered and keeps its ImageView in a ViewHolder tag. The owner calls onDestory to stop the
 * manager when the screen closes.
 */
package com.evvarel.client.module.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvarel.client.R;
import com.evvarel.client.module.order.bean.ShopGetResultImage;
import com.evvarel.lazy.BitmapManager;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	
	private LayoutInflater inflate;
	
	private List<ShopGetResultImage> data;
	
	private BitmapManager mBitmapManager;
	
	
    public PhotoAdapter(Context context, List<ShopGetResultImage> data) {
        this.data = data;
        inflate = LayoutInflater.from(context);
        // One manager per adapter; onDestory stops it.
        mBitmapManager = BitmapManager.getInstance(context, true);
                
    }
    
    public void onDestory() {
    	mBitmapManager.stop();
    }
    
    public int getCount() {
        // Expects a non-null list; StoreTrendsAcitivity creates this adapter only with a non-empty
        // one.
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    class ViewHolder{
    	ImageView imageView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View view = convertView;
    	ViewHolder holder;
        if (view == null) {
        	// Passing parent with false applies the grid's layout parameters without attaching the
        	// view twice.
        	view = inflate.inflate(R.layout.order_info_photo_item, parent, false);
        	holder = new ViewHolder();
        	holder.imageView = (ImageView)view.findViewById(R.id.photo_item_iv);
        	view.setTag(holder);
        }else{
        	holder=(ViewHolder)view.getTag();
        }
        // The grid shows the small icon; the full-size viewer is given the large URLs instead.
        String imageUri = data.get(position).getIcon();
        // Runs on every bind, recycled views included, so each view is pointed at its current
        // item's URL.
        mBitmapManager.showImageView(holder.imageView, imageUri);
        return view;
    }

}
