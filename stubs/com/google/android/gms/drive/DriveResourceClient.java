// Stand-in for Google Drive's DriveResourceClient: keeps the drive in a folder on this machine.
// Each entry is a subfolder named by its id, holding its metadata ("meta", a properties file)
// and a file's contents ("data"). The root folder is the id "root" and has no subfolder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class DriveResourceClient {
    private final File dir;

    DriveResourceClient(File dir) {
        this.dir = dir;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.call(() -> new DriveId("root").asDriveFolder());
    }

    public Task<MetadataBuffer> query(Query query) {
        return Tasks.call(() -> new MetadataBuffer(query.select(entries(null))));
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return Tasks.call(() -> new MetadataBuffer(query.select(entries(folder.getDriveId().id))));
    }

    public Task<Metadata> getMetadata(DriveResource resource) {
        // The root has no meta file here, so its metadata cannot be read, while the real
        // getMetadata returns the root's metadata.
        return Tasks.call(() -> read(resource.getDriveId().id));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        return Tasks.call(() -> create(parent, changeSet, null).asDriveFolder());
    }

    public Task<DriveContents> createContents() {
        return Tasks.call(() -> {
            dir.mkdirs();
            return new DriveContents(File.createTempFile("contents", null, dir));
        });
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        // Null contents make a folder here, while the real createFile makes an empty file.
        return Tasks.call(() -> create(parent, changeSet, contents).asDriveFile());
    }

    public Task<Void> openFile(DriveFile file, int openMode, OpenFileCallback callback) {
        return Tasks.call(() -> {
            // openMode is ignored here, so contents opened read-only can still be written; the
            // real contents allow only what the mode grants.
            File data = new File(new File(dir, file.getDriveId().id), "data");
            if (data.exists()) {
                callback.onProgress(data.length(), data.length());
                callback.onContents(new DriveContents(data));
            } else {
                callback.onError(new FileNotFoundException("No such file on Drive"));
            }
            return null;
        });
    }

    public Task<Void> discardContents(DriveContents contents) {
        return Tasks.call(() -> {
            // This only closes the streams, so anything already written stays; the real call drops
            // the uncommitted changes.
            contents.close();
            return null;
        });
    }

    public Task<Void> delete(DriveResource resource) {
        return Tasks.call(() -> {
            remove(resource.getDriveId().id);
            return null;
        });
    }

    // A folder when contents is null, otherwise a file that takes over the contents' data.
    private DriveId create(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) throws IOException {
        File entry = new File(dir, UUID.randomUUID().toString());
        entry.mkdirs();
        Properties props = new Properties();
        props.putAll(changeSet.props);
        if (contents == null) {
            props.setProperty("mimeType", DriveFolder.MIME_TYPE);
        } else {
            contents.close();
            if (!contents.file.renameTo(new File(entry, "data"))) {
                throw new IOException("Unable to store contents");
            }
        }
        String now = String.valueOf(System.currentTimeMillis());
        props.setProperty("folder", String.valueOf(contents == null));
        props.setProperty("trashed", "false");
        props.setProperty("parent", parent.getDriveId().id);
        props.setProperty("created", now);
        props.setProperty("modified", now);
        try (OutputStream out = new FileOutputStream(new File(entry, "meta"))) {
            props.store(out, null);
        }
        return new DriveId(entry.getName());
    }

    private Metadata read(String id) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(new File(dir, id), "meta"))) {
            props.load(in);
        }
        return new Metadata(new DriveId(id), props);
    }

    // Every entry, or only the children of parent when it is given.
    private List<Metadata> entries(String parent) throws IOException {
        List<Metadata> result = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                Metadata metadata = read(file.getName());
                if (parent == null || parent.equals(metadata.props.getProperty("parent"))) {
                    result.add(metadata);
                }
            }
        }
        return result;
    }

    // Fails for an unknown id; a folder goes with everything in it.
    private void remove(String id) throws IOException {
        read(id);
        for (Metadata child : entries(id)) {
            remove(child.getDriveId().id);
        }
        File entry = new File(dir, id);
        for (File file : entry.listFiles()) {
            file.delete();
        }
        entry.delete();
    }
}
