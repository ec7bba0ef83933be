/*
 * Opens the recording passed in the "call_data" extra, shows its caller, date and note, and starts
 * playing it at once. A seek bar and a position label are kept current by progressUpdater on the
 * main-thread handler. play posts that runnable, and pause, completion and onDestroy remove it.
 * The note and delete buttons change the note file or the recording itself, and returnResult then
 * stores a result naming the change together with the list position from the "pos" extra.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder_pro.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Plays one recording. Deleting it or changing its note is reported back to the list with the
 * position it was opened from.
 */
public class CallPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private CallInfo callInfo;
    /**
     * List position the player was opened from, or -1 when the extra is missing; it is only handed
     * back in results.
     */
    private int pos;
    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView noteText;
    private Button playButton;
    private final Handler handler = new Handler();
    /**
     * Re-posts itself every 500 ms, so a single post from play keeps the label and seek bar moving
     * until removeCallbacks stops it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        callInfo = (CallInfo) getIntent().getSerializableExtra("call_data");
        pos = getIntent().getIntExtra("pos", -1);

        String fileName = callInfo.file.getName();
        // A missing number or name is recovered as the list does it: the number from the file
        // name, the name from a contacts lookup. The title falls back to the number when no name
        // is found.
        String number = TextUtils.isEmpty(callInfo.number) ? AppUtils.getNumber(fileName) : callInfo.number;
        String name = TextUtils.isEmpty(callInfo.displayName) ? AppUtils.getContactName(this, number) : callInfo.displayName;
        ((TextView) findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat("MMM dd, yyyy  hh:mm a", Locale.getDefault()).format(callInfo.date));
        noteText = findViewById(R.id.tv_note);
        showNote(AppUtils.getNote(fileName));
        positionText = findViewById(R.id.tv_position);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.btn_note).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from showPosition also reach this listener, with fromUser
                // false, and are not turned back into seeks.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    showPosition();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback has ended, so the updater stops and the controls go back to the start
                // before the completion screen opens.
                handler.removeCallbacks(progressUpdater);
                playButton.setText(R.string.play);
                seekBar.setProgress(0);
                startActivity(new Intent(CallPlayerActivity.this, CallPlayerComplete.class));
            }
        });
        try {
            mediaPlayer.setDataSource(callInfo.file.getAbsolutePath());
            mediaPlayer.prepare();
            // The seek bar works in milliseconds, the same unit as getDuration and
            // getCurrentPosition, so a progress value can go straight to seekTo.
            seekBar.setMax(mediaPlayer.getDuration());
            play();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure in setDataSource or prepare skips play, and the message is anchored to the
            // seek bar's view.
            AppUtils.showMessage(seekBar, R.string.cannot_play);
        }
    }

    /**
     * Called from onCreate and when the player is not playing, where the updater is not queued, so
     * only one updater runs at a time.
     */
    private void play() {
        mediaPlayer.start();
        playButton.setText(R.string.pause);
        handler.post(progressUpdater);
    }

    private void showPosition() {
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        positionText.setText(formatTime(position) + " / " + formatTime(mediaPlayer.getDuration()));
    }

    private static String formatTime(int millis) {
        // Whole seconds are split into minutes and seconds. For example, 125400 ms gives 125 s,
        // which shows as 02:05. Minutes past 99 simply widen the field.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void showNote(String note) {
        // Keeping the note in callInfo as well lets the note button send the current text to the
        // editor.
        callInfo.note = note;
        noteText.setText(note);
        noteText.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                playButton.setText(R.string.play);
            } else {
                play();
            }
        } else if (id == R.id.btn_note) {
            // The editor gets the recording's absolute path under "key" and the current note under
            // "value". For request code 1 it returns the new text under "value".
            Intent intent = new Intent(this, AddNoteActivity.class);
            intent.putExtra("key", callInfo.file.getAbsolutePath());
            intent.putExtra("value", callInfo.note);
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_delete) {
            // The file and its note are removed first. The result then tells the list which
            // position to drop before the activity finishes.
            callInfo.file.delete();
            AppUtils.deleteNote(callInfo.file.getName());
            returnResult("delete");
            finish();
        }
    }

    private void returnResult(String type) {
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("pos", pos);
        // setResult only records the result, which the list receives when this activity finishes.
        // A later call replaces an earlier one.
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved note updates the screen and marks the result, so the list can refresh that row.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            showNote(data.getStringExtra("value"));
            returnResult("note_update");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater is removed before the player is released, because it reads the player's
        // position.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
    }
}
