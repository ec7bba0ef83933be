// Stand-in for Google Drive's DriveFolder: a folder of the drive, and the folders' MIME type.
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
    String MIME_TYPE = "application/vnd.google-apps.folder";
}
