/*
 * Posts the order_info string given at construction as one form field to the URL passed to
 * execute. The response text, or null, goes to the listener on the UI thread.
 */
package com.evvarel.task;

import com.evvarel.listener.HttpResultListener;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OrderAddAsyncTask extends HttpPostBackAsyncTask {
    private HttpResultListener listener;
    private String order_info;

    public OrderAddAsyncTask(HttpResultListener listener, String order_info) {
        this.listener = listener;
        this.order_info = order_info;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            ArrayList<BasicNameValuePair> postStr = new ArrayList<BasicNameValuePair>();
            postStr.add(new BasicNameValuePair("order_info", order_info));
            // params[0] is the target URL. A non-200 status, a body not starting with an opening
            // brace, or an IOException each leave the result null.
            result = sendPost(params[0], postStr);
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
