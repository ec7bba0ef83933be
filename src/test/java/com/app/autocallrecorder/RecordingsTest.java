/*
 * Robolectric tests that drive MainActivity's recordings list from start to finish. Each test puts
 * empty, timestamp-named files in the recording folder, starts the activity, and pumps AsyncTask
 * work through a paused executor and the main looper until nothing is left to run. Helpers find
 * the RecordedFragment, its ListView and its adapter, then fake long-presses, taps and action-bar
 * clicks. The player tests link activities by hand: each started intent builds the next activity,
 * and each result goes back through receiveResult. The executor must be installed in setUp before
 * any activity starts.
 */
package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.CallPlayerComplete;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.adapter.RecordingAdapter;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * Times in milliseconds, used as ages subtracted from now when naming files; for example, 400
     * * DAY dates a file more than a year back.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Holds queued AsyncTask work until runAll is called, so a test chooses when a load's
     * background part runs.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        // This runs before any activity is built; otherwise tasks would not land in this executor
        // and settle could not drain them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        dir = AppUtils.getRecordingDir(app);
    }

    // A recording as the app names it: prefix, call date, number
    private static File recording(File folder, long age, String number) throws Exception {
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - age));
        folder.mkdirs();
        File file = new File(folder, "call-channel1-" + date + "-" + number + ".mp3");
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Idling the looper can post new tasks, and finished tasks post results back to the looper, so
     * the two alternate until a pass runs no task; the last idle delivers the last posted results.
     */
    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Searches depth-first through each fragment's child manager and returns the first
     * RecordedFragment, or null; view() dereferences the result without a check, so the tab must
     * exist.
     */
    private static RecordedFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            RecordedFragment found = fragment instanceof RecordedFragment ? (RecordedFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }

    private static View view(MainActivity activity, int id) {
        return find(activity.getSupportFragmentManager()).getView().findViewById(id);
    }

    private static ListView list(MainActivity activity) {
        return (ListView) view(activity, R.id.play_file_list);
    }

    private static RecordingAdapter adapter(MainActivity activity) {
        return (RecordingAdapter) list(activity).getAdapter();
    }

    /**
     * Calls the long-click listener directly, with id equal to position; getChildAt takes an index
     * among visible children, so pos must be on screen.
     */
    private void longPress(MainActivity activity, int pos) {
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
        settle();
    }

    private void tap(MainActivity activity, int pos) {
        shadowOf(list(activity)).performItemClick(pos);
        settle();
    }

    /**
     * Depth-first search that can match the root itself and returns the first matching view, or
     * null.
     */
    private static View findView(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Clicks an item of the contextual action bar
    private void clickAction(Activity activity, int id) {
        // Searches the whole decor view, because the action bar is not part of the fragment's
        // view; a menu item that is not shown makes this throw on null.
        findView(activity.getWindow().getDecorView(), v -> v instanceof MenuView.ItemView
                && ((MenuView.ItemView) v).getItemData().getItemId() == id).performClick();
        settle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void firstLoadMovesCallFilesThenListsNewestFirstWithSeparatorAndCount() throws Exception {
        // Seven files one to seven hours old, a 400-day-old file, and a brand-new file in
        // Download: nine recordings in all.
        for (int i = 1; i <= 7; i++) recording(dir, i * HOUR, "555000" + i);
        File old = recording(dir, 400 * DAY, "5550099");
        File stray = recording(new File(Environment.getExternalStorageDirectory(), "Download"), 0, "5550100");
        AppUtils.saveNoteValue(stray.getName(), "landlord, call back");

        MainActivity activity = start();

        // The first load is expected to move the Download file into the recording folder; the
        // note, keyed by file name, must survive the move.
        assertFalse(stray.exists());
        assertEquals(0, new File(dir, stray.getName()).length());
        assertEquals("landlord, call back", AppUtils.getNote(stray.getName()));
        RecordingAdapter adapter = adapter(activity);
        // Nine files plus one separator row make ten: the stray file and hours 1 to 5 fill rows
        // 0–5, the separator (type 1) is row 6, and hours 6 and 7 plus the old file fill rows 7–9.
        assertEquals(10, adapter.getCount());
        assertEquals(stray.getName(), adapter.getItem(0).file.getName());
        assertEquals(1, adapter.getItem(6).getType());
        assertEquals(old.getName(), adapter.getItem(9).file.getName());
        // Starts one second ahead so row 0 passes; each later row's date must be strictly older
        // than the last, with the separator skipped.
        Date newer = new Date(System.currentTimeMillis() + 1000);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 6) continue;
            assertTrue(newer.after(adapter.getItem(i).date));
            newer = adapter.getItem(i).date;
        }
        // The count line counts only recordings, so the separator is left out: 9.
        assertEquals("Total: 9 Recordings", text(view(activity, R.id.tv_recording_count)));
        assertEquals("5550100", text(list(activity).getChildAt(0).findViewById(R.id.tv_name)));
        // auto-delete is off by default, so the old recording stays and no dialog asks
        assertTrue(old.exists());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passes if no dialog was shown, or if the latest dialog is some other dialog than the
        // auto-delete prompt.
        assertTrue(dialog == null || !app.getString(R.string.delete_old_Recording).equals(shadowOf(dialog).getMessage().toString()));
    }

    @Test
    public void oldRecordingRaisesAutoDeleteDialogWhoseOkDeletesIt() throws Exception {
        // Marks the first-load move as done. Delete setting 1 (shown as "After 7 days" in the
        // settings test) should take the 8-day file and keep the 6-day file.
        PrefHelper.putBoolean(app, "IS_FILE_MOVED", true);
        PrefHelper.putInt(app, "PREF_RECORD_DELETE", 1);
        File old = recording(dir, 8 * DAY, "1");
        File recent = recording(dir, 6 * DAY, "2");

        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_old_Recording), shadowOf(dialog).getMessage().toString());
        // The delete happens only when OK is pressed; settle then lets the reload finish before
        // the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(1, adapter(activity).getCount());
        assertEquals("Total: 1 Recordings", text(view(activity, R.id.tv_recording_count)));
    }

    @Test
    public void countLineComesBackWhenARefreshFindsRecordings() throws Exception {
        MainActivity activity = start();
        // With no files the count line is hidden; a refresh that finds a file must show it again.
        assertEquals(View.GONE, view(activity, R.id.tv_recording_count).getVisibility());
        recording(dir, HOUR, "1");
        find(activity.getSupportFragmentManager()).onRefresh();
        settle();
        assertEquals(View.VISIBLE, view(activity, R.id.tv_recording_count).getVisibility());
        assertEquals("Total: 1 Recordings", text(view(activity, R.id.tv_recording_count)));
    }

    @Test
    public void tapWhileALoadRunsWaitsForItsList() throws Exception {
        recording(dir, HOUR, "1");
        File second = recording(dir, 2 * HOUR, "2");
        MainActivity activity = start();
        // Deleting the second file after the first load makes the next load return one row, while
        // the list still shows two.
        assertTrue(second.delete());
        find(activity.getSupportFragmentManager()).onRefresh();
        // runAll without idling leaves the load's onPostExecute queued, so a tap on row 1, which
        // exists only in the stale list, must start nothing.
        executor.runAll(); // the load's worker is done, its result not yet shown
        shadowOf(list(activity)).performItemClick(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        assertEquals(1, adapter(activity).getCount());
    }

    @Test
    @Config(qualifiers = "h640dp") // the row with a note is taller: all three rows stay in view
    public void longPressStartsSelectionAndDeleteRemovesTappedFilesAndNotes() throws Exception {
        File first = recording(dir, HOUR, "1"), second = recording(dir, 2 * HOUR, "2"), third = recording(dir, 3 * HOUR, "3");
        AppUtils.saveNoteValue(second.getName(), "pay back");
        MainActivity activity = start();

        longPress(activity, 0);
        tap(activity, 1);
        tap(activity, 2);
        tap(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickAction(activity, R.id.action_delete);

        assertTrue(first.exists());
        assertFalse(second.exists());
        assertNull(AppUtils.getNote(second.getName()));
        assertTrue(third.exists());
        assertEquals(2, adapter(activity).getCount());
    }

    @Test
    public void shareOfAllSelectedOffersChooserWithTheFiles() throws Exception {
        File first = recording(dir, HOUR, "1"), second = recording(dir, 2 * HOUR, "2");
        MainActivity activity = start();

        longPress(activity, 0);
        ((CheckBox) findView(activity.findViewById(R.id.action_mode_bar), v -> v instanceof CheckBox)).setChecked(true);
        clickAction(activity, R.id.action_share);
        // In the share dialog, btn_other leads to a chooser holding ACTION_SEND_MULTIPLE with the
        // file Uris in list order, newest first.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_other).performClick();
        settle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private Intent openPlayer(MainActivity activity, File file) {
        // Sets a 3000 ms duration for the file's path so ShadowMediaPlayer can prepare it; this
        // must happen before the player activity is built. Row 0 must be the given file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tapOpensPlayerThatPlaysPausesAndOpensCompleteAtTheEnd() throws Exception {
        File file = recording(dir, HOUR, "5551234");
        MainActivity activity = start();
        // A one-element array lets the lambda keep the shadow of whatever player the activity
        // creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);

        CallPlayerActivity screen = Robolectric.buildActivity(CallPlayerActivity.class, openPlayer(activity, file)).setup().get();
        assertEquals("5551234", text(screen.findViewById(R.id.tv_name)));
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms of looper time, the position reads 1 s of a 3 s track.
        assertEquals("00:01 / 00:03", text(screen.findViewById(R.id.tv_position)));
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        screen.findViewById(R.id.btn_play).performClick();
        // Playing again and advancing 2500 ms passes the 3000 ms end (1000 + 2500), and completion
        // starts CallPlayerComplete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertEquals(CallPlayerComplete.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerNoteAndDeleteResultsReachTheList() throws Exception {
        File file = recording(dir, HOUR, "1"), other = recording(dir, 2 * HOUR, "2");
        MainActivity activity = start();
        Intent open = openPlayer(activity, file);
        CallPlayerActivity screen = Robolectric.buildActivity(CallPlayerActivity.class, open).setup().get();

        screen.findViewById(R.id.btn_note).performClick();
        Intent noteIntent = shadowOf(screen).getNextStartedActivity();
        // The note screen receives the recording's absolute path under "key", while the note
        // itself is stored by file name.
        assertEquals(file.getAbsolutePath(), noteIntent.getStringExtra("key"));
        AddNoteActivity note = Robolectric.buildActivity(AddNoteActivity.class, noteIntent).setup().get();
        EditText edit = note.findViewById(R.id.et_note);
        // A blank note is rejected with an error and the screen stays open; only a real note saves
        // and finishes.
        edit.setText("  ");
        shadowOf(note).clickMenuItem(R.id.menu_save);
        assertEquals(app.getString(R.string.error_note), edit.getError().toString());
        assertFalse(note.isFinishing());
        edit.setText("call back");
        shadowOf(note).clickMenuItem(R.id.menu_save);
        assertTrue(note.isFinishing());
        assertEquals("call back", AppUtils.getNote(file.getName()));

        // The note result updates the player's note view and sets its result type to
        // "note_update"; passing that result on to MainActivity refreshes row 0.
        shadowOf(screen).receiveResult(noteIntent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        assertEquals("call back", text(screen.findViewById(R.id.tv_note)));
        assertEquals("note_update", shadowOf(screen).getResultIntent().getStringExtra("type"));
        shadowOf(activity).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
        assertEquals("call back", text(list(activity).getChildAt(0).findViewById(R.id.tv_note)));

        open = openPlayer(activity, file);
        screen = Robolectric.buildActivity(CallPlayerActivity.class, open).setup().get();
        // Deleting from the player removes the file and its note and finishes the player; the
        // result sent back reloads the list down to the other file.
        screen.findViewById(R.id.btn_delete).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(file.exists());
        assertNull(AppUtils.getNote(file.getName()));
        shadowOf(activity).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
        assertEquals(1, adapter(activity).getCount());
        assertEquals(other.getName(), adapter(activity).getItem(0).file.getName());
        assertEquals("Total: 1 Recordings", text(view(activity, R.id.tv_recording_count)));
    }
}
