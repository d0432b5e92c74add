package org.bukkit.plugin;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for a plug-in's description: what its plugin.yml says. */
public class PluginDescriptionFile {
	private final FileConfiguration yml;

	public PluginDescriptionFile(FileConfiguration yml) {
		this.yml = yml;
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getMain() {
		return yml.getString("main");
	}

	public List<String> getDepend() {
		return yml.getStringList("depend");
	}

	public List<String> getSoftDepend() {
		return yml.getStringList("softdepend");
	}

	/** Each command's name and its entry (aliases, usage), which may be null. */
	public Map<?, ?> getCommands() {
		return section("commands");
	}

	/** Each permission's node and its entry (default). */
	public Map<?, ?> getPermissions() {
		return section("permissions");
	}

	private Map<?, ?> section(String key) {
		return yml.get(key) instanceof Map ? (Map<?, ?>) yml.get(key) : Collections.emptyMap();
	}
}
