package com.cyvaza.srs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvaza.srs.main.IndexFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: runs it in its host, Robolectric, as the launcher would, against the
 * server replacement. Run with {@code mvn -B test -Dtest=Launcher}; with
 * {@code -Drobolectric.graphicsMode=NATIVE} it also saves a screenshot.
 */
public class Launcher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		IndexFragment index = startApp();
		settle();
		View screen = index.getWindow().getDecorView();
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			screenshot(screen);
		}
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
	}

	private void screenshot(View screen) throws Exception {
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/launcher-home.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
