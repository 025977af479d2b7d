/*
 * Robolectric tests of DBHandler: events generated from a plan's start, spacing and length, counts
 * of active plans, marking a dose done or later, and deleting plans together with users who are
 * left without any. Each test resets the DBHandler singleton and stores plans through
 * Fixture.addPlan, whose arguments are user, start, days, hours, interval and interval type.
 */
package eu.zentetix.pills;

import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.PlanEventModel;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static eu.zentetix.pills.Fixture.HOUR;
import static eu.zentetix.pills.Fixture.addPlan;
import static eu.zentetix.pills.Fixture.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	private ActivityDashboard ctx;
	private DBHandler db;

	@Before
	public void setUp() {
		// Resets the singleton so every test starts from a new handler.
		DBHandler.setmInstance(null);
		ctx = Fixture.start(ActivityDashboard.class);
		db = DBHandler.getInstance(ctx);
	}

	@Test
	public void eventsOfDateAndCountBoundedPlans() {
		// two days, every 8 hours, the end excluded
		assertEquals(6, db.listEventsByPlanID(addPlan(ctx, "Anna", tomorrowAt(8), 0, 8, 2, 0), 0).size());
		// four doses, every day and 2 hours, the first at the start
		ArrayList<PlanEventModel> doses = db.listEventsByPlanID(addPlan(ctx, "Bruno", tomorrowAt(8), 1, 2, 4, 3), 0);
		// Bruno's plan has interval type 3, so interval 4 is a count of doses and exactly four
		// events exist.
		assertEquals(4, doses.size());
		assertEquals(tomorrowAt(8), doses.get(0).getCalendar());
		// The spacing is days × 24 + hours = 26 hours, so dose index 3 falls 3 × 26 = 78 hours
		// after the start.
		assertEquals(tomorrowAt(8) + 3 * 26 * HOUR, doses.get(3).getCalendar());
		assertEquals("Bruno", doses.get(3).getUsername());
		// Anna's six events plus Bruno's four.
		assertEquals(10, db.listAllEvents().size());
	}

	@Test
	public void activePlansAreThoseNotEnded() {
		addPlan(ctx, "Anna", System.currentTimeMillis() - 30 * HOUR, 0, 6, 3, 3);
		addPlan(ctx, "Anna", System.currentTimeMillis() - 30 * HOUR, 1, 0, 3, 3);
		addPlan(ctx, "Bruno", System.currentTimeMillis() - 30 * HOUR, 0, 6, 1, 0);
		// Anna's six-hourly plan had doses at −30, −24 and −18 hours and has ended; her daily plan
		// still has a dose at +18 hours, so one plan is active.
		assertEquals(1, db.countPlansActiveByUser(db.getUserIdByName("Anna")));
		assertEquals(2, db.countPlansActive());
		assertEquals(3, db.countPlan());
	}

	@Test
	public void doneAndLater() {
		int planID = addPlan(ctx, "Bruno", tomorrowAt(8), 0, 6, 3, 3);
		int userID = db.getUserIdByName("Bruno");
		PlanEventModel first = db.listEventsByPlanID(planID, 0).get(0);

		// setLater stores the passed time plus 15 minutes: the first call gives start+15 min and
		// the second, given start+15 min, gives start+30 min.
		db.setLater(ctx, first.getId_event(), first.getCalendar());
		db.setLater(ctx, first.getId_event(), first.getCalendar() + 15 * 60 * 1000);
		assertEquals(tomorrowAt(8) + 30 * 60 * 1000, db.listEvents(userID).get(0).getCalendar());

		// Doses taken are counted per plan; none has been marked yet.
		assertEquals(0, db.getCountAssunzioni(planID));
		db.setDone(ctx, first.getId_event());
		assertEquals(1, db.getCountAssunzioni(planID));
		// The done dose drops out of the user's list and the full list, leaving 3 − 1 = 2.
		assertEquals(2, db.listEvents(userID).size());
		assertEquals(2, db.listAllEvents().size());
		// the dose screen still sees the plan's whole rest
		assertEquals(3, db.listEventsByPlanID(planID, 0).size());
	}

	@Test
	public void deletePlanRemovesUserLeftWithoutPlan() {
		int first = addPlan(ctx, "Anna", tomorrowAt(8), 1, 0, 3, 3);
		int second = addPlan(ctx, "Anna", tomorrowAt(9), 1, 0, 3, 3);
		int other = addPlan(ctx, "Bruno", tomorrowAt(9), 1, 0, 3, 3);
		int anna = db.getUserIdByName("Anna");

		// Anna keeps her second plan, so the user survives the first deletion and only that plan's
		// events go.
		db.deletePlan(ctx, first, anna, false);
		assertTrue(db.userExist("Anna"));
		assertTrue(db.listEventsByPlanID(first, 0).isEmpty());
		db.deletePlan(ctx, second, anna, false);
		// Deleting Anna's last plan removes her as a user.
		assertFalse(db.userExist("Anna"));
		// an update keeps the user for the plan that follows
		db.deletePlan(ctx, other, db.getUserIdByName("Bruno"), true);
		assertTrue(db.userExist("Bruno"));
		// Every plan is gone by now, so no event is left.
		assertEquals(0, db.listAllEvents().size());
	}
}
