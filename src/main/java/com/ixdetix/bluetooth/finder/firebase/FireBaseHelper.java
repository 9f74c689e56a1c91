package com.ixdetix.bluetooth.finder.firebase;

import java.util.Calendar;

/**
 * Times of the two daily alarms and the extras that carry each alarm's trigger time.
 */
public class FireBaseHelper {
    public static int morning_alarm_hour = 9;
    public static int morning_alarm_minute = 0;
    public static int evening_alarm_hour = 20;
    public static int evening_alarm_minute = 0;

    public static final String KEY_MORNING_TRIGGER_TIME = "morning_trigger_time";
    public static final String KEY_EVENING_TRIGGER_TIME = "evening_trigger_time";

    /**
     * The next time the clock shows hour:minute, today or tomorrow.
     */
    public static long NextTriggerTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (Calendar.getInstance().after(calendar))
            calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }
}
