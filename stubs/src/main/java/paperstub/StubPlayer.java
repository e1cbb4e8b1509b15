// Stand-in for the Paper server (not served by any registry here): runs CustomCraft from a console.
package paperstub;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A player: name, UUID, op flag, cursor, open inventory, recipe book, last dialog and messages. */
public final class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID uniqueId;
    private final Inventory storage = new Inventory(null, 36, Component.text("Inventory"));
    private final Inventory crafting = new Inventory(null, 5, Component.text("Crafting"));
    private final Set<NamespacedKey> discovered = new LinkedHashSet<>();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private boolean online;
    private ItemStack cursor;
    private Inventory open;
    private Dialog dialog;

    StubPlayer(StubServer server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** An op holds every permission, anyone else none. */
    @Override
    public boolean hasPermission(String permission) {
        // Permission defaults are ignored: Paper grants a permission declared default true to
        // non-ops and can withhold one from ops, while here the op flag alone decides.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            open = null;
            dialog = null;
        }
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack cursor) {
        this.cursor = cursor;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view(open == null ? crafting : open);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        Inventory previous = open;
        open = inventory;
        if (previous != null) {
            server.callEvent(new InventoryCloseEvent(view(previous), InventoryCloseEvent.Reason.OPEN_NEW));
        }
        return view(inventory);
    }

    @Override
    public void closeInventory() {
        close(InventoryCloseEvent.Reason.PLUGIN);
    }

    /** Closes the open inventory, if any, firing InventoryCloseEvent with the reason. */
    public void close(InventoryCloseEvent.Reason reason) {
        Inventory previous = open;
        open = null;
        if (previous != null) {
            server.callEvent(new InventoryCloseEvent(view(previous), reason));
        }
    }

    private InventoryView view(Inventory top) {
        return new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public Inventory getBottomInventory() {
                return storage;
            }

            @Override
            public HumanEntity getPlayer() {
                return StubPlayer.this;
            }

            @Override
            public ItemStack getCursor() {
                return cursor;
            }
        };
    }

    @Override
    public boolean discoverRecipe(NamespacedKey recipe) {
        // Any key is recorded, even one with no registered recipe; Paper only awards keys that
        // name a registered recipe.
        return discovered.add(recipe);
    }

    @Override
    public int discoverRecipes(Collection<NamespacedKey> recipes) {
        return (int) recipes.stream().filter(discovered::add).count();
    }

    @Override
    public boolean undiscoverRecipe(NamespacedKey recipe) {
        return discovered.remove(recipe);
    }

    /** The recipe book: the keys this player has discovered. */
    public Set<NamespacedKey> discovered() {
        return discovered;
    }

    @Override
    public void sendMessage(Component message) {
        String text = plain(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    /** Every message sent so far, as plain text. */
    public List<String> messages() {
        return messages;
    }

    @Override
    public void showDialog(DialogLike shown) {
        dialog = (Dialog) shown;
        System.out.println("[" + name + "] dialog: " + plain(dialog.base().title()));
    }

    /** The dialog on screen, or null. */
    public Dialog dialog() {
        return dialog;
    }

    /**
     * Clicks a button of the dialog on screen, chosen by its label or its number from 1; text,
     * when given, is what was typed into the inputs (cut to their maximum length), else they keep
     * their initial value.
     */
    public void clickDialog(String button, String text) {
        if (dialog == null) {
            throw new IllegalStateException(name + " has no dialog open");
        }
        List<ActionButton> buttons = dialog.type().buttons();
        ActionButton chosen = null;
        for (int index = 0; index < buttons.size(); index++) {
            if (plain(buttons.get(index).label()).equals(button) || Integer.toString(index + 1).equals(button)) {
                chosen = buttons.get(index);
            }
        }
        if (chosen == null) {
            throw new IllegalArgumentException("No dialog button " + button);
        }
        Map<String, String> values = new HashMap<>();
        for (DialogInput input : dialog.base().inputs()) {
            String value = text == null ? input.initial() : text;
            values.put(input.key(), value.length() > input.maxLength() ? value.substring(0, input.maxLength()) : value);
        }
        if (dialog.base().afterAction() == DialogBase.DialogAfterAction.CLOSE) {
            dialog = null;
        }
        chosen.action().callback().accept(values::get, this);
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }
}
