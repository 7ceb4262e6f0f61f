// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, BLAZE, CAVE_SPIDER, COW, CREEPER, ENDERMAN, GHAST, PIG, PLAYER, SHEEP, SKELETON, SPIDER, ZOMBIE
}
