// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.dialog;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

/** A dialog shown to a player: its base (title, body, inputs) and its type (the buttons). */
public record Dialog(DialogBase base, DialogType type) implements DialogLike {

    public static Dialog create(Consumer<Factory> value) {
        Builder builder = new Builder();
        value.accept(() -> builder);
        return new Dialog(builder.base, builder.type);
    }

    /** What {@link #create} hands out: a builder to start from. */
    public interface Factory {
        Builder empty();
    }

    public static final class Builder {
        private DialogBase base;
        private DialogType type;

        public Builder base(DialogBase base) {
            this.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            this.type = type;
            return this;
        }
    }
}
