/*
 * Shows the image file named by "splash_image" for "splash_duration" milliseconds (default 1500),
 * then brings HomeActivity to the front and finishes. The timer is posted in onStart and removed
 * in onStop, so leaving and returning starts the full duration again. Back jumps to HomeActivity
 * at once and cancels the pending step.
 */
package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.telbeza.lonestar.binding.VoucherSplashBinding;

import java.io.File;

public class VoucherSplashActivity extends BaseActivity {
    private VoucherSplashBinding binding;
    private Handler handler;
    private Runnable delayedRunnable;
    private String splashImage;
    private long splashDuration;

    @Override
    public void onBackPressed() {
        Intent intentHA=new Intent(this,HomeActivity.class);
        intentHA.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HomeActivity forward instead of
        // creating a new one.
        startActivityIfNeeded(intentHA,0);
        super.onBackPressed();
        // Cancelling after back keeps the runnable from starting HomeActivity a second time.
        if (handler != null) {
            handler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        binding = VoucherSplashBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        splashImage = getIntent().getStringExtra("splash_image");
        splashDuration = getIntent().getLongExtra("splash_duration",1500);

        ImageView splash = binding.splashImage;
        // The "splash_image" extra must be present, because new File(null) throws
        // NullPointerException. A path with no file just leaves the layout's own image.
        File splashFile = new File(splashImage);
        if (splashFile.exists()) {
            Bitmap splashBitmap = BitmapFactory.decodeFile(splashImage);
            splash.setImageBitmap(splashBitmap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                Intent startHAIntent =
                        new Intent(VoucherSplashActivity.this,HomeActivity.class);
                startHAIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(startHAIntent, 0);
                finish();
            }
        };
        handler.postDelayed(delayedRunnable, splashDuration);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The next start posts the transition again.
        handler.removeCallbacks(delayedRunnable);
    }
}
