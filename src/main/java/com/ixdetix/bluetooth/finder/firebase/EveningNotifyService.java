/*
 * Asks FireBaseHelper for the next evening trigger time, sets an exact alarm for EveningReceiver
 * that carries that time, and stops at once.
 */
package com.ixdetix.bluetooth.finder.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Arms the first evening alarm, the same one EveningReceiver re-arms every day after that: same
 * request code, same extra.
 */
public class EveningNotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long triggerTime = FireBaseHelper.NextTriggerTime(FireBaseHelper.evening_alarm_hour, FireBaseHelper.evening_alarm_minute);
        Intent alarmIntent = new Intent(this, EveningReceiver.class);
        alarmIntent.putExtra(FireBaseHelper.KEY_EVENING_TRIGGER_TIME, triggerTime);
        // A later call with the same request code and FLAG_UPDATE_CURRENT replaces the pending
        // alarm and its extra rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 5678, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time even when the
        // device is idle.
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        stopSelf();
        // All the work is done by this point, so the system has no reason to restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
