/*
 * Base for background tasks that send a form POST. Subclasses build name/value pairs in
 * doInBackground and call sendPost. sendPost encodes the pairs as UTF-8 form data and sends them
 * through a new client with 20-second connect and read timeouts. It returns the body only when the
 * status is 200 and the text starts with an opening brace.
 */
package com.evvarel.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public abstract class HttpPostBackAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Both timeouts are in milliseconds, so 20 * 1000 is 20 seconds.
     */
    private final int CONNECT_TIMEOUT = 20 * 1000;
    private final int READ_TIMEOUT = 20 * 1000;

    protected String sendPost(String urlPath, ArrayList<BasicNameValuePair> postStr) throws IOException {
        HttpEntity httpEntity = new UrlEncodedFormEntity(postStr, "UTF-8");
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(urlPath);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);
        if (httpEntity != null)
            post.setEntity(httpEntity);
        HttpResponse resp = client.execute(post);
        String responseStr = null;
        // Any status other than 200 leaves responseStr null without reading the body.
        if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = resp.getEntity();
            responseStr = EntityUtils.toString(entity);
        }
        // only JSON object responses are passed on
        if (!TextUtils.isEmpty(responseStr) && !responseStr.startsWith("{"))
            responseStr = null;
        return responseStr;
    }
}
