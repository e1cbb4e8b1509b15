// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

/** A dialog's buttons, in the order they show. */
public record DialogType(List<ActionButton> buttons) {
    public static DialogType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new DialogType(List.of(yesButton, noButton));
    }
}
