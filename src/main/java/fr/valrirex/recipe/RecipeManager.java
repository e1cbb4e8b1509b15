/*
 * Keeps the server's live recipe registry in step with the persistent recipe store, keyed by
 * recipe id. Saving and deleting first check that the stored entry still equals what the caller
 * expects, then change the runtime registry, and only then write to storage. If the storage write
 * fails, the runtime recipe captured before the change is put back. The registeredKeys map holds
 * the ids this manager has registered and is read by unregisterAll and discoverAll. Every runtime
 * add or remove also updates the recipe books of online players.
 */
package fr.valrirex.recipe;

import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.storage.StorageException;
import fr.valrirex.util.RecipeId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.plugin.java.JavaPlugin;

/** Réalise un enregistrement d’API Paper atomique par rapport au stockage persistant. */
public final class RecipeManager {
    /**
     * One symbol per grid cell in row-major order, so cell index 4 (the centre) is written as 'E'
     * in the shape.
     */
    private static final char[] SYMBOLS = "ABCDEFGHI".toCharArray();

    /**
     * REJECTED covers a null candidate, an invalid id or a failed runtime registration, while
     * CONFLICT means the stored entry no longer equals what the caller expected.
     */
    public enum SaveResult {
        SAVED,
        REJECTED,
        CONFLICT
    }

    private final JavaPlugin plugin;
    private final RecipeStorage storage;
    /**
     * Id to key for each recipe this manager has registered; insertion order is kept, and a
     * re-registered id moves to the end because register removes it before putting it back.
     */
    private final Map<String, NamespacedKey> registeredKeys = new LinkedHashMap<>();

    public RecipeManager(JavaPlugin plugin, RecipeStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    public Set<String> getIds() { return storage.getIds(); }

    public RecipeStorage.StoredRecipe get(String id) { return storage.getRecipe(id); }

    /**
     * The generated id is checked only against ids already in storage, not against keys registered
     * on the server.
     */
    public String createId() { return RecipeId.generate(storage::contains); }

    /** Supprime d’abord l’implémentation Paper active, puis restaure l’ancienne si l’opération disque échoue. */
    public boolean delete(String id, RecipeStorage.StoredRecipe expected) throws StorageException {
        RecipeStorage.StoredRecipe current = storage.getRecipe(id);
        // Optimistic check: if the stored entry changed since the caller read it, nothing is
        // touched and false is returned.
        if (!matchesExpected(current, expected)) return false;

        NamespacedKey key = keyFor(id);
        // The runtime recipe and the tracking flag are captured before any change so that a later
        // failure can rebuild exactly this state.
        Recipe previousRuntime = plugin.getServer().getRecipe(key);
        boolean wasTracked = registeredKeys.containsKey(id);
        try {
            // The runtime recipe is removed before the disk entry; unregister derives the key even
            // for an untracked id, so the live recipe goes either way.
            unregister(id);
        } catch (RuntimeException exception) {
            StorageException wrapped = new StorageException("Could not remove the active recipe " + id + ".", exception);
            restoreRuntimeAfterFailedMutation(id, key, previousRuntime, wasTracked, wrapped, "runtime deletion");
            throw wrapped;
        }
        try {
            // If this throws, the recipe removed above is re-added, so runtime and disk do not
            // disagree.
            storage.delete(id);
            return true;
        } catch (StorageException exception) {
            restoreRuntimeAfterFailedMutation(id, key, previousRuntime, wasTracked, exception, "disk deletion");
            throw exception;
        } catch (RuntimeException exception) {
            // Unchecked failures are wrapped so callers only have to handle StorageException.
            StorageException wrapped = new StorageException("Could not persist the deletion of recipe " + id + ".", exception);
            restoreRuntimeAfterFailedMutation(id, key, previousRuntime, wasTracked, wrapped, "disk deletion");
            throw wrapped;
        }
    }

    public SaveResult saveWorkbench(String id, boolean exactNbt, ItemStack result, ItemStack[] matrix,
                                    RecipeStorage.StoredRecipe expected) throws StorageException {
        return save(RecipeStorage.StoredRecipe.shaped(id, exactNbt, result, matrix), expected);
    }

    public SaveResult saveFurnace(String id, boolean exactNbt, ItemStack input, ItemStack result, float experience,
                                  int cookTime, RecipeStorage.StoredRecipe expected) throws StorageException {
        return save(RecipeStorage.StoredRecipe.furnace(id, exactNbt, input, result, experience, cookTime), expected);
    }

    /**
     * Remplace une implémentation Paper active seulement après validation et construction complètes,
     * puis écrit le stockage: chemin valide → Bukkit + disque; échec d’écriture → ancien runtime réactivé.
     */
    public SaveResult save(RecipeStorage.StoredRecipe candidate, RecipeStorage.StoredRecipe expected)
            throws StorageException {
        // Checked before any storage read, so an invalid id never reaches keyFor.
        if (candidate == null || !RecipeId.isValid(candidate.id())) return SaveResult.REJECTED;
        String id = candidate.id();

        RecipeStorage.StoredRecipe previous = storage.getRecipe(id);
        // Passing expected as null means the caller expects no stored entry, so a create only
        // succeeds when the id is still unused.
        if (!matchesExpected(previous, expected)) return SaveResult.CONFLICT;

        NamespacedKey key = keyFor(id);
        Recipe previousRuntime = plugin.getServer().getRecipe(key);
        boolean wasTracked = registeredKeys.containsKey(id);
        // register already restores the previous runtime recipe on its own failures, so nothing is
        // written to disk here.
        if (!register(candidate)) return SaveResult.REJECTED;

        try {
            // Storage is written last; on failure the previous runtime recipe captured above
            // replaces the candidate again.
            storage.put(candidate);
            return SaveResult.SAVED;
        } catch (StorageException exception) {
            restoreRuntimeAfterFailedSave(id, key, previousRuntime, wasTracked, exception);
            throw exception;
        } catch (RuntimeException exception) {
            StorageException wrapped = new StorageException("Impossible de persister la recette " + id + ".", exception);
            restoreRuntimeAfterFailedSave(id, key, previousRuntime, wasTracked, wrapped);
            throw wrapped;
        }
    }

    /**
     * Example: five stored ids, one unreadable entry and one that register rejects, gives 3
     * registered and 2 skipped.
     */
    public RegistrationSummary registerAll() {
        int registered = 0;
        int skipped = 0;
        for (String id : storage.getIds()) {
            RecipeStorage.StoredRecipe recipe = storage.getRecipe(id);
            // A null entry is an id listed in storage whose recipe could not be read.
            if (recipe == null) {
                plugin.getLogger().warning("Invalid recipe skipped: " + id);
                skipped++;
            } else if (register(recipe)) {
                registered++;
            } else {
                skipped++;
            }
        }
        return new RegistrationSummary(registered, skipped);
    }

    public void unregisterAll() {
        // Iterates over a copy because unregister removes entries from registeredKeys, which would
        // otherwise break the iteration.
        for (String id : new ArrayList<>(registeredKeys.keySet())) unregister(id);
    }

    /** Remplace la recette active; l’ancienne est restaurée si l’enregistrement échoue. */
    public boolean register(RecipeStorage.StoredRecipe stored) {
        if (!RecipeId.isValid(stored.id())) {
            plugin.getLogger().warning("Invalid recipe ID rejected: " + stored.id());
            return false;
        }
        NamespacedKey key = keyFor(stored.id());
        Recipe runtimeRecipe;
        try {
            // The runtime object is fully built before the server is touched, so a malformed
            // stored recipe throws here and leaves the live recipe as it was.
            runtimeRecipe = switch (stored.type()) {
                case SHAPED -> createShapedRecipe(key, stored);
                case SHAPELESS -> createShapelessRecipe(key, stored);
                case FURNACE -> createFurnaceRecipe(key, stored);
                case BLASTING -> createBlastingRecipe(key, stored);
                case SMOKING -> createSmokingRecipe(key, stored);
                case CAMPFIRE -> createCampfireRecipe(key, stored);
                case STONECUTTING -> createStonecuttingRecipe(key, stored);
            };
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Invalid recipe: " + stored.id(), exception);
            return false;
        }

        // Snapshot taken after a successful build, used to restore the previous recipe if the swap
        // fails.
        Recipe previous = plugin.getServer().getRecipe(key);
        boolean wasTracked = registeredKeys.containsKey(stored.id());
        try {
            undiscoverForOnlinePlayers(key);
            Bukkit.removeRecipe(key, true);
            // Tracking is dropped before the add and only put back once the server accepts the new
            // recipe.
            registeredKeys.remove(stored.id());
            // A false return means the server refused the recipe; the old one is then re-added.
            if (!Bukkit.addRecipe(runtimeRecipe, true)) {
                plugin.getLogger().warning("Paper rejected recipe: " + stored.id());
                restoreRuntimeOrLog(stored.id(), key, previous, wasTracked);
                return false;
            }
            // Players discover the key only after it is tracked and live.
            registeredKeys.put(stored.id(), key);
            discoverForOnlinePlayers(key);
            return true;
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not register recipe " + stored.id(), exception);
            restoreRuntimeOrLog(stored.id(), key, previous, wasTracked);
            return false;
        }
    }

    public void unregister(String id) {
        // An untracked but valid id still gets its derived key removed; an untracked invalid id is
        // ignored.
        NamespacedKey key = registeredKeys.remove(id);
        if (key == null && RecipeId.isValid(id)) key = keyFor(id);
        if (key != null) {
            undiscoverForOnlinePlayers(key);
            Bukkit.removeRecipe(key, true);
        }
    }

    /** Rend toutes les recettes activées immédiatement utilisables depuis leur livre. */
    public void discoverAll(Player player) {
        // Failures are logged, not thrown, so a broken recipe book cannot stop the caller.
        if (registeredKeys.isEmpty()) return;
        try {
            player.discoverRecipes(registeredKeys.values());
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not synchronize the recipe book of " + player.getName(), exception);
        }
    }

    /**
     * Example: items only at indices 0, 4 and 8 give the rows "A  ", " E ", "  I" and the
     * ingredients A, E and I.
     */
    private ShapedRecipe createShapedRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        ShapedRecipe recipe = new ShapedRecipe(key, stored.result());
        ItemStack[] matrix = stored.matrix();
        // Any other length throws IllegalArgumentException, which register catches and reports as
        // an invalid recipe.
        if (matrix == null || matrix.length != 9) {
            throw new IllegalArgumentException("Une recette shaped doit contenir 9 cases.");
        }

        StringBuilder[] rows = {new StringBuilder(3), new StringBuilder(3), new StringBuilder(3)};
        Map<Character, ItemStack> ingredients = new LinkedHashMap<>();
        for (int index = 0; index < matrix.length; index++) {
            ItemStack item = matrix[index];
            char symbol = SYMBOLS[index];
            // Null and air cells become spaces in the shape and get no ingredient.
            if (item == null || item.getType().isAir()) {
                rows[index / 3].append(' ');
            } else {
                rows[index / 3].append(symbol);
                ingredients.put(symbol, item);
            }
        }

        // The shape is set before the ingredients because ShapedRecipe only accepts ingredients
        // for symbols that appear in its shape.
        recipe.shape(rows[0].toString(), rows[1].toString(), rows[2].toString());
        for (Map.Entry<Character, ItemStack> ingredient : ingredients.entrySet()) {
            recipe.setIngredient(ingredient.getKey(), choiceFor(ingredient.getValue(), stored.exactNbt()));
        }
        return recipe;
    }

    private ShapelessRecipe createShapelessRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        ShapelessRecipe recipe = new ShapelessRecipe(key, stored.result());
        ItemStack[] matrix = stored.matrix();
        if (matrix == null || matrix.length != 9) {
            throw new IllegalArgumentException("Une recette shapeless doit contenir 9 cases.");
        }

        // Cell positions are dropped here; only the filled cells are added, in grid order.
        for (ItemStack ingredient : matrix) {
            if (ingredient != null && !ingredient.getType().isAir()) {
                recipe.addIngredient(choiceFor(ingredient, stored.exactNbt()));
            }
        }
        return recipe;
    }

    private FurnaceRecipe createFurnaceRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        // The input uses the same exact-or-type matching as grid ingredients, and experience and
        // cook time are passed through unchanged.
        return new FurnaceRecipe(key, stored.result(), choiceFor(stored.input(), stored.exactNbt()),
                stored.experience(), stored.cookTime());
    }

    private BlastingRecipe createBlastingRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        return new BlastingRecipe(key, stored.result(), choiceFor(stored.input(), stored.exactNbt()),
                stored.experience(), stored.cookTime());
    }

    private SmokingRecipe createSmokingRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        return new SmokingRecipe(key, stored.result(), choiceFor(stored.input(), stored.exactNbt()),
                stored.experience(), stored.cookTime());
    }

    private CampfireRecipe createCampfireRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        return new CampfireRecipe(key, stored.result(), choiceFor(stored.input(), stored.exactNbt()),
                stored.experience(), stored.cookTime());
    }

    private StonecuttingRecipe createStonecuttingRecipe(NamespacedKey key, RecipeStorage.StoredRecipe stored) {
        // Stonecutting takes no experience or cook time.
        return new StonecuttingRecipe(key, stored.result(), choiceFor(stored.input(), stored.exactNbt()));
    }

    /**
     * Construit un RecipeChoice selon le mode NBT.
     * mode strict  → ExactChoice   (tous les composants identiques doivent correspondre)
     * mode souple  → itemType      (seul le type de base suffit; les composants sont ignorés)
     */
    private static RecipeChoice choiceFor(ItemStack item, boolean exactNbt) {
        // Exact mode clones the stack so later changes to the stored item do not alter the choice;
        // a null item throws in both branches and register catches it.
        return exactNbt
                ? new RecipeChoice.ExactChoice(item.clone())
                : RecipeChoice.itemType(item.getType().asItemType());
    }

    /**
     * Example: id abc becomes the key path custom_abc in this plugin's namespace.
     */
    private NamespacedKey keyFor(String id) { return new NamespacedKey(plugin, "custom_" + id); }

    private void restoreRuntimeAfterFailedSave(String id, NamespacedKey key, Recipe previousRuntime,
                                               boolean wasTracked, StorageException saveFailure) {
        // Labels the failure as a disk save in the restore message.
        restoreRuntimeAfterFailedMutation(id, key, previousRuntime, wasTracked, saveFailure, "disk save");
    }

    private void restoreRuntimeAfterFailedMutation(String id, NamespacedKey key, Recipe previousRuntime,
                                                   boolean wasTracked, StorageException failure, String operation) {
        // If restoring fails, that failure is attached to the original exception as suppressed and
        // logged as SEVERE, so the thrown exception carries both.
        boolean restored = restoreRuntimeSnapshot(id, key, previousRuntime, wasTracked);
        if (!restored) {
            StorageException restoreFailure = new StorageException(
                    "The previous active recipe could not be restored after failed " + operation + ".");
            failure.addSuppressed(restoreFailure);
            plugin.getLogger().log(Level.SEVERE, restoreFailure.getMessage(), restoreFailure);
        }
    }

    private void restoreRuntimeOrLog(String id, NamespacedKey key, Recipe previous, boolean wasTracked) {
        // Used by register, where there is no exception to attach the restore failure to, so it is
        // only logged.
        if (!restoreRuntimeSnapshot(id, key, previous, wasTracked)) {
            plugin.getLogger().severe("Runtime recipe " + id + " could not be restored; reload CustomCraft.");
        }
    }

    private static boolean matchesExpected(RecipeStorage.StoredRecipe current, RecipeStorage.StoredRecipe expected) {
        // Both null counts as a match; a stored entry that exists while null was expected does
        // not.
        return current == null ? expected == null : current.contentEquals(expected);
    }

    /**
     * Returns true when the pre-change state is back in place; the key is always cleared first.
     */
    private boolean restoreRuntimeSnapshot(String id, NamespacedKey key, Recipe previous, boolean wasTracked) {
        try {
            undiscoverForOnlinePlayers(key);
            Bukkit.removeRecipe(key, true);
            registeredKeys.remove(id);
            // With no earlier runtime recipe, leaving the key removed already matches the
            // snapshot.
            if (previous == null) return true;
            if (!Bukkit.addRecipe(previous, true)) return false;
            // Tracking is restored only if it existed before, so a recipe this manager had not
            // added stays untracked.
            if (wasTracked) registeredKeys.put(id, key);
            discoverForOnlinePlayers(key);
            return true;
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not restore recipe " + id, exception);
            // After an unexpected error the key is removed once more so no half-restored recipe
            // stays live; a second failure is attached as suppressed.
            try {
                Bukkit.removeRecipe(key, true);
                registeredKeys.remove(id);
            } catch (RuntimeException cleanupFailure) {
                exception.addSuppressed(cleanupFailure);
            }
            return false;
        }
    }

    private void discoverForOnlinePlayers(NamespacedKey key) {
        // Each player is handled separately so one failing recipe book does not stop the rest.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                player.discoverRecipe(key);
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING,
                        "Could not add " + key + " to the recipe book of " + player.getName(), exception);
            }
        }
    }

    private void undiscoverForOnlinePlayers(NamespacedKey key) {
        // Same per-player isolation as discoverForOnlinePlayers, run before removals so books drop
        // the key.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                player.undiscoverRecipe(key);
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING,
                        "Could not remove " + key + " from the recipe book of " + player.getName(), exception);
            }
        }
    }

    /**
     * Counts returned by registerAll; skipped includes unreadable entries and rejected
     * registrations.
     */
    public record RegistrationSummary(int registered, int skipped) {}
}
