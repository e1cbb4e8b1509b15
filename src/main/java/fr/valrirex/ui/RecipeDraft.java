/*
 * Immutable snapshot of a recipe being edited, either blank from empty or copied from a stored
 * recipe by fromStored. The compact constructor and the matrix, input and result accessors each
 * clone the item stacks, so neither the caller's items nor the draft's own can be changed through
 * a shared reference. sameEditorContent tells whether two drafts hold the same editable content,
 * and toStoredRecipe converts the draft to the storage form for its type.
 */
package fr.valrirex.ui;

import fr.valrirex.recipe.RecipeType;
import fr.valrirex.storage.RecipeStorage;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;

public record RecipeDraft(
        String id,
        RecipeType type,
        int page,
        RecipeStorage.StoredRecipe baseline,
        boolean exactNbt,
        ItemStack[] matrix,
        ItemStack input,
        ItemStack result,
        float experience,
        int cookTime
) {
    /**
     * Air becomes null, and matrix cells and input are cut to amount 1 while result keeps its
     * amount, so equal ingredients compare equal whatever their stack size.
     */
    public RecipeDraft {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(type, "type");
        matrix = cloneMatrix(matrix);
        input = cloneOrNull(input, true);
        result = cloneOrNull(result, false);
    }

    public static RecipeDraft empty(String id, RecipeType type, int page) {
        // Only crafting types get a nine-cell matrix of empty cells; the others start without one,
        // and all start with the type's default cook time.
        return new RecipeDraft(
                id,
                type,
                page,
                null,
                true,
                type.isCrafting() ? new ItemStack[9] : null,
                null,
                null,
                0.0F,
                type.defaultCookTime()
        );
    }

    /**
     * Keeps the stored recipe as baseline; id and type come from it, and the page comes from the
     * caller.
     */
    public static RecipeDraft fromStored(RecipeStorage.StoredRecipe recipe, int page) {
        return new RecipeDraft(
                recipe.id(),
                recipe.type(),
                page,
                recipe,
                recipe.exactNbt(),
                recipe.matrix(),
                recipe.input(),
                recipe.result(),
                recipe.experience(),
                recipe.cookTime()
        );
    }

    public ItemStack[] matrix() {
        return cloneMatrix(matrix);
    }

    public ItemStack input() {
        return cloneOrNull(input, true);
    }

    public ItemStack result() {
        return cloneOrNull(result, false);
    }

    /**
     * Ignores page and baseline; matrix cells are compared with ItemStack equality, and
     * Float.compare treats 0.0 and -0.0 as different.
     */
    public boolean sameEditorContent(RecipeDraft other) {
        return other != null
                && Objects.equals(id, other.id)
                && type == other.type
                && exactNbt == other.exactNbt
                && Arrays.equals(matrix, other.matrix)
                && Objects.equals(input, other.input)
                && Objects.equals(result, other.result)
                && Float.compare(experience, other.experience) == 0
                && cookTime == other.cookTime;
    }

    /**
     * Crafting keeps matrix and result, cooking also adds input, experience and cook time, and any
     * other type is written as stonecutting with only input and result.
     */
    public RecipeStorage.StoredRecipe toStoredRecipe() {
        if (type.isCrafting()) {
            return RecipeStorage.StoredRecipe.crafting(id, type, exactNbt, result, matrix);
        }
        if (type.isCooking()) {
            return RecipeStorage.StoredRecipe.cooking(
                    id,
                    type,
                    exactNbt,
                    input,
                    result,
                    experience,
                    cookTime
            );
        }
        return RecipeStorage.StoredRecipe.stonecutting(id, exactNbt, input, result);
    }

    private static ItemStack[] cloneMatrix(ItemStack[] source) {
        if (source == null) {
            return null;
        }
        ItemStack[] copy = new ItemStack[source.length];
        for (int index = 0; index < source.length; index++) {
            copy[index] = cloneOrNull(source[index], true);
        }
        return copy;
    }

    private static ItemStack cloneOrNull(ItemStack source, boolean normalizeAmount) {
        if (source == null || source.getType().isAir()) {
            return null;
        }
        ItemStack copy = source.clone();
        if (normalizeAmount) {
            copy.setAmount(1);
        }
        return copy;
    }
}
