/*
 * Builds and opens a 27-slot confirmation screen for leaving with unsaved recipe edits, and maps
 * clicked slots back to its two choices. The open method and the slot tests read the same two
 * arrays, so button positions only need changing there.
 */
package fr.valrirex.ui;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.util.ItemUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class UnsavedChangesUI {

    /**
     * Slots are row * 9 + column: 9–12 and 18–21 form a 4x2 block on the left of rows 1 and 2, and
     * 14–17 and 23–26 the matching block on the right, leaving 13 in the middle for the notice.
     */
    private static final int[] DISCARD_SLOTS = new int[]{9, 10, 11, 12, 18, 19, 20, 21};
    private static final int[] SAVE_SLOTS = new int[]{14, 15, 16, 17, 23, 24, 25, 26};

    private UnsavedChangesUI() {
    }

    public static void open(Player player, RecipeDraft initial, RecipeDraft current,
                            CustomCraftHolder.ExitDestination destination, MessageService messages) {
        CustomCraftHolder holder = CustomCraftHolder.confirmExit(initial, current, destination);
        Inventory inventory = holder.createInventory(27, messages.component("confirm.title"));
        ItemUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        ItemUtil.frame(inventory, Material.GRAY_STAINED_GLASS_PANE);

        // Buttons are placed after fill and frame so they replace the panes in any slot they
        // share.
        for (int slot : DISCARD_SLOTS) {
            inventory.setItem(slot, ItemUtil.simple(Material.RED_STAINED_GLASS_PANE,
                    messages.legacy("confirm.discard_quit"), messages.legacy("confirm.discard_quit_lore")));
        }
        for (int slot : SAVE_SLOTS) {
            inventory.setItem(slot, ItemUtil.simple(Material.LIME_STAINED_GLASS_PANE,
                    messages.legacy("confirm.save_quit"), messages.legacy("confirm.save_quit_lore")));
        }
        inventory.setItem(13, ItemUtil.simple(Material.WRITABLE_BOOK,
                messages.legacy("confirm.warning"),
                messages.legacy("confirm.choose")));

        player.openInventory(inventory);
    }

    public static boolean isDiscardSlot(int slot) {
        return contains(DISCARD_SLOTS, slot);
    }

    public static boolean isSaveSlot(int slot) {
        return contains(SAVE_SLOTS, slot);
    }

    private static boolean contains(int[] slots, int target) {
        for (int slot : slots) {
            if (slot == target) {
                return true;
            }
        }
        return false;
    }
}
