/*
 * Starts the ClassifiedsServer and opens the app at home. It then waits half a second, saves a
 * screenshot of home through AppDriver and prints its path, stopping the server in finally. NATIVE
 * graphics mode makes Robolectric draw real pixels, which the screenshot needs.
 */
package com.ixbelio.android.sahibinden;

import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.server.ClassifiedsServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (the README's start command): the server replacement, then
 * the launcher activity and each screen it hands on to until the home screen, whose screenshot
 * is saved under target/. The normal test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ClassifiedsServer server = AppDriver.startServer();
		try {
			Anasayfa home = AppDriver.startApp(Anasayfa.class);
			AppDriver.settle(500);
			File png = AppDriver.screenshot(home, "home.png");
			System.out.println("Home screen screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
