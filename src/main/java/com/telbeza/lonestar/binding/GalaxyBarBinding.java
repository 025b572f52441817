package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds the included R.layout.galaxy_bar of fragment_home. The galaxy button has the id galaxy,
 * which HomeActivity.openDrawer reads to open the galaxy drawer.
 */
public final class GalaxyBarBinding {
  @NonNull
  public final ImageButton galaxyButton;

  @NonNull
  public final ImageButton purchaseButton;

  private GalaxyBarBinding(@NonNull ImageButton galaxyButton, @NonNull ImageButton purchaseButton) {
    this.galaxyButton = galaxyButton;
    this.purchaseButton = purchaseButton;
  }

  @NonNull
  public static GalaxyBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.galaxy;
      ImageButton galaxyButton = rootView.findViewById(id);
      if (galaxyButton == null) {
        break missingId;
      }

      id = R.id.purchase_button;
      ImageButton purchaseButton = rootView.findViewById(id);
      if (purchaseButton == null) {
        break missingId;
      }

      return new GalaxyBarBinding(galaxyButton, purchaseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
