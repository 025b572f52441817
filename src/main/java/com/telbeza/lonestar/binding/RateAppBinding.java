/*
 * Inflates or wraps the rate-app layout (R.layout.rate_app) and checks for its seven required
 * views, exposing the three buttons and the close image to callers. inflate hands the new tree to
 * bind, which looks up the ids in order and throws a NullPointerException naming the first one
 * absent. On success, the root is cast to ConstraintLayout and stored with the four views.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.pcgastro.R;

public final class RateAppBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAlreadyRated;

  @NonNull
  public final Button btnRateNow;

  @NonNull
  public final Button btnShareFeedback;

  @NonNull
  public final ImageView imageClose;

  /**
   * imageView3, textView3 and textView4 must be present for bind to succeed, but no field keeps
   * them.
   */
  private RateAppBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAlreadyRated,
      @NonNull Button btnRateNow, @NonNull Button btnShareFeedback, @NonNull ImageView imageClose,
      @NonNull ImageView imageView3, @NonNull TextView textView3, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.btnAlreadyRated = btnAlreadyRated;
    this.btnRateNow = btnRateNow;
    this.btnShareFeedback = btnShareFeedback;
    this.imageClose = imageClose;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root that bind expects,
    // not the parent.
    View root = inflater.inflate(R.layout.rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateAppBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnAlreadyRated;
      Button btnAlreadyRated = rootView.findViewById(id);
      if (btnAlreadyRated == null) {
        break missingId;
      }

      id = R.id.btnRateNow;
      Button btnRateNow = rootView.findViewById(id);
      if (btnRateNow == null) {
        break missingId;
      }

      // The field btnShareFeedback is looked up under the id btnShareFeeback. The two spellings
      // differ, so a layout edit must keep this exact id name or bind throws at this lookup.
      id = R.id.btnShareFeeback;
      Button btnShareFeedback = rootView.findViewById(id);
      if (btnShareFeedback == null) {
        break missingId;
      }

      id = R.id.imageClose;
      ImageView imageClose = rootView.findViewById(id);
      if (imageClose == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = rootView.findViewById(id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new RateAppBinding((ConstraintLayout) rootView, btnAlreadyRated, btnRateNow,
          btnShareFeedback, imageClose, imageView3, textView3, textView4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
