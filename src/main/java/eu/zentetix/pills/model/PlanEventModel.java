/*
 * Serializable value holder for one scheduled drug intake, with plain getters and setters and no
 * logic. Being Serializable lets a list of these travel as a single Intent extra, as AlarmReceiver
 * does. Fields are package-private, so code in the same package can read or write them without the
 * accessors.
 */
package eu.zentetix.pills.model;

import java.io.Serializable;

public class PlanEventModel  implements Serializable{
	/**
	 * Fixed version id, so serialized instances stay readable as long as the field layout is
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	int quantity; 		// quantity drug -> i.e. 1
	int quantity_fraction; // fraction of drug -> i.e. 1/2
	String drug; 		// name drug
	long calendar; 		// date and time of the task drug
	int id_plan;			// id of plan the drug comes from
	int type; 			// dose or spacing;
	String username;
	int id_event;
	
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
	public String getDrug() {
		return drug;
	}
	public void setDrug(String drug) {
		this.drug = drug;
	}
	public long getCalendar() {
		return calendar;
	}
	public void setCalendar(long calendar) {
		this.calendar = calendar;
	}
	public int getId_plan() {
		return id_plan;
	}
	public void setId_plan(int id_plan) {
		this.id_plan = id_plan;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getId_event() {
		return id_event;
	}
	public void setId_event(int id_event) {
		this.id_event = id_event;
	}
}
