/*
 * Keeps one lazily built TopicRepository and reports analytics events. The first registration
 * starts a load, which finishes in a runnable posted to the main thread. That runnable stores the
 * repository and calls every connection listener and the title load listener; later registrations,
 * isConnected and getRepository read the stored field. disconnect clears that state and sets a
 * flag that makes a load still in flight discard its result. The static methods build
 * string-valued JSON properties with props and pass them to AnalyticsManager.
 */
package com.telbeza.lonestar.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.title.TitleLoadListener;
import com.telbeza.lonestar.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out the content repository: the first connect, addConnectionListener or
 * setTitleLoadListener loads it on a background thread, then the listeners are told on the main
 * thread. The static calls report analytics events through AnalyticsManager.
 */
public class AnalyticsTracker {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The background thread never touches these fields directly; it posts to mainHandler, so its
     * writes happen on the main thread.
     */
    private final List<ConnectionListener> listeners = new ArrayList<>();
    private TitleLoadListener titleLoadListener;
    private TopicRepository repository;
    /**
     * Set by the first load and never cleared, so at most one background load runs per instance,
     * however many listeners arrive while it is running.
     */
    private boolean loading;
    /**
     * Once set, a load that finishes later leaves repository null and calls no listener.
     */
    private boolean disconnected;

    public AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect(ConnectionListener listener) {
        addConnectionListener(listener);
    }

    /**
     * Once connected, a listener added later is told on the next main-loop turn.
     */
    public void addConnectionListener(final ConnectionListener listener) {
        // The listener stays in the list either way, so a listener added twice is called twice
        // when the load finishes.
        listeners.add(listener);
        if (repository != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected();
                }
            });
        } else {
            load();
        }
    }

    public void setTitleLoadListener(TitleLoadListener listener) {
        titleLoadListener = listener;
        // onLoadStarted runs at once on the caller's thread; onLoadFinished follows at once when
        // the repository is already loaded, or later on the main thread. Only the last listener
        // set is told.
        listener.onLoadStarted();
        if (repository != null) {
            listener.onLoadFinished();
        } else {
            load();
        }
    }

    public Boolean isConnected() {
        return repository != null;
    }

    public Boolean isInitialized() {
        return repository != null;
    }

    public TopicRepository getRepository() {
        return repository;
    }

    /**
     * Drops the repository and the listeners without calling them, as unbinding a service does.
     */
    public void disconnect() {
        disconnected = true;
        repository = null;
        listeners.clear();
        titleLoadListener = null;
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the repository's construction runs off the main thread, and the constructor
                // shown only keeps the application context; files are read later, on each
                // repository call.
                final TopicRepository loaded = new TopicRepository(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (disconnected) {
                            return;
                        }
                        repository = loaded;
                        // Iterates over a copy because onConnected may call addConnectionListener,
                        // which appends to listeners while this loop runs.
                        for (ConnectionListener listener : new ArrayList<>(listeners)) {
                            listener.onConnected();
                        }
                        if (titleLoadListener != null) {
                            titleLoadListener.onLoadFinished();
                        }
                    }
                });
            }
        });
        // As a daemon thread it does not keep the process from exiting while the load is pending.
        thread.setDaemon(true);
        thread.start();
    }

    // ---- analytics ----

    public static void registerUser(Context context, String userId, String email, String anonymousId) {
        // The user id is the analytics identity; anonymousId is used only when userId is null.
        AnalyticsManager.getInstance(context).identifyUser(context, userId != null ? userId : anonymousId,
                props("$email", email));
    }

    /**
     * The auth token is not sent to analytics.
     */
    public static void trackScreenEvent(Context context, String productKey, String accountId, String authToken,
                                        String deviceId, String currentEdition, ArrayList<String> productIds,
                                        String screenName, String deviceType, String deviceModel, String manufacturer) {
        JSONObject props = props("Screen Name", screenName, "Product Key", productKey, "Account Id", accountId,
                "Device Id", deviceId, "Current Edition", currentEdition, "Device Type", deviceType,
                "Device Model", deviceModel, "Manufacturer", manufacturer);
        try {
            props.put("Product Ids", new JSONArray(productIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsManager.getInstance(context).trackEvent("Viewed Screen", props);
    }

    public static void trackEvent(Context context, String name, String category, String value) {
        AnalyticsManager.getInstance(context).trackEvent(name, props("Category", category, "Value", value));
    }

    public static void trackDeviceSync(Context context) {
        AnalyticsManager.getInstance(context).trackEvent("Synced Device",
                props("Device Id", DeviceUtils.getDeviceId(context)));
    }

    public static void trackAccountSync(Context context, String accountId) {
        AnalyticsManager.getInstance(context).trackEvent("Synced Account", props("Account Id", accountId));
    }

    // Pairs of name and value.
    private static JSONObject props(String... pairs) {
        // pairs must have even length, since an odd count throws ArrayIndexOutOfBoundsException. A
        // null value removes the key in JSONObject.put, so props("Category", null, "Value", "5")
        // yields only {"Value":"5"}.
        JSONObject props = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                props.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }
}
