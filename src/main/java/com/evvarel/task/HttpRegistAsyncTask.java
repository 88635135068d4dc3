/*
 * Validates a phone number and code with a GET to the registration endpoint on a background thread
 * and maps the JSON reply into a UserRegistValidatePhoneRes. When a token comes back, it also
 * binds the phone number as a push alias through the Umeng PushAgent. The response object, or
 * null, goes to the listener on the UI thread. Any exception along the way is logged, ends the
 * work early, and returns whatever response has been built so far.
 */
package com.evvarel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.umeng.message.PushAgent;
import com.evvarel.client.config.Configure;
import com.evvarel.client.module.user.bean.UserRegistValidatePhoneRes;
import com.evvarel.listener.HttpRegistListener;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRegistAsyncTask extends AsyncTask<String, Integer, UserRegistValidatePhoneRes> {
    private final int CONNECT_TIMEOUT = 20 * 1000;
    private final int READ_TIMEOUT = 20 * 1000;
    private HttpRegistListener listener;
    private Context mCon;

    /**
     * The context is kept only to obtain the PushAgent instance.
     */
    public HttpRegistAsyncTask(Context con, HttpRegistListener listener) {
        mCon = con;
        this.listener = listener;
    }

    @Override
    protected UserRegistValidatePhoneRes doInBackground(String... params) {
        UserRegistValidatePhoneRes response = null;
        try {
            // Expects params[0] as the phone number and params[1] as the validation code. Both are
            // URL-encoded as UTF-8, so characters such as + or & cannot break the query string.
            StringBuffer sb = new StringBuffer(Configure.url_register_validate_phone);
            sb.append("?phone_number=");
            sb.append(URLEncoder.encode(params[0], "UTF-8"));
            sb.append("&validate_code=");
            sb .append(URLEncoder.encode(params[1], "UTF-8"));
            sb .append("&password=");
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(sb.toString());
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);
            HttpResponse resp = client.execute(get);
            // Only a 200 reply whose body begins with an opening brace is parsed. Otherwise
            // response stays null.
            if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = resp.getEntity();
                String responseStr = EntityUtils.toString(entity);
                if (!TextUtils.isEmpty(responseStr) && responseStr.startsWith("{")) {
                    JSONObject jsobj = new JSONObject(responseStr);
                    response = new UserRegistValidatePhoneRes();
                    // optString returns an empty string for an absent key, so status and
                    // error_message are never null here.
                    response.setStatus(jsobj.optString("status"));
                    response.setError_message(jsobj.optString("error_message"));
                    response.setToken(jsobj.optJSONObject("result").optString("token"));
					if(response != null && !TextUtils.isEmpty(response.getToken())) {
						// bind the phone number as push alias for this user
						PushAgent mPushAgent = PushAgent.getInstance(mCon);
                        // The alias is removed and then added again under the same type, so the
                        // binding is set afresh on each successful validation.
                        mPushAgent.removeAlias(params[0], "KAIXIN");
                        mPushAgent.addAlias(params[0], "KAIXIN");
	 				}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(UserRegistValidatePhoneRes result) {
        listener.onResult(result);
        super.onPostExecute(result);
    }
}
