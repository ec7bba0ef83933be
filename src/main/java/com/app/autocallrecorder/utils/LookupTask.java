/*
 * Forwards AsyncTask's three steps to one Callback. processInBackground gets the stored Context
 * and the execute arguments, and its String result is passed unchanged to onLoadComplete. As with
 * any AsyncTask, an instance runs only once.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the callback's work on a worker thread, with its start and result on the main thread.
 */
public class LookupTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onPreExecute();

        String processInBackground(Context context, String... params);

        void onLoadComplete(String result);
    }

    /**
     * Held for as long as the task lives, so the Context passed in stays reachable until the task
     * ends.
     */
    private final Context context;
    private final Callback callback;

    public LookupTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return callback.processInBackground(context, params);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onLoadComplete(result);
    }
}
