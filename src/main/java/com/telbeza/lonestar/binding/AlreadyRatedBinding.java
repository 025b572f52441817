/*
 * Wraps an inflated already_rated_app view tree so callers reach its three buttons as fields
 * instead of repeated lookups. inflate creates the tree and hands it to bind. bind looks up each
 * button by id and either builds the binding or throws, naming the first id it could not find.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Holds the buttons of R.layout.already_rated_app. The root must be a LinearLayout.
 */
public final class AlreadyRatedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLater;

  @NonNull
  public final Button btnNo;

  @NonNull
  public final Button btnYes;

  private AlreadyRatedBinding(@NonNull LinearLayout rootView, @NonNull Button btnLater,
      @NonNull Button btnNo, @NonNull Button btnYes) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnNo = btnNo;
    this.btnYes = btnYes;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlreadyRatedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build LayoutParams for the root, so layout_
    // attributes on the root element have no effect until the caller adds getRoot() to a
    // container.
    return bind(inflater.inflate(R.layout.already_rated_app, null, false));
  }

  @NonNull
  public static AlreadyRatedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnLater;
      Button btnLater = rootView.findViewById(id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btnNo;
      Button btnNo = rootView.findViewById(id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnYes;
      Button btnYes = rootView.findViewById(id);
      if (btnYes == null) {
        break missingId;
      }

      return new AlreadyRatedBinding((LinearLayout) rootView, btnLater, btnNo, btnYes);
    }
    // Java keeps label names apart from variable names, so this local can share the name missingId
    // with the label. getResourceName turns the int id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
