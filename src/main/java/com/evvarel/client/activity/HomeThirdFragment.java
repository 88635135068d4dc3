/*
 * Shows a fixed menu list whose rows open orders, cars or an update check, or sign the user out.
 * Row 2 always runs the update check; every other row first needs a stored token and sends the
 * user to the login screen if there is none. onResume shrinks or grows the adapter depending on
 * whether a token exists, and signing out clears the token and shrinks it at once. The update
 * check sends the installed version name to the server. A positive reply shows a dialog that
 * downloads the new package or, for a mandatory update, ends the process when the user refuses.
 */
package com.evvarel.client.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvarel.client.App;
import com.evvarel.client.R;
import com.evvarel.client.adapter.HomeThirdAdapter;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.order.activity.MyOrderListActivity;
import com.evvarel.client.module.user.activity.MyCarListActivity;
import com.evvarel.client.module.user.activity.RegVlidateActivity;
import com.evvarel.client.util.DownLoadApkTask;
import com.evvarel.client.util.Tips;
import com.evvarel.client.util.Utils;
import com.evvarel.client.view.MyLoadDialog;
import com.evvarel.listener.HttpResultListener;
import com.evvarel.task.HttpGetAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment home.
 */
public class HomeThirdFragment extends Fragment {
	/**
	 * Created in onCreateView and used by onResume and the click listener, so both rely on the
	 * view having been created first.
	 */
	private HomeThirdAdapter adapter;
	/**
	 * Progress dialog for the update request. It is set back to null once the reply arrives, so it
	 * is dismissed only once.
	 */
	private MyLoadDialog waitDialog;
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 2 is checked before the token, so the update check works without a login.
			if (2 == position) {
				getCheckUpdate();
			} else {
				if (TextUtils.isEmpty(App.getInstance().getToken())) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), RegVlidateActivity.class);
					startActivity(intent);
				} else {
					switch(position) {
					case 0://我的订单
						Intent intent = new Intent(getActivity(), MyOrderListActivity.class);
						startActivity(intent);
						break;
					case 1://我的车辆
						Intent intent1 = new Intent(getActivity(), MyCarListActivity.class);
						startActivity(intent1);
						break;
					// Signs out by clearing the token and then calling decrease, the same step
					// onResume takes when no token exists.
					case 3:
						App.getInstance().setToken("");
						adapter.decrease();
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.a_main_act_third, container, false);
		final ListView list = (ListView) rootView.findViewById(R.id.list);
		adapter = new HomeThirdAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClick);
		return rootView;
	}
	@Override
	public void onResume() {
		// Runs on every return to this screen, so the list reflects a login or logout made in
		// another screen.
		if (TextUtils.isEmpty(App.getInstance().getToken())) {
			adapter.decrease();
		} else {
			adapter.add();
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	/**
	 * Shows a progress dialog, then builds the check address from the token, a fixed product and
	 * platform, and the installed version name. It hands the result object to reqVersionOK only
	 * when status reads as "1".
	 */
	private void getCheckUpdate() {
		final Activity act = getActivity();
		waitDialog = Utils.createProgressDialog(act);
		waitDialog.show();
		// Stays empty if the package lookup fails, so the version parameter is sent blank.
		String versionName = "";
		try {
			PackageInfo packageInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer(Configure.url_check_update);
		sb.append(App.getInstance().getToken());
		sb.append("&product=client&platform=Android&version=");
		sb.append(versionName);
		new HttpGetAsyncTask(new HttpResultListener() {
			@Override
			public void onResult(String result) {
				if (waitDialog != null){
					waitDialog.dismiss();
					waitDialog = null;
				}
				// A parse failure is only logged and shows no tip, unlike an empty reply.
				if (!TextUtils.isEmpty(result)) {
					final JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.optString("status"))) {
							reqVersionOK(jsonObject.optJSONObject("result"));
						} else {
							Tips.tipShort(act, jsonObject.optString("error_message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Tips.tipShort(act, R.string.tip10);
				}
			}
		}).execute(sb.toString());
	}
	
	/**
	 * A null result object does nothing. The dialog appears only when need_update is true and a
	 * download address is given; otherwise a tip is shown. With must_update, both the negative
	 * button and the back key end the process through logout; without it, the user may simply
	 * cancel.
	 */
	private void reqVersionOK(JSONObject check_update) {
		if (check_update != null) {
			boolean need_update = check_update.optBoolean("need_update");
			final boolean must_update = check_update.optBoolean("must_update");
			String update_log = check_update.optString("update_log");
			final String update_url = check_update.optString("update_url");
			if (need_update && !TextUtils.isEmpty(update_url)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("版本升级");
				builder.setMessage(update_log);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(update_url);
					}
				});
				if (must_update) {
					builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					});
					// a mandatory update cannot be dismissed with the back key
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (KeyEvent.KEYCODE_BACK == keyCode) {
								logout();
							}
							// Returning false leaves the key unconsumed; when back was pressed,
							// logout has already ended the process.
							return false;
						}
					});
				} else {
					builder.setNegativeButton("取消", null);
				}
				builder.show();
			} else {
				Tips.tipShort(getActivity(), R.string.tip9);
			}
		}
	}
	
	private void download(String dbUrl) {
		// The package is downloaded only while external storage is mounted; otherwise a tip is
		// shown.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			DownLoadApkTask downLoadApk = new DownLoadApkTask(getActivity());
			downLoadApk.execute(dbUrl);
		} else {
			Tips.tipShort(getActivity(), "请先插入SD卡");
		}
	}
	
	/**
	 * Clears the stored token, then kills this app's own process.
	 */
	private void logout() {
		App.getInstance().setToken("");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
