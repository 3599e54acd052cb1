/*
 * Fetches bitmaps by URL on a single daemon thread and sets them on ImageViews. DisplayImage tags
 * the view with its URL and either serves a cached bitmap at once or queues a request, starting
 * the thread on first use. The thread takes requests in order, downloads misses through ImageUtil,
 * caches them and posts the result to the UI thread. cache and queue are shared between threads
 * and are always locked before use.
 */
package com.ixbelio.android.sahibinden.Helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Loads pictures on one background thread, keeps them in memory, and sets each on its view only
 * while the view's tag still holds its url (a recycled row asks for another picture).
 */
public class ImageLoader {

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final LinkedList<PhotoToLoad> queue = new LinkedList<PhotoToLoad>();
	private final PhotosLoader loader = new PhotosLoader();

	public ImageLoader(Activity activity) {
		// A daemon thread, so a loader that is still waiting does not keep the JVM alive.
		loader.setDaemon(true);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// The tag is set before any early return, so even a null URL takes over the view and an
		// older pending load will not be applied to it.
		imageView.setTag(url);
		if (url == null)
			return;
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (queue) {
			queue.add(new PhotoToLoad(url, activity, imageView));
			queue.notifyAll();
		}
		// Started only once. A Thread cannot be restarted, so after stopThread new requests are
		// queued but never served.
		if (loader.getState() == Thread.State.NEW)
			loader.start();
	}

	public void stopThread() {
		loader.interrupt();
	}

	private static class PhotoToLoad {
		final String url;
		final Activity activity;
		final ImageView imageView;

		PhotoToLoad(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}
	}

	private class PhotosLoader extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					final PhotoToLoad photo;
					synchronized (queue) {
						// The loop guards against spurious wakeups. wait releases the queue lock
						// so DisplayImage can keep adding requests.
						while (queue.isEmpty())
							queue.wait();
						photo = queue.removeFirst();
					}
					Bitmap bitmap;
					synchronized (cache) {
						bitmap = cache.get(photo.url);
					}
					if (bitmap == null) {
						try {
							bitmap = ImageUtil.getImageBitmap(new URL(photo.url));
						} catch (Exception e) {
							bitmap = null;
						}
						// On failure nothing is cached, the view keeps what it shows, and the same
						// URL is tried again on a later request.
						if (bitmap == null)
							continue;
						synchronized (cache) {
							cache.put(photo.url, bitmap);
						}
					}
					final Bitmap shown = bitmap;
					photo.activity.runOnUiThread(new Runnable() {
						public void run() {
							// The view may have been recycled for another URL meanwhile, so a
							// stale result is dropped.
							if (photo.url.equals(photo.imageView.getTag()))
								photo.imageView.setImageBitmap(shown);
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread
			}
		}
	}
}
