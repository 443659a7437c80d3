/*
 * Launches the app's manifest launcher activity under Robolectric with native graphics, as a
 * device would, after creating the providers and giving a GPS fix. It then waits until a rent city
 * is set, prints every visible non-empty text and renders the window to a PNG, with printTexts
 * walking the view tree.
 */
package cn.jalvetix.carfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend replacement, launches the manifest's
 * launcher activity as the device would, with a GPS fix in Beijing, waits for start-up, prints
 * the texts shown and writes a screenshot to target/carfinder-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarFinderHost extends AppTestSupport {

	@Test
	public void run() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// The first activity answering MAIN/LAUNCHER in the app's own package is launched; get(0)
		// throws if the manifest declares none.
		ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		createProviders();
		giveFix(39.92, 116.44);
		final Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher.setClassName(app(), info.activityInfo.name)).setup().get();
		// The same fix is given before the build and again after setup, so one is present whether
		// start-up reads the location early or later.
		giveFix(39.92, 116.44);
		// A non-null rent city marks start-up as done; the texts and screenshot are taken only
		// after that and after settling.
		waitFor(() -> app().getRentCity() != null);
		settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + info.activityInfo.name + " ===");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/carfinder-start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with all its children, so only texts a
		// user could see are printed, depth-first.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
