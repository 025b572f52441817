/*
 * Binds note_editor into five typed fields: the title, the text input, and the close, delete and
 * save buttons. inflate builds the tree, attaches it to parent only when asked, and returns bind's
 * result. bind looks up the ids in a fixed order, leaves the labelled block at the first null and
 * throws a NullPointerException with that id's resource name.
 */
package com.telbeza.lonestar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Binds note_editor: the note's title, its text field and the save, delete and close buttons.
 */
public final class NoteEditorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final EditText noteInput;

  @NonNull
  public final TextView noteTitle;

  @NonNull
  public final Button saveButton;

  private NoteEditorBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton,
      @NonNull Button deleteButton, @NonNull EditText noteInput, @NonNull TextView noteTitle,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.noteInput = noteInput;
    this.noteTitle = noteTitle;
    this.saveButton = saveButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams from it while still returning
    // the inflated root for bind.
    View root = inflater.inflate(R.layout.note_editor, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteEditorBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      Button deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.noteInput;
      EditText noteInput = rootView.findViewById(id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      TextView noteTitle = rootView.findViewById(id);
      if (noteTitle == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point. For example, with noteInput missing, control
      // would instead have broken out after closeButton and deleteButton were found.
      return new NoteEditorBinding((LinearLayout) rootView, closeButton, deleteButton, noteInput,
          noteTitle, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
