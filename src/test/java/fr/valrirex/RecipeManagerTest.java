/*
 * Checks that a save or delete that is refused, conflicts or fails to write leaves the magic
 * recipe as it was: same registered server recipe, still discovered by the player, same stored
 * content. Each test restarts on EditorTest.STORED and builds its own RecipeStorage and
 * RecipeManager on the plugin's data folder.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.recipe.RecipeManager.SaveResult;
import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.storage.RecipeStorage.StoredRecipe;
import fr.valrirex.storage.StorageException;
import fr.valrirex.ui.CustomCraftHolder.Screen;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecipeManagerTest extends ServerTest {
    private RecipeStorage storage;
    private RecipeManager manager;
    private StoredRecipe stored;
    private StoredRecipe changed;
    private String registered;

    @BeforeEach
    void storeMagic() throws Exception {
        Files.writeString(dataFile("recipes.yml"), EditorTest.STORED);
        restart();
        run("join Steve op");
        storage = new RecipeStorage(plugin);
        storage.load();
        manager = new RecipeManager(plugin, storage);
        stored = storage.getRecipe("magic");
        // Same id and grid as the stored recipe; only the result becomes an emerald.
        changed = StoredRecipe.shaped("magic", true, new ItemStack(Material.EMERALD), stored.matrix());
        registered = registered();
    }

    private String registered() {
        // Gives "null" when nothing is registered, so comparing two calls compares what is
        // registered.
        return String.valueOf(server.getRecipe(new NamespacedKey(plugin, "custom_magic")));
    }

    private void assertUnchanged() {
        assertEquals(registered, registered());
        assertTrue(player("Steve").discovered().contains(new NamespacedKey(plugin, "custom_magic")));
        assertTrue(stored.contentEquals(storage.getRecipe("magic")));
    }

    @Test
    void refusedOrConflictingSaveKeepsPreviousRecipe() throws Exception {
        String file = Files.readString(dataFile("recipes.yml"));
        ItemStack[] grid = stored.matrix();
        // A missing result and an id that fails validation are both REJECTED.
        assertEquals(SaveResult.REJECTED, manager.save(StoredRecipe.shaped("magic", true, null, grid), stored));
        StoredRecipe badId = StoredRecipe.shaped("Magic!", true, stored.result(), grid);
        assertEquals(SaveResult.REJECTED, manager.save(badId, null));
        // The second argument is the version the caller started from: null for an id that already
        // exists gives CONFLICT, and a delete from a version that differs from the stored one
        // returns false.
        assertEquals(SaveResult.CONFLICT, manager.save(changed, null));
        assertFalse(manager.delete("magic", changed));
        assertUnchanged();
        // Nothing was written: the file text is identical.
        assertEquals(file, Files.readString(dataFile("recipes.yml")));
        assertTrue(registered.contains("DIAMOND x2"));
    }

    @Test
    void failedWriteRestoresServerRecipe() throws Exception {
        Path file = dataFile("recipes.yml");
        // A directory in place of recipes.yml makes writing fail.
        Files.delete(file);
        Files.createDirectory(file);
        assertThrows(StorageException.class, () -> manager.save(changed, stored));
        assertUnchanged();
        assertThrows(StorageException.class, () -> manager.delete("magic", stored));
        assertUnchanged();

        // Slot 10 opens magic, the emerald goes into slot 24 and slot 33 saves; the failed save
        // keeps the editor open with the edit in place.
        run("Steve /cc", "click Steve 10", "cursor Steve EMERALD", "click Steve 24", "click Steve 33");
        assertEquals(text("message.storage_save_failed"), last(player("Steve").messages()));
        assertEquals(Screen.CRAFTING, screen(player("Steve")));
        assertEquals(new ItemStack(Material.EMERALD), player("Steve").getOpenInventory().getTopInventory().getItem(24));
        // Two clicks on 53 delete, which fails the same way and also keeps the editor open.
        run("click Steve 53", "click Steve 53");
        assertEquals(text("message.storage_delete_failed"), last(player("Steve").messages()));
        assertEquals(Screen.CRAFTING, screen(player("Steve")));
        assertUnchanged();
        assertTrue(log.contains("SEVERE Failed to save a recipe."));
    }
}
