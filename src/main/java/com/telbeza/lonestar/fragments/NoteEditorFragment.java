/*
 * Shows a dialog for editing one plain-text note, which is kept as a .txt file in the book folder
 * for the product UUID. onCreateView reads the "notes_title" argument, wires the close, save and
 * delete buttons and a text watcher, then calls loadNote. loadNote builds filePath and fills the
 * input, and saveNote and deleteNoteFile later use that same filePath. Two flags decide what the
 * buttons do: hasText is set by the watcher once the input holds non-blank text, and fileExists
 * records whether the note file was found at load time. The dialog closes whenever the fragment
 * pauses.
 */
package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.binding.NoteEditorBinding;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.storage.files.FileUtils;
import com.telbeza.lonestar.utils.DialogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class NoteEditorFragment extends androidx.fragment.app.DialogFragment {
    private NoteEditorBinding binding;
    private Context context;
    /**
     * Both start false. Only afterTextChanged sets hasText, and nothing here sets it back to
     * false, so hasText stays true after the input is cleared. Only loadNote sets fileExists, and
     * a save or delete does not update it.
     */
    private boolean hasText, fileExists;
    /**
     * loadNote sets filePath, and saveNote and deleteNoteFile reuse it. Neither may run before
     * loadNote.
     */
    private String noteTitle, filePath, noteText;
    private EditText noteInput;

    /**
     * Needs noteInput assigned and noteTitle non-null, since noteTitle.contains is called
     * unguarded. This is why onCreateView calls it last.
     */
    private void loadNote() {
        File noteFile;
        String productUUID = getResources().getString(R.string.productUUID);
        String bookFolder = BookStorage.getBookFolder(context, productUUID);

        File bookFolderFile = new File(bookFolder);
        if (!bookFolderFile.exists()) {
            BookStorage.createBookFolder(context, productUUID);
        }
        // A slash would add a directory level under the book folder, so each one becomes a space.
        // For example, "Liver/Bile" is stored as "Liver Bile.txt". The changed title is also what
        // confirmDelete shows.
        if (noteTitle.contains("/")) {
            noteTitle = noteTitle.replace("/", " ");
        }
        filePath = bookFolder + File.separator + noteTitle + ".txt";
        noteFile = new File(filePath);
        // On IOException, noteText keeps its earlier value ("" from onCreateView) and fileExists is
        // not changed.
        try {
            if (noteFile.exists()) {
                noteText = FileUtils.readFile(context, filePath);
                fileExists = true;
            } else {
                noteText = "";
                fileExists = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // strip a leading "Note :" label
        if (noteText.startsWith("Note :")) {
            // 6 is the length of "Note :".
            noteText = noteText.substring(6);
        }
        // Trimming also drops the space after the label. For example, "Note : abc\n" becomes "
        // abc\n" after the substring and then "abc".
        noteText = noteText.trim();
        // The text watcher is already attached at this point, so loading a non-blank note sets
        // hasText to true. That is what lets the delete button work on an existing note without
        // any typing.
        noteInput.setText(noteText);
        if (!noteText.isEmpty()) {
            noteInput.setSelection(noteText.length());
        }
    }

    private void deleteNoteFile() {
        FileUtils.deleteFile(filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the editor. Only the buttons and the
        // dismiss in onPause do.
        setCancelable(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        hideKeyboard();
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause closes the editor without saving, so text that was typed but not saved is
        // dropped.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NoteEditorBinding.inflate(inflater, container, false);
        final View v = binding.getRoot();

        context = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            noteTitle = bundle.getString("notes_title");
        }

        noteInput = binding.noteInput;
        // noteText is reset here so it is non-null when loadNote reads it, even if reading the
        // file throws.
        noteText = "";

        binding.noteTitle.setText(noteTitle);

        // If the note file already existed, closing drops any edits without asking. Only a note
        // with no file yet that has text gets the save-or-discard prompt.
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       hideKeyboard();
                                                       // is there typed text without a saved note file?
                                                       if (hasText && !fileExists)
                                                           confirmSave();
                                                       else
                                                           dismiss();
                                                   }
                                               }
        );

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // is there a note to save?
                if (hasText) {
                    // dismiss runs even when saving fails; the toast then shows the error text.
                    saveNote();
                    dismiss();
                } else {
                    DialogHelper.showMessage(getActivity(), getResources().getString(R.string.app_name), "No Note to save. Please add some text.");
                }
            }
        });

        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // is there a saved note that can be deleted?
                if (hasText && fileExists)
                    confirmDelete();
                else
                    DialogHelper.showMessage(getActivity(), getResources().getString(R.string.app_name), "No Note to delete. Please Create a Note.");
            }
        });

        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone does not count as text. For example, "   " leaves hasText
                // unchanged.
                if (noteInput.getText().toString().trim().length() > 0) {
                    hasText = true;
                }
            }
        });
        loadNote();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void hideKeyboard() {
        View view = getView();
        if (view != null) {
            // The keyboard is hidden through the fragment view's window token, so this step is
            // skipped once the view is gone.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Runs even when getView() is null.
        noteInput.clearFocus();
    }

    private void confirmDelete() {
        // String.format inserts noteTitle into the delete_notes_description resource, which
        // presumably holds a format placeholder.
        DialogHelper.createConfirmDialog(getActivity(),
                getResources().getString(R.string.app_name),
                String.format(getResources().getString(R.string.delete_notes_description), noteTitle), "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The file is deleted without a toast, then dismiss runs.
                        deleteNoteFile();
                        dismiss();
                    }
                }, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "No" closes only the confirmation dialog, and the editor stays open.
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Both choices close the editor: "Save" writes the file first, and "Discard" writes nothing.
     */
    private void confirmSave() {
        DialogHelper.createConfirmDialog(getActivity(),
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.save_notes_description), "Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveNote();
                        dismiss();
                    }
                }, "Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                }).show();
    }

    /**
     * Writes the whole input, untrimmed and without a "Note :" label, to filePath. FileWriter
     * replaces any earlier contents of the file. The toast text depends on whether the write
     * threw.
     */
    private void saveNote() {
        String toastMessage;
        String content = noteInput.getText().toString();

        try (FileWriter fileWriter = new FileWriter(filePath)) {
            fileWriter.write(content);
            fileWriter.flush();
            toastMessage = getResources().getString(R.string.save_success);
        } catch (IOException e) {
            toastMessage = getResources().getString(R.string.save_error);
        }
        showToast(toastMessage);
    }

    private void showToast(final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // prevent the window from showing space for the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
