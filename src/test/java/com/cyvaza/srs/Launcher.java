package com.cyvaza.srs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyvaza.srs.main.IndexFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: runs it in its host, Robolectric, as the launcher would, against the
 * server replacement. Run with {@code mvn -B test -Dtest=Launcher}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		IndexFragment index = startApp();
		settle();
		View screen = index.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/launcher-home.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
