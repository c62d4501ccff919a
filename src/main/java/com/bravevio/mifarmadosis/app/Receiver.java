/*
 * On every broadcast it receives, schedules two repeating wake-up alarms that start Servicio2. One
 * carries opcion "minuto" and repeats every minute, the other carries opcion "hora" and repeats
 * every three hours, and both first fire 60 seconds from now.
 */
package com.bravevio.mifarmadosis.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent myIntent = new Intent(context, Servicio2.class);
		
		myIntent.putExtra("opcion", "minuto");
		
		// This PendingIntent uses request code 0 and the one below uses 1, which keeps the two
		// apart. Android ignores extras when it matches Intents, so equal codes would make both
		// alarms share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent, 0);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        // MINUTO
        calendar.add(Calendar.SECOND, 60);
        
        long frequency= 60*1000; // in ms
        
        // If getSystemService returns null, no alarm is set and nothing is reported.
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
            		calendar.getTimeInMillis(), frequency, pendingIntent);
        }

        /* SERVICIO INTERNET */
        Intent myIntent2 = new Intent(context, Servicio2.class);
		
		myIntent2.putExtra("opcion", "hora");
		
		PendingIntent pendingIntent2 = PendingIntent.getService(context, 1, myIntent2, 0);
        
		AlarmManager alarmManager2 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        
        // HORA
        calendar2.add(Calendar.SECOND, 60);
        
        // 3*60*60*1000 is 10,800,000 ms, which is three hours between downloads.
        long frequency2= 3*60*60*1000; // in ms
        
        if (alarmManager2 != null) {
            alarmManager2.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar2.getTimeInMillis(), frequency2, pendingIntent2);
        }
	}
}
