/*
 * Keeps one static set of flagged player ids, shared by all callers; setAfk adds or removes an id,
 * and isAfk tests for it.
 */
package com.valriren.storage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AfkManager {
    private static final Set<UUID> afk = new HashSet<>();

    public static boolean isAfk(UUID id) { return afk.contains(id); }
    public static void setAfk(UUID id, boolean value) { if (value) afk.add(id); else afk.remove(id); }
}
