package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the host server's I/O helpers.
 */
public class IOFunctions {

    /**
     * @return the whole stream, decoded with the charset
     */
    public static String readString(InputStream in, Charset charset) throws IOException {
        return new String(in.readAllBytes(), charset);
    }
}
