/*
 * Handles the /aclan admin command by matching the first argument against a series of independent
 * subcommand branches, each of which replies and returns. The chunk subcommands (unclaim,
 * safezone, warzone) act on the chunk the sender stands in through DataStore's static methods, and
 * read the claim result from the static DataStore.Claimed field after calling isChunkClaimed. Mute
 * state lives in the plugin config under players.<lowercased name>.mute, per-world claiming lives
 * in the plugin's settings file, and the two bypass toggles live in ClanWars' static maps keyed by
 * Player.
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

/**
 * Returns false only when the command name is not aclan, or when worldtoggle, chatbypass or bypass
 * fall past their checks; a false result makes Bukkit show the command's usage text.
 */
public class AdminExecutor implements CommandExecutor{

	/**
	 * Source of the config, the settings file and the reload and save calls used below.
	 */
	private ClanWars plugin;
	
	public AdminExecutor(ClanWars p) {
		plugin = p;
	}
		
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		//Admin Commands
		if(cmd.getName().equalsIgnoreCase("aclan")){
			// With no subcommand, every args[0] test below would throw, so this returns early with
			// a hint.
			if(args.length == 0) {
				sender.sendMessage(ChatColor.GOLD + "Please use /AClan help");
				return true;
			}
			
			if(args[0].equalsIgnoreCase("help")) {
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
				// The config is reread from disk first, so reloadSettings then runs against the
				// fresh values.
				plugin.reloadConfig();
				plugin.reloadSettings();
				sender.sendMessage("Config reloaded.");
				return true;
			}
			
			if(args[0].equalsIgnoreCase("version")){
				sender.sendMessage("You are running ClanWars v6.8.");
				return true;
			}
			
			if(args[0].equalsIgnoreCase("unclaim")){
				String stringPlayer = ((Player) sender).getName();
		        Player player = Bukkit.getPlayer(stringPlayer);
			    Chunk claimChunk = player.getLocation().getChunk();
			    // An IOException is only printed, and the claim check below still runs on whatever
			    // DataStore holds.
			    try {
					DataStore.getChunkDataFromStorage(claimChunk);
				} 
			    catch (IOException e) {
					e.printStackTrace();
				}
			    // The return value is ignored; the branch relies on the call refreshing
			    // DataStore.Claimed, so it must come before the test.
			    DataStore.isChunkClaimed(claimChunk);
		        if(!DataStore.Claimed){
		        	sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
		            return true;
		        }
		        DataStore.unclaim(claimChunk);
			    sender.sendMessage("Area is now unclaimed.");
			    return true;
			}
			
			if(args[0].equalsIgnoreCase("mute")){
				if(args.length == 1) {
	    			sender.sendMessage(ChatColor.AQUA + "/AClan mute [player]");
	    			return true;
	    		}
	    		
	    		
	    		
	    		String player = args[1].toLowerCase();
	    		// Three cases: a missing key mutes, a true value reports "already muted", and a
	    		// false value mutes again. For example, /aclan mute Steve with no entry writes
	    		// players.steve.mute = true.
	    		if(plugin.getConfig().get("players." + player + ".mute") == null) {
	    			plugin.getConfig().set("players." + player + ".mute", true);
	    			sender.sendMessage(ChatColor.AQUA + "Player is now muted.");
	    			return true;
	    		}
	    		else if(plugin.getConfig().getBoolean("players." + player + ".mute", true)) {
	    			sender.sendMessage(ChatColor.RED + "Player is already muted.");
	    			return true;
	    		}
	    		else {
	    			plugin.getConfig().set("players." + player + ".mute", true);
	    			sender.sendMessage(ChatColor.AQUA + "Player is now muted.");
	    			return true;
	    		}
			}
			
			if(args[0].equalsIgnoreCase("unmute")){
				if(args.length == 1) {
	    			sender.sendMessage(ChatColor.AQUA + "/AClan unmute [player]");
	    			return true;
	    		}		
	    		String player = args[1].toLowerCase();
	    		// Without a default, getBoolean reads a missing key as false, so a player with no
	    		// entry reports "Player is not muted".
	    		if(!plugin.getConfig().getBoolean("players." + player + ".mute")) {
		    		sender.sendMessage(ChatColor.RED + "Player is not muted.");
		    		return true;
	    		}
	    		else if(plugin.getConfig().getBoolean("players." + player + ".mute")) {
		    		plugin.getConfig().set("players." + player + ".mute", false);
		    		sender.sendMessage(ChatColor.AQUA + "Player is unmuted.");
		    		return true;
	    		}
			}
			
			if(args[0].equalsIgnoreCase("tp")){
				if(args.length == 1) {
	    			sender.sendMessage(ChatColor.AQUA + "/AClan tp [player]");
	    			return true;
	    		}
				// getPlayerExact needs the whole name, ignoring case, and finds only online
				// players, so partial names reach the "not online" reply.
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
	    		if(targetPlayer == null) {
	    			sender.sendMessage("Player is not online");
	    			return true;
	    		}
	    		Location tpLocation = targetPlayer.getLocation();
	    		String stringPlayer = ((Player) sender).getName();
	    		Player senderPlayer = Bukkit.getPlayer(stringPlayer);
	    		// The sender moves to the target's position as it was when the command ran.
	    		senderPlayer.teleport(tpLocation);
	    		return true;
			}
			
			if(args[0].equalsIgnoreCase("tphere")){
				if(args.length == 1) {
	    			sender.sendMessage(ChatColor.AQUA + "/AClan tphere [player]");
	    			return true;
	    		}
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
	    		if(targetPlayer == null) {
	    			sender.sendMessage("Player is not online");
	    			return true;
	    		}
	    		String stringPlayer = ((Player) sender).getName();
	    		Player senderPlayer = Bukkit.getPlayer(stringPlayer);
	    		Location tpLocation = senderPlayer.getLocation();
	    		// The target is moved to the sender's current position.
	    		targetPlayer.teleport(tpLocation);
	    		return true;
			}
		
			if(args[0].equalsIgnoreCase("safezone")){
		    	String stringPlayer = ((Player) sender).getName();
				
		        Player player = Bukkit.getPlayer(stringPlayer);
				
		        Chunk claimChunk = player.getLocation().getChunk();
		     
		        // Claimed land is refused. Otherwise every owner field is written as "safezone",
		        // the value BlockListener tests against the chunk owner.
		        DataStore.isChunkClaimed(claimChunk);
		        if(DataStore.Claimed){
		        	sender.sendMessage(ChatColor.RED + "This land is claimed.");
		            return true;
		        }
		        try {
					DataStore.writeChunkOwnerData(claimChunk, "safezone", "safezone", "safezone");
				} 
		        catch (IOException e) {
					// A failed write is only printed, and the success message is still sent.
					e.printStackTrace();
				}
		        sender.sendMessage(ChatColor.AQUA + "You have claimed this land as safe.");
		      	return true;
		    }
		
	    	if(args[0].equalsIgnoreCase("warzone")){
		    	String stringPlayer = ((Player) sender).getName();
		        Player player = Bukkit.getPlayer(stringPlayer);
		    
		        Chunk claimChunk = player.getLocation().getChunk();
		        
		        // These statics are set before writeChunkToStorage, which is given only the chunk,
		        // so they are in place when the write runs.
		        ClanWars.chunkOwner = "warzone";
		        
				ClanWars.chunkX = claimChunk.getX();
				ClanWars.chunkZ = claimChunk.getZ();
				ClanWars.chunkWorld = claimChunk.getWorld().getName();
				
		        DataStore.isChunkClaimed(claimChunk);
		        DataStore.writeChunkToStorage(claimChunk);
		        // Claimed was read before the write, so this branch reports whether the chunk had
		        // an owner before it was overwritten as warzone.
		        if(DataStore.Claimed){
		        	sender.sendMessage("You claimed land from a faction.");
		            return true;
		        }
		        sender.sendMessage("You have claimed this land as a warzone");
		        return true;
		    }
		
	    if(args[0].equalsIgnoreCase("worldtoggle")){
	    	String stringPlayer = ((Player) sender).getName();
	        Player player = Bukkit.getPlayer(stringPlayer);
	        
	        String world = player.getWorld().getName();
	        // The toggle moves from missing to true, false to true, and true to false. Each change
	        // is saved at once.
	        if(plugin.getSettings().get("worlds." + world) == null){
	        	plugin.getSettings().set("worlds." + world, true);
	        	plugin.saveSettings();
	        	sender.sendMessage("Land Claiming is now enabled in this world.");
	        	return true;
	        }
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
	    
	    if(args[0].equalsIgnoreCase("chatbypass")){
	    	String stringPlayer = ((Player) sender).getName();
	    	
	    	Player pPlayer = Bukkit.getPlayerExact(stringPlayer);
	    	
	    	// Without the permission, the handler returns false and Bukkit shows the usage text
	    	// instead of a message.
	    	if(!pPlayer.hasPermission("clanwars.aclan.chatbypass")) { return false; }
	    	// The map is keyed by the Player object. The toggle moves from absent to true, false
	    	// to true, and true to false, and the null test comes first because unboxing an absent
	    	// entry would throw.
	    	if(ClanWars.ChatBypass.get(pPlayer) == null){ 
	    		ClanWars.ChatBypass.put(pPlayer, true);
	    		pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing chat.");
	    		return true;
	    	}
	        if(!ClanWars.ChatBypass.get(pPlayer)){ 
	        	ClanWars.ChatBypass.put(pPlayer, true);
	        	pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing chat.");
	        	return true;
	        }
	        if(ClanWars.ChatBypass.get(pPlayer)){
	        	ClanWars.ChatBypass.put(pPlayer, false);
	        	pPlayer.sendMessage(ChatColor.AQUA + "You are no longer bypassing chat.");
		       	return true;
		    }
	    }
	    
	    // BlockListener reads this flag in safezones and in other clans' claims. It is separate
	    // from the clanwars.aclan.bypass permission, which the block-break handler honours on its
	    // own.
	    if(args[0].equalsIgnoreCase("bypass")){
	    	String stringPlayer = ((Player) sender).getName();
	    	
	    	Player pPlayer = Bukkit.getPlayerExact(stringPlayer);
	    	
	    	if(!pPlayer.hasPermission("clanwars.aclan.bypass")) { return false; }
	    	if(ClanWars.Bypass.get(pPlayer) == null) { 
	    		ClanWars.Bypass.put(pPlayer, true);
	    		pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing.");
	    		return true;	    		
	    	}
	    	if(!ClanWars.Bypass.get(pPlayer)) {
	    		ClanWars.Bypass.put(pPlayer, true);
	    		pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing.");
	    		return true;	    		
	    	}
	        if(ClanWars.Bypass.get(pPlayer)) {
	        	ClanWars.Bypass.put(pPlayer, false);
	        	pPlayer.sendMessage(ChatColor.AQUA + "You are no longer bypassing.");
		       	return true;
	    	}
	    }
	    
	    // Any unrecognised subcommand, and an unmute that matches neither branch, ends here with
	    // no reply.
	    return true;
    }
		return false;
	}
}
