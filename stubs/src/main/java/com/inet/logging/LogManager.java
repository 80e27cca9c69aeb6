package com.inet.logging;

/**
 * Stand-in for the host server's log manager.
 */
public class LogManager {

    private static final Logger CONFIG_LOGGER = new Logger(java.util.logging.Logger.getLogger("config"));

    public static Logger getConfigLogger() {
        return CONFIG_LOGGER;
    }
}
