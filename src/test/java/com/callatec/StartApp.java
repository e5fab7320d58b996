/*
 * Starts the AWelcome_ activity under Robolectric with native graphics on a 360 by 640 dp mdpi
 * screen. It prints the application class, the activity title and every visible non-empty text in
 * the view tree, then draws the decor view into a PNG. The walk and the drawing both read the tree
 * only after the main looper has run its queued work.
 */
package com.callatec;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.callatec.opentach.activities.AWelcome_;

/**
 * Starts the app as its host does: the Application from the manifest, then the launcher activity.
 * Prints the texts the screen shows and writes a screenshot to target/welcome.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AWelcome_ activity = Robolectric.buildActivity(AWelcome_.class).setup().get();
		// setup() takes the activity to resumed, and idling the main looper then runs the tasks
		// already posted, so the tree that gets printed and drawn reflects them.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
		print(root);
		// The size comes from the decor view's laid-out size; createBitmap throws on a zero width
		// or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/welcome.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first in child order. A view that is not VISIBLE is skipped together
	 * with its whole subtree, and a TextView, including its subclasses, is printed indented by two
	 * spaces only when its text is not empty.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
