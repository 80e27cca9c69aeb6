package com.inet.id;

/**
 * Stand-in for the host server's globally unique id, given as a string.
 */
public class GUID {

    private final String id;

    public GUID(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GUID && id.equals(((GUID)other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
