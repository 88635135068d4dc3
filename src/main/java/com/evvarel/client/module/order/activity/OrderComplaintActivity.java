/*
 * Lets the user type a complaint about order oid, read from the int extra "oid" with a default of
 * 0, and send it when the right title button is pressed; the left button closes the screen.
 * confirm builds the request URL from url_order_complaint, the token, the oid and the URL-encoded
 * trimmed text, and shows waitDialog. The callback dismisses the dialog, then either shows the
 * server's error or a success tip and finishes.
 */
package com.evvarel.client.module.order.activity;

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
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单投诉
 *
 */
public class OrderComplaintActivity extends BaseClientActivity{

	private TextView public_right;
	private TextView public_txt;
	
	private EditText complaint_cause;
	private Dialog waitDialog;
	
	private int oid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complaint);
		oid = getIntent().getIntExtra("oid", 0);
		setUpViews();
	}
	
	private void setUpViews() {
		public_right = (TextView) findViewById(R.id.public_right);
		complaint_cause = (EditText) findViewById(R.id.complaint_cause);
		public_txt = (TextView) findViewById(R.id.public_txt);
		public_right.setText("\u786e\u8ba4");
		public_txt.setText("\u6295\u8bc9");
		public_right.setVisibility(View.VISIBLE);
		public_right.setOnClickListener(clickListener);
		findViewById(R.id.public_left).setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves both title buttons and tells them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.public_left:
				finish();
				break;
			case R.id.public_right:
				confirm();
				break;
			default:
				break;
			}
		}
	};
	
	private void confirm(){
		String txt = complaint_cause.getText().toString();
		// Empty input does nothing, with no request and no tip. The check runs before trim, so
		// whitespace-only text passes and is sent as an empty reason.
		if(!TextUtils.isEmpty(txt)){
			waitDialog = Utils.createProgressDialog(this);
			waitDialog.show();
			StringBuffer sb = new StringBuffer(Configure.url_order_complaint);
			try {
				// URLEncoder with UTF-8 percent-escapes non-ASCII characters and turns spaces into
				// +.
				sb.append(App.getInstance().getToken()).append("&oid=").append(oid).append("&why=")
				.append(URLEncoder.encode(txt.trim(), "UTF-8"));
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
					if (TextUtils.isEmpty(result)) {
						Tips.tipShort(OrderComplaintActivity.this, R.string.tip10);
					} else {
						try {
							JSONObject jsobj = new JSONObject(result);
							// Any status other than 1 counts as failure and shows the server's
							// error_message.
							if (1 != jsobj.optInt("status")) {
								Tips.tipShort(OrderComplaintActivity.this,
										jsobj.optString("error_message"));
							} else {
								Tips.tipShort(OrderComplaintActivity.this,
										R.string.tip20);
								// The screen closes only on success; on failure it stays open with
								// the typed text, so the user can retry.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Tips.tipShort(OrderComplaintActivity.this, R.string.tip10);
						}
					}
				}
			}).execute(sb.toString());
		}
	}
}
