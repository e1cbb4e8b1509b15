/*
 * Asks a player with admin permission for a new recipe id through a Paper dialog and, if the id
 * can be used, moves on to the type selection screen. open builds a text input limited to 32
 * characters, plus submit and cancel buttons whose callbacks each work once within five minutes. A
 * submission is checked on a scheduled task: the player must still be online and still hold the
 * permission, and the id must be valid and not already taken. When an id check fails, the player
 * gets a message and the dialog opens again with the text filled in.
 */
package fr.valrirex.ui;

import fr.valrirex.CustomCraftPlugin;
import fr.valrirex.i18n.MessageService;
import fr.valrirex.recipe.RecipeManager;
import fr.valrirex.util.RecipeId;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;

public final class RecipeNameDialog {
    /**
     * Key used both to declare the text input and to read its value back from the response.
     */
    private static final String NAME_INPUT = "recipe_name";
    private static final int DIALOG_WIDTH = 300;
    private static final int BUTTON_WIDTH = 150;

    private RecipeNameDialog() {
    }

    public static void open(
            CustomCraftPlugin plugin,
            Player expected,
            RecipeManager manager,
            MessageService messages,
            int page,
            String initial
    ) {
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(expected, "expected");
        Objects.requireNonNull(manager, "manager");
        Objects.requireNonNull(messages, "messages");

        // Cut to the same 32-character limit the input enforces, so the prefilled text fits.
        String safeInitial = truncate(initial == null ? "" : initial, 32);
        DialogAction submitAction = DialogAction.customClick(
                (response, audience) -> {
                    // Only the player the dialog was opened for may submit it.
                    if (!(audience instanceof Player clicked) || !clicked.getUniqueId().equals(expected.getUniqueId())) {
                        return;
                    }
                    // A missing response or field becomes empty text, so the scheduled task never
                    // receives null.
                    String submitted = response == null ? "" : response.getText(NAME_INPUT);
                    scheduleSubmission(plugin, expected, manager, messages, page, submitted == null ? "" : submitted);
                },
                oneUseCallback()
        );
        // Cancel does nothing itself; the dialog closes because afterAction is CLOSE.
        DialogAction cancelAction = DialogAction.customClick((response, audience) -> {
        }, oneUseCallback());
        ActionButton submitButton = ActionButton.create(
                messages.component("dialog.name.submit"),
                Component.empty(),
                BUTTON_WIDTH,
                submitAction
        );
        ActionButton cancelButton = ActionButton.create(
                messages.component("dialog.name.cancel"),
                Component.empty(),
                BUTTON_WIDTH,
                cancelAction
        );

        // Escape closes the dialog, the game is not paused, and pressing either button closes it.
        Dialog dialog = Dialog.create(factory -> factory.empty()
                .base(DialogBase.builder(messages.component("dialog.name.title"))
                        .canCloseWithEscape(true)
                        .pause(false)
                        .afterAction(DialogBase.DialogAfterAction.CLOSE)
                        .body(List.of(DialogBody.plainMessage(
                                messages.component("dialog.name.body"),
                                DIALOG_WIDTH
                        )))
                        .inputs(List.of(DialogInput.text(
                                        NAME_INPUT,
                                        messages.component("dialog.name.input_label")
                                )
                                .width(DIALOG_WIDTH)
                                .initial(safeInitial)
                                .maxLength(32)
                                .build()))
                        .build())
                .type(DialogType.confirmation(submitButton, cancelButton)));
        expected.showDialog(dialog);
    }

    private static void scheduleSubmission(
            CustomCraftPlugin plugin,
            Player expected,
            RecipeManager manager,
            MessageService messages,
            int page,
            String submitted
    ) {
        // A disabled plugin cannot schedule tasks, so the submission is dropped.
        if (!plugin.isEnabled()) {
            return;
        }
        // Work continues on the server's main thread on a later tick; the player is looked up
        // again by UUID because they may have left in between.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Player player = plugin.getServer().getPlayer(expected.getUniqueId());
            if (player == null || !player.isOnline()) {
                return;
            }
            // Permission is checked again at submission time because it may have been removed
            // while the dialog was open.
            if (!player.hasPermission("customcraft.admin")) {
                messages.send(player, "message.permission_lost");
                return;
            }

            String id = RecipeId.normalize(submitted);
            if (!RecipeId.isValid(id)) {
                messages.send(player, "message.invalid_id");
                // Reopens with the raw text so the player can correct it; the new dialog is bound
                // to the freshly looked-up player.
                open(plugin, player, manager, messages, page, submitted);
                return;
            }
            if (manager.getIds().contains(id)) {
                messages.send(player, "message.recipe_exists", "id", id);
                // Here the normalized id is prefilled instead of the raw text.
                open(plugin, player, manager, messages, page, id);
                return;
            }
            TypeSelectUI.open(player, id, page, messages);
        });
    }

    /**
     * Each callback may fire once and expires after five minutes.
     */
    private static ClickCallback.Options oneUseCallback() {
        return ClickCallback.Options.builder()
                .uses(1)
                .lifetime(Duration.ofMinutes(5))
                .build();
    }

    /**
     * Cuts by UTF-16 char count.
     */
    private static String truncate(String value, int maxLength) {
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}
