/*
 * Turns an index_popup view tree into a binding with four fields: author, edition and version
 * text, and a close image. Both inflate overloads end in bind, the shorter one inflating with no
 * parent. bind checks author_text, close_image, edition_text and version_text in that order and
 * throws, naming the first absent id; otherwise it casts the root to LinearLayout.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.index_popup, the book details popup of HomeFragment (edition, authors, version).
 */
public final class IndexPopupBinding {
  /**
   * Returned by getRoot; this is the view to hand to whatever displays the popup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView editionText;

  @NonNull
  public final TextView versionText;

  private IndexPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView authorText,
      @NonNull ImageView closeImage, @NonNull TextView editionText,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.closeImage = closeImage;
    this.editionText = editionText;
    this.versionText = versionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IndexPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent is allowed only because attachToParent is false: the three-argument form
    // dereferences parent only when attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndexPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.index_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndexPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.author_text;
      TextView authorText = rootView.findViewById(id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.close_image;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.edition_text;
      TextView editionText = rootView.findViewById(id);
      if (editionText == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new IndexPopupBinding((LinearLayout) rootView, authorText, closeImage, editionText,
          versionText);
    }
    // Java keeps label names apart from variable names, so this local can share the name missingId
    // with the label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
