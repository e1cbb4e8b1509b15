// Stand-in for the Paper API (not served by any registry here): only what CustomCraft and this stand-in use.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the next tick. */
    void runTask(Plugin plugin, Runnable task);

    /** Runs the task after the given number of ticks (at least one). */
    void runTaskLater(Plugin plugin, Runnable task, long delay);
}
