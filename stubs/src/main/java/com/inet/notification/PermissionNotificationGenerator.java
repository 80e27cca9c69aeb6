package com.inet.notification;

import com.inet.id.GUID;

/**
 * Stand-in for the host server's notification generator for the users with a permission. This
 * host has no users: every notification is shown.
 */
public abstract class PermissionNotificationGenerator {

    public abstract GUID getId();

    public abstract String getPeriodKey();

    public abstract String getGroupingKey();

    public abstract Notification createNotification();
}
