/*
 * Collects a refund reason for one order and sends it to the server as a GET request, closing with
 * RESULT_OK when the reply reports success. onCreate reads the order id from the intent before
 * setUpViews wires the header: the left button closes the screen and the right "确认" button calls
 * confirm. confirm builds the query from the token, order id and encoded reason, then runs
 * HttpGetAsyncTask, whose listener parses the JSON reply and decides between a tip and finishing.
 */
package com.evvarel.client.module.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.util.Tips;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRefundActivity extends BaseClientActivity {

	/**
	 * Stays 0 when the launching intent has no "oid" extra, and is then sent as oid=0.
	 */
	private int oid;// 订单Id
	private TextView public_right;
	private EditText refund_cause;
	private TextView public_txt;
	/**
	 * Dismissed and cleared in the reply listener whenever it is set.
	 */
	private Dialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_request_refund);
		oid = getIntent().getIntExtra("oid", 0);
		setUpViews();
	}

	private void setUpViews() {
		public_right = (TextView) findViewById(R.id.public_right);
		public_right.setText("确认");
		public_right.setVisibility(View.VISIBLE);
		refund_cause = (EditText) findViewById(R.id.refund_cause);

		findViewById(R.id.public_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RequestRefundActivity.this.finish();
					}
				});
		public_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		public_txt = (TextView) findViewById(R.id.public_txt);
		public_txt.setText("申请退款");

	}

	private void confirm() {
		String txt = refund_cause.getText().toString();
		// An empty field sends nothing and shows no tip; whitespace-only text passes this check
		// and is trimmed to an empty reason below.
		if (TextUtils.isEmpty(txt))
			return;

		txt = txt.trim();

		// url_order_refund ends in "?token=", so the token goes straight after it.
		StringBuffer sb = new StringBuffer(Configure.url_order_refund);
		sb.append(App.getInstance().getToken());
		sb.append("&oid=");
		sb.append(oid);
		sb.append("&why=");
		try {
			// Encoding keeps spaces, ampersands and non-ASCII text from breaking the query, e.g.
			// "a b&c" becomes "a+b%26c".
			sb.append(URLEncoder.encode(txt, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new HttpGetAsyncTask(new HttpResultListener() {

			@Override
			public void onResult(String result) {
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				// No reply body gives a short tip and leaves the screen open for another try.
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(RequestRefundActivity.this, R.string.tip10);
					return;
				}
				try {
					JSONObject jsobj = new JSONObject(result);
					// optInt yields 0 for a missing status, so such a reply is treated as a
					// failure and its error_message is shown.
					if (1 != jsobj.optInt("status")) {
						Tips.tipShort(RequestRefundActivity.this,
								jsobj.optString("error_message"));
						return;
					}
					// getInt throws JSONException, caught below, when "result" is missing or not
					// numeric; a result of 0 leaves the screen open with no message.
					if (jsobj.getInt("result") != 0){
						Tips.tipShort(RequestRefundActivity.this, R.string.tip5);
						
						// Lets an activity that started this one for a result see that the request
						// went through.
						RequestRefundActivity.this.setResult(Activity.RESULT_OK);
						RequestRefundActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute(sb.toString());

	}

}
