package com.inet.http;

/**
 * Stand-in for the host server's exception whose message is shown to the client.
 */
public class ClientMessageException extends Exception {

    public ClientMessageException(String message) {
        super(message);
    }
}
