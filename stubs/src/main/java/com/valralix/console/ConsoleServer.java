/*
 * Plays the Bukkit server for the tests and for a console. Plug-ins come from the jars or class
 * folders passed in rather than from a plugins folder. Players, blocks and events exist only as
 * the typed lines make them, all in one world named world.
 */
package com.valralix.console;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Minecraft server: a console host that loads the plug-in jars named on its
 * command line from their plugin.yml, enables them in depend order, then carries out typed lines
 * (see USAGE) in one world named "world", and prints what players are sent. Unless started with
 * --no-vault, a stand-in Vault plug-in provides an in-memory economy, permission groups and chat.
 */
public class ConsoleServer extends Server {
	static final String USAGE = "Lines: join NAME | op NAME | perm NAME [-]NODE | money NAME AMOUNT | group NAME GROUP"
			+ " | tick N | stop\n"
			+ "       NAME /command args | NAME chat TEXT | NAME move X Y Z | NAME break X Y Z"
			+ " | NAME place X Y Z MATERIAL | NAME interact X Y Z\n"
			+ "       NAME hit OTHER [arrow|snowball] | NAME fall | NAME kill OTHER"
			+ " | NAME gamemode creative|survival | NAME fly on|off | NAME show";
	private final ByteArrayOutputStream last = new ByteArrayOutputStream();
	private final PrintStream out;
	private final World world = new World("world");
	private final VaultBackend vault;
	private boolean running = true;

	/** java -jar server.jar [--no-vault] PLUGIN.jar... : then one line at a time from standard input. */
	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		List<File> plugins = new ArrayList<File>();
		for (String arg : args) {
			plugins.add(new File(arg));
		}
		boolean vault = !plugins.remove(new File("--no-vault"));
		ConsoleServer server = new ConsoleServer(System.out, vault, plugins);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && server.running; line = in.readLine()) {
			server.type(line);
		}
		if (server.running) {
			server.type("stop");
		}
	}

	/** Starts the server on the plug-in jars or classes folders; what it prints goes to console. */
	public ConsoleServer(OutputStream console, boolean withVault, List<File> plugins) throws IOException {
		out = new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				console.write(b);
				last.write(b);
			}

			@Override
			public void flush() throws IOException {
				console.flush();
			}
		}, true, StandardCharsets.UTF_8);
		worlds.put(world.getName(), world);
		vault = withVault ? new VaultBackend() : null;
		if (vault != null) {
			YamlConfiguration yml = new YamlConfiguration();
			yml.set("name", "Vault");
			// The real Vault bridges to other economy and permission plug-ins; this bare Vault
			// plug-in has no code of its own. Balances, groups and prefixes live in VaultBackend,
			// which is registered as all three services.
			JavaPlugin plugin = new JavaPlugin() {
			};
			plugin.init(this, new PluginDescriptionFile(yml), null);
			getServicesManager().register(Economy.class, vault);
			getServicesManager().register(Permission.class, vault.permission);
			getServicesManager().register(Chat.class, vault.chat);
			getPluginManager().enablePlugin(plugin);
			note("Vault enabled");
		}
		load(plugins);
	}

	private void load(List<File> files) throws IOException {
		Map<PluginDescriptionFile, URL> pending = new LinkedHashMap<PluginDescriptionFile, URL>();
		URL[] urls = new URL[files.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = files.get(i).toURI().toURL();
			URL root = files.get(i).isDirectory() ? urls[i] : new URL("jar:" + urls[i] + "!/");
			try (InputStream in = new URL(root, "plugin.yml").openStream()) {
				pending.put(new PluginDescriptionFile(YamlConfiguration.loadConfiguration(in)), root);
			}
		}
		ClassLoader loader = new URLClassLoader(urls, ConsoleServer.class.getClassLoader()) {
			// the plug-ins' own classes come first, so each server has fresh copies of them
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		for (boolean progress = true; progress;) {
			progress = false;
			for (Iterator<Map.Entry<PluginDescriptionFile, URL>> it = pending.entrySet().iterator(); it.hasNext();) {
				Map.Entry<PluginDescriptionFile, URL> e = it.next();
				if (ready(e.getKey(), pending.keySet())) {
					it.remove();
					enable(e.getKey(), e.getValue(), loader);
					progress = true;
				}
			}
		}
		for (PluginDescriptionFile d : pending.keySet()) {
			note(d.getName() + " not loaded: it depends on " + d.getDepend());
		}
	}

	private boolean ready(PluginDescriptionFile d, Set<PluginDescriptionFile> pending) {
		for (String name : d.getDepend()) {
			if (getPluginManager().getPlugin(name) == null) {
				return false;
			}
		}
		for (PluginDescriptionFile other : pending) {
			if (d.getSoftDepend().contains(other.getName())) {
				return false;
			}
		}
		return true;
	}

	private void enable(PluginDescriptionFile d, URL root, ClassLoader loader) {
		try {
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(d.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, d, root);
			for (Map.Entry<?, ?> e : d.getPermissions().entrySet()) {
				// Only default: true entries are granted to everyone. Bukkit also reads op and not
				// op values here, which this stub ignores.
				if (e.getValue() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) e.getValue()).get("default"))) {
					getPluginManager().getDefaultPermissions().add(e.getKey().toString());
				}
			}
			getPluginManager().enablePlugin(plugin);
			note(d.getName() + (plugin.isEnabled() ? " enabled" : " disabled"));
		} catch (ReflectiveOperationException | ClassCastException e) {
			note(d.getName() + " not loaded: " + e);
		}
	}

	/** Carries out one typed line and gives back what it printed. */
	public String type(String line) {
		last.reset();
		String[] w = line.trim().split("\\s+");
		try {
			if (!w[0].isEmpty()) {
				handle(w, line.trim());
			}
		} catch (IllegalArgumentException e) {
			note(e.getMessage());
			out.println(USAGE);
		} catch (RuntimeException e) {
			note("not understood: " + line);
			out.println(USAGE);
		}
		return last.toString(StandardCharsets.UTF_8);
	}

	private void handle(String[] w, String line) {
		switch (w[0]) {
		case "join":
			join(w[1]);
			return;
		case "op":
			player(w[1]).setOp(true);
			note(w[1] + " is an op");
			return;
		case "perm":
			boolean grant = !w[2].startsWith("-");
			String node = w[2].substring(grant ? 0 : 1);
			player(w[1]).setPermission(node, grant);
			note(w[1] + (grant ? " has " : " lacks ") + node);
			return;
		case "money":
			vault().balances.put(w[1].toLowerCase(), Double.parseDouble(w[2]));
			note(w[1] + " has " + vault.format(vault.balance(w[1])));
			return;
		case "group":
			vault().permission.playerAddGroup(player(w[1]), w[2]);
			note(w[1] + " is in " + vault.groups(player(w[1])));
			return;
		case "tick":
			getScheduler().advance(Long.parseLong(w[1]));
			note(w[1] + " ticks passed");
			return;
		case "stop":
			List<JavaPlugin> plugins = new ArrayList<JavaPlugin>(getPluginManager().getPlugins());
			Collections.reverse(plugins);
			for (JavaPlugin plugin : plugins) {
				if (plugin.isEnabled()) {
					getPluginManager().disablePlugin(plugin);
					note(plugin.getDescription().getName() + " disabled");
				}
			}
			running = false;
			return;
		default:
		}
		Player p = player(w[0]);
		String rest = line.substring(w[0].length()).trim();
		if (rest.startsWith("/")) {
			command(p, rest);
			return;
		}
		switch (w[1]) {
		case "chat":
			chat(p, rest.substring("chat".length()).trim());
			return;
		case "move":
			Location from = p.getLocation();
			p.teleport(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
					Double.parseDouble(w[4])));
			if (fire(new PlayerMoveEvent(p, from, p.getLocation()), "move")) {
				p.teleport(from);
			}
			note(p.getName() + " is at " + p.getLocation());
			return;
		case "break":
			Block broken = block(w);
			if (!fire(new BlockBreakEvent(broken, p), "break")) {
				note(p.getName() + " broke " + broken.getType() + " at " + broken.getLocation());
				broken.setType(Material.AIR);
			}
			return;
		case "place":
			Block placed = block(w);
			Material before = placed.getType();
			placed.setType(Material.valueOf(w[5].toUpperCase()));
			if (fire(new BlockPlaceEvent(placed, p), "place")) {
				placed.setType(before);
			}
			note("the block at " + placed.getLocation() + " is " + placed.getType());
			return;
		case "interact":
			Block used = block(w);
			if (!fire(new PlayerInteractEvent(p, used), "interact")) {
				note(p.getName() + " used " + used.getType() + " at " + used.getLocation());
			}
			return;
		case "hit":
			Player victim = player(w[2]);
			Entity damager = w.length < 4 ? p : w[3].equals("arrow") ? new Arrow(p) : w[3].equals("snowball") ? new Snowball(p) : null;
			if (damager == null) {
				throw new IllegalArgumentException("hit with a fist, an arrow or a snowball");
			}
			if (!fire(new EntityDamageByEntityEvent(damager, victim, damager == p ? DamageCause.ENTITY_ATTACK : DamageCause.PROJECTILE), "hit")) {
				note(victim.getName() + " was hit by " + p.getName());
			}
			return;
		case "fall":
			if (!fire(new EntityDamageEvent(p, DamageCause.FALL), "fall damage")) {
				note(p.getName() + " took fall damage");
			}
			return;
		case "kill":
			Player killed = player(w[2]);
			// Bukkit fires a PlayerDeathEvent once a player's health reaches zero. Here a plain
			// EntityDeathEvent is fired with no damage dealt, and the victim stays where he is.
			killed.setKiller(p);
			getPluginManager().callEvent(new EntityDeathEvent(killed));
			killed.setKiller(null);
			note(killed.getName() + " was killed by " + p.getName());
			return;
		case "gamemode":
			p.setGameMode(GameMode.valueOf(w[2].toUpperCase()));
			note(p.getName() + " is in " + p.getGameMode());
			return;
		case "fly":
			if (!w[2].matches("on|off")) {
				throw new IllegalArgumentException("fly on or off");
			}
			p.setAllowFlight(w[2].equals("on"));
			p.setFlying(w[2].equals("on"));
			note(p.getName() + (p.isFlying() ? " flies" : " does not fly"));
			return;
		case "show":
			note(p.getName() + " (shown as " + p.getDisplayName() + ") at " + p.getLocation() + ", "
					+ p.getGameMode() + ", flying " + p.isFlying() + ", may fly " + p.getAllowFlight()
					+ ", inventory " + p.getInventory() + (vault == null ? "" : ", balance "
					+ vault.format(vault.balance(p.getName())) + ", groups " + vault.groups(p)
					+ ", prefix '" + vault.chat.getPlayerPrefix(p) + "', suffix '" + vault.chat.getPlayerSuffix(p) + "'"));
			return;
		default:
			throw new IllegalArgumentException("no such line: " + line);
		}
	}

	private void join(String name) {
		if (getPlayerExact(name) != null) {
			throw new IllegalArgumentException(name + " is online already");
		}
		Player p = new Player(name, new Location(world, 0, 64, 0), out);
		// The login result is never checked, so a plug-in cannot turn a player away here as it can
		// in Bukkit.
		getPluginManager().callEvent(new PlayerLoginEvent(p));
		players.put(name.toLowerCase(), p);
		note(name + " joined");
		getPluginManager().callEvent(new PlayerJoinEvent(p));
	}

	private void command(Player p, String message) {
		if (fire(new PlayerCommandPreprocessEvent(p, message), "command")) {
			return;
		}
		String[] words = message.substring(1).split("\\s+");
		for (JavaPlugin plugin : getPluginManager().getPlugins()) {
			PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
			if (command != null) {
				try {
					command.execute(p, words[0], Arrays.copyOfRange(words, 1, words.length));
				} catch (RuntimeException e) {
					e.printStackTrace();
					p.sendMessage("An internal error occurred while attempting to perform this command");
				}
				return;
			}
		}
		p.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	private void chat(Player p, String text) {
		if (!fire(new PlayerChatEvent(p, text), "chat")) {
			String prefix = vault == null ? "" : vault.chat.getPlayerPrefix(p);
			String suffix = vault == null ? "" : vault.chat.getPlayerSuffix(p);
			for (Player to : getOnlinePlayers()) {
				// The Vault prefix and suffix are added to every chat line here, which Bukkit's
				// default chat format does not do.
				to.sendMessage("<" + prefix + p.getDisplayName() + suffix + "> " + text);
			}
		}
	}

	private boolean fire(Event event, String what) {
		getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			note(what + " cancelled");
		}
		return event.isCancelled();
	}

	private Player player(String name) {
		Player p = getPlayerExact(name);
		if (p == null) {
			throw new IllegalArgumentException(name + " is not online: join " + name + " first");
		}
		return p;
	}

	private Block block(String[] w) {
		return world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
	}

	private VaultBackend vault() {
		if (vault == null) {
			throw new IllegalArgumentException("Vault is not loaded");
		}
		return vault;
	}

	private void note(String text) {
		out.println("* " + text.replaceAll("\u00a7.", ""));
	}
}
