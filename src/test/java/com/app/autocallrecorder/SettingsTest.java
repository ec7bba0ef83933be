/*
 * Robolectric tests for the settings tab and the screens it opens: stored switches, PIN lock setup
 * and recovery, the chosen and ignored contact lists, the recording-folder chooser, the music-app
 * switch that moves recordings, and the auto-delete choice. The settings page is reached through
 * selectFragmentTab(2) on MainActivity's HomeFragment pager. No executor is replaced here, so
 * background work runs on real threads, and waitFor polls in real time while idling the main
 * looper. Screens are linked by building each next activity from the intent the previous one
 * started, and prefs stay shared across activities within a test.
 */
package com.app.autocallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.MainActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.activities.SetPassRecoveryActivity;
import com.app.autocallrecorder.activities.SplashScreenActivity;
import com.app.autocallrecorder.adapter.RecordingAdapter;
import com.app.autocallrecorder.fragments.HomeFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 250 polls 20 ms apart, about five seconds, idling the looper each time so posted
     * results arrive; the last assert fails the test instead of letting it hang.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // The settings tab's view, shown as the drawer's settings item shows it
    private static View settings(MainActivity a) {
        // Tab 2 is settings; idling lets the tab switch finish before the pager's page fragment is
        // looked up.
        a.selectFragmentTab(2);
        idle();
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        return home.getPageFragment(home.viewPager, 2).getView();
    }

    private static boolean checked(View settings, int id) {
        return ((Switch) settings.findViewById(id)).isChecked();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ArrayList<View> find(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    // Taps keypad keys by their labels
    private static void press(Activity a, String... keys) {
        // findViewsWithText also returns views whose text only contains the label, so only Buttons
        // whose whole text equals the key are clicked, one per label, in the order given.
        for (String key : keys)
            for (View v : find(a, key))
                if (v instanceof Button && ((Button) v).getText().toString().equals(key))
                    v.performClick();
    }

    private static void menuNext(View root) {
        // Idles first so any pending UI work is done, then fires menu_next through the toolbar
        // menu, as a tap on it would.
        idle();
        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_next, 0);
    }

    @Test
    public void switchesAreStoredAndShownAfterRebuild() {
        View s = settings(start(MainActivity.class, null));
        // Record-calls starts switched on; each click flips a switch and writes its pref, and a
        // newly built MainActivity must read the values back.
        assertTrue(checked(s, R.id.sw_record_calls));
        s.findViewById(R.id.sw_record_calls).performClick();
        s.findViewById(R.id.sw_show_sound_file).performClick();
        assertFalse(PrefHelper.getBoolean(app, "PREF_RECORD_CALLS", true));
        assertTrue(PrefHelper.getBoolean(app, "PREF_SHOW_SOUND_FILE", false));

        s = settings(start(MainActivity.class, null));
        assertFalse(checked(s, R.id.sw_record_calls));
        assertTrue(checked(s, R.id.sw_show_sound_file));
    }

    @Test
    public void enablingRecordingFromThePromptShowsItOnTheSettingsTab() throws Exception {
        PrefHelper.putBoolean(app, "PREF_RECORD_CALLS", false);
        MainActivity a = start(MainActivity.class, null);
        assertFalse(checked(settings(a), R.id.sw_record_calls));
        // With recording off, a prompt comes up some time after start-up; its positive button must
        // turn the switch on without a rebuild.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(checked(settings(a), R.id.sw_record_calls));
    }

    @Test
    public void pinLockIsSetUpThenAskedByTheLauncherAndRecoveredByTheAnswer() {
        MainActivity main = start(MainActivity.class, null);
        settings(main).findViewById(R.id.sw_show_password).performClick();
        assertTrue(PrefHelper.getBoolean(app, "PREF_SHOW_PASSWORD", false));
        Intent i = next(main);
        assertEquals(ChangePasswordActivity.class.getName(), i.getComponent().getClassName());

        ChangePasswordActivity change = start(ChangePasswordActivity.class, i);
        View root = change.findViewById(android.R.id.content);
        EditText pin = (EditText) change.findViewById(R.id.etv_pin);
        // Three digits fail the minimum-length check; a fourth digit gives 1234 and moves on to
        // confirmation.
        press(change, "1", "2", "3");
        menuNext(root);
        assertEquals(change.getString(R.string.password_minimum_characters), String.valueOf(pin.getError()));
        press(change, "4");
        menuNext(root);
        assertEquals(change.getString(R.string.confirm_password), text(root, R.id.tv_msg));
        // Confirming with 1235 does not match, so nothing is saved; four back presses clear it
        // before 1234 is typed again.
        press(change, "1", "2", "3", "5");
        menuNext(root);
        assertEquals(change.getString(R.string.password_not_matched), String.valueOf(pin.getError()));
        assertEquals("", PrefHelper.getString(app, "PREF_SAVE_PASSWORD", ""));
        String back = change.getString(R.string.key_back);
        press(change, back, back, back, back, "1", "2", "3", "4");
        menuNext(root);
        assertEquals("1234", PrefHelper.getString(app, "PREF_SAVE_PASSWORD", ""));
        assertTrue(change.isFinishing());

        // Saving the PIN finishes the screen and opens recovery setup, which stores the question
        // and answer and enables recovery.
        SetPassRecoveryActivity recovery = start(SetPassRecoveryActivity.class, next(change));
        ((EditText) recovery.findViewById(R.id.etv_pin)).setText("First pet?");
        ((EditText) recovery.findViewById(R.id.etv_pin_ans)).setText("Rex1");
        menuNext(recovery.findViewById(android.R.id.content));
        assertTrue(recovery.isFinishing());
        assertTrue(PrefHelper.getBoolean(app, "PREF_PASSWORD_RECOVERY_ENABLE", false));

        // Granting these permissions lets the splash screen continue; 3100 ms covers its delay,
        // after which an app with a PIN opens PasswordPageActivity.
        shadowOf((Application) app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CALL_LOG");
        SplashScreenActivity splash = start(SplashScreenActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        i = next(splash);
        assertEquals(PasswordPageActivity.class.getName(), i.getComponent().getClassName());

        PasswordPageActivity page = start(PasswordPageActivity.class, i);
        // Forget-password shows the stored recovery question in the page's container.
        page.findViewById(R.id.ibtn_forget_password).performClick();
        idle();
        root = page.findViewById(R.id.container);
        assertEquals("First pet?", text(root, R.id.tv_msg_ans));
        // back closes only the recovery screen; the keypad stays
        page.onBackPressed();
        idle();
        assertNull(next(page));
        assertFalse(page.isFinishing());
        assertEquals(0, page.getSupportFragmentManager().getBackStackEntryCount());
        // Opening recovery again and giving the stored answer leads back to
        // ChangePasswordActivity.
        page.findViewById(R.id.ibtn_forget_password).performClick();
        idle();
        root = page.findViewById(R.id.container);
        ((EditText) root.findViewById(R.id.etv_pin_ans)).setText("Rex1");
        menuNext(root);
        assertEquals(ChangePasswordActivity.class.getName(), next(page).getComponent().getClassName());
    }

    // The system contact picker's data: id, name, number ("" = none)
    public static class Contacts extends ContentProvider {
        /**
         * A row's index is its id minus one, so only ids 1 to 3 resolve.
         */
        static final String[][] ROWS = {{"1", "Ann", "555-0101"}, {"2", "Bob", ""}, {"3", "Cy", "555-0103"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean contact = uri.getPath().startsWith("/contacts/");
            String[] r = ROWS[Integer.parseInt(contact ? uri.getLastPathSegment() : selection.replaceAll("\\D", "")) - 1];
            MatrixCursor c = new MatrixCursor(contact ? new String[]{"_id", "has_phone_number", "display_name"} : new String[]{"data1"});
            c.addRow(contact ? new Object[]{r[0], r[2].isEmpty() ? "0" : "1", r[1]} : new Object[]{r[2]});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Taps the add button, checks that a pick intent was started, then returns a contact Uri for
     * the id as if it had been chosen.
     */
    private static void pick(SelectedContactActivity a, int id) {
        a.findViewById(R.id.fab).performClick();
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
        idle();
    }

    @Test
    public void contactListsAddRefuseAndDeleteAndTheirSummariesShowInSettings() {
        // Registered under the contacts authority before any activity queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View s = settings(mc.get());
        assertEquals("0 Contacts Selected", text(s, R.id.tv_selected_contacts));
        s.findViewById(R.id.ll_selected_contacts).performClick();
        Intent i = next(mc.get());
        // The chosen-contacts list opens with isIgnored false.
        assertFalse(i.getBooleanExtra("isIgnored", true));
        // Stopping MainActivity here and restarting it later makes it show the summaries again on
        // return.
        mc.pause().stop();

        SelectedContactActivity a = start(SelectedContactActivity.class, i);
        ListView list = (ListView) a.findViewById(R.id.ls_view);
        // Picking 3 and then 1 gives two rows; picking 1 again shows number_exits, and picking 2
        // (no number) shows number_not_valid. The stored list stays at two.
        pick(a, 3);
        pick(a, 1);
        assertEquals(2, list.getAdapter().getCount());
        pick(a, 1);
        assertFalse(find(a, a.getString(R.string.number_exits)).isEmpty());
        pick(a, 2);
        assertFalse(find(a, a.getString(R.string.number_not_valid)).isEmpty());
        assertEquals(2, PrefHelper.loadContactList(app, "PREF_LIST_SELECTED").size());

        mc.restart().start().resume();
        // The summary is the first stored name plus the count of the others; Ann must be row 0,
        // since deleting row 0 later leaves Cy.
        assertEquals("Ann + 1 " + a.getString(R.string.selected_contacts_msg), text(s, R.id.tv_selected_contacts));

        // Long-press row 0 to start selection, then run delete through the ActionMenuView's menu
        // in the action-mode bar.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.action_mode_bar);
        for (int n = 0; n < bar.getChildCount(); n++)
            if (bar.getChildAt(n) instanceof ActionMenuView)
                ((ActionMenuView) bar.getChildAt(n)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals("Cy", PrefHelper.loadContactList(app, "PREF_LIST_SELECTED").get(0).name);
        assertEquals(1, list.getAdapter().getCount());

        s.findViewById(R.id.ll_ignored_contacts).performClick();
        mc.pause().stop();
        // The same activity class serves the ignored list, which is titled "Ignored Contacts".
        SelectedContactActivity ignored = start(SelectedContactActivity.class, next(mc.get()));
        assertEquals("Ignored Contacts", ignored.getTitle().toString());
        pick(ignored, 1);
        assertEquals(1, PrefHelper.loadContactList(app, "PREF_LIST_IGNORED").size());
        mc.restart().start().resume();
        // A single contact's summary is just the name, with no count.
        assertEquals("Ann", text(s, R.id.tv_ignored_contacts));
        assertEquals("Cy", text(s, R.id.tv_selected_contacts));
    }

    @Test
    public void folderChosenInTheChooserBecomesTheRecordingFolder() {
        MainActivity main = start(MainActivity.class, null);
        View s = settings(main);
        s.findViewById(R.id.ll_recording_path).performClick();
        SelectFolderActivity chooser = start(SelectFolderActivity.class, next(main));
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Confirming the chooser's dialog without browsing picks its starting folder, the external
        // storage root; that folder is stored and shown on the tab.
        ShadowDialog.getLatestDialog().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        idle();
        assertTrue(chooser.isFinishing());
        assertEquals(dir, PrefHelper.getString(app, "PREF_RECORDING_PATH"));
        assertEquals(dir, text(s, R.id.tv_recording_path));
    }

    @Test
    public void recordingsFollowTheMusicAppsSwitchIntoTheirNewFolder() throws Exception {
        // The file starts in the current recording folder; after the switch is toggled, the
        // recording folder is a different path.
        File old = new File(AppUtils.getRecordingDir(app), AppUtils.FILE_PREFIX + "20240131153000-5550101.mp3");
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());
        MainActivity a = start(MainActivity.class, null);
        // Waits until start-up has set PREF_RATE_US_COUNT to 1 before toggling the switch.
        waitFor(() -> PrefHelper.getInt(app, "PREF_RATE_US_COUNT", 0) == 1);
        settings(a).findViewById(R.id.sw_show_sound_file).performClick();
        File moved = new File(AppUtils.getRecordingDir(app), old.getName());
        assertFalse(moved.equals(old));

        a.selectFragmentTab(0);
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        ListView list = (ListView) home.getPageFragment(home.viewPager, 0).getView().findViewById(R.id.play_file_list);
        // The recordings tab must reload with exactly one row, pointing at the file in the new
        // folder, and the old copy must be gone.
        waitFor(() -> list.getAdapter().getCount() == 1 && moved.equals(((RecordingAdapter) list.getAdapter()).getItem(0).file));
        assertFalse(old.exists());
    }

    @Test
    public void autoDeleteChoiceIsTheOneTheRecordingsTabApplies() throws Exception {
        // Points recordings at the app's files folder; the file is 10 days old (10 × 86400000 ms).
        PrefHelper.saveString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
        File old = new File(AppUtils.getRecordingDir(app), AppUtils.FILE_PREFIX
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - 10 * 86400000L)) + "-5550101.amr");
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile());

        MainActivity a = start(MainActivity.class, null);
        waitFor(() -> PrefHelper.getInt(app, "PREF_RATE_US_COUNT", 0) == 1);
        // At the default "Never", no delete prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Never", text(settings(a), R.id.tv_record_delete));
        settings(a).findViewById(R.id.ll_record_delete).performClick();
        // List item 1 stores 1, which a new MainActivity shows as "After 7 days"; on start it must
        // then prompt to delete the 10-day file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, PrefHelper.getInt(app, "PREF_RECORD_DELETE", 4));

        MainActivity b = start(MainActivity.class, null);
        assertEquals("After 7 days", text(settings(b), R.id.tv_record_delete));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && a.getString(R.string.delete_old_Recording)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
