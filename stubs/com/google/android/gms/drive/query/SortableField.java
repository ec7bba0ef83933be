// Stand-in for Google Drive's SortableField: the metadata fields a query can sort by.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public class SortableField {
    public static final SortableField TITLE = new SortableField(Comparator.comparing(Metadata::getTitle));

    final Comparator<Metadata> order;

    private SortableField(Comparator<Metadata> order) {
        this.order = order;
    }
}
