// Stand-in for Google Sign-In's account screen: the user names a local account by its email; it
// is stored with the scopes asked for as granted and returned to the caller.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class GoogleSignInActivity extends Activity implements View.OnClickListener {
    private EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        emailText = new EditText(this);
        emailText.setId(android.R.id.edit);
        emailText.setHint("Email");
        emailText.setText("me@localhost");
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("Sign in");
        button.setOnClickListener(this);
        layout.addView(emailText);
        layout.addView(button);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Whatever email is typed is accepted and stored without any check, unlike Google Sign-In,
        // which authenticates the account first.
        String email = emailText.getText().toString().trim();
        ArrayList<String> scopes = getIntent().getStringArrayListExtra("scopes");
        getSharedPreferences(GoogleSignIn.PREFS, MODE_PRIVATE).edit()
                .putString("email", email).putStringSet("scopes", new HashSet<>(scopes)).commit();
        setResult(RESULT_OK, new Intent().putExtra("email", email).putStringArrayListExtra("scopes", scopes));
        finish();
    }
}
