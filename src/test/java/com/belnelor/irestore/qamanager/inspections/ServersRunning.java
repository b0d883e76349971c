/*
 * Base class for the inspection tests: it runs them under Robolectric, starts the AppTestSupport
 * servers before each test and stops them after, so no records carry over between tests.
 */
package com.belnelor.irestore.qamanager.inspections;

import com.belnelor.irestore.qamanager.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs against a fresh backend and Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServersRunning {

    @Before
    public void startServers() throws Exception {
        AppTestSupport.startServers();
    }

    @After
    public void stopServers() {
        AppTestSupport.stopServers();
    }
}
