package com.telbeza.lonestar.data;

import android.content.Context;

import com.google.gson.Gson;
import com.telbeza.lonestar.repository.models.User;

/**
 * Reads the account JSON of the signed-in user (keys FirstName, LastName, Profession, Specialty,
 * AccCreationDate) from the "user" preference; getUser returns null while there is none.
 */
public class UserStore {

    private static final String PREFS = "user_store";

    public static User getUser(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        return new Gson().fromJson(json, User.class);
    }
}
