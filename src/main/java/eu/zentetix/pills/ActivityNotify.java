/*
 * Shows one dose of a plan: the drug, quantity and type, its time, the next dose if any, and the
 * plan's start, end and count of assumptions. It is opened in two ways. With a list of events in
 * the extras, it plays the device's alarm sound and lets the user mark the dose done or postpone
 * it. With a plan ID and time, the events are read from the database and both buttons are
 * disabled. Either button updates the database, records an analytics event and replaces any open
 * dashboard with a new one.
 */
package eu.zentetix.pills;

import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.gui.ActionBarCustom;
import eu.zentetix.pills.model.PlanEventModel;
import eu.zentetix.pills.model.PlanModel;
import eu.zentetix.pills.notification.CreatePending;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ly.count.android.api.Countly;

/**
 * Classe Activity per la notifica che si attiva quando, dalla ActivityDashboard, si seleziona un pulsante 
 * o quando si seleziona un messaggio di notifica
 * 
 */
public class ActivityNotify extends ActionBarActivity {

	private TextView		txtNotifyDrug;
	private TextView		txtNotifyQntType;
	private TextView		txtNotifyCalendar;
	private TextView		txtNotifyNext;
	private TextView		txtNotifyStart;
	private TextView		txtNotifyEnd;
	private TextView		txtNotifyCount;
	private DBHandler		dbHandler;
	private Button			btn_done, btn_later;
	/**
	 * The first entry is the dose shown and acted on; the second, if present, is announced as the
	 * next dose.
	 */
	private ArrayList<PlanEventModel>	eventModelList;
	private int				planID;
	private long			calendar;
	private String			username;
	private String			drug;
	private int				qnt, qnt_fraction;
	private String			type;
	/**
	 * True when the screen was opened without an event list; it disables the buttons and makes
	 * back and home return to the dashboard page stored in pagerPosition.
	 */
	private boolean			isFromFragment	= false;
	/**
	 * Created only on the notification path, so it stays null when the screen is opened from the
	 * dashboard.
	 */
	private Ringtone		ringtone;
	private int				pagerPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		ActionBarCustom.Configurator actionbarConfig = new ActionBarCustom.Configurator(this);
		actionbarConfig.setTxtTitleVisibility(true);
		actionbarConfig.setIsHomeVisibility(false, R.layout.activity_notify);
		ActionBarCustom.getActionBarCustom(actionbarConfig);

		Countly.sharedInstance().init(this, Constant.SERVER_ANALYTICS, Constant.KEY_ANALYTICS);

		txtNotifyDrug = (TextView) findViewById(R.id.txt_notify_drug);
		txtNotifyQntType = (TextView) findViewById(R.id.txt_notify_qnt_type);
		txtNotifyCalendar = (TextView) findViewById(R.id.txt_notify_calendar);
		txtNotifyNext = (TextView) findViewById(R.id.txt_notify_next);
		txtNotifyStart = (TextView) findViewById(R.id.txt_notify_start);
		txtNotifyEnd = (TextView) findViewById(R.id.txt_notify_end);
		txtNotifyCount = (TextView) findViewById(R.id.txt_notify_count);
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_later = (Button) findViewById(R.id.btn_later);

		dbHandler = DBHandler.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		// getExtras must not be null here, and on either path the list must hold at least one
		// event, since get(0) follows.
		eventModelList = (ArrayList<PlanEventModel>) bundle.get("eventModelList");
		if (eventModelList == null) {
			isFromFragment = true;
			planID = bundle.getInt("planID");
			calendar = bundle.getLong("calendar");
			pagerPosition = bundle.getInt("pagerPosition");

			eventModelList = dbHandler.listEventsByPlanID(planID, calendar);
		} else {
			// Leggo sulla memoria interna il suono impostato di default dal dispositivo
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// Falls back from the alarm sound to the ringtone and then to the notification sound
			// when the device has no default of the earlier kind.
			if (alarmSound == null) {
				alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				if (alarmSound == null) {
					alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
			ringtone.play();

			planID = eventModelList.get(0).getId_plan();
			calendar = eventModelList.get(0).getCalendar();
		}

		username = eventModelList.get(0).getUsername();
		drug = eventModelList.get(0).getDrug();
		qnt = eventModelList.get(0).getQuantity();
		qnt_fraction = eventModelList.get(0).getQuantity_fraction();
		// This overwrites the calendar read from the extras with the first event's own time, which
		// is what the last-event lookup below uses.
		calendar = eventModelList.get(0).getCalendar();

		// Exactly one unit uses the singular names, and any other whole quantity, zero included,
		// uses the plural ones; getType indexes both arrays.
		if (qnt == 1) {
			type = getResources().getStringArray(R.array.array_type_sing)[eventModelList.get(0).getType()];
		} else {
			type = getResources().getStringArray(R.array.array_type)[eventModelList.get(0).getType()];
		}

		ActionBarCustom.setTxtTitleBar(username);

		txtNotifyDrug.setText(drug);
		// A nonzero fraction index appends that entry of the fraction array right after the whole
		// number; for example, quantity 2 with fraction 0 gives "2 " followed by the type.
		txtNotifyQntType.setText(qnt + "" + (qnt_fraction != 0 ? Constant.arrayQntFraction(this)[qnt_fraction] : "") + " " + type);
		txtNotifyCalendar.setText(getCalendarHour(calendar));

		if (eventModelList.size() > 1) {
			txtNotifyNext.setVisibility(View.VISIBLE);
			txtNotifyNext.setText(getResources().getString(R.string.notify_next) + getCalendarNext(eventModelList.get(1).getCalendar()));
		}

		// When opened from the dashboard the dose can only be viewed; the grayed, disabled buttons
		// take no clicks.
		if (isFromFragment) {
			btn_done.setEnabled(false);
			btn_done.setTextColor(Color.GRAY);
			btn_later.setEnabled(false);
			btn_later.setTextColor(Color.GRAY);
		}

		PlanModel plan = dbHandler.getPlan(planID);
		txtNotifyStart.setText(getResources().getString(R.string.notify_start_plan) + " " + getCalendarNext(plan.getStart()));
		// The end date shown is the time of the plan's last event, looked up with the plan ID and
		// the current dose time.
		txtNotifyEnd.setText(getResources().getString(R.string.notify_end_plan) + " " + getCalendarNext(dbHandler.lastEventByPlanID(planID, calendar).getCalendar()));
		txtNotifyCount.setText(getResources().getString(R.string.notify_count_assumptions) + " " + dbHandler.getCountAssunzioni(planID));

		/* click su Fatto */
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ringtone exists here because the buttons are enabled only on the
				// notification path.
				ringtone.stop();
				dbHandler.setDone(ActivityNotify.this, eventModelList.get(0).getId_event());
				
				/* Analytics Countly - evento farmaco preso - */
				Countly.sharedInstance().recordEvent(Analytics.DRUG_TAKEN, 1);

				// chiudo l'activity precedente se ancora è aperta
				if (ActivityDashboard.activityDashboard != null) {
					ActivityDashboard.activityDashboard.finish();
				}
				Intent intent = new Intent(ActivityNotify.this, ActivityDashboard.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		/* click su Più Tardi */
		btn_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ringtone.stop();
				dbHandler.setLater(ActivityNotify.this, eventModelList.get(0).getId_event(), eventModelList.get(0).getCalendar());
				
				/* Analytics Countly - evento farmaco posticipato - */
				Countly.sharedInstance().recordEvent(Analytics.DRUG_POSTPONED, 1);
				
				// Called after setLater, so it runs once the postponement is already in the
				// database.
				CreatePending.start(ActivityNotify.this,false);

				// chiudo l'activity precedente se ancora è aperta
				if (ActivityDashboard.activityDashboard != null) {
					ActivityDashboard.activityDashboard.finish();
				}
				Intent intent = new Intent(ActivityNotify.this, ActivityDashboard.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/**
	 * Ottiene un formato data/ora
	 * 
	 * @param timestamp
	 * 
	 * @return dd MMM, yyyy, HH:mm
	 */
	public String getCalendarNext(long timestamp) {
		// Formats a millisecond timestamp as day, short month name, year and 24-hour time in the
		// default locale and time zone, upper-cased so the month abbreviation appears in capitals.
		Calendar calendarStart = Calendar.getInstance();
		Date date = new Date(timestamp);
		calendarStart.setTime(date);

		SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy, HH:mm");
		return format1.format(calendarStart.getTime()).toUpperCase();
	}

	/**
	 * Ottiene un formato per la sola ora
	 * 
	 * @param timestamp
	 * 
	 * @return HH:mm
	 */
	public String getCalendarHour(long timestamp) {
		// Does the same conversion as getCalendarNext but keeps only the 24-hour time;
		// upper-casing leaves the digits unchanged.
		Calendar calendarStart = Calendar.getInstance();
		Date date = new Date(timestamp);
		calendarStart.setTime(date);

		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		return format1.format(calendarStart.getTime()).toUpperCase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_notify, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			// Home stops any sound, then returns to the dashboard page only when the screen was
			// opened from it; from a notification, the item is passed on to the default handling.
			case android.R.id.home :
				if (ringtone != null) {
					ringtone.stop();
				}
				if (isFromFragment) {
					Intent intentDash = new Intent(this, ActivityDashboard.class);
					intentDash.putExtra("pagerPosition", pagerPosition);
					startActivity(intentDash);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
				break;
			// Opens the plan editor for the shown plan and closes this screen, stopping the sound
			// first so it does not keep playing.
			case R.id.action_edit :
				if (ringtone != null) {
					ringtone.stop();
				}
				Intent intent = new Intent(this, ActivityPlan.class);
				intent.putExtra("planID", eventModelList.get(0).getId_plan());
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// il suono è presente solo se aperta da una notifica
			if (ringtone != null) {
				ringtone.stop();
			}
			// When opened from a notification, back only silences the sound, and returning true
			// keeps the screen open.
			if (isFromFragment) {
				Intent intentDash = new Intent(this, ActivityDashboard.class);
				intentDash.putExtra("pagerPosition", pagerPosition);
				startActivity(intentDash);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
