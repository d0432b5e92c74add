/*
 * Protects claimed chunks from block breaking, block placing and interaction by players outside
 * the owning clan. Each handler finds the event's chunk, copies its coordinates into the static
 * fields on ClanWars, and asks DataStore whether a chunk file exists. Only for a claimed chunk
 * does it look up the player's clan and read the stored owner. An owner whose clans.<owner>.active
 * flag is not true has its claim file deleted. The event is then cancelled unless the player's
 * clan equals the owner name in lowercase.
 */
package com.valralix;

import java.io.IOException;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class BlockListener implements Listener{
	
	/**
	 * Shared by all three handlers and overwritten on every claimed-chunk event. Holds the
	 * player's member entry, or "none" when there is none.
	 */
	public static String clan;
	private ClanWars plugin;
	public BlockListener(ClanWars plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		Player player = event.getPlayer();
		Block block = event.getBlock();
		Location loc = block.getLocation();
		Chunk c = loc.getChunk();
		// These must be set before the unclaim call below, which deletes the file named by these
		// static fields rather than by c.
		ClanWars.chunkX = c.getX();
		ClanWars.chunkZ = c.getZ();
		ClanWars.chunkWorld = c.getWorld().getName();
		DataStore.isChunkClaimed(c);
		if(DataStore.Claimed){
			String StringPlayer = player.getName();
			String lowerPlayer = StringPlayer.toLowerCase();
			if(plugin.getConfig().getString("players." + lowerPlayer + ".member") == null){
				clan = "none";
			}else{
				clan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
			}
			try {
				// Owner keeps its previous value if the file is missing, so this read must follow
				// the claimed check on the same chunk.
				DataStore.getChunkDataFromStorage(c);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// getBoolean returns false for a missing clans.<owner>.active entry, so an owner with
			// no clan record loses its claim file.
			Boolean active = plugin.getConfig().getBoolean("clans." + DataStore.Owner + ".active");
			if(!active){
				DataStore.unclaim();
			}
			String claim = DataStore.Owner;
			// Only the owner is lowercased before the comparison. For example, member "red"
			// against owner "Red" lets the break through, while owner "Blue" cancels it and tells
			// the player "This area is owned by Blue".
			String claimname = claim.toLowerCase();
			if(DataStore.Owner.equals("none")){
				event.setCancelled(false);
			}
			if(clan.equals(claimname)){
				event.setCancelled(false);
			}else{
				event.setCancelled(true);
				player.sendMessage("This area is owned by " + DataStore.Owner);
			}
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent event){
		Player player = event.getPlayer();
		Block block = event.getBlock();
		Location loc = block.getLocation();
		Chunk c = loc.getChunk();
		ClanWars.chunkX = c.getX();
		ClanWars.chunkZ = c.getZ();
		ClanWars.chunkWorld = c.getWorld().getName();
		DataStore.isChunkClaimed(c);
		if(DataStore.Claimed){
			String StringPlayer = player.getName();
			String lowerPlayer = StringPlayer.toLowerCase();
			if(plugin.getConfig().getString("players." + lowerPlayer + "." + "member") == null){
				clan = "none";
			}else{
				clan = plugin.getConfig().getString("players." + lowerPlayer + "." + "member");
			}
			try {
				DataStore.getChunkDataFromStorage(c);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same ownership and active-clan rules as onBlockBreak, here applied to placing.
			Boolean active = plugin.getConfig().getBoolean("clans." + DataStore.Owner + ".active");
			if(!active){
				DataStore.unclaim();
			}
			String claim = DataStore.Owner;
			String claimname = claim.toLowerCase();
			if(clan.equals("none")){
				event.setCancelled(false);
			}
			if(clan.equals(claimname)){
				event.setCancelled(false);
			}else{
				event.setCancelled(true);
				player.sendMessage("This area is owned by " + DataStore.Owner);
			}
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		// The chunk is taken from the clicked block, or for a click in the air from the player's own position.
		Location loc = event.getClickedBlock() == null ? player.getLocation() : event.getClickedBlock().getLocation();
		Chunk c = loc.getChunk();
		ClanWars.chunkX = c.getX();
		ClanWars.chunkZ = c.getZ();
		ClanWars.chunkWorld = c.getWorld().getName();
		DataStore.isChunkClaimed(c);
		if(DataStore.Claimed){
			String StringPlayer = player.getName();
			String lowerPlayer = StringPlayer.toLowerCase();
			if(plugin.getConfig().getString("players." + lowerPlayer + "." + "member") == null){
				clan = "none";
			}else{
				clan = plugin.getConfig().getString("players." + lowerPlayer + "." + "member");
			}
			try {
				DataStore.getChunkDataFromStorage(c);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Same rules again for interaction, using the chunk chosen above.
			Boolean active = plugin.getConfig().getBoolean("clans." + DataStore.Owner + ".active");
			if(!active){
				DataStore.unclaim();
			}
			String claim = DataStore.Owner;
			String claimname = claim.toLowerCase();
			if(clan.equals("none")){
				event.setCancelled(false);
			}
			if(clan.equals(claimname)){
				event.setCancelled(false);
			}else{
				event.setCancelled(true);
				player.sendMessage("This area is owned by " + DataStore.Owner);
			}
		}
	}
}
