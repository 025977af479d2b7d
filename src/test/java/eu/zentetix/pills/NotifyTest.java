/*
 * Robolectric tests of ActivityNotify, the dose screen, reached from a dashboard row and from a
 * fired alarm. They check the plan details it shows, how done and later change the stored events,
 * the alarm and the analytics, and the return to the dashboard page it was opened from. setUp
 * stores an ended plan for Anna and four six-hourly doses for Bruno from tomorrow at 08:00.
 */
package eu.zentetix.pills;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.database.DBHandler;

import ly.count.android.api.Countly;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	private ActivityDashboard first;
	private int planID;

	@Before
	public void setUp() {
		DBHandler.setmInstance(null);
		first = Fixture.start(ActivityDashboard.class);
		Fixture.addPlan(first, "Anna", System.currentTimeMillis() - 10 * Fixture.HOUR, 0, 1, 2, 3);
		// Bruno's doses fall at 08:00, 14:00, 20:00 and 02:00 the next day, which gives the next
		// and end times checked below.
		planID = Fixture.addPlan(first, "Bruno", Fixture.tomorrowAt(8), 0, 6, 4, 3);
	}

	@Test
	public void doseScreenFromDashboardAndBackToItsPage() {
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		// Anna has no coming dose, so Bruno's page is the first one
		((LinearLayout) dashboard.findViewById(R.id.ll_fragment)).getChildAt(1).performClick();
		// The row hands over the page it sits on, so the dose screen can go back to it.
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("pagerPosition", -1));

		ActivityNotify notify = Fixture.start(ActivityNotify.class, open);
		assertEquals("Aspirin", text(notify, R.id.txt_notify_drug));
		assertEquals("1 pill", text(notify, R.id.txt_notify_qnt_type));
		assertEquals("08:00", text(notify, R.id.txt_notify_calendar));
		// The dose after 08:00 comes at 08:00 + 6 hours = 14:00, and the fourth at 08:00 + 18
		// hours = 02:00.
		assertTrue(text(notify, R.id.txt_notify_next).endsWith("14:00"));
		assertTrue(text(notify, R.id.txt_notify_end).endsWith("02:00"));
		assertEquals("Doses taken: 0", text(notify, R.id.txt_notify_count));
		// Opened from a dashboard row rather than from an alarm, the screen keeps done and later
		// disabled.
		assertFalse(notify.findViewById(R.id.btn_done).isEnabled());
		assertFalse(notify.findViewById(R.id.btn_later).isEnabled());

		// Back starts the dashboard again with the same pagerPosition.
		notify.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Intent back = shadowOf(notify).getNextStartedActivity();
		assertEquals(ActivityDashboard.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra("pagerPosition", -1));
	}

	@Test
	public void alarmThenDone() throws Exception {
		int taken = Countly.sharedInstance().getEventCount(Analytics.DRUG_TAKEN);
		ActivityNotify notify = fireFirstAlarm();
		Vibrator vibrator = (Vibrator) notify.getSystemService(Context.VIBRATOR_SERVICE);
		// The alarm screen vibrates for one second.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertEquals(View.VISIBLE, notify.findViewById(R.id.txt_notify_next).getVisibility());

		notify.findViewById(R.id.btn_done).performClick();
		DBHandler db = DBHandler.getInstance(notify);
		assertEquals(1, db.getCountAssunzioni(planID));
		// Done counts one dose taken and removes it from Bruno's list: 4 − 1 = 3.
		assertEquals(3, db.listEvents(db.getUserIdByName("Bruno")).size());
		assertEquals(taken + 1, Countly.sharedInstance().getEventCount(Analytics.DRUG_TAKEN));
		assertEquals(ActivityDashboard.class.getName(), shadowOf(notify).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmThenLater() throws Exception {
		int postponed = Countly.sharedInstance().getEventCount(Analytics.DRUG_POSTPONED);
		ActivityNotify notify = fireFirstAlarm();

		notify.findViewById(R.id.btn_later).performClick();
		// Later moves the dose 15 minutes past its time.
		long later = Fixture.tomorrowAt(8) + 15 * 60 * 1000;
		DBHandler db = DBHandler.getInstance(notify);
		assertEquals(later, db.listEvents(db.getUserIdByName("Bruno")).get(0).getCalendar());
		AlarmManager am = (AlarmManager) notify.getSystemService(Context.ALARM_SERVICE);
		// The postponed dose also gets a new alarm, which is now the earliest one.
		assertEquals(later, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(postponed + 1, Countly.sharedInstance().getEventCount(Analytics.DRUG_POSTPONED));
	}

	/** Fires the earliest alarm as AlarmManager would and opens the dose screen it starts. */
	private ActivityNotify fireFirstAlarm() throws Exception {
		AlarmManager am = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
		// One alarm per Bruno dose; Anna's plan has ended and has none.
		assertEquals(4, shadowOf(am).getScheduledAlarms().size());
		// Sends the earliest alarm's PendingIntent as the alarm service would, and running the
		// main looper lets its receiver handle it.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		shadowOf(getMainLooper()).idle();
		// The activity the receiver started is read from the application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the device's alarm sound: Robolectric's media player has none unless one is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return Fixture.start(ActivityNotify.class, started);
	}

	/**
	 * Text of a TextView on a screen; the other test classes use it as well.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
