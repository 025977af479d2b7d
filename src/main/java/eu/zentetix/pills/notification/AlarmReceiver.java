/*
 * Handles the alarm broadcasts scheduled by CreatePending. It reads the plan id and time from the
 * extras and loads the matching events from the database. It then vibrates for one second and
 * opens ActivityNotify with the event list. The fields only hold values for the current onReceive
 * call.
 */
package eu.zentetix.pills.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import eu.zentetix.pills.ActivityNotify;
import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.PlanEventModel;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
	NotificationManager mNotificationManager;
	String title, subtitle;
	PendingIntent contentIntent;
	int planID;
	Context ctx;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.ctx = context;
		Bundle bundle = intent.getExtras();
		// The keys "planID" and "calendar" must match the ones CreatePending puts on the intent.
		planID = bundle.getInt("planID");

		DBHandler dbHandler = DBHandler.getInstance(ctx);
		ArrayList<PlanEventModel> eventModelList = dbHandler.listEventsByPlanID(planID, bundle.getLong("calendar"));

		Intent notificationIntent = new Intent(ctx, ActivityNotify.class);		
		// An ArrayList of Serializable PlanEventModel is itself Serializable, so the whole list
		// goes as one extra.
		notificationIntent.putExtra("eventModelList", eventModelList);

		//Recupera oggetto servizio Vibrator
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		//Fai vibrare il tlf
		v.vibrate(1000);

		//Avvia la seguente activity	
		notificationIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		// NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP reuses
		// ActivityNotify if it is already on top, instead of stacking a second copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(notificationIntent);
	}
}
