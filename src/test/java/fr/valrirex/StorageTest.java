/*
 * Round-trips recipes.yml through RecipeStorage: reading shaped, cooking and stonecutting entries
 * and older type names, keeping item names and lore through put and reload, keeping the text and
 * order of unreadable entries when the file is rewritten, and keeping what was loaded when the
 * file cannot be parsed. Each case writes the file and loads a new RecipeStorage over the plugin's
 * data folder.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.recipe.RecipeType;
import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.storage.RecipeStorage.StoredRecipe;
import fr.valrirex.storage.StorageException;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

class StorageTest extends ServerTest {
    /**
     * Five entries, each broken in its own way: an unknown type, no result, a one-slot matrix
     * instead of nine, an unknown material, and a matrix of plain names instead of serialized
     * items.
     */
    private static final String BAD = """
            unknown: {type: GRINDING, result: {type: STICK}, input: {type: STONE}}
            noresult: {type: SHAPED, matrix: [null, null, null, null, null, null, null, null, null]}
            short: {type: SHAPELESS, result: {type: STICK}, matrix: [{type: STONE}]}
            nomaterial:
              type: FURNACE
              result: {==: org.bukkit.inventory.ItemStack, type: UNOBTAINIUM}
              input: {==: org.bukkit.inventory.ItemStack, type: STONE}
            names:
              type: SHAPED
              result: {==: org.bukkit.inventory.ItemStack, type: STICK}
              matrix: [STONE, null, null, null, null, null, null, null, null]
            """;

    /**
     * Overwrites recipes.yml and returns a fresh storage loaded from it.
     */
    private RecipeStorage load(String yaml) throws Exception {
        Files.writeString(dataFile("recipes.yml"), yaml);
        RecipeStorage storage = new RecipeStorage(plugin);
        storage.load();
        return storage;
    }

    private static ItemStack item(Material material, int amount) {
        return new ItemStack(material, amount);
    }

    /**
     * Nine matrix slots, all empty but index.
     */
    private static ItemStack[] grid(int index, Material material) {
        ItemStack[] grid = new ItemStack[9];
        grid[index] = item(material, 1);
        return grid;
    }

    private static void assertContent(StoredRecipe expected, StoredRecipe actual) {
        // The lambda builds the failure text only when the check fails.
        assertTrue(expected.contentEquals(actual), () -> expected + " vs " + actual);
    }

    @Test
    void readsEachShapeAndLegacyTypes() throws Exception {
        RecipeStorage storage = load("""
                magic:
                  type: SHAPED
                  exact-nbt: false
                  result: {==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 2}
                  matrix: [{==: org.bukkit.inventory.ItemStack, type: STICK}, null, null, null, null, null, null, null, null]
                ore:
                  type: ' blasting '
                  result: {==: org.bukkit.inventory.ItemStack, type: IRON_INGOT}
                  input: {==: org.bukkit.inventory.ItemStack, type: RAW_IRON}
                  experience: 0.5
                cut:
                  type: STONECUTTING
                  result: {==: org.bukkit.inventory.ItemStack, type: STONE_BRICKS, amount: 4}
                  input: {==: org.bukkit.inventory.ItemStack, type: STONE}
                old:
                  type: WORKBENCH
                  result: {==: org.bukkit.inventory.ItemStack, type: STICK}
                  matrix: [null, null, null, null, {==: org.bukkit.inventory.ItemStack, type: OAK_PLANKS}, null, null, null, null]
                bare:
                  result: {==: org.bukkit.inventory.ItemStack, type: STICK}
                  matrix: [null, null, null, null, {==: org.bukkit.inventory.ItemStack, type: OAK_PLANKS}, null, null, null, null]
                """);
        // exact-nbt: false is read; the other entries omit it and come back true.
        assertContent(StoredRecipe.shaped("magic", false, item(Material.DIAMOND, 2), grid(0, Material.STICK)),
                storage.getRecipe("magic"));
        // ' blasting ' is trimmed, a missing cook time gives 100, and cooking and stonecutting
        // take the input before the result.
        assertContent(StoredRecipe.cooking("ore", RecipeType.BLASTING, true, item(Material.RAW_IRON, 1),
                item(Material.IRON_INGOT, 1), 0.5F, 100), storage.getRecipe("ore"));
        assertContent(StoredRecipe.stonecutting("cut", true, item(Material.STONE, 1), item(Material.STONE_BRICKS, 4)),
                storage.getRecipe("cut"));
        // WORKBENCH and a missing type both load as shaped.
        for (String id : List.of("old", "bare")) {
            assertContent(StoredRecipe.shaped(id, true, item(Material.STICK, 1), grid(4, Material.OAK_PLANKS)),
                    storage.getRecipe(id));
        }
    }

    @Test
    void namedItemsSurvivePutAndLoad() throws Exception {
        ItemStack wand = item(Material.STICK, 1);
        ItemMeta meta = wand.getItemMeta();
        // A § colour code in the name and two lore lines must both survive serialization.
        meta.displayName(LegacyComponentSerializer.legacySection().deserialize("§cWand"));
        meta.lore(List.of(Component.text("first"), Component.text("second")));
        wand.setItemMeta(meta);
        StoredRecipe recipe = StoredRecipe.cooking("wand", RecipeType.SMOKING, true, wand, wand, 1.5F, 300);
        RecipeStorage storage = new RecipeStorage(plugin);
        storage.load();
        // put writes the file at once; the line below reads that text back into a second storage.
        storage.put(recipe);
        assertContent(recipe, load(Files.readString(dataFile("recipes.yml"))).getRecipe("wand"));
    }

    @Test
    void badEntriesKeepTheirIdAndText() throws Exception {
        RecipeStorage storage = load(EditorTest.STORED + BAD);
        // getIds keeps the bad entries too, in file order.
        assertEquals(List.of("magic", "unknown", "noresult", "short", "nomaterial", "names"), List.copyOf(storage.getIds()));
        assertNotNull(storage.getRecipe("magic"));
        for (String id : List.of("unknown", "noresult", "short", "nomaterial", "names")) {
            assertNull(storage.getRecipe(id));
            String warning = "WARNING Invalid recipe " + id + " in recipes.yml";
            // Only the start of each warning is fixed: it names the bad id.
            assertTrue(log.stream().anyMatch(line -> line.startsWith(warning)), warning);
        }

        storage.put(StoredRecipe.stonecutting("cut", true, item(Material.STONE, 1), item(Material.STONE_BRICKS, 1)));
        storage.delete("magic");
        Map<?, ?> written = new Yaml().load(Files.readString(dataFile("recipes.yml")));
        Map<?, ?> bad = new Yaml().load(BAD);
        // Bad entries keep their place, the deleted one is gone and the new id comes last.
        assertEquals(List.of("unknown", "noresult", "short", "nomaterial", "names", "cut"), List.copyOf(written.keySet()));
        // Entries are compared as parsed YAML, so formatting may change but values must not.
        bad.forEach((id, entry) -> assertEquals(entry, written.get(id)));
    }

    @Test
    void unreadableFileKeepsWhatWasLoaded() throws Exception {
        RecipeStorage storage = load(EditorTest.STORED);
        // An unclosed list that YAML cannot parse.
        Files.writeString(dataFile("recipes.yml"), "magic: [");
        assertThrows(StorageException.class, storage::load);
        // The failed load leaves the ids and recipes of the earlier load.
        assertEquals(List.of("magic"), List.copyOf(storage.getIds()));
        assertNotNull(storage.getRecipe("magic"));
    }
}
