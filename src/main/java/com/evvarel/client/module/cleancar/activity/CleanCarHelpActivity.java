/*
 * Shows a help page in a WebView, loading the URL stored under the insurance_tip_url preference.
 * An OK button closes the screen. If the checkbox is ticked when OK is pressed, the activity sets
 * the shared help flag and stores false under the clean car reminder key before closing. With the
 * box unticked, nothing is saved.
 */
package com.evvarel.client.module.cleancar.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.config.Constant;
import com.evvarel.client.config.ShareKeys;

public class CleanCarHelpActivity extends BaseClientActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_remind_layout);
		// If no URL has been stored, the default empty string is what gets passed to loadUrl.
		String url = App.getSharedPreferences().getString(
				ShareKeys.insurance_tip_url, "");
		WebView contentWV = (WebView) findViewById(R.id.webView);
		WebSettings settings = contentWV.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// These two calls override the zoom settings made just above, so the page ends up with
		// zoom turned off.
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE makes the page load from the network each time, ignoring the WebView
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWV.loadUrl(url);
		// Setting a WebViewClient keeps link navigation inside this WebView. The onPageFinished
		// override does nothing.
		contentWV.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		final CheckBox check = (CheckBox) findViewById(R.id.dialog_checkbox);
		Button submitBT = (Button) findViewById(R.id.ok_bt);
		submitBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check.isChecked()) {
					// This branch runs only when the box is checked, so the flag is always set to
					// true here.
					Constant.isShowHelp = check.isChecked();
					// commit() writes synchronously on the UI thread, and its boolean result is
					// ignored.
					App.getSharedPreferences()
					.edit()
					.putBoolean(
							ShareKeys.sp_show_clean_car_remaind,
							false).commit();
				}
				finish();
			}
		});
	}
}
