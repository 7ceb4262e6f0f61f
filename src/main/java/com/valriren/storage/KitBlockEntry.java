/*
 * Plain mutable holder pairing a level and an owner UUID with a lastGenerated long value, without
 * validation.
 */
package com.valriren.storage;

import java.util.UUID;

public class KitBlockEntry {
    public int level;
    public UUID owner;
    public long lastGenerated;
    public KitBlockEntry(int level, UUID owner, long lastGenerated){ this.level=level; this.owner=owner; this.lastGenerated=lastGenerated; }
}
