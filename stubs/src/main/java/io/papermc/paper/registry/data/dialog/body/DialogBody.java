// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

/** A line of text in a dialog. */
public record DialogBody(Component contents, int width) {
    public static DialogBody plainMessage(Component contents, int width) {
        return new DialogBody(contents, width);
    }
}
