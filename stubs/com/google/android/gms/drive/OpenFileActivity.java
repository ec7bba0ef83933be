// Stand-in for Google Drive's file picker: lists the entries of the start folder that are not
// trashed and returns the tapped one's DriveId as EXTRA_RESPONSE_DRIVE_ID.
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFileActivity extends ListActivity {
    static final String EXTRA_DIR = "dir", EXTRA_FOLDER = "folder";
    private final List<Metadata> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a file");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        DriveId folder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        new DriveResourceClient(new File(getIntent().getStringExtra(EXTRA_DIR)))
                .queryChildren(folder.asDriveFolder(), new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TRASHED, false)).build())
                .addOnSuccessListener(this, buffer -> {
                    for (Metadata metadata : buffer) {
                        entries.add(metadata);
                        adapter.add(metadata.getTitle());
                    }
                });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tapped folder is returned like a file; the real picker opens it so the user can go
        // further down.
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, entries.get(position).getDriveId()));
        finish();
    }
}
