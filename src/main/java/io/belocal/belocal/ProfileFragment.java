/*
 * Shows the current user's profile, or a login prompt when nobody is signed in, and lets the user
 * log out, change their currency and upload a new profile picture. fillView builds the whole
 * screen: it takes a snapshot of User.CurrentUser() into the user field, wires the buttons, and
 * then fills the section list once Config.get delivers the configuration. fillView runs again from
 * onResume and after a currency change, so every step in it must be safe to repeat on the same
 * root view. The picture picker sends its result to onActivityResult, which uploads the file and
 * repaints the image through updateUserProfileUI. That method relies on profilePic, which fillView
 * must have looked up first.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseError;
import io.belocal.belocal.api.ResponseUser;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.helpers.Preferences;
import io.belocal.belocal.models.Config;
import io.belocal.belocal.models.User;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ProfileFragment extends Fragment {
    /**
     * Request code passed to startActivityForResult for the image picker; onActivityResult ignores
     * any result that does not carry this code.
     */
    private static final int SELECT_PHOTO = 100;
    private ImageView profilePic;
    /**
     * Snapshot of User.CurrentUser() taken by fillView. onResume compares it by reference to
     * decide whether to rebuild, and a successful picture upload replaces it.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateView(inflater, container);
        fillView(rootView);
        return rootView;
    }

    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * Can be called repeatedly on the same rootView. Visibility is set again on each branch, and
     * the section container is emptied before it is refilled, so repeated calls do not stack
     * duplicate rows.
     */
    public void fillView(final View rootView) {
        final Activity activity = getActivity();
        final Context ctx = activity.getApplicationContext();

        user = User.CurrentUser();
        LinearLayout userProfileBox = (LinearLayout) rootView.findViewById(R.id.userProfileBox);
        LinearLayout userLoginBox = (LinearLayout) rootView.findViewById(R.id.userLoginBox);
        final Button btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
        profilePic = (ImageView) userProfileBox.findViewById(R.id.profilePic);

        if (user != null) {
            userLoginBox.setVisibility(View.GONE);
            userProfileBox.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);

            TextView fullName = (TextView) userProfileBox.findViewById(R.id.textFullName);
            fullName.setText(user.full_name);

            TextView memberSince = (TextView) userProfileBox.findViewById(R.id.textMemberSince);
            memberSince.setText(ctx.getString(R.string.joined) + " " + user.getMemberSince());

            // Loads the picture only when user_pic is set; otherwise the image from the layout
            // stays in place.
            updateUserProfileUI();

            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is started from the fragment itself, so its result comes back to
                    // this fragment's onActivityResult under SELECT_PHOTO.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                }
            });

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // We disable the button to prevent multiple clicks
                    btnLogout.setEnabled(false);

                    // goToWelcomePage runs whatever the success flag is, so the button stays
                    // disabled because the screen is left either way.
                    User.CurrentUser().DestroyCurrentUser(ctx, new Core.OnBooleanActionListener() {
                        @Override
                        public void onComplete(Boolean success) {
                            goToWelcomePage();
                        }
                    });
                }
            });
        } else {
            userProfileBox.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);

            Button btnLogin = (Button) userLoginBox.findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToWelcomePage();
                }
            });
        }

        // Config arrives asynchronously, so the sections are built inside the callback. The order
        // is fixed: Edit profile and the currency entry (only when signed in), then Walkthrough,
        // then the server's cfg.ProfileSections.
        Config.get(new Config.OnConfigListener() {
            @Override
            public void onReceive(Config cfg) {
                LinearLayout profileSections = (LinearLayout) rootView.findViewById(R.id.profileSections);
                LayoutInflater inflater = LayoutInflater.from(activity);

                ArrayList<Config.ProfileSection> sections = new ArrayList<Config.ProfileSection>();
                if (user != null) {
                    sections.add(new Config.ProfileSection("activity", "EditProfile", ctx.getString(R.string.action_edit_profile)));

                    String currLabel = ctx.getString(R.string.choose_currency);
                    // When user.currency is "EUR", the label becomes the choose_currency text
                    // followed by " (EUR)"; with no currency it is the bare text.
                    if (user.currency != null) {
                        currLabel += " (" + user.currency + ")";
                    }
                    sections.add(new Config.ProfileSection("action", "currency", currLabel));
                }

                sections.add(new Config.ProfileSection("activity", "Walkthrough", ctx.getString(R.string.action_see_walkthrough)));
                sections.addAll(cfg.ProfileSections);

                // Clears rows left by an earlier fillView call before adding the new list.
                profileSections.removeAllViews();
                for (final Config.ProfileSection section : sections) {

                    View item = inflater.inflate(R.layout.grid_profile_link, null, false);

                    TextView sectionLabel = (TextView) item.findViewById(R.id.sectionLabel);
                    sectionLabel.setText(section.title);

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A "webpage" section opens url in a viewer. An "activity" section
                            // builds a class name from url, so "EditProfile" starts
                            // io.belocal.belocal.EditProfileActivity, and an unknown name is only
                            // logged. Among "action" sections only "currency" is handled; any
                            // other combination does nothing.
                            if (section.action.equals("webpage")) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(section.url));
                                startActivity(i);
                            } else if (section.action.equals("activity")) {
                                try {
                                    Class c = Class.forName("io.belocal.belocal." + section.url + "Activity");
                                    Intent i = new Intent(ctx, c);
                                    startActivity(i);
                                } catch (ClassNotFoundException e) {
                                  Log.i("Profile Section", e.getMessage());
                                }
                            } else if (section.action.equals("action") && section.url.equals("currency")) {
                                displayChooseCurrencyModal();
                            }
                        }
                    });

                    profileSections.addView(item);
                }
            }

            // On a config error the section list keeps whatever rows it already had.
            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reference comparison: the view is rebuilt only when a non-null current user is a
        // different object from the snapshot, such as after logging in elsewhere or after
        // SetCurrentUser stored a new user.
        if (user != User.CurrentUser() && User.CurrentUser() != null) {
            fillView(getView());
        }
    }

    /**
     * Fetches the config, offers its currencies as a single-choice list and sends the chosen one
     * to the API.
     */
    public void displayChooseCurrencyModal() {
        Config.get(new Config.OnConfigListener() {
            @Override
            public void onReceive(final Config cfg) {
                CharSequence[] currencies = new CharSequence[cfg.Currencies.size()];
                // Pre-selection priority is the user's currency, then cfg.CurrentCurrency, then
                // "USD", and otherwise index 0. For [USD, EUR, GBP] with user.currency "EUR",
                // selected ends at 1. The loop keeps the last match, so duplicate names select the
                // later entry.
                int selected = 0;
                for(int i=0;i<cfg.Currencies.size();i++) {
                    Config.Currency curr = cfg.Currencies.get(i);
                    currencies[i] = curr.description;
                    if (user != null && user.currency != null) {
                        if (user.currency.equals(curr.name)) {
                            selected = i;
                        }
                    } else if (cfg.CurrentCurrency != null) {
                        if (cfg.CurrentCurrency.name.equals(curr.name)) {
                            selected = i;
                        }
                    } else {
                        if (curr.name.equals("USD")) {
                            selected = i;
                        }
                    }
                }

                new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(currencies, selected,  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // user has chosen a currency, so we dismiss the dialog to choose currencies
                            dialog.dismiss();

                            final ProgressDialog progress = new ProgressDialog(getActivity());
                            progress.setTitle(getString(R.string.updating_profile));
                            progress.setMessage(getString(R.string.please_wait_updating_profile));
                            progress.show();

                            // which indexes the same cfg.Currencies list that built the labels
                            // array, so the position maps straight to a currency.
                            Config.Currency selectedCurrency = cfg.Currencies.get(which);
                            if (selectedCurrency != null) {
                                Core.getApiClient().updateUserCurrency(selectedCurrency.name, new Callback<ResponseUser>() {
                                    @Override
                                    public void success(ResponseUser responseUser, Response response) {
                                        // Stores the returned user as the current user. The user
                                        // field is not changed here, but fillView reads
                                        // User.CurrentUser() again below.
                                        User.SetCurrentUser(responseUser, getActivity());

                                        // We empty the Favourite array after the currency change
                                        if (Globals.Favourites != null) {
                                            Globals.Favourites.clear();
                                        }

                                        // We empty the current requested Tour list after the currency change
                                        if (Globals.CurrentToursRequest != null && Globals.CurrentToursRequest.tours != null) {
                                            Globals.CurrentToursRequest.tours.clear();
                                        }
                                        progress.dismiss();
                                        // Rebuilds the screen so the currency section label shows
                                        // the new code.
                                        fillView(getView());
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // On failure only the progress dialog closes. No message
                                        // is shown and the stored currency is unchanged.
                                        progress.dismiss();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Resets WELCOME_SEEN to false so the welcome flow appears again. The CLEAR_TASK and NEW_TASK
     * flags start WelcomeActivity as the root of a fresh task, dropping the existing back stack.
     */
    public void goToWelcomePage() {
        Preferences.SaveBoolean(getActivity().getApplicationContext(), Preferences.WELCOME_SEEN, false);
        Intent welcomeActivity = new Intent(getActivity().getApplicationContext(), WelcomeActivity.class);
        welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(welcomeActivity);
        getActivity().finishActivity(0);
    }

    public void refreshFragment() {
        // Detaching and reattaching the fragment in one transaction destroys and recreates its
        // view, so onCreateView and fillView run again.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    public void updateUserProfileUI() {
        if (user != null && user.user_pic != null) {
            // oval(true) crops the image to a circle, and fit() scales it to the ImageView's
            // measured size.
            Transformation rounded = new RoundedTransformationBuilder()
                .oval(true)
                .build();

            Picasso.with(getActivity())
                .load(user.user_pic)
                .fit()
                .transform(rounded)
                .into(profilePic);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                final Context ctx = getActivity();
                Uri selectedImage =  data.getData();
                // Queries the MediaStore DATA column to turn the picked content Uri into a
                // filesystem path for upload.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query( selectedImage, filePathColumn, null, null, null );
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                String filePath = cursor.getString( columnIndex);
                cursor.close();

                File picture;
                // A null DATA value makes new File throw NullPointerException, a RuntimeException,
                // which leads to the invalid-file dialog and ends the method.
                try {
                    picture = new File(filePath);
                } catch (RuntimeException e) {
                    AlertDialog dialog =  new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getString(R.string.error))
                        .setMessage(ctx.getString(R.string.error_file_not_valid))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                    dialog.show();
                    return;
                }
                String ext;
                // Chooses the type by substring, with ".png" checked first, so "/pics/a.jpeg"
                // gives "jpeg" and is sent as "image/jpeg". Any other path gets the not-an-image
                // dialog and is not uploaded.
                if (filePath.contains(".png")) {
                    ext = "png";
                } else if (filePath.contains(".jpg") || filePath.contains(".jpeg")) {
                    ext = "jpeg";
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(ctx)
                            .setTitle(ctx.getString(R.string.error))
                            .setMessage(ctx.getString(R.string.error_file_not_image))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                    return;
                }

                TypedFile typedImage = new TypedFile("image/" + ext, picture);
                final ProgressDialog progress = new ProgressDialog(ctx);
                progress.setTitle(ctx.getString(R.string.uploading));
                progress.setMessage(ctx.getString(R.string.please_Wait_uploading_picture));
                progress.show();

                Core.getApiClient().updateUserProfilePic(typedImage, new Callback<ResponseUser>() {
                    @Override
                    public void success(ResponseUser responseUser, Response response) {
                        User.SetCurrentUser(responseUser, ctx);
                        // Points the field at the newly stored user so updateUserProfileUI reads
                        // the new user_pic.
                        user = User.CurrentUser();
                        updateUserProfileUI();
                        progress.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        progress.dismiss();
                        // Without an HTTP response, such as a network failure, the dialog just
                        // closes silently. With a response, ResponseError.of extracts errorDetails
                        // to show the user.
                        if (retrofitError.getResponse() != null) {
                            ResponseError error = ResponseError.of(retrofitError);
                            AlertDialog dialog =  new AlertDialog.Builder(ctx)
                                    .setTitle(ctx.getString(R.string.error))
                                    .setMessage(error.errorDetails)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
    }
}
