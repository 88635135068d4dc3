/*
 * Adapter for an array of home entries, each shown as a full-width image with an optional title.
 * Images go through the shared BitmapManager at a target size of screen width by 60% of it, taken
 * from Constant.UI_WIDTH, which WelcomeActivity fills in. A null array gives an empty list.
 */
package com.evvarel.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.bean.HomeSecondEntry;
import com.evvarel.client.config.Constant;
import com.evvarel.lazy.BitmapManager;

public class HomeSecondAdapter extends BaseAdapter{

	private LayoutInflater inflat;
	private BitmapManager mBit;
	private HomeSecondEntry[] entrys;
	private int hight;
	public HomeSecondAdapter(Context mCon,HomeSecondEntry[] entrys) {
		inflat=LayoutInflater.from(mCon);
		this.entrys = entrys;
		mBit=BitmapManager.getInstance(mCon, true);
		// Height is fixed at construction as 0.6 of the screen width, so a width of 1080 pixels
		// gives 648.
		hight = (int)(Constant.UI_WIDTH * 0.6);
	}
	@Override
	public int getCount() {
		return entrys != null ? entrys.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return entrys != null ? entrys[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView==null) {
			mViewHolder=new ViewHolder();
			convertView=inflat.inflate(R.layout.a_main_act_second_item, null);
			mViewHolder.image=(ImageView) convertView.findViewById(R.id.image);
			mViewHolder.Title=(TextView) convertView.findViewById(R.id.AlipayTitle);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder=(ViewHolder) convertView.getTag();
		}
		
		HomeSecondEntry entry = entrys[position];
		mBit.showImageView(mViewHolder.image, entry.getImage(), Constant.UI_WIDTH, hight);
		// INVISIBLE keeps the title's space, so rows without a title keep the same height. The
		// else branch makes a recycled row's title visible again.
		if(TextUtils.isEmpty(entry.getTitle())){
			mViewHolder.Title.setVisibility(View.INVISIBLE);
		}else{
			mViewHolder.Title.setVisibility(View.VISIBLE);
			mViewHolder.Title.setText(entry.getTitle());
		}
		return convertView;
	}

	
	private class ViewHolder{
		ImageView image;
		TextView Title;
	}
}
