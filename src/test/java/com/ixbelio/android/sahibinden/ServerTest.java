package com.ixbelio.android.sahibinden;

import com.ixbelio.android.server.ClassifiedsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test under Robolectric with the server replacement up on the app's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected ClassifiedsServer server;

	@Before
	public void startServer() {
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}
}
