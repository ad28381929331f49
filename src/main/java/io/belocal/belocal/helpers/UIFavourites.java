/*
 * Binds a tour's favourite toggle to an ImageView. The icon shows the current favourite state, and
 * a tap either asks a signed-out user to log in or calls Tour.favourite or Tour.unfavourite. Those
 * calls reach the API and update Globals.Favourites before calling back here, where the icon image
 * is swapped; the adapter is refreshed only after a removal. The icon's alpha doubles as a busy
 * flag shared by the click handler and every callback.
 */
package io.belocal.belocal.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.belocal.belocal.R;
import io.belocal.belocal.WelcomeActivity;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UIFavourites {
    /**
     * Safe to call again on a recycled row: each call sets the image for this tour and replaces
     * the click listener. adapter may be null.
     */
    public static void setFavouriteIconActions(final Context ctx, final ImageView icon, final Tour tour, final BaseAdapter adapter) {
        if (tour.isFavourited()) {
            icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.favourite_on));
        } else {
            icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.favourite_off));
        }

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current user, no favourite request is sent; a dialog offers login or
                // cancel instead.
                if (User.CurrentUser() == null) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ctx).setMessage(ctx.getString(R.string.alert_favourite_login))
                            .setPositiveButton(ctx.getString(R.string.action_login_signup), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // WELCOME_SEEN is reset to false so the welcome screen counts
                                    // as unseen when it opens.
                                    Preferences.SaveBoolean(ctx, Preferences.WELCOME_SEEN, false);
                                    Intent intent = new Intent(ctx, WelcomeActivity.class);
                                    // NEW_TASK is needed because ctx need not be an Activity, and
                                    // starting an activity from any other context requires it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ctx.startActivity(intent);
                                }
                            })
                            .setNegativeButton(ctx.getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    // The dimmed icon marks a request in flight. Every callback restores full
                    // alpha, and a tap while it is dimmed is ignored.
                    if (icon.getAlpha() < 1.0f) return;
                    icon.setAlpha(0.5f);
                    // The branch follows favourite_id at the time of the tap. Each success
                    // callback shows the opposite icon because Tour has already changed
                    // favourite_id by then.
                    if (tour.isFavourited()) {
                        tour.unfavourite(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.favourite_off));
                                icon.setAlpha(1.0f);
                                // Only removals notify the adapter; a successful favourite does
                                // not ask the list to redraw.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // On failure favourite_id is unchanged, so the icon keeps its old
                            // image and only the dimming is cleared.
                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // TODO: handle error gracefully
                                icon.setAlpha(1.0f);
                            }
                        });
                    } else {
                        tour.favourite(new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.favourite_on));
                                icon.setAlpha(1.0f);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // TODO: handle error gracefully
                                icon.setAlpha(1.0f);
                            }
                        });
                    }
                }
            }
        });
    }
}
