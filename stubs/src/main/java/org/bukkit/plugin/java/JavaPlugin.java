package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for Bukkit's plug-in base class. Its resources come from the plug-in's own jar (or
 * classes folder), and its data folder is plugins/NAME under the working directory.
 */
public abstract class JavaPlugin implements CommandExecutor {
	private Server server;
	private PluginDescriptionFile description;
	private URL root;
	private File dataFolder;
	private File configFile;
	private FileConfiguration config;
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private boolean enabled;

	/** Called once by the server before enabling; root is where the plug-in's files are read from. */
	public final void init(Server server, PluginDescriptionFile description, URL root) {
		this.server = server;
		this.description = description;
		this.root = root;
		dataFolder = new File("plugins", description.getName());
		configFile = new File(dataFolder, "config.yml");
		for (Map.Entry<?, ?> e : description.getCommands().entrySet()) {
			commands.add(new PluginCommand(e.getKey().toString(), (Map<?, ?>) e.getValue(), this));
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/** Turns the plug-in on or off, calling onEnable or onDisable. */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/** The command of this plug-in called by that name or alias, or null. */
	public PluginCommand getCommand(String name) {
		for (PluginCommand command : commands) {
			if (command.isCalled(name)) {
				return command;
			}
		}
		return null;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml from the data folder, with the jar's config.yml as its defaults. */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		InputStream defaults = getResource("config.yml");
		if (defaults != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			saveResource("config.yml", false);
		}
	}

	/** Copies a file of the jar into the data folder, unless it is there already and not replaced. */
	public void saveResource(String path, boolean replace) {
		File file = new File(dataFolder, path);
		InputStream in = getResource(path);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
		}
		try (in) {
			if (replace || !file.exists()) {
				file.getAbsoluteFile().getParentFile().mkdirs();
				Files.write(file.toPath(), in.readAllBytes());
			}
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + path + " to " + file, e);
		}
	}

	/** A file of the plug-in's jar, or null when it has none of that name. */
	public InputStream getResource(String name) {
		try {
			return new URL(root, name).openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
