package com.inet.notification;

/**
 * Stand-in for the host server's notification: a title, a message and the URL it leads to.
 */
public class Notification {

    private final String title;
    private final String message;
    private String targetUrl;

    public Notification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
