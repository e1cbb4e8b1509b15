// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public abstract class CookingRecipe extends KeyedRecipe {
    private final RecipeChoice input;
    private final float experience;
    private final int cookingTime;

    protected CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result);
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public String toString() {
        return super.toString() + " input " + input + " experience " + experience + " cook time " + cookingTime;
    }
}
