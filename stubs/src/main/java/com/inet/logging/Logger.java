package com.inet.logging;

import java.util.logging.Level;

/**
 * Stand-in for the host server's logger: logs through java.util.logging, debug at level FINE.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void debug(Throwable error) {
        logger.log(Level.FINE, error.toString(), error);
    }
}
