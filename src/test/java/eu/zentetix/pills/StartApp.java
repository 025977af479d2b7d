/*
 * Runs one Robolectric test from a plain main method. The test resolves the package's launch
 * intent, builds and sets up that activity, and drains the main looper. It then prints the visible
 * text under the drawer's first child, indented by depth, and gives a page count for each pager
 * that has an adapter.
 */
package eu.zentetix.pills;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: launches the manifest's launcher activity in Robolectric and prints what it shows.
 */
public class StartApp {

	public static void main(String[] args) {
		// The exit status is 0 only when every test in Launch passed, so a calling script can
		// check the result.
		System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("eu.zentetix.pills");
			// If the manifest declares no launcher, the intent is null and this line throws
			// NullPointerException; asSubclass throws ClassCastException if the class is not an
			// Activity.
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			// Runs the tasks posted to the main looper during setup, so views they change are
			// printed in their final state.
			shadowOf(getMainLooper()).idle();
			System.out.println("== " + launcher.getSimpleName());
			print(((ViewGroup) activity.findViewById(R.id.drawer)).getChildAt(0), "");
		}

		/**
		 * A view that is not VISIBLE skips its whole subtree, and empty text prints nothing. Each
		 * level adds two spaces, so a TextView two groups below the start prints after four
		 * spaces.
		 */
		private static void print(View view, String indent) {
			if (view == null || view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(indent + ((TextView) view).getText());
			}
			if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
				System.out.println(indent + "[" + ((ViewPager) view).getAdapter().getCount() + " pages]");
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
