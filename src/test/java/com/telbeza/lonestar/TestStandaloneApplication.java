package com.telbeza.lonestar;

import android.app.Activity;
import android.os.Bundle;
import androidx.test.platform.app.InstrumentationRegistry;
import com.telbeza.lonestar.download.DownloadController;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.TestLifecycleApplication;

/**
 * The app as the tests start it (robolectric.properties): after each test, what it left running stops as when the
 * user leaves the app, so that it can't reach into the next test: its resumed screens pause (their timers and
 * posted work end) and its book download finishes.
 */
public class TestStandaloneApplication extends StandaloneApplication
        implements TestLifecycleApplication, android.app.Application.ActivityLifecycleCallbacks {
    private final List<Activity> resumed = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void afterTest(Method method) {
        for (Activity activity : new ArrayList<>(resumed)) {
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            } catch (RuntimeException ignored) {
                // a screen that can't pause any more has nothing left running
            }
        }
        try {
            Field running = DownloadController.class.getDeclaredField("running");
            running.setAccessible(true);
            for (int t = 0; t < 300 && ((AtomicBoolean) running.get(null)).get(); t++) Thread.sleep(100);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public void beforeTest(Method method) { }
    @Override public void prepareTest(Object test) { }
    @Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
    @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
    @Override public void onActivityCreated(Activity activity, Bundle state) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
