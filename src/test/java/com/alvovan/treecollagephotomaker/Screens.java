package com.alvovan.treecollagephotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppConfig;

/**
 * Waits for what the app's background work hands back, and sets the app's shared state as a
 * new process has it.
 */
class Screens {

    /** A new process: empty promoted-apps lists, notification hours still to come today. */
    static void newProcess() {
        AppConfig.packageNames = new ArrayList<>();
        AppConfig.appNames = new ArrayList<>();
        AppConfig.iconUrls = new ArrayList<>();
        // two hours ahead, so that the first notification lies ahead whenever the run starts
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AppConfig.firstNotiHour = hour + 2;
        AppConfig.secondNotiHour = hour + 3;
        AppConfig.thirdNotiHour = hour + 4;
    }

    /** The next activity started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started, once the main looper has handed it on; fails after 20 s. */
    static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no activity was started");
    }

    /** The picture that Glide puts into view; fails after 20 s. */
    static Drawable shown(ImageView view) throws InterruptedException {
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (view.getDrawable() == null) {
            throw new AssertionError("no picture was shown");
        }
        return view.getDrawable();
    }

    /** The alarm scheduled next, waiting up to 20 s for it; null when none comes. */
    static ShadowAlarmManager.ScheduledAlarm nextAlarm(long waitMillis) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (long waited = 0; waited <= waitMillis; waited += 20) {
            if (alarms.peekNextScheduledAlarm() != null) {
                return alarms.getNextScheduledAlarm();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
