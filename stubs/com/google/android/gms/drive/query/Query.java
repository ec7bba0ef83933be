// Stand-in for Google Drive's Query: filters that every result passes, and an optional sort
// order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    // Used by the stand-in DriveResourceClient to answer the query from the stored entries.
    public List<Metadata> select(List<Metadata> entries) {
        List<Metadata> result = new ArrayList<>();
        for (Metadata metadata : entries) {
            boolean match = true;
            for (Filter filter : filters) {
                match &= filter.test.test(metadata);
            }
            if (match) {
                result.add(metadata);
            }
        }
        if (sortOrder != null) {
            result.sort(sortOrder.order);
        }
        return result;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
