/*
 * Looks up the network and region of a mobile number from bundled prefix data files, then shows
 * the result in a details screen and can open a map of that region. A search action or the track
 * button starts a LookupTask. That task calls back into onPreExecute, processInBackground and
 * onLoadComplete in that order, and lookupTask guards against overlapping runs. A successful
 * lookup stores the region in trackedState, which the map button later matches against the states
 * list. A call-log picker dialog can fill in the number field.
 */
package com.app.autocallrecorder.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.activities.CallInfoDetails;
import com.app.autocallrecorder.activities.MapsActivityLoction;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.CityLocation;
import com.app.autocallrecorder.utils.LookupTask;
import com.app.autocallrecorder.utils.StateRepository;
import com.app.autocallrecorder_pro.R;
import com.dd.processbutton.iml.ActionProcessButton;
import com.material.widget.FloatingEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationFragment extends Fragment implements LookupTask.Callback {

    private FloatingEditText numberEdit;
    private TextView locationInfoView, infoView;
    private ActionProcessButton trackButton;
    private LookupTask lookupTask;
     /**
      * Stays empty until a lookup succeeds. The show-location button treats "" as "nothing
      * tracked", and openMap also needs more than 2 characters.
      */
     String trackedState = "";
    Button showLocationButton;
    /**
     * Filled once in onViewCreated. openMap searches it for a state name, ignoring case.
     */
    ArrayList<CityLocation> states;

    /**
     * Attaches an empty arguments bundle, so the fragment takes no parameters.
     */
    public static LocationFragment newInstance() {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberEdit = (FloatingEditText) view.findViewById(R.id.et_number);
        locationInfoView = (TextView) view.findViewById(R.id.tv_location_info);
        infoView = (TextView) view.findViewById(R.id.tv_info);

        numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                boolean handled = false;
                // Only these two action ids start a lookup. Returning false for other actions
                // leaves them to the default editor handling.
                if (action == R.id.track || action == EditorInfo.IME_ACTION_SEARCH) {
                    startTracking();
                    handled = true;
                }
                return handled;
            }
        });


        showLocationButton = (Button) view.findViewById(R.id.showlocation);
        showLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trackedState.equals("")) {
                    Toast.makeText(getActivity(), "First track any 10 digit mobile number to get its location on map.", Toast.LENGTH_LONG).show();
                } else
                    openMap();
            }
        });

        StateRepository sr = new StateRepository();
        states = sr.getStates();

        trackButton = (ActionProcessButton) view.findViewById(R.id.btn_track);
        trackButton.setMode(ActionProcessButton.Mode.ENDLESS);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTracking();
            }
        });

        // pick a number from the call log
        ImageButton callLogButton = (ImageButton) view.findViewById(R.id.ibtn_call_log);
        callLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallLog();
            }
        });
    }

    /**
     * Shows the call log, newest first, in a dialog and copies the tapped entry's number into the
     * number field. On API 23 and above it returns without any message if read-call-log permission
     * is missing. Both the row adapter and the click listener read from one cursor. The click
     * listener closes it after a pick, and the dismiss listener closes it when the dialog closes.
     */
    public void showCallLog() {
        String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME};

        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The query can return null; CursorAdapter treats a null cursor as an empty list.
        final Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null,
                android.provider.CallLog.Calls.DATE + " DESC");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The isClosed check stops a second pick from reading a cursor that an earlier
                // pick already closed.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.moveToPosition(which);
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    cursor.close();
                    Log.d("LocationFragment", "Hello LocationFragment.onClick" + number);
                    numberEdit.setText("" + number);
                    // Places the caret after the last digit.
                    numberEdit.setSelection(number.length());
                }
            }
        };
        // Passing false for autoRequery means the list does not refresh if the call log changes
        // while the dialog is open.
        builder.setAdapter(new CursorAdapter(getActivity(), cursor, false) {

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.view_list_callog_item, null);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView nameView = (TextView) view.findViewById(R.id.tv_name);
                TextView numberView = (TextView) view.findViewById(R.id.tv_phone);

                TextView timeView = (TextView) view.findViewById(R.id.tv_date);
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                String dateString = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

                // The DATE column holds milliseconds since the epoch, read here as text and parsed
                // to a long.
                Date callDate = new Date(Long.valueOf(dateString));
                // If there is no cached contact name, the number goes in the name slot and the
                // second line is hidden.
                if (name == null || name.length() == 0) {
                    nameView.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                    numberView.setText("");
                    numberView.setVisibility(View.GONE);
                } else {
                    numberView.setVisibility(View.VISIBLE);
                    nameView.setText(name);
                    numberView.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                }
                String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                int callTypeImage = -1;
                // Missed and incoming calls share the received icon. Any other type value leaves
                // -1, which removes the icon.
                switch (Integer.parseInt(callType)) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        callTypeImage = R.drawable.ic_communication_call_made;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                    case CallLog.Calls.INCOMING_TYPE:
                        callTypeImage = R.drawable.ic_communication_call_received;
                        break;
                }
                // dateFormat gives the abbreviated month, day and year, then two spaces and
                // 12-hour time with AM or PM.
                timeView.setText("" + dateFormat.format(callDate));
                if (callTypeImage != -1)
                    timeView.setCompoundDrawablesWithIntrinsicBounds(callTypeImage, 0, 0, 0);
                else
                    timeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }


        }, onClickListener);

        builder.setCustomTitle(LayoutInflater.from(getActivity()).inflate(R.layout.view_list_title, null));
        // Closing the dialog without a pick closes the cursor too.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    /**
     * A blank field shows the blank-number error. validateNumber sets its own error on failure. A
     * valid number clears the error and is passed to a new LookupTask.
     */
    private void startTracking() {
        // A non-null lookupTask means a lookup is running, so further taps and search actions are
        // ignored. onLoadComplete clears it.
        if (lookupTask == null) {
            String number = numberEdit.getText().toString();
            if (TextUtils.isEmpty(number)) {
                numberEdit.setValidateResult(false, getString(R.string.error_valid_number_blank));
                numberEdit.requestFocus();
            } else if (!validateNumber(number)) {
                numberEdit.requestFocus();
            } else {
                numberEdit.setValidateResult(true, null);
                lookupTask = new LookupTask(getContext(), this);
                lookupTask.execute("" + number);
            }
        }
    }

    /**
     * Fails if the text is shorter than 10 characters or starts with a digit from 1 to 6. For
     * example, "9876543210" passes and "5123456789" fails. There is no upper length limit, and a
     * leading "0" or "+" is not rejected here.
     */
    private boolean validateNumber(String number) {
        boolean result = false;

        if (number.length() < 10) {
            numberEdit.setValidateResult(false, getString(R.string.error_valid_number_10));
        } else if (number.startsWith("1") || number.startsWith("2") || number.startsWith("3") || number.startsWith("4")
                || number.startsWith("5") || number.startsWith("6")) {
            numberEdit.setValidateResult(false, getString(R.string.error_valid_number));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onPreExecute() {
        // Both controls stay disabled until onLoadComplete, so the number cannot change while the
        // lookup runs.
        trackButton.setProgress(10);
        trackButton.setEnabled(false);
        numberEdit.setEnabled(false);
    }

    @Override
    public String processInBackground(Context context, String... params) {
        // params[0] is the number passed to execute in startTracking.
        String result = lookupLocation(context, params[0]);
        try {
            // Holds the result for 2 seconds after the lookup finishes. If interrupted, the trace
            // is printed and the result is returned early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onLoadComplete(String location) {
        trackButton.setProgress(100);
        // Clearing the task lets startTracking accept a new lookup.
        lookupTask = null;
        trackButton.setEnabled(true);
        numberEdit.setEnabled(true);
        trackButton.setText("Track");
        // The field was disabled during the lookup, so it still holds the number that was looked
        // up.
        showResult(getContext(), numberEdit.getText().toString(), location);
    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");

    /**
     * Returns null for a null number. Otherwise it keeps the last 10 characters, searches
     * data5.txt for the first 5, and falls back to searching data4.txt for the first 4. It then
     * passes a text window after the match to AppUtils.parseLocation. If neither file matches, the
     * window is an empty string.
     */
    private String lookupLocation(Context context, String number) {
        String result = null;
        if (number != null) {
            int length = number.length();
            // For example, a 13-character "+917000000000" gives length 3, so substring(3) keeps
            // "7000000000".
            if (length > 10) {
                length -= 10;
                number = number.substring(length);
            }
            // These substrings need at least 5 characters. startTracking only passes numbers that
            // validateNumber has found to be 10 or more characters long.
            String key5 = number.substring(0, 5);
            String key4 = number.substring(0, 4);
            String data5 = AppUtils.readFile(context, "data5.txt");
            String data4 = AppUtils.readFile(context, "data4.txt");
            // indexOf finds the first occurrence of the prefix text anywhere in the file's
            // contents.
            int index = data5.indexOf(key5);

            // look up the 5-digit prefix first, fall back to the 4-digit one
            if (index == -1) {
                index = data4.indexOf(key4);
                // The data4 window starts 5 characters after the match and the data5 window 6
                // after it, both ending 100 after it or at the file's end. Example: a data5 match
                // at 0 reads substring(6, 100).
                data4 = index == -1 ? "" : data4.substring(index + 5, Math.min(index + 100, data4.length()));
            } else {
                data4 = data5.substring(index + 6, Math.min(index + 100, data5.length()));
            }
            result = AppUtils.parseLocation(data4);
        }
        return result;
    }

    /**
     * Splits the location on commas, using the first field as the network and the second as the
     * region. For example, "Net,Region" gives "Net" and "Region". Success needs both fields to be
     * at least 2 characters. It then shows the summary, opens CallInfoDetails with the number
     * under "h" and the details under "f", stores the region and shows the map button. Otherwise
     * it opens the same screen with a failure message and hides the map button.
     */
    private void showResult(Context context, String number, String location) {
        String network = null;
        String numberLocation = null;
        if (location != null) {
            String[] values = location.split(",");
            if (values != null) {
                if (values.length > 0) {
                    network = values[0];
                }
                if (values.length > 1) {
                    numberLocation = values[1];
                }
            }
        }
        try {
            locationInfoView.setText("");
            if (network != null && numberLocation != null && network.length() >= 2 && numberLocation.length() >= 2) {
                locationInfoView.setText(getResources().getString(R.string.mobile_no) + ": " + number + "," + getResources().getString(R.string.country) + ": " + getResources().getString(R.string.india) + "," + getResources().getString(R.string.network) + ": " + network + "," + getResources().getString(R.string.number_location) + ": " + numberLocation);
                Intent intent = new Intent(getActivity(), CallInfoDetails.class);
                intent.putExtra("h", "" + number);
                intent.putExtra("f", getResources().getString(R.string.country) + ": " + getResources().getString(R.string.india) + "," + getResources().getString(R.string.network) + ": " + network + "," + getResources().getString(R.string.number_location) + ": " + numberLocation);
                startActivity(intent);
                // From here the show-location button and openMap use this region name.
                trackedState = numberLocation;
                showLocationButton.setVisibility(View.VISIBLE);
                showLocationButton.setText("View " + trackedState + " on Map");
            } else {
                Toast.makeText(context, getResources().getString(R.string.unknown_location), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), CallInfoDetails.class);
                intent.putExtra("h", "OHHHH!!");
                intent.putExtra("f", "Unable to find location for this Number");
                startActivity(intent);
                showLocationButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Does nothing unless trackedState is longer than 2 characters. For each state whose name
     * equals it, ignoring case, it starts the map screen with the name, latitude and longitude as
     * extras.
     */
    public void openMap() {

        if (trackedState != null && trackedState.length() > 2) {

            for (int i = 0; i < states.size(); i++) {
                CityLocation cityLocation = states.get(i);
                if (cityLocation.getState().equalsIgnoreCase(trackedState)) {

                    double latitude = cityLocation.getLatitude();
                    double longitude = cityLocation.getLongitude();
                    Intent intent = new Intent(getActivity(), MapsActivityLoction.class);
                    intent.putExtra("key_city", trackedState);
                    intent.putExtra("key_lat", latitude);
                    intent.putExtra("key_longi", longitude);
                    startActivity(intent);
                }
            }
        }
    }
}
