/*
 * Posts the car_info string given at construction as one form field, through the inherited
 * sendPost, to the URL passed to execute. The response text, or null, goes to the listener on the
 * UI thread.
 */
package com.evvarel.task;

import com.evvarel.listener.HttpResultListener;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CarAddOrEditAsyncTask extends HttpPostBackAsyncTask {
    private HttpResultListener listener;
    private String car_info;

    public CarAddOrEditAsyncTask(HttpResultListener listener, String car_info) {
        this.listener = listener;
        this.car_info = car_info;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            ArrayList<BasicNameValuePair> postStr = new ArrayList<BasicNameValuePair>();
            postStr.add(new BasicNameValuePair("car_info", car_info));
            // params[0] is the target URL. An IOException is only logged, so the listener then
            // receives null.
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
