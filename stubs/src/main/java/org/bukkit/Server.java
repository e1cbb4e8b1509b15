// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    BukkitScheduler getScheduler();

    Recipe getRecipe(NamespacedKey key);

    /** Refuses (false) a recipe whose key is already registered. */
    boolean addRecipe(Recipe recipe, boolean resendRecipes);

    boolean removeRecipe(NamespacedKey key, boolean resendRecipes);

    Inventory createInventory(InventoryHolder holder, int size, Component title);
}
