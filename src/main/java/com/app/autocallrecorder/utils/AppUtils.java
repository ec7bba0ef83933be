/*
 * Static helpers shared by the screens. Recording file names are parsed for their date and number,
 * the recording folder is built from preferences, and notes are kept as small UTF-8 files in a
 * fixed folder on external storage. Contact lookup, sharing and messages go through the platform.
 * parseDate and getNumber use the same FILE_NAME pattern, so a name that both accept yields
 * matching parts. refreshRecords sets RecordedFragment.needsReload before it brings MainActivity
 * forward.
 */
package com.app.autocallrecorder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder_pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    // A recording is named FILE_PREFIX + call date (yyyyMMddHHmmss) + "-" + number + extension,
    // e.g. call-channel1-20240131153000-5551234.mp3
    public static final String FILE_PREFIX = "call-channel1-";
    /**
     * For the example name, group 1 is 20240131153000 and group 2 is 5551234. A number containing
     * a dot is cut at the dot. find lets the match start anywhere in the name.
     */
    private static final Pattern FILE_NAME = Pattern.compile(Pattern.quote(FILE_PREFIX) + "(\\d{14})-([^.]*)");

    // The number locator knows Indian numbers only, so it is hidden on other networks
    public static boolean shouldHideLocation(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as another network.
        return tm == null || !"in".equalsIgnoreCase(tm.getNetworkCountryIso());
    }

    public static void onLanguageChanged(Activity activity) {
        activity.recreate();
    }

    public static String readFile(Context context, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When a read fails, the bytes read so far are still returned.
        return out.toString();
    }

    // A record runs to the end of its line as "network,location"
    public static String parseLocation(String window) {
        // Only the first line of the window counts, and a line without a comma gives null. For
        // example, "net,City\nrest" gives "net,City".
        String record = window.split("[\r\n]", 2)[0].trim();
        return record.contains(",") ? record : null;
    }

    public static Date parseDate(String name) {
        Matcher matcher = FILE_NAME.matcher(name);
        if (!matcher.find()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // Strict parsing rejects impossible stamps such as month 13. The ParsePosition form
        // returns null for them instead of throwing.
        format.setLenient(false);
        return format.parse(matcher.group(1), new ParsePosition(0));
    }

    public static String getNumber(String name) {
        Matcher matcher = FILE_NAME.matcher(name);
        return matcher.find() ? matcher.group(2) : null;
    }

    public static File getRecordingDir(Context context) {
        // With no path set, the one-argument getString falls back to the default folder. The
        // hidden-folder setting picks Recordings or .Recordings under it.
        return new File(PrefHelper.getString(context, "PREF_RECORDING_PATH") + "/"
                + (PrefHelper.getBoolean(context, "PREF_SHOW_SOUND_FILE", false) ? "" : ".") + "Recordings");
    }

    public static File[] getRecordingFiles(Context context) {
        // listFiles returns null when the folder is missing or cannot be read, so callers must
        // handle null.
        return getRecordingDir(context).listFiles();
    }

    // days 0 means recordings are kept for ever
    public static boolean isOlderThan(Date date, int days) {
        // For example, with days = 30 a date counts as older when it lies more than 30 ×
        // 86,400,000 ms before now. The long constant keeps the product from overflowing int.
        return days > 0 && date.getTime() < System.currentTimeMillis() - days * 86400000L;
    }

    public static void copyFile(File source, File target) {
        // Both streams close through try-with-resources. A failure is only logged, and the caller
        // is not told.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Notes are small files named after their recording, so they can be reached without a Context.
    // Their names leave out FILE_PREFIX, so the first-run scan never takes a note for a recording.
    private static File noteFile(String name) {
        // For the example name, the note file is CallRecorder/.notes/20240131153000-5551234.mp3.
        return new File(Environment.getExternalStorageDirectory(), "CallRecorder/.notes/" + name.replace(FILE_PREFIX, ""));
    }

    public static String getNote(String name) {
        File file = noteFile(name);
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveNoteValue(String name, String value) {
        File file = noteFile(name);
        // The .notes folder is created on first save. The file is rewritten whole, so it holds
        // only the latest note.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteNote(String name) {
        noteFile(name).delete();
    }

    public static void shareFiles(Context context, ArrayList<Uri> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static String getContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first matching contact's display name is used. No match, no cursor or a
            // missing permission all give null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // contacts permission not granted
        }
        return null;
    }

    public static void showMessage(View view, int resId) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessage(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    // Brings the recordings list back to the front; it reloads on resume
    public static void refreshRecords(Context context) {
        RecordedFragment.needsReload = true;
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK allows a non-activity Context. CLEAR_TOP with SINGLE_TOP returns to the
        // existing MainActivity instead of stacking a new one, and the caller is then finished if
        // it is an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
