// Stand-in for Google Drive's Metadata: the stored properties of one drive entry (title, MIME
// type, folder flag, trashed, parent, created and modified times).
package com.google.android.gms.drive;

import java.util.Properties;

public class Metadata {
    private final DriveId driveId;
    final Properties props;

    Metadata(DriveId driveId, Properties props) {
        this.driveId = driveId;
        this.props = props;
    }

    // A copy that stays valid after its buffer is released.
    public Metadata freeze() {
        return new Metadata(driveId, props);
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return props.getProperty("title");
    }

    public String getMimeType() {
        return props.getProperty("mimeType");
    }

    public boolean isFolder() {
        return Boolean.parseBoolean(props.getProperty("folder"));
    }

    public boolean isTrashed() {
        return Boolean.parseBoolean(props.getProperty("trashed"));
    }
}
