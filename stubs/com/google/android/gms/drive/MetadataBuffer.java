// Stand-in for Google Drive's MetadataBuffer: the entries a query found.
package com.google.android.gms.drive;

import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> entries;

    MetadataBuffer(List<Metadata> entries) {
        this.entries = entries;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return entries.iterator();
    }

    // Entries read afterwards are gone; keep one past this through Metadata.freeze.
    public void release() {
        entries.clear();
    }
}
