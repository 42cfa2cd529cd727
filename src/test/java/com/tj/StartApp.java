package com.tj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tj.activity.IndexActivity;
import com.tj.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the backend stand-in on a loopback port, then MainActivity, followed as Android
 * would to the screen it reaches, which is printed with its visible texts and written as a
 * screenshot to target/screenshots/start.png. Run it with 'mvn -B test -Dtest=StartApp'.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		System.out.println("backend stand-in at " + host.backend.url());
		host.launch(MainActivity.class);
		Activity screen = host.on(IndexActivity.class);
		host.settle();
		System.out.println("screen " + screen.getClass().getName() + ": "
				+ Host.texts(screen.getWindow().getDecorView()));

		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot written to " + png.getAbsolutePath());
		host.stop();
	}
}
