/*
 * Builds a list screen from a discovery request. onCreateView reads a channel value from the app's
 * manifest meta-data, adds the token, city code and channel to the configured discovery address,
 * and fetches it in the background. A reply with status 1 becomes an array of entries that backs
 * both the list adapter and the click listener, so clicks do nothing until the reply has filled
 * it. A click is routed by the entry's action to a service screen or a web page. For a "url" entry
 * with no token stored, it goes to a login screen first, and that screen's result later opens the
 * remembered page.
 */
package com.evvarel.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvarel.client.App;
import com.evvarel.client.R;
import com.evvarel.client.adapter.HomeSecondAdapter;
import com.evvarel.client.bean.HomeAction;
import com.evvarel.client.bean.HomeSecondEntry;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.module.user.activity.RegVlidateActivity;
import com.evvarel.client.util.Tips;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment home.
 */
public class HomeSecondFragment extends Fragment {
	/**
	 * Page address from the last "url" entry clicked. It is kept so onActivityResult can open it
	 * once the login screen returns a success result.
	 */
	private String cacheUrl;
	/**
	 * Set only by a non-empty reply and stays null on any error, which is why the click listener
	 * checks it before indexing.
	 */
	private HomeSecondEntry[] entrys;
	/**
	 * Time in milliseconds of the last accepted click. It starts at zero, so the first click
	 * always passes the three-second check.
	 */
	private long lastClick;
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ignore clicks within 3 seconds of the previous one
			if ((System.currentTimeMillis() - lastClick) >= 3000L) {
				lastClick = System.currentTimeMillis();
				
				// Skips clicks that arrive before the reply has built the array, or that fall past
				// its end.
				if (entrys != null && position < entrys.length) {
					HomeSecondEntry entry = entrys[position];
					HomeActionClick(entry);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.a_main_act_second, container, false);
		final ListView list = (ListView) rootView.findViewById(R.id.list);
		final Activity act = getActivity();
		String channel_name = null;
		try {
			// GET_META_DATA is needed for metaData to be filled in. If the package lookup fails,
			// the channel stays null and StringBuffer appends it as the text "null".
			ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
			channel_name = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The token goes straight after the configured address with no key of its own; the city
		// code and channel follow as named query parameters.
		StringBuffer sb = new StringBuffer(Configure.get_discovery);
		sb.append(App.getInstance().getToken());
		sb.append("&citycode=");
		sb.append(App.getInstance().getCityCode());
		sb.append("&channel=");
		sb.append(channel_name);
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				// An empty reply and a JSON parse failure both show the same generic tip, while a
				// status other than 1 shows the server's own error message.
				if (TextUtils.isEmpty(result)) {
					Tips.tipShort(act, R.string.tip10);
				} else {
					try {
						JSONObject jsobj = new JSONObject(result);
						if (1 != jsobj.optInt("status")) {
							Tips.tipShort(act, jsobj.optString("error_message"));
						} else {
							JSONArray jsArr = jsobj.optJSONArray("result");
							if (jsArr == null) {
								Tips.tipShort(act, R.string.tip15);
							} else {
								int length = jsArr.length();
								if (length != 0) {
									// Each array element becomes the entry at the same index, so
									// list positions and array indices match one to one.
									entrys = new HomeSecondEntry[length];
									for (int i = 0; i < length; i++) {
										jsobj = jsArr.optJSONObject(i);
										HomeSecondEntry entry = new HomeSecondEntry();
										entry.setAction(jsobj.optString("action"));
										entry.setArgs(jsobj.optString("args"));
										entry.setTarget(jsobj.optString("target"));
										entry.setTitle(jsobj.optString("title"));
										entry.setImage(jsobj.optString("image"));
										entrys[i] = entry;
									}
									HomeSecondAdapter adapter = new HomeSecondAdapter(act, entrys);
									list.setAdapter(adapter);
									// The click listener is attached only here, after the array is
									// complete.
									list.setOnItemClickListener(itemListener);
								} else {
									Tips.tipShort(act, R.string.tip15);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Tips.tipShort(act, R.string.tip10);
					}
				}
			}
		}).execute(sb.toString());
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is handled; the login request code reopens the page stored in
		// cacheUrl before the login redirect.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
				case Constant.LOGIN_SUCCESS_RESULT:
					if (!TextUtils.isEmpty(cacheUrl)) {
						Intent bIntent = new Intent(getActivity(), WebInfoActivity.class);
						bIntent.putExtra("url", cacheUrl);
						startActivity(bIntent);
					}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Dispatches on the action string. "core" opens the service screen only for the
	 * "add_on_site_service" target and passes args along. "login_url" opens the target in the web
	 * screen without a login check. "url" stores the target and either sends the user to log in
	 * first or opens it at once. Any other action, or a null entry, does nothing.
	 */
	private final void HomeActionClick(HomeAction home) {
		if (home != null) {
			if ("core".equals(home.getAction())) {
				if ("add_on_site_service".equals(home.getTarget())) {
					Intent intent = new Intent(getActivity(), CleanCarActivity.class);
					intent.putExtra("args", home.getArgs());
					startActivity(intent);
				}
			} else if ("login_url".equals(home.getAction())) {
				Intent intent = new Intent(getActivity(), WebInfoActivity.class);
				intent.putExtra("url", home.getTarget());
				startActivity(intent);
			} else if ("url".equals(home.getAction())) {
				// Stored before the login check so the page can still be opened after the login
				// screen returns.
				cacheUrl = home.getTarget();
				if (isUnLogin()) {
					Tips.tipShort(getActivity(), R.string.tip18);
					Intent intent = new Intent();
					intent.setClass(getActivity(), RegVlidateActivity.class);
					// Started for a result so onActivityResult gets control back under this same
					// request code.
					startActivityForResult(intent, Constant.LOGIN_SUCCESS_RESULT);
				} else {
					if (!TextUtils.isEmpty(cacheUrl)) {
						Intent intent = new Intent(getActivity(), WebInfoActivity.class);
						intent.putExtra("url", cacheUrl);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * A null or empty token both count as logged out.
	 */
	private final boolean isUnLogin() {
		String token = App.getInstance().getToken();
		return TextUtils.isEmpty(token);
	}

}
