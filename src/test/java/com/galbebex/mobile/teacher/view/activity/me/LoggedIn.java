package com.galbebex.mobile.teacher.view.activity.me;

import com.galbebex.mobile.teacher.server.StandInServer;
import com.galbebex.mobile.teacher.view.activity.lesson.LessonListActivityTest;

import org.junit.rules.ExternalResource;

/** The stand-in started before each test with teacher t1001 logged in, and stopped after it. */
final class LoggedIn extends ExternalResource {

    /**
     * Set by before() for every test and stopped in after().
     */
    StandInServer server;

    @Override
    protected void before() throws Exception {
        server = LessonListActivityTest.startLoggedIn();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
