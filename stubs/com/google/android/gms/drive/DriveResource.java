// Stand-in for Google Drive's DriveResource: a file or folder of the drive.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
