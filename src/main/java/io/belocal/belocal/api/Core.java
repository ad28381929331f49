/*
 * Holds the process-wide Retrofit client and the paged tour search. getApiUrl reads the endpoint
 * once from api.properties, and getApiClient builds the client on first use with an interceptor
 * that adds the signed-in user's token to each request. fetchTours turns a RequestTours into a
 * getTours call and writes the page it gets back into that same request. All state is static and
 * created lazily on first call.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.User;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's single access point to the web API. The API address is the setting api_url in
 * api.properties beside this class.
 */
public class Core {
    public static boolean USE_USER_LOCATION = true;

    /** Tours asked for in one page. */
    private static final int TOURS_PAGE_SIZE = 10;

    private static Core currentInstance;
    private static ApiClient apiClient;
    private static String apiUrl;

    /**
     * Core has no instance fields, so the single lazily created instance only serves to reach
     * fetchTours.
     */
    public static Core Current() {
        if (currentInstance == null) {
            currentInstance = new Core();
        }
        return currentInstance;
    }

    public static String getApiUrl() {
        if (apiUrl == null) {
            Properties settings = new Properties();
            // try-with-resources closes the stream. If the file is missing, getResourceAsStream
            // gives null, load throws, and the catch turns that into the IllegalStateException.
            try (InputStream in = Core.class.getResourceAsStream("api.properties")) {
                settings.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("api.properties cannot be read", e);
            }
            // A file without api_url leaves apiUrl null, so the file is read again on the next
            // call.
            apiUrl = settings.getProperty("api_url");
        }
        return apiUrl;
    }

    public static ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new RestAdapter.Builder()
                    .setEndpoint(getApiUrl())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // The signed-in user's token goes with every request.
                            User user = User.CurrentUser();
                            if (user != null && user.getAuthToken() != null) {
                                request.addHeader("X-Auth-Token", user.getAuthToken());
                            }
                        }
                    })
                    .build()
                    .create(ApiClient.class);
        }
        return apiClient;
    }

    /**
     * Loads one page of tours for the request. Without fetchMore the page replaces request.tours,
     * otherwise it is appended; after a page arrives the next call continues from there.
     */
    public void fetchTours(final RequestTours request, final OnFetchListener listener) {
        // A category of type "tag" is sent as tag= with its name, and any other category as
        // category= with its _id. No category leaves both null, so neither is sent.
        String categoryId = null;
        String tag = null;
        if (request.category != null) {
            if ("tag".equals(request.category.type)) {
                tag = request.category.name;
            } else {
                categoryId = request.category._id;
            }
        }
        // Both coordinates zero means no location, and lat and lng are then left out of the query.
        boolean hasLocation = request.latitude != 0 || request.longitude != 0;
        // Example: the first call has fetchMore false and asks from offset 0. After a page of 10,
        // fetchMore is true and the next call asks from offset 10.
        final int offset = request.fetchMore ? request.tours.size() : 0;

        // A price or day limit of 0 (no limit) or -1 (not set) becomes null and is left out. Dates
        // are sent as yyyy-MM-dd or left out when unset.
        getApiClient().getTours(request.query, categoryId, tag,
                hasLocation ? request.latitude : null, hasLocation ? request.longitude : null,
                request.max_price > 0 ? request.max_price : null, request.max_days > 0 ? request.max_days : null,
                formatDate(request.start_date), formatDate(request.end_date), offset, TOURS_PAGE_SIZE,
                new Callback<ResponseTours>() {
                    @Override
                    public void success(ResponseTours responseTours, Response response) {
                        // The list is cleared here rather than before the request, so the old
                        // tours stay in place until the new page arrives, and stay untouched if
                        // the call fails.
                        if (offset == 0) {
                            request.tours.clear();
                        }
                        request.tours.addAll(responseTours.tours);
                        // From here on, the next call pages on from the end of the list. A caller
                        // sets fetchMore to false to start over at offset 0.
                        request.fetchMore = true;
                        // The count of tours just added lets a caller tell when paging is done,
                        // for example when fewer than 10 arrive.
                        listener.onComplete(true, responseTours.tours.size());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure both the list and fetchMore stay as they were.
                        listener.onComplete(false, 0);
                    }
                });
    }

    private static String formatDate(Calendar date) {
        // Locale.US keeps the digits ASCII whatever the device locale. The day is taken in the
        // device's time zone.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    public interface OnFetchListener {
        void onComplete(Boolean success, int addedToursCount);
    }

    public interface OnBooleanActionListener {
        void onComplete(Boolean success);
    }
}
