/*
 * Splash screen that, when online and no app list is in memory, downloads a JSON list of apps. It
 * stores the raw reply in AppListStorage, fills the parallel static lists in AppConfig, and then
 * opens Home. On the first load with at least two entries it schedules, on a worker thread, one
 * notification promoting a randomly chosen listed app at the next configured time of day.
 * AlarmManager delivers each notification to FirstPushNotif, which shows it and calls
 * scheduleNextNotification. That rebuilds the lists from the stored reply and sets the next day's
 * alarm, rotating through three configured hours kept in SharedPreferences. Tapping a notification
 * opens the app's Play Store page.
 */
package com.alvovan.treecollagephotomaker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import unnamed.AppConfig;
import unnamed.AppListStorage;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used by handleResponse to persist each non-null download, so later
     * scheduling can reparse it offline.
     */
    AppListStorage storage;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_play_screnn);
        storage = new AppListStorage(SplashScreenActivity.this);
        // With no active network the download is skipped and Home opens straight away; in that
        // case neither the lists nor the alarms are touched here.
        if (isNetworkAvailable()) {
            // AppConfig lists are static and outlive this activity within the process, so a list
            // already filled earlier skips the download.
            if (AppConfig.packageNames.size() <= 0) {
                new JsonFetchTask().execute(new String[]{"https://apps.example/index.php"});
            } else {
                Intent i = new Intent(SplashScreenActivity.this, Home.class);
                startActivity(i);
                finish();
            }
        } else {
            Intent i = new Intent(SplashScreenActivity.this, Home.class);
            startActivity(i);
            finish();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that some network is active, not that the server can be reached; a failed
        // fetch is handled later as a null reply.
        return activeNetworkInfo != null;
    }


    /**
     * Picks the first configured hour today whose notiMinute has not passed. Past all three, it
     * uses the current hour plus lateHourOffset.
     */
    private void scheduleFirstNotification(Context context) {
        // Read before the calendar is moved, so remainingMillis is the delay from this moment to
        // the chosen time.
        long currentTime = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // minutes of the day, so that a configured hour counts as passed from its notiMinute on
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // For example, with hours 9, 14 and 20 and minute 30, a time of 15:10 gives now = 910,
        // which passes 570 and 870 but not 1230, so the third hour, 20:30 today, is chosen.
        if (now >= AppConfig.firstNotiHour * 60 + AppConfig.notiMinute) {
            if (now >= AppConfig.secondNotiHour * 60 + AppConfig.notiMinute) {
                if (now >= AppConfig.thirdNotiHour * 60 + AppConfig.notiMinute) {
                    if ((calendar.get(Calendar.HOUR_OF_DAY) + AppConfig.lateHourOffset) > 12) {
                        Log.w("msg", "Frist Noti set " + (calendar.get(Calendar.HOUR_OF_DAY) + AppConfig.lateHourOffset - 12) + " PM- " + AppConfig.notiMinute);
                    } else {
                        Log.w("msg", "Frist Noti set " + (calendar.get(Calendar.HOUR_OF_DAY) + AppConfig.lateHourOffset) + " AM- " + AppConfig.notiMinute);
                    }
                    // Past all three slots; the calendar is lenient by default, so an hour beyond
                    // 23 rolls over into the next day.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY) + AppConfig.lateHourOffset, AppConfig.notiMinute);
                } else {
                    if (AppConfig.thirdNotiHour > 12) {
                        Log.w("msg", "Frist Noti set " + (AppConfig.thirdNotiHour - 12) + " PM- " + AppConfig.notiMinute);
                    } else {
                        Log.w("msg", "Frist Noti set " + (AppConfig.thirdNotiHour) + " AM- " + AppConfig.notiMinute);
                    }
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), AppConfig.thirdNotiHour, AppConfig.notiMinute);
                }
            } else {
                if (AppConfig.secondNotiHour > 12) {
                    Log.w("msg", "Frist Noti set " + (AppConfig.secondNotiHour - 12) + " PM- " + AppConfig.notiMinute);
                } else {
                    Log.w("msg", "Frist Noti set " + (AppConfig.secondNotiHour) + " AM- " + AppConfig.notiMinute);
                }
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), AppConfig.secondNotiHour, AppConfig.notiMinute);
            }
        } else {
            if (AppConfig.firstNotiHour > 12) {
                Log.w("msg", "Frist Noti set " + (AppConfig.firstNotiHour - 12) + " PM- " + AppConfig.notiMinute);
            } else {
                Log.w("msg", "Frist Noti set " + (AppConfig.firstNotiHour) + " AM- " + AppConfig.notiMinute);
            }
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), AppConfig.firstNotiHour, AppConfig.notiMinute);
        }
        // Calendar.set leaves the seconds and milliseconds of the current time in place, so the
        // target is only exact to the minute.
        long futureInMillis = calendar.getTimeInMillis();
        long remainingMillis = futureInMillis - currentTime;
        Log.w("msg", "remainingMillis " + remainingMillis);

        // maxval + 1 is the list size, so rand is a uniform index; the three lists are filled in
        // step, so one index addresses the same app in each.
        int maxval = AppConfig.appNames.size() - 1;
        Random r = new Random();
        int rand = r.nextInt(maxval + 1);
        // If the drawn app is already installed, a second index is drawn and used without being
        // checked again.
        if (!isAppInstalled(context, AppConfig.packageNames.get(rand))) {
            // No alarm is set unless the chosen time lies in the future.
            if (remainingMillis > 0) {
                //Schedule notification
                scheduleAlarm(buildNotification(AppConfig.appNames.get(rand), AppConfig.notiDescription, AppConfig.iconUrls.get(rand), AppConfig.packageNames.get(rand), context), remainingMillis, context);
            }
        } else {
            rand = r.nextInt(maxval + 1);

            if (remainingMillis > 0) {

                //Schedule notification
                scheduleAlarm(buildNotification(AppConfig.appNames.get(rand), AppConfig.notiDescription, AppConfig.iconUrls.get(rand), AppConfig.packageNames.get(rand), context), remainingMillis, context);
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package not on the device, which is
     * turned into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Extra keys shared between scheduleAlarm, which writes them, and FirstPushNotif, which reads
     * them.
     */
    public static String notificationIdKey = "notification-id";
    public static String notificationKey = "notification";

    /**
     * Static so the receiver chain can call it without an activity; month is zero-based, as
     * Calendar.set expects.
     */
    public static void scheduleNotificationAt(int year, int month, int date, int hour, int minute, Context context) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        long currentTime = System.currentTimeMillis();
        calendar.set(year, month, date, hour, minute);
        long futureInMillis = calendar.getTimeInMillis();
        long remainingMillis = futureInMillis - currentTime;


        // The lists are rebuilt from the first stored reply, so scheduling does not depend on what
        // the splash screen left in memory.
        AppListStorage storage = new AppListStorage(context);

        Log.w("msg", "data from storage -" + storage.getResponses().get(0));
        // A null entry becomes the text "null", which parses to a JSON null rather than an array;
        // that throws JSONException, caught below.
        String data = "" + storage.getResponses().get(0);
        try {
            AppConfig.packageNames = new ArrayList<>();
            AppConfig.appNames = new ArrayList<>();
            AppConfig.iconUrls = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                try {
                    // All three lists are read by the same index, so each entry's fields are all
                    // read before any is appended: an entry lacking one is skipped whole.
                    String pkgName = jsonObject.get("pkg_name").toString();
                    String appName = jsonObject.get("app_name").toString();
                    String iconUrl = jsonObject.get("icon_url").toString();
                    AppConfig.packageNames.add(pkgName);
                    AppConfig.appNames.add(appName);
                    AppConfig.iconUrls.add(iconUrl);

                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }


        // The same random pick as in scheduleFirstNotification, now over the lists just rebuilt
        // from storage.
        int maxval = AppConfig.appNames.size() - 1;
        Random r = new Random();
        int rand = r.nextInt(maxval + 1);
        if (!isAppInstalled(context, AppConfig.packageNames.get(rand))) {
            if (remainingMillis > 0) {
                //Schedule notification
                scheduleAlarm(buildNotification(AppConfig.appNames.get(rand), AppConfig.notiDescription, AppConfig.iconUrls.get(rand), AppConfig.packageNames.get(rand), context), remainingMillis, context);
            }
        } else {
            rand = r.nextInt(maxval + 1);

            //Schedule notification
            scheduleAlarm(buildNotification(AppConfig.appNames.get(rand), AppConfig.notiDescription, AppConfig.iconUrls.get(rand), AppConfig.packageNames.get(rand), context), remainingMillis, context);
        }
    }

    /**
     * Wraps the Notification as a Parcelable extra of a broadcast to FirstPushNotif and sets a
     * wake-up alarm remainingMillis ahead.
     */
    public static void scheduleAlarm(Notification notification, long remainingMillis, Context context) {
        Intent intent = new Intent(context, FirstPushNotif.class);
        // Masking keeps the low 28 bits of the clock, so the notification id is non-negative and
        // below 268435456, and ids taken at different times usually differ.
        int id = (int) ((System.currentTimeMillis() & 0xfffffff));
        intent.setAction("first_notif_action");
        intent.putExtra(notificationIdKey, id);
        intent.putExtra(notificationKey, notification);
        // The fixed action and request code 0 make every call match the same PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras, and set with an equal PendingIntent
        // replaces the earlier alarm, so only one alarm is pending at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed realtime counts from boot, so the alarm is not shifted by later wall-clock or
        // time-zone changes.
        long futureInMillis = SystemClock.elapsedRealtime() + remainingMillis;
        Log.w("msg", "scheduleFirstNotification " + futureInMillis);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * onPreExecute clears the lists on the main thread, doInBackground downloads on a worker
     * thread, and onPostExecute passes the string to handleResponse back on the main thread.
     */
    private class JsonFetchTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppConfig.packageNames = new ArrayList<>();
            AppConfig.appNames = new ArrayList<>();
            AppConfig.iconUrls = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] given to execute in onCreate, so the cast holds; only element
            // 0 is read.
            return fetchJson((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String)o);
        }

        /**
         * Returns the whole body with a newline after each line, or null when the URL is malformed
         * or any I/O step fails.
         */
        protected String fetchJson(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            // Will contain the raw JSON response as a string.
            String appsJsonStr = null;


            try {
                URL url = new URL(params[0]);
                Log.w("msg", "" + url);

                // An HTTP error status makes getInputStream throw, which lands in the IOException
                // branch and leaves the result null.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                // Read the input stream into a String
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }

                appsJsonStr = buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the connection and reader are released
                // either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return appsJsonStr;
        }

        /**
         * The raw response is stored before parsing so scheduleNotificationAt can rebuild the
         * lists later without a network. A failed fetch (null) is not stored.
         */
        protected void handleResponse(String response) {
            super.onPostExecute(response);
            if (response != null) {
                storage.addResponse(response);
            }
            Log.w("msg", "addContact suscess total " + storage.getResponses());
            try {
                // Cleared before parsing: a null or malformed reply makes the JSONArray
                // constructor throw before the loop, leaving all three lists empty.
                AppConfig.packageNames = new ArrayList<>();
                AppConfig.appNames = new ArrayList<>();
                AppConfig.iconUrls = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    try {
                        String pkgName = jsonObject.get("pkg_name").toString();
                        String appName = jsonObject.get("app_name").toString();
                        String iconUrl = jsonObject.get("icon_url").toString();
                        AppConfig.packageNames.add(pkgName);
                        AppConfig.appNames.add(appName);
                        AppConfig.iconUrls.add(iconUrl);

                    } catch (Exception e) {

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            // At least two entries are needed before anything is scheduled.
            if (AppConfig.packageNames.size() > 1) {
                // isFrist defaults to 1 and is set to 0 before scheduling, so this path schedules
                // at most once for this preferences file. Later alarms come only from the
                // FirstPushNotif chain.
                int first = getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE)
                        .getInt("isFrist", 1);
                Log.w("msg", "Post Execute");
                if (first == 1) {
                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE).edit();
                    editor.putInt("isFrist", 0);
                    editor.apply();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            scheduleFirstNotification(SplashScreenActivity.this);
                        }
                    };
                    // Runs on a worker thread because buildNotification blocks while the icon
                    // downloads.
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }

            // Home opens whether or not the fetch or parse succeeded.
            Intent i = new Intent(SplashScreenActivity.this, Home.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Blocks its caller until the icon download ends; the callers in this class run it on worker
     * threads.
     */
    public static Notification buildNotification(final String nName, final String nDesc, String nImgUrl, String nPkg, Context context) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        Intent opIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nPkg));
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, opIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentTitle(nName);
        notificationBuilder.setContentText(nDesc);
        notificationBuilder.setSmallIcon(R.drawable.gift);
        notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_tone));
        notificationBuilder.setAutoCancel(true);
        // Swiping the notification away sends the broadcast built by createCancelledIntent to
        // ClearedPushNotif.
        notificationBuilder.setDeleteIntent(createCancelledIntent(context));
        notificationBuilder.setContentIntent(pIntent);
        Bitmap myBitmap = null;
        try {
            // Load the large icon on a background thread and wait for the result
            myBitmap = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... v) {
                    Bitmap bitmap = null;
                    try {
                        // Load the large icon
                        bitmap = Picasso.with(context)
                                .load(nImgUrl)
                                .resize(200, 200)
                                .placeholder(R.drawable.gift)
                                .error(R.drawable.gift)
                                .get();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    return bitmap; // the loaded bitmap
                }
            }.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        Log.w("msg", "link " + nImgUrl);
        Log.w("msg", "bitmap" + myBitmap);
        // A failed download (null bitmap) falls back to the bundled gift_large image, so the
        // notification always has a large icon.
        if (myBitmap != null) {
            notificationBuilder.setLargeIcon(myBitmap);
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_large));
        }

        return notificationBuilder.getNotification();
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent and makes a new one on
     * each call.
     */
    public static PendingIntent createCancelledIntent(Context context) {
        Intent intent = new Intent(context, ClearedPushNotif.class);
        intent.setAction("notification_cancelled");

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static class ClearedPushNotif extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cancellation broadcast is matched by action and nothing further is done with it.
            if (intent.getAction().equals("notification_cancelled")) {
            }
        }
    }

    /**
     * Schedules tomorrow at the hour stored under nextNoti, first advancing the stored hour
     * through the cycle first, second, third, first.
     */
    public static void scheduleNextNotification(Context context) {

        Log.w("msg", "setNextNoti ");
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Only year, month and date are taken from this calendar; scheduleNotificationAt sets the
        // hour and minute itself.
        calendar.add(Calendar.DATE, 1);
        int nextNoti = context.getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE)
                .getInt("nextNoti", AppConfig.firstNotiHour);
        // For example, if nextNoti holds secondNotiHour, thirdNotiHour is stored and tomorrow uses
        // secondNotiHour, the value read before the update. Any value that matches neither the
        // first nor the second hour, including the third, resets the cycle to the first.
        if (nextNoti == AppConfig.firstNotiHour) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE).edit();
            editor.putInt("nextNoti", AppConfig.secondNotiHour);
            editor.apply();
        } else if (nextNoti == AppConfig.secondNotiHour) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE).edit();
            editor.putInt("nextNoti", AppConfig.thirdNotiHour);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.prefsName, MODE_PRIVATE).edit();
            editor.putInt("nextNoti", AppConfig.firstNotiHour);
            editor.apply();
        }


        Log.w("msg", "Next Noti at " + calendar.get(Calendar.DATE) + " and " + nextNoti);

        scheduleNotificationAt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nextNoti, AppConfig.notiMinute, context);

    }

    /**
     * Shows the Notification carried as a Parcelable extra, then schedules the next day off the
     * main thread, since building it waits for the icon. The daily chain continues only while each
     * alarm keeps firing.
     */
    public static class FirstPushNotif extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i("msg", "Geting frist noti");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The Notification built before scheduleAlarm arrives as a Parcelable extra; the id
            // defaults to 0 if it is missing.
            Notification notification = intent.getParcelableExtra(notificationKey);
            int id = intent.getIntExtra(notificationIdKey, 0);
            notificationManager.notify(id, notification);

            // goAsync keeps the broadcast alive after onReceive returns until result.finish runs,
            // since the thread waits on the icon download.
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scheduleNextNotification(context);
                    result.finish();
                }
            }).start();
        }
    }
}
