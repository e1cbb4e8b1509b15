// Stand-in for the Paper server (not served by any registry here): runs CustomCraft from a console.
package paperstub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Tasks run on the main thread when their tick comes; the server advances the ticks. */
final class StubScheduler implements BukkitScheduler {
    private record Task(Plugin plugin, Runnable runnable, long due) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    @Override
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
    }

    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (task.due() <= currentTick) {
                due.add(task);
                iterator.remove();
            }
        }
        for (Task task : due) {
            // A plugin disabled by an earlier task of this tick runs nothing more.
            if (!task.plugin().isEnabled()) {
                continue;
            }
            try {
                task.runnable().run();
            } catch (RuntimeException exception) {
                System.out.println("[SEVERE] " + task.plugin().getName() + " generated an exception while executing a task");
                exception.printStackTrace(System.out);
            }
        }
    }

    void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }
}
