/*
 * Draws one page of the recipe list: up to 28 recipes in a 7-by-4 block of inner slots, with
 * previous, page-info, create and next controls on the bottom row. open sorts the ids and clamps
 * the requested page. It then records the recipe id of each drawn slot in a new menu holder, so a
 * clicked slot can be resolved with recipeAt. decorate runs first and empties every slot open may
 * fill, so a missing arrow on the first or last page leaves that slot empty.
 */
package fr.valrirex.ui;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.util.ItemUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class MenuUI {
    public static final int PREVIOUS_SLOT = 45;
    public static final int PAGE_INFO_SLOT = 48;
    public static final int CREATE_SLOT = 49;
    public static final int NEXT_SLOT = 53;
    /**
     * Equal to the length of RECIPE_SLOTS; both the page math and the slot indexing rely on this.
     */
    private static final int PAGE_SIZE = 28;
    private static final int[] RECIPE_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private MenuUI() {
    }

    public static void open(Player player, RecipeManager manager, int requestedPage, MessageService messages) {
        // Ids that no longer resolve to a recipe are dropped before counting, so the page count
        // and the total cover only existing recipes; case-insensitive order keeps "Apple" next to
        // "apple".
        List<String> ids = manager.getIds().stream()
                .filter(id -> manager.get(id) != null)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
        // Ceiling division with a minimum of one page: 0 ids give 1 page, 28 give 1, and 29 give
        // (29 + 27) / 28 = 2.
        int pageCount = Math.max(1, (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Out-of-range requests snap to the nearest page, for example a request for page 5 with 2
        // pages opens page index 1.
        int page = Math.clamp(requestedPage, 0, pageCount - 1);

        CustomCraftHolder holder = CustomCraftHolder.menu(page);
        Inventory inventory = holder.createInventory(54, messages.component("menu.title"));
        decorate(inventory);

        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, ids.size());
        // Index minus start picks the slot, so on page index 1 the third recipe (index 30) goes to
        // RECIPE_SLOTS[2], which is slot 12.
        for (int index = start; index < end; index++) {
            String id = ids.get(index);
            RecipeStorage.StoredRecipe recipe = manager.get(id);
            // The recipe may have disappeared since the filter ran; its slot is then left empty
            // and unmapped.
            if (recipe == null) {
                continue;
            }
            int slot = RECIPE_SLOTS[index - start];
            String type = messages.legacy(recipe.type().messageKey());
            inventory.setItem(slot, ItemUtil.withName(
                    recipe.result(),
                    "§e" + id,
                    messages.legacy("menu.recipe_type", "type", type),
                    messages.legacy("menu.recipe_edit")
            ));
            holder.mapRecipe(slot, id);
        }

        // Page is zero-based: on page index 1 the previous lore names page 1, while page info
        // shows page + 1 and next shows page + 2.
        if (page > 0) {
            inventory.setItem(PREVIOUS_SLOT, ItemUtil.simple(
                    Material.ARROW,
                    messages.legacy("menu.previous"),
                    messages.legacy("menu.previous_lore", "page", Integer.toString(page), "pages", Integer.toString(pageCount))
            ));
        }
        inventory.setItem(PAGE_INFO_SLOT, ItemUtil.simple(
                Material.KNOWLEDGE_BOOK,
                messages.legacy("menu.page", "page", Integer.toString(page + 1), "pages", Integer.toString(pageCount)),
                messages.legacy("menu.page_summary", "count", Integer.toString(ids.size()))
        ));
        inventory.setItem(CREATE_SLOT, ItemUtil.simple(
                Material.LIME_DYE,
                messages.legacy("menu.create"),
                messages.legacy("menu.create_lore"),
                messages.legacy("menu.create_command", "command", "/cc create <id>")
        ));
        if (page + 1 < pageCount) {
            inventory.setItem(NEXT_SLOT, ItemUtil.simple(
                    Material.ARROW,
                    messages.legacy("menu.next"),
                    messages.legacy("menu.next_lore", "page", Integer.toString(page + 2), "pages", Integer.toString(pageCount))
            ));
        }
        player.openInventory(inventory);
    }

    /**
     * After fill and frame, clears the recipe area and the four control slots, then puts cyan
     * panes on the rest of the bottom row.
     */
    private static void decorate(Inventory inventory) {
        ItemUtil.fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        ItemUtil.frame(inventory, Material.GRAY_STAINED_GLASS_PANE);
        for (int slot : RECIPE_SLOTS) {
            inventory.setItem(slot, null);
        }
        inventory.setItem(PREVIOUS_SLOT, null);
        inventory.setItem(PAGE_INFO_SLOT, null);
        inventory.setItem(CREATE_SLOT, null);
        inventory.setItem(NEXT_SLOT, null);
        inventory.setItem(46, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inventory.setItem(47, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inventory.setItem(50, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inventory.setItem(51, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
        inventory.setItem(52, ItemUtil.simple(Material.CYAN_STAINED_GLASS_PANE, " "));
    }
}
