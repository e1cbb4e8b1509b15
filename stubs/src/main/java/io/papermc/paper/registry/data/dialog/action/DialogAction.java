// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

/** A button's action: here, a callback on the server. */
public record DialogAction(DialogActionCallback callback, ClickCallback.Options options) {
    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }
}
