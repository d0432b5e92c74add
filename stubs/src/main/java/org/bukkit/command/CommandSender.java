package org.bukkit.command;

/** Stand-in for whoever sends a command: here always a player. */
public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
