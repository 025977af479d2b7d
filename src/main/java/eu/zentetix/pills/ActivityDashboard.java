/*
 * Builds the home screen with one swipeable page per user who has scheduled events, plus a row of
 * dots marking the current page. On creation it sets up a banner ad and, under conditions kept in
 * shared preferences, an interstitial ad; both are skipped when the account has ads removed. Users
 * are read from the database, and users with no events get no page, so page numbers and user
 * positions can differ. A static reference to the live instance lets other screens finish it
 * before opening a fresh dashboard, and that reference is cleared on destroy.
 */
package eu.zentetix.pills;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.zentetix.pills.adapter.DashboardPagerAdapter;
import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.fragment.FragmentPlan;
import eu.zentetix.pills.gui.ActionBarCustom;
import eu.zentetix.pills.model.UserModel;
import eu.zentetix.pills.util.Account;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class ActivityDashboard extends ActionBarActivity {

	private int						pagerPosition	= 0;
	private ViewPager				mPager;
	private DashboardPagerAdapter	mPagerAdapter;
	private int						countUsers;
	private TextView				txt_no_plans;
	private AdView					adView;
	private LinearLayout			ll_bottom;
	private int						countPlans;
	/**
	 * Set in onCreate so another activity, such as the notify screen, can finish this dashboard
	 * before starting a new one; it is reset in onDestroy only if it still points to this
	 * instance.
	 */
	public static ActivityDashboard	activityDashboard;
	private InterstitialAd			adInterstitial;
	private int						countOpenApp;
	private boolean					isReady;
	private SharedPreferences		settings;
	private SharedPreferences.Editor	editor;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		activityDashboard = this;

		ActionBarCustom.Configurator actionbarConfig = new ActionBarCustom.Configurator(this);
		actionbarConfig.setTxtTitleVisibility(true);
		actionbarConfig.setIsHomeVisibility(true, R.layout.activity_dashboard);
		ActionBarCustom.getActionBarCustom(actionbarConfig);

		Countly.sharedInstance().init(this, Constant.SERVER_ANALYTICS, Constant.KEY_ANALYTICS);
		// The banner is loaded only when the ads-removed permission is not granted. It becomes
		// visible and is counted in analytics only once it has loaded, and a failed load leaves it
		// as it was.
		if (!Account.checkPermission(this, Constant.IS_ADV_REMOVE, false)) {
			// Prende un riferimento all'adView tramite il suo id
			adView = (AdView) findViewById(R.id.adView);
			// Prepara una reqest per l'adView
			AdRequest adRequest = new AdRequest.Builder().build();
			// Mi avvio a rendere visibile l'adView
			adView.loadAd(adRequest);
			/* Imposto un Listener per l'adView per quando è pronta visualizzarla */
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					Countly.sharedInstance().recordEvent(Analytics.BANNER_ADV, 1);
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
					// se non è stato possibile caricare l'add non fare nulla
				}
			});
		}

		settings = getSharedPreferences("settingApp", Context.MODE_PRIVATE);
		editor = settings.edit();

		// Missing keys fall back to 0 and false, so a first launch never qualifies for the
		// interstitial.
		countOpenApp = settings.getInt("countOpenApp", 0);
		isReady = settings.getBoolean("isReady", false);

		// The interstitial needs more than three recorded openings, the isReady flag and no ad
		// removal. For example, countOpenApp 4 with isReady true shows one, while 3 does not;
		// after it is shown, isReady is stored as false.
		if (countOpenApp > 3 && isReady && !Account.checkPermission(this, Constant.IS_ADV_REMOVE, false)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adInterstitial = new InterstitialAd(this);
			adInterstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
			adInterstitial.loadAd(adRequest);
			adInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adInterstitial.show();
					editor.putBoolean("isReady", false);
					editor.commit();
				}

				@Override
				public void onAdFailedToLoad(int errorcode) {
					// se non è stato possibile caricare l'add non fare nulla
				}
			});
		}


		Bundle bundle = getIntent().getExtras();
		// Without extras the first page is shown; a caller such as the notify screen passes
		// pagerPosition to return to the page it came from.
		if (bundle != null) {
			pagerPosition = bundle.getInt("pagerPosition");
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		txt_no_plans = (TextView) findViewById(R.id.txt_no_plans);

		ActionBarCustom.setTxtTitleBar(getResources().getString(R.string.title));

		DBHandler.setmInstance(null);
		DBHandler dbHandler = DBHandler.getInstance(this);
		countUsers = dbHandler.listUsers().size();
		if (countUsers > 0) {
			List<Fragment> fragments = new ArrayList<Fragment>();
			for (int i = 0; i < countUsers; i++) {
				// Only users with at least one event get a page. With three users where the second
				// has none, pages 0 and 1 go to the first and third users.
				if (!dbHandler.listEvents(dbHandler.listUsers().get(i).getId()).isEmpty()) {
					View v = LayoutInflater.from(this).inflate(R.layout.item_circle, null);
					ImageView imgCircle = (ImageView) v.findViewById(R.id.img_circle);
					// These first dots mark the first page as filled; createCircle below clears
					// and redraws them for the actual start page.
					imgCircle.setImageResource(countPlans == 0 ? R.drawable.circle_white : R.drawable.circle_border_white);
					ll_bottom.addView(v);

					FragmentPlan fragmentPlan = new FragmentPlan();
					Bundle args = new Bundle();
					args.putInt("userID", dbHandler.listUsers().get(i).getId());
					args.putString("userName", dbHandler.listUsers().get(i).getName());
					// This is the page index, which can differ from the user's index in listUsers
					// when users are skipped.
					args.putInt("pagerPosition", countPlans);
					fragmentPlan.setArguments(args);
					fragments.add(fragmentPlan);
					countPlans++;
				}
			}

			// Users may exist yet all have no events, in which case the adapter is empty and the
			// no-plans text is shown.
			if (countPlans > 0) {
				txt_no_plans.setVisibility(View.GONE);
			} else {
				txt_no_plans.setVisibility(View.VISIBLE);
			}

			mPagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), fragments);
			mPager.setAdapter(mPagerAdapter);
			// The pager is set to the requested page and the dots are redrawn to match it before
			// the page listener is attached.
			mPager.setCurrentItem(pagerPosition);
			createCircle(pagerPosition);
		} else {
			txt_no_plans.setVisibility(View.VISIBLE);
		}

		/**
		 * Imposta un listener sulla view pager per gestire al cambiamento di pagina i cerchietti che indicano
		 * quale pagina sto vedendo
		 */
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onPageSelected(int position) {
				createCircle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Cancella ed inizializza i cerchietti che indicano la pagina vista
	 * 
	 * @param position
	 *            posizione del viewPager
	 */
	private void createCircle(int position) {
		// Rebuilds every dot from scratch rather than updating the old ones. With countPlans 3 and
		// position 1, the dots are outlined, filled, outlined.
		ll_bottom.removeAllViews();
		for (int i = 0; i < countPlans; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.item_circle, null);
			ImageView imgCircle = (ImageView) v.findViewById(R.id.img_circle);
			imgCircle.setImageResource(i == position ? R.drawable.circle_white : R.drawable.circle_border_white);
			ll_bottom.addView(v);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dashboard, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			// Opens the plan editor and finishes the dashboard, so the dashboard is rebuilt from
			// the database when it is started again.
			case R.id.action_new_plan :
				Intent intent = new Intent(this, ActivityPlan.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();

	}

	@Override
	public void onStop() {

		Countly.sharedInstance().onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// A newer dashboard may already have taken the static, so only this one's reference goes.
		if (activityDashboard == this) {
			activityDashboard = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the dashboard and consumes the key, so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
