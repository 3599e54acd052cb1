/*
 * Base class for screen tests. A ClassifiedsServer is started before each test and stopped after
 * it. A test can read the data file with data(), change it, and restart the server on it with
 * restartWith.
 */
package com.ixbelio.android.sahibinden;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbelio.android.server.ClassifiedsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
		// A test that stops the server itself sets the field to null so that it is not stopped
		// twice.
		if (server != null)
			server.stop();
	}

	/** The server replacement's data file, for a test to change and hand to restartWith. */
	protected static JsonObject data() throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Restarts the server replacement on the given data. */
	protected void restartWith(JsonObject data) throws IOException {
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// The property is set only around this start and cleared in finally, so it does not carry
		// over to later starts.
		System.setProperty("server.data", file.toString());
		try {
			server = AppDriver.startServer();
		} finally {
			System.clearProperty("server.data");
		}
	}
}
