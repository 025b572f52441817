package com.telbeza.lonestar.analytics;

import android.content.Context;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.util.AppPreferences;

import g.d.a.f.o;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    private static String distinctId = "anonymous";
    private static AnalyticsManager instance = null;
    private static o mixpanel;

    /**
     * Every static method here uses mixpanel without a null check, and only getInstance creates
     * it, so getInstance must run first.
     */
    public static void initialize(Context context) {
        mixpanel.C().d(distinctId);
        mixpanel.C().h(context.getText(R.string.google_sender_id).toString());
    }

    /**
     * The single value is wrapped in a one-element array so it goes through the same call as
     * trackEventWithArray.
     */
    public static void trackEvent(String eventName, String str) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(str);
        // distinctId is applied again before each event, so events follow the most recent identify
        // call.
        mixpanel.C().d(distinctId);
        mixpanel.C().l(eventName, jsonArray);
    }

    public static void trackEventWithArray(String eventName, JSONArray eventNames) {
        mixpanel.C().d(distinctId);
        mixpanel.C().l(eventName, eventNames);
    }

    /**
     * The static synchronized method and the inner block lock the same class object, so the inner
     * lock is reentrant.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        AnalyticsManager analyticsManager;
        synchronized (AnalyticsManager.class) {
            if (mixpanel == null) {
                initMixpanel(context);
            }
            if (instance == null) {
                instance = new AnalyticsManager();
            }
            analyticsManager = instance;
        }
        return analyticsManager;
    }

    public static void incrementCounter(String propertyName) {
        mixpanel.C().d(distinctId);
        mixpanel.C().k(propertyName, 1.0d);
    }

    private static void initMixpanel(Context context) {
        if (mixpanel == null) {
            // This is reached only while mixpanel is null, so one instance serves the whole
            // process.
            mixpanel = o.A(context, context.getText(R.string.mixpanel_live_token).toString());
        }
    }

    public static void updateProfile(JSONObject props) {
        mixpanel.q();
        mixpanel.O(props);
    }

    /**
     * username must not be null. "anonymous" is replaced by the existing id, and distinctId keeps
     * whichever id was chosen.
     */
    public void identify(Context context, String username, JSONObject props) {
        String existingDistinctId = mixpanel.z();
        if (username.equals("anonymous")) {
            mixpanel.F(existingDistinctId);
            username = existingDistinctId;
        } else if (!AppPreferences.w()) {
            // Link the current id to the user once, then remember that it was done
            mixpanel.n(username, mixpanel.z());
            AppPreferences.J(Boolean.valueOf(true));
        } else {
            mixpanel.F(username);
        }
        mixpanel.C().d(username);
        mixpanel.C().m(props);
        distinctId = username;
    }

    public void setUserName(String username) {
        mixpanel.R(username);
    }

    public void trackEventProperties(String name, JSONObject props) {
        mixpanel.S(name, props);
    }


}
