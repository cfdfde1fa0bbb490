package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.AppListStorage;
import unnamed.wc;

/** The start job: the launcher fetches the promoted apps and opens Home, whether or not they come. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.newProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
    }

    private SplashScreenActivity startAndReachHome() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Home.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void offlineOpensHomeAtOnce() {
        assertTrue(app instanceof mApp);
        assertNotNull(wc.receivedHandler);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();

        assertEquals(Home.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the loading dots stop ticking once the screen is gone
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void noAnswerFromTheServerStillOpensHome() throws Exception {
        startAndReachHome();

        assertEquals(0, AppConfig.packageNames.size());
        assertNull(Screens.nextAlarm(0));
    }

    @Test
    public void fetchedAppsAreStoredListedAndTheFirstNotificationScheduledOncePerInstall() throws Exception {
        // the first hour is the current one and its minute has passed: the second hour is taken
        AppConfig.firstNotiHour -= 2;
        AppsServerProcess server = new AppsServerProcess(folder.getRoot(),
                "com.example.one\tOne", "com.example.two\tTwo", "com.example.three\tThree");
        try {
            startAndReachHome();
            assertEquals(Arrays.asList("com.example.one", "com.example.two", "com.example.three"),
                    AppConfig.packageNames);
            assertEquals(Arrays.asList("One", "Two", "Three"), AppConfig.appNames);
            assertEquals("https://apps.example/icons/icon.png", AppConfig.iconUrls.get(2));
            JSONArray stored = new JSONArray(new AppListStorage(app).getResponses().get(0));
            assertEquals("com.example.two", stored.getJSONObject(1).getString("pkg_name"));
            assertNotNull(Screens.nextAlarm(20000));
            assertEquals(0, prefs.getInt("isFrist", 1));

            // a later start, in a new process, schedules nothing more
            Screens.newProcess();
            startAndReachHome();
            assertEquals(3, AppConfig.packageNames.size());
            assertEquals(2, new AppListStorage(app).getResponses().size());
            assertNull(Screens.nextAlarm(2000));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tooShortAListOrNoJsonArraySchedulesNothing() throws Exception {
        AppsServerProcess server = new AppsServerProcess(folder.getRoot(), "com.example.one\tOne");
        try {
            startAndReachHome();
            assertEquals(Arrays.asList("com.example.one"), AppConfig.packageNames);

            // an answer that is no JSON array: the server's error page when it has no list
            assertTrue(new File(folder.getRoot(), "apps.tsv").delete());
            Screens.newProcess();
            startAndReachHome();
            assertEquals(0, AppConfig.packageNames.size());
        } finally {
            server.stop();
        }
        assertFalse(prefs.contains("isFrist"));
        assertNull(Screens.nextAlarm(0));
    }
}
