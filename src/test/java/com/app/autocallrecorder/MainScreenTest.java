/*
 * Robolectric tests for the launch and main screen: the splash delay and PIN gate, drawer items,
 * tabs and the pager's touch lock, the toolbar menu, the language picker, the chain of prompts
 * after the recordings load, and the PIN on return. The helpers drive the main looper: idle runs
 * posted work, and waitFor waits for work off the main thread. press taps keypad buttons by label,
 * and started reads the class of the next started activity. Each test writes its preferences
 * through PrefHelper before building an activity, so the screens start with them.
 */
package com.app.autocallrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.app.autocallrecorder.activities.*;
import com.app.autocallrecorder.fragments.HomeFragment;
import com.app.autocallrecorder.utils.LanguageData;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;
import com.app.drive.CloudActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Shared by the helpers for preference writes and permission grants.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // Returns what the launcher opens after its delay
    private Intent launchSplash() {
        // All five permissions are granted before the splash is built.
        for (String p : new String[]{"RECORD_AUDIO", "READ_CONTACTS", "WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "READ_CALL_LOG"})
            shadowOf((Application) app).grantPermissions("android.permission." + p);
        // Built from the launch intent, as a tap on the launcher would send it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // At 2900 ms nothing has started; by 3000 ms the splash has finished and started the next
        // screen, so its delay lies between the two.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Advances the looper's clock by ms and runs every task due within that time; 0 runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 250 rounds of 20 ms, about 5 seconds of real time, idling the looper
        // each round so results posted from other threads get delivered; the final assert fails
        // the test on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, otherwise the started activity's class name.
        return i == null ? null : i.getComponent().getClassName();
    }

    // Taps keypad keys by their labels
    private static void press(Activity a, String... keys) {
        for (String key : keys) {
            ArrayList<View> found = new ArrayList<>();
            // The text search also finds views whose text only contains the key, so only Buttons
            // labelled exactly with it are clicked.
            a.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found)
                if (v instanceof Button && ((Button) v).getText().toString().equals(key))
                    v.performClick();
        }
    }

    // Opens the drawer, taps an item (0: none), and lets the close finish
    private static void tapDrawerItem(MainActivity a, int id) {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Opening and closing without animation changes the drawer's state at once.
        drawer.openDrawer(GravityCompat.START, false);
        if (id != 0)
            a.findViewById(id).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        // Runs what the drawer posted on closing, which is when the tapped item acts.
        idle(0);
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewPager pager(MainActivity a) {
        // Reads the home fragment's pager field directly.
        return ((HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment)).viewPager;
    }

    private static void menu(MainActivity a, int id) {
        // Runs pending posted work first, so the toolbar's menu is ready before the action is
        // performed.
        idle(0);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void launcherReachesMainScreenAfterItsDelay() {
        assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());
    }

    @Test
    public void pinLockedLaunchUnlocksWithTheRightPinOnly() {
        // With the PIN lock on and PIN 1234 saved, the splash leads to the PIN screen instead.
        PrefHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        PrefHelper.saveString(app, "PREF_SAVE_PASSWORD", "1234");
        Intent next = launchSplash();
        assertEquals(PasswordPageActivity.class.getName(), next.getComponent().getClassName());

        PasswordPageActivity pin = Robolectric.buildActivity(PasswordPageActivity.class, next).setup().get();
        EditText field = (EditText) pin.findViewById(R.id.etv_pin);
        // Five digits show no error yet.
        press(pin, "1", "2", "3", "5", "6");
        assertNull(field.getError());
        press(pin, "7", "8");
        // The 8 is dropped because the field holds at most six digits, and a full six-digit wrong
        // entry shows the wrong-PIN error.
        assertEquals("123567", field.getText().toString());
        assertEquals(pin.getString(R.string.wrong_pin), field.getError().toString());
        press(pin, pin.getString(R.string.key_back));
        // Back removes one digit and clears the error.
        assertEquals("12356", field.getText().toString());
        assertNull(field.getError());
        press(pin, pin.getString(R.string.key_clear), "1", "2", "3");
        // 123 does not match yet; pressing 4 completes 1234, which unlocks and starts the main
        // screen.
        assertFalse(pin.isFinishing());
        press(pin, "4");
        assertTrue(pin.isFinishing());
        assertEquals(MainActivity.class.getName(), started(pin));
    }

    @Test
    public void drawerItemsActOnceTheDrawerHasClosed() {
        // A network country of "in" shows the locator item in the drawer.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        // With recovery enabled, the drawer item offers to change it.
        PrefHelper.putBoolean(app, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        MainActivity a = main();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_location).getVisibility());
        assertEquals(a.getString(R.string.change_password_recovery),
                ((TextView) a.findViewById(R.id.tv_password_recovery)).getText().toString());

        // The locator, manage and slideshow items select pager pages 1, 2 and 0.
        tapDrawerItem(a, R.id.tv_location);
        assertEquals(1, pager(a).getCurrentItem());
        tapDrawerItem(a, R.id.tv_manage);
        assertEquals(2, pager(a).getCurrentItem());
        tapDrawerItem(a, R.id.tv_slideshow);
        assertEquals(0, pager(a).getCurrentItem());
        // A later close without a tap repeats nothing
        pager(a).setCurrentItem(1);
        tapDrawerItem(a, 0);
        assertEquals(1, pager(a).getCurrentItem());
        assertNull(started(a));

        // The cloud account and password recovery items each open their own screen.
        tapDrawerItem(a, R.id.tv_cloud_account);
        assertEquals(CloudActivity.class.getName(), started(a));
        tapDrawerItem(a, R.id.tv_password_recovery);
        assertEquals(SetPassRecoveryActivity.class.getName(), started(a));
    }

    @Test
    public void locatorItemIsHiddenOutsideIndiaAndTabsFollowTapsAndSelectionLock() {
        MainActivity a = main();
        // When the country is not set to "in", the locator item is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_location).getVisibility());

        // The tab layout's only child is the tab strip, which holds one tab per page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.activity_home_lyt_sliding_tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        // Tapping tab 2 selects page 2 and marks that tab as selected.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager(a).getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        // A touch down at (100, 100), reused for both checks.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // Locking the drawer also stops the pager from taking touches, so onTouchEvent returns
        // false; unlocking restores both.
        a.lockDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(pager(a).onTouchEvent(down));
        a.unlockDrawer();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(pager(a).onTouchEvent(down));
    }

    @Test
    public void optionsMenuItemsDoWhatTheySay() {
        MainActivity a = main();
        // The store listing's path for this package; share, upgrade and a high rating all point at
        // it.
        String listing = "details?id=" + a.getPackageName();
        menu(a, R.id.action_share);
        // Share opens a chooser whose inner intent is ACTION_SEND, with the listing in its text.
        Intent inner = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains(listing));
        menu(a, R.id.action_feedback);
        inner = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback's inner intent carries email recipients.
        assertNotNull(inner.getStringArrayExtra(Intent.EXTRA_EMAIL));
        menu(a, R.id.action_more_app);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("/developer?id="));
        menu(a, R.id.action_privacy);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("privacy-policy.php"));

        // Remove ads opens the upgrade screen, whose button opens the store listing.
        menu(a, R.id.action_remove_ads);
        assertEquals(UpgradeActivity.class.getName(), started(a));
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.btn_upgrade).performClick();
        assertTrue(shadowOf(upgrade).getNextStartedActivity().getDataString().endsWith(listing));

        // Rating: submit waits for a whole star; up to 3 stars go to feedback, more to the store
        for (float stars : new float[]{3.5f, 4f}) {
            menu(a, R.id.action_rate);
            Dialog d = ShadowDialog.getLatestDialog();
            RatingBar bar = (RatingBar) d.findViewById(R.id.ratingBar1);
            View submit = d.findViewById(R.id.submitlinear);
            // Half a star keeps submit disabled.
            bar.setRating(0.5f);
            assertFalse(submit.isEnabled());
            bar.setRating(stars);
            submit.performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            // 3.5 stars opens the feedback chooser; 4 stars opens the listing.
            assertTrue(stars < 4 ? Intent.ACTION_CHOOSER.equals(i.getAction()) : i.getDataString().endsWith(listing));
        }
    }

    @Test
    public void languagePickerStoresAndAppliesTheChoice() {
        // The index of Hindi in LANGUAGES; that same index is what gets saved as the preference.
        int hi = 0;
        while (!"hi".equals(LanguageData.LANGUAGES[hi].CODE))
            hi++;
        MainActivity a = main();
        menu(a, R.id.action_settings);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(LanguageData.LANGUAGES.length, list.getAdapter().getCount());
        // Picking a language recreates the main screen, which the idle below lets complete.
        list.performItemClick(null, hi, hi);
        idle(0);

        assertEquals(hi, PrefHelper.getInt(app, "PREF_LANGUAGE_POSTION", 0));
        // MainActivity.instance now points at the recreated screen.
        assertTrue(MainActivity.instance != a);
        assertEquals("hi", MainActivity.instance.getResources().getConfiguration().locale.getLanguage());
        ViewGroup strip = (ViewGroup) ((ViewGroup) MainActivity.instance.findViewById(R.id.activity_home_lyt_sliding_tabs)).getChildAt(0);
        // After the restart, the tab titles come from the Hindi resources.
        assertEquals("रिकॉर्डिंग", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("सेटिंग्स", ((TextView) strip.getChildAt(2)).getText().toString());
    }

    @Test
    public void promptsFollowEachOtherAfterTheRecordingsLoad() throws Exception {
        // Recording off, a rating count of 6 and a password count of 9 make all three prompts due
        // in turn.
        PrefHelper.putBoolean(app, "PREF_RECORD_CALLS", false);
        PrefHelper.putInt(app, "PREF_RATE_US_COUNT", 6);
        PrefHelper.putInt(app, "PREF_PASSWORD_COUNT", 9);
        MainActivity a = main();
        // The first prompt appears after the recordings load, which happens off the main thread.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog record = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.doalog_msg_call_record_disable), shadowOf(record).getMessage().toString());
        ((CheckBox) record.findViewById(R.id.cv_dont_shoe_again)).setChecked(true);
        assertTrue(PrefHelper.getBoolean(app, "PREF_RECORD_CALLS_DONT", false));
        // Yes turns recording on and moves the pager to page 2.
        record.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(PrefHelper.getBoolean(app, "PREF_RECORD_CALLS", false));
        assertEquals(2, pager(a).getCurrentItem());

        // The rating prompt follows, and its count is reset to 0.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate != record && rate.isShowing());
        assertEquals(0, PrefHelper.getInt(app, "PREF_RATE_US_COUNT", -1));
        // The neutral button dismisses it, and the PIN prompt follows and resets its own count.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);

        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pin != rate && pin.isShowing());
        assertEquals(a.getString(R.string.password_enable_msg), shadowOf(pin).getMessage().toString());
        assertEquals(0, PrefHelper.getInt(app, "PREF_PASSWORD_COUNT", -1));
        // Yes opens the password setup, turns the lock on and ticks the switch on page 2.
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(ChangePasswordActivity.class.getName(), started(a));
        assertTrue(PrefHelper.getBoolean(app, "PREF_SHOW_PASSWORD", false));
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        assertTrue(((Switch) home.getPageFragment(home.viewPager, 2).getView().findViewById(R.id.sw_show_password)).isChecked());

        // Once per screen: a second load does not start the chain again
        a.askToEnableCallRecording();
        // The rating count stays at 0, so no second chain ran.
        assertEquals(0, PrefHelper.getInt(app, "PREF_RATE_US_COUNT", -1));
    }

    @Test
    public void noPromptIsShownWhenNoneIsDue() throws Exception {
        // Recording is off but "don't show again" is set, the lock is already on and the rating
        // count is 5.
        PrefHelper.putBoolean(app, "PREF_RECORD_CALLS", false);
        PrefHelper.putBoolean(app, "PREF_RECORD_CALLS_DONT", true);
        PrefHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        PrefHelper.putInt(app, "PREF_RATE_US_COUNT", 5);
        PrefHelper.putInt(app, "PREF_PASSWORD_COUNT", 9);
        main();
        // The load raises the rating count from 5 to 6 without showing the rating prompt, unlike
        // the stored 6 in the test above.
        waitFor(() -> PrefHelper.getInt(app, "PREF_RATE_US_COUNT", 0) == 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the lock on, the password count is left alone.
        assertEquals(9, PrefHelper.getInt(app, "PREF_PASSWORD_COUNT", 0));
    }

    @Test
    public void returnAfterStopAsksForThePinOnlyWhileTheLockIsOn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // With the lock off, a full stop and return asks for nothing.
        c.pause().stop().restart().start().resume();
        assertNull(started(c.get()));

        PrefHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        PrefHelper.saveString(app, "PREF_SAVE_PASSWORD", "1234");
        // With the lock on and a PIN saved, the same return opens the PIN screen.
        c.pause().stop().restart().start().resume();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PasswordPageActivity.class.getName(), next.getComponent().getClassName());

        // The PIN screen covers this one; unlocking it lets the user back in without asking again
        c.pause().stop();
        PasswordPageActivity pin = Robolectric.buildActivity(PasswordPageActivity.class, next).setup().get();
        // The right PIN finishes the PIN screen.
        press(pin, "1", "2", "3", "4");
        assertTrue(pin.isFinishing());
        c.restart().start().resume();
        // Coming back after unlocking does not ask for the PIN again.
        assertNull(started(c.get()));
    }
}
