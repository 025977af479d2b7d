package eu.zentetix.pills.constant;

import android.content.Context;

import eu.zentetix.pills.R;

public class Constant {

	// preferences file of the account flags, one flag per store feature
	public static final String ACCOUNT_PREFERENCES	= "accountPreferences";
	public static final String IS_PREMIUM			= "isPremium";
	public static final String IS_ADV_REMOVE		= "isAdvRemove";
	public static final String IS_PLANS_UNLIMITED	= "isPlansUnlimited";
	public static final String IS_MULTI_USER		= "isMultiUser";

	// analytics server and app key: a loopback address, nothing is sent
	public static final String SERVER_ANALYTICS		= "http://127.0.0.1";
	public static final String KEY_ANALYTICS		= "pills";

	/**
	 * Labels of the fraction picker: index 0 no fraction, 1 a half, 2 a quarter.
	 */
	public static String[] arrayQntFraction(Context ctx) {
		return new String[] { ctx.getString(R.string.qnt_0), ctx.getString(R.string.qnt_12), ctx.getString(R.string.qnt_14) };
	}

	/**
	 * Labels of the interval kinds, in the order of their codes: 0 days, 1 months, 2 years, 3 times.
	 */
	public static String[] arrayInterval(Context ctx) {
		return new String[] { ctx.getString(R.string.interval_days), ctx.getString(R.string.interval_months),
				ctx.getString(R.string.interval_years), ctx.getString(R.string.interval_times) };
	}
}
