/*
 * First screen for a new user. It marks itself as seen as soon as it is created, then offers three
 * ways on: LoginActivity, SignupActivity, or skipping straight to MainActivity. Skipping starts
 * MainActivity in a fresh task and finishes this screen, so back cannot return here.
 */
package io.belocal.belocal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import io.belocal.belocal.helpers.Preferences;

/**
 * First screen of a new user: log in, sign up, or go on without an account.
 */
public class WelcomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Seen once is enough: the next start of MainActivity goes on to the tabs.
        Preferences.SaveBoolean(this, Preferences.WELCOME_SEEN, true);

        findViewById(R.id.btnWelcomeLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and signup are stacked on top of this screen, so backing out of them
                // returns here.
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });

        findViewById(R.id.btnWelcomeSignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SignupActivity.class));
            }
        });

        findViewById(R.id.btnWelcomeSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(WelcomeActivity.this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                // MainActivity becomes the only one and back leaves the app.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainActivity);
                finish();
            }
        });
    }
}
