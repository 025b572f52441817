/*
 * Wraps one shared Mixpanel client behind static and instance methods that record people
 * properties and events. getInstance creates the client from the token string resource, and the
 * singleton, under the class lock. The static methods reach the client through mixpanel(), which
 * runs getInstance with the application context first. Each people update re-identifies with
 * distinctId first. The instance methods read the mixpanel field directly, so getInstance or
 * initialize must have run before them.
 */
package com.telbeza.lonestar.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.StandaloneApplication;
import com.telbeza.lonestar.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Profile id sent before every people update. It stays "anonymous" until identify stores a
     * username or, for an anonymous login, the client's existing distinct id.
     */
    private static String distinctId = "anonymous";
    private static AnalyticsManager instance = null;
    private static MixpanelAPI mixpanel;

    /**
     * The static methods reach mixpanel through mixpanel(), which creates it when no getInstance
     * ran before.
     */
    public static void initialize(Context context) {
        getInstance(context);
        mixpanel.getPeople().identify(distinctId);
        // Push registration takes the sender id from resources and relies on getInstance having
        // just created the client.
        mixpanel.getPeople().initPushHandling(context.getText(R.string.google_sender_id).toString());
    }

    public static void trackEvent(String eventName, String value) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(value);
        mixpanel().getPeople().identify(distinctId);
        // union adds the one value to the list property named eventName, skipping values the list
        // already holds.
        mixpanel.getPeople().union(eventName, jsonArray);
    }

    public static void trackEventWithArray(String eventName, JSONArray values) {
        mixpanel().getPeople().identify(distinctId);
        mixpanel.getPeople().union(eventName, values);
    }

    public static void setUserProperty(String propertyName, JSONArray values) {
        mixpanel().getPeople().identify(distinctId);
        // set replaces the whole list property, unlike the union calls above, which only add to
        // it.
        mixpanel.getPeople().set(propertyName, values);
    }

    public static synchronized AnalyticsManager getInstance(Context context) {
        // The method is already synchronized on the class, so this block takes the same lock
        // again; the client and singleton are each created at most once.
        synchronized (AnalyticsManager.class) {
            if (mixpanel == null) {
                initMixpanel(context);
            }
            if (instance == null) {
                instance = new AnalyticsManager();
            }
            return instance;
        }
    }

    public static void incrementCounter(String propertyName) {
        mixpanel().getPeople().identify(distinctId);
        // Adds 1 to the numeric people property, so 4 becomes 5.
        mixpanel.getPeople().increment(propertyName, 1.0d);
    }

    public static void incrementProperty(String propertyName) {
        incrementCounter(propertyName);
    }

    public static void setUserFlag(String flagName) {
        mixpanel().getPeople().identify(distinctId);
        mixpanel.getPeople().set(flagName, true);
    }

    private static MixpanelAPI mixpanel() {
        // Passing through getInstance makes sure the client exists even when no caller supplied a
        // context.
        getInstance(StandaloneApplication.getAppContext());
        return mixpanel;
    }

    private static void initMixpanel(Context context) {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(context, context.getText(R.string.mixpanel_live_token).toString());
        }
    }

    public static void updateProfile(JSONObject props) {
        // Super properties are attached to every event tracked later; clearing first means keys
        // missing from props no longer carry over.
        mixpanel().clearSuperProperties();
        mixpanel.registerSuperProperties(props);
    }

    public void identify(Context context, String username, JSONObject props) {
        // An "anonymous" username keeps the client's current distinct id and uses it as the
        // username. The first real username is aliased instead of identified. Later usernames are
        // identified directly. In every case the people profile is then pointed at username and
        // gets props.
        String existingDistinctId = mixpanel.getDistinctId();
        if (username.equals("anonymous")) {
            mixpanel.identify(existingDistinctId);
            username = existingDistinctId;
        } else if (!AppPreferences.isMixpanelAliased()) {
            // Link the current id to the user once, then remember that it was done
            mixpanel.alias(username, mixpanel.getDistinctId());
            AppPreferences.setMixpanelAliased(true);
        } else {
            mixpanel.identify(username);
        }
        mixpanel.getPeople().identify(username);
        mixpanel.getPeople().set(props);
        // Later static calls identify people with this value.
        distinctId = username;
    }

    public void identifyUser(Context context, String username, JSONObject props) {
        identify(context, username, props);
    }

    public void setUserName(String username) {
        mixpanel.track(username);
    }

    public void logEvent(String name) {
        mixpanel.track(name);
    }

    public void trackEventProperties(String name, JSONObject props) {
        // The two event methods below forward here.
        mixpanel.track(name, props);
    }

    public void logEventWithParams(String name, JSONObject props) {
        trackEventProperties(name, props);
    }

    public void trackEvent(String name, JSONObject props) {
        trackEventProperties(name, props);
    }


}
