// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls onDisable, then stops the plugin's listeners and tasks. */
    void disablePlugin(Plugin plugin);
}
