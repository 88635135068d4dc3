/*
 * Shows a web page in a WebView, with the page title as the header, and lets the page's JavaScript
 * open native screens. The URL comes from the "url" extra or, if that is empty, from the stored
 * "about_us_url" preference. The user agent gets a marker plus the token, and links are routed by
 * host. Back steps through web history first. The "xmb_order" bridge object starts the
 * order-detail or car-cleaning screen and closes this one.
 */
package com.evvarel.client.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvarel.client.App;
import com.evvarel.client.BaseClientActivity;
import com.evvarel.client.R;
import com.evvarel.client.module.order.activity.OrderDetailActivity;
import com.evvarel.client.util.Utils;

@SuppressLint("JavascriptInterface")
public class WebInfoActivity extends BaseClientActivity{
	private WebView webView;
	private View backView;
	private TextView center_txt;
	private Dialog mAlertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		backView = findViewById(R.id.btn_left);
		center_txt = (TextView) findViewById(R.id.center_txt);
		webView = (WebView) findViewById(R.id.info_web);
		
		WebSettings setting = webView.getSettings();
		StringBuffer sb= new StringBuffer(setting.getUserAgentString());
		sb.append(" xmbandroid;xmbuadyd=");
		sb.append(App.getInstance().getToken());
		setting.setUserAgentString(sb.toString());

		// The later setBuiltInZoomControls(false) is the one that takes effect, so no zoom
		// controls are shown.
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE makes every load fetch from the network.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mAlertDialog = Utils.createProgressDialog(this);
		// Dismissed and nulled on the first finished page; later page loads find it null and skip.
		mAlertDialog.show();
		
		String url = getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)){
			url = App.getSharedPreferences().getString("about_us_url", "http://www.carservice.example");
		}
		webView.loadUrl(url);
		// Host of the first URL; if it has none, host is null and every link goes to an external
		// viewer.
		final String host = Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				if(mAlertDialog != null && mAlertDialog.isShowing()){
					mAlertDialog.dismiss();
					mAlertDialog = null;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the opened page's site get the token and the bridge; other links
				// open in the browser.
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returns true in both branches because this code handles the load either way.
				return true;
			}
		});
		
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The header follows each page's title, including after goBack.
				center_txt.setText(title);
			}
		};
		
		webView.setWebChromeClient(wvcc);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Page scripts reach OrderInfo under the name xmb_order.
		webView.addJavascriptInterface(new OrderInfo(), "xmb_order");
	}
	
	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	public final class OrderInfo{
		public void call(String oid){
			Intent intent = new Intent(WebInfoActivity.this,OrderDetailActivity.class);
			// Integer.valueOf throws NumberFormatException if oid is not a decimal integer.
			intent.putExtra("oid", Integer.valueOf(oid));
			startActivity(intent);
			finish();
		}
		
		public void call_add_on_site(String parms){
			Intent intent = new Intent(WebInfoActivity.this, CleanCarActivity.class);
			// The raw string is passed on unparsed under "args".
			intent.putExtra("args", parms);
			startActivity(intent);
			finish();
		}
	}
	
}
