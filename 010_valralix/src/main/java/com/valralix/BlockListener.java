/*
 * Enforces land claims when a player breaks, places or clicks a block, judged by the chunk the
 * block sits in. Each handler asks DataStore whether the chunk is claimed, reads the player's clan
 * from players.<lowercased name>.member in the config, loads the chunk's owner into DataStore's
 * static fields, and then cancels the event unless the player's clan matches the owner or the
 * player's ClanWars.Bypass entry is true. Safezone chunks are closed to every player without that
 * toggle.
 */
package com.valralix;

import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class BlockListener implements Listener{
	/**
	 * Shared by all three handlers and overwritten on every claimed-chunk event, so it holds the
	 * clan of the last player checked, or "none".
	 */
	public static String clan;
	private ClanWars plugin;
	
	public BlockListener(ClanWars p) {
		plugin = p;
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		// This permission allows breaking anywhere and skips even the claim lookup; only the break
		// handler checks it.
		if(player.hasPermission("clanwars.aclan.bypass")) {
			event.setCancelled(false);
			return;
		}
		Block block = event.getBlock();
      	Chunk chunk = block.getLocation().getChunk();
     
      	DataStore.isChunkClaimed(chunk);
      	if(DataStore.Claimed){
      		String StringPlayer = player.getName();
      		String lowerPlayer = StringPlayer.toLowerCase();
      		
      		// A missing entry becomes "none". Because clan is compared with the lowercased owner
      		// below, a match needs the stored member value in lower case.
      		if(plugin.getConfig().getString("players." + lowerPlayer + ".member") == null) {
      			clan = "none";
      		}
      		else {
      			clan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
      		}
      		
      		try {
				// This handler loads the full chunk data, while the place and interact handlers
				// load only the owner data.
				DataStore.getChunkDataFromStorage(chunk);
			} 
      		catch (IOException e) {
				e.printStackTrace();
			}
      		
      		if(DataStore.ownerClan.equalsIgnoreCase("safezone")){
      			// The null test comes first because an absent player would otherwise throw when
      			// the Boolean is unboxed.
      			if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
      				event.setCancelled(false);
      				return;
      			}
      			
      			player.sendMessage(ChatColor.RED + "You can not build in a safezone.");
      			event.setCancelled(true);
      			return;
      		}
      		else {
      			// A missing clans.<owner>.active entry reads as false, so such a chunk is
      			// unclaimed on the first break attempt and that break goes through.
      			if(!plugin.getConfig().getBoolean("clans." + DataStore.ownerClan + ".active")) {
	  				DataStore.unclaim(chunk);
	  				event.setCancelled(false);
	  				player.sendMessage(ChatColor.RED + "Area was unclaimed since the owner clan is no longer alive.");
	  				return;
      			}
      		}
      		
      		String lowerOwnerClan = DataStore.ownerClan.toLowerCase();
      		// This clears the cancel flag, but the clan comparison below still runs and sets the
      		// final outcome.
      		if(DataStore.ownerClan.equals("none")){ event.setCancelled(false); }
  			if(clan.equals(lowerOwnerClan)) { event.setCancelled(false); }
  			else {
  				if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
  					event.setCancelled(false);
  					return;
  				}
  				
  				event.setCancelled(true);
  				player.sendMessage(ChatColor.RED + "This area is owned by " + DataStore.ownerClan);
      		}
      	}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event){
		Player player = event.getPlayer();
	    Block block = event.getBlock();
	    Chunk chunk = block.getLocation().getChunk();
	     
	    DataStore.isChunkClaimed(chunk);	
	    if(DataStore.Claimed){
	    	String StringPlayer = player.getName();
      		String lowerPlayer = StringPlayer.toLowerCase();
      		
      		if(plugin.getConfig().getString("players." + lowerPlayer + ".member") == null) {
      			clan = "none";
      		}
      		else {
      			clan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
      		}
	    	try {
				// There is no inactive-owner check here, so an inactive clan's chunk stays closed
				// to placing until someone breaks a block in it.
				DataStore.getChunkOwnerDataFromStorage(chunk);
			} 
	    	catch (IOException e) {
				e.printStackTrace();
			}
	    	if(DataStore.ownerClan.equalsIgnoreCase("safezone")){
	    		if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
  					event.setCancelled(false);
  					return;
  				}
	    		
	    		player.sendMessage(ChatColor.RED + "You can not build in a safezone.");
      			event.setCancelled(true);
	    		return;
	    	}
	    	String lowerOwnerClan = DataStore.ownerClan.toLowerCase();
	    	// This only clears the flag. The comparison below still decides, so a clanless player
	    	// matches only an owner recorded as "none".
	    	if(clan.equals("none")){ event.setCancelled(false); }
	    	if(clan.equals(lowerOwnerClan)) { event.setCancelled(false); }
	    	else {
	    		if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
  					event.setCancelled(false);
  					return;
  				}
	    		
	    		event.setCancelled(true);
		        player.sendMessage(ChatColor.RED + "This area is owned by " + DataStore.ownerClan);
			}
		}
	}

	/**
	 * LOW priority runs before NORMAL listeners, so those later listeners see the cancellation.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerInteract(PlayerInteractEvent event) {
		// instanceof is false for null, so clicks on air, which have no clicked block, are
		// ignored.
		if (!(event.getClickedBlock() instanceof Block)) { return; }
		Player player = event.getPlayer();
		Block block = event.getClickedBlock();
      	Chunk chunk = block.getLocation().getChunk();
      	
		DataStore.isChunkClaimed(chunk);
		if(DataStore.Claimed){
			String StringPlayer = player.getName();
      		String lowerPlayer = StringPlayer.toLowerCase();
      		
      		if(plugin.getConfig().getString("players." + lowerPlayer + ".member") == null) {
      			clan = "none";
      		}
      		else {
      			clan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
      		}		
		
      		try {
				DataStore.getChunkOwnerDataFromStorage(chunk);
			} 
      		catch (IOException e) {
				e.printStackTrace();
			}
      		
      		// The safezone test here reads DataStore.chunkOwner, while the other two handlers read
      		// ownerClan.
      		if(DataStore.chunkOwner.equals("safezone")){
      			if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
  					event.setCancelled(false);
  					return;
  				}

	    		
      			player.sendMessage("You may not build in a safezone.");
      			event.setCancelled(true);
      			return;
      		}  		
      		
      		String lowerOwnerClan = DataStore.ownerClan.toLowerCase();
      		if(clan.equals("none")){ event.setCancelled(false); }
      		if(clan.equals(lowerOwnerClan)){ event.setCancelled(false); }
      		else if(event.getClickedBlock() instanceof Block) {
      			if(ClanWars.Bypass.get(player) != null && ClanWars.Bypass.get(player)) {
      				event.setCancelled(false);
      				return;
      			}
      			
      			// Cancelling stops the whole interaction, so doors and containers in the claim are
      			// closed to outsiders as well as building.
      			event.setCancelled(true);
      			
      			player.sendMessage("This area is owned by " + DataStore.ownerClan);
      		}
		}
	}
}
