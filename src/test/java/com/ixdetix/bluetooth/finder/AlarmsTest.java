/*
 * Robolectric tests of the daily reminder chain. Each notify service sets one exact alarm at its
 * configured hour, firing that alarm makes the matching receiver set the next day's alarm, and a
 * boot broadcast starts both services. Alarms are read from and fired through Robolectric's shadow
 * AlarmManager, and AppDriver.idle(0) runs the main-looper work that each broadcast triggers.
 */
package com.ixdetix.bluetooth.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixdetix.bluetooth.finder.firebase.EveningNotifyService;
import com.ixdetix.bluetooth.finder.firebase.EveningReceiver;
import com.ixdetix.bluetooth.finder.firebase.FireBaseHelper;
import com.ixdetix.bluetooth.finder.firebase.MorningNotifyService;
import com.ixdetix.bluetooth.finder.firebase.MorningReceiver;
import com.ixdetix.bluetooth.finder.firebase.ReBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The next time the wall clock shows hour:00, today or tomorrow. */
    private static long next(int hour) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Same rule as FireBaseHelper.NextTriggerTime: a time already passed today moves to
        // tomorrow. At 21:30, for example, next(20) gives tomorrow at 20:00.
        if (at.before(Calendar.getInstance())) at.add(Calendar.DATE, 1);
        return at.getTimeInMillis();
    }

    /** Starts the service, checks the alarm it arms, fires it and checks the next day's alarm. */
    private static void armsDailyAlarm(Class<? extends Service> service, Class<?> receiver, int hour) {
        // startCommand passes flags 0 and start id 1, and both services ignore these values.
        Robolectric.buildService(service).create().startCommand(0, 1);
        // Returns the earliest scheduled alarm without removing it.
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        assertEquals(next(hour), first.triggerAtTime);
        // The PendingIntent's saved intent must name the receiver class, otherwise firing it would
        // not reach the re-arming code.
        assertEquals(receiver.getName(), shadowOf(first.operation).getSavedIntent().getComponent().getClassName());

        // Delivers the broadcast; idle(0) then lets the receiver run and set the next alarm.
        alarms().fireAlarm(first);
        AppDriver.idle(0);
        ShadowAlarmManager.ScheduledAlarm second = alarms().peekNextScheduledAlarm();
        // The next alarm must be exactly one day later, for example 20:00 today, then 20:00
        // tomorrow.
        assertEquals(first.triggerAtTime + TimeUnit.DAYS.toMillis(1), second.triggerAtTime);
        alarms().fireAlarm(second);
        AppDriver.idle(0);
        assertEquals(first.triggerAtTime + TimeUnit.DAYS.toMillis(2), alarms().peekNextScheduledAlarm().triggerAtTime);
        // After two firings only one alarm remains, so each new alarm replaces the previous one
        // rather than adding to it.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void morningServiceArmsAnAlarmThatReArmsItselfEachDay() {
        armsDailyAlarm(MorningNotifyService.class, MorningReceiver.class, FireBaseHelper.morning_alarm_hour);
    }

    @Test
    public void eveningServiceArmsAnAlarmThatReArmsItselfEachDay() {
        armsDailyAlarm(EveningNotifyService.class, EveningReceiver.class, FireBaseHelper.evening_alarm_hour);
    }

    @Test
    public void bootStartsBothServicesOnceTheReceiverIsEnabled() {
        // The receiver component is enabled before the broadcast, since this test covers the
        // enabled state.
        AppDriver.app().getPackageManager().setComponentEnabledSetting(new ComponentName(AppDriver.app(), ReBootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // setPackage limits delivery to this app's receivers.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(AppDriver.app().getPackageName()));
        AppDriver.idle(0);
        Set<String> started = new HashSet<>();
        // Takes every started-service intent off the list. Comparing as a set ignores which
        // service was started first.
        for (Intent service; (service = shadowOf(AppDriver.app()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(MorningNotifyService.class.getName(), EveningNotifyService.class.getName())), started);
    }
}
