// Stand-in for Google Drive's Filters: equality on a metadata field, and the conjunction of
// filters.
package com.google.android.gms.drive.query;

public class Filters {
    public static <T> Filter eq(SearchableField<T> field, T value) {
        return new Filter(metadata -> value.equals(field.value.apply(metadata)));
    }

    public static Filter and(Filter filter, Filter... additionalFilters) {
        return new Filter(metadata -> {
            boolean match = filter.test.test(metadata);
            for (Filter f : additionalFilters) {
                match &= f.test.test(metadata);
            }
            return match;
        });
    }
}
