package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for a player's chat message, sent to everyone unless cancelled. */
public class PlayerChatEvent extends PlayerEvent {
	private final String message;

	public PlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
