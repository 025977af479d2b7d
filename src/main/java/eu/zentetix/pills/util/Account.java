/*
 * Reads and writes purchase flags in a private SharedPreferences file, one boolean per feature
 * key, each defaulting to false. checkPermission grants a feature when the premium flag or that
 * feature's own flag is set. Otherwise it can show a dialog that leads to the store. canPublish
 * uses it to cap active plans per user and across users. storeInApp can only set flags to true,
 * never clear them.
 */
package eu.zentetix.pills.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import eu.zentetix.pills.ActivityDashboard;
import eu.zentetix.pills.ActivityStore;
import eu.zentetix.pills.R;
import eu.zentetix.pills.constant.Constant;
import eu.zentetix.pills.database.DBHandler;

public class Account {
	private static String accountPreferences = Constant.ACCOUNT_PREFERENCES;
	/**
	 * Static and overwritten on every getTypeAccount call; it only holds the last preferences
	 * object looked up.
	 */
	private static SharedPreferences settings;

	private static boolean getTypeAccount(Context ctx, String type) {
		// Mode 0 is MODE_PRIVATE, the same file and mode that storeInApp writes to.
		settings = ctx.getSharedPreferences(accountPreferences, 0);
		if(settings.getBoolean(type, false))
			return true;
		return false;
	}

	public static boolean checkPermission(final Activity ctx, final String type, boolean hasToast) {
		// Premium unlocks every feature. For example, with type IS_MULTI_USER, premium false and
		// multi-user false, access is denied.
		if(!Account.getTypeAccount(ctx, Constant.IS_PREMIUM) && !Account.getTypeAccount(ctx, type)) {
			if(hasToast) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getToastMessage(ctx, type))
				.setPositiveButton(R.string.go_store, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//Avvia la seguente activity
						Intent intent = new Intent(ctx, ActivityStore.class);
						ctx.startActivity(intent);
						// The calling activity is finished before the store transition, so ctx
						// must be the screen the user is leaving.
						ctx.finish();
						ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//Annulla,
					}
				});
				builder.show();
			}
			// Returns false at once; the button the user later taps in the dialog does not change
			// this result.
			return false;
		}
		return true;
	}

	private static String getToastMessage(Context ctx, String type) {
		// Matching ignores case. A type not listed here yields the literal text "Error!".
		if(Constant.IS_PREMIUM.equalsIgnoreCase(type))		
			return ctx.getResources().getString(R.string.alert_premium);
		else if(Constant.IS_ADV_REMOVE.equalsIgnoreCase(type))		
			return ctx.getResources().getString(R.string.alert_adv);
		else if(Constant.IS_PLANS_UNLIMITED.equalsIgnoreCase(type))		
			return ctx.getResources().getString(R.string.alert_infinite);
		else if(Constant.IS_MULTI_USER.equalsIgnoreCase(type))		
			return ctx.getResources().getString(R.string.alert_multi);
		else return "Error!";
	}

	public static boolean isPremium(Context ctx) {
		return Account.getTypeAccount(ctx, Constant.IS_PREMIUM);
	}

	public static boolean isAdvRemove(Context ctx) {
		return Account.getTypeAccount(ctx, Constant.IS_ADV_REMOVE);
	}

	public static boolean isPlansUnlimited(Context ctx) {
		return Account.getTypeAccount(ctx, Constant.IS_PLANS_UNLIMITED);
	}

	public static boolean isMultiUser(Context ctx) {
		return Account.getTypeAccount(ctx, Constant.IS_MULTI_USER);
	}

	public static void storeInApp(Activity ctx, boolean isPremium, boolean isAdvRemove, boolean isPlansUnlimited, boolean isMultiUser) {
		SharedPreferences settings = ctx.getSharedPreferences(Constant.ACCOUNT_PREFERENCES, ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Only true arguments are written, so a false argument keeps whatever value was stored
		// before.
		if(isPremium)
			editor.putBoolean(Constant.IS_PREMIUM, isPremium);
		if(isAdvRemove)
			editor.putBoolean(Constant.IS_ADV_REMOVE, isAdvRemove);
		if(isPlansUnlimited)
			editor.putBoolean(Constant.IS_PLANS_UNLIMITED, isPlansUnlimited);
		if(isMultiUser)
			editor.putBoolean(Constant.IS_MULTI_USER, isMultiUser);

		// commit writes synchronously on the calling thread; its success result is not checked.
		editor.commit();
	}

	/**
	 * Shows an error toast, returns to the dashboard and closes the current activity.
	 */
	public static void errorConnection(Activity ctx) {
		Toast.makeText(ctx, R.string.error, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(ctx, ActivityDashboard.class);
		ctx.startActivity(intent);
		ctx.finish();
		ctx.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public static boolean canPublish(Activity ctx, DBHandler dbHandler, String name) {
		boolean canPublish = true;
		// With no users stored, publishing is always allowed.
		if(dbHandler.countUser() > 0) {
			//se esiste l'utente controllo che abbia accesso
			//altrimenti viene inserito sicuramente perche' controllato in precedenza.
			if(dbHandler.userExist(name)){
				// A count above 1 means the user already has at least two active plans. Count 2
				// needs IS_PLANS_UNLIMITED; count 1 passes.
				if(dbHandler.countPlansActiveByUser(dbHandler.getUserIdByName(name)) > 1) {
					// With hasToast true, a denial also shows the store dialog.
					if(!Account.checkPermission(ctx, Constant.IS_PLANS_UNLIMITED, true))
						canPublish = false;
				}
			}
			else {
				//non esiste l'utente, quindi pubblicherei altri piani oltre ai 2
				//di account: base.
				if(dbHandler.countPlansActive() > 2) {
					// For example, 3 active plans overall require IS_MULTI_USER before a plan for
					// a new user may be published.
					if(!Account.checkPermission(ctx, Constant.IS_MULTI_USER, true))
						canPublish = false;
				}
			}
		}
		return canPublish;
	}
}
