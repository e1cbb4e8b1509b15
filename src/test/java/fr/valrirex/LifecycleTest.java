/*
 * Restarts the plugin over prepared files and checks what enable, disable and player joins do with
 * stored recipes, and which language the messages use. It also checks that an unparseable
 * recipes.yml leaves the plugin disabled.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Keyed;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {
    /**
     * magic and ore are readable. broken has no matrix, and Upper has a capital, which the id rule
     * doesn't allow, so two entries are skipped.
     */
    private static final String RECIPES = """
            magic:
              type: SHAPED
              result: {==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 2}
              matrix: [{==: org.bukkit.inventory.ItemStack, type: STICK}, null, null, null, null, null, null, null, null]
            ore:
              type: FURNACE
              result: {==: org.bukkit.inventory.ItemStack, type: IRON_INGOT}
              input: {==: org.bukkit.inventory.ItemStack, type: RAW_IRON}
              experience: 0.5
            broken:
              type: SHAPED
              result: {==: org.bukkit.inventory.ItemStack, type: DIAMOND}
            Upper:
              type: STONECUTTING
              result: {==: org.bukkit.inventory.ItemStack, type: STONE}
              input: {==: org.bukkit.inventory.ItemStack, type: DIRT}
            """;
    /**
     * Server keys of the two recipes expected to register.
     */
    private static final Set<String> KEYS = Set.of("customcraft:custom_magic", "customcraft:custom_ore");

    private void startWithRecipes() throws Exception {
        Files.writeString(dataFile("recipes.yml"), RECIPES);
        restart();
    }

    private Set<String> registered() {
        return server.recipes().stream().map(recipe -> ((Keyed) recipe).getKey().toString()).collect(Collectors.toSet());
    }

    @Test
    void enableRegistersStoredRecipesAndAnUnreadableFileDisables() throws Exception {
        startWithRecipes();
        assertEquals(KEYS, registered());
        // The enable log counts two registered and two skipped.
        assertEquals("INFO CustomCraft enabled: 2 recipe(s), 2 skipped.", last(log));

        // On restart an unparseable file disables the plugin and registers nothing.
        Files.writeString(dataFile("recipes.yml"), "a: [");
        restart();
        assertFalse(plugin.isEnabled());
        assertTrue(server.recipes().isEmpty());
    }

    @Test
    void disableClosesMenusAndUnregistersRecipes() throws Exception {
        startWithRecipes();
        run("join Steve op", "Steve /cc");
        // Stopping the server closes Steve's open menu and unregisters every recipe.
        server.stop();
        assertNull(screen(player("Steve")));
        assertTrue(server.recipes().isEmpty());
    }

    @Test
    void joiningPlayerGetsTheRecipesInTheBook() throws Exception {
        startWithRecipes();
        // Steve is not op and still gets both registered recipes discovered on join.
        run("join Steve");
        assertEquals(KEYS, player("Steve").discovered().stream().map(Object::toString).collect(Collectors.toSet()));
    }

    @Test
    void messagesComeFromTheConfiguredLanguage() throws Exception {
        // The English text is taken before the config changes, to compare against.
        String english = text("message.no_permission", "permission", "customcraft.admin");
        Files.writeString(dataFile("config.yml"), "language: fr\n");
        restart();
        run("join Alex", "Alex /cc");
        String french = last(player("Alex").messages());
        assertEquals(text("message.no_permission", "permission", "customcraft.admin"), french);
        assertNotEquals(english, french);

        // An unknown language falls back to English on reload, with a warning in the log.
        Files.writeString(dataFile("config.yml"), "language: xx\n");
        run("/cc reload", "Alex /cc");
        assertEquals(english, last(player("Alex").messages()));
        assertTrue(log.contains("WARNING Unknown CustomCraft language 'xx'; falling back to English."));
    }
}
