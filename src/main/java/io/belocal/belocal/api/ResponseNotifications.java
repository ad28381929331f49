/*
 * Reply of getUserNotifications: one page of notifications.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Notification;

import java.util.ArrayList;

public class ResponseNotifications {
    public ArrayList<Notification> notifications;
}
