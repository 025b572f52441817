/*
 * Gives typed access to the topic screen's views. inflate builds the layout and passes it to bind,
 * which looks up eight views by id, wraps the toolbar and toolbar-menu includes in their own
 * bindings, and returns them with the RelativeLayout root. A missing view throws
 * NullPointerException naming its id, and the nested binds then check the views inside each
 * include, so one call validates the whole screen. Only the three-argument inflate exists, so
 * callers always choose the parent and whether to attach.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.fragment_topic: toolbar, toolbar menu, the topic WebView, the in-page search
 * layout (holding txt_search_query, img_plus and the three buttons) and the popup overlay.
 */
public final class TopicFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final RelativeLayout popupOverlay;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  @NonNull
  public final ToolbarMenuBinding toolbarMenu;

  @NonNull
  public final WebView webView;

  private TopicFragmentBinding(@NonNull RelativeLayout rootView, @NonNull Button btnClear,
      @NonNull Button btnClose, @NonNull Button btnSearch, @NonNull RelativeLayout popupOverlay,
      @NonNull LinearLayout searchLayout, @NonNull ToolbarBinding toolbarLayout,
      @NonNull ToolbarMenuBinding toolbarMenu, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnSearch = btnSearch;
    this.popupOverlay = popupOverlay;
    this.searchLayout = searchLayout;
    this.toolbarLayout = toolbarLayout;
    this.toolbarMenu = toolbarMenu;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true the root is added
    // explicitly, which needs a non-null parent, and with false the caller attaches it.
    View root = inflater.inflate(R.layout.fragment_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_clear;
      Button btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_search;
      Button btnSearch = rootView.findViewById(id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.popup_overlay;
      RelativeLayout popupOverlay = rootView.findViewById(id);
      if (popupOverlay == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Kept as a plain View because it is passed to ToolbarBinding.bind below, which does its own
      // checks on it.
      View toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_menu;
      // ToolbarMenuBinding.bind casts this view to ConstraintLayout, so the view carrying the
      // toolbar_menu id must itself be a ConstraintLayout.
      View toolbarMenu = rootView.findViewById(id);
      if (toolbarMenu == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new TopicFragmentBinding((RelativeLayout) rootView, btnClear, btnClose, btnSearch,
          popupOverlay, searchLayout, ToolbarBinding.bind(toolbarLayout),
          ToolbarMenuBinding.bind(toolbarMenu), webView);
    }
    // id still holds the last id tried, so a failure names the first absent view in the order
    // btn_clear, btn_close, btn_search, popup_overlay, search_layout, toolbar_layout,
    // toolbar_menu, web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
