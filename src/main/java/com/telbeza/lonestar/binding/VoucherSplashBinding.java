/*
 * Wraps the voucher splash layout's FrameLayout root and its splash image; inflate always builds
 * the tree without a parent, then bind finds the image by id or throws NullPointerException naming
 * it.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Holds the view of R.layout.activity_voucher_splash. The root must be a FrameLayout.
 */
public final class VoucherSplashBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView splashImage;

  private VoucherSplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView splashImage) {
    this.rootView = rootView;
    this.splashImage = splashImage;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoucherSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater ignores the root's own layout_ attributes, and there is no
    // variant that attaches the root to a container.
    return bind(inflater.inflate(R.layout.activity_voucher_splash, null, false));
  }

  @NonNull
  public static VoucherSplashBinding bind(@NonNull View rootView) {
    int id = R.id.splash_image;
    ImageView splashImage = rootView.findViewById(id);
    if (splashImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast runs after the lookup, so a wrong root type shows up as ClassCastException only
    // when the image exists.
    return new VoucherSplashBinding((FrameLayout) rootView, splashImage);
  }
}
