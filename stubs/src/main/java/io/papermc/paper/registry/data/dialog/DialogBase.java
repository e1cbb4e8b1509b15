// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * Holds a dialog's title, escape and pause flags, after-button action, body lines and inputs; the
 * builder defaults to escape and pause on, CLOSE and empty lists, and stores given lists
 * unmodifiable.
 */
public record DialogBase(Component title, boolean canCloseWithEscape, boolean pause, DialogAfterAction afterAction,
                         List<DialogBody> body, List<DialogInput> inputs) {

    public enum DialogAfterAction {
        /** The dialog closes after a button's action. */
        CLOSE,
        /** The dialog stays open. */
        NONE
    }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public static final class Builder {
        private final Component title;
        private boolean canCloseWithEscape = true;
        private boolean pause = true;
        private DialogAfterAction afterAction = DialogAfterAction.CLOSE;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        private Builder(Component title) {
            this.title = title;
        }

        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            this.canCloseWithEscape = canCloseWithEscape;
            return this;
        }

        public Builder pause(boolean pause) {
            this.pause = pause;
            return this;
        }

        public Builder afterAction(DialogAfterAction afterAction) {
            this.afterAction = afterAction;
            return this;
        }

        public Builder body(List<DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        public Builder inputs(List<DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        public DialogBase build() {
            return new DialogBase(title, canCloseWithEscape, pause, afterAction, body, inputs);
        }
    }
}
