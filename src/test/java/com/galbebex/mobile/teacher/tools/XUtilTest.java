/*
 * Checks the headers that XUtil.sendRequestByPostSilence attaches to a POST. A local JDK
 * HttpServer records the request headers and answers a fixed JSON body. The teacher's ids and
 * version name are put in the shared preferences before the call. Once a callback fires, the test
 * checks userid and tid, the four-part uuid header whose last part is XUtil.MD5 of the first three
 * parts joined with a fixed suffix, and the JSON log header with the page title resolved from the
 * viewName parameter.
 */
package com.galbebex.mobile.teacher.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.view.activity.me.FeedbackActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Robolectric supplies the Application and its shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class XUtilTest {

    @Test
    public void sendsTheTeacherTheSignedKeyAndThePageName() throws Exception {
        // The handler runs on the server's thread, so the headers are handed over through an
        // AtomicReference.
        AtomicReference<Headers> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            received.set(exchange.getRequestHeaders());
            byte[] body = "{\"code\":\"200\",\"content\":\"\",\"datas\":null}"
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body, so the client reads a complete answer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            BaseUtil baseUtil = new BaseUtil();
            baseUtil.setStringSharedPreferences(app, "SYSTEM_INFORMATION_TEACHER", "userid", "u1001");
            baseUtil.setStringSharedPreferences(app, "SYSTEM_INFORMATION_TEACHER", "tid", "t1001");
            // Stored so the version part of the uuid header is known in advance.
            baseUtil.setStringSharedPreferences(app, "SYSTEM_INFORMATION_TEACHER", "versionName", "1.1.0");
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            // An inner class of the page, as the screens pass it from their listeners.
            paramsMap.put("viewName", FeedbackActivity.class.getName() + "$1");
            // Both callbacks set this, so the wait below ends on success or failure.
            AtomicReference<String> answer = new AtomicReference<>();

            new XUtil().sendRequestByPostSilence(app,
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/teacher/any.action",
                    paramsMap, new XUtil.PostCallbackIA() {
                        @Override
                        public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                            answer.set((String) responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            answer.set(msg);
                        }
                    });
            // The callback is delivered through the main looper, which idleUntil keeps running for
            // up to ten seconds.
            StandIn.idleUntil(() -> answer.get() != null);

            Headers headers = received.get();
            assertEquals("u1001", headers.getFirst("userid"));
            assertEquals("t1001", headers.getFirst("tid"));
            // split takes a regex, so '$' must be escaped.
            String[] uuid = headers.getFirst("uuid").split("\\$");
            assertEquals("android", uuid[0]);
            assertEquals("1.1.0", uuid[1]);
            // The third part is taken from the header itself rather than predicted, and the hash
            // is recomputed over it.
            assertEquals(XUtil.MD5("android$1.1.0$" + uuid[2] + "$KEY_SALT_PLACEHOLDER"), uuid[3]);
            // Header bytes arrive as ISO-8859-1 characters; the client wrote them as UTF-8.
            String logHeader = new String(headers.getFirst("log").getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            JsonObject log = new JsonParser().parse(logHeader).getAsJsonObject();
            // The inner class name FeedbackActivity$1 is expected to resolve to that screen's
            // title.
            assertEquals("意见反馈", log.get("view").getAsString());
            assertEquals("teacher", log.get("source").getAsString());
            assertEquals("u1001", log.get("uid").getAsString());
            // Only presence is checked, since the OS value depends on the runtime.
            assertNotNull(log.get("os"));
        } finally {
            // Stops at once, without a delay for open exchanges.
            http.stop(0);
        }
    }
}
