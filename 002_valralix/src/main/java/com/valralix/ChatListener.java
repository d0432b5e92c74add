/*
 * Runs on every chat message to drop messages from muted players and to show the sender's clan
 * tag. When the Vault setting is off or no chat provider is present, the tag goes on the display
 * name. Otherwise getTag fills the static hasTag and ClanTag fields, which are read right after it
 * returns. The Location setting then chooses where the tag is placed in the player's prefix or
 * suffix.
 */
package com.valralix;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {
	private ClanWars plugin;
	
	/**
	 * Written by getTag and read by onPlayerChat straight after that call; null until getTag first
	 * runs.
	 */
	public static Boolean hasTag = null;
	public static String ClanTag = "";
	
	public ChatListener(ClanWars plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		
		Player player = event.getPlayer();		
		String lowerPlayer = player.getName().toLowerCase();
		
		plugin.getConfig();
		if (plugin.getConfig().getBoolean("players."+lowerPlayer+".mute")==true){
			event.getPlayer().sendMessage("You are muted and can't speak");
			event.setCancelled(true);
			return;
		}
		
		// Without a Vault chat provider the tag goes on the display name.
		if (!plugin.getSettings().getBoolean("Vault") || plugin.chat == null){			
			
			String clan = plugin.getConfig().getString("players." + lowerPlayer+ ".member");
			
			if (plugin.getConfig().getString("clans."+clan+".tag") == null) {
				return;
			}
			
			String clanTag = plugin.getConfig().getString("clans."+clan+".tag");		
			
			// The display name is rebuilt from the plain name on each message, so tags never pile
			// up; a player Steve in a clan tagged ABC shows as [ABC] Steve.
			player.setDisplayName(ChatColor.WHITE+"["+ChatColor.DARK_GRAY+clanTag+ChatColor.WHITE+"] "+player.getName());				
		}
		
		if (plugin.getSettings().getBoolean("Vault") && plugin.chat != null){
		
			String tagLocation = plugin.getSettings().getString("Location");
			getTag(player);
			
			// hasTag is false both for players in no clan and for clans without a tag.
			if (hasTag == false){
				return;
			}
					
			String Tag = ClanTag;	
						
			// Each placement starts from the group's prefix or suffix, not the player's current
			// one, so setting it on every message never repeats the tag; tag ABC with group prefix
			// [Mod] under beforePrefix gives [ABC] [Mod].
			if (tagLocation.equalsIgnoreCase("beforePrefix")){				
				Tag = ChatColor.WHITE+"["+ChatColor.DARK_GRAY+Tag+ChatColor.WHITE+"] ";
				// A player without a primary group gets the bare tag as the whole prefix.
				if (plugin.chat.getPrimaryGroup(player)==null) {
					plugin.chat.setPlayerPrefix(player, Tag);
					return;
				}				
				String group =  plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String prefix = plugin.chat.getGroupPrefix(world, group);
				prefix = Tag + prefix;
				plugin.chat.setPlayerPrefix(player, prefix);				
				return;				
			}
			
			if (tagLocation.equalsIgnoreCase("afterPrefix")){				
				Tag = ChatColor.WHITE+"["+ChatColor.DARK_GRAY+Tag+ChatColor.WHITE+"] ";
				if (plugin.chat.getPrimaryGroup(player)==null) {
					plugin.chat.setPlayerPrefix(player, Tag);
					return;
				}				
				String group =  plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String prefix = plugin.chat.getGroupPrefix(world, group);
				prefix = prefix + Tag;
				plugin.chat.setPlayerPrefix(player, prefix);				
				return;			
			}
			
			if (tagLocation.equalsIgnoreCase("afterSuffix")){				
				Tag = ChatColor.WHITE+"["+ChatColor.DARK_GRAY+Tag+ChatColor.WHITE+"] ";
				if (plugin.chat.getPrimaryGroup(player)==null) {
					plugin.chat.setPlayerSuffix(player, Tag);
					return;
				}				
				String group =  plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String suffix = plugin.chat.getGroupSuffix(world, group);
				suffix = suffix + Tag;
				plugin.chat.setPlayerSuffix(player, suffix);				
				return;			
			}
			// A Location value matching none of the four names leaves the prefix and suffix
			// untouched.
			if (tagLocation.equalsIgnoreCase("beforeSuffix")){				
				Tag = ChatColor.WHITE+"["+ChatColor.DARK_GRAY+Tag+ChatColor.WHITE+"] ";
				if (plugin.chat.getPrimaryGroup(player)==null) {
					plugin.chat.setPlayerSuffix(player, Tag);
					return;
				}				
				String group =  plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String suffix = plugin.chat.getGroupSuffix(world, group);
				suffix = Tag + suffix;
				plugin.chat.setPlayerSuffix(player, suffix);				
				return;
			}
			
		}
	}
	

	public void getTag(Player player){		
		String lowerPlayer = player.getName().toLowerCase();
		// Missing membership and a missing clan tag both end with hasTag false, leaving ClanTag
		// with whatever it held before.
		if (plugin.getConfig().getString("players."+lowerPlayer+".member") == null){
			hasTag = false;
			return;
		}
		String clan = plugin.getConfig().getString("players."+lowerPlayer+".member");
		String clanTag = plugin.getConfig().getString("clans."+clan+".tag");
		if (clanTag == null){
			hasTag = false;
			return;
			}
		hasTag = true;		
		ClanTag = clanTag;
	}	
	
}
