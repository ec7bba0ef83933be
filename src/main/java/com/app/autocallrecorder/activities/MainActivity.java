/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a HomeFragment whose view pager
 * holds four tabs, chosen by index through selectFragmentTab. A tap routed to onClick only stores
 * the view id in pendingDrawerItemId and closes the drawer. The toggle's onDrawerClosed then acts
 * on that id through openDrawerSection. The startup prompts form a chain held together by dismiss
 * listeners: askToEnableCallRecording leads to showRateDialogIfDue, which leads to
 * showPasswordDialogIfDue, and each keeps its own counter or flags in PrefHelper. The static
 * wasStopped flag is set in onStop and cleared by onRestart and by PasswordPageActivity; it
 * decides whether the PIN screen appears when this screen comes back.
 */
package com.app.autocallrecorder.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.autocallrecorder.fragments.HomeFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.LanguageData;
import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;
import com.app.drive.CloudActivity;

import java.util.Locale;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Guards askToEnableCallRecording so the prompt chain starts at most once per activity
     * instance; onCreate resets it to false.
     */
    private boolean callRecordingPromptShown = false;

    /**
     * Taken from the "from_callarado" boolean extra of the starting intent; false when the extra
     * is absent or reading it throws.
     */
    private boolean openedFromCallarado;

    /**
     * Static, so it is shared by all instances and read and cleared by PasswordPageActivity. It is
     * true from onStop until the next onRestart or an accepted PIN.
     */
    public static boolean wasStopped = false;

    // Id of the drawer item that was tapped; handled once the drawer has closed
    int pendingDrawerItemId = 0;

    DrawerLayout drawerLayout;


    private ImageView bannerImage;
    /**
     * Set in onCreate, so it holds the most recently created MainActivity.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before super.onCreate and setContentView so that the
        // layout inflated below already uses it; position 0 means the device language.
        setLocale(this, PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        instance = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.app_name));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snackbar's action has a null listener, so the action does nothing when
                // tapped.
                Snackbar.make(view, "New Dialog Design", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });




        // Cleared here so that a newly created instance may run the prompt chain again.
        callRecordingPromptShown = false;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Subclassing the toggle lets the chosen drawer action run only after the drawer has
        // finished closing. When the drawer is closed without a tap, pendingDrawerItemId is 0,
        // which matches none of the ids in openDrawerSection, so nothing happens.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                openDrawerSection(pendingDrawerItemId);
            }
        };
        // syncState makes the toolbar's drawer icon match whether the drawer is open or closed
        // right now.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Once password recovery is set up, the drawer entry shows the "change" wording instead of
        // its default text.
        if (PrefHelper.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            TextView tv_password_recovery = (TextView) navigationView.findViewById(R.id.tv_password_recovery);
            tv_password_recovery.setText(getString(R.string.change_password_recovery));
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace puts a new HomeFragment in the container in place of whatever is there,
        // including a fragment restored from savedInstanceState.
        transaction.replace(R.id.sample_content_fragment, new HomeFragment());
        transaction.commit();

        // Cleared on creation so that a fresh start does not make the first onRestart ask for the
        // PIN.
        wasStopped = false;

        // The location entry is removed from the drawer whenever AppUtils.shouldHideLocation says
        // so; its tab can still be selected by index.
        if (AppUtils.shouldHideLocation(this)) {
            View tv_location = navigationView.findViewById(R.id.tv_location);
            tv_location.setVisibility(View.GONE);
        }

        bannerImage = (ImageView) findViewById(R.id.iv_banner);

        // The banner uses this activity's onClick, so tapping it stores R.id.iv_banner and closes
        // the drawer. openDrawerSection has no branch for that id.
        bannerImage.setOnClickListener(this);

        // Any exception thrown while reading the extra is swallowed, which leaves
        // openedFromCallarado false.
        try {
            openedFromCallarado = getIntent().getBooleanExtra("from_callarado", false);
        } catch (Exception e) {
        }



    }

    /**
     * Stops both horizontal gestures at once, the pager's swiping and the drawer swipe;
     * unlockDrawer reverses both. Each step checks for null, so the method can run before the
     * fragment or layout exists.
     */
    public void lockDrawer() {
        HomeFragment fragment = (HomeFragment)
                getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null)
            fragment.setPagingEnabled(false);

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void unlockDrawer() {
        HomeFragment fragment = (HomeFragment)
                getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null)
            fragment.setPagingEnabled(true);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The dialog appears only when PREF_RECORD_CALLS is false and the "don't show" box was never
     * ticked. For example, with false and false the dialog is shown; if either value is true, the
     * chain goes straight on to the rate check.
     */
    public void askToEnableCallRecording() {

        // Later calls on the same instance return at once, so the rate and password counters
        // advance only once per instance.
        if (callRecordingPromptShown) {
            return;
        }

        callRecordingPromptShown = true;

        boolean enablePrompt = PrefHelper.getBoolean(this, "PREF_RECORD_CALLS", true);
        boolean dontPrompt = PrefHelper.getBoolean(this, "PREF_RECORD_CALLS_DONT", false);

        if (!enablePrompt && !dontPrompt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.doalog_msg_call_record_disable);


            builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Turns recording on first and then moves to the settings tab, so that tab
                    // shows the new value.
                    PrefHelper.putBoolean(MainActivity.this, "PREF_RECORD_CALLS", true);
                    showSettingsTab();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);

            // The checkbox writes its state on every change, so ticking and then unticking it
            // leaves PREF_RECORD_CALLS_DONT false.
            View v = getLayoutInflater().inflate(R.layout.view_dont_show_check_box, null);
            CheckBox dontShowCb = (CheckBox) v.findViewById(R.id.cv_dont_shoe_again);
            dontShowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefHelper.putBoolean(MainActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });
            builder.setView(v);



            AlertDialog alert = builder.create();
            // The dismiss listener runs however the dialog ends (Enable, Cancel, back or an
            // outside tap), so the rate check always follows this dialog.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showRateDialogIfDue(MainActivity.this);
                }
            });
            alert.show();
        } else {
            showRateDialogIfDue(MainActivity.this);
        }
    }

    // Offers the rating dialog every seventh time, then moves on to the password prompt
    public void showRateDialogIfDue(Context context) {
        // The counter is saved before the threshold test, so every call counts. For example, a
        // stored 6 becomes 7, the dialog shows and the counter resets to 0; a stored 2 becomes 3,
        // and control moves on to the password check.
        int count = PrefHelper.getInt(this, "PREF_RATE_US_COUNT", 0);
        count++;
        PrefHelper.putInt(this, "PREF_RATE_US_COUNT", count);

        if (count >= 7) {
            String title = context.getString(R.string.app_name);
            PrefHelper.putInt(this, "PREF_RATE_US_COUNT", 0);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setTitle(context.getString(R.string.rate) + " " + title);
            // Rating opens the star dialog from showRateDialog on top of this one; it does not go
            // to the store directly.
            alertbox.setPositiveButton(context.getString(R.string.rate) + " " + context.getString(R.string.now), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showRateDialog(MainActivity.this, getResources().getDrawable(R.drawable.icon_100));

                }
            });

            alertbox.setNeutralButton(R.string.remind_me_later, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertbox.setIcon(R.drawable.icon_100);
            alertbox.setMessage(context.getString(R.string.rate_msg_1) + " " + title + ", " + context.getString(R.string.rate_msg_2));

            AlertDialog d = alertbox.create();
            // The password check follows this dialog's dismissal, whichever button ended it.
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showPasswordDialogIfDue(MainActivity.this);
                }
            });

            d.show();

        } else {
            showPasswordDialogIfDue(MainActivity.this);
        }

    }

    // Suggests enabling the PIN lock every tenth time while it is off
    public void showPasswordDialogIfDue(Context context) {
        // The counter advances only while the PIN lock is off. For example, a stored 9 becomes 10,
        // the dialog shows and the counter resets to 0. Once the lock is on, the method does
        // nothing.
        if (!PrefHelper.getBoolean(context, "PREF_SHOW_PASSWORD", false)) {
            int count = PrefHelper.getInt(this, "PREF_PASSWORD_COUNT", 0);
            count++;
            PrefHelper.putInt(this, "PREF_PASSWORD_COUNT", count);

            if (count >= 10) {
                String title = context.getString(R.string.enable_password);
                PrefHelper.putInt(this, "PREF_PASSWORD_COUNT", 0);
                AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
                mAlert.setTitle(title);
                mAlert.setPositiveButton(context.getString(R.string.enable) + " " + context.getString(R.string.now), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The lock is turned on and the settings tab shown before the screen for
                        // setting a password opens.
                        PrefHelper.putBoolean(MainActivity.this, "PREF_SHOW_PASSWORD", true);
                        showSettingsTab();
                        startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
                    }
                });

                mAlert.setNeutralButton(R.string.remind_me_later, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                mAlert.setIcon(R.drawable.icon_100);
                mAlert.setMessage(context.getString(R.string.password_enable_msg));
                // The chain ends here: this dialog has no dismiss listener, so no further prompt
                // follows it.
                mAlert.show();
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();

    }


    // Asks for the PIN again when the app returns from the background
    @Override
    protected void onRestart() {
        super.onRestart();

        // The PIN screen opens only after a real stop and only when the lock is on. wasStopped is
        // cleared in either case, so the next restart needs a new stop first.
        if (wasStopped && PrefHelper.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
            Intent i = new Intent(MainActivity.this, PasswordPageActivity.class);
            startActivity(i);
        }
        wasStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop counts, including one caused by opening another of the app's screens from here,
        // such as ChangePasswordActivity or CloudActivity. Returning from that screen then asks
        // for the PIN if the lock is on.
        wasStopped = true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press first. Otherwise HomeFragment can block the exit
        // prompt by returning false from isBackAllowed, and a missing fragment lets the prompt
        // through.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            HomeFragment fragment = (HomeFragment)
                    getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
            if (fragment == null || fragment.isBackAllowed()) {
                confirmExit(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_remove_ads);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = false;

        // The item with the action_settings id opens the language picker.
        if (id == R.id.action_settings) {
            showLanguageDialog();
            handled = true;
        }


        else if (id == R.id.action_rate) {
            showRateDialog(MainActivity.this, getResources().getDrawable(R.drawable.icon_100));
            handled = true;
        } else if (id == R.id.action_share) {

            shareApp(this);
            handled = true;
        } else if (id == R.id.action_feedback) {

            sendFeedback(this);
            handled = true;
        } else if (id == R.id.action_more_app) {
            openDeveloperPage(this);
            handled = true;
        }
 else if (id == R.id.action_remove_ads) {
            startActivity(new Intent(getApplicationContext(), UpgradeActivity.class));
            handled = true;
        } else if (id == R.id.action_privacy) {
            handled = true;
            // handled is set before startActivity, so the superclass is skipped even if starting
            // the viewer fails.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://exampledev.example/privacy-policy.php")));
        }

        // Items with none of the ids above fall through to the superclass, which decides the
        // return value.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Indices used in this activity: 0 for tv_slideshow, 1 for tv_location, 2 for tv_manage and
     * settings, 3 for tv_camara. The call does nothing while the fragment or its viewPager is
     * null.
     */
    public void selectFragmentTab(int index) {
        HomeFragment fragment = (HomeFragment)
                getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null && fragment.viewPager != null) {
            fragment.viewPager.setCurrentItem(index);
        }
    }

    // Selects the settings tab and shows the stored settings on it again
    private void showSettingsTab() {
        // Tab 2 is the same tab that tv_manage and action_settings select in openDrawerSection.
        selectFragmentTab(2);
        HomeFragment fragment = (HomeFragment)
                getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null) {
            fragment.handleBack();
        }
    }

    private void openDrawerSection(int id) {
        // The id is reset before it is acted on, so a later close without a tap falls through all
        // branches.
        pendingDrawerItemId = 0;

        if (id == R.id.tv_cloud_account) {
            startActivity(new Intent(MainActivity.this, CloudActivity.class));
        } else if (id == R.id.tv_camara) {
            selectFragmentTab(3);
        } else if (id == R.id.tv_location) {
            selectFragmentTab(1);
        } else if (id == R.id.tv_slideshow) {
            selectFragmentTab(0);
        } else if (id == R.id.tv_manage || id == R.id.action_settings) {
            selectFragmentTab(2);
        } else if (id == R.id.tv_password_recovery) {
            startActivity(new Intent(MainActivity.this, SetPassRecoveryActivity.class));
        }
    }

    private void showLanguageDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // The stored position is passed to the adapter so that the matching row is drawn in bold.
        int selectedPos = PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0);

        dialog.setAdapter(new LanguageAdapter(this, selectedPos), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is stored first so that every screen that calls setLocale with this
                // preference in onCreate picks it up. It is then applied to this context's
                // resources before AppUtils is told about the change.
                PrefHelper.putInt(MainActivity.this, "PREF_LANGUAGE_POSTION", which);
                setLocale(MainActivity.this, which);
                AppUtils.onLanguageChanged(MainActivity.this);
            }
        });

        View view = LayoutInflater.from(this).inflate(R.layout.view_list_title, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.select_language));
        dialog.setCustomTitle(view);

        dialog.create().show();
    }

    // Position 0 stands for the device's default language
    public static void setLocale(Context context, int languagePos) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Position 0 takes the device default's language code. Any other position must be a valid
        // index into LanguageData.LANGUAGES, whose CODE is used.
        String lang = languagePos == 0 ? Locale.getDefault().getLanguage() : LanguageData.LANGUAGES[languagePos].CODE;
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onClick(View v) {
        // Only the id is stored; the matching action runs from onDrawerClosed once the close below
        // has finished.
        pendingDrawerItemId = v.getId();
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
    }


    /**
     * Lists LanguageData.LANGUAGES in array order, so a row's position is the value that is stored
     * as the language preference.
     */
    private static class LanguageAdapter extends BaseAdapter {
        private Context context;
        private int selectedIndex;

        public LanguageAdapter(Context context, int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.context = context;
        }

        @Override
        public int getCount() {
            return LanguageData.LANGUAGES.length;
        }

        @Override
        public Object getItem(int position) {
            return getLanguageName(position);
        }

        public String getLanguageName(int position) {
            return LanguageData.LANGUAGES[position].LANGUAGE;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An existing row view is reused when given; otherwise a simple one-line list item is
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getLanguageName(position));
            // The typeface is reset to normal first because a reused row may still be bold from
            // another position.
            textView.setTypeface(null, Typeface.NORMAL);

            // A selectedIndex of -1 or less turns the highlight off.
            if (selectedIndex > -1 && position == selectedIndex) {
                textView.setTypeface(null, Typeface.BOLD);
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The notification counter goes back to 0 whenever this activity is destroyed.
        PrefHelper.putInt(this, "PREF_NOTICICATION_COUNT", 0);
    }

    /**
     * "EXIT" finishes this activity; "MORE APPS" opens the developer page and leaves this activity
     * running.
     */
    private void confirmExit(final Context mContext) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setTitle(mContext.getResources().getString(R.string.app_name));
        alertbox.setIcon(R.drawable.icon_100);
        alertbox.setMessage("Want to exit from app?");
        alertbox.setPositiveButton("MORE APPS", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openDeveloperPage(MainActivity.this);
            }
        });

        alertbox.setNegativeButton("EXIT", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                MainActivity.this.finish();
            }
        });

        alertbox.create().show();
    }


    /**
     * Builds a custom star-rating dialog. The rating listener enables the submit area only when
     * the rating is above zero.
     */
    public void showRateDialog(final Context context, Drawable appIcon) {
        final Dialog d = new Dialog(context, android.R.style.Theme_Holo_Dialog);
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.rateus);
        final View llRemind = d.findViewById(R.id.remindlinear);
        final View llSubmit = d.findViewById(R.id.submitlinear);
        final RatingBar ratingbar = (RatingBar) d.findViewById(R.id.ratingBar1);
        final TextView ratingtext = (TextView) d.findViewById(R.id.ratingtext);

        ratingbar.setVisibility(View.VISIBLE);
        final ImageView appimage = (ImageView) d.findViewById(R.id.appimage);
        appimage.setBackgroundDrawable(appIcon);
        ratingtext.setText("If you like our app, please Rate our app & provide you valuable feedback, it will take few seconds of yours & will be asset for our app.");
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so a rating below one whole star counts as zero and keeps
                // submit disabled.
                if ((int) ratingBar.getRating() <= 0)
                    llSubmit.setEnabled(false);
                else
                    llSubmit.setEnabled(true);


            }
        });

        // Low ratings go to the feedback mail, high ones to the store listing
        llSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The rating is truncated before the comparison: 3.5 becomes 3 and goes to
                // feedback, while 4.0 goes to the store listing.
                if ((int) ratingbar.getRating() <= 3) {
                    System.out.println("Rate App URL is 0 PPPP");
                    d.dismiss();
                    sendFeedback(context);
                } else {
                    System.out.println("Rate App URL is 0 ");
                    openPlayStoreListing(context);
                    d.dismiss();
                }
            }
        });

        llRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Opens the store's web listing for this app's own package. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it, and any failure is only printed.
     */
    public static void openPlayStoreListing(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Rate App URL is exp  " + e.getMessage());
        }
    }

    /**
     * Opens a chooser for a prefilled mail message. Unlike the store helpers, this call has no try
     * block around startActivity.
     */
    public void sendFeedback(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@exampledev.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack");
        // The body holds the app name followed by Build.BRAND, Build.MODEL and the SDK level, one
        // per line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name) + "\nDevice Brand: " + "  " + android.os.Build.BRAND + "\nDevice Model: " + android.os.Build.MODEL + "\nDevice Version: " + Build.VERSION.SDK_INT);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sendIntent, "Please send your feedback "));
    }

    /**
     * Any exception from starting the viewer is swallowed without a message.
     */
    public static void openDeveloperPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void shareApp(Context context) {
        String sAppUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&feature=search_result";

        String sShareBody = "Hi, Download this cool & fast performance Auto Call Recorder App." + sAppUrl;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Passing the text through Html.fromHtml and then String.valueOf turns it into plain text.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(Html.fromHtml(sShareBody)));
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"));


    }


}
