/*
 * Shows HTML passed in the arguments in a web-view dialog that the back button or an outside touch
 * cannot close. It has a close button and a "don't show" button that sets the splash-disabled
 * preference before closing. When "web_view_auto_hide_duration" is non-zero, a timer closes the
 * dialog after that many seconds if it is still showing. Any pause of the fragment recreates the
 * host activity and dismisses the dialog.
 */
package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telbeza.lonestar.binding.SplashBinding;
import com.telbeza.lonestar.utils.AppPreferences;

public class SplashDialogFragment extends androidx.fragment.app.DialogFragment {
    private SplashBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onPause() {
        // The activity is recreated on every pause, including when the user simply leaves the app
        // while the splash is up. Then the dialog is dismissed and super.onPause runs last.
        getActivity().recreate();
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SplashBinding.inflate(inflater, container, false);
        final View v = binding.getRoot();

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       dismiss();
                                                   }
                                               }
        );

        binding.dontShowButton.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          // The preference is written before the dialog
                                                          // closes. This class does not read it back.
                                                          AppPreferences.setSplashDisabled(true);
                                                          dismiss();
                                                      }
                                                  }
        );

        Bundle bundle = getArguments();
        if (bundle != null) {
            String splashData = bundle.getString("SplashData");
            // Bundle.getInt returns 0 for a missing key, so no auto-close timer is posted in that
            // case.
            int delaySeconds = bundle.getInt("web_view_auto_hide_duration");
            binding.webView.loadData(splashData, "text/html", "UTF-8");

            if (delaySeconds != 0) {
                // The view is built before the dialog shows, so the timer is always posted; it
                // closes the dialog only if that is still showing when it fires.
                final Runnable autoDismiss = new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null && getDialog().isShowing()) {
                            dismiss();
                        }
                    }
                };

                // The Handler is bound to the looper of the thread running onCreateView, so the
                // dismiss check runs on the main thread.
                Handler handler = new Handler();
                // The delay is in milliseconds, so 5 seconds becomes 5000. The product is computed
                // as an int before it widens to the long parameter.
                handler.postDelayed(autoDismiss, delaySeconds * 1000);//second * 1000
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // prevent the window from showing space for the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
