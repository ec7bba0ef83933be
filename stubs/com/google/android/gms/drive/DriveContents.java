// Stand-in for Google Drive's DriveContents: the contents of a drive file, read or written
// through a file on this machine.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    private InputStream in;
    private OutputStream out;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            return in != null ? in : (in = new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            // Writes reach the local file at once; the real DriveContents keeps them until they
            // are committed.
            return out != null ? out : (out = new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() throws IOException {
        if (in != null) in.close();
        if (out != null) out.close();
    }
}
