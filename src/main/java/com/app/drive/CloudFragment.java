/*
 * Shows the cloud screen of CloudActivity. It has a login row, a row to browse backups on Drive
 * and a row for local files, and onClick sends each row to the hosting activity. The login row
 * starts a sign-in when the activity reports none, and otherwise asks the user to confirm a
 * logout. showLoggedIn and showLoggedOut are public so the activity can switch the header between
 * the two states; showLoggedIn also fetches the account photo in the background.
 */
package com.app.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import java.io.InputStream;
import java.net.URL;

public class CloudFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout loginLayout,cloudFilesLayout,localFilesLayout;
    private TextView emailText,statusText;
    private ImageView cloudImageView;
    /**
     * Set only when the login row is clicked. The Yes handler in confirmLogout uses it, and that
     * dialog is opened only after this assignment.
     */
    CloudActivity activity;
    private LinearLayout adsBannerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginLayout = (RelativeLayout) view.findViewById(R.id.rl_login);
        cloudFilesLayout = (RelativeLayout) view.findViewById(R.id.rl_cloud_view_file);
        localFilesLayout = (RelativeLayout) view.findViewById(R.id.rl_local_view_file);
        cloudImageView =(ImageView) view.findViewById(R.id.iv_cloud_login);
        emailText =(TextView) view.findViewById(R.id.tv_login_email);
        statusText=(TextView) view.findViewById(R.id.tv_login_status);
        loginLayout.setOnClickListener(this);
        cloudFilesLayout.setOnClickListener(this);
        localFilesLayout.setOnClickListener(this);

        adsBannerLayout = (LinearLayout) view.findViewById(R.id.adsbanner);
        // The ad banner stays hidden on this screen.
        adsBannerLayout.setVisibility(View.GONE);
}

    /**
     * url may be null when the account has no photo. URL construction then fails inside the try in
     * loadAccountPhoto, and the image keeps its current picture.
     */
    public void showLoggedIn(String username,String url) {
        statusText.setText("Logout");
        emailText.setText(username);
        emailText.setVisibility(View.VISIBLE);
        loadAccountPhoto(url);
    }

    public void showLoggedOut() {
        statusText.setText("Login");
        emailText.setText("");
        emailText.setVisibility(View.GONE);
        cloudImageView.setImageResource(R.drawable.ic_cloud_login);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_login:
                activity = (CloudActivity)getActivity();
                // The login row toggles state: logout after confirmation when signed in, otherwise
                // the same silentSignIn that BaseDriveActivity runs on create.
                if(activity.isSignedIn()){
                    confirmLogout(getActivity());

                }else{
                    activity.silentSignIn();
                }

                break;
            case R.id.rl_cloud_view_file:
                ((CloudActivity)getActivity()).restoreBackup(false);

                break;
            case R.id.rl_local_view_file:
                ((CloudActivity)getActivity()).showLocalFiles();

                break;

        }

    }
    /**
     * The download and decode run on a pool thread, and only the result is applied on the main
     * thread. Any failure is logged and leaves the bitmap null.
     */
    private void loadAccountPhoto(String url){
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return decodeBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);

            }
            protected Bitmap decodeBitmap(String... params){
                Bitmap bitmap=null;
                try
                {
                    String fullUrlString = params[0];
                    URL url = new URL(fullUrlString);

                   InputStream stream = url.openStream();
                   bitmap = BitmapFactory.decodeStream(stream);
                   stream.close();

                }
                catch (Exception e) {
                    Log.e("Error", e.getMessage()+" ");
                    e.printStackTrace();
                }
                return bitmap;

            }

            // A null bitmap leaves the current image in place.
            protected void showBitmap(Bitmap bitmap){
                if(bitmap!=null){
                    cloudImageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);

    }

    /**
     * Yes signs out through the activity; this fragment does not change the header itself.
     */
    private void confirmLogout(Context context){
        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon_100);
        builder.setMessage("Want to logout from this account?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activity.signOut();


            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
