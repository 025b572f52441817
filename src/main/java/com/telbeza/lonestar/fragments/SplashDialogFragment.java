package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telbeza.lonestar.binding.SplashBinding;
import com.telbeza.lonestar.utils.AppPreferences;

/**
 * Shows the HTML passed as "SplashData". It can close itself after "web_view_auto_hide_duration"
 * seconds.
 */
public class SplashDialogFragment extends androidx.fragment.app.c {
    private SplashBinding binding;

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        A1(false);
    }

    @Override
    public void s0() {
        h().recreate();
        v1();
        super.s0();
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SplashBinding.inflate(inflater, container, false);
        final View v = binding.getRoot();
        Context context = h().getApplicationContext();

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       v1();
                                                   }
                                               }
        );

        binding.dontShowButton.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          // Only this button records the splash as shown;
                                                          // Close leaves the preference unchanged.
                                                          AppPreferences.setSplashShown(true);
                                                          v1();
                                                      }
                                                  }
        );

        Bundle bundle = m();
        if (bundle != null) {
            String splashData = bundle.getString("SplashData");
            // Bundle.getInt returns 0 when the key is missing, and 0 means no auto-close.
            int delayInsecond = bundle.getInt("web_view_auto_hide_duration");
            binding.webView.loadData(splashData, "text/html", "UTF-8");

            if (delayInsecond != 0) {
                // The timer is scheduled only if x1().isShowing() is true at this point; otherwise
                // the dialog stays until a button is pressed.
                if (x1().isShowing()) {

                    final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            v1();
                        }
                    };

                    Handler mhandler = new Handler();
                    // Converts seconds to milliseconds, so 5 becomes 5000 ms. The no-argument
                    // Handler uses the calling thread's Looper.
                    mhandler.postDelayed(mRunnable, delayInsecond * 1000);//second * 1000
                }
            }
        }
        return v;
    }

    @Override
    public void j0() {
        super.j0();
        binding = null;
    }

    @Override
    public Dialog z1(Bundle savedInstanceState) {
        Dialog dialog = super.z1(savedInstanceState);
        // prevent the window from showing space for the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
