/*
 * Wraps the account-link layout's root view without looking up any child, so bind only checks the
 * view for null and casts it, and inflate differs from the other bindings only in the layout it
 * inflates.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

import java.util.Objects;

/**
 * Holds the root of R.layout.activity_skyscape_account_link; callers read no other view. The
 * layout root must be a LinearLayout, or bind throws ClassCastException.
 */
public final class SkyscapeAccountLinkBinding {
  @NonNull
  private final LinearLayout rootView;

  private SkyscapeAccountLinkBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SkyscapeAccountLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SkyscapeAccountLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater size the root from it even when attachToParent is
    // false; asking to attach with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_skyscape_account_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SkyscapeAccountLinkBinding bind(@NonNull View rootView) {
    // A null view fails here, with the message rootView, before the cast is reached.
    Objects.requireNonNull(rootView, "rootView");
    return new SkyscapeAccountLinkBinding((LinearLayout) rootView);
  }
}
