/*
 * List adapter that renders shops with name, busy or free icon, rating, title, address, bookmark
 * marker and distance. Distance comes from the shop's "longitude,latitude" position string,
 * measured against the reference point in Constant.Lati and Constant.Longi by the haversine
 * formula in getDistance. A null list shows as empty, and rows are recycled through a ViewHolder
 * tag.
 */
package com.evvarel.client.module.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvarel.client.R;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.order.bean.ShopListResult;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	private List<ShopListResult> shopList;
	private LayoutInflater inflater;
	/**
	 * Equatorial radius in metres, so radians times this gives metres.
	 */
	private double EARTH_RADIUS = 6378137;

	public ShopListAdapter(Context context, List<ShopListResult> list) {
		this.shopList = list;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return null == shopList ? 0 : shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == shopList ? null : shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			// Inflated with a null parent, so the item root's own layout_ attributes are not
			// applied.
			convertView = inflater.inflate(R.layout.item_car_wash_shop_list,
					null);
			holder = new ViewHolder();
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_item_name);
			holder.shop_status = (ImageView) convertView
					.findViewById(R.id.shop_item_status);
			holder.shop_ratingbar = (RatingBar) convertView
					.findViewById(R.id.shop_item_ratingbar);
			holder.shop_info = (TextView) convertView
					.findViewById(R.id.shop_item_info);
			holder.shop_addr = (TextView) convertView
					.findViewById(R.id.shop_item_addr);
			holder.shop_destance = (TextView) convertView
					.findViewById(R.id.shop_item_distance);
			holder.shop_type = (TextView) convertView
					.findViewById(R.id.shop_item_type);
			holder.v_view  = convertView.findViewById(R.id.shop_item_isv);
			holder.collect_view = convertView.findViewById(R.id.shop_item_collect);

			holder.shop_pic = (ImageView) convertView
					.findViewById(R.id.shop_item_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopListResult listResult = shopList.get(position);
		holder.shop_name.setText(listResult.getName());
		holder.shop_status
				.setImageResource(listResult.isBusy() ? R.drawable.mang
						: R.drawable.xian);
		holder.shop_ratingbar.setRating(listResult.getScore());
		holder.shop_info.setText(listResult.getTitle());
		holder.shop_addr.setText(listResult.getAddress());
		// GONE hides the marker without reserving its space.
		holder.collect_view.setVisibility( listResult.isBookmark()?View.VISIBLE:View.GONE);

		String position_v = listResult.getPosition();
		// Clearing the text keeps a recycled row from showing the previous shop's distance.
		if (TextUtils.isEmpty(position_v) || !position_v.contains(",")) {
			holder.shop_destance.setText("");
		} else {
			// Only the first two parts are used; input like "12," keeps its empty second part.
			String[] posArr = position_v.split(",", -1);
			holder.shop_destance.setText(getDistance(posArr[0], posArr[1]));
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView shop_name;
		ImageView shop_status;
		RatingBar shop_ratingbar;
		TextView shop_info;
		TextView shop_addr;
		TextView shop_destance;
		TextView shop_type;
		ImageView shop_pic;
		View v_view;
		View collect_view;
	}

	/**
	 * Degrees to radians, e.g. 180 gives π.
	 */
	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	private String getDistance(String longitude, String latitude) {
		// A parse failure leaves a value at 0; for "12," lng parses to 12, then "" throws, so lat
		// stays 0 and the distance is measured from (12, 0).
		double lng = 0;
		double lat = 0;

		try {
			lng = Double.parseDouble(longitude);
			lat = Double.parseDouble(latitude);
		} catch (Exception e) {
		}
		double radLat1 = rad(lat);
		// The reference point is read on each call, so changes to Constant show up on the next
		// bind.
		double radLat2 = rad(Constant.Lati);
		double a = rad(lat) - rad(Constant.Lati);
		double b = rad(lng) - rad(Constant.Longi);

		// Haversine central angle: 2·asin(√(sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2))).
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to whole metres and converts to kilometres, e.g. 1234.6 m becomes 1235 and then
		// "1.235KM", while 2000 m gives "2.0KM".
		s = Math.round(s) / 1000d;
		return s + "KM";
	}

}
