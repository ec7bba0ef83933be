/*
 * Robolectric tests for the number locator screen, driving LocationFragment inside a plain
 * AppCompatActivity. track types a number, taps track, lets the main looper run the lookup and
 * returns the activity the fragment started, or null. The tests cover the input errors, a found
 * number's details and map screens, the unknown-prefix path, and the call log picker. The picker
 * reads from CallLogProvider, which is registered under the call log authority.
 */
package com.app.autocallrecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.CallInfoDetails;
import com.app.autocallrecorder.activities.MapsActivityLoction;
import com.app.autocallrecorder.fragments.LocationFragment;
import com.app.autocallrecorder_pro.R;
import com.material.widget.FloatingEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * setUp builds a fresh activity and fragment for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {
    private AppCompatActivity activity;
    private View view;
    private FloatingEditText numberEdit;

    @Before
    public void setUp() {
        // the lookup's worker runs in place, so each test sees its result after one idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fragment needs a host activity; setup runs that activity through to resume.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LocationFragment fragment = LocationFragment.newInstance();
        // commitNow adds the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        numberEdit = view.findViewById(R.id.et_number);
    }

    /**
     * Returns null when the fragment started nothing, which is how the tests detect a refused
     * number.
     */
    private Intent track(String number) {
        numberEdit.setText(number);
        view.findViewById(R.id.btn_track).performClick();
        // Runs the posted lookup result on the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void invalidNumbersShowTheirErrors() {
        // An empty field starts nothing and sets the blank error.
        assertNull(track(""));
        assertEquals(activity.getString(R.string.error_valid_number_blank), numberEdit.getError().toString());
        // the keyboard's track action validates as the button does
        numberEdit.setText("987654321");
        // Nine digits, so this gets the ten-digit error.
        numberEdit.onEditorAction(R.id.track);
        assertEquals(activity.getString(R.string.error_valid_number_10), numberEdit.getError().toString());
        // Ten digits but still refused, this time with the general error.
        assertNull(track("5876543210"));
        assertEquals(activity.getString(R.string.error_valid_number), numberEdit.getError().toString());
    }

    @Test
    public void knownNumberOpensDetailsThenMap() {
        // the last record of data5.txt
        Intent details = track("9989012345");
        // The details screen receives the lookup text in extra "f".
        assertEquals(CallInfoDetails.class.getName(), details.getComponent().getClassName());
        String found = "Country: India,Network: Airtel,Location: Andhra Pradesh";
        assertEquals(found, details.getStringExtra("f"));
        // A valid number leaves no error on the field.
        assertNull(numberEdit.getError());
        CallInfoDetails detailsScreen = Robolectric.buildActivity(CallInfoDetails.class, details).setup().get();
        // The details screen shows the number in tv1 and the lookup text in tv2.
        assertEquals("9989012345", ((TextView) detailsScreen.findViewById(R.id.tv1)).getText().toString());
        assertEquals(found, ((TextView) detailsScreen.findViewById(R.id.tv2)).getText().toString());
        detailsScreen.findViewById(R.id.callok).performClick();
        // The OK button closes the details screen.
        assertTrue(detailsScreen.isFinishing());

        // a 91 country prefix is dropped before the lookup
        details = track("919989012345");
        // Extra "h" keeps the number as typed, prefix included, while the lookup text matches the
        // one found without the prefix.
        assertEquals("919989012345", details.getStringExtra("h"));
        assertEquals(found, details.getStringExtra("f"));

        Button showOnMap = view.findViewById(R.id.showlocation);
        assertEquals(View.VISIBLE, showOnMap.getVisibility());
        // The map button appears only after a location is found, and its label names that
        // location.
        assertEquals("View Andhra Pradesh on Map", showOnMap.getText().toString());
        showOnMap.performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivityLoction.class.getName(), mapIntent.getComponent().getClassName());
        MapsActivityLoction map = Robolectric.buildActivity(MapsActivityLoction.class, mapIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        // The test reads the map fragment's view as text describing the camera and marker it was
        // given.
        TextView mapView = (TextView) map.getSupportFragmentManager().findFragmentById(R.id.showonmap1).getView();
        // These are StateRepository's coordinates for Andhra Pradesh.
        assertEquals("Camera: 15.9129, 79.74, zoom 5.0\nMarker: 15.9129, 79.74 \"Andhra Pradesh\"",
                mapView.getText().toString());

        // a prefix missing from data5.txt falls back to data4.txt (its last record)
        assertEquals("Country: India,Network: BSNL,Location: Jammu & Kashmir", track("9419012345").getStringExtra("f"));
    }

    @Test
    public void unknownPrefixShowsUnknownLocation() {
        // This prefix has no record in either lookup file.
        Intent details = track("7000012345");
        assertEquals(activity.getString(R.string.unknown_location), ShadowToast.getTextOfLatestToast());
        assertEquals("Unable to find location for this Number", details.getStringExtra("f"));
        // With no location found, the map button stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.showlocation).getVisibility());
    }

    @Test
    public void callLogListsNewestFirstAndPickFillsNumber() {
        // From here on, resolver calls to the call log go to this in-memory table.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // The dates are 1000, 3000 and 2000, so newest first gives 9820022222, then Ravi's call,
        // then Asha's; the 3000 call has no cached name.
        addCall("9810011111", CallLog.Calls.INCOMING_TYPE, 1000L, "Asha");
        addCall("9820022222", CallLog.Calls.OUTGOING_TYPE, 3000L, null);
        addCall("9830033333", CallLog.Calls.MISSED_TYPE, 2000L, "Ravi");
        View callLogButton = view.findViewById(R.id.ibtn_call_log);
        callLogButton.performClick();
        // Without READ_CALL_LOG, the tap opens no list.
        assertNull("no dialog without READ_CALL_LOG", ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        callLogButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names[i] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            // a call without a cached name shows its number in the name row only
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_phone).getVisibility());
        }
        assertEquals("9820022222,Ravi,Asha", String.join(",", names));
        // Row 1 is Ravi's call, so its number fills the field.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("9830033333", numberEdit.getText().toString());
    }

    /**
     * Inserts through the content resolver, so the row reaches CallLogProvider under
     * CallLog.Calls.CONTENT_URI.
     */
    private void addCall(String number, int type, long date, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.CACHED_NAME, name);
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The phone's call log: one table that sorts as the query asks. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            // The column names equal CallLog.Calls.NUMBER, TYPE, DATE and CACHED_NAME, so inserts
            // and the fragment's query use them unchanged.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER, name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored; the selection, its arguments and sortOrder pass straight to
            // SQLite, so the fragment's own order decides the list.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the uri with the new row id appended, as a resolver insert does.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // The tests only insert and query; these overrides return no type and change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
