package eu.zentetix.pills.model;

/**
 * One row of the plan table. start is in epoch milliseconds; interval_type 0, 1, 2 and 3 read
 * interval as days, months, years or a number of doses.
 */
public class PlanModel {

	int id;
	int user_id;
	String drug;			// name drug
	int type;				// index in array_type and array_type_sing
	int quantity;			// quantity drug -> i.e. 1
	int quantity_fraction;	// fraction of drug -> i.e. 1/2
	long start;				// date and time of the first dose
	int days;				// spacing between doses: days
	int hours;				// spacing between doses: hours
	int interval;			// length of the plan
	int interval_type;		// unit of interval

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getDrug() {
		return drug;
	}
	public void setDrug(String drug) {
		this.drug = drug;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public int getQuantity_fraction() {
		return quantity_fraction;
	}
	public void setQuantity_fraction(int quantity_fraction) {
		this.quantity_fraction = quantity_fraction;
	}
	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public int getInterval_type() {
		return interval_type;
	}
	public void setInterval_type(int interval_type) {
		this.interval_type = interval_type;
	}
}
