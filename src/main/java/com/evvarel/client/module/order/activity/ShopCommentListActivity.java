/*
 * Fetches the comments for one shop and lists them. onCreate wires the back button, sets the title
 * and then calls getData, which builds the request URL from the token and the "shop_id" extra and
 * runs HttpGetAsyncTask. The reply listener turns the JSON "result" array into a CommentInfo array
 * and installs a new CommentListAdapter on the list view. A server failure shows its
 * error_message, and an empty reply shows a short tip.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.order.adapter.CommentListAdapter;
import com.evvarel.client.module.order.bean.CommentInfo;
import com.evvarel.client.util.Tips;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店评论列表
 * 
 */
public class ShopCommentListActivity extends BaseClientActivity {
	private ListView listView; // 评论列表listview
	/**
	 * Replaced on each successful reply; its length equals that of the returned array.
	 */
	private CommentInfo[] commentList; // 评论数据
	private CommentListAdapter adpter;// 评论列表Adpter
	/**
	 * Dismissed and cleared in the reply listener whenever it is set.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView center_txt = (TextView) findViewById(R.id.center_txt);
		center_txt.setText(getResources().getString(R.string.tip2));
		listView = (ListView) findViewById(R.id.comment_list);
		
		getData();

	}

	private void getData() {
		StringBuffer sb = new StringBuffer(Configure.url_comment_list);
		sb.append(App.getInstance().getToken());
		sb.append("&shop_id=");
		// A missing extra makes StringBuffer append the text "null" as the shop id.
		sb.append(getIntent().getStringExtra("shop_id"));

		new HttpGetAsyncTask(new HttpResultListener() {

			@Override
			public void onResult(String result) {

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(ShopCommentListActivity.this, R.string.tip10);
					return;
				}

				try {
					JSONObject jsobj = new JSONObject(result);
					int status = jsobj.optInt("status");
					if (1 == status) {
						JSONArray jsArr = jsobj.optJSONArray("result");
						// A missing or empty array returns with no tip and no adapter, so the list
						// stays blank.
						if (jsArr == null || jsArr.length() <= 0) {
							return;
						}
						int len = jsArr.length();
						commentList = new CommentInfo[len];
						for (int i = 0; i < len; i++) {
							// jsobj is reused for each element, since the outer object is no
							// longer read after this point.
							jsobj = jsArr.optJSONObject(i);
							CommentInfo entry = new CommentInfo();
							// optString gives "" for a missing comment and optInt gives 0 for a
							// missing score.
							entry.setComment(jsobj.optString("comment"));
							entry.setScore(jsobj.optInt("score"));
							commentList[i] = entry;
						}
						// A new adapter is built from the fresh array rather than updating an
						// existing one.
						adpter = new CommentListAdapter(
								ShopCommentListActivity.this, commentList);
						listView.setAdapter(adpter);

					} else {
						// Any status other than 1, including a missing one read as 0, lands here.
						Tips.tipShort(ShopCommentListActivity.this,
								jsobj.optString("error_message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).execute(sb.toString());
	}
}
