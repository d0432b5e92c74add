/*
 * Lets players pay to move up a ladder of permission groups through the Vault economy and
 * permission services. onEnable looks up both services into static fields that onCommand later
 * uses. The rankup or rup command reads a config string list of "rank:price" entries, from the key
 * "default" or the key named by its first argument. It charges the price of the first entry whose
 * group holds the player, then moves them into the group named by the next entry.
 */
package com.valralix;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CostlyRanks extends JavaPlugin implements Listener {

	/**
	 * detect, rank and price are reset before each config entry is parsed, so they hold only the
	 * entry being checked.
	 */
	public static String Ranks = "";
	public static Permission perms = null;
	public static Boolean detect = false;
	public static String rank = "";
	public static String price = "";
	public static Economy econ = null;
	public static String NextRank = "";

	@Override
	public void onEnable() {
		// When Vault or its economy provider is missing, the plugin disables itself and returns
		// before permissions and config are set up.
		if (!setupEconomy()) {
			System.out
					.println("[%s] - Disabled due to no Vault dependency found!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		setupPermissions();

		this.getConfig();
		// Writes the bundled config.yml to the data folder only when no file exists there.
		saveDefaultConfig();
	}

	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> rsp = getServer()
				.getServicesManager().getRegistration(Permission.class);
		perms = rsp.getProvider();
		return (perms != null);
	}

	/**
	 * Reports success only if the Vault plugin is loaded, an Economy service is registered and it
	 * has a provider.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		return (econ != null);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Commands from the console or other non-player senders are refused.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
			return true;
		}
		String sPlayer = sender.getName(); // get sender's name
		Player player = Bukkit.getPlayerExact(sPlayer); // gets the sender's
														// player
		if (cmd.getName().equalsIgnoreCase("rankup")
				|| cmd.getName().equalsIgnoreCase("rup")) { // if command is
															// right or its
															// alias
			if (args.length == 0) {
				List<String> defaultGroup = this.getConfig().getStringList(
						"default");
				Integer size = defaultGroup.size();

				for (int i = 0; i < size; i++) {
					String groupRaw = defaultGroup.get(i);
					detect = false;
					rank = "";
					price = "";

					// entries are "rank:price"
					for (int m = 0; m < groupRaw.length() ; m++) {
						char g = groupRaw.charAt(m);
						if (detect == false) {
							if (g == ':') {
								detect = true;
							} else {
								rank = rank + g;
							}
						} else {
							price = price + g;
						}
					}

					// Entries are checked in list order, and the first group that holds the player
					// decides the result.
					if (perms.playerInGroup(player, rank)) {
						// An entry with no price marks the top of the ladder, so nothing is
						// charged.
						if (price.equals("")) {
							sender.sendMessage(ChatColor.RED
									+ "You have reached the end of this group.");
							return true;
						}
						Double dPrice = Double.parseDouble(price);
						EconomyResponse r = econ.withdrawPlayer(
								player.getName(), dPrice);
						// On success, r.amount is the sum taken and r.balance is what the player
						// has left.
						if (r.transactionSuccess()) {
							sender.sendMessage(String.format(ChatColor.DARK_GREEN + "You have spent %s and now have %s",
									econ.format(r.amount), econ.format(r.balance)));

							String nextGroupRaw = defaultGroup.get(i + 1);
							NextRank = "";
							for (int k = 0; k < nextGroupRaw.length(); k++) {
								char g = nextGroupRaw.charAt(k);
								// If the next entry has a colon, only the text before it becomes
								// the new group: "vip:500" gives "vip". The player is added to it
								// before being removed from the current group.
								if (nextGroupRaw.contains(":")) {
									if (g == ':') {
										perms.playerAddGroup(player,
												NextRank);
										perms.playerRemoveGroup(player,
												rank);
										player.sendMessage(ChatColor.AQUA + "You have ranked up!");
										return true;
									}
								}
								NextRank = NextRank + g;
							}
							// When the next entry has no colon, the whole entry is the group name.
							// Here the old group is removed before the new one is added.
							perms.playerRemoveGroup(player, rank);
							perms.playerAddGroup(player,
									NextRank);
							player.sendMessage(ChatColor.AQUA + "You have ranked up!");
							return true;
						} else {
							sender.sendMessage(ChatColor.RED
									+ "Your next rank costs " + price + ".");
							return true;
						}
					}
				}
				// Reached only when no entry's group holds the player.
				sender.sendMessage(ChatColor.RED
						+ "You are not in this group.");
				return true;
			}

			// The first argument is used as a config key holding a ladder in the same "rank:price"
			// form; any later arguments are ignored.
			String group = args[0];
			if (this.getConfig().getStringList(group) == null) {
				sender.sendMessage(ChatColor.RED + "This group does not exist.");
				return true;
			}
			List<String> newGroup = this.getConfig().getStringList(group);
			Integer size = newGroup.size();
			for (int i = 0 ; i < size ; i++) {
				String groupRaw = newGroup.get(i);
				detect = false;
				rank = "";
				price = "";
				
				for (int m = 0; m < groupRaw.length(); m++) {
					char g = groupRaw.charAt(m);
					if (detect == false) {
						if (g == ':') {
							detect = true;
						} else {
							rank = rank + g;
						}
					} else {
						price = price + g;
					}
				}
				
				if (perms.playerInGroup(player, rank)) {
					if (price.equals("")) {
						sender.sendMessage(ChatColor.RED + "You have reached the end of this group.");
						return true;
					}
					Double dPrice = Double.parseDouble(price);
					EconomyResponse r = econ.withdrawPlayer(player.getName(), dPrice);
					if (r.transactionSuccess()) {
						sender.sendMessage(String.format(ChatColor.DARK_GREEN + "You have spent %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
					
						String nextGroupRaw = newGroup.get(i + 1);
						NextRank = "";
						for (int k = 0; k < nextGroupRaw.length(); k++) {
							char g = nextGroupRaw.charAt(k);
							if (nextGroupRaw.contains(":")) {
								if (g == ':') {
									perms.playerAddGroup(player, NextRank);
									perms.playerRemoveGroup(player, rank);
									player.sendMessage(ChatColor.AQUA + "You have ranked up!");
									return true;
								}
							}
							NextRank = NextRank + g;
						}
						perms.playerRemoveGroup(player, rank);
						perms.playerAddGroup(player, NextRank);
						player.sendMessage(ChatColor.AQUA + "You have ranked up!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Your next rank costs " + price + ".");
						return true;
					}
				}
			}
			sender.sendMessage(ChatColor.RED + "You are not in this group or it does not exist.");
			return true;
		} else {
			// Returning false for other commands lets Bukkit show the command's usage message.
			return false;
		}
	}
}
