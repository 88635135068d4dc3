/*
 * Loads the user's orders with one HTTP GET in onCreate, parses the JSON "result" array into
 * orderlist and shows it through OrderListAdapter. Tapping a row stores lastClickPosition and
 * opens OrderDetailActivity for a result. onActivityResult then writes the new status into
 * orderlist at that position and redraws just that row through updateView. The progress dialog is
 * shown before the request and is dismissed and cleared in the callback.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.bean.EnumOrderStatus;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.order.bean.OrderMyListResult;
import com.evvarel.client.module.user.bean.OrderStatus;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 *
 */
public class MyOrderListActivity extends BaseClientActivity {

	private ListView mListView;
	/**
	 * Stays null until a non-empty result array arrives; getCount reports 0 while it is null.
	 */
	private OrderMyListResult[] orderlist;
	private Dialog dialog;
	private OrderListAdapter adapter;

	/**
	 * Index of the last tapped row, set only in onItemClick; onActivityResult uses it to pick the
	 * entry to change.
	 */
	private int lastClickPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		setUpViews();
		// The token is appended directly to the configured URL, so that URL must end where the
		// token value belongs.
		StringBuffer sb = new StringBuffer(Configure.url_my_list);
		sb.append(App.getInstance().getToken());
		dialog = Utils.createProgressDialog(this);
		dialog.show();
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				// Dismissing and nulling the field means the dialog is only closed once.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(MyOrderListActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						// A status of 1 means success; any other value shows the server's
						// error_message text.
						if (1 == jsobj.optInt("status")) {
							JSONArray jsarr = jsobj.optJSONArray("result");
							// A missing or empty array shows tip22 and sets no adapter, so the
							// list stays empty.
							if(jsarr != null && jsarr.length() > 0){
								int length = jsarr.length();
								orderlist = new OrderMyListResult[length];
								for(int i = 0;i < length ;i ++){
									// Reuses jsobj for each element; the outer response object is
									// no longer needed once the array has been read.
									jsobj = jsarr.optJSONObject(i);
									OrderMyListResult entry = new OrderMyListResult();
									entry.setAddress(jsobj.optString("address"));
									// The opt getters give 0 or "" for missing keys, so incomplete
									// entries still build without throwing.
									entry.setOid(jsobj.optInt("oid"));
									entry.setStatus(jsobj.optString("status"));
									entry.setTime(jsobj.optString("time"));
									entry.setPlate_number(jsobj.optString("car_plate_number"));
									orderlist[i] = entry;
								}
								// A fresh adapter is set after each successful load; it reads
								// orderlist directly rather than holding a copy.
								adapter = new OrderListAdapter();
								mListView.setAdapter(adapter);
							}else{
								Tips.tipShort(
										MyOrderListActivity.this, R.string.tip22);
							}
						} else {
							Tips.tipShort(MyOrderListActivity.this,
									jsobj.optString("error_message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tips.tipShort(MyOrderListActivity.this, R.string.tip10);
					}
				}

			}
		}).execute(sb.toString());
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ORDER_SUCCESS_RESULT comes from outside this class; it assumes orderlist and adapter
		// exist and marks the row as "need_reply".
		if(requestCode == Constant.ORDER_SUCCESS_RESULT && resultCode == RESULT_OK){
			orderlist[lastClickPosition].setStatus("need_reply");
			adapter.updateView(lastClickPosition);
		}else if(requestCode == Constant.CHANGE_ORDER_COMMIT && resultCode == RESULT_OK
				&& data != null){
			
			// The detail screen reports the changed status under "order_status"; an empty value
			// leaves the row unchanged.
			String order_status = data.getStringExtra("order_status");
			if(!TextUtils.isEmpty(order_status) && orderlist != null){
				OrderMyListResult entry = orderlist[lastClickPosition];
				entry.setStatus(order_status);
				adapter.updateView(lastClickPosition);
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setUpViews() {
		mListView = (ListView) findViewById(R.id.order_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lastClickPosition = position;
				Intent intent = new Intent();
				// The request code CHANGE_ORDER_COMMIT sends the result to the second branch of
				// onActivityResult.
				intent.putExtra("oid", orderlist[position].getOid());
				intent.setClass(MyOrderListActivity.this,
						OrderDetailActivity.class);
				startActivityForResult(intent, Constant.CHANGE_ORDER_COMMIT);
			}
		});

		TextView title = (TextView) findViewById(R.id.center_txt);
		title.setText(getResources().getString(R.string.my_order));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public class OrderListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(MyOrderListActivity.this);

		@Override
		public int getCount() {
			return orderlist != null ? orderlist.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return orderlist[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			// View holder pattern: a new row is inflated and its child views looked up once, then
			// cached in the tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.myorder_list_item, null);
				h = new ViewHolder();
				h.time = (TextView) convertView.findViewById(R.id.time);
				h.address = (TextView) convertView.findViewById(R.id.address);
				h.order_comment_statue = (TextView) convertView
						.findViewById(R.id.order_comment_statue);
				h.plate_number = (TextView) convertView
						.findViewById(R.id.plate_number);
				h.order_xcbg = (TextView) convertView
						.findViewById(R.id.order_score_layout);

				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			OrderMyListResult order = orderlist[position];

			String time = order.getTime();
			h.time.setText(time);
			OrderStatus status = new OrderStatus(order.getStatus());
			// The return value is ignored; the row text and badge visibility are read from status
			// after this call.
			EnumOrderStatus.getStatus(status);
			h.order_comment_statue.setText(status.getStatus());
			if (status.isShow()) {
				h.order_xcbg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps every row the same height whether or not the
				// badge shows.
				h.order_xcbg.setVisibility(View.INVISIBLE);
			}
			h.plate_number.setText(order.getPlate_number());
			h.address.setText(order.getAddress());

			return convertView;
		}

		public class ViewHolder {

			public TextView time;

			public TextView address;

			public TextView order_xcbg;

			public TextView order_comment_statue;

			public TextView plate_number;
		}
		/**
		 * Refreshes only a row that is on screen: the child index is the item index minus the
		 * first visible position, so with first visible 3 and item 5 it uses child 2. Off-screen
		 * rows return null and are skipped; they pick up the updated orderlist entry when getView
		 * draws them later.
		 */
		public void updateView(int itemIndex){
			int visiblePosition = mListView.getFirstVisiblePosition();
			View convertView = mListView.getChildAt(itemIndex - visiblePosition);
			if(convertView != null){
				ViewHolder holder = (ViewHolder) convertView.getTag();
				OrderMyListResult entry = orderlist[itemIndex];

				// Only the status text and badge are redrawn; time, address and plate number keep
				// their current text.
				OrderStatus status = new OrderStatus(entry.getStatus());
				EnumOrderStatus.getStatus(status);
				holder.order_comment_statue.setText(status.getStatus());
				if (status.isShow()) {
					holder.order_xcbg.setVisibility(View.VISIBLE);
				} else {
					holder.order_xcbg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
