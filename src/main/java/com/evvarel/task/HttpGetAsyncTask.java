/*
 * Fetches the URL passed to execute with a GET on a background thread and hands the body, or null,
 * to an optional listener on the UI thread.
 */
package com.evvarel.task;

import android.text.TextUtils;

import com.evvarel.listener.HttpResultListener;

import java.io.IOException;

public class HttpGetAsyncTask extends HttpGetBackAsyncTask {
    private HttpResultListener listener;

    public HttpGetAsyncTask(HttpResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // If the first call throws, the retry is skipped and null is returned.
            result = sendGet(params[0]);
            // retry once when the first response is empty
            if (TextUtils.isEmpty(result))
                result = sendGet(params[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null listener is accepted, and the result is then dropped.
        if (listener != null)
            listener.onResult(result);
        super.onPostExecute(result);
    }
}
