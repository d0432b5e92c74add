package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for a player's command line (with its slash), seen before the command runs. */
public class PlayerCommandPreprocessEvent extends PlayerEvent {
	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
