/*
 * Handles the customcraft command and its tab completion for senders holding the admin permission.
 * With no arguments a player gets the recipe menu; "reload" reloads messages and recipes through
 * the plugin; "create" either opens a naming dialog or validates an id and jumps to type
 * selection. Every path returns true, so all feedback, usage text included, comes from message
 * keys.
 */
package fr.valrirex.command;

import fr.valrirex.CustomCraftPlugin;
import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.storage.StorageException;
import fr.valrirex.ui.MenuUI;
import fr.valrirex.ui.RecipeNameDialog;
import fr.valrirex.ui.TypeSelectUI;
import fr.valrirex.util.RecipeId;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class CustomCraftCommand implements TabExecutor {
    private static final String PERMISSION = "customcraft.admin";
    /**
     * This list feeds tab completion only; onCommand matches the same words with its own literals,
     * so a new subcommand must be added in both places.
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "create");

    private final CustomCraftPlugin plugin;
    private final RecipeManager recipeManager;
    private final MessageService messages;

    public CustomCraftCommand(CustomCraftPlugin plugin,
                              RecipeManager recipeManager,
                              MessageService messages) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender,
                             @NotNull Command command,
                             @NotNull String label,
                             @NotNull String[] args) {
        // The permission gate comes first, so even the menu and usage text need customcraft.admin.
        if (!sender.hasPermission(PERMISSION)) {
            messages.send(sender, "message.no_permission", "permission", PERMISSION);
            return true;
        }
        if (args.length == 0) {
            // The console cannot open an inventory, so it is pointed at the command by the label
            // actually typed, e.g. "/cc" when an alias was used.
            if (sender instanceof Player player) {
                MenuUI.open(player, recipeManager, 0, messages);
                return true;
            }
            messages.send(sender, "command.console_reload_only", "command", "/" + label);
            return true;
        }
        // Matching ignores case, so "RELOAD" works; arguments after the subcommand are not checked
        // here.
        if (args[0].equalsIgnoreCase("reload")) {
            return reload(sender);
        }
        if (args[0].equalsIgnoreCase("create")) {
            return create(sender, label, args);
        }
        messages.send(sender, "command.usage", "command", "/" + label);
        return true;
    }

    private boolean reload(CommandSender sender) {
        try {
            // A StorageException from reloadPlugin is thrown before recipes are unregistered, so a
            // failed reload leaves the old recipes active; the sender only sees a generic failure
            // and the stack trace goes to the log.
            RecipeManager.RegistrationSummary summary = plugin.reloadPlugin();
            messages.send(sender, "message.reload_success",
                    "registered", Integer.toString(summary.registered()),
                    "skipped", Integer.toString(summary.skipped()));
        } catch (StorageException exception) {
            plugin.getLogger().log(Level.SEVERE, "Failed to reload recipes.yml.", exception);
            messages.send(sender, "message.reload_failed");
        }
        return true;
    }

    private boolean create(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "command.create_player_only");
            return true;
        }
        // A bare "create" defers naming to the dialog instead of requiring an id argument.
        if (args.length == 1) {
            RecipeNameDialog.open(plugin, player, recipeManager, messages, 0, "");
            return true;
        }
        // Three or more arguments, e.g. "create a b", get the create usage message.
        if (args.length != 2) {
            messages.send(sender, "command.create_usage", "command", "/" + label);
            return true;
        }

        // The id is normalized first so both validation and the duplicate check see the same form
        // that would be stored.
        String id = RecipeId.normalize(args[1]);
        if (!RecipeId.isValid(id)) {
            messages.send(sender, "message.invalid_id");
            return true;
        }
        // An id already known to the manager is refused before any menu opens.
        if (recipeManager.getIds().contains(id)) {
            messages.send(sender, "message.recipe_exists", "id", id);
            return true;
        }
        TypeSelectUI.open(player, id, 0, messages);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender,
                                      @NotNull Command command,
                                      @NotNull String alias,
                                      @NotNull String[] args) {
        // Suggestions are given only for the first argument and only to permitted senders;
        // everything else gets an empty list.
        if (!sender.hasPermission(PERMISSION) || args.length != 1) {
            return List.of();
        }
        // The typed prefix is lowercased with Locale.ROOT, so "Cr" matches "create" and an empty
        // prefix returns both subcommands.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String subcommand : SUBCOMMANDS) {
            if (subcommand.startsWith(prefix)) {
                matches.add(subcommand);
            }
        }
        return matches;
    }
}
