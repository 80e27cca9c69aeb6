package com.inet.notification;

import com.inet.id.GUID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host server's notification manager: keeps the generators by id and, as their
 * state, the period key of the last notification each one delivered.
 */
public class NotificationManager {

    private static final NotificationManager INSTANCE = new NotificationManager();

    private final Map<GUID, PermissionNotificationGenerator> generators = new LinkedHashMap<>();
    private final Map<GUID, String> deliveredPeriods = new LinkedHashMap<>();

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerGenerator(PermissionNotificationGenerator generator) {
        generators.put(generator.getId(), generator);
    }

    public synchronized void unregisterGenerator(GUID id) {
        generators.remove(id);
    }

    public synchronized void clearGeneratorState(GUID id) {
        deliveredPeriods.remove(id);
    }

    /**
     * @return the notifications of the registered generators
     */
    public synchronized List<Notification> getNotifications() {
        List<Notification> notifications = new ArrayList<>();
        for (PermissionNotificationGenerator generator : generators.values()) {
            notifications.add(generator.createNotification());
            deliveredPeriods.put(generator.getId(), generator.getPeriodKey());
        }
        return notifications;
    }
}
