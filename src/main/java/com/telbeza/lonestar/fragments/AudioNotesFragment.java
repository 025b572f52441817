/*
 * Runs one audio note's life in a dialog: onCreateView works out filePath from the arguments and
 * wires the buttons, and each later action reads or writes that one file. The recorder and player
 * fields double as state, non-null only while recording or playing, so each button toggles by a
 * null check and stopRecording and stopPlaying can be called at any time. Recording stops playback
 * first, and each stop that had something to stop ends in showStatus, which reports whether the
 * file exists.
 */
package com.telbeza.lonestar.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.storage.files.BookStorage;

import java.io.File;
import java.io.IOException;

/**
 * Records, plays and deletes one audio note, "<notes_title>.m4a" in the book's notes directory.
 * With "notes_category" = "section_notes" the note belongs to a section of the topic: it is
 * "<section_text>.m4a" in the folder named after the topic, where TopicFragment looks for the
 * notes it highlights.
 */
public class AudioNotesFragment extends DialogFragment {
    /**
     * Matched in onRequestPermissionsResult to resume the record tap after the user answers.
     */
    private static final int RECORD_AUDIO_REQUEST = 1;
    private String filePath;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private TextView status;
    private Button recordButton, playButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_notes, container, false);
        // notes_title must be set, and section_text too for section notes: a null title fails at
        // the replace below.
        Bundle args = requireArguments();
        String noteTitle = args.getString("notes_title");
        String folder = BookStorage.getNotesDirectory(requireContext(), getString(R.string.productUUID));
        // Example: notes_title "Liver" with section_text "Cirrhosis" gives
        // <notes>/Liver/Cirrhosis.m4a; without the section category it is <notes>/Liver.m4a.
        if ("section_notes".equals(args.getString("notes_category"))) {
            folder = folder + File.separator + noteTitle;
            noteTitle = args.getString("section_text");
        }
        // The folder must exist before MediaRecorder writes the file; an existing folder is fine.
        new File(folder).mkdirs();
        // As in NoteEditorFragment, a "/" in the title becomes a space in the file name.
        filePath = folder + File.separator + noteTitle.replace("/", " ") + ".m4a";

        ((TextView) v.findViewById(R.id.audioNoteTitle)).setText(noteTitle);
        status = v.findViewById(R.id.audioNoteStatus);
        recordButton = v.findViewById(R.id.recordButton);
        playButton = v.findViewById(R.id.playButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecording();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlaying();
            }
        });
        v.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stop first so no recorder or player holds the file as it is deleted; the
                // deleted text is set last because the stops' showStatus would overwrite it.
                stopRecording();
                stopPlaying();
                new File(filePath).delete();
                status.setText(R.string.audio_note_deleted);
            }
        });
        v.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        showStatus();
        return v;
    }

    private void showStatus() {
        status.setText(new File(filePath).exists() ? R.string.audio_note_saved : R.string.audio_note_none);
    }

    private void toggleRecording() {
        if (recorder != null) {
            stopRecording();
            return;
        }
        // Without the permission, the tap only asks; a grant re-enters this method through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST);
            return;
        }
        // Playback stops first since recording writes the very file being played.
        stopPlaying();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.label_stop);
            status.setText(R.string.audio_note_recording);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One permission is requested, so the first result decides; a denial or an empty result
        // shows the no-permission text.
        if (requestCode == RECORD_AUDIO_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleRecording();
        } else {
            status.setText(R.string.audio_note_no_permission);
        }
    }

    private void stopRecording() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is then unusable.
            new File(filePath).delete();
        }
        // Released and cleared whether or not stop succeeded.
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.label_record);
        showStatus();
    }

    private void togglePlaying() {
        if (player != null) {
            stopPlaying();
            return;
        }
        // Nothing to play; showStatus tells the user no note is saved.
        if (!new File(filePath).exists()) {
            showStatus();
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Releasing at the end lets the next tap play from the start.
                stopPlaying();
            }
        });
        try {
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            playButton.setText(R.string.label_stop);
            status.setText(R.string.audio_note_playing);
        } catch (IOException e) {
            e.printStackTrace();
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player == null) return;
        player.release();
        player = null;
        playButton.setText(R.string.label_play);
        showStatus();
    }

    @Override
    public void onPause() {
        // Leaving the foreground ends both: a recording in progress is kept as the saved note and
        // the microphone is freed.
        super.onPause();
        stopRecording();
        stopPlaying();
    }
}
