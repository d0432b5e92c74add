/*
 * Handles the /aclan admin command by matching the first argument against a fixed set of
 * subcommands, each of which replies and returns on its own. Mute state lives in the plugin config
 * under players.<lower-case name>.mute, while per-world claiming switches live in the separate
 * settings store and are saved as soon as they change. Chunk subcommands act on the chunk the
 * sender stands in and use DataStore through static calls. isChunkClaimed gives no return value;
 * its answer is read afterwards from the static DataStore.Claimed flag, so that call must run
 * before every check of the flag.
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
	private ClanWars plugin;	
	
	public AdminExecutor(ClanWars plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		// Only the aclan command is handled here; any other command name falls through to the
		// final return false.
		if (cmd.getName().equalsIgnoreCase("aclan")) {
						
			// With no arguments args[0] would not exist, so this guard has to run before any
			// subcommand test.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD + "Please use /AClan help");
				return true;
			}
			if (args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(ChatColor.GOLD + "/AClan reload" + ChatColor.WHITE + " reloads the config file.");
				sender.sendMessage(ChatColor.GOLD + "/AClan mute" + ChatColor.WHITE + " mutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan unmute" + ChatColor.WHITE + " unmutes the player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan version" + ChatColor.WHITE + " gives plugin version.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tp [player]" + ChatColor.WHITE + " teleports user to player.");
				sender.sendMessage(ChatColor.GOLD + "/AClan tphere [player]" + ChatColor.WHITE + " teleports player to user.");
				sender.sendMessage(ChatColor.GOLD + "/AClan worldtoggle" + ChatColor.WHITE + " toggles clan claiming in the world.");
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")){
				// The config is reread from disk first, then the plugin's own reloadSettings runs
				// for the separate settings store.
				plugin.reloadConfig();
				plugin.reloadSettings();		
				sender.sendMessage("Config reloaded.");
				return true;
			}
			if (args[0].equalsIgnoreCase("version")){
				sender.sendMessage("You are running ClanWars v6.1.");
				return true;
			}
			if (args[0].equalsIgnoreCase("unclaim")){
				String stringPlayer = ((Player) sender).getName();
		    	Player player = Bukkit.getPlayer(stringPlayer);		    		
		    	Chunk claimChunk = player.getLocation().getChunk();		    	
		    	
		    	try {
					// Loads the stored data for this chunk; an IOException is only printed, and
					// the command still goes on to the claim check.
					DataStore.getChunkDataFromStorage(claimChunk);
				} catch (IOException e) {					
					e.printStackTrace();
				}
		    	
		    	DataStore.isChunkClaimed(claimChunk);
		    	if (!DataStore.Claimed){
		    		sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
		    		return true;
		    	}		    	
		    	
		    	DataStore.unclaim(claimChunk);
		    	sender.sendMessage("Area is now unclaimed.");
		    	return true;
			}
			if (args[0].equalsIgnoreCase("mute")) {
				String stringPlayer = null;
				if (args.length == 1) {
							sender.sendMessage(ChatColor.AQUA + "/AClan mute [player]");
							return true;
				}
			    // The name is lower-cased so that /aclan mute Steve and /aclan mute steve address
			    // the same players.steve.mute entry.
			    stringPlayer = args[1];
				stringPlayer = stringPlayer.toLowerCase();
				// An absent key means the player was never muted, so the flag is created as true.
				if (plugin.getConfig().get("players."+stringPlayer+".mute") == null){
					plugin.getConfig().set("players."+stringPlayer+".mute", true);
					sender.sendMessage(ChatColor.AQUA + "Player is now muted.");
					return true;
				}
				// With a default of true, only a stored false reaches this branch; a stored true
				// falls to the else branch and is reported as already muted.
				if (!plugin.getConfig().getBoolean("players."+stringPlayer+".mute",true)) {
					plugin.getConfig().set("players."+stringPlayer+".mute", true);
					sender.sendMessage(ChatColor.AQUA + "Player is now muted.");
					return true;
				} 
				else if (plugin.getConfig().getBoolean("players."+stringPlayer+".mute",true)) {
					sender.sendMessage(ChatColor.RED + "Player is already muted.");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("unmute")) {
				String stringPlayer = "";
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan unmute [player]");
					return true;
				}
				stringPlayer = args[1];
				stringPlayer = stringPlayer.toLowerCase();	
				// getBoolean without a default yields false when the key is missing, so a player
				// who was never muted is reported as not muted.
				Boolean muted = plugin.getConfig().getBoolean("players."+stringPlayer+".mute");
				if (muted){
					plugin.getConfig().set("players."+stringPlayer+".mute", false);
					sender.sendMessage(ChatColor.AQUA + "Player is unmuted.");
					return true;
				} 
				if (!plugin.getConfig().getBoolean("players."+stringPlayer+".mute")) {
					sender.sendMessage(ChatColor.RED + "Player is not muted.");
					return true;				
				}				
			}
			if (args[0].equalsIgnoreCase("tp")) {
				if (args.length == 1) {
					sender.sendMessage(ChatColor.AQUA + "/AClan tp [player]");
					return true;
				}				
				// getPlayerExact needs the full name, so a partial name is treated the same as an
				// offline player.
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				if (targetPlayer == null) {
					sender.sendMessage("Player is not online");
					return true;
				}				
				Location tpLocation = targetPlayer.getLocation();
				
				// The sender is cast to Player and looked up again by name to get the player who
				// is moved to the target.
				String stringPlayer = ((Player) sender).getName();
	    		Player player = Bukkit.getPlayer(stringPlayer);
				player.teleport(tpLocation);			
				
				return true;
			}
			if (args[0].equalsIgnoreCase("tphere")) {
				if (args.length == 1) {
					sender.sendMessage("/AClan tp [player]");
					return true;
				}				
				// Here the direction is reversed: the named player is moved to the sender's
				// location.
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				if (targetPlayer == null) {
					sender.sendMessage("Player is not online");
					return true;
				}
								
				String stringPlayer = ((Player) sender).getName();
	    		Player player = Bukkit.getPlayer(stringPlayer);	    		
				Location tpLocation = player.getLocation();
				targetPlayer.teleport(tpLocation);				
				
				return true;
			}
			
			if (args[0].equalsIgnoreCase("safezone")) {
				String stringPlayer = ((Player) sender).getName();
		    	Player player = Bukkit.getPlayer(stringPlayer);
		    	Chunk claimChunk = player.getLocation().getChunk();
				// Only unclaimed chunks can become safezones; land that already has an owner must
				// be unclaimed first.
				DataStore.isChunkClaimed(claimChunk);
				if (DataStore.Claimed == true){
					sender.sendMessage(ChatColor.RED + "This land is claimed.");
					return true;
				}
		    	try {
					// Every owner field is written as safezone, which is the value BlockListener
					// compares against to forbid building.
					DataStore.writeChunkOwnerData(claimChunk, "safezone", "safezone", "safezone");					
				} catch (IOException e) {
					e.printStackTrace();
				}				
					
					sender.sendMessage(ChatColor.AQUA + "You have claimed this land as safe.");
					return true;					
				
			}
			if (args[0].equalsIgnoreCase("warzone")) {
				String stringPlayer = ((Player) sender).getName();
		    	Player player = Bukkit.getPlayer(stringPlayer);
		    	Chunk claimChunk = player.getLocation().getChunk();		    	
		    	String chunkOwner="";
		    	chunkOwner = "warzone";				
				// The owner, coordinates and world reach DataStore through static fields on
				// ClanWars rather than as arguments, so they must all be set before
				// writeChunkToStorage runs.
				ClanWars.chunkOwner = chunkOwner;
				Integer chunkX = claimChunk.getX();
				Integer chunkZ = claimChunk.getZ();
				String chunkWorld = claimChunk.getWorld().getName();				
				ClanWars.chunkX = chunkX;
				ClanWars.chunkZ = chunkZ;
				ClanWars.chunkWorld = chunkWorld;
								
				// The claim check runs before the write, so Claimed tells whether the chunk had an
				// owner before it was overwritten; in both cases the chunk is now stored as a
				// warzone.
				DataStore.isChunkClaimed(claimChunk);
				DataStore.writeChunkToStorage(claimChunk);
				
				if (DataStore.Claimed == true){					
					sender.sendMessage("You claimed land from a faction.");
					return true;
				} else {				
					sender.sendMessage("You have claimed this land as a warzone");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("worldtoggle")) {
				String stringPlayer = ((Player) sender).getName();
				Player player = Bukkit.getPlayer(stringPlayer);
				String world = player.getWorld().getName();
				
				// The switch cycles absent to true, false to true and true to false, saving the
				// settings after each change; a world never toggled before becomes enabled on
				// first use.
				if (plugin.getSettings().get("worlds."+world) == null){
					
					plugin.getSettings().set("worlds."+world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
				} else if(!plugin.getSettings().getBoolean("worlds."+world)){
					
					plugin.getSettings().set("worlds."+world, true);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now enabled in this world.");
					return true;
					
				} else if (plugin.getSettings().getBoolean("worlds."+world)){
					
					plugin.getSettings().set("worlds."+world, false);
					plugin.saveSettings();
					sender.sendMessage("Land Claiming is now disabled in this world.");
					return true;
					
				}
				return false;
			}
			// Unknown subcommands return true, so Bukkit prints no usage text for them.
			return true;
		}
		return false;				
			
	}
	
}
