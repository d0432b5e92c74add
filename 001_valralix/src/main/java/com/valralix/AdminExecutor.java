/*
 * Handles the /aclan admin command by branching on the first argument to print help, reload the
 * config and settings, set or clear per-player mute flags, teleport between players, claim or
 * release the chunk the sender stands in, and toggle claiming per world. Mute state lives in the
 * plugin config under players.<lowercase name>.mute, and world toggles live in the plugin settings
 * under worlds.<world name>. Claim subcommands call DataStore.isChunkClaimed and then read the
 * shared static DataStore.Claimed flag, so that call must come before the flag is read.
 */
package com.valralix;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminExecutor implements CommandExecutor {
	/**
	 * Plugin whose config and settings the subcommands read and write.
	 */
	private ClanWars plugin;

	public AdminExecutor(ClanWars p) {
		plugin = p;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Any other command name returns false, but an unrecognised aclan subcommand reaches the
		// final return true, so Bukkit shows no usage text for it.
		if (cmd.getName().equalsIgnoreCase("aclan")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD + "Please use /AClan help");
				return true;
			} else if (args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(ChatColor.GOLD + "/AClan reload"
						+ ChatColor.WHITE + " reloads the config file.");
				sender.sendMessage(ChatColor.GOLD + "/AClan mute"
						+ ChatColor.WHITE + " mutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan unmute"
						+ ChatColor.WHITE + " unmutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan version"
						+ ChatColor.WHITE + " gives plugin version.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tp [player]"
						+ ChatColor.WHITE + " teleports user to player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tphere [player]"
						+ ChatColor.WHITE + " teleports player to user.");
				sender.sendMessage(ChatColor.GOLD + "/AClan worldtoggle"
						+ ChatColor.WHITE + " toggles clan claiming in the world.");
				return true;
			} else if (args[0].equalsIgnoreCase("reload")) {
				// The config file is reread first, then the plugin's separate settings are
				// reloaded through reloadSettings.
				plugin.reloadConfig();
				plugin.reloadSettings();
				sender.sendMessage("Config reloaded.");
				return true;
			} else if (args[0].equalsIgnoreCase("version")) {
				sender.sendMessage("You are running ClanWars v6.7.");
				return true;
			} else if (args[0].equalsIgnoreCase("unclaim")) {
				// The sender is cast to Player and looked up again by name to find the chunk they
				// stand in.
				String stringPlayer = ((Player) sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Chunk claimChunk = player.getLocation().getChunk();
				try {
					// Loads the stored data for this chunk before the claim check; a read failure
					// is only printed, and the check still runs.
					DataStore.getChunkDataFromStorage(claimChunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The result is not returned but left in the static DataStore.Claimed flag, which
				// the next line reads.
				DataStore.isChunkClaimed(claimChunk);
				if (DataStore.Claimed == false) {
					sender.sendMessage(ChatColor.RED
							+ "This area has not been claimed.");
					return true;
				} else {
					DataStore.unclaim(claimChunk);
					sender.sendMessage("Area is now unclaimed.");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("mute")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan mute [player]");
					return true;
				}

				// Config keys use the lowercased name, so "Steve" and "steve" share one mute
				// entry.
				String lowerPlayer = args[1].toLowerCase();

				// A missing entry means the player was never muted, so the entry is created as
				// true.
				if (plugin.getConfig().get(
						"players." + lowerPlayer + ".mute") == null) {
					plugin.getConfig().set(
							"players." + lowerPlayer + ".mute", true);
					sender.sendMessage(ChatColor.AQUA
							+ "Player is now muted.");
					return true;
				} else if (plugin.getConfig().getBoolean(
						"players." + lowerPlayer + ".mute", true)) {
					// Because the lookup above passes a default of true, an existing value that is
					// not a boolean also counts as muted, so only an explicit false reaches the
					// last branch.
					sender.sendMessage(ChatColor.RED + "Player is already muted.");
					return true;
				} else {
					plugin.getConfig().set(
							"players." + lowerPlayer + ".mute", true);
					sender.sendMessage(ChatColor.AQUA
							+ "Player is now muted.");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("unmute")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan unmute [player]");
					return true;
				}

				String lowerPlayer = args[1].toLowerCase();
				// getBoolean without a default yields false for a missing entry, so a never-muted
				// player gets "Player is not muted."; the second condition is the exact negation
				// of the first, so one of the two branches always runs.
				if (plugin.getConfig().getBoolean(
						"players." + lowerPlayer + ".mute")) {
					plugin.getConfig().set(
							"players." + lowerPlayer + ".mute", false);
					sender.sendMessage(ChatColor.AQUA + "Player is unmuted.");
					return true;
				} else if (!plugin.getConfig().getBoolean(
						"players." + lowerPlayer + ".mute")) {
					sender.sendMessage(ChatColor.RED + "Player is not muted.");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("tp")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan tp [player]");
					return true;
				}

				// getPlayerExact needs the full name, so an offline or misspelled name gets the
				// not-online message.
				Player player = Bukkit.getPlayerExact(args[1]);
				if (player == null) {
					sender.sendMessage("Player is not online");
					return true;
				} else {
					// The target's location is read first, then the sender is moved to it.
					Location tpLocation = player.getLocation();
					String stringPlayer = ((Player) sender).getName();
					Player senderPlayer = Bukkit.getPlayer(stringPlayer);
					senderPlayer.teleport(tpLocation);
					return true;
				}
			} else if (args[0].equalsIgnoreCase("tphere")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan tphere [player]");
					return true;
				}

				Player player = Bukkit.getPlayerExact(args[1]);
				if (player == null) {
					sender.sendMessage("Player is not online");
					return true;
				} else {
					String stringPlayer = ((Player) sender).getName();
					Player senderPlayer = Bukkit.getPlayer(stringPlayer);
					// This is the reverse of tp: the named player is moved to the sender's current
					// location.
					Location tpLocation = senderPlayer.getLocation();
					player.teleport(tpLocation);
					return true;
				}
			} else if (args[0].equalsIgnoreCase("safezone")) {
				String stringPlayer = ((Player) sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Chunk claimChunk = player.getLocation().getChunk();
				// Only an unclaimed chunk can become a safezone, and "safezone" is written for all
				// three string arguments of writeChunkOwnerData.
				DataStore.isChunkClaimed(claimChunk);
				if (DataStore.Claimed == true) {
					sender.sendMessage(ChatColor.RED + "This land is claimed.");
					return true;
				} else {
					try {
						DataStore.writeChunkOwnerData(claimChunk, "safezone",
								"safezone", "safezone");
					} catch (IOException e) {
						e.printStackTrace();
					}
					sender.sendMessage(ChatColor.AQUA
							+ "You have claimed this land as safe.");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("warzone")) {
				String stringPlayer = ((Player) sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Chunk claimChunk = player.getLocation().getChunk();

				// The owner, chunk coordinates and world name are put in static ClanWars fields
				// before writeChunkToStorage is called with the chunk.
				ClanWars.chunkOwner = "warzone";
				ClanWars.chunkX = claimChunk.getX();
				ClanWars.chunkZ = claimChunk.getZ();
				ClanWars.chunkWorld = claimChunk.getWorld().getName();
				// The claim check runs before the write, so the message below reports whether the
				// chunk was claimed beforehand; a claimed chunk is overwritten as a warzone rather
				// than refused.
				DataStore.isChunkClaimed(claimChunk);
				DataStore.writeChunkToStorage(claimChunk);
				if (DataStore.Claimed == true) {
					sender.sendMessage("You claimed land from a faction.");
					return true;
				} else {
					sender.sendMessage("You have claimed this land as a warzone");
					return true;
				}

			} else if (args[0].equalsIgnoreCase("worldtoggle")) {
				String stringPlayer = ((Player) sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				String world = player.getWorld().getName();
				// A missing or false entry becomes true and a true entry becomes false, and each
				// change is saved at once through saveSettings; for example, a world with no entry
				// goes to true, then false on the next call, then true again.
				if(plugin.getSettings().get("worlds." + world) == null) {
					plugin.getSettings().set("worlds." + world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
				} else if(plugin.getSettings().getBoolean("worlds." + world) == false) {
					plugin.getSettings().set("worlds." + world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
				}
				else if(plugin.getSettings().getBoolean("worlds." + world)) {
					plugin.getSettings().set("worlds." + world, false);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now disabled in this world.");
					return true;
				}
				return false;
			}
			return true;
		}
		return false;
	}
}
