package unnamed;

import java.util.ArrayList;

/**
 * Settings of the promo notifications, and the promoted apps of the last fetch. The three lists
 * are read by the same index.
 */
public class AppConfig {
    public static String prefsName = "PromoPrefs";
    /** Hours of the day for the notification, in ascending order. */
    public static int firstNotiHour = 9;
    public static int secondNotiHour = 14;
    public static int thirdNotiHour = 19;
    /** Hours added to the current one when all three hours have passed today. */
    public static int lateHourOffset = 2;
    public static int notiMinute = 0;
    public static String notiDescription = "Try this app for free";
    public static ArrayList<String> packageNames = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> iconUrls = new ArrayList<String>();
}
