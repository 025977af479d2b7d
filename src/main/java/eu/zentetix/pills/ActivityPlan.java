/*
 * Creates a new medication plan or edits an existing one. When the launching intent carries
 * extras, the plan with that planID is loaded from DBHandler and its values fill the form;
 * otherwise defaults and a start five minutes from now are shown. The buttons and picker dialogs
 * write into the activity's int fields and the calendarStart timestamp, and those are the only
 * state read back on save. The confirm menu action checks the name and drug, computes the plan's
 * end time from the interval settings, rejects plans that end within five minutes of now, and then
 * updates or inserts through DBHandler. Home, back, delete and a successful save all return to
 * ActivityDashboard.
 */
package eu.zentetix.pills;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import eu.zentetix.pills.analytics.Analytics;
import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.gui.ActionBarCustom;
import eu.zentetix.pills.model.PlanModel;
import eu.zentetix.pills.model.UserModel;
import eu.zentetix.pills.util.Account;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ly.count.android.api.Countly;

import net.simonvt.numberpicker.NumberPicker;

/**
 * <p>
 * gestisce un nuovo piano se la classe viene chiamata direttamente o
 * aggiorna un piano se viene chiamata tramite l'update se l'id del piano viene passato
 * </p>
 */

public class ActivityPlan extends ActionBarActivity {
	
	/**
	 * Labels for the fraction picker, indexed by qnt_fraction; index 0 is treated as no fraction
	 * wherever the quantity text is built.
	 */
	private String[] valuesQnt;
	
	/**
	 * Labels for the interval unit picker, indexed by interval_type.
	 */
	private String[] valuesInterval;
	
	//dettaglio piano
	private PlanModel plan;
	
	private EditText et_username;
	
	private EditText et_drug;
	
	private TextView txt_days;
	
	private TextView txt_hours;
	
	private TextView txt_calendar_days;
	
	private TextView txt_calendar_hours;
	
	private TextView txt_count_days;
	
	private TextView txt_count_hours;
	
	/**
	 * Shows the day text and the hour text together; every +/- button rebuilds it.
	 */
	private TextView txt_summary_alert;
	
	/**
	 * Made visible only on the edit path, so deleting is offered only when plan was loaded.
	 */
	private TextView txt_remove;
	
	//bottoni
	private Button btn_type;
	
	private Button btn_sub_day;
	
	private Button btn_add_day;
	
	private Button btn_sub_hour;
	
	private Button btn_add_hour;
	
	private Button btn_qnt;
	
	private Button btn_interval;
	
	//default
	private int countDays = 1;
	
	/**
	 * The count fields back the +/- buttons, while days and hours mirror them and are what gets
	 * saved and used for the end time; every button updates both.
	 */
	private int countHours = 0;
	
	/**
	 * Index into R.array.array_type, set from the type dialog's chosen row.
	 */
	private int type = 0;
	
	private int qnt = 1;
	
	/**
	 * Index into valuesQnt; 0 means a whole quantity.
	 */
	private int qnt_fraction = 0;
	
	private int days = 1;
	
	private int hours = 0;
	
	/**
	 * Number from the interval dialog (1 to 100); its meaning depends on interval_type.
	 */
	private int interval = 10;
	
	/**
	 * 0 adds days, 1 months and 2 years to now to get the end; 3 treats interval as a count of
	 * doses. The defaults (10, type 3) therefore mean ten doses.
	 */
	private int interval_type = 3;
	
	/**
	 * Plan start in epoch milliseconds; the date dialog and the time dialog each replace only
	 * their own part of it.
	 */
	private long calendarStart;
	
	private boolean isForNewPlan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_container);
		
		//action bar personalizzata
		ActionBarCustom.Configurator actionbarConfig = new ActionBarCustom.Configurator(ActivityPlan.this);
		actionbarConfig.setTxtTitleVisibility(true);
		actionbarConfig.setIsHomeVisibility(false, R.layout.activity_plan);
		ActionBarCustom.getActionBarCustom(actionbarConfig);
		
		// Initialised here so that the onStart and onStop calls below find Countly configured.
		Countly.sharedInstance().init(this, Constant.SERVER_ANALYTICS, Constant.KEY_ANALYTICS);
		
		//componenti GUI
		txt_days = (TextView)findViewById(R.id.txt_days);
		txt_hours = (TextView)findViewById(R.id.txt_hours);
		txt_calendar_days = (TextView)findViewById(R.id.txt_calendar_days);
		txt_calendar_hours = (TextView)findViewById(R.id.txt_calendar_hours);
		txt_remove = (TextView)findViewById(R.id.txt_remove);
		txt_count_days = (TextView)findViewById(R.id.txt_count_days);
		txt_count_hours = (TextView)findViewById(R.id.txt_count_hours);
		txt_summary_alert = (TextView)findViewById(R.id.txt_summary_alert);
		btn_type = (Button)findViewById(R.id.btn_type);
		btn_sub_day = (Button)findViewById(R.id.btn_sub_day);
		btn_add_day = (Button)findViewById(R.id.btn_add_day);
		btn_sub_hour = (Button)findViewById(R.id.btn_sub_hour);
		btn_add_hour = (Button)findViewById(R.id.btn_add_hour);
		btn_qnt = (Button)findViewById(R.id.btn_qnt);
		btn_interval = (Button)findViewById(R.id.btn_interval);
		et_username = (EditText)findViewById(R.id.et_username);
		et_drug = (EditText)findViewById(R.id.et_drug);
		
		//array per le frazioni e gli intervalli
		valuesQnt = Constant.arrayQntFraction(ActivityPlan.this);
		// Both arrays are filled before the bundle check because the edit path indexes them.
		valuesInterval = Constant.arrayInterval(ActivityPlan.this);
		
		Bundle bundle = getIntent().getExtras();
		// Any extras at all select edit mode; if the planID key is missing, Bundle.getInt returns
		// 0.
		if(bundle != null) { //se ho un id allora modifico
			isForNewPlan = false;
			
			DBHandler dbHandler = DBHandler.getInstance(ActivityPlan.this);
			
			plan = dbHandler.getPlan(bundle.getInt("planID"));
			
			// Stored values are copied into the fields so the dialogs open on them and an
			// unchanged save writes them back.
			type = plan.getType();
			qnt = plan.getQuantity();
			qnt_fraction = plan.getQuantity_fraction();
			calendarStart = plan.getStart();
			countDays = plan.getDays();
			countHours = plan.getHours();
			interval = plan.getInterval();
			interval_type = plan.getInterval_type();
			
			// Keeps the saved copies in step with the button counters.
			hours = countHours;
			days = countDays;
			
			// The java.sql.Date only carries the millisecond value into Calendar.setTime.
			Date d = new Date(calendarStart);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			
			//precarico i risultati
			et_drug.setText(plan.getDrug());
			btn_type.setText(getResources().getStringArray(R.array.array_type)[plan.getType()]);
			// The fraction label is appended only when its index is nonzero; e.g. quantity 2 with
			// fraction 1 shows "2" followed by valuesQnt[1].
			btn_qnt.setText(plan.getQuantity() + "" + (plan.getQuantity_fraction() != 0 ? valuesQnt[plan.getQuantity_fraction()] : ""));
			txt_calendar_days.setText(getCalendarDays(cal).toLowerCase());
			txt_calendar_hours.setText(getCalendarHours(cal).toLowerCase());
			txt_days.setText(countDays + "");
			txt_count_days.setText(getAlertDays(countDays));
			txt_hours.setText(countHours + "");
			txt_count_hours.setText(getAlertHours(hours));
			btn_interval.setText(plan.getInterval() + " " + valuesInterval[plan.getInterval_type()]);
			et_username.setText(dbHandler.getUser(plan.getUser_id()));
			txt_remove.setVisibility(TextView.VISIBLE);
		} else {
			isForNewPlan = true;
			Calendar cal = Calendar.getInstance();
			// The start is pushed five minutes ahead, the same margin the confirm check adds to
			// now.
			cal.add(Calendar.MINUTE, 5); //imposto un tempo extra di 5 minuti
			calendarStart = getLongCalendar(cal);
			btn_type.setText(getResources().getStringArray(R.array.array_type)[type]);
			btn_qnt.setText(qnt + "");
			txt_days.setText(countDays + "");
			txt_count_days.setText(getAlertDays(countDays));
			txt_hours.setText(countHours + "");
			txt_count_hours.setText(getAlertHours(hours));
			// The fixed "10" matches the default interval 10 with type 3, so this label is not
			// built from valuesInterval.
			btn_interval.setText("10 " + getResources().getString(R.string.interval_times));
			txt_calendar_days.setText(getCalendarDays(cal).toLowerCase());
			txt_calendar_hours.setText(getCalendarHours(cal).toLowerCase());
		}
		
		// Built once here for both modes; from then on each +/- click rebuilds it.
		txt_summary_alert.setText(getResources().getString(R.string.new_alert_summary) + " " + getAlertDays(countDays) + " " + getAlertHours(hours));
		
		ActionBarCustom.setTxtTitleBar((isForNewPlan ? getResources().getString(R.string.new_plan) : getResources().getString(R.string.modify_plan)));
		
		btn_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				builder.setTitle(R.string.new_dialog_type)
				.setItems(R.array.array_type, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   btn_type.setText(getResources().getStringArray(R.array.array_type)[which]);
				        	   // Stores the row index, which is the same index used to read the
				        	   // label back from R.array.array_type.
				        	   type = which;
				           }
				});
				
				builder.create();
				builder.show();
			}
		});
		
		btn_add_day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				countDays++;
				txt_days.setText(countDays + "");
				days = countDays;
				txt_count_days.setText(getAlertDays(days));
				txt_summary_alert.setText(getResources().getString(R.string.new_alert_summary) + " " + getAlertDays(countDays) + " " + getAlertHours(hours));
			}
		});
		
		btn_sub_day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at zero, so a day count of 0 can be reached but not a negative one.
				if(countDays > 0) {
					countDays--;
					txt_days.setText(countDays + "");
					days = countDays;
					txt_count_days.setText(getAlertDays(days));
					txt_summary_alert.setText(getResources().getString(R.string.new_alert_summary) + " " + getAlertDays(countDays) + " " + getAlertHours(hours));
				}
			}
		});
		
		btn_add_hour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hours have no upper bound here; whatever count is shown is saved as is.
				countHours++;
				txt_hours.setText(countHours + "");
				hours = countHours;
				txt_count_hours.setText(getAlertHours(hours));
				txt_summary_alert.setText(getResources().getString(R.string.new_alert_summary) + " " + getAlertDays(countDays) + " " + getAlertHours(hours));
			}
		});
		
		btn_sub_hour.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same zero floor as the day counter.
				if(countHours > 0) {
					countHours--;
					txt_hours.setText(countHours + "");
					hours = countHours;
					txt_count_hours.setText(getAlertHours(hours));
					txt_summary_alert.setText(getResources().getString(R.string.new_alert_summary) + " " + getAlertDays(countDays) + " " + getAlertHours(hours));
				}
			}
		});
		
		btn_qnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_quantity, null);
				
				final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
				final NumberPicker fp = (NumberPicker) view.findViewById(R.id.frazioniPicker);
				
				np.setFocusable(true);
				np.setFocusableInTouchMode(true);
				// Quantity runs from 1 to 100; the fraction picker spans every valuesQnt index and
				// shows their labels instead of numbers.
				np.setMaxValue(100);
				np.setMinValue(1);
				np.setValue(qnt);
				
				fp.setMaxValue(valuesQnt.length-1);
				fp.setMinValue(0);
				fp.setDisplayedValues(valuesQnt);
				fp.setValue(qnt_fraction);
				
				builder.setView(view)
				.setTitle(R.string.new_dialog_quantity)
		        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		               @Override
					public void onClick(DialogInterface dialog, int id) {
		            	   // The fields change only on Save; Close cancels the dialog and leaves
		            	   // qnt and qnt_fraction as they were.
		            	   btn_qnt.setText(np.getValue() + "" + (fp.getValue() != 0 ? (" " + valuesQnt[fp.getValue()]) : ""));
		            	   qnt = np.getValue();
		            	   qnt_fraction = fp.getValue();
		               }
		           })
		        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
		               @Override
					public void onClick(DialogInterface dialog, int id) {
		            	   dialog.cancel();
		               }
		           });
				
				Dialog dialog = builder.create();
				
				dialog.show();
				
			}
		});
		
		btn_interval.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_interval, null);
				
				final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
				final NumberPicker ip = (NumberPicker) view.findViewById(R.id.intervalPicker);
				
				np.setFocusable(true);
				np.setFocusableInTouchMode(true);
				np.setMaxValue(100);
				np.setMinValue(1);
				// Both pickers open on the current interval settings, so a cancelled dialog
				// changes nothing.
				np.setValue(interval);
				
				ip.setMaxValue(valuesInterval.length-1);
				ip.setMinValue(0);
				ip.setDisplayedValues(valuesInterval);
				ip.setValue(interval_type);
				
				builder.setView(view)
				.setTitle(R.string.new_dialog_interval)
		        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		               @Override
					public void onClick(DialogInterface dialog, int id) {
		            	   // The label uses valuesInterval at the unit index just picked, so unit
		            	   // and text stay aligned.
		            	   btn_interval.setText(np.getValue() + " " + valuesInterval[ip.getValue()]);
		            	   interval = np.getValue();
		            	   interval_type = ip.getValue();
		               }
		           })
		        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
		               @Override
					public void onClick(DialogInterface dialog, int id) {
		            	   dialog.cancel();
		               }
		           });
				
				Dialog dialog = builder.create();
				
				dialog.show();
			}
		});
		
		txt_calendar_days.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_calendar_days, null);
				
				final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker);
				
				builder.setView(view)
				.setTitle(R.string.new_dialog_calendar)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
				        Calendar cal = Calendar.getInstance();
				        // Starting from calendarStart keeps the chosen hour and minute;
				        // cal.set(year, month, day) replaces only the date fields.
				        cal.setTimeInMillis(calendarStart); //mantengo l'ora già scelta
				        cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				        
				        txt_calendar_days.setText(getCalendarDays(cal).toLowerCase());
				        
				        // The same value that the label was formatted from is stored.
				        calendarStart = getLongCalendar(cal);
				    }
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
				
				Dialog dialog = builder.create();
				
				dialog.show();
			}
		});
		
		txt_calendar_hours.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.dialog_calendar_hours, null);
				
				final TimePicker tp = (TimePicker) view.findViewById(R.id.timePicker);
				
				// The time picker opens on the hour and minute already held in calendarStart.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(calendarStart);
				
				tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
				tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
				
				builder.setView(view)
				.setTitle(R.string.new_dialog_calendar)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Calendar cal = Calendar.getInstance();
				        // Only HOUR_OF_DAY and MINUTE change, so the date, seconds and
				        // milliseconds of calendarStart are kept.
				        cal.setTimeInMillis(calendarStart); //mantengo la data già scelta
				        cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
				        cal.set(Calendar.MINUTE, tp.getCurrentMinute());
				        
				        txt_calendar_hours.setText(getCalendarHours(cal).toLowerCase());
				        
				        calendarStart = getLongCalendar(cal);
				    }
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
				
				Dialog dialog = builder.create();
				
				dialog.show();
			}
		});
		
		txt_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlan.this);
				
				builder.setTitle(R.string.new_remove_title);
				builder.setMessage(R.string.new_remove_msg)
				       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Reached only in edit mode, because txt_remove is shown only
				        	   // there, so plan is set.
				        	   Countly.sharedInstance().recordEvent(Analytics.DELETE_PLAN, 1);
				        	   DBHandler dbHandler = DBHandler.getInstance(ActivityPlan.this);
				        	   // Deletes by the loaded plan's id and owner id, then returns to the
				        	   // dashboard with the backward slide animation.
				        	   dbHandler.deletePlan(ActivityPlan.this, plan.getId(), plan.getUser_id(), false);
				        	   Intent intent = new Intent(ActivityPlan.this, ActivityDashboard.class);
				    		   startActivity(intent);
				    		   finish();
				    		   overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				           }
				       })
				       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {}
				       });
				builder.show();
			}
		});
		
	}
	
	/**
	 * ritorna la data in formato long
	 */
	public long getLongCalendar(Calendar cal) {
		// Epoch milliseconds of the calendar, the form in which calendarStart is kept and saved.
		return cal.getTimeInMillis(); //data dichiarata
	}
	
	/**
	 * formato standard della data
	 */
	public String getCalendarDays(Calendar cal) {
        // Formats with the default locale, so month abbreviations follow the device language;
        // callers lowercase the result.
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy");
		return format1.format(cal.getTime());
	}
	
	/**
	 * formato standard dell'ora
	 */
	public String getCalendarHours(Calendar cal) {
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		return format1.format(cal.getTime());
	}
	
	/**
	 * report per i giorni, se settato a 1 giorno scrive giorno anzichè giorni
	 */
	public String getAlertDays(int days) {
		// With exactly 1 the number is left out; e.g. 3 gives the new_every text, then "3", then
		// the new_days text.
		return days == 1 ? (getString(R.string.new_every) + " " + getString(R.string.new_day)) : (getString(R.string.new_every) + " " + days + " " + getString(R.string.new_days));
	}
	
	/**
	 * report per le ore, se settato a 1 scrive ora anzichè ore
	 */
	public String getAlertHours(int hours) {
		// Unlike the day text, the number is always included, and only the unit word changes
		// between 1 and any other value.
		return hours == 1 ? (getString(R.string.new_every_hour) + " " + hours + " " + getString(R.string.new_hour)) : (getString(R.string.new_every_hour) + " " + hours + " " + getString(R.string.new_hours));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_new_plan, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(ActivityPlan.this, ActivityDashboard.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.action_confirm:
			// The name is checked before the drug, and each empty field gets its own toast at the
			// top of the screen; nothing is saved until both are filled.
			if(!et_username.getText().toString().trim().equals("")) {
				if(!et_drug.getText().toString().trim().equals("")) {
					
					Calendar calNow = Calendar.getInstance(); //data now
					
					// calStart is set but not read further; the end time uses calendarEnd only.
					Calendar calendarEnd = Calendar.getInstance();
					Calendar calStart = Calendar.getInstance();
					calStart.setTime(new Date(calendarStart));
					int countTimes = 0; //numero di assunzioni

					// Hours in one day step of the schedule; e.g. days = 2 gives 48.
					int days_calc = 24*days; //calcolo il numero di giorni e inserisco in ore
					// For types 0 to 2 the end is measured from now, not from calendarStart.
					if(interval_type == 0)
						calendarEnd.add(Calendar.DAY_OF_MONTH, interval); //aggiungo i giorni della dialog
					else if(interval_type == 1)
						calendarEnd.add(Calendar.MONTH, interval); //aggiungo i mesi della dialog
					else if(interval_type == 2)
						calendarEnd.add(Calendar.YEAR, interval); //aggiungo gli anni della dialog
					else if(interval_type == 3) {
						// Type 3 clears the end so the block below computes it by stepping through
						// the doses from the start.
						calendarEnd = null;
						countTimes = interval;
					}
					
					//check per generare quante volte dovrebbe scattare l'alert
					if(calendarEnd == null) {
						calendarEnd = Calendar.getInstance();

				        Date d = new Date(calendarStart);
				        calendarEnd.setTime(d);
						
						// The first dose adds only hours, and each later one adds a full cycle of
						// days_calc + hours; e.g. days 1, hours 0, interval 10 gives 0 + 9 × 24 =
						// 216 hours after the start, while days 0, hours 6, interval 4 gives 6 + 3
						// × 6 = 24 hours.
						for(int i = 0; i < countTimes; i++)
						calendarEnd.add(Calendar.HOUR, (i == 0 ? hours : days_calc+hours));
					}
					
					//add minuti in piu
					calNow.add(Calendar.MINUTE, 5);
					
					//calcolo le ore che scattano l'alert
					long difference = ((calendarEnd.getTimeInMillis() - calNow.getTimeInMillis()) / 1000 / 3600);
					// Only plans whose end lies after now plus five minutes are saved.
					if(calendarEnd.after(calNow)) {
						DBHandler dbHandler = DBHandler.getInstance(ActivityPlan.this);
						UserModel user = new UserModel();
						user.setName(et_username.getText().toString().trim());
						
						PlanModel planModel = new PlanModel();
						planModel.setDrug(et_drug.getText().toString().trim());
						planModel.setType(type);
						planModel.setQuantity(qnt);
						planModel.setQuantity_fraction(qnt_fraction);
						planModel.setStart(calendarStart);
						planModel.setDays(days);
						planModel.setHours(hours);
						planModel.setInterval(interval);
						planModel.setInterval_type(interval_type);
						
						// An edit keeps the existing user id and passes the edited name along to
						// updatePlan.
						if(!isForNewPlan) {
							planModel.setUser_id(plan.getUser_id());
				        	dbHandler.updatePlan(ActivityPlan.this, plan.getId(), plan.getUser_id(), planModel, et_username.getText().toString().trim());
				        	
				        	Intent intentDashboard = new Intent(ActivityPlan.this, ActivityDashboard.class);
							startActivity(intentDashboard);
							finish();
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				        } else {
				        	//se esistono già piani serve il permesso dell'account
				        	if(dbHandler.countPlan() > 0) {
				        		// Saves and leaves only when canPublish allows it; otherwise the
				        		// activity stays open.
				        		if(Account.canPublish(ActivityPlan.this, dbHandler, et_username.getText().toString().trim())) {
				        			int user_id = dbHandler.addUser(user);
									planModel.setUser_id(user_id);
									dbHandler.addPlan(ActivityPlan.this, planModel);
									
									Intent intentDashboard = new Intent(ActivityPlan.this, ActivityDashboard.class);
									startActivity(intentDashboard);
									finish();
									overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				        		}
				        	} else {
				        		int user_id = dbHandler.addUser(user);
								planModel.setUser_id(user_id);
								dbHandler.addPlan(ActivityPlan.this, planModel);
								
								Intent intentDashboard = new Intent(ActivityPlan.this, ActivityDashboard.class);
								startActivity(intentDashboard);
								finish();
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				        	}
				        	// Recorded for every new-plan confirm that reaches this point,
				        	// including the case where canPublish returned false.
				        	Countly.sharedInstance().recordEvent(Analytics.NEW_PLAN, 1);
				        }
					} else { //put errore per il check
						Toast toast;
						// The negated difference is the number of hours since the end; e.g. an end
						// 30 hours ago gives 30, so the date message is shown, while 5 hours ago
						// shows the hour message.
						if((difference * (-1)) < 24) {
							//la fine è passata da meno di 24 ore
							toast = Toast.makeText(ActivityPlan.this, R.string.new_insert_hour_greater, Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(ActivityPlan.this, R.string.new_insert_data_greater, Toast.LENGTH_SHORT);
						}
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
						toast.show();
					}
				} else { //put errore per il check
					Toast toast = Toast.makeText(ActivityPlan.this, R.string.new_insert_drug, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
				}
			} else { //put errore per il check
				Toast toast = Toast.makeText(ActivityPlan.this, R.string.new_insert_username, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
				toast.show();
			}			
			break;
		}
		// The superclass still runs after either case has been handled.
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the onStop call so Countly can track the time this activity is visible.
		Countly.sharedInstance().onStart();//analytics
	}
	
	@Override
	public void onStop() {
		// Countly is stopped before the superclass stops, the reverse of the order used in
		// onStart.
		Countly.sharedInstance().onStop();//analytics
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Back opens the dashboard explicitly, using the same animation as home, instead of
	    // popping the back stack; other keys go to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent(ActivityPlan.this, ActivityDashboard.class);
	    	startActivity(intent);
	    	finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	        handled = true;
	    } else {
			handled = super.onKeyDown(keyCode, event);
		}
	    return handled;
	}
}
