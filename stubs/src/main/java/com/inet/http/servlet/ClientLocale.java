package com.inet.http.servlet;

import java.util.Locale;

/**
 * Stand-in for the host server's locale of the client whose request the thread serves. This host
 * serves every client in the JVM's default locale.
 */
public class ClientLocale {

    public static Locale getThreadLocale() {
        return Locale.getDefault();
    }
}
