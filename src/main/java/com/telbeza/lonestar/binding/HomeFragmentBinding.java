/*
 * Gives typed access to the home screen: eight direct views plus two nested bindings for the
 * included bottom bar and galaxy bar. inflate builds the tree from fragment_home and passes its
 * root to bind. bind looks up each id in order, wraps the two include roots with
 * BottomBarBinding.bind and GalaxyBarBinding.bind as soon as each is found, and throws a
 * NullPointerException naming the first missing id. The fields are final and set once in the
 * private constructor, so a binding reflects one view tree for its whole life.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.fragment_home (HomeFragment), whose root must be a RelativeLayout. The bottom bar
 * and the galaxy bar are included layouts with ids bottom_bar and toolbar.
 */
public final class HomeFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding from the view with id bottom_bar, giving direct access to its three image
   * buttons.
   */
  @NonNull
  public final BottomBarBinding bottomBar;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final RelativeLayout dimLayout;

  @NonNull
  public final Button historyButton;

  @NonNull
  public final RecyclerView indexList;

  @NonNull
  public final TextView indexLoadingText;

  @NonNull
  public final CardView medbeatsCard;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  /**
   * Named toolbar after the include's id, but holds a GalaxyBarBinding built from that view.
   */
  @NonNull
  public final GalaxyBarBinding toolbar;

  private HomeFragmentBinding(@NonNull RelativeLayout rootView, @NonNull BottomBarBinding bottomBar,
      @NonNull ImageView coverImage, @NonNull RelativeLayout dimLayout,
      @NonNull Button historyButton, @NonNull RecyclerView indexList,
      @NonNull TextView indexLoadingText, @NonNull CardView medbeatsCard,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText,
      @NonNull GalaxyBarBinding toolbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.coverImage = coverImage;
    this.dimLayout = dimLayout;
    this.historyButton = historyButton;
    this.indexList = indexList;
    this.indexLoadingText = indexLoadingText;
    this.medbeatsCard = medbeatsCard;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here means the inflater returns the inflated root rather than the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      View bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }
      // Bound right away, before the other lookups. A missing child inside the bottom bar makes
      // BottomBarBinding.bind throw, naming index_button, navigation_forward or notes_button, even
      // if later ids here are also absent.
      BottomBarBinding bottomBarBinding = BottomBarBinding.bind(bottomBar);

      id = R.id.cover_image;
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.dim_layout;
      RelativeLayout dimLayout = rootView.findViewById(id);
      if (dimLayout == null) {
        break missingId;
      }

      id = R.id.history_button;
      Button historyButton = rootView.findViewById(id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.index_list;
      RecyclerView indexList = rootView.findViewById(id);
      if (indexList == null) {
        break missingId;
      }

      id = R.id.index_loading_text;
      TextView indexLoadingText = rootView.findViewById(id);
      if (indexLoadingText == null) {
        break missingId;
      }

      id = R.id.medbeats_card;
      CardView medbeatsCard = rootView.findViewById(id);
      if (medbeatsCard == null) {
        break missingId;
      }

      // progress_bar is the same id name that HierarchicalListLayoutBinding looks up. Each bind
      // searches only its own tree, so the two do not collide.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = rootView.findViewById(id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Same early binding as the bottom bar: a missing galaxy or purchase_button inside the
      // include throws from GalaxyBarBinding.bind.
      GalaxyBarBinding toolbarBinding = GalaxyBarBinding.bind(toolbar);

      return new HomeFragmentBinding((RelativeLayout) rootView, bottomBarBinding, coverImage,
          dimLayout, historyButton, indexList, indexLoadingText, medbeatsCard, progressBar,
          statusText, toolbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
