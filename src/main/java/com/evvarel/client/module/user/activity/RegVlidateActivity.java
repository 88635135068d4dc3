/*
 * Runs a two-step phone check: the user requests an SMS code, then submits the phone number and
 * code to get a token. sendCodeRequest sends a GET request and, when it succeeds, starts a
 * 60-second resend countdown driven by myHandler. sendValidatePhoneRequest hands the number and
 * code to HttpRegistAsyncTask. A returned token is saved, with the number, in App, and the screen
 * closes with RESULT_OK. Both requests share waitDialog and the mobile field; mobile is read again
 * inside the validation callback.
 */
package com.evvarel.client.module.user.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.user.bean.UserRegistValidatePhoneRes;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpRegistListener;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;
import com.evvarel.task.HttpRegistAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号及绑定手机号码
 *
 */
public class RegVlidateActivity extends BaseClientActivity implements View.OnClickListener{
	private EditText phone_num;//手机号码
	private TextView get_validate_code;//获取验证码
	private EditText validate_code;//验证码
	private Dialog waitDialog;
	/**
	 * Seconds left before the code can be requested again: set to 60 after a successful send and
	 * lowered by one on each MARK_701 message.
	 */
	private int lastTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_validate);
		setUpViews();
	}
	
	private void setUpViews(){
		phone_num = (EditText) findViewById(R.id.phone_num);
		get_validate_code = (TextView) findViewById(R.id.get_validate_code);
		validate_code = (EditText) findViewById(R.id.validate_code);
		
		get_validate_code.setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		
		// A number already stored in App fills the field, and focus moves to the code box so the
		// user only types the code.
		if(!TextUtils.isEmpty(App.getInstance().getPhoneNum())){
			phone_num.setText(App.getInstance().getPhoneNum());
			validate_code.requestFocus();
		}
	}
	
	// 重发倒计时
	private Handler myHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Each MARK_701 message is one second of countdown, so 60 becomes the label "59s重发".
			// When the count reaches 0 the label and clickability are restored; otherwise the next
			// tick is posted 1000 ms later.
			switch (msg.what) {
			case Constant.MARK_701:
				lastTime--;
				if(lastTime == 0){
					get_validate_code.setText(R.string.get_validate_code);
					get_validate_code.setClickable(true);
				}else{
					get_validate_code.setText(lastTime+"s重发");
					myHandler.sendEmptyMessageDelayed(Constant.MARK_701, 1000);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds the number read by the last send or submit; the validation callback stores this value,
	 * not the field's current text.
	 */
	private String mobile;
	/**
	 * 发送验证码请求
	 */
	private void sendCodeRequest() {
		mobile = phone_num.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Tips.tipShort(RegVlidateActivity.this, "请填写手机号码");
			return;
		}
		// An empty number is rejected first; then Utils.isMobileRight checks the format. Both
		// failures return before any dialog is shown.
		if (!Utils.isMobileRight(mobile)) {
			Tips.tipShort(RegVlidateActivity.this, "请填写正确的手机号码");
			return;
		}
		waitDialog = Utils.createProgressDialog(RegVlidateActivity.this);
		waitDialog.show();
		// The request URL is the configured base plus a query with type=client and the raw phone
		// number.
		StringBuffer sb = new StringBuffer(Configure.url_register_send_code);
		sb.append("?type=client&phone_number=");
		sb.append(mobile);
		HttpGetAsyncTask login = new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				// The dialog is dismissed and nulled on every outcome, so the next request builds
				// a new one.
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(RegVlidateActivity.this, R.string.tip10);
					return;
				}
				try {
					JSONObject jsobj = new JSONObject(result);
					// Only status "1" with result true counts as sent; any other JSON shows the
					// server's error_message, and an empty or unparsable reply shows tip10.
					if("1".equals(jsobj.optString("status"))){
						boolean isSucc = jsobj.optBoolean("result");
						if(isSucc){
							Tips.tipShort(RegVlidateActivity.this, "验证码发送成功");
							// The button is disabled right away and shows "60s重发"; the first tick
							// is due one second later.
							lastTime = 60;
							get_validate_code.setClickable(false);
							
							get_validate_code.setText(lastTime+"s重发");
							myHandler.sendEmptyMessageDelayed(Constant.MARK_701, 1000);
						}else{
							Tips.tipShort(RegVlidateActivity.this, jsobj.optString("error_message"));
						}
					}else{
						Tips.tipShort(RegVlidateActivity.this, jsobj.optString("error_message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tips.tipShort(RegVlidateActivity.this, R.string.tip10);
				}
			}
		});
		login.execute(sb.toString());
	}
	
	/**
	 * 发送验证手机号码请求
	 */
	private void sendValidatePhoneRequest(){
		mobile = phone_num.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			Tips.tipShort(this, "请填写手机号码");
			return;
		}
		// Here the number is only checked for being non-empty, not for format, unlike the send
		// path.
		String code = validate_code.getText().toString();
		if(TextUtils.isEmpty(code)){
			Tips.tipShort(this, "请填写验证码");
			return;
		}
		waitDialog = Utils.createProgressDialog(this);
		waitDialog.show();
		HttpRegistAsyncTask task = new HttpRegistAsyncTask(this,
				new HttpRegistListener() {
					@Override
					public void onResult(UserRegistValidatePhoneRes response) {
						if (waitDialog != null) {
							waitDialog.dismiss();
							waitDialog = null;
						}
						if (response != null) {
							// A non-null token means the code was accepted; a response without one
							// shows its error_message, and a null response shows tip10.
							if (response.getToken() != null) {
								App.getInstance().setToken(response.getToken());
								App.getInstance().setPhoneNum(mobile);
								setResult(RESULT_OK);
								finish();
							} else {
								// 验证失败
								Tips.tipShort(RegVlidateActivity.this,
										response.getError_message());
							}
						} else {
							Tips.tipShort(RegVlidateActivity.this,
									R.string.tip10);
						}
					}
				});
		
		// The number and code are passed as the task's two parameters, in that order.
		task.execute(mobile,code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_validate_code:
			sendCodeRequest();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.commit:
			sendValidatePhoneRequest();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// the resend countdown stops with the screen
		myHandler.removeMessages(Constant.MARK_701);
		super.onDestroy();
	}
}
