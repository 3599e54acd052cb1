/*
 * Static helpers that drive the app under Robolectric from tests. A started activity is only
 * recorded as an intent, so the helpers take it from the application's shadow and build it
 * themselves. The waits poll a condition while idling the main looper and sleeping between polls,
 * which gives the app's background threads time to post their results. A test typically starts the
 * server, calls startApp, then alternates UI actions with next or waitUntil.
 */
package com.ixbelio.android.sahibinden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.ixbelio.android.server.ClassifiedsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part in tests: builds the activities the app starts, as a launcher would, and
 * waits for the app's threads.
 */
public final class AppDriver {

	public static final int PORT = 8089;

	private AppDriver() {
	}

	public static ClassifiedsServer startServer() {
		return ClassifiedsServer.start(PORT);
	}

	/** Waits, running the main looper, until the condition holds; fails after ten seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting for " + what);
			// Work posted to the main thread, such as a handler message from a background request,
			// runs only when the looper is idled here.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle, so that work posted by the step that made the condition true also runs
		// before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app's threads run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitUntil, this always spends the full time, for effects the test cannot poll
		// for.
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, waiting for it. */
	public static Intent nextStarted() {
		final Application app = RuntimeEnvironment.getApplication();
		// The one-element array lets the lambda hand back the intent it took, since a lambda
		// cannot assign a local.
		final Intent[] found = new Intent[1];
		// getNextStartedActivity removes what it returns, so each call consumes one start, and an
		// older start nobody took comes out first.
		waitUntil("an activity start", () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Builds the activity of an intent the app started, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// Needs an explicit component; an implicit intent has none.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, so the views exist before
			// the test reads them.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Builds the next activity the app starts, checking its class. */
	public static <T extends Activity> T next(Class<T> expected) {
		Intent intent = nextStarted();
		if (!intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getName() + " but the app started " + intent.getComponent().getClassName());
		return launch(intent);
	}

	/** Starts the launcher activity of the manifest and follows the app until it shows target. */
	public static <T extends Activity> T startApp(Class<T> target) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Each activity that is not the target must start the next one; after five hops the test
		// fails.
		for (int i = 0; i < 5; i++) {
			Activity a = launch(intent);
			if (target.isInstance(a))
				return target.cast(a);
			intent = nextStarted();
		}
		throw new AssertionError("the app never showed " + target.getName());
	}

	/** Draws the activity's window into a PNG file and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window must be laid out, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written under the target directory relative to the working directory, which must already
		// exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
