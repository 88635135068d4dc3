/*
 * Pays an order with an 8-character code. It sends the code, the session token and the oid taken
 * from its launch intent to Configure.url_pay_code in a GET request. On a reply with status 1 it
 * reuses its own launch intent, which still carries oid and notice, to open OrderSuccessActivity.
 * When that screen returns RESULT_OK, this screen returns RESULT_OK to its caller and finishes.
 * Empty or unparsable replies show tip10, and other statuses show the server's error_message.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayInCodeActivity extends BaseClientActivity {

    private EditText validate_code;

    private Dialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and listeners are set up before super.onCreate here. They depend only on
        // findViewById after setContentView.
        setContentView(R.layout.act_orderpayincode);
        initView();
        initDataListener();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A success-screen RESULT_OK is passed on so that OrderConfirmActivity can close too.
        if (requestCode == Constant.ORDER_SUCCESS_RESULT
                && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        validate_code = (EditText) findViewById(R.id.validate_code);
        TextView titlteView = (TextView) findViewById(R.id.center_txt);
        titlteView.setText("响码支付");
    }

    private void initDataListener() {
        findViewById(R.id.commit).setOnClickListener(clickListener);
        findViewById(R.id.btn_left).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_left:
                    finish();
                    break;
                case R.id.commit:

                    // The trimmed input must be exactly 8 characters long, of any kind. For
                    // example, " 1234abcd " is accepted as "1234abcd", while a 7-character code
                    // only sets an error on the field.
                    String value = validate_code.getText().toString().trim();
                    if (null == value || value.length() != 8) {
                        validate_code.setError(getString(R.string.code));
                    } else {
                        // The dialog is kept in a field so that the response callback can dismiss
                        // it.
                        waitDialog = Utils.createProgressDialog(OrderPayInCodeActivity.this);
                        waitDialog.show();
                        // The oid is read from the launch intent on each submit, and defaults to 0
                        // if the extra is missing.
                        int oid = getIntent().getIntExtra("oid", 0);
                        StringBuffer sb = new StringBuffer(
                                Configure.url_pay_code);
                        sb.append(App.getInstance().getToken());
                        sb.append("&oid=");
                        sb.append(oid);
                        sb.append("&xiangcode=");
                        // Only the length is checked, so the code is URL-encoded.
                        sb.append(Uri.encode(value));
                        new HttpGetAsyncTask(new HttpResultListener() {

                            @Override
                            public void onResult(String result) {
                                if (null != waitDialog) {
                                    waitDialog.dismiss();
                                    waitDialog = null;
                                }
                                if (TextUtils.isEmpty(result)) {
                                    Tips.tipShort(OrderPayInCodeActivity.this,
                                            R.string.tip10);
                                } else {
                                    try {
                                        JSONObject jsObj = new JSONObject(
                                                result);
                                        if (1 == jsObj.optInt("status")) {
                                            // Retargeting the launch intent keeps its "oid" and
                                            // "notice" extras, which OrderSuccessActivity reads.
                                            Intent intent = getIntent();
                                            intent.setClass(OrderPayInCodeActivity.this, OrderSuccessActivity.class);

                                            OrderPayInCodeActivity.this
                                                    .startActivityForResult(
                                                            intent,
                                                            Constant.ORDER_SUCCESS_RESULT);
                                        } else {
                                            Tips.tipShort(OrderPayInCodeActivity.this,
                                                    jsObj.optString("error_message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Tips.tipShort(OrderPayInCodeActivity.this, R.string.tip10);
                                    }
                                }
                            }
                        }).execute(sb.toString());
                    }
                    break;
            }
        }
    };
}
