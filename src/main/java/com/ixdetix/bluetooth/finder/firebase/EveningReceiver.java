/*
 * Keeps a once-a-day evening alarm going by rescheduling itself each time it fires. onReceive
 * stores the context and app name and reads the evening message from EUGeneralHelper. It then
 * takes the previous trigger time from the intent extra, or the current time when the extra is
 * absent, moves it forward one calendar day and hands it to SetAlarm through the triggerTime and
 * context fields, so those fields must be set before SetAlarm runs. SetAlarm registers an exact
 * AlarmManager broadcast back to this receiver that carries the new time as the same extra, which
 * closes the loop. sendNotification, getNotificationIcon and getRandomInteger build and post a
 * notification on a shared channel.
 */
package com.ixdetix.bluetooth.finder.firebase;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixdetix.bluetooth.finder.MainActivity;
import com.ixdetix.bluetooth.finder.R;
import com.ixdetix.bluetooth.finder.EUGeneralHelper;
import com.appizona.yehiahd.fastsave.FastSave;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EveningReceiver extends BroadcastReceiver {

    /**
     * appName becomes the notification title and message the body; onReceive fills both before
     * sendNotification could read them.
     */
    String appName = "";
    String message = "";
    String channelId;
    Bitmap launcherBitmap;

    /**
     * Next evening time in epoch milliseconds; onReceive overwrites it with the extra plus one day
     * and SetAlarm reads it, so it only holds a real time after onReceive has run.
     */
    long triggerTime = 0;

    /**
     * Set on each onReceive call; SetAlarm and sendNotification use this field instead of taking a
     * context parameter.
     */
    Context context;

    // Alarm for fire base evening notifications
    private void SetAlarm()
    {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,  FireBaseHelper.evening_alarm_hour);
        calendar.set(Calendar.MINUTE,  FireBaseHelper.evening_alarm_minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);


        // The new trigger time travels as the extra that the next onReceive reads back, so each
        // run builds on the scheduled time rather than on when delivery happened, and a late
        // delivery does not push later days back.
        Intent intent = new Intent(context, EveningReceiver.class);
        intent.putExtra(FireBaseHelper.KEY_EVENING_TRIGGER_TIME, triggerTime);
        // Request code 5678 with this receiver class makes the PendingIntent match the one from
        // the previous run, FLAG_UPDATE_CURRENT swaps in the new extra, and AlarmManager replaces
        // an alarm set with an equal PendingIntent instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 23 setExactAndAllowWhileIdle still fires during Doze; from API 19 plain set may
        // be batched, so setExact keeps the time; below that set is already exact, and RTC there
        // is only delivered once the device is awake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        else
            manager.set(AlarmManager.RTC, triggerTime, alarmIntent);

        Log.e("Evening Alarm:","Evening alarm start from receiver...");
    }

    /**
     * Formats epoch milliseconds with a SimpleDateFormat pattern in the device's default time
     * zone; "dd-MM-yyyy HH:mm" gives day, month and year, then the 24-hour hour and minute.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    //Notification Code 

    private int getNotificationIcon() {
        // Devices from API 21 get the dedicated status-bar drawable, and older ones fall back to
        // the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.ic_launcher;
    }

    //This method is only generating push notification
    private void sendNotification(String bodyText, Bitmap bitmapIcon) {

        channelId = "FCM Channel";


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context , channelId);
        // Posting on API 26+ needs a channel, so one is created on every call there; creating it
        // again with the same id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Notifications regarding our app");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId(channelId);
        }

        Intent intent = new Intent(context , MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity and clears activities above an existing instance;
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context , 0 , intent , PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = getNotificationIcon();
        mBuilder.setLargeIcon(bitmapIcon);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(appName);
        mBuilder.setContentText(bodyText);
        // BigTextStyle shows the full body when the notification is expanded, while the content
        // text gives the collapsed line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is random in 0 to 999, so a post usually adds a separate notification, but one
        // that draws an id already showing replaces it.
        notificationManager.notify(getRandomInteger(1000, 0), mBuilder.build());

    }

    public int getRandomInteger(int maximum, int minimum) {
        // Math.random() is in [0, 1), so truncation yields minimum through maximum minus 1; for
        // (1000, 0), 0.9999 gives 999 and 0.0004 gives 0.
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Evening Receiver:","Evening Receiver called!");

        // Stored first because SetAlarm and sendNotification read the field, not the parameter.
        this.context = context;

        appName = context.getResources().getString(R.string.app_name);
        message = EUGeneralHelper.fire_base_evening_message.trim();

        try {
            launcherBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            FastSave.init(this.context);
            FastSave.getInstance().getBoolean("REMOVE_ADS", true);

            if(false)
                sendNotification(message , launcherBitmap);


        } catch (Exception e) {
            // A failure while decoding the bitmap or in the FastSave calls is only logged; the
            // rescheduling below sits outside the try, so the daily chain carries on.
            e.printStackTrace();
            Log.e("Notification:","Exception in Notification!");
        }

        //It will return current epoch(currentTimeInMillis) time from 1970...
        triggerTime = intent.getLongExtra(FireBaseHelper.KEY_EVENING_TRIGGER_TIME, System.currentTimeMillis());

        // Without the extra the base is the current time, so a first run schedules the next one a
        // day after it fires.
        Log.e("Evening Trigger Time 1:", getDate(triggerTime , "dd-MM-yyyy HH:mm"));

        //Adding 1 day to trigger time, by the calendar so a daylight-saving change keeps the hour
        Calendar next = Calendar.getInstance();
        // Example: a base of 18:30 on the eve of a 23-hour daylight-saving day becomes 18:30 the
        // next day, a step of 82,800,000 ms rather than 86,400,000.
        next.setTimeInMillis(triggerTime);
        next.add(Calendar.DATE, 1);
        triggerTime = next.getTimeInMillis();

        Log.e("Evening Trigger Time 2:", getDate(triggerTime , "dd-MM-yyyy HH:mm"));

        // SetAlarm reads the updated triggerTime and context fields, so this call has to come
        // after both are assigned.
        SetAlarm();
    }
}
