/*
 * Gives typed access to the notes screen: a list, a bottom navigation bar, four empty-state views
 * and a nested toolbar binding. bind checks seven ids in order, turns the toolbarLayout view into
 * a ToolbarBinding once it is found, and throws a NullPointerException with the resource name of
 * the first id it cannot find. inflate creates the tree from notes_list and relies on bind for the
 * checks, so both entry points fail the same way on a layout that lacks one of these ids.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds notes_list: the included toolbar, the list, the four empty-state views and the bottom
 * navigation that picks favourites, notes or audio notes.
 */
public final class NotesListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Typed as a plain View, so any kind of widget with the emptyAction id satisfies bind.
   */
  @NonNull
  public final View emptyAction;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Nested binding wrapping the included toolbar, built by ToolbarBinding.bind rather than stored
   * as a View.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  private NotesListBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull View emptyAction,
      @NonNull ImageView emptyIcon, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull RecyclerView recyclerView, @NonNull ToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.emptyAction = emptyAction;
    this.emptyIcon = emptyIcon;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.recyclerView = recyclerView;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the return value as the new root, not the parent,
    // so bind searches the notes_list tree.
    View root = inflater.inflate(R.layout.notes_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListBinding bind(@NonNull View rootView) {
    // Set before each lookup; after a break it is the id that findViewById failed to resolve, and
    // it is used for the exception message.
    int id;
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.emptyAction;
      View emptyAction = rootView.findViewById(id);
      if (emptyAction == null) {
        break missingId;
      }

      id = R.id.emptyIcon;
      ImageView emptyIcon = rootView.findViewById(id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.emptySubtitle;
      TextView emptySubtitle = rootView.findViewById(id);
      if (emptySubtitle == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      TextView emptyTitle = rootView.findViewById(id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The include's id replaces the id of the toolbar layout's root, which is the Toolbar.
      id = R.id.toolbarLayout;
      View toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // Called before the root cast below, so ToolbarBinding.bind runs even when the root later
      // fails the LinearLayout cast.
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      // The cast requires the root to be a LinearLayout, the type getRoot returns.
      return new NotesListBinding((LinearLayout) rootView, bottomNavigation, emptyAction,
          emptyIcon, emptySubtitle, emptyTitle, recyclerView, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
