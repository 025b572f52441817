package com.telbeza.lonestar.analytics;

import org.json.JSONObject;

import java.util.Map;

public class AnalyticsPayload {

    public static JSONObject fromMap(Map<String, String> map) {
        return new JSONObject(map);
    }
}
