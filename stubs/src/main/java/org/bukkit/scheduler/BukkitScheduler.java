package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler. Tasks run on the server's thread, in the order they were
 * scheduled, when the server time passes their tick (20 ticks a second of game time).
 */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int lastId;

	private static final class Task {
		final int id;
		final JavaPlugin plugin;
		final Runnable runnable;
		final long period;
		long due;

		Task(int id, JavaPlugin plugin, Runnable runnable, long due, long period) {
			this.id = id;
			this.plugin = plugin;
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** A period of 0 runs the task once. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, plugin, task, tick + Math.max(delay, 1), period));
		return lastId;
	}

	public void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.due == tick && tasks.contains(task)) {
					if (task.period > 0) {
						task.due += task.period;
					} else {
						tasks.remove(task);
					}
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						System.err.println("Task " + task.id + " of " + task.plugin.getDescription().getName() + " failed");
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(t -> t.plugin == plugin);
	}
}
