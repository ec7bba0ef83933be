/*
 * Passes toast and progress-indicator requests to the hosting activity, which must be a
 * BaseActivity. Any other host makes the cast throw a ClassCastException.
 */
package com.app.autocallrecorder.fragments;

import android.support.v4.app.Fragment;

import com.app.autocallrecorder.activities.BaseActivity;

public class HostActivityFragment extends Fragment {

    public void showToast(String text) {
        BaseActivity baseActivity=((BaseActivity)getActivity());
        baseActivity.showToast(text);
    }

    public void showProgress() {
        BaseActivity baseActivity=((BaseActivity)getActivity());
        baseActivity.showProgress();
    }
    public void hideProgress() {
        BaseActivity baseActivity=((BaseActivity)getActivity());
        baseActivity.hideProgress();

    }
}
