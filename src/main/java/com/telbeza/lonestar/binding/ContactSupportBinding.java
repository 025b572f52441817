/*
 * Inflates or wraps the contact-support layout (R.layout.activity_contact_support). It looks up
 * the email body field, FAQ button, screenshot card and grid, a text view, an optional toolbar and
 * the upload button, and exposes all of them except the text view as fields. inflate builds the
 * tree and hands it to bind. bind throws a NullPointerException naming the first required id it
 * cannot find, except for the toolbar, whose absence only leaves the toolbar field null.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telbeza.Lonestar.pcgastro.R;

public final class ContactSupportBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText emailBodyText;

  @NonNull
  public final Button faqButton;

  @NonNull
  public final CardView screenshotLayout;

  @NonNull
  public final GridView screenshotsGrid;

  /**
   * Null when the layout has no view with id toolbar, so callers must check it before use.
   */
  @Nullable
  public final ToolbarBinding toolbar;

  @NonNull
  public final FloatingActionButton uploadScreenshots;

  private ContactSupportBinding(@NonNull LinearLayout rootView,
      @NonNull EditText emailBodyTextView, @NonNull Button faqButton,
      @NonNull CardView screenshotLayout, @NonNull GridView screenshotsGrid,
      @NonNull TextView textView, @Nullable ToolbarBinding toolbar,
      @NonNull FloatingActionButton uploadScreenshots) {
    this.rootView = rootView;
    this.emailBodyText = emailBodyTextView;
    this.faqButton = faqButton;
    this.screenshotLayout = screenshotLayout;
    this.screenshotsGrid = screenshotsGrid;
    this.toolbar = toolbar;
    this.uploadScreenshots = uploadScreenshots;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the inflated root, not the parent, is returned and passed to
    // bind; a given parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.email_body_text;
      EditText emailBodyText = rootView.findViewById(id);
      if (emailBodyText == null) {
        break missingId;
      }

      id = R.id.faq_button;
      Button faqButton = rootView.findViewById(id);
      if (faqButton == null) {
        break missingId;
      }

      id = R.id.screenshot_layout;
      CardView screenshotLayout = rootView.findViewById(id);
      if (screenshotLayout == null) {
        break missingId;
      }

      id = R.id.screenshots_grid;
      GridView screenshotsGrid = rootView.findViewById(id);
      if (screenshotsGrid == null) {
        break missingId;
      }

      // textView is required even though no field keeps it, so removing it from the layout makes
      // bind throw.
      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // id is updated here, but a missing toolbar never breaks out of the block, so the error path
      // cannot report this id.
      id = R.id.toolbar;
      ToolbarBinding toolbar;
      View toolbarView = rootView.findViewById(id);
      if (toolbarView != null) {
        // ToolbarBinding.bind casts the found view to Toolbar, so a view with this id but another
        // type throws ClassCastException.
        toolbar = ToolbarBinding.bind(toolbarView);
      } else {
        toolbar = null;
      }

      id = R.id.upload_screenshots;
      FloatingActionButton uploadScreenshots = rootView.findViewById(id);
      if (uploadScreenshots == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new ContactSupportBinding((LinearLayout) rootView, emailBodyText, faqButton,
          screenshotLayout, screenshotsGrid, textView, toolbar, uploadScreenshots);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
