/*
 * Enforces chunk claims when players break, place or click blocks, cancelling the event unless the
 * player's clan owns the chunk. Each handler first asks DataStore.isChunkClaimed and reads the
 * static DataStore.Claimed flag. It then reads the player's clan from players.<lower-case
 * name>.member in the config, using "none" if absent, into the static clan field, loads the
 * chunk's owner from DataStore and compares the two. Safezone chunks refuse everyone. A chunk
 * whose owner clan is not marked active under clans.<clan>.active is unclaimed on the spot.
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

public class BlockListener implements Listener {
	private ClanWars plugin;
	/**
	 * Shared by all three handlers and overwritten on every event in a claimed chunk, so it only
	 * holds the clan of the player whose event is being handled.
	 */
	public static String clan;

	public BlockListener(ClanWars plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event) {

		Player player = event.getPlayer();
		// Only block breaking honours this bypass permission; placing and interacting have no such
		// check.
		if (player.hasPermission("clanwars.aclan.bypass")) {
			event.setCancelled(false);
			return;
		}
		Block block = event.getBlock();
		Chunk chunk = block.getLocation().getChunk();
		
		DataStore.isChunkClaimed(chunk);
		if (DataStore.Claimed) {
			
			String StringPlayer = player.getName();
			String lowerPlayer = StringPlayer.toLowerCase();
			if (plugin.getConfig().getString("players."+lowerPlayer+".member") == null) {
				clan = "none";
			} else { 
				clan = plugin.getConfig().getString("players." + lowerPlayer+ ".member");
			}
			
			try {
				// Breaking loads the full chunk data, while the place and interact handlers load
				// only owner data; either way ownerClan is read from DataStore afterwards.
				DataStore.getChunkDataFromStorage(chunk);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (DataStore.ownerClan.equalsIgnoreCase("safezone")){
				player.sendMessage(ChatColor.RED + "You can not build in a safezone.");
				event.setCancelled(true);							
				return;
			}
						
			// A missing clans.<owner>.active entry reads as false, so such land is freed and this
			// break is allowed.
			if (!plugin.getConfig().getBoolean("clans." + DataStore.ownerClan + ".active")) {
				DataStore.unclaim(chunk);	
				event.setCancelled(false);
				player.sendMessage(ChatColor.RED + "Area was unclaimed since the owner clan is no longer alive.");
				return;
			}
			String lowerOwnerClan = DataStore.ownerClan.toLowerCase();

			if (DataStore.ownerClan.equals("none")) {
				event.setCancelled(false);
			}

			// The owner is lower-cased but the stored member name is not, so a match needs the
			// member value to be lower case already.
			if (clan.equals(lowerOwnerClan)) {
				event.setCancelled(false);
			} else {
				event.setCancelled(true);
				player.sendMessage("This area is owned by " + DataStore.ownerClan);
			}

		}
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		Block block = event.getBlock();
		Chunk chunk = block.getLocation().getChunk();

		
		DataStore.isChunkClaimed(chunk);				
		
		if (DataStore.Claimed) {
			String StringPlayer = player.getName();
			String lowerPlayer = StringPlayer.toLowerCase();
			if (plugin.getConfig().getString("players."+lowerPlayer+".member") == null) {
				clan = "none";
			} else {
				clan = plugin.getConfig().getString("players." + lowerPlayer+ ".member");
			}
			
			try {
				DataStore.getChunkOwnerDataFromStorage(chunk);
			} catch (IOException e1) {
				e1.printStackTrace();
			}			
			
			if (DataStore.ownerClan.equalsIgnoreCase("safezone")){
				player.sendMessage(ChatColor.RED + "You can not build in a safezone.");
				event.setCancelled(true);							
				return;
			}

			// Unlike breaking, this handler does not return after unclaiming, so the placement is
			// still judged by the owner comparison below.
			if (!plugin.getConfig().getBoolean("clans." + DataStore.ownerClan + ".active")) {
				DataStore.unclaim(chunk);					
			}

			String lowerOwnerClan = DataStore.ownerClan.toLowerCase();

			if (clan.equals("none")) {
				event.setCancelled(false);
			}

			if (clan.equals(lowerOwnerClan)) {
				event.setCancelled(false);
			} else {
				event.setCancelled(true);
				player.sendMessage("This area is owned by " + DataStore.ownerClan);
			}
		}
	}
	
    /**
     * LOW priority makes this run before NORMAL-priority listeners, so they see the cancel state
     * it sets.
     */
    @EventHandler (priority = EventPriority.LOW)
	public void onPlayerInteract(PlayerInteractEvent event) {
		// The instanceof test is false when no block was clicked, since getClickedBlock then gives
		// null.
		if (event.getClickedBlock() instanceof Block) {
			
			Player player = event.getPlayer();
			Block block = event.getClickedBlock();
			Chunk chunk = block.getLocation().getChunk();

			DataStore.isChunkClaimed(chunk);
			if (DataStore.Claimed) {
				String StringPlayer = player.getName();
				String lowerPlayer = StringPlayer.toLowerCase();
				if (plugin.getConfig().getString("players."+lowerPlayer+".member") == null) {
					clan = "none";
				} else {
					clan = plugin.getConfig().getString("players." + lowerPlayer+ ".member");
				}
				
				try {
					DataStore.getChunkOwnerDataFromStorage(chunk);
				} catch (IOException e1) {
					e1.printStackTrace();
				}			
				
				// This handler tests DataStore.chunkOwner for the safezone marker, while the other
				// two handlers test ownerClan.
				if (DataStore.chunkOwner.equals("safezone")){
					player.sendMessage("You may not build in a safezone.");
					event.setCancelled(true);							
					return;
				}
				
				if (!plugin.getConfig().getBoolean("clans." + DataStore.ownerClan + ".active")) {
					DataStore.unclaim(chunk);					
				}
				
				String lowerOwnerClan = DataStore.ownerClan.toLowerCase();

				if (clan.equals("none")) {
					event.setCancelled(false);
				}
				
				if (clan.equals(lowerOwnerClan)) {
					event.setCancelled(false);
				} else if (event.getClickedBlock() instanceof Block) {
						event.setCancelled(true);
						player.sendMessage("This area is owned by " + DataStore.ownerClan);
				}

			}
		}
	}

}
