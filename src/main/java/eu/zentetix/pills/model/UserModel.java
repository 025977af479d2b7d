package eu.zentetix.pills.model;

/**
 * One row of the user table: the person who takes the plans.
 */
public class UserModel {

	int id;
	String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
