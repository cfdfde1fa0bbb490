/*
 * Tests the daily promo notification and the push handler. In the alarm test, the splash screen
 * fetches promoted apps from a local test server and schedules an alarm. Firing that alarm should
 * post a notification for one of the fetched apps, with the server's icon, a store link and a
 * clear intent, and should schedule the next alarm for the next day. The hours of successive
 * schedules should cycle through the three configured hours. The handler test expects
 * wc.receivedHandler to cancel a posted notification whose link names an installed package and to
 * leave others.
 */
package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import unnamed.AppConfig;
import unnamed.AppListStorage;
import unnamed.vt;
import unnamed.wc;

/** The daily promo notification and the push handler. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Screens.newProcess();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm's time of day is tomorrow at hour:notiMinute, to the minute. */
    private static void assertTomorrowAt(int hour, ScheduledAlarm alarm) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 1);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, AppConfig.notiMinute);
        // The alarm time is on the elapsed-realtime clock; adding the gap between wall-clock time
        // and elapsed time turns it into wall-clock milliseconds.
        long at = System.currentTimeMillis() + alarm.triggerAtTime - SystemClock.elapsedRealtime();
        // A tolerance of one minute allows for the seconds and milliseconds left in expected,
        // which only sets the hour and minute.
        assertTrue(Math.abs(at - expected.getTimeInMillis()) < 60000);
    }

    @Test
    public void firedAlarmPostsThePromoAndSchedulesTomorrows() throws Exception {
        // an earlier start whose fetch failed
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Screens.nextStarted();
        // The three apps the server will list, each written as "package\tname".
        AppsServerProcess server = new AppsServerProcess(folder.getRoot(),
                "com.example.one\tOne", "com.example.two\tTwo", "com.example.three\tThree");
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            Screens.nextStarted();
            // This start's fetch succeeds, and the alarm it schedules is the one fired below.
            ScheduledAlarm first = Screens.nextAlarm(20000);

            first.operation.send();
            // Running the main looper lets the fired alarm post the notification.
            shadowOf(Looper.getMainLooper()).idle();

            Notification shown = notifications.getAllNotifications().get(0);
            String title = shown.extras.getString(Notification.EXTRA_TITLE);
            // The title must be one of the fetched app names, and its index picks the matching
            // package for the store link.
            int index = AppConfig.appNames.indexOf(title);
            assertTrue(index >= 0);
            assertEquals(AppConfig.notiDescription, shown.extras.getString(Notification.EXTRA_TEXT));
            // Picasso's load of the server's 48 px icon; the gift_large fallback is 128 px
            assertEquals(48, shown.getLargeIcon().getBitmap().getWidth());
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals("market://details?id=" + AppConfig.packageNames.get(index), open.getDataString());
            Intent cleared = shadowOf(shown.deleteIntent).getSavedIntent();
            assertEquals(SplashScreenActivity.ClearedPushNotif.class.getName(),
                    cleared.getComponent().getClassName());

            // After firing, the next alarm should be set for the first hour on the following day.
            assertTomorrowAt(AppConfig.firstNotiHour, Screens.nextAlarm(20000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void dailyHourRotatesFirstSecondThird() throws Exception {
        // One stored response in the JSON shape of a fetch gives the scheduler an app to promote
        // without a server.
        new AppListStorage(app).addResponse("[{\"pkg_name\":\"com.example.one\",\"app_name\":\"One\","
                + "\"icon_url\":\"https://apps.example/icons/none.png\"}]");
        // Four schedules in a row expect the first, second, third and then first hour again; after
        // them, the saved nextNoti holds the second hour for the next call.
        int[] hours = { AppConfig.firstNotiHour, AppConfig.secondNotiHour, AppConfig.thirdNotiHour,
                AppConfig.firstNotiHour };
        for (int hour : hours) {
            SplashScreenActivity.scheduleNextNotification(app);
            assertTomorrowAt(hour, Screens.nextAlarm(20000));
        }
        assertEquals(AppConfig.secondNotiHour, app.getSharedPreferences(AppConfig.prefsName,
                Context.MODE_PRIVATE).getInt("nextNoti", 0));
    }

    @Test
    public void pushForAnInstalledAppIsCancelledAndOthersStay() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only this package counts as installed on the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(installed);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification pushed = new Notification.Builder(app).setSmallIcon(R.drawable.gift).build();

        manager.notify(7, pushed);
        // A vt whose link names an uninstalled package leaves notification 7 posted; one naming
        // the installed package cancels it, matched by c.
        wc.receivedHandler.a(push(7, "com.example.other"));
        assertEquals(1, notifications.size());

        wc.receivedHandler.a(push(7, "com.example.installed"));
        assertEquals(0, notifications.size());
    }

    /**
     * Builds a vt with c set to the given id and d.i set to a store details link ending in the
     * package; these are the only fields these tests set.
     */
    private static vt push(int id, String pkg) {
        vt notification = new vt();
        notification.c = id;
        notification.d.i = "https://play.google.com/store/apps/details?id=" + pkg;
        return notification;
    }
}
