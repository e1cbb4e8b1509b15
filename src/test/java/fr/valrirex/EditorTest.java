/*
 * Builds recipes through the editor screens and checks the recipe the server registers, what
 * recipes.yml holds and, after a restart, the recipe rebuilt from the file. It covers shaped and
 * shapeless crafting, furnace, blasting and stonecutting, the checks that refuse an incomplete
 * save, and two admins saving the same stored recipe. STORED is also used by DeleteAndExitTest.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.ui.CustomCraftHolder.Screen;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EditorTest extends ServerTest {
    /**
     * A shaped recipe of two diamonds, with one stick in the first of nine cells and every other
     * cell empty.
     */
    static final String STORED = """
            magic:
              type: SHAPED
              result: {==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 2}
              matrix: [{==: org.bukkit.inventory.ItemStack, type: STICK}, null, null, null, null, null, null, null, null]
            """;

    private String recipe(String id) {
        // Text form of the recipe registered under the id's key, or "null" when none is.
        return String.valueOf(server.getRecipe(new NamespacedKey(plugin, "custom_" + id)));
    }

    private ItemStack slot(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    private YamlConfiguration file() throws Exception {
        // Reads the file anew on each call, so assertions see what the last save wrote.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.load(dataFile("recipes.yml").toFile());
        return yaml;
    }

    @Test
    void craftingEditorSavesShapedAndShapeless() throws Exception {
        // Slot 10 on the type screen picks shaped. A click on a grid cell with a stack puts one
        // item there and leaves the rest on the cursor, so five sticks put one each in slots 10
        // and 20. A click on the result slot 24 copies both diamonds, and the cursor keeps them.
        run("join Steve op", "Steve /cc create magic", "click Steve 10", "cursor Steve STICK 5", "click Steve 10",
                "click Steve 20", "cursor Steve DIAMOND 2", "click Steve 24");
        assertEquals(new ItemStack(Material.STICK), slot("Steve", 20));
        assertEquals(new ItemStack(Material.DIAMOND, 2), slot("Steve", 24));
        assertEquals(new ItemStack(Material.DIAMOND, 2), player("Steve").getCursor());
        run("click Steve 33");
        // Shape letters follow the cell index, A for cell 0 at slot 10 and E for cell 4 at slot
        // 20; each ingredient is an exact match.
        String shaped = "customcraft:custom_magic ShapedRecipe -> DIAMOND x2 shape [A  ,  E ,    ]"
                + " ingredients {A=exact STICK, E=exact STICK}";
        assertEquals(shaped, recipe("magic"));
        assertEquals(text("message.saved", "id", "magic"), last(player("Steve").messages()));
        assertEquals(Screen.MENU, screen(player("Steve")));
        assertTrue(player("Steve").discovered().contains(new NamespacedKey(plugin, "custom_magic")));
        assertEquals("SHAPED", file().getString("magic.type"));
        // Cell 4 of the stored matrix is slot 20, the centre.
        assertEquals(Material.STICK, ((ItemStack) file().getList("magic.matrix").get(4)).getType());

        // Slot 11 picks shapeless; the one apple goes into a grid cell and also serves as the
        // result.
        run("Steve /cc create loose", "click Steve 11", "cursor Steve APPLE", "click Steve 30", "click Steve 24",
                "click Steve 33");
        String shapeless = "customcraft:custom_loose ShapelessRecipe -> APPLE x1 ingredients [exact APPLE]";
        assertEquals(shapeless, recipe("loose"));
        // After a restart both recipes are rebuilt from the file and print the same as before.
        restart();
        assertEquals(shaped, recipe("magic"));
        assertEquals(shapeless, recipe("loose"));
    }

    @Test
    void craftingSaveNeedsResultAndIngredient() {
        // With an ingredient but no result, the save is refused.
        run("join Steve op", "Steve /cc create magic", "click Steve 10", "cursor Steve STICK", "click Steve 10",
                "click Steve 33");
        assertEquals(text("message.result_required"), last(player("Steve").messages()));
        // An empty cursor clears the cell, so with only a result the save asks for an ingredient;
        // nothing is registered or written.
        run("cursor Steve -", "click Steve 10", "cursor Steve DIAMOND", "click Steve 24", "click Steve 33");
        assertEquals(text("message.ingredient_required"), last(player("Steve").messages()));
        assertEquals(Screen.CRAFTING, screen(player("Steve")));
        assertTrue(server.recipes().isEmpty());
        assertFalse(Files.exists(dataFile("recipes.yml")));
    }

    @Test
    void furnaceEditorSavesCookTimeAndExperience() throws Exception {
        // Slot 12 picks furnace. Three raw iron go in as one, while the result keeps its two
        // ingots. The plain, shift and right clicks on slots 29 and 30 end at a cook time of 400
        // and an experience of 1.1.
        run("join Steve op", "Steve /cc create ore", "click Steve 12", "cursor Steve RAW_IRON 3", "click Steve 20",
                "cursor Steve IRON_INGOT 2", "click Steve 24",
                "click Steve 29", "click Steve 29 SHIFT_LEFT", "click Steve 29 RIGHT",
                "click Steve 30 SHIFT_LEFT", "click Steve 30 SHIFT_LEFT", "click Steve 30 SHIFT_RIGHT",
                "click Steve 30", "click Steve 30", "click Steve 30 RIGHT", "click Steve 33");
        assertEquals("customcraft:custom_ore FurnaceRecipe -> IRON_INGOT x2 input exact RAW_IRON"
                + " experience 1.1 cook time 400", recipe("ore"));
        // The cook-time written to the file matches the registered 400.
        assertEquals(400, file().getInt("ore.cook-time", 0));
    }

    @Test
    void processingChecksBoundsAndStonecutting() throws Exception {
        // Slot 13 picks blasting; without an input the save is refused and the editor stays open.
        run("join Steve op", "Steve /cc create ore", "click Steve 13", "cursor Steve GOLD_INGOT", "click Steve 24",
                "click Steve 33");
        assertEquals(text("message.input_required"), last(player("Steve").messages()));
        assertEquals(Screen.PROCESSING, screen(player("Steve")));
        assertTrue(server.recipes().isEmpty());
        // Lowering both values from their start leaves a cook time of 1 and an experience of 0.0,
        // the low bounds this test checks.
        run("cursor Steve RAW_IRON", "click Steve 20", "click Steve 29 SHIFT_RIGHT", "click Steve 30 RIGHT",
                "click Steve 33");
        assertEquals("customcraft:custom_ore BlastingRecipe -> GOLD_INGOT x1 input exact RAW_IRON"
                + " experience 0.0 cook time 1", recipe("ore"));

        // Slot 16 picks stonecutting, which has no cook time or experience.
        run("Steve /cc create cut", "click Steve 16", "cursor Steve STONE", "click Steve 20",
                "cursor Steve STONE_BRICKS 4", "click Steve 24");
        ItemStack decoration = slot("Steve", 29);
        // Slot 29 holds a decoration pane here, and clicking it changes nothing.
        run("click Steve 29");
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, slot("Steve", 29).getType());
        assertEquals(decoration, slot("Steve", 29));
        run("click Steve 33");
        assertEquals("customcraft:custom_cut StonecuttingRecipe -> STONE_BRICKS x4 input exact STONE", recipe("cut"));
        // No cook-time key is written for stonecutting.
        assertNull(file().get("cut.cook-time"));
    }

    @Test
    void editsStoredRecipeAndFirstSaveWins() throws Exception {
        Files.writeString(dataFile("recipes.yml"), STORED);
        restart();
        // Both admins open the stored magic recipe, and Alex's editor shows its stick.
        run("join Steve op", "join Alex op", "Steve /cc", "Alex /cc", "click Steve 10", "click Alex 10");
        assertEquals(new ItemStack(Material.STICK), slot("Alex", 10));
        // Steve adds gold and saves first; Alex then saves an iron edit made on the old content.
        run("cursor Steve GOLD_INGOT", "click Steve 11", "click Steve 33",
                "cursor Alex IRON_INGOT", "click Alex 12", "click Alex 33");
        assertEquals(text("message.saved", "id", "magic"), last(player("Steve").messages()));
        // The later save is refused as a conflict, and Alex stays in the editor with the iron kept
        // and without Steve's gold.
        assertEquals(text("message.conflict_save"), last(player("Alex").messages()));
        assertEquals(Screen.CRAFTING, screen(player("Alex")));
        assertEquals(new ItemStack(Material.IRON_INGOT), slot("Alex", 12));
        assertNull(slot("Alex", 11));
        String edited = "customcraft:custom_magic ShapedRecipe -> DIAMOND x2 shape [AB ,    ,    ]"
                + " ingredients {A=exact STICK, B=exact GOLD_INGOT}";
        // Steve's version is registered and survives a restart; A is the stick in cell 0 and B the
        // gold in cell 1.
        assertEquals(edited, recipe("magic"));
        restart();
        assertEquals(edited, recipe("magic"));
    }
}
