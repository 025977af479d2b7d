package eu.zentetix.pills.model;

/**
 * A coming dose as the alarms need it: its plan and its time in epoch milliseconds.
 */
public class EventModel {

	int id_plan;		// id of plan the dose comes from
	long calendar;		// date and time of the dose

	public int getId_plan() {
		return id_plan;
	}
	public void setId_plan(int id_plan) {
		this.id_plan = id_plan;
	}
	public long getCalendar() {
		return calendar;
	}
	public void setCalendar(long calendar) {
		this.calendar = calendar;
	}
}
