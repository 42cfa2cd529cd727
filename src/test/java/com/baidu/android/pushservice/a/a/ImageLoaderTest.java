/*
 * Drives the loader end to end against a local backend that serves one 4x3 red PNG. The first load
 * fetches it over the network and gets null for a file URI. After the backend is stopped, the
 * loader must still answer without the network, both with its state as left and after field b is
 * replaced with a new h(20).
 */
package com.baidu.android.pushservice.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	private Bitmap[] answer;

	/**
	 * Blocks until the callback fires, failing after 10 s. The latch's countDown and await make
	 * the bitmaps stored by the callback thread visible here.
	 */
	private Bitmap[] load(e loader, Uri... uris) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		answer = null;
		loader.a(RuntimeEnvironment.getApplication(), new a.a_2() {
			@Override
			public void a(Bitmap... bitmaps) {
				answer = bitmaps;
				done.countDown();
			}
		}, uris);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return answer;
	}

	@Test
	public void fetchesMissingPicturesThenAnswersFromMemoryAndDisk() throws Exception {
		Backend backend = new Backend().start();
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse(backend.store("red.png", png.toByteArray()));
		Uri notHttp = Uri.parse("file:///sdcard/red.png");

		e loader = e.a();
		Bitmap[] fetched = load(loader, picture, notHttp);
		// One answer comes back for each URI, in request order.
		assertEquals(2, fetched.length);
		assertEquals(4, fetched[0].getWidth());
		assertEquals(Color.RED, fetched[0].getPixel(1, 1));
		assertNull(fetched[1]);

		// From here on, nothing can come from the server.
		backend.stop();
		assertNotNull(load(loader, picture)[0]);
		loader.b = new h(20);
		Bitmap fromDisk = load(loader, picture)[0];
		// Height 3 and the red pixel show that the same picture was kept, not some other bitmap.
		assertEquals(3, fromDisk.getHeight());
		assertEquals(Color.RED, fromDisk.getPixel(2, 2));
	}
}
