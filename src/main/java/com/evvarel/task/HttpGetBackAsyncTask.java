/*
 * Base for AsyncTasks that fetch a URL by HTTP GET on the task's background thread and hand back
 * the body as a string. sendGet gives the body only for status 200 when it starts with "{"; other
 * answers give null. Network failures and timeouts reach the caller as IOException.
 */
package com.evvarel.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Base for GET tasks; both timeouts are in milliseconds, 20 * 1000 = 20 seconds.
 */
public abstract class HttpGetBackAsyncTask extends AsyncTask<String, Integer, String> {
    private final int CONNECT_TIMEOUT = 20 * 1000;
    private final int READ_TIMEOUT = 20 * 1000;

    /**
     * Gets the URL with a fresh client per call.
     */
    protected String sendGet(String urlPath) throws IOException {
        // A new client per call shares no connections or cookies between requests.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlPath);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);
        HttpResponse resp = client.execute(get);
        String responseStr = null;
        // Any status other than 200 gives null without reading the body. For example, a 500
        // carrying a JSON body still returns null.
        if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = resp.getEntity();
            responseStr = EntityUtils.toString(entity);
        }
        // only JSON object responses are passed on
        if (!TextUtils.isEmpty(responseStr) && !responseStr.startsWith("{"))
            responseStr = null;
        // An empty 200 body comes back as "" rather than null, since the start check skips empty
        // text. A body with whitespace before "{" is turned into null.
        return responseStr;
    }
}
