// Stand-in for Google Drive's query Filter: a test on an entry's metadata.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Predicate;

public class Filter {
    final Predicate<Metadata> test;

    Filter(Predicate<Metadata> test) {
        this.test = test;
    }
}
