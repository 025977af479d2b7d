/*
 * Schedules one RTC_WAKEUP alarm per stored event. Each alarm fires AlarmReceiver with that
 * event's plan id and time. When isDelete is false, the first loop cancels the alarms built from
 * the same intents; the second loop then always creates them.
 */
package eu.zentetix.pills.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import eu.zentetix.pills.database.DBHandler;
import eu.zentetix.pills.model.EventModel;

import java.util.ArrayList;

public class CreatePending {

	public static void start(Activity ctx, boolean isDelete) {
		//CANCELLAZIONE NOTIFICHE
		DBHandler dbHandler = DBHandler.getInstance(ctx);
		ArrayList<EventModel> eventList = dbHandler.listAllEvents();

		if(!isDelete) {
			for (int i = 0; i < eventList.size(); i++) {
				Intent intent = new Intent(ctx, AlarmReceiver.class);
				intent.putExtra("planID", eventList.get(i).getId_plan());
				intent.putExtra("calendar", eventList.get(i).getCalendar());

				// The request code is the event's index in the list, so a matching cancel relies
				// on the list order being the same as when the alarm was set.
				PendingIntent mAlarmSender = PendingIntent.getBroadcast(ctx, i, intent, 0);
				AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

				//Annulla l'allarme esistente
				am.cancel(mAlarmSender);
				mAlarmSender.cancel();
			}
		}

		//CREAZIONE NOTIFICHE
		for (int i = 0; i < eventList.size(); i++) {
			Intent intent = new Intent(ctx, AlarmReceiver.class);
			intent.putExtra("planID", eventList.get(i).getId_plan());
			intent.putExtra("calendar", eventList.get(i).getCalendar());

			//INIZIALIZZAZIONE, registrazione di un broadcast receiver
			PendingIntent mAlarmSender = PendingIntent.getBroadcast(ctx, i, intent, 0);
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

			//Pianifica l'allarme all'orario dell'evento
			am.set(AlarmManager.RTC_WAKEUP, eventList.get(i).getCalendar(), mAlarmSender);	
		}
	}
}
