// Stand-in for com.mixpanel.android.mpmetrics.MixpanelAPI (mixpanel-android is not served here):
// only the members the app calls. It keeps the distinct id, one instance per token, and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();
    private String distinctId = UUID.randomUUID().toString();
    private final People people = new People();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            instances.put(token, api);
        }
        return api;
    }

    public People getPeople() {
        return people;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    /** The alias becomes the distinct id, as for the real client. */
    public void alias(String alias, String original) {
        distinctId = alias;
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void clearSuperProperties() {
    }

    public void track(String eventName) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    /** The people profile. */
    public static class People {
        public void identify(String distinctId) {
        }

        public void initPushHandling(String senderId) {
        }

        public void set(JSONObject props) {
        }

        public void set(String name, Object value) {
        }

        public void increment(String name, double increment) {
        }

        public void union(String name, JSONArray values) {
        }
    }
}
