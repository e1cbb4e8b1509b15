// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.NamespacedKey;

public interface Player extends HumanEntity {
    boolean isOnline();

    boolean discoverRecipe(NamespacedKey recipe);

    int discoverRecipes(Collection<NamespacedKey> recipes);

    boolean undiscoverRecipe(NamespacedKey recipe);
}
