/*
 * Gives typed access to the views of the index-selection layout. inflate builds the view tree and
 * passes it to bind, which looks up the index list and the included toolbar by id and wraps them
 * with the LinearLayout root. If it cannot find an id, bind throws NullPointerException naming the
 * first one missing. The include's root is handed on to ToolbarBinding.bind, so that layout's own
 * views are checked in the same call.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.activity_select_index: the included toolbar and the list of indices.
 */
public final class SelectIndexBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView indexRecyclerView;

  @NonNull
  public final ToolbarBinding toolbarInclude;

  private SelectIndexBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView indexRecyclerView, @NonNull ToolbarBinding toolbarInclude) {
    this.rootView = rootView;
    this.indexRecyclerView = indexRecyclerView;
    this.toolbarInclude = toolbarInclude;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params from it;
    // attaching is left to the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_select_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectIndexBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids are tried in this order, so when both views are absent the message names
      // index_recycler_view.
      id = R.id.index_recycler_view;
      RecyclerView indexRecyclerView = rootView.findViewById(id);
      if (indexRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = rootView.findViewById(id);
      if (toolbarInclude == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new SelectIndexBinding((LinearLayout) rootView, indexRecyclerView,
          ToolbarBinding.bind(toolbarInclude));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
