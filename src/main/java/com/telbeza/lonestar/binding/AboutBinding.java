package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

public final class AboutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView imgTitleLogo;

  @NonNull
  public final ImageView titleLogoOuterCircle;

  @NonNull
  public final TextView txtCopyright;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final TextView txtViewLicense;

  /**
   * Only the root and six of these views are stored. layoutHeader, titleLogoInnerCircle,
   * titleLogoLayout, txtAppName, txtPublisherEditor, txtSkyscape and txtWaiverInformation must
   * still exist for bind to succeed, but no field exposes them.
   */
  private AboutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView imgTitleLogo, @NonNull RelativeLayout layoutHeader,
      @NonNull ImageView titleLogoInnerCircle, @NonNull RelativeLayout titleLogoLayout,
      @NonNull ImageView titleLogoOuterCircle, @NonNull TextView txtAppName,
      @NonNull TextView txtCopyright, @NonNull TextView txtPublisherEditor,
      @NonNull TextView txtSkyscape, @NonNull TextView txtVersion, @NonNull TextView txtViewLicense,
      @NonNull TextView txtWaiverInformation) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.imgTitleLogo = imgTitleLogo;
    this.titleLogoOuterCircle = titleLogoOuterCircle;
    this.txtCopyright = txtCopyright;
    this.txtVersion = txtVersion;
    this.txtViewLicense = txtViewLicense;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes parent so its layout params apply to the root, but always with attach false. With
    // true, inflate would return the parent instead of the inflated root, and bind would search
    // and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // When attachToParent is true, parent must be non-null. The root is added only after inflation
    // has finished.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed lookup skip the return and jump to the shared error path
    // while id still holds the id that failed.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.img_title_logo;
      ImageView imgTitleLogo = rootView.findViewById(id);
      if (imgTitleLogo == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = rootView.findViewById(id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.title_logo_inner_circle;
      ImageView titleLogoInnerCircle = rootView.findViewById(id);
      if (titleLogoInnerCircle == null) {
        break missingId;
      }

      id = R.id.title_logo_layout;
      RelativeLayout titleLogoLayout = rootView.findViewById(id);
      if (titleLogoLayout == null) {
        break missingId;
      }

      id = R.id.title_logo_outer_circle;
      ImageView titleLogoOuterCircle = rootView.findViewById(id);
      if (titleLogoOuterCircle == null) {
        break missingId;
      }

      id = R.id.txt_app_name;
      TextView txtAppName = rootView.findViewById(id);
      if (txtAppName == null) {
        break missingId;
      }

      id = R.id.txt_copyright;
      TextView txtCopyright = rootView.findViewById(id);
      if (txtCopyright == null) {
        break missingId;
      }

      id = R.id.txt_publisher_editor;
      TextView txtPublisherEditor = rootView.findViewById(id);
      if (txtPublisherEditor == null) {
        break missingId;
      }

      id = R.id.txt_skyscape;
      TextView txtSkyscape = rootView.findViewById(id);
      if (txtSkyscape == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.txt_view_license;
      TextView txtViewLicense = rootView.findViewById(id);
      if (txtViewLicense == null) {
        break missingId;
      }

      id = R.id.txt_waiver_information;
      TextView txtWaiverInformation = rootView.findViewById(id);
      if (txtWaiverInformation == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, so a tree whose root is another view type throws
      // ClassCastException instead of the missing-view error.
      return new AboutBinding((RelativeLayout) rootView, btnClose, imgTitleLogo, layoutHeader,
          titleLogoInnerCircle, titleLogoLayout, titleLogoOuterCircle, txtAppName, txtCopyright,
          txtPublisherEditor, txtSkyscape, txtVersion, txtViewLicense, txtWaiverInformation);
    }
    // getResourceName turns the integer id into its full resource name. For example, a missing
    // txt_version gives a name ending in id/txt_version, which is appended to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
