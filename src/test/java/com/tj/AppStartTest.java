/*
 * Starts the app from MainActivity under Host and waits until IndexActivity is on top, showing its
 * first page. It then waits until the texts on screen include "室内设计" and checks that "广州" and
 * "装修队长" are shown too, and that IndexActivity is still on top.
 */
package com.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Host host;

	@After
	public void stop() {
		// Destroys the activities the test left and stops the backend, so that the next test
		// starts with neither.
		host.stop();
	}

	@Test
	public void startsPastTheVersionCheckToTheHomeTabsTrades() throws Exception {
		host = new Host();
		host.launch(MainActivity.class);
		IndexActivity index = host.on(IndexActivity.class);
		assertEquals(0, index.getViewpager().getCurrentItem());
		// Host.texts collects only text views that are shown and on screen, so this waits for
		// content the user can actually see; it fails after 60 s.
		List<String> texts = host.until(() -> {
			List<String> t = Host.texts(index.getWindow().getDecorView());
			return t.contains("室内设计") ? t : null;
		});
		assertTrue(texts.contains("广州"));
		assertTrue(texts.contains("装修队长"));
		assertTrue(host.top() == index);
	}
}
