/*
 * Builds AlertDialogs in one-button and two-button forms, and shows one shared progress spinner.
 * Every public dialog method funnels into twoButton or oneButton; showTwoButtonDialog only
 * reorders its arguments first. The spinner lives in one static field, so consecutive showProgress
 * calls replace each other, whichever activity they come from.
 */
package com.telbeza.lonestar.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

/**
 * The two-button and one-button forms return the dialog unshown; the message forms show it.
 */
public class DialogHelper {

    /**
     * Holds the one spinner currently on screen, or null; it keeps its activity's dialog
     * referenced until the next showProgress call.
     */
    private static ProgressDialog progressDialog;

    /**
     * The internal order is positive button first; a listener left null still dismisses the dialog
     * when its button is pressed.
     */
    private static AlertDialog twoButton(Context context, String title, String message, String positiveText,
                                         OnClickListener positive, String negativeText, OnClickListener negative) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).create();
    }

    private static AlertDialog oneButton(Context context, String title, String message, String buttonText,
                                         OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).create();
    }

    private static AlertDialog message(Context context, String title, String message) {
        // The "OK" button has no listener, so pressing it only closes the dialog.
        AlertDialog dialog = oneButton(context, title, message, "OK", null);
        dialog.show();
        return dialog;
    }

    /** The negative button comes first here. */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String negativeText,
                                                  OnClickListener negative, String positiveText, OnClickListener positive) {
        // Callers pass negative then positive here, while createConfirmDialog takes positive
        // first, so swapping the two methods swaps the buttons.
        return twoButton(context, title, message, positiveText, positive, negativeText, negative);
    }

    public static AlertDialog createConfirmDialog(Context context, String title, String message, String positiveText,
                                                  OnClickListener positive, String negativeText, OnClickListener negative) {
        return twoButton(context, title, message, positiveText, positive, negativeText, negative);
    }

    public static AlertDialog createMessageDialog(Context context, String title, String message, String buttonText,
                                                  OnClickListener listener) {
        return oneButton(context, title, message, buttonText, listener);
    }

    public static AlertDialog showMessage(Context context, String title, String message) {
        return message(context, title, message);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        return message(context, title, message);
    }

    /** Shows a spinner with the message, or closes the one shown before. */
    public static void showProgress(Activity activity, String message, boolean show) {
        // Closing the previous spinner first means at most one is ever shown, and calling with
        // show false just closes it and clears the field.
        if (progressDialog != null)
            progressDialog.dismiss();
        // A null title gives a spinner with only the message.
        progressDialog = show ? ProgressDialog.show(activity, null, message) : null;
    }
}
