/*
 * Builds one user's dose plan page. It loads the user's plan events from DBHandler and lays them
 * out in ll_fragment as day header rows, each followed by that day's event rows, showing at most
 * three separate days. Each event row shows the drug, the time and a quantity-and-type label,
 * joins the next row by a drawable when the next event is on the same day, and opens
 * ActivityNotify when tapped. getCalendar, getHour and checkData read timestamps in the device's
 * default time zone, so day grouping follows local midnight. The fragment arguments must carry
 * userName, userID and pagerPosition.
 */
package eu.zentetix.pills.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zentetix.pills.ActivityNotify;
import eu.zentetix.pills.R;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.PlanEventModel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentPlan extends Fragment{

	/**
	 * Passed to ActivityNotify on every event click, so onCreateView must set it before any row
	 * can be tapped.
	 */
	private int pagerPosition;
	private LinearLayout ll_fragment;
	private TextView txt_user;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		int countData;
		
		// Inflated without a parent, so the XML root's layout parameters are not applied, which is
		// why the InflateParams lint warning is suppressed.
		View v = inflater.inflate(R.layout.fragment_plan, null);
		// The arguments Bundle is not null-checked, so a fragment created without arguments throws
		// here. A missing key yields null or 0 instead.
		Bundle bundle = this.getArguments();
		String userName = bundle.getString("userName");
		int userID = bundle.getInt("userID");
		pagerPosition = bundle.getInt("pagerPosition");
		ll_fragment = (LinearLayout) v.findViewById(R.id.ll_fragment);
		txt_user = (TextView) v.findViewById(R.id.txt_user);
		txt_user.setText(userName);
				
		DBHandler dbHandler = DBHandler.getInstance(getActivity());
		ArrayList<PlanEventModel> planEvent = dbHandler.listEvents(userID);
		// calendarTemp holds the previous event's time for the day comparison. With no events left
		// (a page restored after its last dose) the loop adds nothing and only the name shows.
		long calendarTemp = planEvent.isEmpty() ? 0 : planEvent.get(0).getCalendar();
		
		// Counts the day headers opened after the first day, and it is the cap that limits the
		// page to three days.
		countData = 0;
		View vEvent;
		
		for(int i = 0; i < planEvent.size(); i++){
						
			// Breaks only at a day change once two extra days have been opened. Trace with events
			// on days A, A, B, C, D: A leaves countData at 0, B raises it to 1, C raises it to 2,
			// and the first D event breaks, so D never shows. For i == 0 the dates always match,
			// because calendarTemp starts at that same event.
			if(!checkData(planEvent.get(i).getCalendar(), calendarTemp) && countData >= 2){
				break;
			}
			
			// The first event always gets a header because there is nothing before it to compare
			// with. Unlike later headers, it does not raise countData.
			if (i == 0) {
				
				View vCalendar = generateRowPlan(getCalendar(planEvent.get(i).getCalendar()));

				String fraction = "";
				// quantity_fraction 1 appends the qnt_12 string and 2 appends qnt_14, directly
				// after the number. Any other value appends nothing.
				if (planEvent.get(i).getQuantity_fraction() == 1) fraction = getResources().getString(R.string.qnt_12);
				if (planEvent.get(i).getQuantity_fraction() == 2) fraction = getResources().getString(R.string.qnt_14);
				
				String type = "";
				// A quantity of exactly 1 takes its label from array_type_sing, otherwise from
				// array_type. getType() is the array index and must lie inside the array. Example:
				// quantity 2, fraction 0 and type 1 give "2 " followed by array_type[1].
				if (planEvent.get(i).getQuantity() == 1) type = getResources().getStringArray(R.array.array_type_sing)[planEvent.get(i).getType()];
				else type = getResources().getStringArray(R.array.array_type)[planEvent.get(i).getType()];
				
				vEvent = generateRowEvent(i, planEvent.get(i).getDrug(), getHour(planEvent.get(i).getCalendar()), planEvent.get(i).getQuantity()+fraction+" "+type);
				LinearLayout ll_bottom = (LinearLayout) vEvent.findViewById(R.id.ll_bottom);
				// Only when the next event falls on the same day does the bottom area get
				// line_circle, so the last event of each day, and of the list, keeps its default
				// background.
				if(i+1 < planEvent.size() && checkData(planEvent.get(i).getCalendar(), planEvent.get(i+1).getCalendar()))
					ll_bottom.setBackgroundResource(R.drawable.line_circle);
				setOnClickEvent(vEvent, planEvent.get(i).getId_plan(), planEvent.get(i).getCalendar());
				ll_fragment.addView(vCalendar);
				ll_fragment.addView(vEvent);
			} else if(checkData(planEvent.get(i).getCalendar(), calendarTemp)) {
				
				String fraction = "";
				if (planEvent.get(i).getQuantity_fraction() == 1) fraction = getResources().getString(R.string.qnt_12);
				if (planEvent.get(i).getQuantity_fraction() == 2) fraction = getResources().getString(R.string.qnt_14);
				
				String type = "";
				if (planEvent.get(i).getQuantity() == 1) type = getResources().getStringArray(R.array.array_type_sing)[planEvent.get(i).getType()];
				else type = getResources().getStringArray(R.array.array_type)[planEvent.get(i).getType()];
				
				vEvent = generateRowEvent(i, planEvent.get(i).getDrug(), getHour(planEvent.get(i).getCalendar()), planEvent.get(i).getQuantity()+fraction+" "+type);
				LinearLayout ll_bottom = (LinearLayout) vEvent.findViewById(R.id.ll_bottom);
				if(i+1 < planEvent.size() && checkData(planEvent.get(i).getCalendar(), planEvent.get(i+1).getCalendar()))
					ll_bottom.setBackgroundResource(R.drawable.line_circle);
				setOnClickEvent(vEvent, planEvent.get(i).getId_plan(), planEvent.get(i).getCalendar());
				ll_fragment.addView(vEvent);
			} else {

				View vCalendar = generateRowPlan(getCalendar(planEvent.get(i).getCalendar()));

				String fraction = "";
				if (planEvent.get(i).getQuantity_fraction() == 1) fraction = getResources().getString(R.string.qnt_12);
				if (planEvent.get(i).getQuantity_fraction() == 2) fraction = getResources().getString(R.string.qnt_14);
				
				String type = "";
				if (planEvent.get(i).getQuantity() == 1) type = getResources().getStringArray(R.array.array_type_sing)[planEvent.get(i).getType()];
				else type = getResources().getStringArray(R.array.array_type)[planEvent.get(i).getType()];
				
				vEvent = generateRowEvent(i, planEvent.get(i).getDrug(), getHour(planEvent.get(i).getCalendar()), planEvent.get(i).getQuantity()+fraction+" "+type);
				LinearLayout ll_bottom = (LinearLayout) vEvent.findViewById(R.id.ll_bottom);
				if(planEvent.size()>i+1 && checkData(planEvent.get(i).getCalendar(), planEvent.get(i+1).getCalendar()))
					ll_bottom.setBackgroundResource(R.drawable.line_circle);
				setOnClickEvent(vEvent, planEvent.get(i).getId_plan(), planEvent.get(i).getCalendar());
				ll_fragment.addView(vCalendar);
				ll_fragment.addView(vEvent);
				countData ++;
			}
			// Set after every added row, so the next iteration compares against the event just
			// shown.
			calendarTemp = planEvent.get(i).getCalendar();
		}

		return v;
	}
	
	/**
	 * Returns a detached header row holding the formatted date, and the caller adds it to
	 * ll_fragment.
	 */
	@SuppressLint("InflateParams")
	public View generateRowPlan(String cal){
		View vCalendar = LayoutInflater.from(getActivity()).inflate(R.layout.item_calendar_plan, null);
		TextView txtCalendar = (TextView) vCalendar.findViewById(R.id.txt_calendar);
		txtCalendar.setText(cal);
		return vCalendar;
	}
	
	@SuppressLint("InflateParams")
	public View generateRowEvent(int position, String drug, String hour, String qntType){
		View vEvent = LayoutInflater.from(getActivity()).inflate(R.layout.item_event_plan, null);
		TextView txtDrug = (TextView) vEvent.findViewById(R.id.txt_drug);
		TextView txtHour = (TextView) vEvent.findViewById(R.id.txt_hour);
		TextView txtQntType = (TextView) vEvent.findViewById(R.id.txt_qnt_type);
		txtDrug.setText(drug);
		txtHour.setText(hour);
		txtQntType.setText(qntType);
		
		// onCreateView passes the loop index here, so only the event at list index 0 gets blue
		// hour text.
		if(position == 0){
			txtHour.setTextColor(getResources().getColor(R.color.blue));
		}
		return vEvent;
	}
	
	/**
	 * planID and calendar are captured for each row, while pagerPosition is read from the field at
	 * click time. The host activity is finished right after starting ActivityNotify, and the slide
	 * animation is applied after that.
	 */
	public void setOnClickEvent(View v, final int planID, final long calendar){
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ActivityNotify.class);
				intent.putExtra("planID", planID);
				intent.putExtra("calendar", calendar);
				intent.putExtra("pagerPosition", pagerPosition);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
	}
		
	/**
	 * Method for format data
	 */
	public String getCalendar(long timestamp){
		/* convert the timestamp to Calendar date */
		Calendar calendarStart = Calendar.getInstance();
		Date d =new Date(timestamp);
		calendarStart.setTime(d);
		/* format as weekday, day, month and year */
		SimpleDateFormat format1 = new SimpleDateFormat("EEEE, dd MMMM, yyyy");
		// Weekday and month names come from the device's default locale, and the whole string is
		// uppercased for the header.
		return format1.format(calendarStart.getTime()).toUpperCase();
	}
	
	/**
	 * Gives a 24-hour time in the default time zone. The uppercase call changes nothing, since the
	 * output holds only digits and a colon.
	 */
	public String getHour(long timestamp){
		/* convert the timestamp to Calendar date */
		Calendar calendarStart = Calendar.getInstance();
		Date d =new Date(timestamp);
		calendarStart.setTime(d);
		/* format as hours and minutes */
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		return format1.format(calendarStart.getTime()).toUpperCase();
	}
	
	/**
	 * True when both timestamps fall on the same calendar date in the default time zone. Example:
	 * 23:30 and 00:15 of the following day are under an hour apart yet return false. The same day
	 * and month a year apart also return false, because the years differ.
	 */
	public boolean checkData(long Cal1, long Cal2){
		
		Calendar calendar1 = Calendar.getInstance();
		Date d1 = new Date(Cal1);
		calendar1.setTime(d1);
		Calendar calendar2 = Calendar.getInstance();
		Date d2 = new Date(Cal2);
		calendar2.setTime(d2);
		
		int day1 = calendar1.get(Calendar.DATE);
	    int month1 = calendar1.get(Calendar.MONTH);
	    int year1 = calendar1.get(Calendar.YEAR);
	    
	    int day2 = calendar2.get(Calendar.DATE);
	    int month2 = calendar2.get(Calendar.MONTH);
	    int year2 = calendar2.get(Calendar.YEAR);
		
	    return ( day1 == day2 && month1 == month2 && year1 == year2 );
	}
}
