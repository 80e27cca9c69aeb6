package com.inet.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host server's permissions: one instance per name.
 */
public class Permission {

    private static final Map<String, Permission> PERMISSIONS = new ConcurrentHashMap<>();

    private Permission() {
    }

    public static Permission valueOfExistingOrCreate(String name) {
        return PERMISSIONS.computeIfAbsent(name, key -> new Permission());
    }
}
