/*
 * A base activity that adds helpers for one blocking progress dialog, for adding fragments and for
 * short toasts. showProgress and hideProgress share the single progressDialog field.
 */
package com.app.autocallrecorder.activities;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.autocallrecorder_pro.R;

public class BaseActivity extends AppCompatActivity
{
    private Dialog progressDialog;

    /**
     * Any earlier dialog is dismissed first, so only the newest one is held and can later be
     * hidden. The new dialog can't be cancelled by the back button, so hideProgress must close it.
     * A failure while showing is printed, not thrown.
     */
    public void showProgress()
    {
        try
        {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        catch (Exception exception) { }
        try
        {
            progressDialog = new Dialog(this, R.style.TransDialog);
            progressDialog.setContentView(R.layout.view_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void hideProgress()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
        catch (Exception exception) { }
    }

    /**
     * The fragment is added, not replaced, so fragments already in resId stay beneath it. The
     * back-stack entry is named by the class's toString, such as "class " followed by the full
     * class name.
     */
    public void addFragment(Fragment f, boolean addToBackStack, int resId)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack)
        {
            transaction.addToBackStack(f.getClass().toString());
        }
        transaction.add(resId, f);
        transaction.commit();
    }

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
