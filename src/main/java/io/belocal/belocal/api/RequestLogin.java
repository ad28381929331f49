/*
 * Email and password sent as the body of loginWithEmailAndPassword.
 */
package io.belocal.belocal.api;

public class RequestLogin {
    public String email;
    public String password;
}
