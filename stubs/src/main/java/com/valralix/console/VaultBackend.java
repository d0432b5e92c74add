package com.valralix.console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Stand-in for what a Vault plug-in's backends give: balances, permission groups and chat
 * prefixes and suffixes, kept in memory by lower-cased player name. Groups have no prefix or
 * suffix of their own here.
 */
class VaultBackend implements Economy {
	final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	private final Map<String, String> prefixes = new HashMap<String, String>();
	private final Map<String, String> suffixes = new HashMap<String, String>();

	double balance(String name) {
		return balances.getOrDefault(name.toLowerCase(), 0.0);
	}

	@Override
	public EconomyResponse withdrawPlayer(String name, double amount) {
		if (amount > balance(name)) {
			return new EconomyResponse(amount, balance(name), false);
		}
		balances.put(name.toLowerCase(), balance(name) - amount);
		return new EconomyResponse(amount, balance(name), true);
	}

	@Override
	public EconomyResponse depositPlayer(String name, double amount) {
		balances.put(name.toLowerCase(), balance(name) + amount);
		return new EconomyResponse(amount, balance(name), true);
	}

	@Override
	public String format(double amount) {
		return String.format("%.2f", amount);
	}

	List<String> groups(Player player) {
		return groups.computeIfAbsent(player.getName().toLowerCase(), k -> new ArrayList<String>());
	}

	final Permission permission = new Permission() {
		@Override
		public boolean playerInGroup(Player player, String group) {
			return groups(player).contains(group.toLowerCase());
		}

		@Override
		public boolean playerAddGroup(Player player, String group) {
			return !playerInGroup(player, group) && groups(player).add(group.toLowerCase());
		}

		@Override
		public boolean playerRemoveGroup(Player player, String group) {
			return groups(player).remove(group.toLowerCase());
		}
	};

	final Chat chat = new Chat() {
		@Override
		public String getPrimaryGroup(Player player) {
			return groups(player).isEmpty() ? null : groups(player).get(0);
		}

		@Override
		public String[] getPlayerGroups(Player player) {
			return groups(player).toArray(new String[0]);
		}

		// Always gives an empty text, whatever the world and group, where a Vault chat backend
		// gives the prefix set for that group; getGroupSuffix below does the same.
		@Override
		public String getGroupPrefix(World world, String group) {
			return "";
		}

		@Override
		public String getGroupSuffix(World world, String group) {
			return "";
		}

		@Override
		public String getPlayerPrefix(Player player) {
			return prefixes.getOrDefault(player.getName().toLowerCase(), "");
		}

		@Override
		public String getPlayerSuffix(Player player) {
			return suffixes.getOrDefault(player.getName().toLowerCase(), "");
		}

		@Override
		public void setPlayerPrefix(Player player, String prefix) {
			prefixes.put(player.getName().toLowerCase(), prefix);
		}

		@Override
		public void setPlayerSuffix(Player player, String suffix) {
			suffixes.put(player.getName().toLowerCase(), suffix);
		}
	};
}
