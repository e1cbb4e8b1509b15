/*
 * Keeps recipes.yml and an in-memory map of its recipes in step. load parses the file twice: once
 * through Bukkit's YamlConfiguration to build StoredRecipe values, and once as raw SnakeYAML to
 * keep the exact form of entries that fail. put and delete each start from a fresh copy of the
 * last document, write it, and only then change the maps, so a failed write leaves both the
 * document and the maps as they were. StoredRecipe is a value whose item stacks are cloned on the
 * way in and on the way out.
 */
package fr.valrirex.storage;

import fr.valrirex.recipe.RecipeType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The recipes of recipes.yml in the plugin's data folder, one entry per id. An entry that can't be
 * made into a recipe keeps its id with no recipe, and stays in the file as it was written.
 */
public final class RecipeStorage {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * The configuration last loaded or written, and every put and delete starts from a copy of it;
     * before any load it is empty, so a put then writes only the new entry.
     */
    private YamlConfiguration document = new YamlConfiguration();
    /** A null value is an entry that could not be read. */
    private Map<String, StoredRecipe> recipes = new LinkedHashMap<>();
    /** Entries that could not be read, as the file held them: an item the server can't make reads as null. */
    private Map<String, Object> unread = new LinkedHashMap<>();

    public RecipeStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "recipes.yml");
    }

    /** An absent file means no recipes. On failure what was loaded before stays. */
    public void load() throws StorageException {
        YamlConfiguration loaded = new YamlConfiguration();
        // With no file this stays empty, so the load ends with no recipes and nothing unread.
        Map<?, ?> written = Map.of();
        if (file.exists()) {
            try {
                String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
                loaded.loadFromString(text);
                // The raw parse supplies the top-level ids and, for failed entries, their values
                // as written; SnakeYAML returns null for empty text, which falls back to the empty
                // map.
                written = Objects.requireNonNullElse(new Yaml().load(text), written);
            } catch (IOException | InvalidConfigurationException exception) {
                throw new StorageException("Could not read " + file + ".", exception);
            }
        }
        Map<String, StoredRecipe> parsed = new LinkedHashMap<>();
        Map<String, Object> unparsed = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : written.entrySet()) {
            // A YAML key need not be a string; String.valueOf turns a key such as 7 into the id
            // "7".
            String id = String.valueOf(entry.getKey());
            try {
                // An id whose value is not a mapping gets a null section, which read rejects like
                // any other malformed entry.
                parsed.put(id, read(id, loaded.getConfigurationSection(id)));
            } catch (RuntimeException exception) {
                plugin.getLogger().warning("Invalid recipe " + id + " in recipes.yml: " + exception.getMessage());
                // The id keeps a null recipe so contains and getIds still report it, and its raw
                // value goes to unparsed so later saves write it back.
                parsed.put(id, null);
                unparsed.put(id, entry.getValue());
            }
        }
        // The three fields are replaced together only at the end, so a read failure above never
        // leaves them out of step.
        document = loaded;
        recipes = parsed;
        unread = unparsed;
    }

    public Set<String> getIds() {
        // A snapshot that later put or delete calls don't change; it includes ids whose entry
        // could not be read.
        return Collections.unmodifiableSet(new LinkedHashSet<>(recipes.keySet()));
    }

    /** Null for an unknown id and for an entry that could not be read. */
    public StoredRecipe getRecipe(String id) {
        return recipes.get(id);
    }

    public boolean contains(String id) {
        // True also for an id whose entry could not be read, which getRecipe reports as null.
        return recipes.containsKey(id);
    }

    /** Writes the recipe; what is held changes only once the file is written. */
    public void put(StoredRecipe recipe) throws StorageException {
        // The copy already holds the unread entries, so setting the id here replaces an unread
        // entry of the same id.
        YamlConfiguration updated = copyDocument();
        updated.set(recipe.id(), write(recipe));
        save(updated);
        // Memory changes only after save returns; removing the id from unread stops later copies
        // from writing the old raw value over the new recipe.
        recipes.put(recipe.id(), recipe);
        unread.remove(recipe.id());
    }

    /** Removes the entry; what is held changes only once the file is written. */
    public void delete(String id) throws StorageException {
        YamlConfiguration updated = copyDocument();
        // Setting null removes the key from the copy.
        updated.set(id, null);
        save(updated);
        recipes.remove(id);
        // It is dropped from unread too, or the next copy would put the raw entry back into the
        // file.
        unread.remove(id);
    }

    private YamlConfiguration copyDocument() throws StorageException {
        // A round trip through text gives a copy independent of document, so a failed save leaves
        // document unchanged.
        YamlConfiguration copy = new YamlConfiguration();
        try {
            copy.loadFromString(document.saveToString());
        } catch (InvalidConfigurationException exception) {
            throw new StorageException("Could not copy recipes.yml.", exception);
        }
        // Raw values replace what the configuration made of failed entries, where an item the
        // server can't make became null, so each save writes them back as the file held them.
        unread.forEach(copy::set);
        return copy;
    }

    private void save(YamlConfiguration updated) throws StorageException {
        try {
            updated.save(file);
        } catch (IOException exception) {
            throw new StorageException("Could not write " + file + ".", exception);
        }
        // document follows the file only once the write has succeeded.
        document = updated;
    }

    /** Throws for an entry that can't be made into a recipe; the type WORKBENCH reads as SHAPED. */
    private static StoredRecipe read(String id, ConfigurationSection entry) {
        if (entry == null) {
            throw new IllegalArgumentException("not a section");
        }
        RecipeType type = RecipeType.fromPersistedName(entry.getString("type"));
        // exact-nbt is true unless the entry says false.
        boolean exactNbt = entry.getBoolean("exact-nbt", true);
        ItemStack result = entry.getItemStack("result");
        if (result == null) {
            throw new IllegalArgumentException("no result");
        }
        if (type.isCrafting()) {
            List<?> cells = entry.getList("matrix");
            // A missing list and any length other than 9 both fail; an empty cell is a YAML null
            // inside the list.
            if (cells == null || cells.size() != 9) {
                throw new IllegalArgumentException("the crafting grid must have 9 cells");
            }
            // cell turns each value into an item or null and throws for anything else, which load
            // then counts as an unreadable entry.
            ItemStack[] matrix = cells.stream().map(RecipeStorage::cell).toArray(ItemStack[]::new);
            return StoredRecipe.crafting(id, type, exactNbt, result, matrix);
        }
        // Every type that is not crafting needs an input.
        ItemStack input = entry.getItemStack("input");
        if (input == null) {
            throw new IllegalArgumentException("no input");
        }
        if (type.isCooking()) {
            // experience defaults to 0 and cook-time to the type's own default; the double from
            // YAML is narrowed to float.
            return StoredRecipe.cooking(id, type, exactNbt, input, result,
                    (float) entry.getDouble("experience", 0.0), entry.getInt("cook-time", type.defaultCookTime()));
        }
        // Any remaining type is stored as stonecutting, with no experience or cook time.
        return StoredRecipe.stonecutting(id, exactNbt, input, result);
    }

    private static Map<String, Object> write(StoredRecipe recipe) {
        Map<String, Object> entry = new LinkedHashMap<>();
        // A WORKBENCH entry, read as SHAPED, is written back as SHAPED.
        entry.put("type", recipe.type().name());
        entry.put("exact-nbt", recipe.exactNbt());
        entry.put("result", recipe.result());
        if (recipe.type().isCrafting()) {
            // The list keeps every cell in its position, with null for an empty one.
            entry.put("matrix", Arrays.asList(recipe.matrix()));
        } else {
            entry.put("input", recipe.input());
        }
        // Only cooking types get experience and cook-time keys; a stonecutting entry has neither.
        if (recipe.type().isCooking()) {
            entry.put("experience", recipe.experience());
            entry.put("cook-time", recipe.cookTime());
        }
        return entry;
    }

    /** A grid cell is an item, or null when empty. */
    private static ItemStack cell(Object value) {
        // A null passes as an empty cell; any other non-item, such as a string, throws.
        if (value != null && !(value instanceof ItemStack)) {
            throw new IllegalArgumentException("not an item: " + value);
        }
        return (ItemStack) value;
    }

    /**
     * One stored recipe. Crafting types have a 9-cell matrix (null for an empty cell); the others
     * have an input. Item stacks are copied in and out.
     */
    public record StoredRecipe(
            String id,
            RecipeType type,
            boolean exactNbt,
            ItemStack result,
            ItemStack[] matrix,
            ItemStack input,
            float experience,
            int cookTime
    ) {
        /**
         * Cloning here means a caller changing its item after construction doesn't change the
         * record.
         */
        public StoredRecipe {
            result = copy(result);
            matrix = copy(matrix);
            input = copy(input);
        }

        public static StoredRecipe shaped(String id, boolean exactNbt, ItemStack result, ItemStack[] matrix) {
            return crafting(id, RecipeType.SHAPED, exactNbt, result, matrix);
        }

        public static StoredRecipe crafting(String id, RecipeType type, boolean exactNbt, ItemStack result,
                                            ItemStack[] matrix) {
            // Crafting recipes have no input, and their experience and cook time are 0.
            return new StoredRecipe(id, type, exactNbt, result, matrix, null, 0.0F, 0);
        }

        public static StoredRecipe furnace(String id, boolean exactNbt, ItemStack input, ItemStack result,
                                           float experience, int cookTime) {
            return cooking(id, RecipeType.FURNACE, exactNbt, input, result, experience, cookTime);
        }

        public static StoredRecipe cooking(String id, RecipeType type, boolean exactNbt, ItemStack input,
                                           ItemStack result, float experience, int cookTime) {
            // Cooking recipes have no matrix.
            return new StoredRecipe(id, type, exactNbt, result, null, input, experience, cookTime);
        }

        public static StoredRecipe stonecutting(String id, boolean exactNbt, ItemStack input, ItemStack result) {
            // The type is fixed to STONECUTTING, with no matrix, and experience and cook time are
            // 0.
            return new StoredRecipe(id, RecipeType.STONECUTTING, exactNbt, result, null, input, 0.0F, 0);
        }

        @Override
        public ItemStack result() {
            // Each call returns a new clone, so changing the returned item doesn't change the
            // record.
            return copy(result);
        }

        @Override
        public ItemStack[] matrix() {
            return copy(matrix);
        }

        @Override
        public ItemStack input() {
            return copy(input);
        }

        /** Same content, items compared by value; false for null. */
        public boolean contentEquals(StoredRecipe other) {
            // Compares the fields directly rather than through the cloning accessors. The record's
            // generated equals would compare matrix by array identity, while Arrays.equals
            // compares cell by cell with ItemStack.equals, nulls included. Float.compare treats
            // NaN as equal to NaN and tells 0.0 from -0.0.
            return other != null
                    && Objects.equals(id, other.id)
                    && type == other.type
                    && exactNbt == other.exactNbt
                    && Objects.equals(result, other.result)
                    && Arrays.equals(matrix, other.matrix)
                    && Objects.equals(input, other.input)
                    && Float.compare(experience, other.experience) == 0
                    && cookTime == other.cookTime;
        }

        private static ItemStack copy(ItemStack item) {
            return item == null ? null : item.clone();
        }

        private static ItemStack[] copy(ItemStack[] items) {
            // Null cells stay null, so empty grid positions survive the copy.
            return items == null ? null : Arrays.stream(items).map(StoredRecipe::copy).toArray(ItemStack[]::new);
        }
    }
}
