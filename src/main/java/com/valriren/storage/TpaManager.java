package com.valriren.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * All state is static and kept in memory only, so it is lost on restart.
 */
public class TpaManager {
    /**
     * One pending request per sender; a new request replaces the old one.
     */
    private static final Map<UUID, UUID> pending = new HashMap<>(); // from -> to
    private static final Map<UUID, Long> cooldown = new HashMap<>();

    public static void sendRequest(UUID from, UUID to) { pending.put(from, to); }
    public static boolean hasRequest(UUID from, UUID to) { return pending.containsKey(from) && pending.get(from).equals(to); }
    public static void clearRequest(UUID from) { pending.remove(from); }

    public static boolean isOnCooldown(UUID id) {
        Long t = cooldown.get(id);
        if (t == null) return false;
        return t > System.currentTimeMillis();
    }
    /**
     * Stores an expiry time. For example, 30 seconds set at time T expires at T + 30000 ms, and
     * isOnCooldown is true until then.
     */
    public static void setCooldown(UUID id, int seconds) { cooldown.put(id, System.currentTimeMillis() + seconds * 1000L); }
}
