/*
 * Helpers shared by the Robolectric tests: they start the backend, set up the app's process state,
 * register users over HTTP and press views, then pump the main looper so posted work and server
 * replies reach the screens. Every activity is built through start or next, both of which run
 * Robolectric's setup lifecycle, and every click is followed by idling the looper. Asynchronous
 * outcomes are awaited with waitFor, or with settle when nothing specific can be polled.
 */
package cn.jalvetix.carfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.server.BackendServer;
import cn.jalvetix.common.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the backend replacement once per JVM and drives the app as a user would: screens are
 * opened from the launcher, and the main looper is idled while requests run on their threads.
 */
public abstract class AppTestSupport {

	/**
	 * JUnit runs this before each test class, ahead of any activity that calls the backend.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	protected static CarFinderApplication app() {
		return (CarFinderApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (NullPointerException notYet) {
				// what the condition reads is not there yet
			}
			// The short sleep lets request threads progress before the looper is idled again.
			Thread.sleep(20);
		}
		// After 15 s the test fails instead of hanging.
		throw new AssertionError("condition not met in time");
	}

	/** Lets running requests finish and their callbacks run. */
	protected static void settle() throws Exception {
		// About 300 ms in all, with a final idle for callbacks posted during the last sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Enables GPS and answers location requests with this fix. */
	protected static void giveFix(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Both providers are enabled, so the app finds a usable one whichever it asks for.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// Both the wall clock and the elapsed-realtime clock are stamped with now, as for a fresh
		// fix.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Creates the manifest's content providers, as Android does when the process starts. */
	@SuppressWarnings("unchecked")
	protected static void createProviders() throws Exception {
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo provider : info.providers) {
			// Registers each provider under its manifest authority, so the app's content resolver
			// calls reach it.
			Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
		}
	}

	/** Starts the launcher with a fix in Beijing and waits until it has located the city. */
	protected static MainActivity launch() throws Exception {
		giveFix(39.92, 116.44);
		MainActivity main = start(MainActivity.class);
		// Given again after start, so the fix also reaches listeners the activity registered while
		// starting.
		giveFix(39.92, 116.44);
		waitFor(() -> app().getRentCity() != null);
		// settle lets requests begun after the city was found finish too.
		settle();
		return main;
	}

	/** A registered user whose credentials the app keeps for auto-login at the next start. */
	protected static void rememberedUser(String cellphone, String password) throws Exception {
		registerUser(cellphone, password);
		app().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("user_name", cellphone)
				.putString("pass_word", password).putBoolean("auto_login", true).commit();
	}

	/** Registers a user with the backend, as the register screen would. */
	protected static void registerUser(String cellphone, String password) throws Exception {
		// Hashed as the app does, so the app can later log in with the plain password.
		String pwd = StringUtils.server_encrypt(password);
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:9090/cf/user/register").openConnection();
		post.setDoOutput(true);
		// pwd and its confirmation cpwd carry the same hash.
		post.getOutputStream().write(("cellphone=" + cellphone + "&pwd=" + pwd + "&cpwd=" + pwd).getBytes("UTF-8"));
		// Reading the response makes the request go out and waits for the server to answer.
		post.getInputStream().close();
	}

	protected static <T extends Activity> T start(Class<T> type) throws Exception {
		// Providers are created again before each activity is built.
		createProviders();
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing intent, or one for another class, fails at once instead of building the wrong
		// screen.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		// Built with the captured intent so its extras reach the new activity.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses a button of the dialog shown last. */
	protected static void answerDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
