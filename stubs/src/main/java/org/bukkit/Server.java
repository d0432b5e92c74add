package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Minecraft server as the plug-ins see it: worlds, online players and managers. */
public class Server {
	protected final Map<String, World> worlds = new LinkedHashMap<String, World>();
	/** Online players by lower-cased name. */
	protected final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server() {
		Bukkit.setServer(this);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	/** The player of that name, else the one with the shortest name that starts with it. */
	public Player getPlayer(String name) {
		Player found = getPlayerExact(name);
		if (found != null) {
			return found;
		}
		for (Player p : players.values()) {
			if (p.getName().toLowerCase().startsWith(name.toLowerCase())
					&& (found == null || p.getName().length() < found.getName().length())) {
				found = p;
			}
		}
		return found;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
