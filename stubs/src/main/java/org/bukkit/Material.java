// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.inventory.ItemType;

/** The materials CustomCraft names, AIR, and a handful of common items to make recipes with. */
public enum Material {
    AIR,
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BLAST_FURNACE, BUNDLE, CAMPFIRE, CLOCK, CRAFTING_TABLE,
    CYAN_STAINED_GLASS_PANE, EXPERIENCE_BOTTLE, FURNACE, GRAY_STAINED_GLASS_PANE, KNOWLEDGE_BOOK, LIME_DYE,
    LIME_STAINED_GLASS_PANE, NAME_TAG, OAK_SIGN, RED_STAINED_GLASS_PANE, SMOKER, STONECUTTER, WRITABLE_BOOK,
    APPLE, BEEF, COAL, COBBLESTONE, COOKED_BEEF, DIAMOND, DIRT, EMERALD, GLASS, GOLD_INGOT, GOLDEN_APPLE,
    IRON_INGOT, OAK_LOG, OAK_PLANKS, RAW_IRON, SAND, STICK, STONE, STONE_BRICKS;

    public boolean isAir() {
        return this == AIR;
    }

    public ItemType asItemType() {
        return () -> this;
    }

    /** "diamond", "minecraft:diamond" and "DIAMOND" all give DIAMOND; an unknown name gives null. */
    public static Material matchMaterial(String name) {
        String normalized = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(normalized)) {
                return material;
            }
        }
        return null;
    }
}
