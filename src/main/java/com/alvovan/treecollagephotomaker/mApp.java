/*
 * Application setup: installs MultiDex, then registers a PlayStoreCallback with the object from
 * wc.a and calls a() on the result. When the callback is handed a vt, it strips the Play Store
 * details prefix from app.d.i to get a package name. If that package is installed, it cancels the
 * notification whose id is app.c.
 */
package com.alvovan.treecollagephotomaker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import unnamed.vt;
import unnamed.wc;

public class mApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        wc api = wc.a(this);
        api.a(new PlayStoreCallback()).a();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    class PlayStoreCallback implements wc.g {
        private PlayStoreCallback() {}

        @Override
        public void a(vt app) {
            // Removing the details-page prefix leaves the id part of the link, which is checked as
            // a package name.
            if(isAppInstalled(mApp.this,app.d.i.replace("https://play.google.com/store/apps/details?id=",""))) {
                cancelNotification(mApp. this, app.c);
            }
        }

    }
    public static void cancelNotification(Context ctx, int notifyId) {

        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with no matching notification shown has no effect.
        nMgr.cancel(notifyId);

    }
}
