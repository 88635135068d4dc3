/*
 * Lets the customer confirm a finished service with a rating and a required comment, or move on to
 * a refund request. confirm() sends the score, the URL-encoded comment and the oid to
 * Configure.url_comment. When the server returns status 1 with result true, the screen returns
 * RESULT_OK with order_status "commented". requestRefund() opens RequestRefundActivity under
 * CHANGE_ORDER_COMMIT. If that screen returns RESULT_OK, this one returns RESULT_OK with
 * order_status "complainting". Both paths finish the screen, so the caller can update the order's
 * state from the extra.
 */
package com.evvarel.client.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** 服务确认界面 */
public class OrderServiceConfirmActivity extends BaseClientActivity {

    private RatingBar order_ratingbar;

    /** 退款 */
    private View request_refund;

    /**
     * Taken from the "oid" launch extra, defaulting to 0. It is sent with the comment and passed
     * to the refund screen.
     */
    private int oid;

    private TextView public_right;

    private TextView public_txt;

    private EditText comment_input;

    private TextView score;

    /**
     * This is the value sent as score. It stays 0 if the user never moves the rating bar.
     */
    private int order_score = 0;

    private Dialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_service_confirm);
        oid = getIntent().getIntExtra("oid", 0);
        setUpViews();
    }

    private void setUpViews() {
        public_right = (TextView) findViewById(R.id.public_right);
        public_right.setVisibility(View.VISIBLE);
        public_right.setText("确认");

        score = (TextView) findViewById(R.id.score);
        comment_input = (EditText) findViewById(R.id.comment_input);
        order_ratingbar = (RatingBar) findViewById(R.id.order_ratingbar);
        request_refund = findViewById(R.id.request_refund);

        findViewById(R.id.public_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        public_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        order_ratingbar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                            float rating, boolean fromUser) {
                        // The cast drops any fraction, so a rating of 3.5 is stored and sent as 3
                        // and shown as "3分".
                        order_score = (int) rating;
                        score.setText(order_score + "分");
                    }
                });

        public_txt = (TextView) findViewById(R.id.public_txt);
        public_txt.setText("服务确认");

        request_refund.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRefund();
            }
        });
    }

    private void confirm() {
        String cmt = comment_input.getText().toString();
        // The emptiness check runs on the untrimmed text, so a comment made only of spaces passes
        // here and is sent as an empty string after trim().
        if (TextUtils.isEmpty(cmt)) {
            Tips.tipShort(this, R.string.tip4);
        } else {
            waitDialog = Utils.createProgressDialog(this);
            waitDialog.show();
            StringBuffer sb = new StringBuffer(Configure.url_comment);
            sb.append(App.getInstance().getToken());
            sb.append("&score=");
            sb.append(order_score);
            sb.append("&comment=");
            try {
                // The comment is encoded as UTF-8 so that Chinese text and characters like & or =
                // survive the query string. If encoding threw, nothing would be appended after
                // "&comment=".
                sb.append(URLEncoder.encode(cmt.trim(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&oid=");
            sb.append(oid);
            new HttpGetAsyncTask(new HttpResultListener() {

                @Override
                public void onResult(String result) {
                    if (null != waitDialog) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    if (TextUtils.isEmpty(result)) {
                        Tips.tipShort(OrderServiceConfirmActivity.this,
                                R.string.tip10);
                    } else {
                        try {
                            JSONObject jsobj = new JSONObject(result);
                            if (1 == jsobj.optInt("status")) {
                                // Both status 1 and a true result are needed to finish. When
                                // status is 1 but result is false, only the dialog is dismissed
                                // and the screen stays open without a message.
                                if (jsobj.optBoolean("result")) {
                                    Intent in = new Intent();
                                    in.putExtra("order_status", "commented");
                                    setResult(RESULT_OK, in);
                                    finish();
                                }
                            } else {
                                Tips.tipShort(OrderServiceConfirmActivity.this,
                                        jsobj.optString("error_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tips.tipShort(OrderServiceConfirmActivity.this, R.string.tip10);
                        }
                    }
                }
            }).execute(sb.toString());
        }
    }

    private void requestRefund() {
        Intent intent = new Intent();
        intent.putExtra("oid", oid);
        intent.setClass(this, RequestRefundActivity.class);
        // The request code is matched in onActivityResult, which turns a successful refund into
        // the "complainting" result.
        startActivityForResult(intent, Constant.CHANGE_ORDER_COMMIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed refund request, with RESULT_OK, closes this screen.
        if (requestCode == Constant.CHANGE_ORDER_COMMIT && resultCode == RESULT_OK) {
            Intent in = new Intent();
            in.putExtra("order_status", "complainting");
            setResult(RESULT_OK, in);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
