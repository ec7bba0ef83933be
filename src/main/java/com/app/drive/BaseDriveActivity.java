/*
 * Signs the user in to Google with the Drive file and app-folder scopes, builds the Drive clients,
 * and lets subclasses restore call recordings from Drive into the local recording directory.
 * onCreate starts silentSignIn, which either reuses a cached account that already holds both
 * scopes or launches the sign-in screen. Both paths end in initClients, which sets signedIn and
 * calls the subclass hook onDriveReady, while a failed sign-in calls onAuthFailed. restoreBackup
 * finds the backup folder on Drive and opens the Drive picker through launchFilePicker, whose
 * pendingFileId task is completed in onActivityResult, then asks for confirmation and downloads
 * the chosen file. Downloads stream the file contents into the path from getLocalFile and report
 * through the private DownloadCallback.
 */
package com.app.drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder_pro.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses must implement onDriveReady and onAuthFailed. getDriveClient and
 * getDriveResourceClient return null until initClients has run, so Drive calls belong after
 * onDriveReady.
 */
public abstract class BaseDriveActivity extends BaseActivity {

    private DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    /**
     * Set true only by initClients and cleared by onSignInFailed and setSignedOut; restoreBackup
     * checks it before it touches the Drive clients.
     */
    private boolean signedIn = false;

    /**
     * onActivityResult switches on these request codes to tell the sign-in screen apart from the
     * Drive file picker.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private static final int REQUEST_CODE_OPEN_ITEM = 1;

    /**
     * Completed by onActivityResult with the picked DriveId or an exception. Each launchFilePicker
     * call replaces it, so only the task of the most recent picker receives a result.
     */
    private TaskCompletionSource<DriveId> pendingFileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-in runs on every creation, so the Drive clients are built again for each new
        // instance, including after the activity is recreated.
        silentSignIn();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // A cancelled or failed sign-in screen is handled the same way as an account task
                // that did not succeed.
                if (resultCode != RESULT_OK) {
                    onSignInFailed();
                    return;
                }
                // isSuccessful is checked at once, with no listener attached, so only a finished
                // successful task builds the clients; any other outcome goes to onSignInFailed
                // instead of reaching getResult.
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    initClients(getAccountTask.getResult());
                } else {
                    onSignInFailed();
                }
                break;
            case REQUEST_CODE_OPEN_ITEM:
                // pendingFileId is null when this activity was recreated while the picker was open.
                // The restore's listeners went with the old instance, so a chosen file goes straight
                // to the download confirm.
                if (pendingFileId == null) {
                    if (resultCode == RESULT_OK)
                        showDownloadConfirm(this, (DriveId) data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID), false);
                    break;
                }
                // Completing the task runs the listeners that restoreBackup attached, which then
                // show the download confirm. A cancelled picker completes it with an exception, so
                // those listeners still run and can finish the activity.
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                    pendingFileId.setResult(driveId);
                } else {
                    pendingFileId.setException( new RuntimeException("Unable to open file"));
                }
                break;
        }
    }

    /**
     * Reads the cached account. That account is null when nobody is signed in, which is why
     * loadAccount checks it before use.
     */
    protected String getAccountName() {
        return getLastSignedInAccount(this).getEmail();
    }

    /**
     * Converts the photo Uri to a string, or returns null when the account has no photo.
     */
    protected String getAccountPhotoUrl() {
        Uri photoUrl = getLastSignedInAccount(this).getPhotoUrl();
        return (photoUrl == null) ? null : photoUrl.toString();
    }


    /**
     * loadAccount requires the cached account to hold both of these scopes. They match the scopes
     * requested in buildSignInClient, so an account signed in through that client passes the check
     * next time.
     */
    private Set<Scope> getRequiredScopes() {
        Set<Scope> scopes = new HashSet<>(2);
        scopes.add(Drive.SCOPE_FILE);
        scopes.add(Drive.SCOPE_APPFOLDER);
        return scopes;
    }

    private GoogleSignInAccount getLastSignedInAccount(Context context) {
                return GoogleSignIn.getLastSignedInAccount(context);
    }



    /**
     * A new client is built on each call. signOut and loadAccount both use it. It also requests
     * email and profile, which getAccountName and getAccountPhotoUrl read back from the account.
     */
    private GoogleSignInClient buildSignInClient(Context context) {
        return GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .requestEmail()
                        .requestProfile()
                        .build());
    }

    /**
     * On success only setSignedOut runs, which clears signedIn. The Drive client fields keep their
     * old values until the next initClients.
     */
    protected void signOut() {
        showProgress();
        buildSignInClient(this).signOut()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        hideProgress();
                        setSignedOut();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        showToast("Error In Sigh Out");
                    }
                });
    }

    protected void silentSignIn() {

        // The cached account is read on a pool thread. showProgress runs first on the main thread,
        // and initClients or the sign-in launch follow on the main thread.
        new AsyncTask<Context, Void, Object>() {
            @Override
            protected Object doInBackground(Context... params) {
                return loadAccount(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }


            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The background result is either an account, which is used directly, or the
                // sign-in Intent from loadAccount. The progress indicator stays up while the
                // sign-in screen is shown and is hidden later by initClients or onSignInFailed.
                if(result instanceof  GoogleSignInAccount){
                    GoogleSignInAccount account =(GoogleSignInAccount) result;
                    initClients(account);

                }else{
                    Intent intent=(Intent) result;
                    // The outcome comes back through onActivityResult under REQUEST_CODE_SIGN_IN.
                    startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
                }
            }

            // Returns the signed-in account if it has all required scopes, otherwise a sign-in intent
            protected Object loadAccount(Context... params) {
                GoogleSignInAccount account = getLastSignedInAccount(params[0]);
                if (account != null) {
                    // An account that lacks either scope, for example one granted the file scope
                    // but not the app-folder scope, falls through to a fresh sign-in.
                    if (account.getGrantedScopes().containsAll(getRequiredScopes())) {
                        return account;
                    }
                }
                return buildSignInClient(params[0]).getSignInIntent();
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Both clients are bound to the application context, not the activity. signedIn is set before
     * onDriveReady, so subclass code in that hook sees isSignedIn return true.
     */
    private void initClients(GoogleSignInAccount signInAccount) {
        driveClient = Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
        signedIn=true;
        hideProgress();
       onDriveReady();
    }

    protected boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Clears the flag, hides the progress and shows a message, then hands control to the subclass
     * through onAuthFailed.
     */
    private void onSignInFailed() {
        signedIn = false;
        Log.e("BaseDriveActivity", "Sign-in failed.");
        hideProgress();
        showToast("Sign-in failed.");
        onAuthFailed();

    }

    /**
     * With finishWhenDone set, the activity closes when the query fails, when the pick is
     * cancelled or fails, when the confirm is declined, and when a download ends. It does not
     * close when the user is not signed in or when no backup folder is found.
     */
    protected void restoreBackup(final boolean finishWhenDone){
        if(!isSignedIn()){
            showToast(getString(R.string.login_first));
            return;
        }
        showProgress();
        // The chain first gets the root folder and then queries it. A failure to get the root
        // folder makes task.getResult in queryFolders throw, which fails the chain, so it also
        // ends in the failure listener below.
        getDriveResourceClient().getRootFolder().continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(Task<DriveFolder> task) throws Exception {
                return queryFolders(task);
            }

            public Task<MetadataBuffer> queryFolders(Task<DriveFolder> task) throws Exception {
                Query query = new Query.Builder()
                        .addFilter(Filters.and(
                                Filters.eq(SearchableField.MIME_TYPE,
                                        DriveFolder.MIME_TYPE),
                                Filters.eq(SearchableField.TRASHED, false)))
                        .build();
               // Only direct children of the root that are untrashed folders are matched, so the
               // backup folder has to sit at the top level of Drive.
               return getDriveResourceClient().queryChildren(task.getResult(), query);
            }


        }).addOnSuccessListener(this,new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer result) {
                handleFileList(result);
            }

            public void handleFileList(MetadataBuffer returnValue) {
               // The progress is hidden before the scan, so the picker and any later download run
               // without this indicator.
               hideProgress();

                // Only the first entry with this exact title that also passes isFolder() is used. The
                // return ends the scan, so at most one picker opens.
                for(Metadata driveFile:returnValue) {
                    if(driveFile.getTitle().equals("Auto Call Recorder Files") && driveFile.isFolder()) {
                        // The picker opens inside the matched folder, and its task finishes in
                        // onActivityResult. The completion listener handles both outcomes; a null
                        // DriveId counts as a failure.
                        pickFile(driveFile.getDriveId())
                                .addOnCompleteListener(BaseDriveActivity.this,new OnCompleteListener<DriveId>() {
                                    @Override
                                    public void onComplete(Task<DriveId> task) {
                                        if(task.isSuccessful() && task.getResult() != null){
                                            DriveId id = task.getResult();
                                            showDownloadConfirm(BaseDriveActivity.this,id,finishWhenDone);

                                        }else{
                                            // Reached when the pick is cancelled, when the picker
                                            // fails to launch, or when no DriveId comes back.
                                            if(finishWhenDone){
                                                finish();
                                            }
                                        }
                                    }
                                })
                                .addOnSuccessListener(BaseDriveActivity.this, new OnSuccessListener<DriveId>() {
                                    @Override
                                    public void onSuccess(DriveId result) {
                                        onBackupPicked(result);
                                    }

                                    public void onBackupPicked(DriveId id) {

                                    }

                                });
                        // The buffer is released on both exits, after the DriveId has been read
                        // from the matching entry.
                        returnValue.release();
                        return;
                    }
                }
                returnValue.release();
                showToast("No backup file found");

            }

        }).addOnFailureListener(this,new OnFailureListener(){
            // Any failure along the chain, either getting the root folder or running the query,
            // lands here with its message shown.
            @Override
            public void onFailure(Exception exception) {
                hideProgress();
                exception.printStackTrace();
                showToast(exception.getMessage());
                if(finishWhenDone)
                    finish();
            }

        });
    }

    /**
     * Returns a task that completes only when onActivityResult handles the picker result, or fails
     * early if the intent sender cannot be built or started.
     */
    protected Task<DriveId> pickFile(DriveId folderId) {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder().setActivityStartFolder(folderId)
                .build();
        return launchFilePicker(openOptions);
    }


    private Task<DriveId> launchFilePicker(final OpenFileActivityOptions options) {
        // A new source is created before launching, so onActivityResult completes the task that
        // this call returns.
        pendingFileId = new TaskCompletionSource<>();
        getDriveClient().newOpenFileActivityIntentSender(options)
                .continueWith(new Continuation<IntentSender, Void>() {
                    @Override
                    public Void then(Task<IntentSender> task) throws Exception {
                        // getResult throws if building the sender failed, and so does a failed
                        // start. Either way this continuation fails and the failure listener below
                        // fails pendingFileId.
                        startIntentSenderForResult(task.getResult(), REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
                        return null;
                    }


                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        pendingFileId.setException(e);
                    }
                });
        return pendingFileId.getTask();
    }

    /**
     * Reads the whole file into memory in reads of up to 1024 bytes. An IOException from opening
     * or reading goes to the caller.
     */
    protected byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int readBytes;
        while ((readBytes = in.read(temp)) != -1) {
            out.write(temp, 0, readBytes);
        }
        in.close();
        return out.toByteArray();
    }


    /**
     * Resets only the flag. The Drive clients and the cached Google account are not touched.
     */
    protected void setSignedOut(){
        signedIn=false;
    }



    protected DriveClient getDriveClient(){

        return driveClient;
    }

    protected DriveResourceClient getDriveResourceClient(){
        return driveResourceClient;
    }

    /**
     * Shared by showProgressDialog, incrementProgress, dismissProgressDialog and
     * getProgressDialog. The field starts null, so the last three assume showProgressDialog has
     * already run.
     */
    private ProgressDialog progressDialog;
    /**
     * Shows a horizontal bar from 0 to total that the user cannot dismiss. downloadFiles sets
     * total to the number of files, so each finished file adds one step.
     */
    protected ProgressDialog showProgressDialog(int total,String message){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(total);
        progressDialog.show();
        return progressDialog;
    }

    protected void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    protected void incrementProgress(){
        progressDialog.incrementProgressBy(1);
    }

    protected ProgressDialog getProgressDialog(){
        return progressDialog;
    }



    /**
     * The list must hold at least one entry because downloadNext reads index 0. Files download one
     * after another, and the caller's list is emptied as each one finishes. For example, three
     * files give a bar with max 3 that closes after the third success.
     */
    protected void downloadFiles(final List<Metadata> driveFiles){

        progressDialog=showProgressDialog(driveFiles.size(),"Downloading...");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        downloadNext(driveFiles,executorService);
    }

    /**
     * The dialog ignores back and outside taps, so the user has to press a button. Yes fetches and
     * downloads the file; No closes the activity only when finishWhenDone is set.
     */
    protected void showDownloadConfirm(Context context, final DriveId fileId, final boolean finishWhenDone){
        AlertDialog.Builder downloadDialog =new AlertDialog.Builder(context);
        downloadDialog.setMessage( "Do you want to download?");
        downloadDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                fetchAndDownload(fileId.asDriveFile(),finishWhenDone);



            }
        });
        downloadDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if(finishWhenDone){
                  finish();
                }

            }
        });
        AlertDialog downloadConfirm=downloadDialog.create();
        downloadConfirm.setCancelable(false);
        downloadConfirm.setCanceledOnTouchOutside(false);
        downloadConfirm.show();

    }


    /**
     * Metadata is fetched first because getLocalFile needs the title to build the target path. If
     * the local file already exists, the download stops with a message and the file is not
     * overwritten.
     */
    private void fetchAndDownload(DriveFile driveFile, final boolean finishWhenDone){
        getDriveResourceClient()
                .getMetadata(driveFile)
                .addOnSuccessListener(this, new OnSuccessListener<Metadata>() {
                    @Override
                    public void onSuccess(Metadata result) {
                        downloadWithMetadata(result);
                    }

                    public void downloadWithMetadata(Metadata metadata) {
                        File file = getLocalFile(metadata);
                        // For example, if a recording with the same trimmed name is already in the
                        // recording directory, nothing is downloaded.
                        if(file.exists()){
                          showToast("File Already exists");
                            if(finishWhenDone){
                                finish();
                            }
                        }else {
                            downloadToFile(metadata.getDriveId().asDriveFile(), file,finishWhenDone);
                        }

                    }




                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        showToast("Unable to retrieve metadata");
                        if(finishWhenDone){
                            finish();
                        }
                    }
                });

    }



    /**
     * Takes the head of the list, streams it, and on success removes it and recurses, so files
     * download strictly in list order. The first error stops the whole batch; later files are not
     * tried and stay in the list.
     */
    private void downloadNext(final List<Metadata> driveFiles,final ExecutorService executor){
        Metadata file=driveFiles.get(0);
        streamToFile(file.getDriveId().asDriveFile(), getLocalFile(file), new DownloadCallback() {
            @Override
            public void onSuccess() {
               // Removing an entry only after it succeeds keeps index 0 pointing at the next file
               // still to download.
               driveFiles.remove(0);
                incrementProgress();
                // For example, with two files the first success leaves one and recurses; the
                // second success leaves none, so the dialog closes and the success toast shows.
                if(driveFiles.size()==0){
                    dismissProgressDialog();
                    showToast("Successfully downloaded");
                    executor.shutdown();
                }else{
                    downloadNext(driveFiles,executor);
                }

            }

            @Override
            public void onError(String message) {
                // The counting dialog closes on the first error, whatever the bar has reached.
                dismissProgressDialog();
                showToast(message);
                executor.shutdown();
            }
        });
    }


    /**
     * Downloads a single file under the plain progress indicator rather than the counting dialog.
     * Success and error end the same way except for the message, and both finish the activity when
     * finishWhenDone is set.
     */
    protected void downloadToFile(DriveFile driveFile, final File target, final boolean finishWhenDone){
        showProgress();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        streamToFile(driveFile, target, new DownloadCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                showToast("File successfully downloaded");
                executor.shutdown();
                if(finishWhenDone){
                    finish();
                }
            }

            @Override
            public void onError(String message) {
                hideProgress();
                showToast(message);
                executor.shutdown();
                if(finishWhenDone){
                    finish();
                }
            }
        });
    }
    /**
     * Copies the opened contents into target in 1024-byte chunks. callback.onSuccess runs only
     * after both streams are closed and the contents are passed to discardContents.
     */
    private void streamToFile(DriveFile driveFile, final File target, final DownloadCallback callback){
        OpenFileCallback listener = new OpenFileCallback() {

            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {

            }

            @Override
            public void onContents(DriveContents driveContents) {
                // out is declared outside the try so the catch can close it if the copy fails
                // partway.
                OutputStream out = null;
                try {
                    InputStream in = driveContents.getInputStream();
                    out = new FileOutputStream(target);
                    byte[] temp = new byte[1024];
                    int readBytes;
                    while ((readBytes = in.read(temp)) != -1) {
                        out.write(temp, 0, readBytes);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    // The contents were opened read-only and nothing is written back, so they are
                    // discarded once the local copy is complete.
                    getDriveResourceClient().discardContents(driveContents);
                    callback.onSuccess();
                    // Set only after a full copy; the error path below never sets it.
                    RecordedFragment.needsReload=true;
                } catch (IOException e) {
                    // The partial file is removed, so a later download of this entry is not
                    // refused as already existing.
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException ignored) {
                    }
                    getDriveResourceClient().discardContents(driveContents);
                    target.delete();
                    // Passes the IOException to this listener's own onError, so a failed write
                    // produces the same toast and callback.onError as a failed open.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                callback.onError(e.getMessage());
            }
        };
        // Opening is asynchronous; the contents or an error arrive later in the listener above.
        getDriveResourceClient().openFile(driveFile, DriveFile.MODE_READ_ONLY, listener);
    }

    /**
     * Deletes the Drive file and reports the outcome through callback. The callback may be null;
     * SharedFilesFragment passes null and ignores the outcome.
     */
    protected void deleteFile(DriveFile driveFile,final DownloadCallback callback){
        getDriveResourceClient().delete(driveFile).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                onDeleted(result);
            }

            public void onDeleted(Void v) {
                if(callback!=null)
                callback.onSuccess();
            }
        }).addOnFailureListener(this, new OnFailureListener() {

            @Override
            public void onFailure(Exception exception) {
                if(callback!=null)
                    callback.onError(exception.getMessage());
            }

        });
    }

    /**
     * The local name is the part of the Drive title from AppUtils.FILE_PREFIX onward, cut to its
     * last path segment, inside the recording directory. For example, "x" + FILE_PREFIX +
     * "a\b.mp3" becomes "b.mp3". Backslashes are turned into slashes first so getName drops either
     * kind of directory part. A title without the prefix is used whole.
     */
    protected File getLocalFile(Metadata driveFile){
        String fileName = driveFile.getTitle();
        int begin=fileName.indexOf(AppUtils.FILE_PREFIX);
        fileName=fileName.substring(Math.max(begin, 0));
        fileName=new File(fileName.replace('\\', '/')).getName();
        // The directory is AppUtils.getRecordingDir, the same one SharedFilesFragment uses when it
        // builds its rows.
        File file=new File(AppUtils.getRecordingDir(BaseDriveActivity.this),fileName);
        return file;
    }



    /**
     * onError receives only the exception message, which can be null.
     */
    private interface DownloadCallback{
        void onSuccess();
        void onError(String message);
    }


    /**
     * Called by initClients on the main thread once both Drive clients exist and isSignedIn
     * returns true.
     */
    protected abstract void onDriveReady();

    /**
     * Called after a failed or cancelled sign-in, once signedIn is false and the progress has been
     * hidden.
     */
    protected abstract void onAuthFailed();





}
