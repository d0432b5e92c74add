package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player has joined the server. */
public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
