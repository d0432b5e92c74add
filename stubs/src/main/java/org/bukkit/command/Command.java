package org.bukkit.command;

/** Stand-in for a command, known by its name in plugin.yml. */
public abstract class Command {
	private final String name;

	protected Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
