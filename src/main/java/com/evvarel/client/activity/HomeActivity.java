/*
 * Hosts three tabbed screens in one activity and switches between them by hiding every known
 * fragment and then adding or showing the chosen one in a single transaction. The clicked tab sets
 * currentIndex, the text and visibility of the top title, and slides the bottom indicator
 * horizontally by thirds of the screen width. The first screen is shown at start with the
 * indicator at index -1. Back presses need a second press within five seconds to leave, and
 * analytics sessions follow resume and pause.
 */
package com.evvarel.client.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evvarel.client.R;
import com.evvarel.client.config.Constant;
import com.evvarel.client.util.Tips;
import com.evvarel.lazy.BitmapManager;

public class HomeActivity extends FragmentActivity {

	/**
	 * Selected tab: -1 for main_1, 0 for main_2, 1 for main_3; it also multiplies the indicator
	 * offset in startAnimation.
	 */
	private int currentIndex = -1;
	private TextView top_view;
	private View bottom_btn;

	private FragmentManager fragmentManager;

	private HomeFirstFragment first_fragment;
	private HomeSecondFragment second_fragment;
	private HomeThirdFragment third_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_main_act);

		// Screen size is stored in shared static fields and measured only while the width is still
		// zero, so later activities reuse it.
		if (Constant.UI_WIDTH == 0) {
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
			Constant.UI_WIDTH = mDisplayMetrics.widthPixels;
			Constant.UI_HIGHT = mDisplayMetrics.heightPixels;
		}

		top_view = (TextView) findViewById(R.id.top_view);
		bottom_btn = findViewById(R.id.bottom_btn);

		findViewById(R.id.main_1).setOnClickListener(click);
		findViewById(R.id.main_2).setOnClickListener(click);
		findViewById(R.id.main_3).setOnClickListener(click);

		fragmentManager = getSupportFragmentManager();
		// Fragments restored from a saved state are taken up again, so none is added twice.
		first_fragment = (HomeFirstFragment) fragmentManager.findFragmentByTag("first");
		second_fragment = (HomeSecondFragment) fragmentManager.findFragmentByTag("second");
		third_fragment = (HomeThirdFragment) fragmentManager.findFragmentByTag("third");
		// A zero-length animation that stays applied places the indicator at -dw, matching index
		// -1, with no visible slide.
		int dw = Constant.UI_WIDTH / 3;
		int f = dw * 0;
		int t = dw * (-1);
		TranslateAnimation animation = new TranslateAnimation(f, t, 0, 0);
		animation.setDuration(0);
		animation.setFillAfter(true);
		bottom_btn.startAnimation(animation);

		// 启动时显示第一个fragment
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding first matters when fragments were restored, because without it a restored second
		// or third screen would remain visible above the first.
		hideFragments(transaction);
		if (first_fragment == null) {
			first_fragment = new HomeFirstFragment();
			transaction.add(R.id.content, first_fragment, "first");
		} else {
			transaction.show(first_fragment);
		}
		transaction.commit();

	}

	/**
	 * Each branch runs only when its tab differs from the current one, so repeated taps do not
	 * restart the animation or commit an empty switch.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_1:
				if (currentIndex != -1) {
					startAnimation(currentIndex, -1);
					currentIndex = -1;
					top_view.setVisibility(View.GONE);

					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					hideFragments(transaction);
					if (first_fragment == null) {
						first_fragment = new HomeFirstFragment();
						transaction.add(R.id.content, first_fragment, "first");
					} else {
						transaction.show(first_fragment);
					}
					transaction.commit();

				}
				break;
			case R.id.main_2:
				if (currentIndex != 0) {
					startAnimation(currentIndex, 0);
					currentIndex = 0;
					top_view.setVisibility(View.VISIBLE);
					top_view.setText(getString(R.string.tip40));

					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					hideFragments(transaction);
					if (second_fragment == null) {
						second_fragment = new HomeSecondFragment();
						transaction.add(R.id.content, second_fragment, "second");
					} else {
						transaction.show(second_fragment);
					}
					transaction.commit();

				}
				break;
			case R.id.main_3:
				if (currentIndex != 1) {
					startAnimation(currentIndex, 1);
					currentIndex = 1;
					top_view.setVisibility(View.VISIBLE);
					top_view.setText(getString(R.string.tip41));

					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					hideFragments(transaction);
					if (third_fragment == null) {
						third_fragment = new HomeThirdFragment();
						transaction.add(R.id.content, third_fragment, "third");
					} else {
						transaction.show(third_fragment);
					}
					transaction.commit();

				}
				break;
			}
		}
	};

	/**
	 * Stays zero until the first back press, so that press always shows the tip instead of
	 * exiting.
	 */
	private long lastClick;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A press more than 5000 ms after the stored one refreshes the stamp and warns; a press
		// within that window lets the default back handling finish the activity.
		if (currentTime - lastClick > 5 * 1000) {
			lastClick = currentTime;
			Tips.tipShort(this, "再按一次返回将退出程序");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The bitmap manager is torn down before the superclass call, and only when an instance
		// exists.
		BitmapManager hehe = BitmapManager.getInstance();
		if (hehe != null) {
			hehe.onDestory();
		}
		super.onDestroy();
	}

	/**
	 * 隐藏所有的fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks skip screens that have not been created yet, since only created fragments
		// can be hidden.
		if (first_fragment != null) {
			transaction.hide(first_fragment);
		}
		if (second_fragment != null) {
			transaction.hide(second_fragment);
		}
		if (third_fragment != null) {
			transaction.hide(third_fragment);
		}
	}

	/**
	 * 启动动画
	 */
	public void startAnimation(int fr, int to) {
		// Offsets are index times a third of the width, so with a width of 1080, moving from -1 to
		// 1 slides from -360 to 360 pixels.
		int dw = Constant.UI_WIDTH / 3;
		int f = dw * fr;
		int t = dw * to;
		TranslateAnimation animation = new TranslateAnimation(f, t, 0, 0);
		// Longer jumps take longer: a one-step move lasts 350 ms and a two-step move lasts 400 ms.
		animation.setDuration(Math.abs(fr - to) * 50 + 300);
		animation.setFillAfter(true);
		bottom_btn.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session starts here and ends in onPause, so each visible period is
		// reported.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
