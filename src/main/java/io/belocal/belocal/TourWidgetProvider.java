/*
 * Fills each home-screen tour widget with a random tour fetched from the API. onUpdate builds a
 * RemoteViews for every widget id and starts its own asynchronous getRandomTour request. The
 * callback fills in the name, price, tagline, location and cover image, and makes both halves of
 * the widget open TourActivity on the tour's permalink. It then pushes the views to the
 * AppWidgetManager. Because each widget has its own request, several widgets can show different
 * tours, and a failed request leaves that widget as it was.
 */
package io.belocal.belocal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseTour;
import io.belocal.belocal.helpers.ScaleToFitWidthHeightTransform;
import io.belocal.belocal.models.Tour;
import io.belocal.belocal.models.User;

import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TourWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array means the loop never runs and no request is sent.
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            // Final so the asynchronous callback can still target the right widget after the loop
            // has moved on.
            final int appWidgetId = appWidgetIds[i];

            // Widget layout
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_tour);

            User.LoadCurrentUser(context);

            Core.getApiClient().getRandomTour(new Callback<ResponseTour>() {
                @Override
                public void success(ResponseTour responseTour, Response response) {
                    Tour tour = responseTour.tour;

                    Intent intent = new Intent(context, TourActivity.class);
                    intent.setData(Uri.parse(tour.getPermalink()));
                    // Request code 0 and flags 0 are shared by all widgets, but the intent data
                    // holds each tour's permalink, and intents that differ in data are not treated
                    // as equal, so each tour gets its own PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                    views.setOnClickPendingIntent(R.id.tourTopLayout, pendingIntent);
                    // Both the top and bottom parts of the widget open the same tour.
                    views.setOnClickPendingIntent(R.id.tourBottomLayout, pendingIntent);

                    // Tour name
                    views.setTextViewText(R.id.tourName, tour.name);

                    // Tour price
                    views.setTextViewText(R.id.tourPrice, tour.getPrice(context));

                    // Tour tagline
                    views.setTextViewText(R.id.tourTagline, tour.tagline);

                    // Tour location
                    if (tour.location != null) {
                        // Without a location, the text view keeps whatever the layout or an
                        // earlier update put there.
                        views.setTextViewText(R.id.tourLocation, tour.location.name);
                    }

                    // Tour image
                    if (tour.images.size() > 0) {
                        // The first image is the default cover, and it is always used when there
                        // are only one or two images.
                        String coverImagePath = tour.images.get(0).path;

                        // Random image when there are at least three
                        if (tour.images.size() >= 3) {
                            // With three images, nextInt(3) returns 0, 1 or 2, so the first image
                            // can still be picked.
                            coverImagePath = tour.images.get(new Random().nextInt(tour.images.size())).path;
                        }

                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        // The screen width in pixels becomes the target width for the scaling
                        // transform, so the cover matches the display width.
                        display.getSize(size);

                        // Picasso loads the bitmap asynchronously and updates this one widget id
                        // by itself when it arrives, which is usually after the text-only update
                        // below has already been pushed.
                        Picasso.with(context).load(coverImagePath)
                                .transform(new ScaleToFitWidthHeightTransform(size.x, false))
                                .into(views, R.id.tourCoverImage, new int[]{appWidgetId});
                    }

                    // Tell the AppWidgetManager to perform an update on the current app widget
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }

                // Errors are ignored, so the widget keeps its previous content until the next
                // update.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }
}
