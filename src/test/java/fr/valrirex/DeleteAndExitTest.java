/*
 * Checks the editor's delete button, which acts only on a second click while armed, and the exit
 * flow, which asks for confirmation only when there are unsaved changes. Two operators show what a
 * second editor sees after the first deletes. Results are checked on the server, in Steve's recipe
 * book and in recipes.yml.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.ui.CustomCraftHolder.Screen;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DeleteAndExitTest extends ServerTest {
    /**
     * Server key of a recipe: the plugin namespace, with custom_ in front of the id.
     */
    private NamespacedKey key(String id) {
        return new NamespacedKey(plugin, "custom_" + id);
    }

    private ItemStack slot(String name, int slot) {
        // The item in a slot of the player's open top inventory.
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    private String lastMessage() {
        return last(player("Steve").messages());
    }

    @Test
    void deleteTakesTwoClicks() throws Exception {
        Files.writeString(dataFile("recipes.yml"), EditorTest.STORED);
        restart();
        // Both admins open the stored magic recipe from the menu; Steve's first click on 53 only
        // arms the button, shown as a barrier.
        run("join Steve op", "join Alex op", "Steve /cc", "Alex /cc", "click Steve 10", "click Alex 10",
                "click Steve 53");
        assertEquals(Material.BARRIER, slot("Steve", 53).getType());
        run("click Steve 53");
        assertEquals(text("message.deleted", "id", "magic"), lastMessage());
        assertEquals(Screen.MENU, screen(player("Steve")));
        assertNull(server.getRecipe(key("magic")));
        // Deleting also removes the recipe from the recipe book of a player who had it, and from
        // the file.
        assertFalse(player("Steve").discovered().contains(key("magic")));
        assertFalse(Files.readString(dataFile("recipes.yml")).contains("magic"));

        // Alex's editor still shows the deleted recipe, so confirming the delete there is refused;
        // Alex stays in the editor and the button goes back to the unarmed red pane.
        run("click Alex 53", "click Alex 53");
        assertEquals(text("message.conflict_delete"), last(player("Alex").messages()));
        assertEquals(Screen.CRAFTING, screen(player("Alex")));
        assertEquals(Material.RED_STAINED_GLASS_PANE, slot("Alex", 53).getType());
    }

    @Test
    void armingLapsesAndNewRecipeIsCancelled() throws Exception {
        Files.writeString(dataFile("recipes.yml"), EditorTest.STORED);
        restart();
        // The arming still holds after wait 98 and lapses after one more wait step.
        run("join Steve op", "Steve /cc", "click Steve 10", "click Steve 53", "wait 98");
        assertEquals(Material.BARRIER, slot("Steve", 53).getType());
        run("wait 1");
        assertEquals(Material.RED_STAINED_GLASS_PANE, slot("Steve", 53).getType());
        // A click after the lapse arms the button again instead of deleting.
        run("click Steve 53");
        assertEquals(Material.BARRIER, slot("Steve", 53).getType());
        assertEquals(Screen.CRAFTING, screen(player("Steve")));
        assertNotNull(server.getRecipe(key("magic")));

        // Deleting a recipe that was never saved cancels its creation and writes nothing.
        run("Steve /cc create fresh", "click Steve 10", "click Steve 53", "click Steve 53");
        assertEquals(text("message.creation_cancelled"), lastMessage());
        assertEquals(Screen.MENU, screen(player("Steve")));
        assertFalse(Files.readString(dataFile("recipes.yml")).contains("fresh"));
    }

    @Test
    void leavingWithChangesAsksAndDiscards() {
        // Slot 10 picks a crafting type, the stick in the grid is an unsaved change, and 45 is the
        // exit button, which asks first.
        run("join Steve op", "Steve /cc create magic", "click Steve 10", "cursor Steve STICK", "click Steve 10",
                "click Steve 45");
        assertEquals(Screen.CONFIRM_EXIT, screen(player("Steve")));
        // Choosing 9 on the confirmation discards: no recipe is registered and recipes.yml is
        // never created.
        run("click Steve 9");
        assertEquals(text("message.discarded"), lastMessage());
        assertEquals(Screen.MENU, screen(player("Steve")));
        assertTrue(server.recipes().isEmpty());
        assertFalse(Files.exists(dataFile("recipes.yml")));

        // With no changes, leaving by the exit button or by closing the inventory goes straight
        // back to the menu.
        run("Steve /cc create magic", "click Steve 10", "click Steve 45");
        assertEquals(Screen.MENU, screen(player("Steve")));
        run("Steve /cc create magic", "click Steve 12", "close Steve");
        assertEquals(Screen.MENU, screen(player("Steve")));
    }

    @Test
    void closingKeepsEditsAndSaveAndQuitSaves() {
        // A furnace recipe with an input and one click on slot 29; closing with these edits asks,
        // and closing the question too returns to the editor with the edits kept.
        run("join Steve op", "Steve /cc create ore", "click Steve 12", "cursor Steve RAW_IRON", "click Steve 20",
                "click Steve 29", "close Steve");
        assertEquals(Screen.CONFIRM_EXIT, screen(player("Steve")));
        run("close Steve");
        assertEquals(Screen.PROCESSING, screen(player("Steve")));
        assertEquals(new ItemStack(Material.RAW_IRON), slot("Steve", 20));
        // Saving from the confirmation still checks that a result is set, and stays in the editor
        // when it isn't.
        run("click Steve 45", "click Steve 14");
        assertEquals(text("message.result_required"), lastMessage());
        assertEquals(Screen.PROCESSING, screen(player("Steve")));
        run("cursor Steve IRON_INGOT", "click Steve 24", "click Steve 45", "click Steve 23");
        assertEquals(text("message.saved", "id", "ore"), lastMessage());
        assertEquals(Screen.MENU, screen(player("Steve")));
        // After the single click on slot 29 the saved cook time is 220, and experience stays 0.0.
        assertEquals("customcraft:custom_ore FurnaceRecipe -> IRON_INGOT x1 input exact RAW_IRON"
                + " experience 0.0 cook time 220", String.valueOf(server.getRecipe(key("ore"))));
    }
}
