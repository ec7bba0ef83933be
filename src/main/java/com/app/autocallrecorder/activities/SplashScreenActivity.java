/*
 * An entry screen that either acts on an extra in the launching intent or runs the startup flow.
 * The extras type1 to type7 are tested in that order, and the first one present decides what
 * happens: view a URL, finish, call a MainActivity helper, or start the upgrade screen. The
 * startup flow shows the splash layout and asks for the required permissions one at a time. Once
 * all are granted, it waits three seconds and opens the password page or the main screen. A denial
 * opens a dialog that leads to the app's system settings, and onResume restarts the chain when the
 * user comes back.
 */
package com.app.autocallrecorder.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder.utils.PrefHelper;
import com.app.autocallrecorder_pro.R;

public class SplashScreenActivity extends AppCompatActivity
{
    boolean returnFromSettings = false;

    @Override
    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        // The saved language index is applied before any layout is set.
        int languagePosition = PrefHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0);
        MainActivity.setLocale(this, languagePosition);
        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.getStringExtra("type1") != null)
            {
                showSplash();
            }
            else if (intent.getStringExtra("type2") != null)
            {
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // The type2 value is the URI to view. If starting the viewer throws, the
                    // splash flow runs instead.
                    browserIntent.setData(Uri.parse(intent.getStringExtra("type2")));
                    startActivity(browserIntent);
                    finish();
                }
                catch (Exception e)
                {
                    showSplash();
                }
            }
            else if (intent.getStringExtra("type3") != null)
            {
                // type3 only closes the screen.
                finish();
            }
            else if (intent.getStringExtra("type4") != null)
            {
                MainActivity.openPlayStoreListing(SplashScreenActivity.this);
                finish();
            }
            else if (intent.getStringExtra("type5") != null)
            {
                MainActivity.openDeveloperPage(SplashScreenActivity.this);
                finish();
            }
            else if (intent.getStringExtra("type6") != null)
            {
                MainActivity.shareApp(SplashScreenActivity.this);
                finish();
            }
            else if (intent.getStringExtra("type7") != null)
            {
                // type7 starts the upgrade screen without finishing this one.
                startActivity(new Intent(getApplicationContext(), UpgradeActivity.class));
            }
            else
            {
                showSplash();
            }
        }
        else
        {
            System.out.println("<<<checking FireBase.onCreate MainActivity ");
            showSplash();
        }
    }

    private void showSplash()
    {
        // The layout must be set before checkPermissions, which looks up the icon and the snackbar
        // anchor views.
        setContentView(R.layout.activity_splash_screen);
        checkPermissions();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only a return from the settings screen checks again. The flag is cleared, so later
        // resumes do not.
        if (returnFromSettings)
            checkPermissions();
        returnFromSettings = false;
    }

    /**
     * Permissions are requested one at a time in this fixed order. Each grant comes back here
     * through onRequestPermissionsResult, which asks for the next missing one. It proceeds only
     * when all five are granted.
     */
    private void checkPermissions()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            requestPermission(Manifest.permission.RECORD_AUDIO, "Allows an application to record audio.");
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            requestPermission(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Allows an application to read from external storage");
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "Allows an application to read from external storage.");
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED)
            requestPermission(Manifest.permission.READ_CALL_LOG, "Allows an application to read call history.");
        else
        {
            findViewById(R.id.icon).setVisibility(View.GONE);
            proceedToMain();
        }
    }

    /**
     * Hides the splash icon, then asks for one permission with request code 100, the code that
     * onRequestPermissionsResult handles. When the system says a rationale should be shown, the
     * request waits for the snackbar's OK.
     */
    private void requestPermission(final String permission, String rationale)
    {
        findViewById(R.id.icon).setVisibility(View.GONE);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
        {
            // The rationale stays until OK is tapped, and that tap sends the request.
            Snackbar.make(findViewById(R.id.v_main), rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[] {
                        permission
                    }, 100);
                }
            }).show();

        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[] {
                permission
            }, 100);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
        case 100:
            // A grant moves on to the next missing permission. An empty result array counts as a
            // denial, the same as a refused grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                checkPermissions();
                break;
            }
            AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
            alertDialog.setTitle("Required Permissions");
            alertDialog.setMessage("Please allow required permissions to use call recorder.\nGo to App->Permissions and then enable all permissions.");
            // returnFromSettings makes onResume restart the permission chain when the user comes
            // back.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Enable", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    returnFromSettings = true;
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI opens this app's own details page in system settings.
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            });

            alertDialog.show();
            break;
        }
    }

    /**
     * Runs once every permission is granted. After 3000 ms it opens the password page when
     * PREF_SHOW_PASSWORD is on, and the main screen otherwise, passing from_splash. It then
     * finishes, so pressing back does not return to the splash.
     */
    private void proceedToMain()
    {
        LinearLayout adsBanner = (LinearLayout) findViewById(R.id.adsbanner);
        adsBanner.setVisibility(View.GONE);

        (new Handler()).postDelayed(new Runnable()
        {
            public void run()
            {
                boolean show = PrefHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
                Log.d("SplashScreenActivity", "Hello SplashScreenActivity.run" + show);
                Intent intent = new Intent(SplashScreenActivity.this, show ? PasswordPageActivity.class : MainActivity.class);
                intent.putExtra("from_splash", true);
                startActivity(intent);
                finish();
            }
        }, 3000L);
    }
}
