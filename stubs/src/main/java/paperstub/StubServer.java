// Stand-in for the Paper server (not served by any registry here): runs CustomCraft from a console.
package paperstub;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The one server: plugins loaded from their jar, commands of their plugin.yml, events to their
 * listeners, a scheduler, a recipe registry and the players.
 */
public final class StubServer implements Server, PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final File folder;
    private final StubScheduler scheduler = new StubScheduler();
    private final ConsoleSender console = new ConsoleSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, StubPlayer> players = new LinkedHashMap<>();

    /** A server in this folder; plugins keep their data in its plugins/ folder. */
    public StubServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads a plugin jar (or class folder) as Paper does: plugin.yml names its main class and commands. */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(descriptionFile.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> declared = new LinkedHashMap<>();
        ConfigurationSection section = description.getConfigurationSection("commands");
        for (String command : section == null ? Set.<String>of() : section.getKeys(false)) {
            List<String> aliases = new ArrayList<>();
            List<?> listed = section.getList(command + ".aliases");
            if (listed != null) {
                listed.forEach(alias -> aliases.add(alias.toString()));
            }
            PluginCommand pluginCommand = new PluginCommand(plugin);
            declared.put(command, pluginCommand);
            // Only the bare name and its aliases are mapped, with no plugin-prefixed form; a later
            // plugin's command of the same name replaces the earlier one, whereas in Paper's
            // command map the first keeps the name.
            commands.put(command.toLowerCase(Locale.ROOT), pluginCommand);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), pluginCommand));
        }
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, declared);
        plugins.add(plugin);
        System.out.println("Loaded " + name + " " + description.getString("version"));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        scheduler.cancelTasks(plugin);
    }

    /** Disables every plugin, the last loaded first. */
    public void stop() {
        for (int index = plugins.size() - 1; index >= 0; index--) {
            disablePlugin(plugins.get(index));
        }
    }

    public void tick() {
        scheduler.tick();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, and priority and ignoreCancelled are ignored, so handlers
        // run in registration order and also see cancelled events; Bukkit also takes declared
        // non-public methods and sorts handlers by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Hands the event to each handler that takes it; a handler's exception is logged. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                Throwable cause = exception instanceof InvocationTargetException ? exception.getCause() : exception;
                System.out.println("[SEVERE] Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin().getName());
                cause.printStackTrace(System.out);
            }
        }
        return event;
    }

    public ConsoleSender console() {
        return console;
    }

    /** Runs a command line ("/cc create x") for the sender; false for an unknown command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A false from execute is treated as unknown, with the unknown-command message; Bukkit's
        // command map returns true once the command is found, and a false only brings the
        // command's usage message.
        if (command == null || !command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return true;
    }

    /** The suggestions for the last word of a partial command line ("/cc re"). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A line with no space gets no suggestions, where Paper would offer the matching command
        // names.
        if (words.length == 1 || command == null) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Brings a player online (known players keep their state) and fires PlayerJoinEvent. */
    public StubPlayer join(String name, boolean op) {
        StubPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new StubPlayer(this, name));
        player.setOp(op);
        player.setOnline(true);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StubPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    /** An online player by name, or null. */
    public StubPlayer player(String name) {
        StubPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Collection<StubPlayer> getOnlinePlayers() {
        return players.values().stream().filter(StubPlayer::isOnline).toList();
    }

    @Override
    public StubPlayer getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * A click on a raw slot of the player's window (negative: outside it). Unless a listener
     * cancels it, a plain click swaps the cursor with the slot, a shift-click moves the item to the
     * other inventory and a double click gathers items like the cursor's onto it.
     */
    public InventoryClickEvent click(StubPlayer player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        int size = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        ItemStack current = rawSlot >= 0 && rawSlot < size ? view.getItem(rawSlot) : null;
        ItemStack cursor = player.getCursor();
        InventoryAction action = switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DOUBLE_CLICK -> cursor == null ? InventoryAction.NOTHING : InventoryAction.COLLECT_TO_CURSOR;
            // RIGHT acts as LEFT and a slot holding a like item is swapped, not stacked; in Paper
            // a right click picks up half or places one, like items merge, and a click outside the
            // window drops the cursor.
            case LEFT, RIGHT -> rawSlot < 0 || rawSlot >= size ? InventoryAction.NOTHING
                    : current == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                    : cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR;
        };
        InventoryClickEvent event = callEvent(new InventoryClickEvent(view, rawSlot, click, action));
        if (event.isCancelled()) {
            return event;
        }
        switch (action) {
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                view.setItem(rawSlot, cursor);
                player.setCursor(current);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                boolean fromTop = rawSlot < view.getTopInventory().getSize();
                Inventory target = fromTop ? view.getBottomInventory() : view.getTopInventory();
                // Only the first empty slot is used, with no merging into partial stacks; when
                // none is empty the item stays put.
                for (int slot = 0; slot < target.getSize(); slot++) {
                    if (target.getItem(slot) == null) {
                        target.setItem(slot, current);
                        view.setItem(rawSlot, null);
                        break;
                    }
                }
            }
            case COLLECT_TO_CURSOR -> {
                for (int slot = 0; slot < size; slot++) {
                    ItemStack item = view.getItem(slot);
                    ItemStack one = item == null ? null : item.clone();
                    if (one != null) {
                        one.setAmount(cursor.getAmount());
                    }
                    if (cursor.equals(one)) {
                        // No cap at the item's maximum stack size is applied here, unlike Paper.
                        cursor.setAmount(cursor.getAmount() + item.getAmount());
                        view.setItem(slot, null);
                    }
                }
            }
            case NOTHING -> {
            }
        }
        return event;
    }

    /** A drag of the cursor over raw slots; unless cancelled, each slot gets one item of it. */
    public InventoryDragEvent drag(StubPlayer player, Set<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        InventoryDragEvent event = callEvent(new InventoryDragEvent(view, rawSlots));
        ItemStack cursor = player.getCursor();
        if (!event.isCancelled() && cursor != null) {
            // Each slot, in the set's order, gets one item and only if empty; Paper's left drag
            // splits the cursor evenly over the slots.
            for (int slot : rawSlots) {
                if (cursor.getAmount() > 0 && view.getItem(slot) == null) {
                    ItemStack one = cursor.clone();
                    one.setAmount(1);
                    view.setItem(slot, one);
                    cursor.setAmount(cursor.getAmount() - 1);
                }
            }
            player.setCursor(cursor.getAmount() > 0 ? cursor : null);
        }
        return event;
    }

    @Override
    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public boolean addRecipe(Recipe recipe, boolean resendRecipes) {
        // A duplicate key keeps the first recipe and returns false; Paper throws
        // IllegalStateException for it.
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key, boolean resendRecipes) {
        return recipes.remove(key) != null;
    }

    /** Every registered recipe, in the order added. */
    public Collection<Recipe> recipes() {
        return recipes.values();
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
