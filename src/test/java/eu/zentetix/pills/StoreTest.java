/*
 * Robolectric tests of the store screen against the billing client's static test switches.
 * Purchases there always come back unpaid. Each test starts with the DBHandler instance cleared.
 * tearDown puts the owned list back to empty and the connection back to working, because both are
 * static and would otherwise carry into later tests.
 */
package eu.zentetix.pills;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.util.Account;

import ly.count.android.api.Countly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() {
		// Clears the statically held DBHandler instance so plans added by one test are not counted
		// by the next.
		DBHandler.setmInstance(null);
	}

	@After
	public void tearDown() {
		// With no arguments the owned list becomes empty.
		InAppBillingService.setOwnedForTest();
		InAppBillingService.setConnectionFailsForTest(false);
	}

	@Test
	public void thirdPlanOpensStoreWhereBuyStaysUnpaid() {
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		// Two plans already exist for Bruno, so confirming a third shows the alert_infinite
		// message.
		Fixture.addPlan(dashboard, "Bruno", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		Fixture.addPlan(dashboard, "Bruno", Fixture.tomorrowAt(9), 1, 0, 5, 3);

		ActivityPlan plan = Fixture.start(ActivityPlan.class);
		((EditText) plan.findViewById(R.id.et_username)).setText("Bruno");
		((EditText) plan.findViewById(R.id.et_drug)).setText("Aspirin");
		shadowOf(plan).clickMenuItem(R.id.action_confirm);
		assertEquals(plan.getString(R.string.alert_infinite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Saving through that alert starts the store and finishes the plan screen instead of
		// storing the plan.
		PlanTest.save(ShadowAlertDialog.getLatestAlertDialog());
		Intent toStore = shadowOf(plan).getNextStartedActivity();
		assertTrue(plan.isFinishing());

		ActivityStore store = Fixture.start(ActivityStore.class, toStore);
		for (int id : new int[] { R.id.btn_premium, R.id.btn_adv_remove, R.id.btn_plans_unlimited, R.id.btn_multi_user }) {
			assertEquals(View.VISIBLE, store.findViewById(id).getVisibility());
		}
		// The unpaid answer shows the store_unpaid toast and leaves the unlimited flag unset.
		// Bruno still cannot publish, and the count stays at 2, which shows the third plan was
		// never saved.
		store.findViewById(R.id.btn_plans_unlimited).performClick();
		assertEquals(store.getString(R.string.store_unpaid), ShadowToast.getTextOfLatestToast());
		assertFalse(Account.isPlansUnlimited(store));
		assertFalse(Account.canPublish(plan, DBHandler.getInstance(plan), "Bruno"));
		assertEquals(2, DBHandler.getInstance(plan).countPlan());
	}

	@Test
	public void ownedAdRemovalIsStoredAndHidesBanner() {
		// Starting the store queries the owned list, which now holds IS_ADV_REMOVE, and stores
		// that flag. Premium stays unset.
		InAppBillingService.setOwnedForTest(Constant.IS_ADV_REMOVE);
		ActivityStore store = Fixture.start(ActivityStore.class);
		assertTrue(Account.isAdvRemove(store));
		assertFalse(Account.isPremium(store));

		// The Countly instance is shared across tests, so the count is taken first. Equality
		// afterwards shows the dashboard recorded no banner event.
		int banners = Countly.sharedInstance().getEventCount(Analytics.BANNER_ADV);
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		assertEquals(View.GONE, dashboard.findViewById(R.id.adView).getVisibility());
		assertEquals(banners, Countly.sharedInstance().getEventCount(Analytics.BANNER_ADV));
	}

	@Test
	public void failedConnectionReturnsToDashboard() {
		// Setup now reports no connection, so the store shows the error toast, starts the
		// dashboard and finishes.
		InAppBillingService.setConnectionFailsForTest(true);
		ActivityStore store = Fixture.start(ActivityStore.class);
		assertEquals(store.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityDashboard.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		assertTrue(store.isFinishing());
	}
}
