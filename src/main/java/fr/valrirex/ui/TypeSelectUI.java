/*
 * Builds a 27-slot chest menu where a player picks the recipe type for a recipe id, and maps
 * clicked slots back to types. The SLOTS map drives both where `open` places each type icon and
 * how `typeAt` resolves a click, so moving a type's slot there moves both together. The holder
 * created in `open` records the id and the menu page, so the listener can build the new draft and
 * return to the same menu page.
 */
package fr.valrirex.ui;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeType;
import fr.valrirex.util.ItemUtil;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Second menu (slots 10–16): selection of the recipe's type.
 */
public final class TypeSelectUI {
    /**
     * Bottom-row centre of the three-row inventory; the listener checks it before calling typeAt,
     * so it must not share a slot with any type.
     */
    public static final int BACK_SLOT = 22;

    /**
     * Each recipe type gets one slot from 10 to 16 in the middle row, and EnumMap iterates in enum
     * declaration order.
     */
    private static final Map<RecipeType, Integer> SLOTS = createSlots();

    private TypeSelectUI() {
    }

    public static void open(Player player, String id, int menuPage, MessageService messages) {
        CustomCraftHolder holder = CustomCraftHolder.typeSelect(id, menuPage);
        // 27 slots is three rows of nine, matching the slot numbers used for the icons, the title
        // tag and the back button.
        Inventory inventory = holder.createInventory(27, messages.component("type_select.title"));
        ItemUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        ItemUtil.frame(inventory, Material.GRAY_STAINED_GLASS_PANE);

        inventory.setItem(4, ItemUtil.simple(Material.NAME_TAG,
                messages.legacy("type_select.recipe", "id", id), messages.legacy("type_select.choose")));
        for (Map.Entry<RecipeType, Integer> entry : SLOTS.entrySet()) {
            RecipeType type = entry.getKey();
            inventory.setItem(entry.getValue(), ItemUtil.simple(icon(type), messages.legacy(type.messageKey()),
                    messages.legacy(type.descriptionKey())));
        }
        inventory.setItem(BACK_SLOT, ItemUtil.simple(Material.ARROW, messages.legacy("common.back")));
        player.openInventory(inventory);
    }

    /**
     * Linear scan of the slot map; any unmapped slot, such as a frame pane, the name tag or the
     * back button, yields null, which the caller treats as an ignored click.
     */
    public static RecipeType typeAt(int slot) {
        for (Map.Entry<RecipeType, Integer> entry : SLOTS.entrySet()) {
            // The map value is an Integer compared with an int, so it is unboxed and the
            // comparison is by value.
            if (entry.getValue() == slot) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static Map<RecipeType, Integer> createSlots() {
        EnumMap<RecipeType, Integer> slots = new EnumMap<>(RecipeType.class);
        slots.put(RecipeType.SHAPED, 10);
        slots.put(RecipeType.SHAPELESS, 11);
        slots.put(RecipeType.FURNACE, 12);
        slots.put(RecipeType.BLASTING, 13);
        slots.put(RecipeType.SMOKING, 14);
        slots.put(RecipeType.CAMPFIRE, 15);
        slots.put(RecipeType.STONECUTTING, 16);
        return slots;
    }

    /**
     * The switch expression has no default branch, so it must list every RecipeType constant;
     * adding a type without an icon here fails to compile.
     */
    private static Material icon(RecipeType type) {
        return switch (type) {
            case SHAPED -> Material.CRAFTING_TABLE;
            case SHAPELESS -> Material.BUNDLE;
            case FURNACE -> Material.FURNACE;
            case BLASTING -> Material.BLAST_FURNACE;
            case SMOKING -> Material.SMOKER;
            case CAMPFIRE -> Material.CAMPFIRE;
            case STONECUTTING -> Material.STONECUTTER;
        };
    }
}
