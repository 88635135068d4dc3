/*
 * Loads the front-page data on a background thread. The GET URL combines the stored token and city
 * code, the channel and version passed to execute, and the last stored fetch time. Any non-empty
 * reply is cached in shared preferences under main_date. The reply, or null, is then passed to the
 * listener on the UI thread.
 */
package com.evvarel.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvarel.client.App;
import com.evvarel.client.config.Configure;
import com.evvarel.client.config.Constant;
import com.evvarel.client.config.ShareKeys;
import com.evvarel.listener.HttpResultListener;

import java.io.IOException;

public class HttpWelcomeAsyncTask extends HttpGetBackAsyncTask {
    private HttpResultListener listener;

    public HttpWelcomeAsyncTask(HttpResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Preferences are initialized first because both the help flag and the lasttime value are
        // read from them.
        App.getInstance().initPref();
        // The help flag defaults to true when no value has been stored.
        Constant.isShowHelp = App.getSharedPreferences().getBoolean("sp_show_clean_car_remaind", true);
        String result = null;
        try {
            StringBuffer sb = new StringBuffer(Configure.url_front);
            sb.append(App.getInstance().getToken());
            sb.append("&citycode=");
            sb.append(App.getInstance().getCityCode());
            sb.append("&channel=");
            sb.append(params[0]);
            sb.append("&lasttime=");
            // lasttime is 0 when no time has been stored yet.
            sb.append(App.getSharedPreferences().getLong(ShareKeys.lastGetTime, 0));
            sb.append("&product=client");
            sb.append("&platform=Android");
            sb.append("&version=");
            sb.append(params[1]);
            result = sendGet(sb.toString());
            // Empty results are not cached, so an earlier main_date value survives a failed fetch.
            if (!TextUtils.isEmpty(result)) {
                SharedPreferences.Editor edit = App.getSharedPreferences().edit();
                edit.putString("main_date", result);
                edit.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
        super.onPostExecute(result);
    }
}
