/*
 * Drives the recipe menu through console lines for one operator player: naming a new recipe in a
 * dialog, choosing its type, paging through recipes and opening editors, and which clicks and
 * drags the menu cancels. Most assertions read the CustomCraftHolder of the open top inventory.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.recipe.RecipeType;
import fr.valrirex.ui.CustomCraftHolder;
import fr.valrirex.ui.CustomCraftHolder.Screen;

import java.nio.file.Files;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import paperstub.StubPlayer;

class MenuTest extends ServerTest {
    /**
     * Casts without a check, so it throws ClassCastException when the top inventory has another
     * holder; screen() is the tolerant form.
     */
    private CustomCraftHolder holder() {
        return (CustomCraftHolder) player("Steve").getOpenInventory().getTopInventory().getHolder(false);
    }

    /**
     * Fails if no dialog is open or it has no input.
     */
    private String dialogText() {
        return player("Steve").dialog().base().inputs().getFirst().initial();
    }

    @Test
    void nameDialogLeadsToTheTypeChoice() {
        run("join Steve op", "Steve /cc create", "dialog Steve 1 Magic");
        assertEquals(Screen.TYPE_SELECT, holder().screen());
        // The typed name is normalized: "Magic" becomes "magic".
        assertEquals("magic", holder().recipeId());

        // Slot 49 of the menu opens the same name dialog.
        run("Steve /cc", "click Steve 49", "dialog Steve 1 other");
        assertEquals(Screen.TYPE_SELECT, holder().screen());
        assertEquals("other", holder().recipeId());

        // The second (no) button is what Escape runs: it cancels and submits nothing.
        run("Steve /cc create", "dialog Steve 2 third");
        assertNull(player("Steve").dialog());
        // The type choice behind the dialog is untouched.
        assertEquals("other", holder().recipeId());
    }

    @Test
    void nameDialogReopensOnABadName() throws Exception {
        Files.writeString(dataFile("recipes.yml"), CommandTest.ORE);
        run("/cc reload", "join Steve op", "Steve /cc create", "dialog Steve 1 Bad.Id");
        assertEquals(text("message.invalid_id"), last(player("Steve").messages()));
        // A rejected id reopens the dialog holding exactly what was typed.
        assertEquals("Bad.Id", dialogText());

        run("dialog Steve 1 Ore");
        assertEquals(text("message.recipe_exists", "id", "ore"), last(player("Steve").messages()));
        // An id that already exists comes back normalized rather than as typed, and no screen
        // opens.
        assertEquals("ore", dialogText());
        assertNull(screen(player("Steve")));

        run("join Steve", "dialog Steve 1 fresh");
        assertEquals(text("message.permission_lost"), last(player("Steve").messages()));
        assertNull(screen(player("Steve")));
    }

    @Test
    void menuShows28RecipesAPageAndOpensTheirEditors() throws Exception {
        String stone = "{==: org.bukkit.inventory.ItemStack, type: STONE}";
        String dirt = "{==: org.bukkit.inventory.ItemStack, type: DIRT}";
        StringBuilder recipes = new StringBuilder("r01: {type: SHAPELESS, result: %s, matrix: [%s".formatted(stone, dirt)
                + ", null, null, null, null, null, null, null, null]}\n");
        // Adds r02 to r29, so 29 recipes in all, one more than a page holds.
        for (int index = 2; index <= 29; index++) {
            recipes.append("r%02d: {type: STONECUTTING, result: %s, input: %s}\n".formatted(index, stone, dirt));
        }
        Files.writeString(dataFile("recipes.yml"), recipes);
        restart();
        run("join Steve op", "Steve /cc");
        // The 28th recipe sits in slot 43.
        assertEquals("r28", holder().recipeAt(43));
        assertNull(player("Steve").getOpenInventory().getTopInventory().getItem(45));

        // With two pages, two clicks on 53 leave page 1 (zero-based), so the second click neither
        // passes the last page nor wraps.
        run("click Steve 53", "click Steve 53");
        assertEquals(1, holder().page());
        assertNull(holder().recipeAt(11));
        // Only r29 is on the second page, and a stonecutting recipe opens the processing editor.
        run("click Steve 10");
        assertEquals(Screen.PROCESSING, holder().screen());
        assertEquals("r29", holder().recipeId());

        // After closing the editor, slots 45 and then 10 reach r01, the shapeless recipe, which
        // opens the crafting editor.
        run("close Steve", "click Steve 45", "click Steve 10");
        assertEquals(Screen.CRAFTING, holder().screen());
        assertEquals("r01", holder().recipeId());
    }

    @Test
    void typeChoiceOpensEachEditorAndGoesBack() {
        run("join Steve op");
        for (RecipeType type : RecipeType.values()) {
            // Each type's button is at 10 plus its ordinal, so reordering RecipeType moves these
            // slots.
            int slot = 10 + type.ordinal();
            run("Steve /cc create t" + slot, "click Steve 4", "click Steve " + slot);
            assertEquals(type.isCrafting() ? Screen.CRAFTING : Screen.PROCESSING, holder().screen());
            assertEquals(type, holder().recipeType());
            assertEquals("t" + slot, holder().recipeId());
        }
        // Slot 22 of the type choice and closing it both return to the menu.
        run("Steve /cc create x", "click Steve 22");
        assertEquals(Screen.MENU, screen(player("Steve")));
        run("Steve /cc create x", "close Steve");
        assertEquals(Screen.MENU, screen(player("Steve")));
    }

    @Test
    void menuItemsCannotBeMovedFromThePlayersInventory() {
        // Slots 54 and up are the player's own inventory, below the menu's slots 0 to 53.
        run("join Steve op", "Steve /cc", "cursor Steve STONE 2");
        StubPlayer steve = player("Steve");
        assertFalse(server.click(steve, 54, ClickType.LEFT).isCancelled());
        // Shift-click and double-click in the player's inventory can move items across, so they
        // are cancelled.
        assertTrue(server.click(steve, 54, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(server.click(steve, 55, ClickType.DOUBLE_CLICK).isCancelled());
        assertTrue(server.click(steve, 0, ClickType.LEFT).isCancelled());
        // A drag is cancelled when any slot is in the menu.
        assertTrue(server.drag(steve, Set.of(55, 10)).isCancelled());
        assertFalse(server.drag(steve, Set.of(55, 56)).isCancelled());
    }
}
