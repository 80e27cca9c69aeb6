package com.inet.lib.io;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the host server's unsynchronized byte array stream.
 */
public class FastByteArrayInputStream extends ByteArrayInputStream {

    public FastByteArrayInputStream(byte[] data) {
        super(data);
    }
}
