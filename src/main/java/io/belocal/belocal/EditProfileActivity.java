/*
 * Edit form for the current user's profile. onCreate fills five text fields from
 * User.CurrentUser(), and the Save menu item sends them to the API through Core while a progress
 * dialog is shown. On success, the response replaces the stored current user and the screen
 * closes. On an error with a server response, the error details appear in a dialog; failures
 * without a response only dismiss the progress dialog and leave the form open. Both the toolbar's
 * up arrow and the system Back button play the slide-right transition, the reverse of the
 * slide-left used on entry.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseError;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileActivity extends ActionBarActivity {

    User user;
    EditText inputFullName;
    EditText inputEmail;
    EditText inputWebsite;
    EditText inputBio;
    EditText inputPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Slide-left enter animation, reversed in onBackPressed.
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        getSupportActionBar().setTitle(getString(R.string.title_activity_edit_profile));

        // Display the icon on toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // Status Bar Coloring
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check.
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent_alt));
        }

        // A current user must exist here, since its fields are read directly with no null check.
        user = User.CurrentUser();
        inputFullName = (EditText) findViewById(R.id.inputFullName);
        inputFullName.setText(user.full_name);

        inputEmail = (EditText) findViewById(R.id.inputEmail);
        inputEmail.setText(user.email);

        inputWebsite = (EditText) findViewById(R.id.inputWeb);
        inputWebsite.setText(user.website);

        inputBio = (EditText) findViewById(R.id.inputBio);
        inputBio.setText(user.bio);

        inputPhone = (EditText) findViewById(R.id.inputPhone);
        inputPhone.setText(user.contact_number);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {

            // The toolbar up arrow goes through onBackPressed so it plays the same exit transition
            // as the Back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            // Save changes
            case R.id.save:
                saveChanges();
                result = true;
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the slide-right exit
        // replaces the default animation.
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

    private void saveChanges()
    {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.updating_profile));
        progress.setMessage(getString(R.string.please_wait_updating_profile));
        progress.show();

        // Arguments are positional: email, full name, null for a field this form does not edit,
        // bio, phone, website. This is not the order of the fields on screen.
        Core.getApiClient().updateUserProfile(inputEmail.getText().toString(), inputFullName.getText().toString(), null, inputBio.getText().toString(), inputPhone.getText().toString(), inputWebsite.getText().toString(), new Callback<ResponseUser>() {

            @Override
            public void success(ResponseUser responseUser, Response response) {

                // The server's copy becomes the current user, so screens read afterward show the
                // saved values, not just the local input.
                User.SetCurrentUser(responseUser, getApplicationContext());
                user = User.CurrentUser();
                progress.dismiss();
                finish();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progress.dismiss();

                // A failure with no HTTP response has no body for ResponseError to read, so no
                // dialog is shown and the form simply stays open.
                if(retrofitError.getResponse() != null) {
                    ResponseError error = ResponseError.of(retrofitError);
                    AlertDialog dialog = new AlertDialog.Builder(EditProfileActivity.this)
                            .setTitle(getString(R.string.error))
                            .setMessage(error.errorDetails)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        });
    }
}
