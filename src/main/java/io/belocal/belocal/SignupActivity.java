/*
 * Collects a full name, email, password and confirmation, checks them on the device, then sends a
 * signup request through the shared API client and opens the main screen on success. onCreate
 * binds the inputs and wires the button to attemptSignup, which stops at the first failing field
 * and moves focus there with the keyboard forced open. While the request runs, a progress dialog
 * is shown and the button stays disabled. The failure path re-enables the button, and the success
 * path stores the returned user and calls proceed.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestSignup;
import io.belocal.belocal.api.ResponseError;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignupActivity extends ActionBarActivity {
    private EditText inputFullName;
    private EditText inputEmail;
    private EditText inputPassword;
    private EditText inputPasswordConfirmation;
    private Button btnSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Plays the left-slide pair on entry; onBackPressed plays the matching right-slide pair on
        // exit.
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        getSupportActionBar().setTitle(getString(R.string.title_activity_signup));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // set statusbar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent_alt));

        inputFullName = (EditText) findViewById(R.id.login_inputFullname);
        inputEmail = (EditText) findViewById(R.id.login_inputEmail);
        inputPassword = (EditText) findViewById(R.id.login_inputPassword);
        inputPasswordConfirmation = (EditText) findViewById(R.id.login_inputConfirmPassword);
        btnSignup = (Button) findViewById(R.id.btnSignUp);

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });

        // set default focus to fullname
        if (inputFullName.requestFocus()) {
            // The keyboard is forced visible only when requestFocus returns true, that is, when
            // the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fields are checked in a fixed order: name, email, password, then confirmation. No message is
     * shown for a failure; only the focus moves. Text is not trimmed, so a name of a single space
     * passes.
     */
    public void attemptSignup() {
        // validate fields and try to sign up via API

        if(inputFullName.getText().toString().equals("")) {
            if (inputFullName.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return;

        }

        if(inputEmail.getText().toString().equals("")) {
            if (inputEmail.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return;
        }

        // check that passwords match and are not empty
        String pwd = inputPassword.getText().toString();
        if(pwd.equals("")) {
            if (inputPassword.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return;
        }
        String pwdConfirm = inputPasswordConfirmation.getText().toString();
        // pwd is already known to be non-empty here, so a match means both fields are filled. For
        // example, "abc" against "abd" moves focus to the confirmation field and sends nothing.
        if(!pwd.equals(pwdConfirm)) {
            if (inputPasswordConfirmation.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return;
        }

        // if everything is ok, try sign up
        final SignupActivity activity = this;

        // dismisses all focus and disables the button (prevent double click)
        inputFullName.clearFocus();
        inputEmail.clearFocus();
        inputPassword.clearFocus();
        inputPasswordConfirmation.clearFocus();
        // On success the button is never re-enabled, since the screen is left. Only the failure
        // branches turn it back on.
        btnSignup.setEnabled(false);

        RequestSignup reqSignup = new RequestSignup();
        reqSignup.full_name = inputFullName.getText().toString();
        reqSignup.email = inputEmail.getText().toString();
        // Only the password is sent. The confirmation is used only for the local check.
        reqSignup.password = pwd;


        // prepare & start progress dialog
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.loading));
        progress.setMessage(getString(R.string.loading_create_account));
        progress.show();

        // The success branch touches the dialog directly, while the failure branch posts its work
        // through runOnUiThread.
        Core.Current().getApiClient().signupNewUser(reqSignup, new Callback<ResponseUser>() {
           @Override
            public void success(ResponseUser responseUser, Response response) {
                progress.dismiss();
                // The user is stored before proceed starts the next screen.
                User.SetCurrentUser(responseUser, activity);
                proceed();
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // A non-null response means the server answered with an error status. Its
                        // body is parsed into ResponseError, whose errorDetails becomes the dialog
                        // text.
                        if(retrofitError.getResponse() != null) {
                            // error returned by the API
                            ResponseError error = ResponseError.of(retrofitError);
                            AlertDialog dialog = new AlertDialog.Builder(activity)
                                    .setTitle(getString(R.string.error))
                                    .setMessage(error.errorDetails)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            // reenable button after error
                                            btnSignup.setEnabled(true);
                                        }
                                    })
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            btnSignup.setEnabled(true);
                                        }
                                    }).create();
                            dialog.show();
                        }
                        else {
                            // no response (e.g. network error), allow retrying
                            btnSignup.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    public void proceed() {
        // if signed up successfully, proceed to main activity
        Intent mainActivity = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task, so
        // back from it does not return to signup.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finishActivity(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()) {
            case android.R.id.home:
                // back button
                onBackPressed();
                ret = true;
                break;
            default:
                // Items other than home are left to the base class.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

}
