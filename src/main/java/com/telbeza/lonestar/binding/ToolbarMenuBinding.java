/*
 * Collects the toolbar menu's image buttons, its card container and its root from a view tree that
 * is already inflated. There is no inflate, and the root is exposed as the menuLayout field rather
 * than through getRoot. bind checks seven child ids in a fixed order and throws
 * NullPointerException naming the first one it cannot find. Only after all seven are found does it
 * cast the root.
 */
package com.telbeza.lonestar.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds R.layout.toolbar_menu, whose root is the ConstraintLayout menuLayout. The icon ids are
 * camelCase because TopicFragment's click listener switches on them.
 */
public final class ToolbarMenuBinding {
  @NonNull
  public final ImageButton fontMinusMenuIcon;

  @NonNull
  public final ImageButton fontPlusMenuIcon;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final CardView menuContainer;

  @NonNull
  public final ConstraintLayout menuLayout;

  @NonNull
  public final ImageButton notesMenuIcon;

  @NonNull
  public final ImageButton searchMenuIcon;

  @NonNull
  public final ImageButton voiceNotesMenuIcon;

  /**
   * The root comes first here but is stored among the other fields; no separate rootView field is
   * kept, so menuLayout is the only handle on the root.
   */
  private ToolbarMenuBinding(@NonNull ConstraintLayout menuLayout,
      @NonNull ImageButton fontMinusMenuIcon, @NonNull ImageButton fontPlusMenuIcon,
      @NonNull ImageButton menuButton, @NonNull CardView menuContainer,
      @NonNull ImageButton notesMenuIcon, @NonNull ImageButton searchMenuIcon,
      @NonNull ImageButton voiceNotesMenuIcon) {
    this.fontMinusMenuIcon = fontMinusMenuIcon;
    this.fontPlusMenuIcon = fontPlusMenuIcon;
    this.menuButton = menuButton;
    this.menuContainer = menuContainer;
    this.menuLayout = menuLayout;
    this.notesMenuIcon = notesMenuIcon;
    this.searchMenuIcon = searchMenuIcon;
    this.voiceNotesMenuIcon = voiceNotesMenuIcon;
  }

  /**
   * findViewById searches the whole subtree below rootView, so the icons may sit at any depth; a
   * view with the right id but another class throws ClassCastException at the assignment rather
   * than the missing-view exception.
   */
  @NonNull
  public static ToolbarMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fontMinusMenuIcon;
      ImageButton fontMinusMenuIcon = rootView.findViewById(id);
      if (fontMinusMenuIcon == null) {
        break missingId;
      }

      id = R.id.fontPlusMenuIcon;
      ImageButton fontPlusMenuIcon = rootView.findViewById(id);
      if (fontPlusMenuIcon == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = rootView.findViewById(id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.menu_container;
      CardView menuContainer = rootView.findViewById(id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.notesMenuIcon;
      ImageButton notesMenuIcon = rootView.findViewById(id);
      if (notesMenuIcon == null) {
        break missingId;
      }

      id = R.id.searchMenuIcon;
      ImageButton searchMenuIcon = rootView.findViewById(id);
      if (searchMenuIcon == null) {
        break missingId;
      }

      id = R.id.voiceNotesMenuIcon;
      ImageButton voiceNotesMenuIcon = rootView.findViewById(id);
      if (voiceNotesMenuIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ToolbarMenuBinding((ConstraintLayout) rootView, fontMinusMenuIcon,
          fontPlusMenuIcon, menuButton, menuContainer, notesMenuIcon, searchMenuIcon,
          voiceNotesMenuIcon);
    }
    // Only reached through a break, so id still holds the id whose lookup returned null, for
    // example R.id.menu_button when both font icons were found but the menu button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
