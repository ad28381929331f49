/*
 * Declares the web API endpoints for Retrofit, which generates the implementation when
 * Core.getApiClient builds it. Each method sends one request and reports to its Callback: success
 * gets the body parsed into the Response class, and failure gets a RetrofitError. Paths are
 * appended to the endpoint read from api.properties, and Core's interceptor adds the token header
 * to every call.
 */
package io.belocal.belocal.api;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The belocal web API (Retrofit 1.9). Every call is asynchronous and calls back on the main thread.
 */
public interface ApiClient {
    @GET("/v1/config")
    void getConfig(Callback<ResponseConfig> cb);

    @GET("/v1/users/me")
    void getUserProfile(Callback<ResponseUser> cb);

    @POST("/v1/users/logout")
    void logout(Callback<ResponseNull> cb);

    @POST("/v1/users/login")
    void loginWithEmailAndPassword(@Body RequestLogin request, Callback<ResponseUser> cb);

    @POST("/v1/users")
    void signupNewUser(@Body RequestSignup request, Callback<ResponseUser> cb);

    /**
     * Sent as a form-encoded PUT. Retrofit leaves out any field whose value is null, so a caller
     * can send only the fields it changes.
     */
    @FormUrlEncoded
    @PUT("/v1/users/me")
    void updateUserProfile(@Field("email") String email, @Field("full_name") String fullName, @Field("gender") String gender,
                           @Field("bio") String bio, @Field("contact_number") String contactNumber,
                           @Field("website") String website, Callback<ResponseUser> cb);

    @FormUrlEncoded
    @PUT("/v1/users/me/currency")
    void updateUserCurrency(@Field("currency") String currency, Callback<ResponseUser> cb);

    /**
     * Multipart upload: the file goes in the part named user_pic, with the TypedFile's MIME type.
     */
    @Multipart
    @PUT("/v1/users/me/picture")
    void updateUserProfilePic(@Part("user_pic") TypedFile picture, Callback<ResponseUser> cb);

    @GET("/v1/categories")
    void getCategories(Callback<ResponseCategories> cb);

    /**
     * Null query values are left out of the URL, which is how fetchTours omits filters it does not
     * use. offset and limit are primitives, so they are always sent.
     */
    @GET("/v1/tours")
    void getTours(@Query("q") String query, @Query("category") String category, @Query("tag") String tag,
                  @Query("lat") Double latitude, @Query("lng") Double longitude,
                  @Query("max_price") Integer maxPrice, @Query("max_days") Integer maxDays,
                  @Query("start_date") String startDate, @Query("end_date") String endDate,
                  @Query("offset") int offset, @Query("limit") int limit, Callback<ResponseTours> cb);

    @GET("/v1/tours/{id}")
    void getTour(@Path("id") String id, Callback<ResponseTour> cb);

    @GET("/v1/random-tour")
    void getRandomTour(Callback<ResponseTour> cb);

    @GET("/v1/users/me/favourites")
    void getFavourites(Callback<ResponseFavourites> cb);

    @POST("/v1/users/me/favourites")
    void addFavourite(@Body RequestFavourite request, Callback<ResponseFavourite> cb);

    @DELETE("/v1/users/me/favourites/{id}")
    void removeFavourite(@Path("id") String favouriteId, Callback<ResponseNull> cb);

    @GET("/v1/tours/{id}/slots")
    void getTourSlots(@Path("id") String tourId, @Query("limit") int limit, Callback<ResponseSlots> cb);

    /**
     * slot_id and people go as form fields, and the reply carries a single slot.
     */
    @FormUrlEncoded
    @POST("/v1/bookings")
    void createBooking(@Field("slot_id") String slotId, @Field("people") int people, Callback<ResponseSlot> cb);

    /**
     * limit and offset are boxed, so passing null leaves either one out of the URL.
     */
    @GET("/v1/users/me/bookings")
    void getUserBookings(@Query("limit") Integer limit, @Query("offset") Integer offset, Callback<ResponseBookings> cb);

    @GET("/v1/users/me/notifications")
    void getUserNotifications(@Query("limit") Integer limit, @Query("offset") Integer offset, Callback<ResponseNotifications> cb);

    @POST("/v1/users/me/notifications/read")
    void markNotificationsAsRead(Callback<ResponseNull> cb);
}
