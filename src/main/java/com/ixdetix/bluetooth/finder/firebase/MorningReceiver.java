/*
 * Keeps a once-a-day morning alarm going by rescheduling itself each time it fires. onReceive
 * saves the context in a static field and reads the app name and the morning message from
 * EUGeneralHelper. It then takes the previous trigger time from the intent extra, or the current
 * time when the extra is absent, moves it forward one calendar day and passes it to the static
 * SetAlarm. SetAlarm registers an exact AlarmManager broadcast back to this receiver that carries
 * the new time as the same extra, so the next delivery continues the chain. sendNotification posts
 * on a shared channel through the static context, so it depends on onReceive having stored one.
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

public class MorningReceiver extends BroadcastReceiver {

    /**
     * appName is the notification title and message the body; onReceive fills both before
     * sendNotification could use them.
     */
    String appName = "";
    String message = "";
    String channelId;

    Bitmap launcherBitmap;

    /**
     * Holds the next morning time in epoch milliseconds once onReceive has added a day to the
     * incoming extra.
     */
    long triggerTime = 0;
    /**
     * Static, so it is shared by every instance and keeps the context from the latest onReceive;
     * sendNotification reads it.
     */
    private static Context mContext;

    // Alarm for fire base morning notifications
    public static void SetAlarm(Context context, long triggerTime)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY,  FireBaseHelper.morning_alarm_hour);
        calendar.set(Calendar.MINUTE,  FireBaseHelper.morning_alarm_minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);


        // Context and time arrive as parameters, so this static method needs no receiver instance;
        // the time rides as the extra the next onReceive reads, keeping each day tied to the
        // scheduled time rather than the delivery time.
        Intent intent = new Intent(context, MorningReceiver.class);
        intent.putExtra(FireBaseHelper.KEY_MORNING_TRIGGER_TIME, triggerTime);
        // Request code 1234 with this receiver class makes the PendingIntent equal to the previous
        // run's, so FLAG_UPDATE_CURRENT refreshes the extra and AlarmManager replaces the existing
        // alarm rather than adding one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // API 23+ uses setExactAndAllowWhileIdle to fire during Doze, API 19+ needs setExact
        // because set may be batched, and below that set is exact but RTC only delivers once the
        // device is awake.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
        else
            manager.set(AlarmManager.RTC, triggerTime, alarmIntent);

        Log.e("Morning Alarm:","Morning alarm start from receiver...");
    }

    /**
     * Formats epoch milliseconds in the device's default time zone with the given SimpleDateFormat
     * pattern; "dd-MM-yyyy HH:mm" gives day-month-year and the 24-hour time.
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
        // API 21+ uses the status-bar drawable; older devices get the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.mipmap.ic_launcher;
    }

    //This method is only generating push notification
    private void sendNotification(String bodyText, Bitmap bitmapIcon) {

        channelId = "FCM Channel";


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext , channelId);
        // A channel is required from API 26, so it is created on each call there; reusing the id
        // does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Product", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Notifications regarding our app");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId(channelId);
        }

        Intent intent = new Intent(mContext , MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap reopens MainActivity with CLEAR_TOP, and FLAG_ONE_SHOT allows this PendingIntent
        // to be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext , 0 , intent , PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int icon = getNotificationIcon();
        mBuilder.setLargeIcon(bitmapIcon);
        mBuilder.setSmallIcon(icon);
        mBuilder.setContentTitle(appName);
        mBuilder.setContentText(bodyText);
        // The expanded view shows the whole body through BigTextStyle.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText));
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSoundUri);
        mBuilder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // A random id in 0 to 999 usually gives a new notification, but a repeated id replaces the
        // one showing.
        notificationManager.notify(getRandomInteger(1000, 0), mBuilder.build());

    }

    public int getRandomInteger(int maximum, int minimum) {
        // Returns minimum up to maximum minus 1, because Math.random() never reaches 1; with
        // (1000, 0), 0.5 gives 500.
        return ((int) (Math.random() * (maximum - minimum))) + minimum;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Morning Receiver:","Morning Receiver called!");

        // Stored before anything else because sendNotification reads the static field instead of
        // taking a context.
        mContext = context;

        appName = context.getResources().getString(R.string.app_name);
        message = EUGeneralHelper.fire_base_morning_message.trim();

        try {
            launcherBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            FastSave.init(mContext);
            FastSave.getInstance().getBoolean("REMOVE_ADS", true);

            if(false)
                sendNotification(message , launcherBitmap);

        } catch (Exception e) {
            // Errors from the bitmap decode or FastSave are only logged; rescheduling runs after
            // the try, so the chain is not broken.
            e.printStackTrace();
            Log.e("Notification:","Exception in Notification!");
        }

        //It will return current epoch(currentTimeInMillis) time from 1970...
        triggerTime = intent.getLongExtra(FireBaseHelper.KEY_MORNING_TRIGGER_TIME, System.currentTimeMillis());


        // Without the extra the base is the current time, so a first run schedules a day later.
        Log.e("Morning Trigger Time 1:", getDate(triggerTime , "dd-MM-yyyy HH:mm"));

        //Adding 1 day to trigger time, by the calendar so a daylight-saving change keeps the hour
        Calendar next = Calendar.getInstance();
        // Example: a base of 07:00 before a 25-hour daylight-saving day becomes 07:00 the next
        // day, a step of 90,000,000 ms rather than 86,400,000.
        next.setTimeInMillis(triggerTime);
        next.add(Calendar.DATE, 1);
        triggerTime = next.getTimeInMillis();

        Log.e("Morning Trigger Time 2:", getDate(triggerTime , "dd-MM-yyyy HH:mm"));

        // Passes the newly advanced time explicitly, together with the stored context.
        SetAlarm(mContext, triggerTime);
    }
}
