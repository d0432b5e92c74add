package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** Stand-in for Vault's permission service: the groups a player is in. */
public abstract class Permission {
	public abstract boolean playerInGroup(Player player, String group);

	public abstract boolean playerAddGroup(Player player, String group);

	public abstract boolean playerRemoveGroup(Player player, String group);
}
