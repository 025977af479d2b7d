/*
 * Fills an activity's content area and wires the rows of its left navigation drawer. getMenuLeft
 * inflates the given layout into the content stub, then setMenu attaches one click listener per
 * row. Three rows switch to the dashboard, about or store screen, closing the drawer instead when
 * that screen is already showing. The other three open the store listing, a share chooser or a
 * feedback mail, and the review and share rows also record a Countly event. The static ctx is
 * overwritten on every call.
 */
package eu.zentetix.pills.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.zentetix.pills.ActivityAbout;
import eu.zentetix.pills.ActivityDashboard;
import eu.zentetix.pills.ActivityStore;
import eu.zentetix.pills.R;
import eu.zentetix.pills.analytics.Analytics;

import ly.count.android.api.Countly;

public class DrawerMenu {

	/**
	 * Holds the last activity passed to getMenuLeft, while the row listeners use the context
	 * captured in setMenu.
	 */
	public static Activity ctx;
	
	public DrawerLayout mDrawerLayout;
	
	public static void getMenuLeft(Activity context, DrawerLayout drawerLayout, int guiLayout){
		ctx = context;
		// The layout id comes from the caller. A ViewStub inflates only once, so getMenuLeft runs
		// once per activity.
		ViewStub stub = (ViewStub) context.findViewById(R.id.content_layout);
		stub.setLayoutResource(guiLayout);
		stub.inflate();
		setMenu(context, drawerLayout);
	}
	
	private static void setMenu(final Activity context, final DrawerLayout drawerLayout){
				
		// Rows are looked up under left_drawer, so the drawer must contain that view and all six
		// row ids, or the setOnClickListener calls throw.
		final LinearLayout mMenuDrawerLeft = (LinearLayout) drawerLayout.findViewById(R.id.left_drawer);
		final RelativeLayout rr_home = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_home);
		final RelativeLayout rr_review = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_review);
		final RelativeLayout rr_tell = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_tell);
		final RelativeLayout rr_send = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_send);
		final RelativeLayout rr_about = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_about);
		RelativeLayout rr_store = (RelativeLayout) mMenuDrawerLeft.findViewById(R.id.rr_store);
		
		rr_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Matches the exact class, so a subclass of ActivityDashboard would still
				// relaunch. Otherwise the current activity finishes after starting the target, so
				// drawer moves replace the screen instead of stacking on it.
				if(context.getClass().equals(ActivityDashboard.class))
					drawerLayout.closeDrawer(mMenuDrawerLeft);
				else {
					Intent intent = new Intent(context, ActivityDashboard.class);
					context.startActivity(intent);
					context.finish();
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
		rr_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records one review event, then opens the store page through a market URI. If no
				// app handles that scheme, startActivity throws ActivityNotFoundException.
				Countly.sharedInstance().recordEvent(Analytics.ENTER_IN_REVIEW_APP, 1);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.zentetix.pills"));
				context.startActivity(intent);
			}
		});
		
		rr_tell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Countly.sharedInstance().recordEvent(Analytics.ENTER_IN_TELL_A_FRIEND, 1);
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_sbj));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_msg));
				// The chooser lets the user pick the sharing app. Its title, the subject and the
				// body all come from string resources.
				context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share)));
			}
		});
		
		rr_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The app's version name goes into the mail subject. If the package lookup
					// throws, no mail screen opens and only the stack trace is printed.
					String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/plain");
			        intent.putExtra(Intent.EXTRA_SUBJECT, "Pills Android Ver. " + version);
					intent.setData(Uri.parse("mailto:feedback@mail.example"));
					// NEW_TASK starts the mail app in a task of its own.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		rr_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the home row: already on ActivityAbout closes the drawer, and any
				// other screen is replaced by it.
				if(context.getClass().equals(ActivityAbout.class))
					drawerLayout.closeDrawer(mMenuDrawerLeft);
				else {
					Intent intent = new Intent(context, ActivityAbout.class);
					context.startActivity(intent);
					context.finish();
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		
		rr_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule for ActivityStore, with the same finish and slide animation when
				// switching screens.
				if(context.getClass().equals(ActivityStore.class))
					drawerLayout.closeDrawer(mMenuDrawerLeft);
				else {
					Intent intent = new Intent(context, ActivityStore.class);
					context.startActivity(intent);
					context.finish();
					context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
	}
}
