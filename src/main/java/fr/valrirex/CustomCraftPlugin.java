/*
 * Acts as the Bukkit plugin entry point: it builds the message, storage and recipe services, loads
 * saved recipes, hooks up the command and the UI listener, then registers every recipe with the
 * server. A failed load or a missing command stops startup before any recipe is registered.
 * Reloading rereads messages and storage before recipes are swapped. Shutdown closes this plugin's
 * open menus, then unregisters recipes.
 */
package fr.valrirex;

import fr.valrirex.command.CustomCraftCommand;
import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.storage.StorageException;
import fr.valrirex.ui.CustomCraftHolder;
import fr.valrirex.ui.UIListener;

import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class CustomCraftPlugin extends JavaPlugin {
    private RecipeStorage storage;
    private RecipeManager recipeManager;
    private MessageService messages;

    @Override
    public void onEnable() {
        messages = new MessageService(this);
        messages.reload();
        storage = new RecipeStorage(this);
        recipeManager = new RecipeManager(this, storage);
        // Nothing is registered yet at this point, so returning after disabling leaves no command,
        // listener or recipe behind.
        try {
            storage.load();
        } catch (StorageException exception) {
            getLogger().log(Level.SEVERE, "CustomCraft could not load recipes.yml.", exception);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        PluginCommand command = getCommand("customcraft");
        if (command == null) {
            getLogger().severe("The customcraft command is missing from plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        CustomCraftCommand executor = new CustomCraftCommand(this, recipeManager, messages);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
        getServer().getPluginManager().registerEvents(
                new UIListener(this, recipeManager, messages),
                this
        );

        // Recipes go live only after the executor and the listener are in place; for example, 5
        // accepted and 1 rejected logs "5 recipe(s), 1 skipped."
        RecipeManager.RegistrationSummary summary = recipeManager.registerAll();
        getLogger().info("CustomCraft enabled: " + summary.registered()
                + " recipe(s), " + summary.skipped() + " skipped.");
    }

    @Override
    public void onDisable() {
        closeOpenMenus();
        // recipeManager stays null if onEnable stopped before constructing it.
        if (recipeManager != null) {
            recipeManager.unregisterAll();
        }
    }

    /**
     * storage.load runs before unregisterAll, so if it throws StorageException the recipes already
     * registered stay untouched and the caller reports the failure.
     */
    public RecipeManager.RegistrationSummary reloadPlugin() throws StorageException {
        messages.reload();
        storage.load();
        recipeManager.unregisterAll();
        return recipeManager.registerAll();
    }

    private void closeOpenMenus() {
        for (Player player : getServer().getOnlinePlayers()) {
            Inventory top = player.getOpenInventory().getTopInventory();
            // Only inventories whose holder is a CustomCraftHolder are touched; getHolder(false)
            // asks for the holder without a snapshot.
            if (top.getHolder(false) instanceof CustomCraftHolder holder) {
                // The flag is set before closeInventory because closing fires the close event at
                // once, and the holder must already be in transition when that handling runs.
                holder.beginTransition();
                player.closeInventory();
            }
        }
    }
}
