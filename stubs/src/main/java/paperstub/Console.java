// Stand-in for the Paper server (not served by any registry here): runs CustomCraft from a console.
package paperstub;

import io.papermc.paper.dialog.Dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server's console. Each line is one thing that a player or the console does, and a
 * tick passes after it:
 * <pre>
 * join &lt;player&gt; [op]            quit &lt;player&gt;
 * &lt;player&gt; /&lt;command&gt;           /&lt;command&gt;              (the console)
 * tab &lt;player&gt; /&lt;partial command&gt;
 * cursor &lt;player&gt; &lt;MATERIAL&gt; [amount]    cursor &lt;player&gt; -   (empty cursor)
 * click &lt;player&gt; &lt;rawSlot&gt; [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|DOUBLE_CLICK]
 * drag &lt;player&gt; &lt;rawSlot&gt;...    close &lt;player&gt;
 * dialog &lt;player&gt; &lt;button label or number&gt; [text typed into the input]
 * look &lt;player&gt;    recipes    wait &lt;ticks&gt;    stop
 * </pre>
 */
public final class Console {
    private final StubServer server;

    public Console(StubServer server) {
        this.server = server;
    }

    /** Arguments: the plugin jar, then the server folder (the current folder if left out). */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar paper-stub-server.jar <plugin jar> [server folder]");
            System.exit(2);
        }
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "."));
        JavaPlugin plugin = server.loadPlugin(new File(args[0]));
        server.enablePlugin(plugin);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.execute(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Runs one line, then a tick passes; false once the line was stop. */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        int ticks = 1;
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> server.quit(player(words[1]));
                case "tab" -> System.out.println(server.tabComplete(player(words[1]), rest(line, 2)));
                case "cursor" -> player(words[1]).setCursor(words[2].equals("-") ? null
                        : new ItemStack(material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "click" -> {
                    ClickType click = words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                    boolean cancelled = server.click(player(words[1]), Integer.parseInt(words[2]), click).isCancelled();
                    System.out.println(cancelled ? "click cancelled" : "click went through");
                }
                case "drag" -> {
                    List<Integer> slots = Arrays.stream(words).skip(2).map(Integer::valueOf).toList();
                    boolean cancelled = server.drag(player(words[1]), new LinkedHashSet<>(slots)).isCancelled();
                    System.out.println(cancelled ? "drag cancelled" : "drag went through");
                }
                case "close" -> player(words[1]).close(InventoryCloseEvent.Reason.PLAYER);
                case "dialog" -> {
                    String[] parts = line.trim().split("\\s+", 4);
                    player(words[1]).clickDialog(parts[2], parts.length > 3 ? parts[3] : null);
                }
                case "look" -> look(player(words[1]));
                case "recipes" -> {
                    server.recipes().forEach(System.out::println);
                    System.out.println(server.recipes().size() + " recipe(s)");
                }
                case "wait" -> ticks = Integer.parseInt(words[1]);
                case "stop" -> {
                    server.stop();
                    return false;
                }
                default -> {
                    // A console command needs a leading slash here; Paper's console also takes one
                    // without it, which here falls to the player form or to "Unknown line".
                    if (words[0].startsWith("/")) {
                        server.dispatch(server.console(), line.trim());
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        server.dispatch(player(words[0]), rest(line, 1));
                    } else {
                        System.out.println("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException exception) {
            System.out.println("Error: " + exception);
        }
        // Time moves only here: each line advances the scheduler one tick, or the wait count,
        // whereas a running server ticks on its own whether or not anything is typed.
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
        return true;
    }

    private StubPlayer player(String name) {
        StubPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return material;
    }

    /** The line after its first words, spacing kept. */
    private static String rest(String line, int skipped) {
        String[] parts = line.stripLeading().split("\\s+", skipped + 1);
        return parts.length > skipped ? parts[skipped] : "";
    }

    private static void look(StubPlayer player) {
        Dialog dialog = player.dialog();
        if (dialog != null) {
            System.out.println("Dialog: " + StubPlayer.plain(dialog.base().title()));
            dialog.base().body().forEach(body -> System.out.println("  " + StubPlayer.plain(body.contents())));
            dialog.base().inputs().forEach(input -> System.out.println("  [" + StubPlayer.plain(input.label())
                    + "] " + input.initial()));
            for (int index = 0; index < dialog.type().buttons().size(); index++) {
                System.out.println("  button " + (index + 1) + ": "
                        + StubPlayer.plain(dialog.type().buttons().get(index).label()));
            }
        }
        Inventory top = player.getOpenInventory().getTopInventory();
        System.out.println("Inventory: " + StubPlayer.plain(top.title()) + " (" + top.getSize() + " slots)");
        List<String> decoration = new ArrayList<>();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) {
                continue;
            }
            String name = StubPlayer.plain(meta.displayName());
            if (meta.displayName() != null && name.isBlank()) {
                decoration.add(slot + "");
                continue;
            }
            String lore = meta.lore() == null ? ""
                    : meta.lore().stream().map(StubPlayer::plain).collect(Collectors.joining(" | ", " | ", ""));
            System.out.println("  " + slot + ": " + item + (name.isEmpty() ? "" : " \"" + name + "\"") + lore);
        }
        if (!decoration.isEmpty()) {
            System.out.println("  unnamed panes: " + String.join(",", decoration));
        }
        System.out.println("Cursor: " + (player.getCursor() == null ? "empty" : player.getCursor()));
    }
}
