/*
 * Lets the user pick a car model and enter a plate number, then either creates a new car record on
 * the server or updates an existing one. A serialized "car" extra in the launching intent prefills
 * the form and sends saving down the modify path. Without it, saving goes down the add path. The
 * model picker returns through onActivityResult and sets the color and car_type_id fields that
 * both request builders read. After a successful save, a delayed handler message sets RESULT_OK
 * and closes the screen, so the caller knows to reload.
 */
package com.evvarel.client.module.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.activity.SelectCarActivity;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.CarAddOrEditAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseClientActivity implements View.OnClickListener {

    private TextView title_view;
    private TextView right_view;

    private Button modelButton;

    private TextView modelText;
    private EditText plateNumberEdit;

    /**
     * Request code for the model picker; onActivityResult matches it to read the picked model.
     */
    private final int REQUEST_CODE_SELECT_CAR = 100;

    /**
     * Progress dialog shown while a request runs; each callback dismisses it and sets it back to
     * null, so a later dismiss is skipped.
     */
    private Dialog dialog = null;

    /**
     * Non-null means edit mode: submit then takes the modify path, and its cid names the record to
     * change.
     */
    private UserMyCarListResult car;

    /**
     * Filled from the edited car or from the picker result, and sent with either request; stays
     * null in add mode until a model is picked.
     */
    private String color;

    /**
     * Same sources as color; stays 0 in add mode until a model is picked.
     */
    private int car_type_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        initViews();
        // getSerializableExtra returns null when no "car" extra was put, which leaves the screen
        // in add mode.
        car = (UserMyCarListResult) getIntent().getSerializableExtra("car");
        if (car != null) {
            initData();
        }
    }

    private void initData() {
        color = car.getColor();
        car_type_id = car.getTid();
        // Shows the description and the color joined by one space, the same layout
        // onActivityResult uses for a picked model.
        modelText.setText(car.getDescription() + " " + color);
        plateNumberEdit.setText(car.getPlate_number());
    }

    private void initViews() {
        findViewById(R.id.public_left).setOnClickListener(this);
        title_view = (TextView) findViewById(R.id.public_txt);
        title_view.setText("车辆登记");
        right_view = (TextView) findViewById(R.id.public_right);
        right_view.setVisibility(View.VISIBLE);
        right_view.setText("保存");
        right_view.setOnClickListener(this);
        modelButton = (Button) findViewById(R.id.add_car_model_btn);
        modelButton.setOnClickListener(this);
        modelText = (TextView) findViewById(R.id.add_car_model_text);
        plateNumberEdit = (EditText) findViewById(R.id.add_car_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_left:
                finish();
                break;
            case R.id.public_right:
                // modelText is filled only by initData or a picker result, so empty text means no
                // model has been chosen; that is checked before the plate.
                String modeStr = modelText.getText().toString();
                if (modeStr.length() > 0) {
                    String plateNumStr = plateNumberEdit.getText().toString();
                    if (!TextUtils.isEmpty(plateNumStr) && Utils.isCarNumRight(plateNumStr)) {
                        // Passes null for fid, so no fid key goes into the request body.
                        submit(null);
                    } else {
                        Tips.tipShort(this, R.string.input_license_plate);
                    }
                } else {
                    Tips.tipShort(this, R.string.select_car_model);
                }

                break;

            case R.id.add_car_model_btn:
                Intent intent = new Intent();
                intent.setClass(this, SelectCarActivity.class);
                intent.putExtra("Getcar", false);
                // The result comes back to onActivityResult under REQUEST_CODE_SELECT_CAR.
                startActivityForResult(intent, REQUEST_CODE_SELECT_CAR);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the endpoint by mode: edit when a car was passed in, add otherwise; the same fid goes
     * to either.
     */
    private void submit(String id) {
        if (car != null) {
            modifyMyCar(id);
        } else {
            addCar(id);
        }
    }

    private void modifyMyCar(String fid) {
        String car_num = plateNumberEdit.getText().toString();
        // Repeats the plate check from onClick, because this method re-reads the field itself.
        if (!TextUtils.isEmpty(car_num) && Utils.isCarNumRight(car_num)) {
            dialog = Utils.createProgressDialog(this);
            dialog.show();
            JSONObject jsonOb = new JSONObject();
            try {
                // cid is what tells the server which existing record to update; the add request
                // has no such key.
                jsonOb.put("cid", car.getCid());
                jsonOb.put("color", color);
                jsonOb.put("plate_number", car_num);
                jsonOb.put("car_type_id", car_type_id);
                // fid is only added when non-empty; within this class submit is only called with
                // null.
                if (!TextUtils.isEmpty(fid)) {
                    jsonOb.put("fid", fid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CarAddOrEditAsyncTask asyncTask = new CarAddOrEditAsyncTask(new HttpResultListener() {
                @Override
                public void onResult(String result) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (TextUtils.isEmpty(result)) {
                        Tips.tipShort(AddCarActivity.this, R.string.tip10);
                    } else {
                        try {
                            JSONObject jsobj = new JSONObject(result);
                            // Success needs both a status string of "1" and a boolean result of
                            // true; a missing status gives "" and falls through to the
                            // error_message toast.
                            if ("1".equals(jsobj.optString("status")) && jsobj.optBoolean("result")) {
                                Tips.tipShort(AddCarActivity.this, "数据保存成功");
                                // Closes the screen 500 ms later through the handler, after the
                                // success toast has been shown.
                                handler.sendEmptyMessageDelayed(0, 500);
                            } else {
                                Tips.tipShort(AddCarActivity.this, jsobj.optString("error_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tips.tipShort(AddCarActivity.this, R.string.tip10);
                        }
                    }
                }
            }, jsonOb.toString());
            // The token is appended straight onto the endpoint URL, while the JSON body goes to
            // the task's constructor.
            asyncTask.execute(Configure.url_modify_my_car + App.getInstance().getToken());
        } else {
            Tips.tipShort(this, R.string.input_license_plate);
        }
    }

    // Closes the screen with RESULT_OK shortly after a successful save
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MyCarListActivity reloads its list when it receives this RESULT_OK.
            setResult(RESULT_OK);
            finish();
        };
    };

    /**
     * Builds the same body as modifyMyCar minus cid, and judges success from a car_id nested in
     * the response rather than from a boolean.
     */
    private void addCar(String fid) {
        String car_num = plateNumberEdit.getText().toString();
        if (!TextUtils.isEmpty(car_num) && Utils.isCarNumRight(car_num)) {
            dialog = Utils.createProgressDialog(this);
            dialog.show();
            JSONObject jsonOb = new JSONObject();
            try {
                jsonOb.put("color", color);
                jsonOb.put("plate_number", car_num);
                jsonOb.put("car_type_id", car_type_id);
                if (!TextUtils.isEmpty(fid)) {
                    jsonOb.put("fid", fid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CarAddOrEditAsyncTask asyncTask = new CarAddOrEditAsyncTask(new HttpResultListener() {
                @Override
                public void onResult(String result) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if (TextUtils.isEmpty(result)) {
                        Tips.tipShort(AddCarActivity.this, R.string.tip10);
                    } else {
                        try {
                            JSONObject jsobj = new JSONObject(result);
                            if ("1".equals(jsobj.optString("status"))) {
                                // For an add, result is an object holding the new car_id; a
                                // non-empty car_id counts as success.
                                jsobj = jsobj.optJSONObject("result");
                                String carId = jsobj.optString("car_id");
                                if (!TextUtils.isEmpty(carId)) {
                                    Tips.tipShort(AddCarActivity.this, "数据保存成功");
                                    handler.sendEmptyMessageDelayed(0, 500);
                                } else {
                                    // In this branch error_message is read from the nested result
                                    // object, not from the top level as in the else below.
                                    Tips.tipShort(AddCarActivity.this,
                                            jsobj.optString("error_message"));
                                }
                            } else {
                                Tips.tipShort(AddCarActivity.this, jsobj.optString("error_message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tips.tipShort(AddCarActivity.this, R.string.tip10);
                        }
                    }
                }
            }, jsonOb.toString());
            asyncTask.execute(Configure.url_add_my_car + App.getInstance().getToken());
        } else {
            Tips.tipShort(this, R.string.input_license_plate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection untouched; only RESULT_OK with data
        // replaces it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_CAR:
                    if (data != null) {
                        color = data.getStringExtra("select_color");
                        modelText.setText(data.getStringExtra("description") + " " + color);
                        // A missing car_type_id extra gives 0.
                        car_type_id = data.getIntExtra("car_type_id", 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
