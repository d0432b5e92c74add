package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for the event of a player logging in, before they are online. */
public class PlayerLoginEvent extends PlayerEvent {
	public PlayerLoginEvent(Player player) {
		super(player);
	}
}
