// Stand-in for com.facebook.appevents.AppEventsLogger (facebook-core needs an app id to run):
// only the member the app calls; it records nothing and sends nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
