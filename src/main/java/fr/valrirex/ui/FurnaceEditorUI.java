/*
 * Builds the 54-slot editor for non-crafting recipes, with the input at slot 20, an arrow strip,
 * and the result at slot 24. open creates a PROCESSING holder from the drafts, draws the
 * background, items and buttons, then shows the inventory to the player. updateSettings and
 * updateDeleteButton redraw only their own slots, so they can be called again on an open inventory
 * after the holder's cook time, experience or delete state changes. Cook-time and experience
 * buttons are drawn only for cooking types, so a stonecutting editor keeps whatever decorate put
 * in those slots.
 */
package fr.valrirex.ui;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeType;
import fr.valrirex.util.ItemUtil;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class FurnaceEditorUI {
    /**
     * Public so other code can match clicks to these positions; each is an index into the 54-slot
     * inventory.
     */
    public static final int INPUT_SLOT = 20;
    public static final int RESULT_SLOT = 24;
    public static final int COOK_TIME_SLOT = 29;
    public static final int EXPERIENCE_SLOT = 30;
    public static final int SAVE_SLOT = 33;
    public static final int BACK_SLOT = 45;
    public static final int DELETE_SLOT = 53;

    private FurnaceEditorUI() {
    }

    public static void open(Player player, RecipeDraft initial, RecipeDraft current, MessageService messages) {
        // Shaped and shapeless recipes are rejected here; icon would also throw for them.
        if (current.type().isCrafting()) {
            throw new IllegalArgumentException("Not a processing recipe: " + current.type());
        }

        CustomCraftHolder holder = CustomCraftHolder.editor(CustomCraftHolder.Screen.PROCESSING, initial, current);
        // The localized type name goes into the title together with the recipe id.
        String typeName = messages.legacy(current.type().messageKey());
        Inventory inventory = holder.createInventory(
                54,
                messages.component("editor.title", "type", typeName, "id", current.id())
        );
        decorate(inventory);
        // The input is shown as a single item, and null or air leaves the slot empty; the result
        // keeps its stack size.
        inventory.setItem(INPUT_SLOT, normalizeInput(current.input()));
        inventory.setItem(RESULT_SLOT, current.result());
        // Slot 13, above the input, shows the type's workstation block as a label for the input
        // slot.
        inventory.setItem(
                13,
                ItemUtil.simple(
                        icon(current.type()),
                        messages.legacy("editor.input"),
                        messages.legacy("editor.input_lore_1"),
                        messages.legacy("editor.input_lore_2")
                )
        );
        inventory.setItem(
                SAVE_SLOT,
                ItemUtil.simple(
                        Material.LIME_STAINED_GLASS_PANE,
                        messages.legacy("editor.save"),
                        messages.legacy("editor.save_lore")
                )
        );
        // Only cooking types get these buttons, and they start from the holder's values, which
        // editor copied from the draft.
        if (current.type().isCooking()) {
            updateSettings(inventory, holder, messages);
        }
        inventory.setItem(
                BACK_SLOT,
                ItemUtil.simple(
                        Material.ARROW,
                        messages.legacy("common.back"),
                        messages.legacy("editor.back_lore")
                )
        );
        // A freshly opened editor always starts with delete disarmed.
        updateDeleteButton(inventory, false, messages);
        player.openInventory(inventory);
    }

    /**
     * Reads cook time and experience from the holder rather than from the draft, so calling this
     * after adjustCookTime or adjustExperience shows the new values.
     */
    public static void updateSettings(Inventory inventory, CustomCraftHolder holder, MessageService messages) {
        inventory.setItem(
                COOK_TIME_SLOT,
                ItemUtil.simple(
                        Material.CLOCK,
                        messages.legacy("editor.cooking_time", "ticks", Integer.toString(holder.cookTime())),
                        messages.legacy("editor.cooking_time_more"),
                        messages.legacy("editor.cooking_time_less"),
                        messages.legacy("editor.cooking_time_shift")
                )
        );
        // Locale.ROOT keeps a dot as the decimal mark whatever the server locale, so 0.4 shows as
        // "0.4" and not "0,4".
        inventory.setItem(
                EXPERIENCE_SLOT,
                ItemUtil.simple(
                        Material.EXPERIENCE_BOTTLE,
                        messages.legacy(
                                "editor.experience",
                                "experience",
                                String.format(Locale.ROOT, "%.1f", holder.experience())
                        ),
                        messages.legacy("editor.experience_more"),
                        messages.legacy("editor.experience_less"),
                        messages.legacy("editor.experience_shift")
                )
        );
    }

    /**
     * When armed, the red pane is swapped for a barrier with the confirm texts.
     */
    public static void updateDeleteButton(Inventory inventory, boolean armed, MessageService messages) {
        inventory.setItem(
                DELETE_SLOT,
                ItemUtil.simple(
                        armed ? Material.BARRIER : Material.RED_STAINED_GLASS_PANE,
                        messages.legacy(armed ? "editor.delete_confirm" : "editor.delete"),
                        messages.legacy(armed ? "editor.delete_confirm_lore" : "editor.delete_lore")
                )
        );
    }

    /**
     * Fills and frames the grid, clears the input and result slots so they start empty, and places
     * a cyan pane, an arrow and a cyan pane between them at slots 21 to 23.
     */
    private static void decorate(Inventory inventory) {
        ItemUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        ItemUtil.frame(inventory, Material.GRAY_STAINED_GLASS_PANE);
        inventory.setItem(INPUT_SLOT, null);
        inventory.setItem(RESULT_SLOT, null);
        inventory.setItem(21, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inventory.setItem(22, ItemUtil.simple(Material.ARROW, "§b→"));
        inventory.setItem(23, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
    }

    /**
     * Returns a one-item copy, so the shown stack is separate from the caller's; null or air gives
     * null, which clears the slot.
     */
    private static ItemStack normalizeInput(ItemStack input) {
        if (input == null || input.getType().isAir()) {
            return null;
        }
        ItemStack copy = input.clone();
        copy.setAmount(1);
        return copy;
    }

    /**
     * A switch expression over RecipeType; the crafting types have no workstation icon and throw.
     */
    private static Material icon(RecipeType type) {
        return switch (type) {
            case FURNACE -> Material.FURNACE;
            case BLASTING -> Material.BLAST_FURNACE;
            case SMOKING -> Material.SMOKER;
            case CAMPFIRE -> Material.CAMPFIRE;
            case STONECUTTING -> Material.STONECUTTER;
            case SHAPED, SHAPELESS -> throw new IllegalArgumentException("Crafting type: " + type);
        };
    }
}
