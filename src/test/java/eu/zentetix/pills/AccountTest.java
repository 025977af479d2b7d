/*
 * Robolectric tests of Account.canPublish, which decides whether a person may get one more plan,
 * and of how the flags saved by storeInApp lift its limits. Plans go in through Fixture.addPlan,
 * and a refusal is checked through the message of the latest alert dialog.
 */
package eu.zentetix.pills;

import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.util.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base account: two active plans per person and two people's plans are free. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private ActivityDashboard ctx;
	private DBHandler db;

	@Before
	public void setUp() {
		// Drops the shared DBHandler instance so that getInstance builds a new one for this test
		// instead of reusing the last test's handler.
		DBHandler.setmInstance(null);
		ctx = Fixture.start(ActivityDashboard.class);
		db = DBHandler.getInstance(ctx);
	}

	@Test
	public void morePlansForOnePersonNeedUnlimitedPlans() {
		assertTrue(Account.canPublish(ctx, db, "Bruno"));
		// Daily doses, five in all (interval type 3 counts doses), starting tomorrow at 08:00:
		// Bruno's first active plan.
		Fixture.addPlan(ctx, "Bruno", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		assertTrue(Account.canPublish(ctx, db, "Bruno"));
		// an ended plan is not active
		Fixture.addPlan(ctx, "Bruno", System.currentTimeMillis() - 10 * Fixture.HOUR, 0, 1, 2, 3);
		// Two hourly doses from 10 hours ago ended 9 hours ago, so Bruno still has one active
		// plan, the check passes and no dialog has been shown.
		assertTrue(Account.canPublish(ctx, db, "Bruno"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Fixture.addPlan(ctx, "Bruno", Fixture.tomorrowAt(9), 1, 0, 5, 3);
		// A second active plan puts Bruno at the limit, so the check fails and shows the
		// unlimited-plans alert.
		assertFalse(Account.canPublish(ctx, db, "Bruno"));
		assertEquals(ctx.getString(R.string.alert_infinite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The storeInApp arguments are premium, ad removal, unlimited plans and multi user; only
		// the third is set here.
		Account.storeInApp(ctx, false, false, true, false);
		assertTrue(Account.canPublish(ctx, db, "Bruno"));
	}

	@Test
	public void anotherPersonPastTwoActivePlansNeedsMultiUser() {
		Fixture.addPlan(ctx, "Anna", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		Fixture.addPlan(ctx, "Bruno", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		// One active plan each for Anna and Bruno still lets a third person in.
		assertTrue(Account.canPublish(ctx, db, "Carla"));
		Fixture.addPlan(ctx, "Bruno", Fixture.tomorrowAt(9), 1, 0, 5, 3);
		// With three active plans over two people, a new person is refused with the multi-user
		// alert.
		assertFalse(Account.canPublish(ctx, db, "Carla"));
		assertEquals(ctx.getString(R.string.alert_multi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the unlimited-plans feature does not open the door to another person
		Account.storeInApp(ctx, false, false, true, false);
		assertFalse(Account.canPublish(ctx, db, "Carla"));
		// The premium flag alone admits the new person.
		Account.storeInApp(ctx, true, false, false, false);
		assertTrue(Account.canPublish(ctx, db, "Carla"));
		// Premium also answers true to the ad-removal permission check.
		assertTrue(Account.checkPermission(ctx, Constant.IS_ADV_REMOVE, false));
	}
}
