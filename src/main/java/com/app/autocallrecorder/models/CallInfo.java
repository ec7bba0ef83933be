/*
 * Holds a row that passes between the lists and the player as a Serializable extra. driveMetadata
 * is transient, so it does not survive that trip. The type value decides whether the adapters draw
 * the row as a recording or a separator.
 */
package com.app.autocallrecorder.models;

import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One row of a recordings list: a recording (type 0) or a separator (type 1).
 */
public class CallInfo implements Serializable {
    public File file;
    public Date date;
    public boolean toDelete;
    public String note;
    public String number;
    public String displayName;
    public transient Metadata driveMetadata;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
