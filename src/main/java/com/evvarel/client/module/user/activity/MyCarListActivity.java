/*
 * Shows the user's cars, fetched from the server, in a list where they can be added, edited or
 * deleted. A long press stores the row index and slides up a bottom panel; its edit and delete
 * actions read the car at that index from the adapter. Add and edit both open AddCarActivity, and
 * any RESULT_OK coming back triggers a reload. Deleting calls a GET endpoint with the token and
 * cid, then removes the matching row locally. The isOpen and isAniming flags gate the long-press,
 * outside-touch and back-key handlers so that at most one slide runs at a time.
 */
package com.evvarel.client.module.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.user.adapter.MyCarListAdapter;
import com.evvarel.client.module.user.bean.UserMyCarListResult;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListActivity extends BaseClientActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private View back_view;
    private TextView title_view;
    private ListView listView;
    private Button addCarButton;
    private RelativeLayout popView;
    private RelativeLayout showView;
    private View touchView;
    private TextView editText;
    private TextView deleteText;
    /**
     * Shared by the delete and list requests; each callback dismisses it and sets it to null.
     */
    private Dialog dialog;

    private MyCarListAdapter adapter;

    /**
     * Slide the panel content by its own height: enter moves it from one full height below up to
     * its place, and exit moves it back down.
     */
    private Animation enterAnimation, exitAnimation;
    /**
     * True from the start to the end of a slide; show and hide return early while it is set.
     */
    private boolean isAniming = false;
    /**
     * Set as soon as a show or hide begins, not when its slide ends.
     */
    private boolean isOpen = false;
    /**
     * List position from the last long press; edit and delete read the adapter at this index.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_list);
        initViews();
        getMyCarListFromServer();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestory();
        super.onDestroy();
    }

    private void initViews() {
        back_view = findViewById(R.id.public_left);
        back_view.setOnClickListener(this);
        title_view = (TextView) findViewById(R.id.public_txt);
        title_view.setText("我的汽车");
        listView = (ListView) findViewById(R.id.my_car_list);
        listView.setOnItemLongClickListener(this);
        adapter = new MyCarListAdapter(this);
        listView.setAdapter(adapter);
        addCarButton = (Button) findViewById(R.id.my_car_list_btn);
        addCarButton.setOnClickListener(this);
        popView = (RelativeLayout) findViewById(R.id.my_car_list_pop);
        showView = (RelativeLayout) findViewById(R.id.my_car_list_showview);
        touchView = findViewById(R.id.my_car_list_touchview);
        touchView.setOnClickListener(this);
        editText = (TextView) findViewById(R.id.my_car_list_edit);
        editText.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.my_car_list_delete);
        deleteText.setOnClickListener(this);

        enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        enterAnimation.setDuration(300);
        // Fill-after holds the end position until the end listener calls clearAnimation.
        enterAnimation.setFillAfter(true);
        exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        exitAnimation.setDuration(300);
        exitAnimation.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_left:
                finish();
                break;
            case R.id.my_car_list_btn:
                addCar(null);
                break;
            case R.id.my_car_list_touchview:
                // The touch view sits outside the sliding content and closes the panel only when
                // it is open.
                if (isOpen) {
                    hiddenPopView();
                }
                break;
            case R.id.my_car_list_edit:
                // The panel starts closing first; selectedIndex is still the long-pressed row, so
                // the car read next is that row's.
                hiddenPopView();
                UserMyCarListResult car = adapter.getData(selectedIndex);
                addCar(car);
                break;
            case R.id.my_car_list_delete:
                hiddenPopView();
                car = adapter.getData(selectedIndex);
                // The int cid is turned into a string, the same form the delete callback compares
                // rows by.
                deleteCarByCid(car.getCid() + "");
                break;
            default:
                break;
        }
    }

    private void deleteCarByCid(final String mCid) {
        dialog = Utils.createProgressDialog(this);
        dialog.show();
        // Builds the URL as the base, then ?token=, then &cid=, with the values appended
        // unencoded.
        StringBuffer sb = new StringBuffer(Configure.url_delete_my_car);
        sb.append("?token=");
        sb.append(App.getInstance().getToken());
        sb.append("&cid=");
        sb.append(mCid);
        HttpGetAsyncTask asyncTask = new HttpGetAsyncTask(new HttpResultListener() {
            @Override
            public void onResult(String result) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (TextUtils.isEmpty(result)) {
                    Tips.tipShort(MyCarListActivity.this, R.string.tip10);
                } else {
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        // Success needs status "1" and result true; any other answer shows
                        // error_message and leaves the list as it was.
                        if ("1".equals(jsobj.optString("status")) && jsobj.optBoolean("result")) {
                            // Removes the row of the deleted cid, wherever a long press or a reload
                            // since has put it.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                // Matches by cid string rather than by selectedIndex, so the right
                                // row is removed even if the list changed while the request ran;
                                // at most one row is removed.
                                if (mCid.equals(adapter.getData(i).getCid() + "")) {
                                    adapter.removeData(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Tips.tipShort(MyCarListActivity.this, jsobj.optString("error_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tips.tipShort(MyCarListActivity.this, R.string.tip10);
                    }
                }
            }
        });
        asyncTask.execute(sb.toString());
    }

    /**
     * A null car puts a null extra, which AddCarActivity reads as add mode.
     */
    private void addCar(UserMyCarListResult car) {
        Intent intent = new Intent(this, AddCarActivity.class);
        intent.putExtra("car", car);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Reloads on any RESULT_OK, whatever the request code; edits and adds both come back
            // with 100.
            getMyCarListFromServer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * description: 从服务器获取我的车辆列表
     */
    private void getMyCarListFromServer() {
        dialog = Utils.createProgressDialog(this);
        dialog.show();
        StringBuffer sb = new StringBuffer(Configure.url_my_car_list);
        // The token is appended straight onto the list endpoint URL, with no parameter name added
        // here.
        sb.append(App.getInstance().getToken());
        HttpGetAsyncTask asyncTask = new HttpGetAsyncTask(new HttpResultListener() {
            @Override
            public void onResult(String result) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (TextUtils.isEmpty(result)) {
                    Tips.tipShort(MyCarListActivity.this, R.string.tip10);
                } else {
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        // A missing result array shows error_message; an empty array changes
                        // nothing and shows no tip.
                        JSONArray jsonarray = jsobj.optJSONArray("result");
                        if (jsonarray != null) {
                            int length = jsonarray.length();
                            if (length > 0) {
                                UserMyCarListResult liveResult = null;
                                ArrayList<UserMyCarListResult> list = new ArrayList<UserMyCarListResult>();
                                for (int i = 0; i < length; i++) {
                                    // Null entries are skipped; missing fields default to 0 or "".
                                    jsobj = jsonarray.optJSONObject(i);
                                    if (jsobj != null) {
                                        liveResult = new UserMyCarListResult();
                                        liveResult.setCid(jsobj.optInt("cid", 0));
                                        liveResult.setDescription(jsobj.optString("description", ""));
                                        liveResult.setPlate_number(jsobj.optString("plate_number",
                                                ""));
                                        liveResult.setColor(jsobj.optString("color", ""));
                                        liveResult.setTid(jsobj.optInt("car_type_id", 0));
                                        JSONObject image = jsobj.optJSONObject("image");
                                        // The three image URLs are set only when the image object
                                        // is present.
                                        if (image != null) {
                                            liveResult.setIcon(image.optString("icon", ""));
                                            liveResult.setSmall(image.optString("small", ""));
                                            liveResult.setLarge(image.optString("large", ""));
                                        }
                                        list.add(liveResult);
                                    }
                                }
                                adapter.addData(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Tips.tipShort(MyCarListActivity.this, jsobj.optString("error_message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Tips.tipShort(MyCarListActivity.this, R.string.tip10);
                    }
                }
            }
        });
        asyncTask.execute(sb.toString());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses are ignored while the panel is open; returning false reports the press as
        // not consumed.
        if (!isOpen) {
            selectedIndex = position;
            showPopView();
        }
        return false;
    }

    private void hiddenPopView() {
        // Ignored while a slide runs, so a hide never interrupts a show that is still moving.
        if (isAniming) {
            return;
        }

        isOpen = false;
        showView.startAnimation(exitAnimation);
        // A new listener is set on the shared exit animation each time, replacing the last one.
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAniming = false;
                showView.clearAnimation();
                // The panel container is hidden only once the exit slide ends, so its content
                // stays visible while it moves.
                popView.setVisibility(View.GONE);
            }
        });
    }

    private void showPopView() {
        if (isAniming) {
            return;
        }

        isOpen = true;
        // The container is made visible before the slide starts, so the content is seen moving up
        // from below.
        popView.setVisibility(View.VISIBLE);
        showView.startAnimation(enterAnimation);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAniming = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the fill-after leaves the content at its layout position, which is
                // where the enter slide ends, so nothing jumps.
                showView.clearAnimation();
                isAniming = false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = true;

        // While the panel is open, Back closes it instead of leaving the screen; in every other
        // case the key goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isOpen) {
            hiddenPopView();
        } else {
            handler = super.onKeyDown(keyCode, event);
        }

        return handler;
    }
}
