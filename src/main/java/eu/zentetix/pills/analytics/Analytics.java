/*
 * Event keys for Countly, one constant per user action the app records; each value equals its
 * constant's name, and tests read event counts back by these keys.
 */
package eu.zentetix.pills.analytics;

/**
 * Keys of the events recorded through Countly.
 */
public class Analytics {

	public static final String ENTER_IN_REVIEW_APP		= "ENTER_IN_REVIEW_APP";
	public static final String ENTER_IN_TELL_A_FRIEND	= "ENTER_IN_TELL_A_FRIEND";
	public static final String DRUG_TAKEN				= "DRUG_TAKEN";
	public static final String DRUG_POSTPONED			= "DRUG_POSTPONED";
	public static final String BANNER_ADV				= "BANNER_ADV";
	public static final String DELETE_PLAN				= "DELETE_PLAN";
	public static final String NEW_PLAN					= "NEW_PLAN";
}
