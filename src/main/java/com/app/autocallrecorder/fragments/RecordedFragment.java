/*
 * Shows the saved call recordings as a list with separator rows, and lets the user play, select,
 * share and delete them. scanAndLoad is the entry point for every load: on the first run it walks
 * external storage for files whose path contains "call-channel1-" and moves them into the
 * recordings folder behind a progress dialog, and later runs go straight to a LookupTask "load".
 * LookupTask is given this fragment as its Callback: processInBackground builds loadedRecordings,
 * and onLoadComplete swaps that list into recordings and hands it to RecordingAdapter. A long
 * press starts a contextual action mode whose callback drives select-all, share and delete, and
 * ending the mode clears the selection.
 */
package com.app.autocallrecorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.adapter.RecordingAdapter;
import com.app.autocallrecorder.models.CallInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.LookupTask;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;
import com.app.drive.GoogleDriveShareActivity;
import com.app.drive.SharedFilesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own pull-to-refresh listener and LookupTask callback. The adapter and the action
 * mode check whether the instance is a SharedFilesFragment, and if so they swap sharing for
 * downloading.
 */
public class RecordedFragment extends HostActivityFragment implements SwipeRefreshLayout.OnRefreshListener, LookupTask.Callback {

    /**
     * When this is true at onResume, or when the tab is shown again, it is cleared and the list
     * is reloaded once.
     */
    public static boolean needsReload = false;
    /**
     * Non-null only while the contextual selection bar is shown; disableSelection sets it back to
     * null when the mode is destroyed.
     */
    protected ActionMode actionMode;
    protected RecordingAdapter recordingAdapter;
    /**
     * The list that the adapter and the click handlers index by position. It holds recording rows
     * (type 0) and separator rows (type 1), so its positions match the list view's rows one for
     * one.
     */
    protected List<CallInfo> recordings = new ArrayList<>();
    /**
     * Set during a load when any file is older than the retention setting, and cleared only when
     * the user accepts the delete dialog, so that dialog appears after every load until then.
     */
    private boolean hasOldRecordings = false;
    private ActionModeCallback actionModeCallback;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView callTextView;
    private Button dialButton;
    /**
     * Number of recording rows currently selected. toggleItemSelection and selectAll keep it in
     * step, and disableSelection resets it to zero.
     */
    private int selectedCount;
    /**
     * loading is true from scanAndLoad until onLoadComplete, and openRecording refuses to open a
     * row while it is set.
     */
    private boolean selectionMode = false, loading = false;
    /**
     * Counts recording rows only, never separators. A load sets it from the sorted list size, and
     * each deletion lowers it by one.
     */
    private int totalCount = 0;
    private final int[] colorScheme = new int[]{Color.parseColor("#0068C1")};
    private ProgressDialog progressDialog;
    private ListView listView;
    private TextView recordingCountView;
    private LookupTask loadTask;
    /**
     * Filled by the storage scan on a background thread and read afterwards on the main thread by
     * moveAndReload and showMoveProgress; it is cleared before each scan starts.
     */
    private List<File> pendingFiles = new ArrayList<>();
    /**
     * Built by a load or delete on the worker thread, and put in place of recordings on the main
     * thread by onLoadComplete, so the list the screen reads never changes under it.
     */
    private List<CallInfo> loadedRecordings;

    /**
     * Always attaches an empty arguments bundle; no state is passed in.
     */
    public static RecordedFragment newInstance() {
        RecordedFragment fragment = new RecordedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only forwards to the superclass; this fragment changes nothing in the options menu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only the newest task is kept in loadTask. Any earlier one is asked to cancel, and the tasks
     * run one after another, so one still running ends before the new one starts.
     */
    private void runTask(Context context, String type) {

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LookupTask(context, this);
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a reload asked for while this fragment was paused.
        reloadIfNeeded();
    }

    // The pager keeps every tab resumed, so coming back to this one also runs a reload asked for
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            reloadIfNeeded();
        }
    }

    /**
     * The flag is cleared before refreshing, so when onResume and setUserVisibleHint both run, the
     * list reloads once, not twice.
     */
    private void reloadIfNeeded() {
        if (RecordedFragment.needsReload) {
            RecordedFragment.needsReload = false;
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_record_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fields outlive a destroyed view, so the flag is reset here. If it stayed true, long
        // presses on the rebuilt list would never start selection again.
        selectionMode = false;
        callTextView = view.findViewById(R.id.calltextv);
        dialButton = view.findViewById(R.id.dial);
        recordingCountView = view.findViewById(R.id.tv_recording_count);
        listView = view.findViewById(R.id.play_file_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // A pull gesture calls onRefresh, which runs scanAndLoad.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(colorScheme);

        // The second argument tells the adapter whether it is serving the shared-files subclass.
        recordingAdapter = new RecordingAdapter(getActivity(), this instanceof SharedFilesFragment);
        listView.setAdapter(recordingAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // type 1 is a separator row
                if (recordings.get(position).getType() != 1) {
                    // Both checks are needed: actionMode shows the bar exists, and selectionMode
                    // shows a long press started it.
                    if (actionMode != null && selectionMode) {
                        toggleItemSelection(view, position);
                    } else {
                        openRecording(position);
                    }
                }
            }
        });

        // Enters selection mode on the first long press of a recording row; further long presses
        // do nothing while the mode is on. Returning false leaves the long click unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (recordings.get(position).getType() != 1) {
                    if (!selectionMode) {
                        selectionMode = true;
                        startSelection();
                        // The row's ViewHolder is reached through the view's tag; marking its
                        // layout selected highlights the pressed row.
                        RecordingAdapter.ViewHolder viewHolder = (RecordingAdapter.ViewHolder) view.getTag();
                        viewHolder.itemLayout.setSelected(true);
                        recordingAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Runs every time the view is created, so a rebuilt view always starts with a fresh scan
        // or load.
        scanAndLoad();
    }

    /**
     * Puts the adapter into selection mode and starts the action mode with the
     * contextual_list_view menu. Pull-to-refresh is turned off and the drawer is locked while
     * selecting, so no reload replaces recordings while selectedItems still indexes it.
     */
    private void startSelection() {

        recordingAdapter.setSelectionMode(true);
        actionModeCallback = new ActionModeCallback(this, R.menu.contextual_list_view);
        actionMode = getActivity().startActionMode(actionModeCallback);

        // disable swipe
        swipeRefreshLayout.setEnabled(false);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).lockDrawer();
        }
    }

    /**
     * Called from onDestroyActionMode, so it runs however the mode ends: back key, done button, or
     * the finish() calls after share and delete. It undoes every step of startSelection and clears
     * all adapter selections.
     */
    private void disableSelection() {
        Log.d("RecordedFragment", "Hello RecordedFragment.disableSelection ");
        selectedCount = 0;
        recordingAdapter.setSelectionMode(false);
        recordingAdapter.setAllSelected(false);
        selectionMode = false;
        actionMode = null;

        // enable swipe
        swipeRefreshLayout.setEnabled(true);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).unlockDrawer();
        }
    }

    /**
     * Reads the current state from the row's layout, not from selectedItems, then writes the new
     * state to both. This keeps the array, the highlight and selectedCount agreeing.
     */
    private void toggleItemSelection(View view, int pos) {
        RecordingAdapter.ViewHolder viewHolder = (RecordingAdapter.ViewHolder) view.getTag();
        boolean selected = !viewHolder.itemLayout.isSelected();

        // selectedItems is indexed by list position, separators included, so pos maps to it
        // directly.
        recordingAdapter.selectedItems[pos] = selected;
        viewHolder.itemLayout.setSelected(selected);

        if (selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        updateTitle(selectedCount);

        if (actionMode != null && actionModeCallback != null && actionModeCallback.selectAllCheckBox != null) {
            // Raised so that setChecked below does not reach selectAll, which would select or
            // clear every row. Example: with 12 recordings and one separator (13 rows), selecting
            // the 12th recording checks the box without touching other rows.
            actionModeCallback.ignoreCheckChange = true;
            // Checked only when the selected count reaches the number of recordings, separator
            // rows left out.
            int recordingCount = 0;
            for (CallInfo callInfo : recordings) {
                if (callInfo.getType() == 0) {
                    recordingCount++;
                }
            }
            actionModeCallback.selectAllCheckBox.setChecked(selectedCount >= recordingCount);
            // Lowered here as well because setChecked calls the listener only when the checked
            // state actually changes. Otherwise the flag would stay raised and swallow the user's
            // next tap on the box.
            actionModeCallback.ignoreCheckChange = false;
        }
    }

    /**
     * The title is built from the selectedCount field, not from the count argument; every caller
     * passes that same field.
     */
    private void updateTitle(int count) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectedCount) + " Selected");
        }
    }

    /**
     * While a load is running, recordings is about to be replaced, so a tap only shows "Please
     * wait...". Separator rows never open.
     */
    public void openRecording(int position) {

        if (loading) {
            AppUtils.showMessage(callTextView, "Please wait...");
        } else if (recordings.get(position).getType() == 0) {
            launchPlayer(position);
        }

    }

    /**
     * Sends the CallInfo and its position with request code 100. The position comes back in
     * onActivityResult so the row can be removed or refreshed without a reload.
     */
    private void launchPlayer(int pos) {
        Intent intent = new Intent(getActivity(), CallPlayerActivity.class);
        intent.putExtra("call_data", recordings.get(pos));
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("RecordedFragment", "Hello onActivityResult");
        // Only results of the player request are handled. For "delete", the row at the returned
        // position is removed and the total drops by one; for "note_update", the note is read
        // again by file name.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String type = data.getStringExtra("type");
            if ("delete".equals(type)) {
                int pos = data.getIntExtra("pos", -1);
                // -1 is the default when the extra is missing, and in that case nothing is
                // changed.
                if (pos > -1) {
                    // Later rows shift up by one; separators stay where they are and are not
                    // recomputed until the next load.
                    recordings.remove(pos);
                    recordingAdapter.setItems(recordings);
                    showTotalCount(--totalCount);
                }
            } else if ("note_update".equals(type)) {
                int pos = data.getIntExtra("pos", -1);
                if (pos > -1) {
                    CallInfo callInfo = recordings.get(pos);
                    callInfo.note = AppUtils.getNote(callInfo.file.getName());
                    recordingAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called by LookupTask before its work. setRefreshing is posted to the layout's queue so it
     * runs after any pending layout pass.
     */
    @Override
    public void onPreExecute() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Handles the two LookupTask actions. Both fill loadedRecordings for onLoadComplete to take:
     * "delete" returns "delete", and "load" returns null.
     */
    @Override
    public String processInBackground(Context context, String... strings) {

        String action = strings[0];

        try {
            Thread.sleep(50);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // toDelete is set only by a load, for files older than the retention setting, so this
        // branch removes old recordings after the user accepts the dialog.
        if (action.equals("delete")) {

            // The list is copied and rebuilt, so only entries without toDelete remain, in their
            // old order. An entry is dropped whether or not File.delete succeeds, and its note
            // goes with it.
            List<CallInfo> localList = new ArrayList<>();
            localList.addAll(recordings);
            loadedRecordings = new ArrayList<>();

            for (CallInfo callInfo : localList) {
                if (callInfo.toDelete) {
                    deleteRecording(callInfo);
                    loadedRecordings.remove(callInfo);
                    // totalCount is lowered once per removed entry, and onLoadComplete shows the
                    // new value.
                    totalCount--;
                } else {
                    loadedRecordings.add(callInfo);
                }
            }

            localList.clear();
            return "delete";

        } else if (action.equals("load")) {
            // The new list starts empty, so when no files are found it stays empty and
            // onLoadComplete shows the empty state.
            loadedRecordings = new ArrayList<>();

            File[] files = AppUtils.getRecordingFiles(context);
            // Returning here leaves loadedRecordings as the new empty list, and no files are
            // listed.
            if (files == null || files.length == 0) {
                Log.e("RecordedFragment", "Hello RecordedFragment.doInBackground listFiles null ");
                return null;
            }

            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));

            // PREF_RECORD_DELETE stores an index into call_delete_values, with 4 as the default
            // index; the value at that index is passed to isOlderThan.
            int pos = context.getResources().getIntArray(R.array.call_delete_values)[PrefHelper.getInt(context, "PREF_RECORD_DELETE", 4)];

            List<CallInfo> finalList = new ArrayList<>();
            for (File file : fileList) {
                String fileName = file.getName();
                // A file whose name does not parse to a date is skipped, so it is neither listed
                // nor counted.
                if (file.exists() && !TextUtils.isEmpty(fileName)) {
                    Date date = AppUtils.parseDate(fileName);
                    if (date != null) {
                        CallInfo callInfo = new CallInfo();
                        callInfo.file = file;
                        callInfo.date = date;
                        callInfo.toDelete = AppUtils.isOlderThan(date, pos);
                        if (callInfo.toDelete) {
                            hasOldRecordings = true;
                        }
                        callInfo.setType(0);
                        finalList.add(callInfo);
                    }
                }
            }

            // Sorts newest first: the sign of Date.compareTo is flipped, so a later call comes
            // before an earlier one. Two entries with a null date would compare as equal, but
            // every entry built above has a date.
            Collections.sort(finalList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByDate((CallInfo) o1, (CallInfo) o2);
                }

                public int compareByDate(CallInfo k1, CallInfo k2) {
                    if (k1.date != null && k2.date != null) {
                        return -k1.date.compareTo(k2.date);
                    }
                    return 0;
                }
            });

            // Taken before separators are added, so the total counts recordings only.
            totalCount = finalList.size();

            // a separator row goes before the 7th item and then every 10 items
            int j = 6;
            for (int i = 0; i < finalList.size(); i++) {
                CallInfo callInfo = finalList.get(i);

                if (i == j) {
                    Log.d("RecordedFragment", "Hello doInBackground  i = " + i + ", j = " + j);
                    CallInfo localCallInfo = new CallInfo();
                    localCallInfo.setType(1);
                    loadedRecordings.add(localCallInfo);
                    j += 10;
                }

                loadedRecordings.add(callInfo);
            }

            // Only the temporary list is emptied; its CallInfo objects stay referenced from
            // loadedRecordings.
            finalList.clear();
        }

        return null;
    }

    /**
     * Null-checked because a result from the player activity can arrive when the view does not
     * exist.
     */
    protected void showTotalCount(int count) {
        if (recordingCountView != null) {
            recordingCountView.setText("Total: " + count + " Recordings");
        }
    }

    protected void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs after both load and delete; the action name is not used. If a task produced a new list,
     * it replaces recordings here, and the field is then set back to null.
     */
    @Override
    public void onLoadComplete(String action) {

        loading = false;
        stopRefreshing();
        // After a swap the field is null, so a callback that arrives without a new list keeps the
        // current one.
        if (loadedRecordings != null) {
            recordings = loadedRecordings;
            loadedRecordings = null;
        }

        if (recordings != null && recordings.size() > 0) {
            recordingCountView.setVisibility(View.VISIBLE);
            callTextView.setVisibility(View.GONE);
            dialButton.setVisibility(View.GONE);
        } else {

            // getResources throws when the fragment is not attached, and that case is silently
            // skipped.
            try {
                if (callTextView != null) {
                    callTextView.setText(getResources().getString(R.string.no_call_record_found));
                }
            } catch (Exception e) {

            }

            if (recordingCountView != null) {
                recordingCountView.setVisibility(View.GONE);
            }

            callTextView.setVisibility(View.VISIBLE);
            dialButton.setVisibility(View.VISIBLE);

            // Opens the dialer with no number filled in. Any failure, such as no app handling
            // ACTION_DIAL, is ignored.
            dialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        startActivity(dialIntent);
                    } catch (Exception e) {
                    }
                }
            });
        }

        showTotalCount(totalCount);
        if (recordingAdapter != null) {
            recordingAdapter.setItems(recordings);
        }

        // The Settings button switches MainActivity to tab 2. OK clears the flag and runs the
        // "delete" task. Both buttons cancel the dialog, which dismisses it, so the dismiss
        // listener always asks to enable call recording. Without old recordings, that request is
        // made directly.
        if (hasOldRecordings) {

            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setMessage(getResources().getString(R.string.delete_old_Recording))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ((MainActivity) getActivity()).selectFragmentTab(2);
                            }
                        }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        hasOldRecordings = false;
                        runTask(getContext(), "delete");
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // The builder's setCancelable(false) is overridden by this call on the created
                // dialog: the back key can close it, but a touch outside cannot.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((MainActivity) getActivity()).askToEnableCallRecording();
                    }
                });

                alertDialog.show();
            } catch (Exception e) {

            }

        } else {
            try {
                ((MainActivity) getActivity()).askToEnableCallRecording();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Sets loading, then either loads at once or first runs the one-time storage scan.
     * IS_FILE_MOVED is saved before the scan starts, so the scan is not repeated even if this run
     * never finishes.
     */
    protected void scanAndLoad() {

        loading = true;

        if (PrefHelper.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            runTask(getContext(), "load");
        } else {

            PrefHelper.putBoolean(getContext(), "IS_FILE_MOVED", true);

            // Emptied so files from an earlier scan are not moved twice.
            pendingFiles.clear();

            // Runs on the thread pool rather than through runTask. The load is started only after
            // the scan and the move have finished.
            new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                        }
                    });
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    String[] p = (String[]) params;
                    return scanStorage(p);
                }

                protected String scanStorage(String... strings) {

                    // Walks the whole external storage root; each subfolder is handed to
                    // scanDirectory recursively.
                    File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

                    Log.d("RecordedFragment", "Hello RecordedFragment.doInBackground " + directory);
                    File[] files = directory.listFiles();

                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                scanDirectory(file);
                            } else {
                                collectCallFile(file);
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Runs on the main thread once the scan is done, so pendingFiles is complete
                    // before it is read.
                    moveAndReload();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }
    }

    /**
     * Depth-first recursion. listFiles returns null when a folder cannot be read, and such
     * folders, like empty ones, are skipped.
     */
    private void scanDirectory(File directory) {
        if (directory != null) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        collectCallFile(file);
                    }
                }
            }
        }
    }

    /**
     * Matches on the full path, so a file inside a folder whose name contains the text is
     * collected too.
     */
    private void collectCallFile(File file) {
        String path = file.getAbsolutePath();
        if (path.contains("call-channel1-")) {
            pendingFiles.add(file);
        }
    }

    /**
     * With nothing found, it loads at once. Otherwise it moves every pending file into a
     * "Recordings" subfolder of PREF_RECORDING_PATH, or ".Recordings" when PREF_SHOW_SOUND_FILE is
     * false (a leading dot marks a hidden folder), then loads.
     */
    private void moveAndReload() {
        if (pendingFiles.size() <= 0) {
            runTask(getContext(), "load");
            return;
        } else {

            final String targetDir = PrefHelper.getString(getContext(), "PREF_RECORDING_PATH");
            boolean showSound = PrefHelper.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);

            // The dialog's message shows the base path, not the full subfolder path the files go
            // to.
            showMoveProgress(targetDir);

            new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    String[] p = (String[]) params;
                    return moveFiles(p);
                }

                protected String moveFiles(String... strings) {

                    if (pendingFiles.size() > 0) {
                        String targetDir = strings[0];

                        File directory = new File(targetDir);
                        directory.mkdirs();

                        int i = 0;
                        for (File file : pendingFiles) {
                            i++;
                            File target = new File(targetDir + File.separator + file.getName());
                            // renameTo fails when source and target are on different file systems;
                            // in that case the file is copied instead.
                            boolean success = file.renameTo(target);
                            if (!success) {
                                AppUtils.copyFile(file, target);
                            }

                            // One progress step per file, so the bar reaches its maximum,
                            // pendingFiles.size(), when the last file is done.
                            publishProgress(new Integer[]{i});

                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onProgressUpdate(Object[] values) {
                    Integer[] x = (Integer[]) values;
                    onMoveProgress(x);
                }

                @Override
                protected void onPostExecute(Object o) {
                    String s = (String) o;
                    onMoveFinished(s);
                }

                // The dismiss is wrapped in a try because the dialog may never have been created
                // or its window may be gone. The load runs in every case.
                protected void onMoveFinished(String s) {
                    super.onPostExecute(s);

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    runTask(getContext(), "load");
                }

                // When no dialog could be made at the start (no activity yet), the first progress
                // update tries again.
                protected void onMoveProgress(Integer... values) {
                    super.onProgressUpdate(values);

                    if (progressDialog == null) {
                        showMoveProgress(targetDir);
                    }
                    if (progressDialog != null) {
                        progressDialog.incrementProgressBy(1);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{targetDir + File.separator + (showSound ? "" : ".") + "Recordings"});
        }
    }

    /**
     * The bar's maximum is the number of pending files. No dialog is shown when there are none or
     * when the fragment has no activity.
     */
    public void showMoveProgress(String targetDir) {

        int max = pendingFiles.size();

        if (max <= 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving) + " " + targetDir);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(max);
            progressDialog.show();
        }
    }

    /**
     * Offers two ways to share the selected rows; each button starts its task and then closes the
     * dialog.
     */
    private void showShareDialog() {

        AlertDialog shareDialog = new AlertDialog.Builder(getActivity()).create();

        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_option, null, false);
        layoutView.findViewById(R.id.btn_google_drive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToDrive();
                shareDialog.dismiss();
            }
        });

        layoutView.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareExternally();
                shareDialog.dismiss();
            }
        });

        shareDialog.setView(layoutView);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    /**
     * Builds file URIs for the selected rows in the background, then finishes the action mode and
     * hands the URIs to AppUtils.shareFiles. The URIs must be collected first, because finishing
     * the mode runs disableSelection, which clears selectedItems.
     */
    private void shareExternally() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String[] p = (String[]) params;
                return collectUris(p);
            }

            @Override
            protected void onPostExecute(Object o) {
                ArrayList<Uri> files = (ArrayList<Uri>) o;
                shareUris(files);
            }

            protected ArrayList<Uri> collectUris(String... params) {

                ArrayList<Uri> files = new ArrayList<>();

                // Separator rows carry no file, so the null checks keep them out of the list.
                for (int i = 0; i < recordings.size(); i++) {
                    if (recordingAdapter.selectedItems[i]) {

                        CallInfo callInfo = recordings.get(i);
                        if (callInfo != null) {
                            File file = callInfo.file;
                            if (file != null) {
                                files.add(Uri.fromFile(file));
                            }
                        }
                    }
                }

                return files;
            }

            protected void shareUris(ArrayList<Uri> files) {
                super.onPostExecute(files);
                hideProgress();
                if (actionMode != null) {
                    actionMode.finish();
                }
                AppUtils.shareFiles(getContext(), files);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * The result of File.delete is not checked; the note stored under the file name is removed
     * either way.
     */
    protected void deleteRecording(CallInfo callInfo) {
        if (callInfo.file != null) {
            callInfo.file.delete();
            AppUtils.deleteNote(callInfo.file.getName());
        }
    }

    /**
     * Deletes the files of the selected recording rows in the background, then ends selection,
     * shows a message, empties the list and runs a full scanAndLoad.
     */
    public void deleteSelected() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                String[] p = (String[]) params;
                return deleteInBackground(p);
            }

            @Override
            protected void onPostExecute(Object o) {
                String s = (String) o;
                onDeleteFinished(s);
            }

            protected String deleteInBackground(String... params) {
                for (int i = 0; i < recordings.size(); i++) {
                    if (recordingAdapter.selectedItems[i]) {
                        CallInfo callInfo = recordings.get(i);
                        if (callInfo.getType() == 0) {
                            deleteRecording(callInfo);
                        }
                    }

                }
                return null;
            }

            protected void onDeleteFinished(String s) {
                super.onPostExecute(s);
                hideProgress();

                if (actionMode != null) {
                    actionMode.finish();
                }

                AppUtils.showMessage(callTextView, R.string.item_deleted);
                // Emptied before the rescan so no stale row can be tapped; openRecording is also
                // blocked while loading is true.
                recordings.clear();
                recordingAdapter.setItems(recordings);

                scanAndLoad();

                listView.setSelection(0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Called by a pull gesture and by reloadIfNeeded; each call goes through scanAndLoad.
     */
    @Override
    public void onRefresh() {
        scanAndLoad();
    }

    /**
     * Counts only recording rows for the title. For example, 20 recordings with 2 separators
     * select 20, not 22. Clearing sets the count to zero.
     */
    private void selectAll(boolean select) {
        if (select) {
            selectedCount = 0;
            for (CallInfo callInfo : recordings) {
                if (callInfo.getType() == 0) {
                    selectedCount++;
                }
            }
        } else {
            selectedCount = 0;
        }
        updateTitle(selectedCount);
        recordingAdapter.setAllSelected(select);
    }

    /**
     * In the background it fills in a missing number from the file name and a missing display name
     * from the contacts. These values are written into the CallInfo objects in recordings. The
     * filled entries are then passed to GoogleDriveShareActivity as PARAM_EXTRA_LIST.
     */
    private void shareToDrive() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Context[] c = (Context[]) params;
                return prepareDriveFiles(c);
            }

            @Override
            protected void onPostExecute(Object o) {
                ArrayList<CallInfo> list = (ArrayList<CallInfo>) o;
                onDriveFilesReady(list);
            }

            protected ArrayList<CallInfo> prepareDriveFiles(Context... params) {

                ArrayList<CallInfo> files = new ArrayList<>();

                for (int i = 0; i < recordings.size(); i++) {
                    if (recordingAdapter.selectedItems[i]) {

                        CallInfo callInfo = recordings.get(i);
                        if (callInfo != null && callInfo.file != null) {
                            String number = callInfo.number;
                            if (TextUtils.isEmpty(number)) {
                                callInfo.number = AppUtils.getNumber(callInfo.file.getName());
                            }

                            String displayName = callInfo.displayName;
                            if (TextUtils.isEmpty(displayName)) {
                                // The number used for the contact lookup is the one just filled in
                                // above when it was missing.
                                String numberToLookUp = callInfo.number;
                                callInfo.displayName = AppUtils.getContactName(params[0], numberToLookUp);
                            }

                            files.add(callInfo);
                        }

                    }
                }

                return files;
            }

            protected void onDriveFilesReady(ArrayList<CallInfo> files) {
                super.onPostExecute(files);
                hideProgress();

                if (actionMode != null) {
                    actionMode.finish();
                }

                // When nothing with a file was selected, no activity is started, but the action
                // mode has still been finished.
                if (files != null && files.size() > 0) {
                    Intent intent = new Intent(getContext(), GoogleDriveShareActivity.class);
                    intent.putExtra("PARAM_EXTRA_LIST", files);
                    startActivity(intent);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getContext()});
    }

    /**
     * Static, so it holds the fragment only through its own field. It builds the contextual menu
     * and routes its items back to the fragment.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        RecordedFragment fragment;
        CheckBox selectAllCheckBox;
        /**
         * Raised by toggleItemSelection so its own setChecked call does not trigger selectAll.
         */
        boolean ignoreCheckChange = false;

        final int menuResId;

        public ActionModeCallback(RecordedFragment fragment, int resId) {
            this.fragment = fragment;
            ignoreCheckChange = false;
            menuResId = resId;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(menuResId, menu);
            MenuItem item = menu.findItem(R.id.select_all);
            // The select_all item's action view is a CheckBox; its listener, not
            // onActionItemClicked, does the selecting.
            selectAllCheckBox = (CheckBox) item.getActionView();
            selectAllCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (!ignoreCheckChange) {
                                fragment.selectAll(isChecked);
                            }
                            // The flag is cleared after every change, so only the one programmatic
                            // change is ignored.
                            ignoreCheckChange = false;
                        }
                    });

            return true;
        }

        /**
         * For the shared-files subclass, share is hidden and download is shown. Returning false
         * reports that nothing was updated.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (fragment instanceof SharedFilesFragment) {
                menu.findItem(R.id.action_share).setVisible(false);
                menu.findItem(R.id.download_item).setVisible(true);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item other than share, select-all or download, including delete, goes to
            // deleteSelected. Returning false leaves the click unconsumed.
            if (item.getItemId() == R.id.action_share) {
                fragment.showShareDialog();
            } else if (item.getItemId() == R.id.select_all) {
                // handled by the check box listener
            } else if (item.getItemId() == R.id.download_item) {
                ((SharedFilesFragment) fragment).downloadSelected();
            } else {
                fragment.deleteSelected();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            fragment.disableSelection();
        }
    }
}
