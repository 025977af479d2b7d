/*
 * Robolectric tests of ActivityPlan, the form that creates, edits and removes a plan. The form's
 * fields are set through their own dialogs and the plus and minus buttons, then confirm is checked
 * against what DBHandler stored, the alarms set and the Countly count. Other tests cover the
 * toasts that block confirm, editing a plan opened from the dose screen, and removing one.
 * dialogOf clicks a field and takes the newest AlertDialog, and save presses its positive button
 * and runs the main looper so that the listener fires.
 */
package eu.zentetix.pills;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.PlanModel;

import java.util.Calendar;

import ly.count.android.api.Countly;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static eu.zentetix.pills.NotifyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	@Before
	public void setUp() {
		// Resets the DBHandler singleton so the form starts from an empty database.
		DBHandler.setmInstance(null);
	}

	@Test
	public void newPlanThroughEveryField() {
		int newPlans = Countly.sharedInstance().getEventCount(Analytics.NEW_PLAN);
		ActivityPlan activity = Fixture.start(ActivityPlan.class);
		assertEquals("New plan", text(activity, R.id.txt_title_bar));
		((EditText) activity.findViewById(R.id.et_username)).setText("Bruno");
		((EditText) activity.findViewById(R.id.et_drug)).setText("Aspirin");

		// Item 2 of the type list is drops.
		shadowOf(dialogOf(activity, R.id.btn_type)).clickOnItem(2);
		assertEquals("drops", text(activity, R.id.btn_type));

		AlertDialog quantity = dialogOf(activity, R.id.btn_qnt);
		((NumberPicker) quantity.findViewById(R.id.numberPicker)).setValue(2);
		((NumberPicker) quantity.findViewById(R.id.frazioniPicker)).setValue(1);
		save(quantity);
		// Picker value 2 with fraction index 1, a half in arrayQntFraction, reads "2 ½".
		assertEquals("2 ½", text(activity, R.id.btn_qnt));

		activity.findViewById(R.id.btn_add_day).performClick();
		activity.findViewById(R.id.btn_sub_day).performClick();
		activity.findViewById(R.id.btn_sub_day).performClick();
		activity.findViewById(R.id.btn_add_hour).performClick();
		activity.findViewById(R.id.btn_add_hour).performClick();
		activity.findViewById(R.id.btn_add_hour).performClick();
		activity.findViewById(R.id.btn_sub_hour).performClick();
		// The day clicks end at 0; three hour clicks up and one down leave 2.
		assertEquals("Alarm every 0 days and 2 hours", text(activity, R.id.txt_summary_alert));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(Fixture.tomorrowAt(8));
		AlertDialog date = dialogOf(activity, R.id.txt_calendar_days);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		save(date);
		AlertDialog time = dialogOf(activity, R.id.txt_calendar_hours);
		((TimePicker) time.findViewById(R.id.timePicker)).setCurrentHour(8);
		((TimePicker) time.findViewById(R.id.timePicker)).setCurrentMinute(0);
		save(time);
		// The time dialog sets the first dose to 08:00 on the date chosen above.
		assertEquals("08:00", text(activity, R.id.txt_calendar_hours));

		AlertDialog interval = dialogOf(activity, R.id.btn_interval);
		((NumberPicker) interval.findViewById(R.id.numberPicker)).setValue(3);
		((NumberPicker) interval.findViewById(R.id.intervalPicker)).setValue(3);
		save(interval);
		// intervalPicker index 3 is the times kind in arrayInterval, so the plan is three doses
		// long.
		assertEquals("3 times", text(activity, R.id.btn_interval));

		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		DBHandler db = DBHandler.getInstance(activity);
		// After the reset the plan just saved is read back by id 1.
		PlanModel plan = db.getPlan(1);
		assertEquals("Bruno", db.getUser(plan.getUser_id()));
		assertEquals(2, plan.getType());
		assertEquals(2, plan.getQuantity());
		assertEquals(1, plan.getQuantity_fraction());
		assertEquals(0, plan.getDays());
		assertEquals(2, plan.getHours());
		// Compared in whole minutes, so any seconds or milliseconds left on the stored start are
		// ignored.
		assertEquals(Fixture.tomorrowAt(8) / 60000, plan.getStart() / 60000);
		// Three doses two hours apart give three events and three alarms.
		assertEquals(3, db.listEvents(plan.getUser_id()).size());
		assertEquals(3, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(newPlans + 1, Countly.sharedInstance().getEventCount(Analytics.NEW_PLAN));
		// After saving, the form goes back to the dashboard.
		assertEquals(ActivityDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmChecksNameDrugAndEnd() {
		ActivityPlan activity = Fixture.start(ActivityPlan.class);
		((EditText) activity.findViewById(R.id.et_username)).setText("  ");
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		// A name made only of spaces is refused like an empty one.
		assertEquals(activity.getString(R.string.new_insert_username), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_username)).setText("Bruno");
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		// A name with no drug gets the drug toast.
		assertEquals(activity.getString(R.string.new_insert_drug), ShadowToast.getTextOfLatestToast());

		// one dose at the start, which is in the past by the time of the confirm
		((EditText) activity.findViewById(R.id.et_drug)).setText("Aspirin");
		AlertDialog interval = dialogOf(activity, R.id.btn_interval);
		((NumberPicker) interval.findViewById(R.id.numberPicker)).setValue(1);
		save(interval);
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		// The single dose falls at the form's default start, which is already past by confirm, so
		// the hour toast shows.
		assertEquals(activity.getString(R.string.new_insert_hour_greater), ShadowToast.getTextOfLatestToast());

		AlertDialog date = dialogOf(activity, R.id.txt_calendar_days);
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(2020, 0, 1);
		save(date);
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		// A start date in 2020 is past, so the date toast shows; the date check is reported before
		// the hour check.
		assertEquals(activity.getString(R.string.new_insert_data_greater), ShadowToast.getTextOfLatestToast());
		// No refused confirm saved anything.
		assertEquals(0, DBHandler.getInstance(activity).countPlan());
	}

	@Test
	public void editFromDoseScreenRebuildsPlanAndRenamesUser() {
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		int planID = Fixture.addPlan(dashboard, "Bruno", Fixture.tomorrowAt(8), 0, 6, 4, 3);
		// The dose screen needs the plan id, the dose time and the page to go back to.
		ActivityNotify notify = Fixture.start(ActivityNotify.class, new Intent(dashboard, ActivityNotify.class)
				.putExtra("planID", planID).putExtra("calendar", Fixture.tomorrowAt(8)).putExtra("pagerPosition", 0));
		// Its edit menu item opens the plan form for the same plan.
		shadowOf(notify).clickMenuItem(R.id.action_edit);
		ActivityPlan activity = Fixture.start(ActivityPlan.class, shadowOf(notify).getNextStartedActivity());

		assertEquals("Edit plan", text(activity, R.id.txt_title_bar));
		assertEquals("Bruno", text(activity, R.id.et_username));
		assertEquals("Aspirin", text(activity, R.id.et_drug));
		assertEquals("4 times", text(activity, R.id.btn_interval));
		assertEquals("6", text(activity, R.id.txt_hours));
		// The remove action shows only when editing a plan.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_remove).getVisibility());

		((EditText) activity.findViewById(R.id.et_username)).setText("Bruno B.");
		((EditText) activity.findViewById(R.id.et_drug)).setText("Ibuprofen");
		// Confirm rebuilds the plan: still one plan and one user, now with the new name, and its
		// four events carry the new drug.
		shadowOf(activity).clickMenuItem(R.id.action_confirm);
		DBHandler db = DBHandler.getInstance(activity);
		assertEquals(1, db.countPlan());
		assertEquals(1, db.countUser());
		int userID = db.getUserIdByName("Bruno B.");
		assertEquals(4, db.listEvents(userID).size());
		assertEquals("Ibuprofen", db.listEvents(userID).get(0).getDrug());
	}

	@Test
	public void removeDeletesPlanEventsAndLoneUser() {
		int deleted = Countly.sharedInstance().getEventCount(Analytics.DELETE_PLAN);
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		int planID = Fixture.addPlan(dashboard, "Bruno", Fixture.tomorrowAt(8), 0, 6, 4, 3);
		Fixture.addPlan(dashboard, "Carla", Fixture.tomorrowAt(9), 1, 0, 5, 3);
		// The form is opened straight with a planID, so it edits that plan.
		ActivityPlan activity = Fixture.start(ActivityPlan.class, new Intent(dashboard, ActivityPlan.class).putExtra("planID", planID));

		// Remove asks first; save confirms the dialog.
		activity.findViewById(R.id.txt_remove).performClick();
		save(ShadowAlertDialog.getLatestAlertDialog());
		DBHandler db = DBHandler.getInstance(activity);
		assertEquals(1, db.countPlan());
		assertEquals(1, db.countUser());
		assertEquals(5, db.listAllEvents().size());
		// Only Carla's five doses keep events and alarms, so Bruno's four alarms were cancelled
		// with his plan.
		assertEquals(5, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(deleted + 1, Countly.sharedInstance().getEventCount(Analytics.DELETE_PLAN));
		// After removing, the form closes.
		assertTrue(activity.isFinishing());
	}

	/** Presses the dialog's positive button; AlertDialog runs its listener from the main looper. */
	static void save(AlertDialog dialog) {
		// The looper is run after the click so work the dialog posted runs before the test goes
		// on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static AlertDialog dialogOf(ActivityPlan activity, int view) {
		activity.findViewById(view).performClick();
		// The newest dialog is the one the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
