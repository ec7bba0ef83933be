// Stand-in for Google Drive's DriveClient: its file picker is the local OpenFileActivity.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class DriveClient {
    private final Context context;
    private final File dir;

    DriveClient(Context context, File dir) {
        this.context = context;
        this.dir = dir;
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        return Tasks.call(() -> {
            Intent intent = new Intent(context, OpenFileActivity.class)
                    .putExtra(OpenFileActivity.EXTRA_DIR, dir.getPath())
                    .putExtra(OpenFileActivity.EXTRA_FOLDER, options.startFolder);
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
        });
    }
}
