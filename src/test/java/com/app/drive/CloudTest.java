/*
 * Drives the cloud backup screens end to end under Robolectric, using the local sign-in screen and
 * the Drive client the app links against. It covers signing in and out, uploading shared
 * recordings into one backup folder, listing Drive files newest first, downloading, deleting a
 * selection, and restoring through the file picker. setUp makes AsyncTask work run inline and
 * creates the recording folder. open builds an activity and answers its sign-in request, and share
 * turns recording files into a CallInfo list for GoogleDriveShareActivity. children and
 * backupTitles then read Drive back to check what landed. Nearly every action is followed by idle,
 * so posted main-thread work and task callbacks have finished before anything is asserted.
 */
package com.app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.adapter.RecordingAdapter;
import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder_pro.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivity;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Recording folder the app reads and writes; recording and the download assertions all resolve
     * files inside it.
     */
    private File dir;

    @Before
    public void setUp() {
        // AsyncTask background work now runs at once on the calling thread, so a single idle
        // afterwards delivers its results; tapDuringDriveListRebuildOpensTheRowShown swaps this
        // out for a while and restores it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = AppUtils.getRecordingDir(app);
        // The result of mkdirs is ignored, because the folder may already exist; all that matters
        // is that recording can write into it.
        dir.mkdirs();
    }

    private static void idle() {
        // Runs every task queued on the main looper right now, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Starts an activity and, when it asks for an account, signs in on the stand-in screen.
    private <T extends Activity> T open(Class<T> type, Intent intent, boolean accept) {
        // setup takes the activity to resumed, and the idle after it lets any sign-in request made
        // on start be recorded.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // This takes the recorded request off the queue. null means the activity asked for no
        // sign-in, for example because an account is already stored from an earlier open in the
        // same test.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null) {
            assertEquals(GoogleSignInActivity.class.getName(), request.intent.getComponent().getClassName());
            GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent).setup().get();
            // With accept false nothing sets a result, so the sign-in screen returns the default
            // RESULT_CANCELED and a null intent, which makes the sign-in fail.
            if (accept) {
                signIn.findViewById(android.R.id.button1).performClick();
            }
            // Passing the original request intent lets Robolectric match it to its request code,
            // so the activity's onActivityResult sees the screen's real outcome.
            shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            idle();
        }
        return activity;
    }

    private File recording(String date, String number) throws Exception {
        // For example, recording("20240131153000", "5551234") writes FILE_PREFIX +
        // "20240131153000-5551234.mp3".
        File file = new File(dir, AppUtils.FILE_PREFIX + date + "-" + number + ".mp3");
        // The contents include the date, so each file's bytes differ and a download can be
        // compared with the exact file it came from.
        Files.write(file.toPath(), ("audio " + date).getBytes());
        return file;
    }

    private GoogleDriveShareActivity share(File... files) {
        ArrayList<CallInfo> list = new ArrayList<>();
        for (File file : files) {
            CallInfo callInfo = new CallInfo();
            callInfo.file = file;
            callInfo.number = AppUtils.getNumber(file.getName());
            // Only the number 5551234 gets a display name. Tests can therefore check that an
            // upload title starts with the display name when there is one and with the number
            // otherwise.
            callInfo.displayName = callInfo.number.equals("5551234") ? "Alice" : null;
            list.add(callInfo);
        }
        return open(GoogleDriveShareActivity.class,
                new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list), true);
    }

    /**
     * A null folder means the Drive root. Each task is idled before getResult, because getResult
     * on a task that has not finished throws.
     */
    private List<Metadata> children(DriveFolder folder) {
        DriveResourceClient client = Drive.getDriveResourceClient(app, GoogleSignIn.getLastSignedInAccount(app));
        if (folder == null) {
            Task<DriveFolder> root = client.getRootFolder();
            idle();
            folder = root.getResult();
        }
        Task<MetadataBuffer> task = client.queryChildren(folder, new Query.Builder().build());
        idle();
        List<Metadata> result = new ArrayList<>();
        for (Metadata metadata : task.getResult()) {
            result.add(metadata);
        }
        return result;
    }

    private List<String> backupTitles() {
        List<Metadata> root = children(null);
        // Every upload must share one root entry, a folder; a second backup folder would fail
        // here.
        assertEquals(1, root.size());
        assertTrue(root.get(0).isFolder());
        List<String> titles = new ArrayList<>();
        for (Metadata metadata : children(root.get(0).getDriveId().asDriveFolder())) {
            assertEquals("audio/mpeg", metadata.getMimeType());
            titles.add(metadata.getTitle());
        }
        // A null comparator sorts in natural String order, so titles starting with digits come
        // before ones starting with letters.
        titles.sort(null);
        return titles;
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void signsInShowsAccountAndSignsOutAfterConfirmation() {
        CloudActivity cloud = open(CloudActivity.class, null, true);
        TextView status = cloud.findViewById(R.id.tv_login_status);
        TextView email = cloud.findViewById(R.id.tv_login_email);
        assertEquals("Logout", status.getText().toString());
        assertEquals("me@localhost", email.getText().toString());

        cloud.findViewById(R.id.rl_login).performClick();
        // The negative button keeps the account, so the status still reads "Logout".
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Logout", status.getText().toString());

        cloud.findViewById(R.id.rl_login).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Login", status.getText().toString());
        assertEquals("", email.getText().toString());
        // The stored account is gone, not just the labels reset.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        // the next login click asks for an account again
        cloud.findViewById(R.id.rl_login).performClick();
        idle();
        assertEquals(GoogleSignInActivity.class.getName(),
                shadowOf(cloud).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withNothingSignedInRestoreAndDriveListAskToLogIn() {
        // Declining the sign-in leaves the screen logged out, and each cloud action must then only
        // show the login_first toast.
        CloudActivity cloud = open(CloudActivity.class, null, false);
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Login", ((TextView) cloud.findViewById(R.id.tv_login_status)).getText().toString());
        cloud.findViewById(R.id.rl_cloud_view_file).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        // Without this reset the next assertion could pass on the previous toast even if the
        // second click showed nothing.
        ShadowToast.reset();
        cloud.findViewById(R.id.rl_local_view_file).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());

        GoogleDriveShareActivity share = open(GoogleDriveShareActivity.class, new Intent(app, GoogleDriveShareActivity.class)
                .putExtra("PARAM_EXTRA_LIST", new ArrayList<CallInfo>()), false);
        // Sharing an empty list without signing in ends the share screen at once.
        assertTrue(share.isFinishing());
    }

    @Test
    public void sharedRecordingsLandInTheBackupFolder() throws Exception {
        File alice = recording("20240131153000", "5551234");
        File other = recording("20240201090000", "5559876");
        GoogleDriveShareActivity share = share(alice, other);
        // The share screen uploads during open and finishes by itself, with no further input.
        assertTrue(share.isFinishing());
        assertEquals(app.getString(R.string.cloud_upload_done), ShadowToast.getTextOfLatestToast());
        // Titles are the display name or the number, then "_", then the file name; after sorting,
        // "5559876_…" precedes "Alice_…" because digits sort before letters.
        assertEquals(Arrays.asList("5559876_" + other.getName(), "Alice_" + alice.getName()), backupTitles());

        // a second share reuses the folder
        share(recording("20240202100000", "5550000"));
        // Three files under the single root folder that backupTitles checks shows the second
        // upload reused the folder rather than creating another.
        assertEquals(3, backupTitles().size());
    }

    @Test
    public void driveListIsNewestFirstDownloadsOnceAndDeletesSelection() throws Exception {
        File oldest = recording("20240101080000", "5551111");
        File newest = recording("20240301080000", "5553333");
        File middle = recording("20240201080000", "5552222");
        // The files are created and shared out of date order, so the list's order must come from
        // the dates in their names.
        share(oldest, newest, middle);
        // The bytes are read before deleting, so the download can later be checked against the
        // original content.
        byte[] newestBytes = Files.readAllBytes(newest.toPath());
        for (File file : new File[]{oldest, newest, middle}) {
            // Local copies are removed, so the download step has to write each file afresh.
            assertTrue(file.delete());
        }

        CloudActivity cloud = open(CloudActivity.class, null, true);
        cloud.findViewById(R.id.rl_local_view_file).performClick();
        idle();
        ListView list = cloud.findViewById(R.id.play_file_list);
        RecordingAdapter adapter = (RecordingAdapter) list.getAdapter();
        assertEquals(3, adapter.getCount());
        // The rows' file names end with the local name because the Drive title puts a number
        // prefix in front of it; row 0 is the 20240301 recording.
        assertTrue(adapter.getItem(0).file.getName().endsWith(newest.getName()));
        assertTrue(adapter.getItem(1).file.getName().endsWith(middle.getName()));
        assertTrue(adapter.getItem(2).file.getName().endsWith(oldest.getName()));

        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        idle();
        assertEquals("File successfully downloaded", ShadowToast.getTextOfLatestToast());
        // Downloading row 0 recreates the newest recording under its original local name with
        // identical bytes.
        assertArrayEquals(newestBytes, Files.readAllBytes(newest.toPath()));
        // Tapping the same row again finds the file now present and refuses to download it a
        // second time.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        idle();
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());

        // long press starts selection, a tap selects the middle one, and delete removes it from Drive
        list.getOnItemLongClickListener().onItemLongClick(list, adapter.getView(0, null, list), 0, 0);
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        ((SharedFilesFragment) cloud.getSupportFragmentManager().findFragmentById(R.id.cloud_container)).deleteSelected();
        idle();
        // Only the middle recording left Drive, and the list shrank to match.
        assertEquals(Arrays.asList("5551111_" + oldest.getName(), "5553333_" + newest.getName()), backupTitles());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void restoreFindsBackupFolderAndDownloadsThePickedFile() throws Exception {
        CloudActivity cloud = open(CloudActivity.class, null, true);
        cloud.findViewById(R.id.rl_cloud_view_file).performClick();
        idle();
        // With nothing uploaded yet, restore finds no backup folder and just reports it.
        assertEquals("No backup file found", ShadowToast.getTextOfLatestToast());

        File file = recording("20240131153000", "5551234");
        byte[] bytes = Files.readAllBytes(file.toPath());
        share(file);
        assertTrue(file.delete());
        cloud.findViewById(R.id.rl_cloud_view_file).performClick();
        idle();
        // Restore launches the picker through an IntentSender, so the test unwraps the saved
        // intent behind its pending intent to build the picker itself.
        RoboIntentSender sender = (RoboIntentSender) shadowOf(cloud).getLastIntentSenderRequest().intentSender;
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(sender.getPendingIntent()).getSavedIntent()).setup().get();
        idle();
        // The picker lists the Drive title, which carries the "Alice_" prefix.
        assertEquals("Alice_" + file.getName(), picker.getListAdapter().getItem(0));
        picker.getListView().performItemClick(null, 0, 0);
        // The picker's result is handed back by hand with request code 1, and the confirmation
        // dialog then appears after the idle.
        shadowOf(cloud).callOnActivityResult(1, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The file comes back under the local name without the "Alice_" prefix.
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // Finishing the restore leaves the cloud screen open.
        assertFalse(cloud.isFinishing());
    }

    // Opens restore, taps the first entry the picker lists and returns the picker.
    private OpenFileActivity pickFirst(CloudActivity cloud) {
        cloud.findViewById(R.id.rl_cloud_view_file).performClick();
        idle();
        RoboIntentSender sender = (RoboIntentSender) shadowOf(cloud).getLastIntentSenderRequest().intentSender;
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(sender.getPendingIntent()).getSavedIntent()).setup().get();
        idle();
        // The click passes a null view, which is enough here because only the position selects the
        // entry.
        picker.getListView().performItemClick(null, 0, 0);
        return picker;
    }

    @Test
    public void restoreDownloadsAPickedFileWhoseTitleLacksThePrefix() throws Exception {
        // The name lacks FILE_PREFIX, and the number is set directly instead of being read from
        // the name.
        File memo = new File(dir, "memo.mp3");
        Files.write(memo.toPath(), "memo".getBytes());
        CallInfo callInfo = new CallInfo();
        callInfo.file = memo;
        callInfo.number = "5550000";
        ArrayList<CallInfo> list = new ArrayList<>(Arrays.asList(callInfo));
        open(GoogleDriveShareActivity.class, new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list), true);

        CloudActivity cloud = open(CloudActivity.class, null, true);
        OpenFileActivity picker = pickFirst(cloud);
        shadowOf(cloud).callOnActivityResult(1, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("File successfully downloaded", ShadowToast.getTextOfLatestToast());
        // With no prefix to strip, the whole Drive title "5550000_memo.mp3" becomes the restored
        // file's name.
        assertArrayEquals("memo".getBytes(), Files.readAllBytes(new File(dir, "5550000_memo.mp3").toPath()));
    }

    @Test
    public void fileChosenAfterRotationStillOffersTheDownload() throws Exception {
        File file = recording("20240131153000", "5551234");
        byte[] bytes = Files.readAllBytes(file.toPath());
        share(file);
        assertTrue(file.delete());
        // No open here, because the account stored by the earlier share is already signed in.
        ActivityController<CloudActivity> controller = Robolectric.buildActivity(CloudActivity.class).setup();
        idle();
        OpenFileActivity picker = pickFirst(controller.get());
        // The activity is rebuilt between the pick and its result, so the file choice must survive
        // the new instance.
        controller.recreate();
        idle();
        // The result goes to controller.get(), which after recreate is the new activity instance.
        shadowOf(controller.get()).callOnActivityResult(1, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void tapDuringDriveListRebuildOpensTheRowShown() throws Exception {
        File oldest = recording("20240101080000", "5551111");
        File newest = recording("20240301080000", "5553333");
        share(oldest, newest);
        // Only the oldest recording is deleted locally, so tapping its row has something to
        // download.
        assertTrue(oldest.delete());
        CloudActivity cloud = open(CloudActivity.class, null, true);
        cloud.findViewById(R.id.rl_local_view_file).performClick();
        idle();
        ListView list = cloud.findViewById(R.id.play_file_list);
        RecordingAdapter adapter = (RecordingAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        // the newest leaves Drive, then a refresh rebuilds the list while the old rows are shown
        Drive.getDriveResourceClient(app, GoogleSignIn.getLastSignedInAccount(app))
                .delete(adapter.getItem(0).driveMetadata.getDriveId().asDriveFile());
        idle();
        List<Runnable> background = new ArrayList<>();
        // Background work is captured instead of run, so the refresh can be held half-done.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((SharedFilesFragment) cloud.getSupportFragmentManager().findFragmentById(R.id.cloud_container)).onRefresh();
        idle();
        // The captured background work runs now, but its result reaches the list only through the
        // main looper, which is idled only after the tap.
        for (Runnable runnable : background) {
            runnable.run();
        }
        // Inline execution is restored so the download started by the tap runs straight away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Row 1 is still the oldest recording as displayed; the assertions check that this row,
        // not whatever the rebuilt list holds at that position, is downloaded.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        idle();
        assertEquals("File successfully downloaded", ShadowToast.getTextOfLatestToast());
        assertTrue(oldest.exists());
        // After the idle the rebuilt list has replaced the old rows and shows only the oldest
        // file.
        assertEquals(1, adapter.getCount());
    }
}
