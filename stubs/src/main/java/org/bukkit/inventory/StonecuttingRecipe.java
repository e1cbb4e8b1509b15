// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class StonecuttingRecipe extends KeyedRecipe {
    private final RecipeChoice input;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        super(key, result);
        this.input = input;
    }

    @Override
    public String toString() {
        return super.toString() + " input " + input;
    }
}
