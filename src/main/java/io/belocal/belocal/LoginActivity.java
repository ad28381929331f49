/*
 * Lets a user sign in with email and password: onCreate wires the login button to attemptLogin,
 * which checks that both fields are filled, sends them through the API client and shows a progress
 * dialog until the callback arrives. On success the returned user is stored with
 * User.SetCurrentUser and proceed starts MainActivity in a fresh task. On failure the button is
 * enabled again, after an error dialog when the server sent a response. While a request is in
 * flight the button stays disabled, so it cannot start a second one.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import io.belocal.belocal.api.RequestLogin;
import io.belocal.belocal.api.ResponseError;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends ActionBarActivity {

	private EditText inputEmail;
	private EditText inputPassword;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Slide-in pair for entering; onBackPressed plays the mirrored push_right pair when
		// leaving.
		overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

		getSupportActionBar().setTitle(getString(R.string.action_login));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);
		
		// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
		// colour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent_alt));
		}

		inputEmail = (EditText) findViewById(R.id.login_inputEmail);
		inputPassword = (EditText) findViewById(R.id.login_inputPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});

		// focus on the email field
		if(inputEmail.requestFocus()) {
		    // The keyboard is forced visible only when requestFocus reports that the email field
		    // actually took focus.
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	public void attemptLogin() {

		// Fields are checked email first, so with both empty only the email field gets focus. The
		// request is sent only when both are non-empty, and text is not trimmed, so a single space
		// counts as filled.
		if(inputEmail.getText().toString().isEmpty()) {
			if(inputEmail.requestFocus()) {
			    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else if(inputPassword.getText().toString().isEmpty()) {
			if(inputPassword.requestFocus()) {
			    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} else {
			
			inputEmail.clearFocus();
			inputPassword.clearFocus();
			
			// Re-enabled only on the failure paths; on success it stays disabled because this
			// screen is replaced.
			btnLogin.setEnabled(false);

			final RequestLogin reqLogin = new RequestLogin();
			reqLogin.email = inputEmail.getText().toString();
			reqLogin.password = inputPassword.getText().toString();

			final ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(getString(R.string.logging_in));
			progress.setMessage(getString(R.string.please_wait));
			progress.show();
			
			// Kept as a Context for the anonymous callbacks below, where this would refer to the
			// callback object.
			final Context activity = this;
			
			Core.Current().getApiClient().loginWithEmailAndPassword(reqLogin, new Callback<ResponseUser>() {

				@Override
				public void success(ResponseUser responseUser,
						Response response) {

					// The user is stored before proceed so it is in place when MainActivity loads
					// it in its onCreate.
					progress.dismiss();
					User.SetCurrentUser(responseUser, activity); 
					proceed();
				}

				@Override
				public void failure(final RetrofitError retrofitError) {

					// The failure work touches the dialog and button, so it is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							progress.dismiss();
							
							// getResponse is null when no HTTP response arrived, so there is no
							// server message to show.
							if(retrofitError.getResponse() == null) {
								// no response to show, let the user try again
								btnLogin.setEnabled(true);
							} else {
								// The error's errorDetails text becomes the dialog message.
								ResponseError errorResponse = ResponseError.of(retrofitError);
								
								AlertDialog dialog = new AlertDialog.Builder(activity)
							    .setTitle(getString(R.string.error))
							    .setMessage(errorResponse.errorDetails)
							    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							        // Both OK and cancelling the dialog (Back or a touch outside)
							        // enable the button again, so the user can always retry.
							        public void onClick(DialogInterface dialog, int which) { 
							        	dialog.dismiss();
							        	
							        	btnLogin.setEnabled(true);
							        }
							     })
							     .setOnCancelListener(new DialogInterface.OnCancelListener() {
							        public void onCancel(DialogInterface dialog) {
							        	btnLogin.setEnabled(true);
							        }
							     })
							     .create();
							 	
								dialog.show();
							}
						}
					});
				}
			});
		}
	}

	public void proceed() {

		Intent mainActivity = new Intent(this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes its
		// root and Back from it does not return here.
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				   Intent.FLAG_ACTIVITY_CLEAR_TOP |
				   Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainActivity);
		finishActivity(0);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		// Handle item selection
		switch (item.getItemId()) {
		// The action bar up button enabled in onCreate acts as Back, so the same exit animation
		// plays.
		case android.R.id.home: 
	    	onBackPressed();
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
    	// Called after super.onBackPressed so the reverse slide replaces the default transition as
    	// this activity finishes.
    	overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }
}
