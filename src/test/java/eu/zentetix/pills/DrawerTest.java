/*
 * Robolectric tests of the side-menu rows on the dashboard and of the about screen. Each row is
 * clicked and the intent it started is read back from the Activity's shadow; two rows also record
 * Countly events, checked against the count before the click.
 */
package eu.zentetix.pills;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.database.DBHandler;

import ly.count.android.api.Countly;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Before
	public void setUp() {
		// Resets the DBHandler singleton before each test.
		DBHandler.setmInstance(null);
	}

	@Test
	public void drawerRowsOpenTheirScreens() {
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);
		// Home on the dashboard itself starts no screen.
		dashboard.findViewById(R.id.rr_home).performClick();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals(ActivityAbout.class.getName(), clickRow(dashboard, R.id.rr_about).getComponent().getClassName());
		assertEquals(ActivityStore.class.getName(), clickRow(dashboard, R.id.rr_store).getComponent().getClassName());
		// After the about and store rows the dashboard is finishing, so it does not stay under the
		// new screen.
		assertTrue(dashboard.isFinishing());

		// The send row opens a mail app through ACTION_SENDTO, with the app name and version as
		// subject.
		Intent mail = clickRow(dashboard, R.id.rr_send);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals("Pills Android Ver. 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		ActivityAbout about = Fixture.start(ActivityAbout.class);
		// On the about screen the home row goes back to the dashboard.
		assertEquals(ActivityDashboard.class.getName(), clickRow(about, R.id.rr_home).getComponent().getClassName());
	}

	@Test
	public void reviewAndTellFriendRecordAnalytics() {
		int reviews = Countly.sharedInstance().getEventCount(Analytics.ENTER_IN_REVIEW_APP);
		int tells = Countly.sharedInstance().getEventCount(Analytics.ENTER_IN_TELL_A_FRIEND);
		ActivityDashboard dashboard = Fixture.start(ActivityDashboard.class);

		// The row opens the app's page in the market app with ACTION_VIEW and records one
		// ENTER_IN_REVIEW_APP event.
		Intent review = clickRow(dashboard, R.id.rr_review);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=eu.zentetix.pills", review.getDataString());
		assertEquals(reviews + 1, Countly.sharedInstance().getEventCount(Analytics.ENTER_IN_REVIEW_APP));

		// Sharing goes through a chooser: the ACTION_SEND intent with the share text sits inside
		// it as EXTRA_INTENT.
		Intent chooser = clickRow(dashboard, R.id.rr_tell);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(dashboard.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(tells + 1, Countly.sharedInstance().getEventCount(Analytics.ENTER_IN_TELL_A_FRIEND));
	}

	@Test
	public void aboutOpensSiteAndDisclaimer() {
		ActivityAbout about = Fixture.start(ActivityAbout.class);
		assertEquals("About", NotifyTest.text(about, R.id.txt_title_bar));
		// The two site texts and the logo all open the same site.
		for (int link : new int[] { R.id.txt_about_www, R.id.txt_about_web, R.id.img_logo_mia }) {
			Intent site = clickRow(about, link);
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals("http://www.company.example", site.getDataString());
		}
		// The disclaimer opens as an alert dialog showing the disclaimer string.
		about.findViewById(R.id.txt_disclaimer).performClick();
		assertEquals(about.getString(R.string.disclaimer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Back finishes the about screen.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(about.isFinishing());
	}

	/**
	 * Clicks the view and returns the intent it started, or null if none; each read takes that
	 * intent off the shadow's list, so successive calls each see only their own click.
	 */
	private static Intent clickRow(Activity activity, int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
