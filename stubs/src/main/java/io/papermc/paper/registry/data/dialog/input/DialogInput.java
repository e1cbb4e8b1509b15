// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

/** A text field of a dialog; what the player types is cut to maxLength. */
public record DialogInput(String key, Component label, int width, String initial, int maxLength) {

    public static Builder text(String key, Component label) {
        return new Builder(key, label);
    }

    public static final class Builder {
        private final String key;
        private final Component label;
        private int width = 200;
        private String initial = "";
        private int maxLength = 32;

        private Builder(String key, Component label) {
            this.key = key;
            this.label = label;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder initial(String initial) {
            this.initial = initial;
            return this;
        }

        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public DialogInput build() {
            return new DialogInput(key, label, width, initial, maxLength);
        }
    }
}
