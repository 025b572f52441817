package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds the included R.layout.bottom_bar of fragment_home. The menu button has the id
 * navigation_forward, which HomeActivity.openDrawer reads to open the settings drawer.
 */
public final class BottomBarBinding {
  @NonNull
  public final ImageButton indexButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageButton notesButton;

  private BottomBarBinding(@NonNull ImageButton indexButton, @NonNull ImageButton menuButton,
      @NonNull ImageButton notesButton) {
    this.indexButton = indexButton;
    this.menuButton = menuButton;
    this.notesButton = notesButton;
  }

  @NonNull
  public static BottomBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.index_button;
      ImageButton indexButton = rootView.findViewById(id);
      if (indexButton == null) {
        break missingId;
      }

      id = R.id.navigation_forward;
      ImageButton menuButton = rootView.findViewById(id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.notes_button;
      ImageButton notesButton = rootView.findViewById(id);
      if (notesButton == null) {
        break missingId;
      }

      return new BottomBarBinding(indexButton, menuButton, notesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
