/*
 * Implements a Bukkit plugin command that lets players allow or remove others who may teleport to
 * them, save a personal block location, and teleport back to it. All state lives in the plugin
 * config, keyed by the lowercased player name, with an "allowed" string list and a "here" location
 * string. The config is loaded when the plugin is enabled and written to disk when it is disabled.
 */
package com.valralix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.plugin.java.JavaPlugin;

public class AuriJump extends JavaPlugin {
	@Override
	public void onEnable() { getConfig(); }
	@Override
	public void onDisable() { saveConfig(); }
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Commands with any other name skip every branch and reach the final return true.
		if(cmd.getName().equalsIgnoreCase("AuriJump")){
			if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
				return true;
			}
			Player player = (Player)sender;
			String sPlayer = player.getName();
			// Config keys use the lowercased name, so "Steve" and "steve" share the path
			// "steve.allowed".
			String lowerPlayer = sPlayer.toLowerCase();
			if(args.length == 0){
				sender.sendMessage(ChatColor.GOLD + "/AuriJump Allow [Player]" + ChatColor.AQUA + " allows a player to jump tp you.");
				sender.sendMessage(ChatColor.GOLD + "/AuriJump Kick [Player]" + ChatColor.AQUA + " denies a player to jump to you.");
				sender.sendMessage(ChatColor.GOLD + "/AuriJump [Player]" + ChatColor.AQUA + " jumps to the player.");
				sender.sendMessage(ChatColor.GOLD + "/AuriJump Here" + ChatColor.AQUA + " sets a personal jump point.");
				sender.sendMessage(ChatColor.GOLD + "/AuriJump There" + ChatColor.AQUA + " jumps to your saved location.");
				return true;
			}
			String control = args[0];
			if(control.equalsIgnoreCase("Allow")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.GOLD + "/AuriJump Allow [Player]");
					return true;
				}
				// A missing list is created with this single entry; otherwise the stored list is
				// extended below.
				if(getConfig().get(lowerPlayer + ".allowed") == null){
					List<String> allowed = new ArrayList<String>();
					allowed.add(args[1].toLowerCase());
					getConfig().set(lowerPlayer + ".allowed", allowed);
					sender.sendMessage(ChatColor.AQUA + args[1] + " is now allowed to jump to you.");
					return true;
				}
				else{
					List<String> allowed = getConfig().getStringList(lowerPlayer + ".allowed");
					// Names are not checked for duplicates, so allowing the same player twice
					// stores two entries.
					allowed.add(args[1].toLowerCase());
					getConfig().set(lowerPlayer + ".allowed", allowed);
					sender.sendMessage(ChatColor.AQUA + args[1] + " is now allowed to jump to you.");
					return true;
				}
			}
			else if(control.equalsIgnoreCase("Kick")){
				if(args.length == 1){
					sender.sendMessage(ChatColor.GOLD + "/AuriJump Kick [Player]");
					return true;
				}
				if(getConfig().get(lowerPlayer + ".allowed") == null){
					sender.sendMessage(ChatColor.RED + "Player is not allowed to jump tp you.");
					return true;
				}
				else{
					// This reads the sender's own list, so a player can only remove names they
					// have allowed themselves.
					List<String> allowed = getConfig().getStringList(lowerPlayer + ".allowed");
					if(allowed.contains(args[1].toLowerCase())){
						// Removes every matching entry, as the name may have been allowed twice.
						allowed.removeAll(Collections.singleton(args[1].toLowerCase()));
						getConfig().set(lowerPlayer + ".allowed", allowed);
						sender.sendMessage(ChatColor.AQUA + "Player is no longer allowed to jump to you.");
						Player kickedPlayer = Bukkit.getPlayer(args[1]);
						// The kicked player may be offline
						if(kickedPlayer != null){
							kickedPlayer.sendMessage(ChatColor.AQUA + "You are no longer allowed to jump to " + sPlayer + ".");
						}
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "Player is not allowed to jump tp you.");
						return true;
					}
				}
			}
			else if(control.equalsIgnoreCase("Here")){
				Location here = player.getLocation();
				Integer x = here.getBlockX();
				Integer y = here.getBlockY();
				Integer z = here.getBlockZ();
				String world = here.getWorld().getName();
				// Only block coordinates are kept, so fractions, yaw and pitch are lost; standing
				// at 10.7, 64.0, -4.2 in "world" stores "10,64,-5,world".
				String sLocation = x + "," + y + "," + z + "," + world;
				getConfig().set(lowerPlayer + ".here", sLocation);
				sender.sendMessage(ChatColor.AQUA + "Location is now set.");
				return true;
			}
			else if(control.equalsIgnoreCase("There")){
				if(getConfig().get(lowerPlayer + ".here") == null){
					sender.sendMessage(ChatColor.RED + "You have not set a location.");
					return true;
				}
				else{
					String sLocation = getConfig().getString(lowerPlayer + ".here");
					// Splitting the stored string gives x, y, z and the world name back in the
					// order they were written.
					String[] parts = sLocation.split(",");
					Integer x = Integer.parseInt(parts[0]);
					Integer y = Integer.parseInt(parts[1]);
					Integer z = Integer.parseInt(parts[2]);
					World world = Bukkit.getServer().getWorld(parts[3]);
					// The rebuilt location uses the block corner, so the example above teleports
					// to exactly 10, 64, -5.
					Location location = new Location(world,x,y,z);
					player.teleport(location);
					return true;
				}
			}
			else{
				// Any first argument other than Allow, Kick, Here or There is treated as the name
				// of an online player to jump to.
				if(Bukkit.getPlayerExact(control) == null){
					sender.sendMessage(ChatColor.RED + "Player is not online.");
					return true;
				}
				else{
					Player target = Bukkit.getPlayerExact(control);
					String sTarget = control.toLowerCase();
					// The check uses the target's list and the jumper's lowercased name, which
					// matches how Allow stores entries. A target who never used Allow has an empty
					// list, so every jump to them is refused.
					List<String> allowed = getConfig().getStringList(sTarget + ".allowed");
					if(allowed.contains(lowerPlayer)){
						player.teleport(target);
						sender.sendMessage(ChatColor.AQUA + "You have teleported to " + target.getName() + ".");
						target.sendMessage(ChatColor.AQUA + sPlayer + " has teleported to you.");
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "The player has not allowed you to jump to them.");
						return true;
					}
				}
			}
		}
		// Returning true for every command stops Bukkit from printing the command's usage text.
		return true;
	}
}
