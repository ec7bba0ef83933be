// Stand-in for Google Drive's SortOrder: the fields a query's results are sorted by, in turn.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public class SortOrder {
    final Comparator<Metadata> order;

    private SortOrder(Comparator<Metadata> order) {
        this.order = order;
    }

    public static class Builder {
        private Comparator<Metadata> order = (a, b) -> 0;

        public Builder addSortAscending(SortableField field) {
            order = order.thenComparing(field.order);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(order);
        }
    }
}
