/*
 * Drives the customcraft command, mostly as /cc, from an operator, a player without rights and the
 * console, and checks the replies, the menu screen opened and the recipes registered. Each test
 * scripts its steps through run and compares messages with the translated texts.
 */
package fr.valrirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.valrirex.ui.CustomCraftHolder;
import fr.valrirex.ui.CustomCraftHolder.Screen;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Keyed;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    /**
     * One readable SMOKING entry with an input and a result, used where exactly one stored recipe
     * must exist.
     */
    static final String ORE = """
            ore:
              type: SMOKING
              result: {==: org.bukkit.inventory.ItemStack, type: IRON_INGOT}
              input: {==: org.bukkit.inventory.ItemStack, type: RAW_IRON}
            """;

    private List<String> steve() {
        return player("Steve").messages();
    }

    @Test
    void bareCommandOpensTheMenuForAdminsOnly() {
        // Only Steve is op. A step with no player name runs from the console, where a bare /cc
        // answers with the reload-only hint. Alex is refused once for /cc and once for /cc reload,
        // hence two identical messages.
        run("join Steve op", "join Alex", "Steve /customcraft", "/cc", "Alex /cc", "Alex /cc reload");
        assertEquals(Screen.MENU, screen(player("Steve")));
        assertEquals(text("command.console_reload_only", "command", "/cc"), last(server.console().messages()));
        String refusal = text("message.no_permission", "permission", "customcraft.admin");
        assertEquals(List.of(refusal, refusal), player("Alex").messages());
        assertNull(screen(player("Alex")));
    }

    @Test
    void reloadReportsCountsAndKeepsRecipesWhenTheFileIsBroken() throws Exception {
        // The OVEN entry fails to read, so the counts are one registered and one skipped.
        Files.writeString(dataFile("recipes.yml"), ORE + "broken: {type: OVEN}\n");
        run("/cc reload");
        assertEquals(text("message.reload_success", "registered", "1", "skipped", "1"), last(server.console().messages()));

        // Unparseable YAML fails the reload, and the ore recipe from the last good load stays
        // registered.
        Files.writeString(dataFile("recipes.yml"), "a: [");
        run("/cc reload");
        assertEquals(text("message.reload_failed"), last(server.console().messages()));
        assertEquals("customcraft:custom_ore", ((Keyed) server.recipes().iterator().next()).getKey().toString());

        // An empty file reads as no entries, so the reload reports zeros and the old recipe is
        // unregistered.
        Files.writeString(dataFile("recipes.yml"), "");
        run("/cc reload");
        assertEquals(text("message.reload_success", "registered", "0", "skipped", "0"), last(server.console().messages()));
        assertEquals(0, server.recipes().size());
    }

    @Test
    void createOpensTheTypeChoiceForTheNormalizedId() {
        // Both the subcommand and the id are upper case here, and the id is opened as magic.
        run("join Steve op", "Steve /cc CREATE Magic");
        CustomCraftHolder holder = (CustomCraftHolder) player("Steve").getOpenInventory().getTopInventory().getHolder(false);
        assertEquals(Screen.TYPE_SELECT, holder.screen());
        assertEquals("magic", holder.recipeId());
    }

    @Test
    void createRejectsBadRequests() throws Exception {
        Files.writeString(dataFile("recipes.yml"), ORE);
        // bad.id holds a dot, outside the allowed characters, and Ore normalizes to the stored id
        // ore.
        run("/cc reload", "join Steve op", "Steve /cc create bad.id");
        assertEquals(text("message.invalid_id"), last(steve()));
        run("Steve /cc create Ore");
        assertEquals(text("message.recipe_exists", "id", "ore"), last(steve()));
        // A second argument and an unknown subcommand each get their usage line, and no screen
        // opens.
        run("Steve /cc create a b");
        assertEquals(text("command.create_usage", "command", "/cc"), last(steve()));
        run("Steve /cc craft");
        assertEquals(text("command.usage", "command", "/cc"), last(steve()));
        assertNull(screen(player("Steve")));
        // From the console, create is refused because it needs a player.
        run("/cc create x");
        assertEquals(text("command.create_player_only"), last(server.console().messages()));
    }

    @Test
    void tabCompletesTheSubcommandForAdminsOnly() {
        run("join Steve op", "join Alex");
        // Completion matches the typed prefix regardless of case, lists reload before create,
        // offers nothing to a non-admin and nothing after create.
        assertEquals(List.of("reload"), server.tabComplete(player("Steve"), "/cc RE"));
        assertEquals(List.of("reload", "create"), server.tabComplete(player("Steve"), "/cc "));
        assertEquals(List.of(), server.tabComplete(player("Alex"), "/cc "));
        assertEquals(List.of(), server.tabComplete(player("Steve"), "/cc create "));
    }
}
