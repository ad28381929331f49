/*
 * Holds another user's public profile; getWebsite builds that user's website URL from the API base
 * URL and the id.
 */
package io.belocal.belocal.models;

import io.belocal.belocal.api.Core;

public class PublicUser {
    public String _id;
    public String full_name;
    public String user_pic;
    public String bio;

    public String getWebsite() {
        return Core.getApiUrl() + "/v1/users/" + _id + "/website";
    }
}
