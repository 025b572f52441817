package com.telbeza.lonestar.purchase;

import static com.telbeza.lonestar.AppTestSupport.pass;
import static com.telbeza.lonestar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the purchase and account tests read off the screen, and the host's part of a screen's result. */
final class Shown {

    private Shown() {}

    /** The texts of the dialog on top, or "" when none is showing. */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static NavigationView drawer(HomeActivity home) {
        return home.findViewById(R.id.settings_drawer_layout);
    }

    /** The drawer's user line and its sign-in item's title. */
    static String drawerState(HomeActivity home) {
        NavigationView nav = drawer(home);
        TextView user = nav.getHeaderView(0).findViewById(R.id.txt_user);
        return user.getText() + " | " + nav.getMenu().findItem(R.id.action_signinout).getTitle();
    }

    static LoginActivity openSignIn(HomeActivity home) {
        drawer(home).getMenu().performIdentifierAction(R.id.action_signinout, 0);
        return waitFor(LoginActivity.class, 2000);
    }

    /** Types, taps, and waits for the answer: the screen closes or a new dialog shows. */
    static void tap(LoginActivity login, String email, String password, int button) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(button).performClick();
        for (int t = 0; t < 250 && !login.isFinishing() && ShadowDialog.getLatestDialog() == before; t++) pass(100);
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        pass(1000);
    }
}
