/*
 * Gives typed access to the splash layout's two buttons and its WebView. inflate builds the tree
 * and hands it to bind, which finds each view by id under the root and wraps them with the root.
 * If a view is missing, bind throws NullPointerException naming the first id it could not find.
 * All three views are required, and the one-argument inflate builds the tree with no parent.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Holds the views of R.layout.splash, the layout of both SplashActivity and SplashDialogFragment.
 * The root must be a LinearLayout.
 */
public final class SplashBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button dontShowButton;

  @NonNull
  public final WebView webView;

  private SplashBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull Button dontShowButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.dontShowButton = dontShowButton;
    this.webView = webView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false lets the inflater apply the parent's layout params to the
    // root; the root is added below only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.close_button;
      Button closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dont_show_button;
      Button dontShowButton = rootView.findViewById(id);
      if (dontShowButton == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new SplashBinding((LinearLayout) rootView, closeButton, dontShowButton, webView);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message names the
    // layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
