package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a command a plug-in declares in plugin.yml, with its aliases and usage. It runs
 * the executor set with setExecutor, else the plug-in's onCommand, and a false return sends the
 * usage to the sender.
 */
public class PluginCommand extends Command {
	private final JavaPlugin plugin;
	private final List<String> aliases = new ArrayList<String>();
	private final String usage;
	private CommandExecutor executor;

	/** yml is the command's entry in plugin.yml, or null when it has none. */
	public PluginCommand(String name, Map<?, ?> yml, JavaPlugin plugin) {
		super(name);
		this.plugin = plugin;
		if (yml != null && yml.get("aliases") instanceof List) {
			for (Object alias : (List<?>) yml.get("aliases")) {
				aliases.add(alias.toString());
			}
		}
		usage = yml != null && yml.get("usage") != null ? yml.get("usage").toString() : "/<command>";
	}

	public boolean isCalled(String label) {
		if (getName().equalsIgnoreCase(label)) {
			return true;
		}
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(label)) {
				return true;
			}
		}
		return false;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean handled = (executor != null ? executor : plugin).onCommand(sender, this, label, args);
		if (!handled) {
			for (String line : usage.replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
		return handled;
	}
}
