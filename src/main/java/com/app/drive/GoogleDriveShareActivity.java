/*
 * Uploads each recording from PARAM_EXTRA_LIST to Drive one at a time, then closes with a toast.
 * onDriveReady finds the backup folder under the root, or creates it, and hands it to uploadNext.
 * uploadNext uploads the file at an index and calls itself with the next index only after that
 * upload succeeds. A failure at any step goes to onFailure, which stops the run and finishes;
 * files already uploaded stay on Drive. The progress dialog's maximum is the file count, and it
 * goes up by one per finished upload.
 */
package com.app.drive;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder_pro.R;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Uploads the recordings in PARAM_EXTRA_LIST as audio/mpeg into the backup folder in the Drive
 * root, then finishes. Each title is the contact's name (or number) followed by the file name, so
 * SharedFilesFragment lists it and getLocalFile maps it back.
 */
public class GoogleDriveShareActivity extends BaseDriveActivity {

    /**
     * Matched by exact title, so if the folder is renamed on Drive it is no longer found and a new
     * one is made.
     */
    private static final String BACKUP_FOLDER = "Auto Call Recorder Files";
    private ArrayList<CallInfo> files;

    /**
     * Shared by every step, so one error ends the whole batch and shows the exception's message.
     */
    private final OnFailureListener onFailure = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            dismissProgressDialog();
            showToast(e.getMessage());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive_share);
        // Holds the whole batch; onDriveReady reads its size straight away.
        files = (ArrayList<CallInfo>) getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
    }

    @Override
    protected void onDriveReady() {
        showProgressDialog(files.size(), getString(R.string.cloud_uploading));
        final DriveResourceClient client = getDriveResourceClient();
        // Root folder, then a query of its children, then either an existing folder or a new one,
        // all chained as one task that yields the folder.
        client.getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
            @Override
            public Task<DriveFolder> then(Task<DriveFolder> rootTask) {
                final DriveFolder root = rootTask.getResult();
                // Only a folder with this title that is not in the trash counts.
                Query query = new Query.Builder().addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, BACKUP_FOLDER),
                        Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE),
                        Filters.eq(SearchableField.TRASHED, false))).build();
                return client.queryChildren(root, query).continueWithTask(new Continuation<MetadataBuffer, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(Task<MetadataBuffer> found) {
                        // The first folder in the results is used even if several share the title;
                        // the buffer is released on both the found path and the create path.
                        for (Metadata metadata : found.getResult()) {
                            if (metadata.isFolder()) {
                                DriveFolder folder = metadata.getDriveId().asDriveFolder();
                                found.getResult().release();
                                return Tasks.forResult(folder);
                            }
                        }
                        found.getResult().release();
                        // When nothing matches, a new folder with this title is created in the
                        // root.
                        return client.createFolder(root, new MetadataChangeSet.Builder().setTitle(BACKUP_FOLDER).build());
                    }
                });
            }
        }).addOnSuccessListener(this, new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder folder) {
                uploadNext(folder, 0);
            }
        }).addOnFailureListener(this, onFailure);
    }

    private void uploadNext(final DriveFolder folder, final int index) {
        // Reached after the last upload, and at once for an empty list, which then finishes with
        // the done toast and uploads nothing.
        if (index == files.size()) {
            dismissProgressDialog();
            showToast(getString(R.string.cloud_upload_done));
            finish();
            return;
        }
        final CallInfo callInfo = files.get(index);
        final DriveResourceClient client = getDriveResourceClient();
        client.createContents().continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
            @Override
            public Task<DriveFile> then(Task<DriveContents> task) throws Exception {
                DriveContents contents = task.getResult();
                // The file's bytes go into the new contents in a single write, before the file is
                // created.
                contents.getOutputStream().write(readFileBytes(callInfo.file));
                // The contact name leads the title when present, otherwise the number; for
                // example, no name, number 9810011111 and file rec.mp3 give "9810011111_rec.mp3".
                String lead = TextUtils.isEmpty(callInfo.displayName) ? callInfo.number : callInfo.displayName;
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(lead + "_" + callInfo.file.getName()).setMimeType("audio/mpeg").build();
                return client.createFile(folder, changeSet, contents);
            }
        }).addOnSuccessListener(this, new OnSuccessListener<DriveFile>() {
            @Override
            public void onSuccess(DriveFile file) {
                // Counted only after Drive confirms the file; then the next index starts.
                incrementProgress();
                uploadNext(folder, index + 1);
            }
        }).addOnFailureListener(this, onFailure);
    }

    @Override
    protected void onAuthFailed() {
        // Without authorisation no upload is attempted, and the screen just closes.
        finish();
    }
}
