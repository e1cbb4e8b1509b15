/*
 * Checks the rule helpers: RecipeType names and groups, small-caps text, message lookup with
 * placeholders and language fallback, and recipe id rules. Only the message test needs the plugin,
 * for its data folder and logger.
 */
package fr.valrirex;

import static fr.valrirex.recipe.RecipeType.BLASTING;
import static fr.valrirex.recipe.RecipeType.CAMPFIRE;
import static fr.valrirex.recipe.RecipeType.FURNACE;
import static fr.valrirex.recipe.RecipeType.SHAPED;
import static fr.valrirex.recipe.RecipeType.SHAPELESS;
import static fr.valrirex.recipe.RecipeType.SMOKING;
import static fr.valrirex.recipe.RecipeType.STONECUTTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeType;
import fr.valrirex.util.RecipeId;
import fr.valrirex.util.SmallCaps;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RulesTest extends ServerTest {
    /**
     * A set, so declaration order does not matter.
     */
    private static Set<RecipeType> where(Predicate<RecipeType> rule) {
        return Arrays.stream(RecipeType.values()).filter(rule).collect(Collectors.toSet());
    }

    @Test
    void recipeTypes() {
        // A missing type reads as SHAPED; names are trimmed and case-insensitive, and WORKBENCH
        // maps to SHAPED.
        assertEquals(SHAPED, RecipeType.fromPersistedName(null));
        assertEquals(FURNACE, RecipeType.fromPersistedName(" furnace "));
        assertEquals(SHAPED, RecipeType.fromPersistedName("WORKBENCH"));
        assertThrows(IllegalArgumentException.class, () -> RecipeType.fromPersistedName("OVEN"));
        // One cook time per type in declaration order, so adding or reordering a type changes this
        // list.
        assertEquals(List.of(0, 0, 200, 100, 100, 600, 0),
                Arrays.stream(RecipeType.values()).map(RecipeType::defaultCookTime).toList());
        assertEquals(Set.of(SHAPED, SHAPELESS), where(RecipeType::isCrafting));
        assertEquals(Set.of(FURNACE, BLASTING, SMOKING, CAMPFIRE), where(RecipeType::isCooking));
        assertEquals(Set.of(FURNACE, BLASTING, SMOKING, CAMPFIRE, STONECUTTING), where(RecipeType::usesSingleInput));
    }

    @Test
    void smallCaps() {
        // Colour codes after § and text in braces stay as they are, so placeholders survive; an
        // unclosed brace protects nothing.
        assertEquals("§eʜɪ {Name}!", SmallCaps.convert("§eHi {Name}!"));
        // An accented letter becomes a small capital plus a combining acute, and œ becomes two
        // letters.
        assertEquals("ᴇ\u0301ᴛᴇ\u0301 ᴏᴇ", SmallCaps.convert("Été œ"));
        assertEquals("{ᴀʙ", SmallCaps.convert("{ab"));
        assertEquals("", SmallCaps.convert(null));
        assertEquals("", SmallCaps.convert(""));
    }

    @Test
    void messagesFillPlaceholdersAndFallBack() throws Exception {
        MessageService messages = new MessageService(plugin);
        messages.reload();
        // Placeholder values are not converted: "Magic" keeps its capitals.
        assertEquals("§aʀᴇᴄɪᴘᴇ §eMagic §asᴀᴠᴇᴅ.", messages.legacy("message.saved", "id", "Magic"));
        // Placeholders come as name-value pairs; an odd count throws.
        assertThrows(IllegalArgumentException.class, () -> messages.legacy("message.saved", "id"));
        // An unknown key gives a red notice and a warning instead of failing.
        assertEquals("§cᴍɪssɪɴɢ ᴍᴇssᴀɢᴇ: no.such", messages.legacy("no.such"));
        assertTrue(log.contains("WARNING Missing CustomCraft message key: no.such"));

        // fr_CA falls back to fr.yml; a key missing there comes from en.yml, and
        // message.discarded, in neither file, still resolves with its colour code.
        Files.writeString(dataFile("config.yml"), "language: fr_CA\n");
        Files.writeString(dataFile("messages/fr.yml"), "message: {saved: 'Enregistrée {id}'}\n");
        Files.writeString(dataFile("messages/en.yml"), "message: {deleted: 'Gone {id}'}\n");
        messages.reload();
        assertEquals("ᴇɴʀᴇɢɪsᴛʀᴇ\u0301ᴇ x", messages.legacy("message.saved", "id", "x"));
        assertEquals("ɢᴏɴᴇ x", messages.legacy("message.deleted", "id", "x"));
        assertEquals("§7ᴄʜᴀɴɢᴇs ᴅɪsᴄᴀʀᴅᴇᴅ.", messages.legacy("message.discarded"));
    }

    @Test
    void recipeIds() {
        assertEquals("magic", RecipeId.normalize(" Magic "));
        assertTrue(RecipeId.isValid("a"));
        // Lengths 1 and 32 pass and 33 fails; capitals, a dot, the empty string and null fail.
        assertTrue(RecipeId.isValid("z-9_" + "a".repeat(28)));
        assertFalse(RecipeId.isValid(""));
        assertFalse(RecipeId.isValid("a".repeat(33)));
        assertFalse(RecipeId.isValid("bad.id"));
        assertFalse(RecipeId.isValid("Magic"));
        assertFalse(RecipeId.isValid(null));
        // The lowest free recipe_N: 1 and 2 are taken, so 3, though 4 is taken too.
        assertEquals("recipe_3", RecipeId.generate(Set.of("recipe_1", "recipe_2", "recipe_4")::contains));
    }
}
