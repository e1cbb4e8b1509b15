/*
 * Holds the state of one editor screen and is set as the Bukkit holder of the inventory it
 * creates, so code that later gets that inventory can recover this object through getHolder(). A
 * static factory picks the screen and fills the immutable fields. Menu and type-select holders
 * carry only a page and a recipe id, while editor and confirm-exit holders copy id, page, type and
 * settings from the current draft. createInventory must run before getInventory. The mutable
 * fields (experience, cook time, slot-to-id map, transition and delete flags) belong to this
 * holder alone and change only through its own methods.
 */
package fr.valrirex.ui;

import fr.valrirex.recipe.RecipeType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class CustomCraftHolder implements InventoryHolder {
    /**
     * Which screen the holder's inventory shows; editor accepts only CRAFTING or PROCESSING, and
     * the other values come from their own factories.
     */
    public enum Screen {
        MENU,
        TYPE_SELECT,
        CRAFTING,
        PROCESSING,
        CONFIRM_EXIT
    }

    /**
     * Where the player goes once the exit confirmation is answered; set only by confirmExit and
     * null for every other screen.
     */
    public enum ExitDestination {
        CLOSE,
        MENU
    }

    private final Screen screen;
    private final String recipeId;
    private final int page;
    private final RecipeType recipeType;
    /**
     * The draft as it stood when editing began; null for menu and type-select holders.
     */
    private final RecipeDraft initialDraft;
    /**
     * Set only by confirmExit, where it keeps the unsaved draft the confirmation is about.
     */
    private final RecipeDraft confirmationDraft;
    private final ExitDestination exitDestination;
    /**
     * Filled by mapRecipe while a menu page is drawn, so a clicked slot can be turned back into a
     * recipe id; unmapped slots give null from recipeAt.
     */
    private final Map<Integer, String> recipeIdsBySlot = new HashMap<>();
    private final boolean exactNbt;
    /**
     * Start as the draft's values (0.0 and 200 ticks for menu and type-select) and afterwards
     * change only through the adjust methods.
     */
    private float experience;
    private int cookTime;
    private boolean deleteArmed;
    private boolean transitioning;
    private Inventory inventory;

    private CustomCraftHolder(
            Screen screen,
            String recipeId,
            int page,
            RecipeType recipeType,
            RecipeDraft initialDraft,
            RecipeDraft confirmationDraft,
            ExitDestination exitDestination,
            boolean exactNbt,
            float experience,
            int cookTime
    ) {
        this.screen = screen;
        this.recipeId = recipeId;
        this.page = page;
        this.recipeType = recipeType;
        this.initialDraft = initialDraft;
        this.confirmationDraft = confirmationDraft;
        this.exitDestination = exitDestination;
        this.exactNbt = exactNbt;
        this.experience = experience;
        this.cookTime = cookTime;
    }

    public static CustomCraftHolder menu(int page) {
        // Menu and type-select holders carry fixed placeholder settings: exact NBT on, no
        // experience, 200-tick cook time.
        return new CustomCraftHolder(Screen.MENU, null, page, null, null, null, null, true, 0.0F, 200);
    }

    public static CustomCraftHolder typeSelect(String recipeId, int page) {
        return new CustomCraftHolder(Screen.TYPE_SELECT, recipeId, page, null, null, null, null, true, 0.0F, 200);
    }

    public static CustomCraftHolder editor(Screen screen, RecipeDraft initial, RecipeDraft current) {
        // Only the two editor screens are accepted; any other screen fails with an
        // IllegalArgumentException.
        if (screen != Screen.CRAFTING && screen != Screen.PROCESSING) {
            throw new IllegalArgumentException("Not an editor screen: " + screen);
        }
        // Settings are copied out of current, so later adjustments change this holder and not the
        // draft.
        return new CustomCraftHolder(
                screen,
                current.id(),
                current.page(),
                current.type(),
                initial,
                null,
                null,
                current.exactNbt(),
                current.experience(),
                current.cookTime()
        );
    }

    public static CustomCraftHolder confirmExit(
            RecipeDraft initial,
            RecipeDraft current,
            ExitDestination destination
    ) {
        return new CustomCraftHolder(
                Screen.CONFIRM_EXIT,
                current.id(),
                current.page(),
                current.type(),
                initial,
                current,
                destination,
                current.exactNbt(),
                current.experience(),
                current.cookTime()
        );
    }

    /**
     * Registers this object as holder of the new inventory; a second call replaces the stored
     * inventory.
     */
    public Inventory createInventory(int size, Component title) {
        inventory = Bukkit.createInventory(this, size, title);
        return inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        // Fails with a NullPointerException if createInventory has not been called yet.
        return Objects.requireNonNull(inventory, "Inventory has not been created yet.");
    }

    public Screen screen() {
        return screen;
    }

    public String recipeId() {
        return recipeId;
    }

    public int page() {
        return page;
    }

    public RecipeType recipeType() {
        return recipeType;
    }

    public RecipeDraft initialDraft() {
        return initialDraft;
    }

    public RecipeDraft confirmationDraft() {
        return confirmationDraft;
    }

    public ExitDestination exitDestination() {
        return exitDestination;
    }

    public boolean exactNbt() {
        return exactNbt;
    }

    public float experience() {
        return experience;
    }

    public void adjustExperience(float delta) {
        // Rounds to one decimal before clamping so repeated float steps do not drift: 0.3 plus 0.1
        // gives about 0.4000001, times 10 rounds to 4, stored as 0.4; the value is then held
        // between 0 and 1000.
        float adjusted = Math.round((experience + delta) * 10.0F) / 10.0F;
        experience = Math.clamp(adjusted, 0.0F, 1000.0F);
    }

    public int cookTime() {
        return cookTime;
    }

    public void adjustCookTime(int delta) {
        // Keeps the cook time between 1 and 72,000 ticks; for example 5 with a delta of -10
        // becomes 1.
        cookTime = Math.clamp(cookTime + delta, 1, 72_000);
    }

    public void mapRecipe(int slot, String id) {
        recipeIdsBySlot.put(slot, id);
    }

    public String recipeAt(int slot) {
        return recipeIdsBySlot.get(slot);
    }

    /**
     * Test-and-set guard: the first caller gets true and sets the flag, and later callers get
     * false until cancelTransition clears it.
     */
    public boolean beginTransition() {
        if (transitioning) {
            return false;
        }
        transitioning = true;
        return true;
    }

    public boolean transitioning() {
        return transitioning;
    }

    public void cancelTransition() {
        transitioning = false;
    }

    public boolean deleteArmed() {
        return deleteArmed;
    }

    /**
     * Delete takes two steps: this arms it, and disarmDelete resets it.
     */
    public void armDelete() {
        deleteArmed = true;
    }

    public void disarmDelete() {
        deleteArmed = false;
    }
}
