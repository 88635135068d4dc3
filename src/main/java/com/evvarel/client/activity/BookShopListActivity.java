/*
 * Shows the user's bookmarked shops. On creation it sends a GET request built from
 * url_shop_bookmark_list plus the login token. It parses the JSON reply into ShopListResult
 * entries and binds them to the ListView through ShopListAdapter. Tapping a row remembers its
 * index and opens BusinessDetailActivity for a result, passing the shop id. When that screen
 * returns with bookmark set to false, the remembered row is removed. A progress dialog is shown
 * before the request and dismissed in its callback.
 */
package com.evvarel.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.order.activity.BusinessDetailActivity;
import com.evvarel.client.module.order.adapter.ShopListAdapter;
import com.evvarel.client.module.order.bean.ShopListResult;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShopListActivity extends BaseClientActivity implements
		View.OnClickListener {
	private ListView shop_listview;
	private ShopListAdapter adapter;
	private Dialog dialog;
	private List<ShopListResult> shopList;
	/**
	 * Index into `shopList` of the last tapped row. onActivityResult removes that entry, which
	 * relies on the list being unchanged while the detail screen was open.
	 */
	private int lastClickPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_mycollect);

		initViews();
		initShopList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CHANGE_BUSINESS_BOOK opens the detail screen; a missing "bookmark" extra
		// defaults to true, so the list changes only on an explicit false.
		if (requestCode == Constant.CHANGE_BUSINESS_BOOK && resultCode == RESULT_OK
				&& data != null) {
			boolean mark = data.getBooleanExtra("bookmark", true);
			// A screen made anew (e.g. turned) has no list yet; its reload already leaves the shop
			// out.
			if (!mark && shopList != null) {
				shopList.remove(lastClickPosition);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initViews() {
		TextView title = (TextView) findViewById(R.id.center_txt);
		title.setText("我的收藏");
		findViewById(R.id.btn_left).setOnClickListener(this);

		shop_listview = (ListView) findViewById(R.id.maintenance_shop_list);
		shop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lastClickPosition = position;
				Intent intent = new Intent(BookShopListActivity.this,
						BusinessDetailActivity.class);
				intent.putExtra("sid", shopList.get(position).getShop_id());
				startActivityForResult(intent, Constant.CHANGE_BUSINESS_BOOK);
			}
		});
	}

	public void initShopList() {
		// The field is nulled after dismissal, so the callback dismisses this dialog at most once.
		dialog = Utils.createProgressDialog(this);
		dialog.show();

		StringBuffer sb = new StringBuffer(Configure.url_shop_bookmark_list);
		// The token is appended as-is, with no separator and no URL encoding.
		sb.append(App.getInstance().getToken());
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(final String result) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				// An empty or null reply gets the same tip as a parse failure.
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(BookShopListActivity.this, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						// Only status 1 is treated as success. Any other status shows the server's
						// error_message text.
						if (1 == jsobj.optInt("status")) {
							JSONArray jsArr = jsobj.optJSONArray("result");
							// A missing or empty array only shows tip15. On a first load
							// `shopList` and `adapter` then stay null, so the list stays empty.
							if (jsArr != null && jsArr.length() > 0) {
								shopList = new ArrayList<ShopListResult>();
								int length = jsArr.length();
								for (int i = 0; i < length; i++) {
									// `jsobj` is reused for each array element and then for that
									// element's "trend" object. This is fine because the outer
									// object is no longer needed inside the loop.
									jsobj = jsArr.optJSONObject(i);
									ShopListResult entry = new ShopListResult();
									entry.setShop_id(jsobj.optString("shop_id"));
									entry.setAddress(jsobj.optString("address"));
									entry.setBookmark(jsobj
											.optBoolean("bookmark"));
									entry.setBusy(jsobj.optBoolean("busy"));
									entry.setName(jsobj.optString("name"));
									entry.setPosition(jsobj
											.optString("position"));
									entry.setScore(jsobj.optInt("score"));

									jsobj = jsobj.optJSONObject("trend");
									// "trend" is optional. Without it the entry's title is left
									// unset.
									if (jsobj != null) {
										entry.setTitle(jsobj.optString("title"));
									}
									shopList.add(entry);
								}
								// Each successful load builds a new adapter over the freshly built
								// list.
								adapter = new ShopListAdapter(
										BookShopListActivity.this, shopList);
								shop_listview.setAdapter(adapter);
							} else {
								Tips.tipShort(BookShopListActivity.this, R.string.tip15);
							}
						} else {
							Tips.tipShort(BookShopListActivity.this,
									jsobj.optString("error_message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tips.tipShort(BookShopListActivity.this, R.string.tip10);
					}
				}
			}
		}).execute(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}
}
