/*
 * Feeds a list view with the user's cars, one row per UserMyCarListResult showing a thumbnail, the
 * description and the plate number. addData keeps the caller's list itself, so removeData changes
 * that same list. Neither method notifies the view, so the caller must refresh it. Thumbnails load
 * through a shared BitmapManager, which onDestory stops.
 */
package com.evvarel.client.module.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.lazy.BitmapManager;

import java.util.ArrayList;

public class MyCarListAdapter extends BaseAdapter {
	private ArrayList<UserMyCarListResult> list;
	private LayoutInflater inflater;
	private BitmapManager mBitmapManager;
	
	public MyCarListAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
		mBitmapManager = BitmapManager.getInstance(mContext, true);
	}
	
	/**
	 * 销毁
	 */
	public void onDestory(){
		mBitmapManager.stop();
	}
	/**
	 * 添加数据
	 */
	public void addData(ArrayList<UserMyCarListResult> mList){
		list = mList;
	}
	/**
	 * 获取
	 */
	public UserMyCarListResult getData(int index){
		// An index outside 0..size-1, or no list yet, gives null instead of an exception.
		if(list != null){
			int count = list.size();
			if(index >= 0 && index < count){
				return list.get(index);
			}
		}
		return null;
	}
	
	public void removeData(int index){
		if(list != null){
			int count = list.size();
			// An out-of-range index is ignored without an error.
			if(index >= 0 && index < count){
				list.remove(index);
			}
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getData, this has no range check and passes position straight to the list.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when none is recycled; its ViewHolder rides in the view's tag so
		// later calls skip the findViewById lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_my_car_list, null);
			holder = new ViewHolder();
			
			holder.pic = (ImageView) convertView.findViewById(R.id.item_my_car_pic);
			holder.name = (TextView) convertView.findViewById(R.id.item_my_car_name);
			holder.type = (TextView) convertView.findViewById(R.id.item_my_car_type);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		UserMyCarListResult car = list.get(position);

		// The small image loads into the recycled ImageView, with default_car shown in its place;
		// the name view shows the description and the type view the plate number.
		mBitmapManager.showImageView(holder.pic, car.getSmall(), R.drawable.default_car);
		holder.name.setText(car.getDescription());
		holder.type.setText(car.getPlate_number());
		return convertView;
	}
	
	class ViewHolder{
		ImageView pic;
		TextView name;
		TextView type;
	}

}
