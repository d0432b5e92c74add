/*
 * Handles the /aclan admin command by dispatching on its first argument to one of several
 * subcommands, each of which replies to the sender and returns true. Mute flags live in the plugin
 * config under players.<lowercase name>.mute, and per-world claiming flags live in the plugin's
 * settings under worlds.<world>. The chunk subcommands act on the chunk the sending player stands
 * in. They first copy that chunk's coordinates, and for safezone and warzone an owner tag, into
 * static fields on ClanWars, because DataStore's write and unclaim methods read those fields
 * rather than their chunk argument.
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

public class AdminExecutor implements CommandExecutor{

	/**
	 * Plugin instance that gives access to the config, the settings store and the reload and save
	 * calls used by the subcommands.
	 */
	private ClanWars plugin;
	public AdminExecutor(ClanWars plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Returns false only when the command is not aclan or from the final fallback of worldtoggle.
	 * An unknown first argument still returns true, so Bukkit shows no usage text for it.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("aclan")){
			// Without this guard args[0] would not exist, so it must stay ahead of every
			// subcommand check.
			if(args.length == 0){
				sender.sendMessage(ChatColor.GOLD + "Please use /AClan help");
				return true;
			}
			if(args[0].equalsIgnoreCase("help")){
				sender.sendMessage(ChatColor.GOLD + "/AClan reload" + ChatColor.WHITE + " reloads the config file.");
				sender.sendMessage(ChatColor.GOLD + "/AClan mute" + ChatColor.WHITE + " mutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan unmute" + ChatColor.WHITE + " unmutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan version" + ChatColor.WHITE + " gives plugin version.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tp [player]" + ChatColor.WHITE + " teleports user to player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tphere [player]" + ChatColor.WHITE + " teleports player to user.");
				sender.sendMessage(ChatColor.GOLD + "/AClan worldtoggle" + ChatColor.WHITE + " toggles clan claiming in the world.");
				return true;
			}
			if(args[0].equalsIgnoreCase("reload")){
				// reloadConfig re-reads the config file from disk and replaces the in-memory
				// values, including mute flags set below that were not saved. Settings are then
				// reloaded through the plugin.
				plugin.reloadConfig();
				plugin.reloadSettings();
				sender.sendMessage("Config reloaded.");
				return true;
			}
			if(args[0].equalsIgnoreCase("version")){
				sender.sendMessage("You are running ClanWars v4.1.");
				return true;
			}
			if(args[0].equalsIgnoreCase("unclaim")){
				// The sender is cast to Player here and in the tp, tphere, safezone, warzone and
				// worldtoggle branches, so these subcommands expect to be run by a player.
				String stringPlayer = ((Player)sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Location loc = player.getLocation();
				Chunk chunk = loc.getChunk();
				try {
					// Loads the owner line into DataStore.Owner only if the chunk file exists.
					// Read errors are just printed, and the claim check below decides the outcome.
					DataStore.getChunkDataFromStorage(chunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Claimed becomes true exactly when the chunk's file exists, and that file is what
				// unclaim deletes.
				DataStore.isChunkClaimed(chunk);
				if(!DataStore.Claimed){
				sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
				return true;
				}
				// DataStore.unclaim() works on the shared chunk coordinates
				ClanWars.chunkX = chunk.getX();
				ClanWars.chunkZ = chunk.getZ();
				ClanWars.chunkWorld = chunk.getWorld().getName();
				DataStore.unclaim();
				sender.sendMessage("Area is now unclaimed.");
				return true;
			}
			if(args[0].equalsIgnoreCase("mute")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/AClan mute [player]");
					return true;
				}
				String name = args[1];
				String lowerPlayer = name.toLowerCase();
				// A missing key means the player has never been muted or unmuted, so the flag is
				// created as true.
				if(plugin.getConfig().get("players." + lowerPlayer + ".mute") == null){
					plugin.getConfig().set("players." + lowerPlayer + ".mute", true);
					sender.sendMessage("Player is now muted.");
					return true;
				}
				// The key exists at this point, so the default true only applies when the stored
				// value is not a boolean, and such a value is reported as already muted.
				Boolean mute = plugin.getConfig().getBoolean("players." + lowerPlayer + "." + "mute", true);
				if(mute){
					sender.sendMessage("Player is already muted.");
					return true;
				}
				if(!mute){
					plugin.getConfig().set("players." + lowerPlayer + "." + "mute", true);
					sender.sendMessage("Player is now muted.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("unmute")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/AClan unmute [player]");
					return true;
				}
				String name = args[1];
				String lowerPlayer = name.toLowerCase();
				// getBoolean without a default gives false for a missing key, so a player who was
				// never muted is told "not muted".
				Boolean unmute = plugin.getConfig().getBoolean("players." + lowerPlayer + "." + "mute");
				if(unmute){
					plugin.getConfig().set("players." + lowerPlayer + "." + "mute", false);
					sender.sendMessage("Player is unmuted.");
					return true;
				}
				if(!unmute){
					sender.sendMessage("Player is not muted.");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("tp")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/AClan tp [player]");
					return true;
				}
				// getPlayerExact needs the full name of an online player, so a partial name is
				// reported as not online.
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				if(targetPlayer == null){
					sender.sendMessage("Player is not online");
					return true;
				}
				Location tplocation = targetPlayer.getLocation();
				String stringPlayer = ((Player)sender).getName();
				Player senderPlayer = Bukkit.getPlayer(stringPlayer);
				// Moves the sender to the target's current position. tphere below does the
				// reverse.
				senderPlayer.teleport(tplocation);
				return true;
			}
			if(args[0].equalsIgnoreCase("tphere")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/AClan tphere [player]");
					return true;
				}
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				if(targetPlayer == null){
					sender.sendMessage("Player is not online");
					return true;
				}
				String stringPlayer = ((Player)sender).getName();
				Player senderPlayer = Bukkit.getPlayer(stringPlayer);
				Location tplocation = senderPlayer.getLocation();
				targetPlayer.teleport(tplocation);
				return true;
			}
			if (args[0].equalsIgnoreCase("safezone")){
				String stringPlayer = ((Player)sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Location loc = player.getLocation();
				Chunk chunk = loc.getChunk();
				// The owner tag must be set before writeChunkToStorage, which writes whatever
				// ClanWars.chunkOwner holds as the file's only line.
				ClanWars.chunkOwner = "neutral";
				String world = chunk.getWorld().getName();
				ClanWars.chunkX = chunk.getX();
				ClanWars.chunkZ = chunk.getZ();
				ClanWars.chunkWorld = world;
				// The check has to come before the write. Afterwards the file always exists, so
				// Claimed would be true and every call would report taking land from a faction.
				DataStore.isChunkClaimed(chunk);
				DataStore.writeChunkToStorage(chunk);
				if(DataStore.Claimed){
					sender.sendMessage("You claimed land from a faction.");
					return true;
				}else{
					sender.sendMessage("You have claimed this land as Neutral");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("warzone")){
				String stringPlayer = ((Player)sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				Location loc = player.getLocation();
				Chunk chunk = loc.getChunk();
				// Same flow as safezone, with the tag "warzone". Any existing owner file is
				// overwritten.
				ClanWars.chunkOwner = "warzone";
				String world = chunk.getWorld().getName();
				ClanWars.chunkX = chunk.getX();
				ClanWars.chunkZ = chunk.getZ();
				ClanWars.chunkWorld = world;
				DataStore.isChunkClaimed(chunk);
				DataStore.writeChunkToStorage(chunk);
				if(DataStore.Claimed){
					sender.sendMessage("You claimed land from a faction.");
					return true;
				}else{
					sender.sendMessage("You have claimed this land as a warzone");
					return true;
				}
			}
			if(args[0].equalsIgnoreCase("worldtoggle")){
				String stringPlayer = ((Player)sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				org.bukkit.World playerWorld = player.getWorld();
				String world = playerWorld.getName();
				// A world with no entry counts as disabled, so the first toggle enables claiming
				// there.
				if(plugin.getSettings().get("worlds." + world) == null){
					plugin.getSettings().set("worlds." + world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
				}
				// Any value that getBoolean reads as false, including a non-boolean entry, is
				// switched to true. A true entry is switched to false, and each change is saved at
				// once.
				if(!plugin.getSettings().getBoolean("worlds." + world)){
					plugin.getSettings().set("worlds." + world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
				}
				if(plugin.getSettings().getBoolean("worlds." + world)){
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
