// Stand-in for Google Drive's DriveFile: a file of the drive.
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
    int MODE_READ_ONLY = 268435456;
}
