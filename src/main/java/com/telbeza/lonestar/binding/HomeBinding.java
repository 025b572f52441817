/*
 * Inflates or wraps the home layout (R.layout.activity_home) and checks that all twenty required
 * views exist. These are the drawer, the navigation view, the two arc menus with their images and
 * containers, the fragment container and a set of shortcut image views. inflate creates the tree
 * without attaching it first and passes it to bind. bind checks the ids in a fixed order and
 * throws on the first one missing; an instance is built only after every lookup succeeds. Nine of
 * the views, besides the root, are then exposed as public final fields.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.ogaclejapan.arclayout.ArcLayout;

public final class HomeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ArcLayout galaxyArcLayout;

  @NonNull
  public final ImageView galaxyFab;

  @NonNull
  public final RelativeLayout galaxyMenuLayout;

  @NonNull
  public final NavigationView settingsDrawerLayout;

  @NonNull
  public final RelativeLayout sideMenuLayout;

  @NonNull
  public final ArcLayout userSettingArcLayout;

  @NonNull
  public final ImageView userSettingFab;

  @NonNull
  public final RelativeLayout userSettingMenuLayout;

  /**
   * All twenty views arrive here, but only the root and nine others are stored. aboutGalaxy, buzz,
   * flashDrive, fragmentContainer, nclex, settingsGalaxy, smlLibrary, strack, userProfile and
   * usmle must exist for bind to succeed, yet callers can reach them only through findViewById on
   * the root.
   */
  private HomeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView aboutGalaxy,
      @NonNull ImageView buzz, @NonNull DrawerLayout drawerLayout, @NonNull ImageView flashDrive,
      @NonNull FrameLayout fragmentContainer, @NonNull ArcLayout galaxyArcLayout,
      @NonNull ImageView galaxyFab, @NonNull RelativeLayout galaxyMenuLayout,
      @NonNull ImageView nclex, @NonNull NavigationView settingsDrawerLayout,
      @NonNull ImageView settingsGalaxy, @NonNull RelativeLayout sideMenuLayout,
      @NonNull ImageView smlLibrary, @NonNull ImageView strack, @NonNull ImageView userProfile,
      @NonNull ArcLayout userSettingArcLayout, @NonNull ImageView userSettingFab,
      @NonNull RelativeLayout userSettingMenuLayout, @NonNull ImageView usmle) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.galaxyArcLayout = galaxyArcLayout;
    this.galaxyFab = galaxyFab;
    this.galaxyMenuLayout = galaxyMenuLayout;
    this.settingsDrawerLayout = settingsDrawerLayout;
    this.sideMenuLayout = sideMenuLayout;
    this.userSettingArcLayout = userSettingArcLayout;
    this.userSettingFab = userSettingFab;
    this.userSettingMenuLayout = userSettingMenuLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root has no container layout params until a caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach false even when a parent is given. Inflating with true would return the
    // parent, and bind would then look up ids under the wrong view and cast it.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // The root is added only after inflation finishes, and parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before it searches, so when a break leaves the block, id names exactly
    // the view that was null.
    missingId: {
      id = R.id.about_galaxy;
      ImageView aboutGalaxy = rootView.findViewById(id);
      if (aboutGalaxy == null) {
        break missingId;
      }

      id = R.id.buzz;
      ImageView buzz = rootView.findViewById(id);
      if (buzz == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.flash_drive;
      ImageView flashDrive = rootView.findViewById(id);
      if (flashDrive == null) {
        break missingId;
      }

      // Example: if about_galaxy through flash_drive are found but fragment_container is not, the
      // break leaves id at R.id.fragment_container and the later lookups never run.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.galaxy_arc_layout;
      ArcLayout galaxyArcLayout = rootView.findViewById(id);
      if (galaxyArcLayout == null) {
        break missingId;
      }

      id = R.id.galaxy_fab;
      ImageView galaxyFab = rootView.findViewById(id);
      if (galaxyFab == null) {
        break missingId;
      }

      id = R.id.galaxy_menu_layout;
      RelativeLayout galaxyMenuLayout = rootView.findViewById(id);
      if (galaxyMenuLayout == null) {
        break missingId;
      }

      id = R.id.nclex;
      ImageView nclex = rootView.findViewById(id);
      if (nclex == null) {
        break missingId;
      }

      id = R.id.settings_drawer_layout;
      NavigationView settingsDrawerLayout = rootView.findViewById(id);
      if (settingsDrawerLayout == null) {
        break missingId;
      }

      id = R.id.settings_galaxy;
      ImageView settingsGalaxy = rootView.findViewById(id);
      if (settingsGalaxy == null) {
        break missingId;
      }

      id = R.id.side_menu_layout;
      RelativeLayout sideMenuLayout = rootView.findViewById(id);
      if (sideMenuLayout == null) {
        break missingId;
      }

      id = R.id.sml_library;
      ImageView smlLibrary = rootView.findViewById(id);
      if (smlLibrary == null) {
        break missingId;
      }

      id = R.id.strack;
      ImageView strack = rootView.findViewById(id);
      if (strack == null) {
        break missingId;
      }

      id = R.id.user_profile;
      ImageView userProfile = rootView.findViewById(id);
      if (userProfile == null) {
        break missingId;
      }

      id = R.id.user_setting_arc_layout;
      ArcLayout userSettingArcLayout = rootView.findViewById(id);
      if (userSettingArcLayout == null) {
        break missingId;
      }

      id = R.id.user_setting_fab;
      ImageView userSettingFab = rootView.findViewById(id);
      if (userSettingFab == null) {
        break missingId;
      }

      id = R.id.user_setting_menu_layout;
      RelativeLayout userSettingMenuLayout = rootView.findViewById(id);
      if (userSettingMenuLayout == null) {
        break missingId;
      }

      id = R.id.usmle;
      ImageView usmle = rootView.findViewById(id);
      if (usmle == null) {
        break missingId;
      }

      // Requires the root itself to be a RelativeLayout; any other root type throws
      // ClassCastException here rather than the missing-view exception.
      return new HomeBinding((RelativeLayout) rootView, aboutGalaxy, buzz, drawerLayout, flashDrive,
          fragmentContainer, galaxyArcLayout, galaxyFab, galaxyMenuLayout, nclex, settingsDrawerLayout,
          settingsGalaxy, sideMenuLayout, smlLibrary, strack, userProfile, userSettingArcLayout,
          userSettingFab, userSettingMenuLayout, usmle);
    }
    // Builds the message from the resource name of the failed id, which gives the package, type
    // and entry name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
