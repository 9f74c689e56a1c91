package com.ixdetix.bluetooth.finder.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Arms the first morning alarm; MorningReceiver re-arms it every day after that.
 */
public class MorningNotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MorningReceiver.SetAlarm(this, FireBaseHelper.NextTriggerTime(FireBaseHelper.morning_alarm_hour, FireBaseHelper.morning_alarm_minute));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
