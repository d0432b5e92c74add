package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plugin manager: the loaded plug-ins, the permissions they give every
 * player, and the dispatch of events to the @EventHandler methods of registered listeners, by
 * priority and then in the order they were registered.
 */
public class PluginManager {
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Set<String> defaultPermissions = new HashSet<String>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static final class Handler {
		final JavaPlugin plugin;
		final Listener listener;
		final Method method;
		final EventPriority priority;

		Handler(JavaPlugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			priority = method.getAnnotation(EventHandler.class).priority();
		}
	}

	public JavaPlugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getDescription().getName().equalsIgnoreCase(name)) {
				return plugin;
			}
		}
		return null;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/** The nodes that a plugin.yml declares default: true. */
	public Set<String> getDefaultPermissions() {
		return defaultPermissions;
	}

	/** Adds the plug-in and calls its onEnable; one that throws is disabled again. */
	public void enablePlugin(JavaPlugin plugin) {
		if (!plugins.contains(plugin)) {
			plugins.add(plugin);
		}
		try {
			plugin.setEnabled(true);
		} catch (RuntimeException e) {
			e.printStackTrace();
			disablePlugin(plugin);
		}
	}

	/** Calls onDisable and drops the plug-in's listeners and tasks. */
	public void disablePlugin(JavaPlugin plugin) {
		if (plugin.isEnabled()) {
			plugin.setEnabled(false);
			handlers.removeIf(h -> h.plugin == plugin);
			plugin.getServer().getScheduler().cancelTasks(plugin);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	/** Hands the event to each handler that takes its type; a handler that throws is reported. */
	public void callEvent(Event event) {
		for (Handler h : new ArrayList<Handler>(handlers)) {
			if (h.method.getParameterTypes()[0].isInstance(event)) {
				try {
					h.method.invoke(h.listener, event);
				} catch (InvocationTargetException e) {
					System.err.println("Could not pass " + event.getClass().getSimpleName() + " to "
							+ h.plugin.getDescription().getName());
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
