// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** What every recipe of the stand-in holds: its key and a result that is not air. */
abstract class KeyedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;

    KeyedRecipe(NamespacedKey key, ItemStack result) {
        if (result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe must have non-AIR result.");
        }
        this.key = key;
        this.result = result.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + " " + getClass().getSimpleName() + " -> " + result;
    }
}
