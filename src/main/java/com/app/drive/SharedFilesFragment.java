/*
 * Lists the call recordings stored on Drive in the RecordedFragment list and downloads them into
 * the local recording directory. scanAndLoad queries Drive for MP3 files. populateFiles turns
 * entries whose title holds the file prefix and a readable date into rows sorted newest first,
 * with type-1 placeholder rows placed among them. Tapping a row or downloading a selection goes
 * through BaseDriveActivity, and files that already exist locally are skipped. The activity title
 * is replaced while the fragment is shown and put back in onDestroy.
 */
package com.app.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SharedFilesFragment extends RecordedFragment {
    /**
     * Holds the activity title from before this screen so onDestroy can put it back.
     */
    private CharSequence title = "";


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The old title is read before setTitle replaces it; in the other order the saved title
        // would be the new one.
        title = getActivity().getTitle();
        scanAndLoad();
        getActivity().setTitle("File on Google Drive");
    }

    @Override
    public void openRecording(int position) {
        CallInfo file = recordings.get(position);
        // Type 1 rows are placeholders with no Drive metadata, so taps on them are ignored.
        if (file.getType() != 1) {
            // The target path comes from getLocalFile, which trims the title from the prefix
            // onward, not from callInfo.file.
            File localFile = ((BaseDriveActivity) getActivity()).getLocalFile(file.driveMetadata);
            if (fileExists(localFile)) {
                showToast("File already exists");
            } else {
                ((BaseDriveActivity) getActivity()).downloadToFile(file.driveMetadata.getDriveId().asDriveFile(), localFile, false);
            }
        }
    }

    private boolean fileExists(File file) {
        return file.exists();
    }

    /**
     * Checks the same path getLocalFile builds for a download, so a row counts as downloaded only
     * if that exact file exists. It is called from the background work of downloadSelected.
     */
    private boolean isDownloaded(CallInfo callInfo) {
        Log.d("SharedFilesFragment", "Hello isFileExists " + callInfo.file);
        return fileExists(((BaseDriveActivity) getActivity()).getLocalFile(callInfo.driveMetadata));
    }

    @Override
    protected void scanAndLoad() {
        showProgress();
        // The query covers all of Drive, not one folder, and matches audio/mpeg files sorted by
        // title. The date sort in populateFiles replaces that order.
        SortOrder sortOrder =
                new SortOrder.Builder()
                        .addSortAscending(SortableField.TITLE)
                        .build();
        Query query = new Query.Builder()
                .setSortOrder(sortOrder)
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();

        ((CloudActivity) getActivity()).getDriveResourceClient()
                .query(query)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<MetadataBuffer>() {
                    @Override
                    public void onSuccess(MetadataBuffer result) {
                        handleResult(result);
                    }

                    private void handleResult(MetadataBuffer mMetadataBufferResult) {
                        populateFiles(mMetadataBufferResult);
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {

            @Override
            public void onFailure(Exception exception) {
                // On failure only the progress is hidden; recordings keeps its previous rows.
                hideProgress();
            }
        });
    }

    /**
     * Builds the list off the main thread, iterating the MetadataBuffer there. The new rows replace
     * recordings on the main thread, together with the adapter's items.
     */
    private void populateFiles(final MetadataBuffer metadataBufferResult) {
        new AsyncTask<Context, Integer, Integer>() {
            private final List<CallInfo> rows = new ArrayList<>();

            @Override
            protected Integer doInBackground(Context... contexts) {
                return buildFileList(contexts);
            }

            @Override
            protected void onPostExecute(Integer integer) {

                showCount(integer);
            }

            protected Integer buildFileList(Context... contexts) {
                List<CallInfo> callInfos = new ArrayList<>();
                File callFolder = AppUtils.getRecordingDir(contexts[0]);
                for (Metadata metadata : metadataBufferResult) {
                    String fileName = metadata.getTitle();
                    // Titles without the prefix, or whose date parseDate cannot read, are skipped,
                    // so every kept row has a non-null date.
                    if (fileName.contains(AppUtils.FILE_PREFIX)) {
                        Date callDate = AppUtils.parseDate(fileName);
                        if (callDate != null) {
                            CallInfo callInfo = new CallInfo();
                            // This path uses the full title, while downloads and existence checks
                            // go through getLocalFile.
                            callInfo.file = new File(callFolder, fileName);
                            callInfo.date = callDate;
                            // freeze keeps a copy of the metadata that stays usable after the
                            // buffer is released below.
                            callInfo.driveMetadata = metadata.freeze();
                            callInfo.setType(0);
                            callInfos.add(callInfo);

                        }
                    }
                }
                // Released after the loop, once every kept entry holds a frozen copy.
                metadataBufferResult.release();
                Collections.sort(callInfos, new Comparator() {


                    @Override
                    public int compare(Object o1, Object o2) {
                       return compareByDate((CallInfo)o1,(CallInfo)o2);
                    }

                    // newest first
                    public int compareByDate(CallInfo left, CallInfo right) {
                        if (left.date != null && right.date != null) {
                            return -left.date.compareTo(right.date);
                        }
                        return 0;
                    }


                });

                // count covers recordings only and is taken before placeholders are added, so the
                // total shown excludes them.
                int count = callInfos.size();
                // a type-1 placeholder item goes in at index 6 and then after every 10 recordings
                int pos = 6;
                for (int i = 0; i < callInfos.size(); i++) {
                    CallInfo callInfo = callInfos.get(i);

                    // With 20 recordings, a placeholder goes before recording 6 and another before
                    // recording 16, giving 22 rows. With 6 or fewer recordings, i never reaches 6
                    // and no placeholder is added.
                    if (i == pos) {
                        CallInfo placeholder = new CallInfo();
                        placeholder.setType(1);
                        rows.add(placeholder);
                        pos += 10;
                    }
                    rows.add(callInfo);

                }
                // callInfos is only a work list; rows keeps the same CallInfo objects.
                callInfos.clear();
                return count;

            }

            protected void showCount(Integer totalCount) {
                super.onPostExecute(totalCount);
                hideProgress();
                stopRefreshing();
                showTotalCount(totalCount);
                // Assigned on the main thread. If the adapter does not exist yet, only recordings
                // is updated.
                recordings = rows;
                if (recordingAdapter !=null)
                recordingAdapter.setItems(recordings);

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    /**
     * Deletes on Drive with a null callback, so the outcome of the delete is not checked here.
     */
    @Override
    protected void deleteRecording(CallInfo file) {
        ((BaseDriveActivity) getActivity()).deleteFile(file.driveMetadata.getDriveId().asDriveFile(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title saved in onViewCreated.
        getActivity().setTitle(title);
    }

    /**
     * Collects the selected rows off the main thread and reports how many already exist locally.
     * The rest go to downloadFiles, which shows a counting dialog and fetches them one by one.
     */
    public void downloadSelected() {
        new AsyncTask<String, Integer, List<Metadata>>() {
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                int count = values[0];
                // For example, a count of 1 shows "1 file" and a count of 3 shows "3 files" in the
                // message.
                showToast(count + " " + ((count == 1) ? "file" : "files") + " already exists");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected List<Metadata> doInBackground(String... strings) {
                return collectMissingFiles(strings);
            }

            @Override
            protected void onPostExecute(List<Metadata> driveFiles) {

                onDownloadsCollected(driveFiles);
            }

            protected List<Metadata> collectMissingFiles(String... values) {
                List<Metadata> driveFiles = new ArrayList<>();
                int numberOfFilesExists = 0;
                for (int i = 0; i < recordings.size(); i++) {
                    // selectedItems is indexed by row, placeholders included, so its indexes line
                    // up with recordings.
                    if (recordingAdapter.selectedItems[i]) {
                        CallInfo file = recordings.get(i);
                        // Only type 0 rows carry Drive metadata, so placeholders are skipped even
                        // when selected.
                        if (file.getType() == 0) {
                            if (isDownloaded(file)) {
                                numberOfFilesExists++;
                            } else {
                                driveFiles.add(file.driveMetadata);
                            }
                        }
                    }
                }
                // publishProgress delivers the count to onProgressUpdate on the main thread, which
                // shows the toast.
                if (numberOfFilesExists > 0)
                    publishProgress(numberOfFilesExists);
                return driveFiles;
            }

            protected void onDownloadsCollected(List<Metadata> driveFiles) {
                super.onPostExecute(driveFiles);
                hideProgress();
                // The selection mode closes whether or not anything is left to download.
                if (actionMode != null)
                    actionMode.finish();
                // downloadFiles reads index 0 of the list, so it is called only with at least one
                // file.
                if (driveFiles.size() > 0) {
                    ((BaseDriveActivity) getActivity()).downloadFiles(driveFiles);

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }




}
