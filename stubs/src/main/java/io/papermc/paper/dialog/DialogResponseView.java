// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package io.papermc.paper.dialog;

/** The values of a dialog's inputs when a button was clicked. */
public interface DialogResponseView {
    String getText(String key);
}
