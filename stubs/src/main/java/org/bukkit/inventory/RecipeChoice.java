// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.inventory;

import org.bukkit.Material;

/** What a recipe accepts in one place; toString describes it for the console. */
public interface RecipeChoice {
    /** Any item of this type, whatever its components. */
    static RecipeChoice itemType(ItemType type) {
        Material material = type.asMaterial();
        return new RecipeChoice() {
            @Override
            public String toString() {
                return "any " + material;
            }
        };
    }

    /** The same type and components. */
    final class ExactChoice implements RecipeChoice {
        private final ItemStack item;

        public ExactChoice(ItemStack item) {
            this.item = item.clone();
        }

        @Override
        public String toString() {
            return "exact " + item.getType() + (item.getItemMeta().displayName() == null ? "" : " (named)");
        }
    }
}
