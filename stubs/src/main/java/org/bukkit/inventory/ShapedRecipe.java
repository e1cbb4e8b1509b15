// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class ShapedRecipe extends KeyedRecipe {
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        super(key, result);
    }

    /** One to three rows of one to three characters, all of the same length. */
    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3
                || Arrays.stream(shape).anyMatch(row -> row.length() < 1 || row.length() > 3
                || row.length() != shape[0].length())) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows of 1 to 3 characters.");
        }
        rows = shape.clone();
        ingredients.clear();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        if (String.join("", rows).indexOf(symbol) < 0) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + symbol);
        }
        ingredients.put(symbol, choice);
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " shape " + Arrays.toString(rows) + " ingredients " + ingredients;
    }
}
