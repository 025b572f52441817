/*
 * Collects the views of the topic-list screen into one object, built by bind from a view tree that
 * is either passed in or made by inflate from hierarchical_list_layout. bind looks up nine ids in
 * a fixed order and stops at the first one that is absent, throwing with its resource name. The
 * toolbar_layout view is handed to ToolbarBinding.bind, so toolbarLayout is a nested binding
 * rather than a raw View. Callers use getRoot for the container and the public fields for the
 * controls.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.hierarchical_list_layout: toolbar, search bar, the expandable topic list, its
 * empty and no-result messages, and the overlay dimmed behind the sub-topic popup.
 */
public final class HierarchicalListLayoutBinding {
  /**
   * Kept private, with getRoot as the only accessor. It is typed as RelativeLayout because bind
   * casts the root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dimOverlay;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageView searchClose;

  @NonNull
  public final LinearLayout searchLayout;

  /**
   * A nested binding, not a View: it is built by ToolbarBinding.bind from the view with id
   * toolbar_layout.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final ExpandableListView topicList;

  private HierarchicalListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dimOverlay, @NonNull TextView emptyMessage,
      @NonNull TextView noResults, @NonNull ProgressBar progressBar, @NonNull EditText searchBox,
      @NonNull ImageView searchClose, @NonNull LinearLayout searchLayout,
      @NonNull ToolbarBinding toolbarLayout, @NonNull ExpandableListView topicList) {
    this.rootView = rootView;
    this.dimOverlay = dimOverlay;
    this.emptyMessage = emptyMessage;
    this.noResults = noResults;
    this.progressBar = progressBar;
    this.searchBox = searchBox;
    this.searchClose = searchClose;
    this.searchLayout = searchLayout;
    this.toolbarLayout = toolbarLayout;
    this.topicList = topicList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HierarchicalListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If the inflater attached the view itself, it would return the parent instead of the inflated
    // root, and bind would then search the wrong tree. Passing parent with false still lets it
    // derive LayoutParams from that parent.
    View root = inflater.inflate(R.layout.hierarchical_list_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HierarchicalListLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dim_overlay;
      RelativeLayout dimOverlay = rootView.findViewById(id);
      if (dimOverlay == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = rootView.findViewById(id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.no_results;
      TextView noResults = rootView.findViewById(id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_box;
      EditText searchBox = rootView.findViewById(id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.search_close;
      ImageView searchClose = rootView.findViewById(id);
      if (searchClose == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      // Typed as a plain View because it is passed to ToolbarBinding.bind below instead of being
      // stored directly.
      id = R.id.toolbar_layout;
      View toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.topic_list;
      ExpandableListView topicList = rootView.findViewById(id);
      if (topicList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new HierarchicalListLayoutBinding((RelativeLayout) rootView, dimOverlay, emptyMessage,
          noResults, progressBar, searchBox, searchClose, searchLayout,
          ToolbarBinding.bind(toolbarLayout), topicList);
    }
    // id is the value set just before the failing lookup. For example, if search_box is absent,
    // dim_overlay through progress_bar were found and the message names search_box.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
