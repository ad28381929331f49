/*
 * Turns a failed API call into one error text that can be shown to the user.
 */
package io.belocal.belocal.api;

import retrofit.RetrofitError;

public class ResponseError {
    public String errorDetails;

    /**
     * The error body of a failed call. When the body is empty or not an error message, the details
     * are the HTTP status line, such as "503 Service Unavailable".
     */
    public static ResponseError of(RetrofitError retrofitError) {
        ResponseError error = null;
        try {
            // Parses the error body into this class. This gives null when the failure had no HTTP
            // response at all.
            error = (ResponseError) retrofitError.getBodyAs(ResponseError.class);
        } catch (RuntimeException e) {
            // the body is not JSON
        }
        // Covers a missing response, a body without errorDetails, and a body that was not JSON.
        // For a network failure there is no status line, so the text is the message of the
        // underlying exception.
        if (error == null || error.errorDetails == null) {
            error = new ResponseError();
            error.errorDetails = retrofitError.getMessage();
        }
        return error;
    }
}
