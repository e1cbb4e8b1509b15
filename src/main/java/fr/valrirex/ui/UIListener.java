/*
 * Routes inventory clicks, drags and closes for any menu whose top inventory is held by a
 * CustomCraftHolder, cancelling vanilla item movement and dispatching on the holder's screen.
 * Screen changes are deferred to the next tick, usually behind holder.beginTransition(), and while
 * the holder reports transitioning() its clicks are cancelled and its closes ignored. Editor slots
 * hold virtual copies of items; captureDraft reads them into a RecipeDraft that is compared with
 * the holder's initial draft to decide whether leaving needs the unsaved-changes prompt. Saves and
 * deletes go through RecipeManager with the draft's baseline, and on conflict or StorageException
 * the transition is cancelled and the editor or delete button restored.
 */
package fr.valrirex.ui;

import fr.valrirex.CustomCraftPlugin;
import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.recipe.RecipeType;
import fr.valrirex.storage.RecipeStorage;
import fr.valrirex.storage.StorageException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class UIListener implements Listener {
    private static final String PERMISSION = "customcraft.admin";

    private final CustomCraftPlugin plugin;
    private final RecipeManager recipeManager;
    private final MessageService messages;
    /**
     * UUIDs of players whose unsaved-changes prompt is scheduled but not yet opened; an entry is
     * removed when that task runs or when the player quits.
     */
    private final Set<UUID> pendingExitPrompts = new HashSet<>();

    public UIListener(CustomCraftPlugin plugin, RecipeManager recipeManager, MessageService messages) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.messages = messages;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        // Menus are recognised only by their holder type; clicks in any other inventory view are
        // left alone.
        if (!(top.getHolder(false) instanceof CustomCraftHolder holder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }
        // Permission is rechecked on every click, so losing it mid-session closes the menu on the
        // next tick; beginTransition stops further clicks from acting in the meantime.
        if (!player.hasPermission(PERMISSION)) {
            event.setCancelled(true);
            holder.beginTransition();
            later(player, () -> {
                player.closeInventory();
                messages.send(player, "message.permission_lost");
            });
            return;
        }
        // While a screen switch is pending, every click on the view is cancelled so items cannot
        // be moved and actions cannot run twice.
        if (holder.transitioning()) {
            event.setCancelled(true);
            return;
        }
        int rawSlot = event.getRawSlot();
        // A negative raw slot is a click outside the inventory window, which has nothing to edit.
        if (rawSlot < 0) {
            event.setCancelled(true);
            return;
        }
        // Raw slots at or above the top size belong to the player's own inventory; ordinary clicks
        // there are allowed, and only those that could carry items into the menu are blocked.
        if (rawSlot >= top.getSize()) {
            protectFromBottomTransfer(event);
            return;
        }

        // Every click on a menu slot is cancelled first, so the player's cursor stack is never
        // placed or consumed; editors then write copies themselves through setVirtualItem.
        event.setCancelled(true);
        switch (holder.screen()) {
            case MENU -> handleMenu(event, player, holder);
            case TYPE_SELECT -> handleTypeSelect(event, player, holder);
            case CRAFTING -> handleCrafting(event, player, holder, top);
            case PROCESSING -> handleProcessing(event, player, holder, top);
            case CONFIRM_EXIT -> handleExitConfirmation(event, player, holder);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Only closes with the PLAYER reason are handled; any other reason, a disabled plugin, a
        // non-player or a holder already in transition returns early so a deliberate screen switch
        // is not treated as leaving.
        if (event.getReason() != InventoryCloseEvent.Reason.PLAYER || !plugin.isEnabled()
                || !(event.getPlayer() instanceof Player player)
                || !(event.getInventory().getHolder(false) instanceof CustomCraftHolder holder)
                || holder.transitioning()) {
            return;
        }
        if (holder.screen() == CustomCraftHolder.Screen.CRAFTING || holder.screen() == CustomCraftHolder.Screen.PROCESSING) {
            // An editor closed with changes schedules the unsaved-changes prompt; one closed
            // unchanged goes back to the menu page it came from.
            RecipeDraft current = captureDraft(holder, event.getInventory());
            if (!holder.initialDraft().sameEditorContent(current)) {
                scheduleExitPrompt(player, holder.initialDraft(), current);
            } else {
                later(player, () -> MenuUI.open(player, recipeManager, holder.page(), messages));
            }
        } else if (holder.screen() == CustomCraftHolder.Screen.TYPE_SELECT) {
            later(player, () -> MenuUI.open(player, recipeManager, holder.page(), messages));
        } else if (holder.screen() == CustomCraftHolder.Screen.CONFIRM_EXIT) {
            // Closing the confirmation screen goes back to the editor with the edited draft, so
            // escaping the prompt neither saves nor discards.
            later(player, () -> openEditor(player, holder.initialDraft(), holder.confirmationDraft()));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder(false) instanceof CustomCraftHolder)) {
            return;
        }
        // The drag is cancelled if any of its raw slots lies in the top menu; drags entirely
        // inside the player's own inventory go through.
        if (event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        recipeManager.discoverAll(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the quitting player keeps a stale UUID from blocking a later prompt; the
        // scheduled task also checks isOnline before opening anything.
        pendingExitPrompts.remove(event.getPlayer().getUniqueId());
    }

    private void handleMenu(InventoryClickEvent event, Player player, CustomCraftHolder holder) {
        int slot = event.getRawSlot();
        // The create slot starts a new recipe. The previous and next slots page only while they
        // show an arrow, so paging stops at either end.
        if (slot == MenuUI.CREATE_SLOT) {
            later(player, () -> RecipeNameDialog.open(plugin, player, recipeManager, messages, holder.page(), ""));
        } else if (slot == MenuUI.PREVIOUS_SLOT && isArrow(event.getCurrentItem())) {
            transition(player, holder, () -> MenuUI.open(player, recipeManager, holder.page() - 1, messages));
        } else if (slot == MenuUI.NEXT_SLOT && isArrow(event.getCurrentItem())) {
            transition(player, holder, () -> MenuUI.open(player, recipeManager, holder.page() + 1, messages));
        } else {
            // Any other slot is looked up as a recipe entry; null means a decoration or empty
            // slot.
            String id = holder.recipeAt(slot);
            if (id == null) {
                return;
            }
            // The recipe may have been removed since the menu was drawn, in which case get returns
            // null and the click does nothing.
            RecipeStorage.StoredRecipe recipe = recipeManager.get(id);
            if (recipe != null) {
                transition(player, holder, () -> openEditor(player, recipe, holder.page()));
            }
        }
    }

    private void handleTypeSelect(InventoryClickEvent event, Player player, CustomCraftHolder holder) {
        int slot = event.getRawSlot();
        if (slot == TypeSelectUI.BACK_SLOT) {
            transition(player, holder, () -> MenuUI.open(player, recipeManager, holder.page(), messages));
            return;
        }
        RecipeType type = TypeSelectUI.typeAt(slot);
        if (type == null) {
            return;
        }
        // A new draft is passed as both initial and current draft, so the editor opens unchanged
        // and leaving at once returns to the menu without a prompt.
        RecipeDraft initial = RecipeDraft.empty(holder.recipeId(), type, holder.page());
        transition(player, holder, () -> openEditor(player, initial, initial));
    }

    private void handleCrafting(InventoryClickEvent event, Player player, CustomCraftHolder holder, Inventory inventory) {
        int slot = event.getRawSlot();
        if (slot == WorkbenchEditorUI.BACK_SLOT) {
            requestExit(player, holder, inventory, CustomCraftHolder.ExitDestination.MENU);
        } else if (slot == WorkbenchEditorUI.DELETE_SLOT) {
            askForDeletion(player, holder);
        } else if (slot == WorkbenchEditorUI.SAVE_SLOT) {
            saveFromEditor(player, holder, inventory);
        } else if (slot == WorkbenchEditorUI.RESULT_SLOT) {
            // The result slot keeps the cursor's full amount, while grid slots below are reduced
            // to one item.
            setVirtualItem(event, false);
        } else if (isCraftingGrid(slot)) {
            setVirtualItem(event, true);
        }
    }

    private void handleProcessing(InventoryClickEvent event, Player player, CustomCraftHolder holder, Inventory inventory) {
        int slot = event.getRawSlot();
        if (slot == FurnaceEditorUI.BACK_SLOT) {
            requestExit(player, holder, inventory, CustomCraftHolder.ExitDestination.MENU);
        } else if (slot == FurnaceEditorUI.DELETE_SLOT) {
            askForDeletion(player, holder);
        } else if (holder.recipeType().isCooking() && slot == FurnaceEditorUI.COOK_TIME_SLOT) {
            int direction = clickDirection(event.getClick());
            if (direction != 0) {
                // Left raises and right lowers; shift makes the step ten times larger, so
                // shift-right gives -1 * 200 = -200 and plain left gives +20.
                holder.adjustCookTime(direction * (event.isShiftClick() ? 200 : 20));
                FurnaceEditorUI.updateSettings(inventory, holder, messages);
            }
        } else if (holder.recipeType().isCooking() && slot == FurnaceEditorUI.EXPERIENCE_SLOT) {
            int direction = clickDirection(event.getClick());
            if (direction != 0) {
                // Same scheme for experience: plain left adds 0.1, shift-right subtracts 1.0.
                holder.adjustExperience(direction * (event.isShiftClick() ? 1.0F : 0.1F));
                FurnaceEditorUI.updateSettings(inventory, holder, messages);
            }
        } else if (slot == FurnaceEditorUI.SAVE_SLOT) {
            saveFromEditor(player, holder, inventory);
        } else if (slot == FurnaceEditorUI.INPUT_SLOT) {
            setVirtualItem(event, true);
        } else if (slot == FurnaceEditorUI.RESULT_SLOT) {
            setVirtualItem(event, false);
        }
    }

    private void handleExitConfirmation(InventoryClickEvent event, Player player, CustomCraftHolder holder) {
        int slot = event.getRawSlot();
        if (UnsavedChangesUI.isSaveSlot(slot)) {
            RecipeDraft draft = holder.confirmationDraft();
            // An invalid draft shows its error from validateDraft and reopens the editor with the
            // player's edits instead of saving.
            if (!validateDraft(player, draft)) {
                transition(player, holder, () -> openEditor(player, holder.initialDraft(), draft));
                return;
            }
            saveDraft(player, holder, draft, holder.exitDestination(), true);
        } else if (UnsavedChangesUI.isDiscardSlot(slot) && holder.beginTransition()) {
            messages.send(player, "message.discarded");
            later(player, () -> completeExit(player, holder.page(), holder.exitDestination()));
        }
    }

    private void requestExit(Player player, CustomCraftHolder holder, Inventory inventory,
                             CustomCraftHolder.ExitDestination destination) {
        // The current slots are captured as a draft; if they match the initial draft the exit
        // happens directly, otherwise the prompt opens carrying that snapshot.
        RecipeDraft current = captureDraft(holder, inventory);
        if (holder.initialDraft().sameEditorContent(current)) {
            if (holder.beginTransition()) {
                later(player, () -> completeExit(player, holder.page(), destination));
            }
            return;
        }
        transition(player, holder, () -> UnsavedChangesUI.open(
                player, holder.initialDraft(), current, destination, messages));
    }

    private void scheduleExitPrompt(Player player, RecipeDraft initial, RecipeDraft current) {
        UUID playerId = player.getUniqueId();
        if (!pendingExitPrompts.add(playerId)) {
            return; // Keep a single pending prompt per player.
        }
        // The prompt opens on the next tick rather than inside the close handler, and runTask is
        // used directly so the UUID is removed even when the player is offline or the plugin
        // disabled.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            pendingExitPrompts.remove(playerId);
            if (plugin.isEnabled() && player.isOnline()) {
                UnsavedChangesUI.open(player, initial, current, CustomCraftHolder.ExitDestination.MENU, messages);
            }
        });
    }

    private void saveFromEditor(Player player, CustomCraftHolder holder, Inventory inventory) {
        RecipeDraft draft = captureDraft(holder, inventory);
        if (!validateDraft(player, draft)) {
            return;
        }
        saveDraft(player, holder, draft, CustomCraftHolder.ExitDestination.MENU, true);
    }

    /**
     * beginTransition blocks a second save from the same holder while one is queued, and the
     * candidate is built from the draft at once, before the deferred task runs.
     */
    private void saveDraft(Player player, CustomCraftHolder actionHolder, RecipeDraft draft,
                           CustomCraftHolder.ExitDestination destination, boolean reopenEditorOnFailure) {
        if (!actionHolder.beginTransition()) {
            return;
        }
        RecipeStorage.StoredRecipe candidate = draft.toStoredRecipe();
        // laterAlways runs the save even if the player has logged off in the meantime; only the
        // messages and screen changes check isOnline.
        laterAlways(() -> {
            try {
                // The draft's baseline lets the manager detect a concurrent change; CONFLICT and
                // any other non-SAVED result reopen the editor with the player's edits.
                RecipeManager.SaveResult result = recipeManager.save(candidate, draft.baseline());
                if (result == RecipeManager.SaveResult.SAVED) {
                    if (player.isOnline()) {
                        messages.send(player, "message.saved", "id", draft.id());
                        completeExit(player, draft.page(), destination);
                    }
                } else {
                    // Cancelling the transition makes the holder accept clicks again after a
                    // failed save.
                    actionHolder.cancelTransition();
                    if (player.isOnline()) {
                        messages.send(player, result == RecipeManager.SaveResult.CONFLICT
                                ? "message.conflict_save" : "message.paper_rejected");
                        if (reopenEditorOnFailure) {
                            openEditor(player, actionHolder.initialDraft(), draft);
                        }
                    }
                }
            } catch (StorageException exception) {
                actionHolder.cancelTransition();
                reportStorageError(player, "save", "message.storage_save_failed", exception);
                if (reopenEditorOnFailure && player.isOnline()) {
                    openEditor(player, actionHolder.initialDraft(), draft);
                }
            }
        });
    }

    /**
     * A result is always required; crafting types need at least one non-null grid cell, so a grid
     * whose cells are all null is rejected, and other types need an input item.
     */
    private boolean validateDraft(Player player, RecipeDraft draft) {
        if (draft.result() == null) {
            messages.send(player, "message.result_required");
            return false;
        }
        if (draft.type().isCrafting()) {
            ItemStack[] matrix = draft.matrix();
            if (matrix == null || Arrays.stream(matrix).allMatch(item -> item == null)) {
                messages.send(player, "message.ingredient_required");
                return false;
            }
        } else if (draft.input() == null) {
            messages.send(player, "message.input_required");
            return false;
        }
        return true;
    }

    /**
     * Deletion takes two clicks: the first arms the button and relabels it, and a task 100 ticks
     * later, five seconds at the normal 20 ticks per second, disarms it if still armed, redrawing
     * the button only if that same holder is still open.
     */
    private void askForDeletion(Player player, CustomCraftHolder holder) {
        if (!holder.deleteArmed()) {
            holder.armDelete();
            updateDeleteButton(holder.getInventory(), holder.screen(), true);
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!holder.deleteArmed()) {
                    return;
                }
                holder.disarmDelete();
                if (!player.isOnline()) {
                    return;
                }
                Inventory currentTop = player.getOpenInventory().getTopInventory();
                if (currentTop.getHolder(false) == holder) {
                    updateDeleteButton(currentTop, holder.screen(), false);
                }
            }, 100L);
            return;
        }
        if (!holder.beginTransition()) {
            return;
        }
        RecipeStorage.StoredRecipe baseline = holder.initialDraft().baseline();
        // A recipe with no baseline that is also not stored has nothing to delete, so the creation
        // is simply cancelled and the menu reopened.
        if (baseline == null && recipeManager.get(holder.recipeId()) == null) {
            later(player, () -> {
                messages.send(player, "message.creation_cancelled");
                MenuUI.open(player, recipeManager, holder.page(), messages);
            });
            return;
        }
        laterAlways(() -> {
            try {
                // false means the stored recipe no longer matches the baseline; the holder is
                // reset and the button redrawn so the player can try again.
                boolean deleted = recipeManager.delete(holder.recipeId(), baseline);
                if (!deleted) {
                    holder.cancelTransition();
                    holder.disarmDelete();
                    if (player.isOnline()) {
                        Inventory currentTop = player.getOpenInventory().getTopInventory();
                        if (currentTop.getHolder(false) == holder) {
                            updateDeleteButton(currentTop, holder.screen(), false);
                        }
                        messages.send(player, "message.conflict_delete");
                    }
                } else if (player.isOnline()) {
                    messages.send(player, "message.deleted", "id", holder.recipeId());
                    MenuUI.open(player, recipeManager, holder.page(), messages);
                }
            } catch (StorageException exception) {
                holder.cancelTransition();
                holder.disarmDelete();
                if (player.isOnline()) {
                    Inventory currentTop = player.getOpenInventory().getTopInventory();
                    if (currentTop.getHolder(false) == holder) {
                        updateDeleteButton(currentTop, holder.screen(), false);
                    }
                }
                reportStorageError(player, "delete", "message.storage_delete_failed", exception);
            }
        });
    }

    /**
     * Items are cloned so later changes in the inventory cannot alter the draft; input and grid
     * items are forced to amount 1 while the result keeps its amount.
     */
    private RecipeDraft captureDraft(CustomCraftHolder holder, Inventory inventory) {
        ItemStack[] matrix = null;
        ItemStack input = null;
        ItemStack result;
        if (holder.screen() == CustomCraftHolder.Screen.CRAFTING) {
            matrix = readCraftingMatrix(inventory);
            result = cloneOrNull(inventory.getItem(WorkbenchEditorUI.RESULT_SLOT));
        } else {
            input = cloneOrNull(inventory.getItem(FurnaceEditorUI.INPUT_SLOT));
            if (input != null) {
                input.setAmount(1);
            }
            result = cloneOrNull(inventory.getItem(FurnaceEditorUI.RESULT_SLOT));
        }
        // The baseline comes from the initial draft, so a save is checked against the recipe as it
        // was when the editor opened; cook time and experience come from the holder as adjusted by
        // clicks.
        return new RecipeDraft(holder.recipeId(), holder.recipeType(), holder.page(),
                holder.initialDraft().baseline(), holder.exactNbt(), matrix, input, result,
                holder.experience(), holder.cookTime());
    }

    private void openEditor(Player player, RecipeStorage.StoredRecipe recipe, int page) {
        RecipeDraft draft = RecipeDraft.fromStored(recipe, page);
        openEditor(player, draft, draft);
    }

    /**
     * The editor is chosen from the current draft's type: crafting types use the workbench layout,
     * all others the furnace layout.
     */
    private void openEditor(Player player, RecipeDraft initial, RecipeDraft current) {
        if (current.type().isCrafting()) {
            WorkbenchEditorUI.open(player, initial, current, messages);
        } else {
            FurnaceEditorUI.open(player, initial, current, messages);
        }
    }

    /**
     * MENU reopens the menu on the draft's page; any other destination just closes the inventory.
     */
    private void completeExit(Player player, int page, CustomCraftHolder.ExitDestination destination) {
        if (!player.isOnline()) {
            return;
        }
        if (destination == CustomCraftHolder.ExitDestination.MENU) {
            MenuUI.open(player, recipeManager, page, messages);
        } else {
            player.closeInventory();
        }
    }

    private void transition(Player player, CustomCraftHolder holder, Runnable action) {
        if (holder.beginTransition()) {
            later(player, action);
        }
    }

    /**
     * Runs the action on the next tick, only if the plugin is still enabled and the player still
     * online.
     */
    private void later(Player player, Runnable action) {
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (plugin.isEnabled() && player.isOnline()) {
                action.run();
            }
        });
    }

    /**
     * No guard here: storage work must run even when the player has left, so callers check
     * isOnline themselves.
     */
    private void laterAlways(Runnable action) {
        plugin.getServer().getScheduler().runTask(plugin, action);
    }

    private void reportStorageError(Player player, String action, String messageKey, StorageException exception) {
        plugin.getLogger().log(Level.SEVERE, "Failed to " + action + " a recipe.", exception);
        if (player.isOnline()) {
            messages.send(player, messageKey);
        }
    }

    /**
     * Shift-click and move-to-other-inventory would push items into the menu, and double-click or
     * collect-to-cursor gathers matching stacks from both inventories, including the menu's
     * virtual items.
     */
    private static void protectFromBottomTransfer(InventoryClickEvent event) {
        if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK
                || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            event.setCancelled(true);
        }
    }

    /**
     * Only plain left and right clicks edit a slot; the cursor is copied, not taken, and an empty
     * cursor clears the slot because cloneOrNull returns null for it.
     */
    private static void setVirtualItem(InventoryClickEvent event, boolean ingredient) {
        if (event.getClick() != ClickType.LEFT && event.getClick() != ClickType.RIGHT) {
            return;
        }
        ItemStack copy = cloneOrNull(event.getCursor());
        if (ingredient && copy != null) {
            copy.setAmount(1);
        }
        event.setCurrentItem(copy);
    }

    /**
     * Any click other than left or right, shifted or not, returns 0 and leaves the setting
     * unchanged.
     */
    private static int clickDirection(ClickType click) {
        return switch (click) {
            case LEFT, SHIFT_LEFT -> 1;
            case RIGHT, SHIFT_RIGHT -> -1;
            default -> 0;
        };
    }

    private static boolean isCraftingGrid(int slot) {
        for (int gridSlot : WorkbenchEditorUI.GRID) {
            if (gridSlot == slot) {
                return true;
            }
        }
        return false;
    }

    private static ItemStack[] readCraftingMatrix(Inventory inventory) {
        ItemStack[] matrix = new ItemStack[WorkbenchEditorUI.GRID.length];
        for (int index = 0; index < matrix.length; index++) {
            ItemStack ingredient = cloneOrNull(inventory.getItem(WorkbenchEditorUI.GRID[index]));
            if (ingredient != null) {
                ingredient.setAmount(1);
            }
            matrix[index] = ingredient;
        }
        return matrix;
    }

    private static ItemStack cloneOrNull(ItemStack item) {
        // Air is treated as empty so drafts hold null rather than air stacks, which the null
        // checks in validateDraft rely on.
        return item == null || item.getType().isAir() ? null : item.clone();
    }

    private static boolean isArrow(ItemStack item) {
        return item != null && item.getType() == Material.ARROW;
    }

    /**
     * Only the two editor screens have a delete button; for any other screen nothing is redrawn.
     */
    private void updateDeleteButton(Inventory inventory, CustomCraftHolder.Screen screen, boolean armed) {
        if (screen == CustomCraftHolder.Screen.CRAFTING) {
            WorkbenchEditorUI.updateDeleteButton(inventory, armed, messages);
        } else if (screen == CustomCraftHolder.Screen.PROCESSING) {
            FurnaceEditorUI.updateDeleteButton(inventory, armed, messages);
        }
    }

}
