package net.milkbowl.vault.chat;

import org.bukkit.World;
import org.bukkit.entity.Player;

/** Stand-in for Vault's chat service: chat prefixes and suffixes of players and their groups. */
public abstract class Chat {
	/** The player's first group, or null when they are in none. */
	public abstract String getPrimaryGroup(Player player);

	public abstract String[] getPlayerGroups(Player player);

	public abstract String getGroupPrefix(World world, String group);

	public abstract String getGroupSuffix(World world, String group);

	public abstract String getPlayerPrefix(Player player);

	public abstract String getPlayerSuffix(Player player);

	public abstract void setPlayerPrefix(Player player, String prefix);

	public abstract void setPlayerSuffix(Player player, String suffix);
}
