// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;

/** Static access to the one server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Each stand-in server replaces the previous one, so tests can start a fresh server. */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    public static boolean addRecipe(Recipe recipe, boolean resendRecipes) {
        return server.addRecipe(recipe, resendRecipes);
    }

    public static boolean removeRecipe(NamespacedKey key, boolean resendRecipes) {
        return server.removeRecipe(key, resendRecipes);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return server.createInventory(holder, size, title);
    }
}
