/*
 * Gives typed access to the end-user license screen: two buttons, the WebView that shows the
 * license and a progress bar. inflate builds the tree from the layout and then calls bind, so both
 * entry points check the same four ids in the same order. The first id not found aborts with a
 * NullPointerException naming it. The root is cast to RelativeLayout only after every child is
 * found.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Holds the views of R.layout.fragment_end_user_license. The root must be a RelativeLayout.
 */
public final class EndUserLicenseBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnDecline;

  @NonNull
  public final WebView licenseBody;

  @NonNull
  public final ProgressBar loadingLicense;

  private EndUserLicenseBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnDecline, @NonNull WebView licenseBody,
      @NonNull ProgressBar loadingLicense) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.licenseBody = licenseBody;
    this.loadingLicense = loadingLicense;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndUserLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching, so the inflater can build LayoutParams suited
    // to it. Attaching is left to addView below, so the inflater returns the inflated root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_end_user_license, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndUserLicenseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_accept;
      Button btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      Button btnDecline = rootView.findViewById(id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.license_body;
      WebView licenseBody = rootView.findViewById(id);
      if (licenseBody == null) {
        break missingId;
      }

      id = R.id.loading_license;
      ProgressBar loadingLicense = rootView.findViewById(id);
      if (loadingLicense == null) {
        break missingId;
      }

      return new EndUserLicenseBinding((RelativeLayout) rootView, btnAccept, btnDecline,
          licenseBody, loadingLicense);
    }
    // Reached only through break, with id still holding the id whose lookup returned null. For
    // example, if both buttons exist but the WebView does not, the message names
    // R.id.license_body.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
