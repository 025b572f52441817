/*
 * Shows the splash layout full screen, then after 1500 ms either opens HomeActivity, if the EULA
 * was accepted, or shows EndUserLicenseFragment as a dialog. The dialog needs a network
 * connection; without one, an error dialog whose OK closes the app screen is shown instead. The
 * handler and runnable are fields so onDestroy can cancel the pending step if the activity goes
 * away before the delay ends.
 */
package com.telbeza.lonestar.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.binding.SplashBinding;
import com.telbeza.lonestar.fragments.EndUserLicenseFragment;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.NetworkUtils;

public class SplashActivity extends AppCompatActivity {
    private SplashBinding binding;
    private Handler handler;
    private Runnable delayedRunnable;

    private void showConnectionErrorDialog() {
        String shortName = getResources().getString(R.string.shortName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(shortName);
        builder.setMessage("Please check your internet connection and launch app again!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes both the dialog and the splash. No other screen is started, so the
                // user must relaunch.
                dialog.cancel();
                finish();
            }
        });

        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());
        // The splash-disabled flag is reset to false on every launch through this screen.
        AppPreferences.setSplashDisabled(false);

        /*
         * Keep the splash screen on for a fixed duration, then open HomeActivity
         * or the EULA dialog.
         */
        handler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                boolean eulaAccepted = AppPreferences.isEulaAccepted();
                // Go to HomeActivity once the EULA has been accepted.
                if(eulaAccepted) {
                    Intent homeIntent =
                            new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(homeIntent);
                    finish();
                } else {
                    if(NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                        FragmentTransaction ft =
                                getSupportFragmentManager().beginTransaction();
                        // Any fragment already tagged "dialog" is removed in the same transaction
                        // that shows the new one, so the EULA dialog is never stacked twice.
                        Fragment prev =
                                getSupportFragmentManager().findFragmentByTag("dialog");
                        // Adding the transaction to the back stack lets back pop the EULA dialog
                        // instead of leaving the splash.
                        ft.addToBackStack(null);
                        EndUserLicenseFragment eulaFragment =
                                new EndUserLicenseFragment();
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        eulaFragment.show(ft, "dialog");
                    } else {
                        showConnectionErrorDialog();
                    }
                }
            }
        };
        handler.postDelayed(delayedRunnable, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the callback stops the runnable from starting HomeActivity or committing a
            // fragment after the activity is destroyed.
            handler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fullscreen flag is set in onResume, so it is reapplied each time the splash comes
        // back to the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
