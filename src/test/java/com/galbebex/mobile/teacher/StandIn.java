package com.galbebex.mobile.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Test help: the stand-in server from the seed, the app pointed at it, and waiting for answers.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start(0,
                new File(StandIn.class.getResource("/seed.json").toURI()).getPath());
        System.setProperty("teacher.server", server.root());
        return server;
    }

    /** Runs the main looper until the condition holds: requests answer on a worker thread. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of 10 seconds shared by both waits.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The sleep gives the request thread time to answer before the looper runs what it
            // posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the server counts a request once answered: let the app's request threads hand their answers on
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("HttpUtils_2") && t.getState() == Thread.State.RUNNABLE)
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Delivers whatever the request threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in started before each test and stopped after it. */
    public static final class Server extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws Exception {
            // A fresh server per test, so records added by one test are not seen by the next.
            server = start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Signs the seed's teacher in, as the login screens store it. */
    public static void signIn() {
        BaseUtil baseUtil = new BaseUtil();
        // The seed teacher's ids only. Account and nickname are not stored.
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "userid", "u1001");
        baseUtil.setStringSharedPreferences(RuntimeEnvironment.getApplication(), "SYSTEM_INFORMATION_TEACHER", "tid", "t1001");
    }
}
