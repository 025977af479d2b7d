package eu.zentetix.pills;

import android.app.Activity;

import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.PlanModel;
import eu.zentetix.pills.model.UserModel;

import java.util.Calendar;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: stores plans through DBHandler as ActivityPlan does, and starts screens. */
public class Fixture {

	static final long HOUR = 3600 * 1000L;

	/** Stores user and plan (1 pill of Aspirin) and its events; returns the plan id. */
	static int addPlan(Activity ctx, String user, long start, int days, int hours, int interval, int intervalType) {
		DBHandler db = DBHandler.getInstance(ctx);
		UserModel userModel = new UserModel();
		userModel.setName(user);
		PlanModel plan = new PlanModel();
		plan.setUser_id(db.addUser(userModel));
		plan.setDrug("Aspirin");
		plan.setQuantity(1);
		plan.setStart(start);
		plan.setDays(days);
		plan.setHours(hours);
		plan.setInterval(interval);
		plan.setInterval_type(intervalType);
		db.addPlan(ctx, plan);
		return plan.getId();
	}

	/** Tomorrow at the given hour, so that doses fall on known days. */
	static long tomorrowAt(int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** Starts a screen as the host does and runs what it posted. */
	static <T extends Activity> T start(Class<T> activity, android.content.Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return started;
	}

	static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), activity));
	}
}
