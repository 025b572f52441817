/*
 * Binds the two views of history_popup, a title and a list, to fields. The one-argument inflate
 * delegates with a null parent and no attach, while the three-argument inflate inflates and
 * optionally attaches. Both end in bind, which checks history_list and then history_title and
 * throws, naming the first one that is absent.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.history_popup: a title above a list, used by the history popup of HomeFragment
 * and the group popup of HierarchicalListFragment.
 */
public final class HistoryPopupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView historyList;

  @NonNull
  public final TextView historyTitle;

  private HistoryPopupBinding(@NonNull LinearLayout rootView, @NonNull ListView historyList,
      @NonNull TextView historyTitle) {
    this.rootView = rootView;
    this.historyList = historyList;
    this.historyTitle = historyTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the root are not turned into LayoutParams, so whoever
    // places getRoot() supplies its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_popup, parent, false);
    if (attachToParent) {
      // Requires a non-null parent. Attaching here, instead of inside inflate, keeps root as the
      // value passed to bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryPopupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.history_list;
      ListView historyList = rootView.findViewById(id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = rootView.findViewById(id);
      if (historyTitle == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root that is not a LinearLayout but has both
      // children fails here with ClassCastException.
      return new HistoryPopupBinding((LinearLayout) rootView, historyList, historyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
