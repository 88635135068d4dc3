/*
 * Shows the payment notice passed in the "notice" extra after an order is paid. The back key, the
 * left button and the commit button all return RESULT_OK and finish, so both payment screens close
 * in turn. Commit also opens OrderDetailActivity for the paid oid before finishing.
 */
package com.evvarel.client.module.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;

/**
 * 支付成功
 */
public class OrderSuccessActivity extends BaseClientActivity {
    private int oid;

    private TextView order_suc_response_tip;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        Intent in = getIntent();
        String notice = in.getStringExtra("notice");
        oid = in.getIntExtra("oid", 0);

        findViewById(R.id.commit).setOnClickListener(clickListener);
        findViewById(R.id.btn_left).setOnClickListener(clickListener);

        TextView titlteView = (TextView) findViewById(R.id.center_txt);
        titlteView.setText("支付成功");

        order_suc_response_tip = (TextView) findViewById(R.id.order_suc_response_tip);
        order_suc_response_tip.setText(notice);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set even on back, so the calling payment screens still close.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.commit:
                    Intent in = new Intent(OrderSuccessActivity.this,
                            OrderDetailActivity.class);
                    in.putExtra("oid", oid);
                    startActivity(in);
                    break;
            }
            // This runs for every click handled here, so both the detail button and the left
            // button end this screen with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    };
}
