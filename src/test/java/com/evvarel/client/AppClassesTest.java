/*
 * Unit tests under Robolectric for payment result parsing, the GET task's filtering, the settings
 * adapter's add/decrease and Base64 decoding. The GET test runs a local JDK HttpServer so sendGet
 * makes real requests.
 */
package com.evvarel.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvarel.client.adapter.HomeThirdAdapter;
import com.evvarel.client.module.order.activity.AlipayResult;
import com.evvarel.client.util.Base64Util;
import com.evvarel.task.HttpGetBackAsyncTask;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppClassesTest {

    /**
     * A known code 6001 maps to a fixed message. An unknown code such as 1234 keeps the memo text
     * as its message.
     */
    @Test
    public void alipayResultReadsCodeAndMeaning() {
        AlipayResult ok = new AlipayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
        assertEquals("9000", ok.getCode());
        AlipayResult cancel = new AlipayResult("resultStatus={6001};memo={操作已经取消。};result={}");
        assertEquals("6001", cancel.getCode());
        assertEquals("用户中途取消支付操作", cancel.getMsg());
        AlipayResult unknown = new AlipayResult("resultStatus={1234};memo={系统繁忙};result={}");
        assertEquals("1234", unknown.getCode());
        assertEquals("系统繁忙", unknown.getMsg());
    }

    @Test
    public void alipayResultSurvivesMalformedAnswers() {
        // Covers null, empty, unbraced and truncated answers. None may read as success 9000, and
        // each must still give a non-empty message.
        String[] bad = {null, "", "garbage", "resultStatus={90", "memo={x};resultStatus=9000"};
        for (String raw : bad) {
            AlipayResult r = new AlipayResult(raw);
            assertNotEquals("9000", r.getCode());
            assertTrue(r.getMsg() != null && r.getMsg().length() > 0);
        }
    }

    /**
     * Subclass only to reach the protected sendGet from the test; the task is never executed.
     */
    static class GetTask extends HttpGetBackAsyncTask {
        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        String get(String url) throws IOException {
            return sendGet(url);
        }
    }

    @Test
    public void sendGetPassesOnlyJsonObjectsWithStatus200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply(server, "/ok", 200, "{\"status\":1}");
        reply(server, "/text", 200, "<html>busy</html>");
        reply(server, "/error", 500, "{\"status\":0}");
        server.start();
        // The finally block stops the server even when an assertion fails.
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            GetTask task = new GetTask();
            assertEquals("{\"status\":1}", task.get(base + "/ok"));
            // Status 200 with a body not starting with "{" is dropped to null.
            assertNull(task.get(base + "/text"));
            assertNull(task.get(base + "/error"));
        } finally {
            server.stop(0);
        }
    }

    private static void reply(HttpServer server, String path, final int code, final String body) {
        // The length is sent up front, so the body must be exactly b.length bytes.
        server.createContext(path, exchange -> {
            byte[] b = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, b.length);
            OutputStream out = exchange.getResponseBody();
            out.write(b);
            out.close();
        });
    }

    /**
     * Calling decrease twice removes one item and calling add twice restores one, so repeats
     * change nothing. Items 2 and 3 are the texts kept at those places.
     */
    @Test
    public void homeThirdAdapterAddAndDecreaseAreIdempotent() {
        HomeThirdAdapter adapter = new HomeThirdAdapter(RuntimeEnvironment.getApplication());
        assertEquals(4, adapter.getCount());
        adapter.decrease();
        adapter.decrease();
        assertEquals(3, adapter.getCount());
        assertEquals("检查更新", adapter.getItem(2));
        adapter.add();
        adapter.add();
        assertEquals(4, adapter.getCount());
        assertEquals("退出登录", adapter.getItem(3));
    }

    @Test
    public void base64UtilGivesNullForBadInput() {
        assertArrayEquals("hello".getBytes(), Base64Util.decode("aGVsbG8="));
        assertNull(Base64Util.decode(null));
        assertNull(Base64Util.decode(""));
        // These characters are not in the Base64 alphabet, so the decoder's
        // IllegalArgumentException turns into null.
        assertNull(Base64Util.decode("!!*#"));
        assertNull(Base64Util.decode("=abc"));
        assertNull(Base64Util.Bytes2Bimap(null));
        assertNull(Base64Util.Bytes2Bimap(new byte[0]));
    }
}
