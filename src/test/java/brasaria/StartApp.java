/*
 * Runs the app's start-up end to end under Robolectric and prints what each screen shows to
 * standard output. A Brasaria_Server is started on Brasaria_TestCase.PORT. The launcher activity
 * is found through the package manager and built, and the main looper is advanced three seconds.
 * The activity the logo screen then started is built from that same intent. The game screen is
 * printed once its text contains "Init", and the server is stopped in the finally block whether or
 * not a step throws.
 */
package brasaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import brasaria.server.Brasaria_Server;

/**
 * The README's start command (not part of the test run): starts the server stand-in, launches the
 * app the way Android does, lets the logo's 3 s pass and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Brasaria_Server server = new Brasaria_Server(Brasaria_TestCase.PORT);
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application: " + app.getClass().getName());
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// The first activity matching the MAIN/LAUNCHER intent for this package is taken; if
			// none is declared, get(0) throws before anything is built.
			String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
			// setClassName turns the query intent into an explicit one naming the class just
			// found, so the activity receives the intent it was resolved from.
			Activity logo = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
					launch.setClassName(app, launcher)).setup().get();
			print(logo);
			// Advancing the main looper by 3 s runs the logo screen's delayed start; without it
			// getNextStartedActivity gives null and next.getComponent() throws.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(logo).getNextStartedActivity();
			final Activity game = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			Brasaria_TestCase.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text(game.findViewById(android.R.id.content)).contains("Init");
				}
			});
			print(game);
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getName());
		System.out.print(text(activity.findViewById(android.R.id.content)));
	}

	/**
	 * Flattens a view tree depth-first into one line per leaf. A TextView or subclass gives a line
	 * such as "  Button: Pay", with inner newlines turned into " | ". Any other leaf gives only
	 * its class name, and a ViewGroup adds only its children's lines.
	 */
	private static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText().toString().trim().replace("\n", " | ")).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		} else {
			sb.append("  ").append(view.getClass().getSimpleName()).append('\n');
		}
		return sb.toString();
	}
}
