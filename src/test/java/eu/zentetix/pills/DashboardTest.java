/*
 * Robolectric tests of ActivityDashboard: the empty state with its banner, one ViewPager page per
 * user who has coming doses, the row of page circles that follows the selected page, and the rows
 * of a page grouped under day headers. Most tests store plans from a first dashboard and then
 * start a second one, so the pages are built from the stored data.
 */
package eu.zentetix.pills;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.database.DBHandler;

import ly.count.android.api.Countly;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() {
		// Resets the DBHandler singleton so each test sees only the plans it stores.
		DBHandler.setmInstance(null);
	}

	@Test
	public void newDatabaseShowsEmptyStateAndBanner() {
		// Counts are compared with the value read before the start, not with a fixed number, so
		// events recorded earlier in the same run don't affect the check.
		int banners = Countly.sharedInstance().getEventCount(Analytics.BANNER_ADV);
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);

		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.txt_no_plans).getVisibility());
		// With no store flags set, the ad banner shows and one banner event is recorded.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.adView).getVisibility());
		assertEquals(banners + 1, Countly.sharedInstance().getEventCount(Analytics.BANNER_ADV));
		assertEquals("Pills", ((TextView) dashboard.findViewById(R.id.txt_title_bar)).getText().toString());

		// The new-plan menu item starts the plan form.
		shadowOf(dashboard).clickMenuItem(R.id.action_new_plan);
		assertEquals(ActivityPlan.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onePagePerUserWithComingDoses() {
		ActivityDashboard first = Fixture.start(ActivityDashboard.class);
		// Anna's two hourly doses ended hours ago, so only Bruno and Carla have coming doses.
		Fixture.addPlan(first, "Anna", System.currentTimeMillis() - 10 * Fixture.HOUR, 0, 1, 2, 3);
		Fixture.addPlan(first, "Bruno", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		Fixture.addPlan(first, "Carla", Fixture.tomorrowAt(9), 1, 0, 5, 3);

		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
		// One page for each of Bruno and Carla; Anna gets none.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, dashboard.findViewById(R.id.txt_no_plans).getVisibility());
		// ll_bottom holds one circle per page.
		assertEquals(2, ((LinearLayout) dashboard.findViewById(R.id.ll_bottom)).getChildCount());

		View page = pager.getChildAt(0);
		// Bruno's page comes first.
		assertEquals("Bruno", ((TextView) page.findViewById(R.id.txt_user)).getText().toString());
		// three days of one dose each: a header and a row per day
		assertEquals(6, ((LinearLayout) page.findViewById(R.id.ll_fragment)).getChildCount());
	}

	@Test
	public void pageCirclesFollowThePage() {
		ActivityDashboard first = Fixture.start(ActivityDashboard.class);
		Fixture.addPlan(first, "Bruno", Fixture.tomorrowAt(8), 1, 0, 5, 3);
		Fixture.addPlan(first, "Carla", Fixture.tomorrowAt(9), 1, 0, 5, 3);

		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class,
				new android.content.Intent(first, ActivityDashboard.class).putExtra("pagerPosition", 1));
		assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());
		LinearLayout circles = (LinearLayout) dashboard.findViewById(R.id.ll_bottom);
		// The page not shown gets the bordered circle and the current page the filled one.
		assertEquals(R.drawable.circle_border_white, circleOf(circles, 0));
		assertEquals(R.drawable.circle_white, circleOf(circles, 1));
	}

	@Test
	public void rowsGroupedUnderDayHeadersForThreeDays() {
		ActivityDashboard first = Fixture.start(ActivityDashboard.class);
		// every 8 hours from 08:00: two doses on the first day, three on each of the next
		Fixture.addPlan(first, "Bruno", Fixture.tomorrowAt(8), 0, 8, 20, 3);
		LinearLayout rows = (LinearLayout) Fixture.start(ActivityDashboard.class).findViewById(R.id.ll_fragment);

		// Three days show: 08:00 and 16:00 on the first, then 00:00, 08:00 and 16:00 on each of
		// the next two, so 3 headers + 2 + 3 + 3 rows = 11 children.
		assertEquals(11, rows.getChildCount());
		// The header is the full date of the first dose, in upper case.
		String day = new java.text.SimpleDateFormat("EEEE, dd MMMM, yyyy").format(new java.util.Date(Fixture.tomorrowAt(8))).toUpperCase();
		assertEquals(day, ((TextView) rows.getChildAt(0)).getText().toString());
		// Headers sit at 0, 3 and 7, because the first day has two rows and the second has three.
		for (int header : new int[] { 0, 3, 7 }) {
			assertEquals(R.id.txt_calendar, rows.getChildAt(header).getId());
		}
		View firstRow = rows.getChildAt(1);
		assertEquals("08:00", ((TextView) firstRow.findViewById(R.id.txt_hour)).getText().toString());
		// Quantity 1 with type index 0 reads as a single pill.
		assertEquals("1 pill", ((TextView) firstRow.findViewById(R.id.txt_qnt_type)).getText().toString());
		assertEquals(first.getResources().getColor(R.color.blue), ((TextView) firstRow.findViewById(R.id.txt_hour)).getCurrentTextColor());
		// the line joins a row to the next one of the same day only
		assertNotNull(firstRow.findViewById(R.id.ll_bottom).getBackground());
		// Row 2 is the last dose of its day, so it has no line down to the next row.
		assertNull(rows.getChildAt(2).findViewById(R.id.ll_bottom).getBackground());
	}

	@Test
	public void pageRestoredAfterLastDoseShowsOnlyTheName() {
		ActivityDashboard first = Fixture.start(ActivityDashboard.class);
		int planID = Fixture.addPlan(first, "Bruno", Fixture.tomorrowAt(8), 0, 6, 1, 3);
		// A controller is kept so the same dashboard can be recreated after the dose is marked
		// done.
		ActivityController<ActivityDashboard> dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup();
		DBHandler db = DBHandler.getInstance(first);
		// Interval 1 of type 3 is a single dose; marking it done leaves the plan with nothing to
		// come.
		db.setDone(first, db.listEventsByPlanID(planID, 0).get(0).getId_event());

		// a rotation restores the page, which now has no dose to show
		dashboard.recreate();
		LinearLayout rows = (LinearLayout) dashboard.get().findViewById(R.id.ll_fragment);
		// The restored page has no rows, but the user name still shows.
		assertEquals(0, rows.getChildCount());
		assertEquals("Bruno", ((TextView) dashboard.get().findViewById(R.id.txt_user)).getText().toString());
	}

	/**
	 * Returns the resource id the circle's drawable was created from, to tell the filled circle
	 * from the bordered one.
	 */
	private static int circleOf(LinearLayout circles, int i) {
		return shadowOf(((android.widget.ImageView) circles.getChildAt(i).findViewById(R.id.img_circle)).getDrawable()).getCreatedFromResId();
	}
}
