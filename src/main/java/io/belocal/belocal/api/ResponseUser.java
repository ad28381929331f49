/*
 * Reply of the user calls: the signed-in user's record.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.User;

public class ResponseUser {
    public User user;
}
