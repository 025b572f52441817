package com.telbeza.lonestar.data;

import android.content.Context;

import com.google.gson.Gson;
import com.telbeza.lonestar.repository.models.User;

/**
 * Keeps the account JSON of the signed-in user (keys FirstName, LastName, Profession, Specialty,
 * AccCreationDate). getUser returns null until one is saved.
 */
public class UserStore {

    private static final String PREFS = "user_store";

    public static User getUser(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        return new Gson().fromJson(json, User.class);
    }

    public static void saveUser(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", json).apply();
    }
}
