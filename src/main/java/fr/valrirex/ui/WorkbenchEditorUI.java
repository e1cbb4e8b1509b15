/*
 * Opens a 54-slot editor for crafting recipes that shows a draft's ingredient matrix on a 3x3 grid
 * beside its result, with save, back and delete buttons. The public slot constants let click
 * handling find the same positions. updateDeleteButton can be run again on the open inventory to
 * swap the delete button between its normal and armed looks.
 */
package fr.valrirex.ui;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeType;
import fr.valrirex.util.ItemUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class WorkbenchEditorUI {

    /**
     * Grid slots run in row-major order over rows 1–3 and columns 1–3, and matrix index i is shown
     * in GRID[i]; for example, index 4 lands in slot 20, the centre.
     */
    public static final int[] GRID = new int[]{10, 11, 12, 19, 20, 21, 28, 29, 30};
    public static final int RESULT_SLOT = 24;
    public static final int SAVE_SLOT = 33;
    public static final int BACK_SLOT = 45;
    public static final int DELETE_SLOT = 53;

    private WorkbenchEditorUI() {
    }

    public static void open(Player player, RecipeDraft initial, RecipeDraft current, MessageService messages) {
        // Only crafting types are accepted, and anything else fails before an inventory is
        // created.
        if (!current.type().isCrafting()) {
            throw new IllegalArgumentException("Not a crafting recipe: " + current.type());
        }

        CustomCraftHolder holder = CustomCraftHolder.editor(CustomCraftHolder.Screen.CRAFTING, initial, current);
        String typeName = messages.legacy(current.type().messageKey());
        Inventory inv = holder.createInventory(54, messages.component("editor.title", "type", typeName, "id", current.id()));

        decorate(inv);
        // Slot 16 holds an info item: a sign for SHAPED and a bundle otherwise. Its last lore line
        // is the shapeless hint only for SHAPELESS.
        inv.setItem(16, ItemUtil.simple(current.type() == RecipeType.SHAPED ? Material.OAK_SIGN : Material.BUNDLE,
                messages.legacy("editor.ingredients"),
                messages.legacy("editor.ingredients_lore_1"),
                messages.legacy("editor.ingredients_lore_2"),
                messages.legacy("editor.ingredients_lore_3"),
                messages.legacy(current.type() == RecipeType.SHAPELESS ? "editor.shapeless_hint" : "editor.ingredients_lore_4")));
        inv.setItem(SAVE_SLOT, ItemUtil.simple(Material.LIME_STAINED_GLASS_PANE,
                messages.legacy("editor.save"),
                messages.legacy("editor.save_lore")));
        inv.setItem(BACK_SLOT, ItemUtil.simple(Material.ARROW,
                messages.legacy("common.back"),
                messages.legacy("editor.back_lore")));
        // The delete button always starts unarmed, so each freshly opened screen needs the
        // two-step confirmation again.
        updateDeleteButton(inv, false, messages);

        ItemStack[] matrix = current.matrix();
        if (matrix != null) {
            // A null matrix leaves the grid empty. A shorter matrix fills only its first cells,
            // and entries beyond the ninth are ignored.
            for (int i = 0; i < Math.min(matrix.length, GRID.length); i++) {
                inv.setItem(GRID[i], normalizeIngredient(matrix[i]));
            }
        }
        inv.setItem(RESULT_SLOT, current.result());
        player.openInventory(inv);
    }

    public static void updateDeleteButton(Inventory inv, boolean armed, MessageService messages) {
        inv.setItem(DELETE_SLOT, ItemUtil.simple(armed ? Material.BARRIER : Material.RED_STAINED_GLASS_PANE,
                messages.legacy(armed ? "editor.delete_confirm" : "editor.delete"),
                messages.legacy(armed ? "editor.delete_confirm_lore" : "editor.delete_lore")));
    }

    private static void decorate(Inventory inv) {
        ItemUtil.fill(inv, Material.BLACK_STAINED_GLASS_PANE);
        ItemUtil.frame(inv, Material.GRAY_STAINED_GLASS_PANE);
        // Grid and result slots are cleared after fill so that players can place items there.
        for (int slot : GRID) {
            inv.setItem(slot, null);
        }
        inv.setItem(RESULT_SLOT, null);
        inv.setItem(13, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inv.setItem(14, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inv.setItem(15, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        // Slots 13–15 and 23 hold cyan panes and slot 22 an arrow, sitting between the grid and
        // the result in slot 24.
        inv.setItem(22, ItemUtil.simple(Material.ARROW, "§b→"));
        inv.setItem(23, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
    }

    private static ItemStack normalizeIngredient(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        // The item is cloned with an amount of one, so the grid shows a single item per cell
        // without changing the draft's stack.
        ItemStack copy = item.clone();
        copy.setAmount(1);
        return copy;
    }
}
