// Stand-in for Google Drive's DriveId: names one entry of the local drive (its folder name).
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * There is no equals here, so two DriveIds naming one entry compare unequal; real DriveIds are
 * equal when they name the same entry.
 */
public class DriveId implements Parcelable {
    final String id;

    DriveId(String id) {
        this.id = id;
    }

    public DriveFile asDriveFile() {
        return new Resource(this);
    }

    public DriveFolder asDriveFolder() {
        return new Resource(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private static class Resource implements DriveFile, DriveFolder {
        private final DriveId driveId;

        Resource(DriveId driveId) {
            this.driveId = driveId;
        }

        @Override
        public DriveId getDriveId() {
            return driveId;
        }
    }
}
