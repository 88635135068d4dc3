/*
 * Lets the user pick a car colour and hands it back to the caller. The colour can come from
 * tapping a preset row in color_list or from typing a name into color_other. Every pick goes
 * through selectColor, which puts the name under "select_color" in the launching intent, sets
 * RESULT_OK and finishes. The back button and the keyboard action both read the typed text first.
 */
package com.evvarel.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.util.Tips;

public class SelectCarColorActivity extends BaseClientActivity{
	private TextView center_txt;
	private View btn_left;
	private EditText color_other;
	private LinearLayout color_list;
	/**
	 * Holds the last picked or typed colour name and is written just before each selectColor call.
	 */
	private String select_color;
	//颜色
	private String[] colors  =  {"银色","黑色","白色","灰色","蓝色",
			"红色","棕色","黄色/金色","绿色"};
	/**
	 * Parallel to colors: index i gives both the label and the swatch colour of the i-th row in
	 * color_list.
	 */
	private int [] colorsImg = {R.color.car_color_1,R.color.car_color_2
			,R.color.car_color_3,R.color.car_color_4,R.color.car_color_5,
			R.color.car_color_6,R.color.car_color_7,R.color.car_color_8
			,R.color.car_color_9};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_color);
		setUpViews();
	}
	
	/**
	 * 设置界面控件
	 */
	private void setUpViews() {
		Intent intent = getIntent();
		center_txt = (TextView) findViewById(R.id.center_txt);
		center_txt.requestFocus();
		
		if (intent != null) {
			String car_model_name = intent.getStringExtra("description");
			if (car_model_name != null) {
				center_txt.setText(car_model_name);
			}
		}
		
		btn_left = findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// color_other is assigned later in setUpViews, but this listener only runs on a
				// click, after setUpViews has returned, so the field is set by then.
				select_color = color_other.getText().toString();
				// With no colour typed, back cancels the pick.
				if (select_color.length() == 0) {
					finish();
				} else {
					selectColor(select_color);
				}
			}
		});
		
		color_other = (EditText) findViewById(R.id.color_other);
		color_list = (LinearLayout) findViewById(R.id.color_list);
		// Rows are matched by index to colors and colorsImg, so the layout may hold at most nine
		// rows, or colors[i] throws ArrayIndexOutOfBoundsException.
		int c = color_list.getChildCount();
		
		for(int i = 0;i<c;i++){
			// Copied into a final local so each listener keeps its own row index; for example, the
			// fourth row's listener always picks colors[3].
			final int select = i;
			View child = color_list.getChildAt(i);
			View car_view = child.findViewById(R.id.car_color_view);
			TextView color_txt = (TextView) child.findViewById(R.id.car_color_tv);
			color_txt.setText(colors[i]);
			View color_img = child.findViewById(R.id.car_color_iv);
			color_img.setBackgroundColor(getResources().getColor(colorsImg[i]));
			car_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select_color = colors[select];
					selectColor(select_color);	
				}
			});
		}
		
		color_other.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Accepts Done, Go, or a hardware Enter key-down; checking only ACTION_DOWN keeps
				// the matching key-up from acting a second time.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if(color_other.getText().toString().length() == 0){
						Tips.tipShort(SelectCarColorActivity.this, "您还没有输入颜色");
					} else{
						select_color = color_other.getText().toString();
						selectColor(select_color);
					}
					
					// Every matching action is consumed, even with empty input, so the default
					// editor handling does not also run.
					handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * 选择颜色返回上一步
	 * @param color
	 */
	private void selectColor(String color){
		// Reuses the launching intent, so its existing extras, such as "description", go back
		// together with "select_color".
		Intent intent = getIntent();
		intent.putExtra("select_color", color);
		setResult(RESULT_OK, intent);
		finish();
	}
}
