// Stand-in for com.mixpanel.android.mpmetrics.MixpanelAPI (mixpanel-android is not served here):
// only the members the app calls, plus getters a test can read. It keeps the distinct id, aliases,
// super properties, people properties and tracked events in memory and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();
    private String distinctId = UUID.randomUUID().toString();
    private final Map<String, String> aliases = new HashMap<>();
    private JSONObject superProperties = new JSONObject();
    private final List<Event> trackedEvents = new ArrayList<>();
    private final People people = new People();

    /** One tracked event: its name and the properties sent with it. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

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

    /** Keeps alias -> original; the alias becomes the distinct id, as for the real client. */
    public void alias(String alias, String original) {
        aliases.put(alias, original == null ? distinctId : original);
        distinctId = alias;
    }

    public Map<String, String> getAliases() {
        return aliases;
    }

    public void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        // The stored event holds only the given properties. The library's `track` also adds the
        // registered super properties and its own default properties to each event.
        trackedEvents.add(new Event(eventName, properties == null ? new JSONObject() : properties));
    }

    public List<Event> getTrackedEvents() {
        return trackedEvents;
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** The people profile: its distinct id, properties and push sender id. */
    public static class People {
        private String distinctId;
        private String pushSenderId;
        private final JSONObject properties = new JSONObject();

        public void identify(String distinctId) {
            this.distinctId = distinctId;
        }

        public String getDistinctId() {
            return distinctId;
        }

        public void initPushHandling(String senderId) {
            // Only stores the sender id, while the library's method also registers the device for
            // push messages.
            pushSenderId = senderId;
        }

        public String getPushSenderId() {
            return pushSenderId;
        }

        public void set(JSONObject props) {
            copy(props, properties);
        }

        public void set(String name, Object value) {
            try {
                properties.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void increment(String name, double increment) {
            set(name, properties.optDouble(name, 0) + increment);
        }

        /** Adds the values not yet in the list property. */
        public void union(String name, JSONArray values) {
            JSONArray list = properties.optJSONArray(name);
            if (list == null) list = new JSONArray();
            for (int i = 0; i < values.length(); i++) {
                boolean present = false;
                for (int j = 0; j < list.length(); j++) present |= String.valueOf(list.opt(j)).equals(String.valueOf(values.opt(i)));
                if (!present) list.put(values.opt(i));
            }
            set(name, list);
        }

        public JSONObject getProperties() {
            return properties;
        }
    }
}
