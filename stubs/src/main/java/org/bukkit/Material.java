// Part of the stand-in for the Paper server (stubs/).
package org.bukkit;

public enum Material {
    ACACIA_SIGN, AIR, ARROW, BARREL, BARRIER, BASALT, BEEF, BELL, BLACKSTONE, BLACK_BED,
    BLACK_STAINED_GLASS_PANE, BLACK_WOOL, BLAZE_POWDER, BLAZE_ROD, BLUE_BED, BLUE_WOOL, BONE, BOOK, BREAD, BROWN_BED,
    BROWN_WOOL, BUCKET, BUNDLE, CARROT, CARVED_PUMPKIN, CHEST, CHEST_MINECART, CHORUS_FRUIT, CLOCK, COBBLESTONE, COMPARATOR,
    COMPASS, COOKED_BEEF, CRIMSON_FUNGUS, CROSSBOW, CYAN_BED, CYAN_WOOL, DIAMOND, DIAMOND_AXE, DIAMOND_BLOCK,
    DIAMOND_PICKAXE, DIAMOND_SWORD, ELYTRA, EMERALD, EMERALD_BLOCK, ENDER_CHEST, ENDER_EYE, ENDER_PEARL, END_CRYSTAL,
    END_STONE, EXPERIENCE_BOTTLE, GHAST_TEAR, GLOWSTONE, GOLDEN_APPLE, GOLDEN_CARROT, GOLDEN_SWORD, GOLD_BLOCK,
    GOLD_INGOT, GOLD_NUGGET, GRASS_BLOCK, GRAY_BED, GRAY_STAINED_GLASS_PANE, GRAY_WOOL, GREEN_BED, GREEN_WOOL,
    GUNPOWDER, HOPPER, IRON_CHESTPLATE, IRON_INGOT, IRON_SWORD, LAVA_BUCKET, LEATHER_BOOTS, LEATHER_CHESTPLATE,
    LEATHER_LEGGINGS, LIGHT_BLUE_BED, LIGHT_BLUE_WOOL, LIGHT_GRAY_BED, LIGHT_GRAY_WOOL, LIME_BED, LIME_TERRACOTTA,
    LIME_WOOL, MAGENTA_BED, MAGENTA_WOOL, MOSSY_COBBLESTONE, NAME_TAG, NETHERITE_AXE, NETHERITE_BOOTS,
    NETHERITE_CHESTPLATE, NETHERITE_HELMET, NETHERITE_HOE, NETHERITE_LEGGINGS, NETHERITE_PICKAXE, NETHERRACK,
    NETHER_STAR, NETHER_WART, NETHER_WART_BLOCK, OAK_SAPLING, OAK_SIGN, OBSIDIAN, ORANGE_BED, ORANGE_WOOL, PAPER,
    PINK_BED, PINK_WOOL, PLAYER_HEAD, POTATO, PURPLE_BED, PURPLE_WOOL, PURPUR_BLOCK, REDSTONE, RED_BED, RED_TERRACOTTA,
    RED_WOOL, RESPAWN_ANCHOR, ROTTEN_FLESH, SHULKER_BOX, SHULKER_SHELL, SPAWNER, STONE, STRING, TOTEM_OF_UNDYING,
    TURTLE_HELMET, VAULT, WARPED_FUNGUS, WHITE_BED, WHITE_WOOL, WRITABLE_BOOK, YELLOW_BED, YELLOW_WOOL;

    private static final String[] UNSTACKABLE_SUFFIXES = {"_SWORD", "_AXE", "_PICKAXE", "_HOE", "_HELMET",
            "_CHESTPLATE", "_LEGGINGS", "_BOOTS", "_BED", "SHULKER_BOX", "_BUCKET", "_MINECART", "BUNDLE"};
    private static final String[] PLACEABLE_SUFFIXES = {"_BLOCK", "_WOOL", "_TERRACOTTA", "_BED", "_SIGN",
            "STONE", "COBBLESTONE", "NETHERRACK", "BASALT", "OBSIDIAN", "GLOWSTONE", "SPAWNER", "CHEST", "BARREL",
            "HOPPER", "BARRIER", "SHULKER_BOX", "RESPAWN_ANCHOR", "BELL", "VAULT", "CARVED_PUMPKIN", "OAK_SAPLING",
            "_FUNGUS", "PLAYER_HEAD"};

    public boolean isAir() { return this == AIR; }

    public boolean isItem() { return this != AIR; }

    /** Blocks one can stand on: the placeable blocks less signs, saplings, fungi and heads. */
    public boolean isSolid() {
        return isBlock() && !name().endsWith("_SIGN") && this != OAK_SAPLING && !name().endsWith("_FUNGUS")
                && this != PLAYER_HEAD;
    }

    public boolean isBlock() {
        // Matching by name suffix makes REDSTONE a block here (it ends in STONE), and so solid
        // too, while in Bukkit it is an item only.
        for (String s : PLACEABLE_SUFFIXES) if (name().endsWith(s)) return true;
        return false;
    }

    public int getMaxStackSize() {
        if (this == ELYTRA || this == TOTEM_OF_UNDYING || this == CROSSBOW || this == WRITABLE_BOOK) return 1;
        for (String s : UNSTACKABLE_SUFFIXES) if (name().endsWith(s)) return 1;
        if (this == ENDER_PEARL || this == BUCKET || name().endsWith("_SIGN")) return 16;
        return 64;
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(java.util.Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
