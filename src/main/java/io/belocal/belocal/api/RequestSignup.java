/*
 * Body of signupNewUser, with field names as the API reads them.
 */
package io.belocal.belocal.api;

public class RequestSignup {
    public String full_name;
    public String email;
    public String password;
}
