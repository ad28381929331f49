/*
 * Holds one notification as returned by the API: type, text, picture, icon, link, creation time
 * and unread value.
 */
package io.belocal.belocal.models;

public class Notification {
    public String _id;
    public String type;
    public String description;
    public int created_at;
    public String pic;
    public String icon;
    public int unread;
    public String url;
}
