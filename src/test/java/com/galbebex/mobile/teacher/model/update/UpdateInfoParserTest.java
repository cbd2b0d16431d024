/*
 * Checks UpdateInfoParser.getUpdateInfo against the version answer of the server that
 * StandIn.start launches, and against answers it must turn into null. The first test reads
 * /version.action over a plain connection and compares the parsed fields with the seed. The second
 * passes literal JSON with null datas or a non-200 code.
 */
package com.galbebex.mobile.teacher.model.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galbebex.mobile.teacher.StandIn;
import com.galbebex.mobile.teacher.server.StandInServer;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateInfoParserTest {

    @Test
    public void readsTheNewestVersionFromTheServersAnswer() throws Exception {
        // Binds a free port and points the teacher.server property at it.
        StandInServer server = StandIn.start();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.root() + "/version.action")
                    .openConnection();
            String answer;
            try (InputStream in = conn.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }

            UpdateInfo info = UpdateInfoParser.getUpdateInfo(answer);

            assertEquals(2, info.getVersionCode());
            assertEquals("1.1.0", info.getVersionName());
            assertEquals("8.6M", info.getFileSize());
            // The description holds entries separated by '|', and the seed gives two.
            assertEquals(2, info.getDescription().split("\\|").length);
            assertFalse(info.isForceUpdate());
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void givesNothingWithoutAVersionOrOnAnotherCode() {
        // A 200 code is not enough: null datas still gives null.
        assertNull(UpdateInfoParser.getUpdateInfo("{\"code\":\"200\",\"content\":\"\",\"datas\":null}"));
        assertNull(UpdateInfoParser.getUpdateInfo(
                "{\"code\":\"500\",\"content\":\"error\",\"datas\":{\"versionCode\":3}}"));
    }
}
