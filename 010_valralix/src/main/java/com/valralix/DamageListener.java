/*
 * Cancels damage to a player standing in a chunk whose stored owner clan is "safezone", and
 * cancels hits between two players of the same clan unless that clan has friendly fire turned on.
 * Each branch first asks DataStore whether the victim's chunk has a claim file and then loads it.
 * The results arrive through DataStore's static fields, so each field is read right after the call
 * that fills it. Clan membership and the friendly-fire flag come from the plugin config keys
 * players.<lowercase name>.member and clans.<clan>.ff.
 */
package com.valralix;

import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DamageListener implements Listener {
	
	private ClanWars plugin;
	
	public DamageListener(ClanWars p){
		plugin = p;
	}
	
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event){
		// Damage from any non-player source to a player only gets the safezone check, and no
		// message is sent to anyone.
		if (!(event.getDamager() instanceof Player) && event.getEntity() instanceof Player){
			Player Damagee = (Player) event.getEntity();
			
			Chunk damageeChunk = Damagee.getLocation().getChunk();
			
			DataStore.isChunkClaimed(damageeChunk);
			// Claimed is the static flag that isChunkClaimed just set for this chunk.
			if (DataStore.Claimed == true) {
				try {
					DataStore.getChunkDataFromStorage(damageeChunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(DataStore.ownerClan.equals("safezone")){
					event.setCancelled(true);
					return;
				}
			}
		} else {
			// Player against player: the safezone check comes first, then the clan checks.
			if (event.getDamager() instanceof Player && event.getEntity() instanceof Player){
				Player Damager = (Player) event.getDamager();
				Player Damagee = (Player) event.getEntity();
				
				Chunk damageeChunk = Damagee.getLocation().getChunk();
				// Config keys use lowercase names, so "Steve" and "steve" share one entry.
				String lowerDamagee = Damagee.getName().toLowerCase();
				String lowerDamager = Damager.getName().toLowerCase();
				
				DataStore.isChunkClaimed(damageeChunk);
				if (DataStore.Claimed == true) {
					try {
						DataStore.getChunkDataFromStorage(damageeChunk);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(DataStore.ownerClan.equals("safezone")){
						Damager.sendMessage(ChatColor.RED + "You can not pvp in a safezone.");
						event.setCancelled(true);
						return;
					}
				}
				
				// If either player has no clan, the hit goes through as normal PvP.
				if(plugin.getConfig().get("players." + lowerDamagee + ".member") == null){
					return;
				}
				if(plugin.getConfig().get("players." + lowerDamager + ".member") == null){
					return;
				}
				
                String damageeClan = plugin.getConfig().getString("players." + lowerDamagee + ".member");
                String damagerClan = plugin.getConfig().getString("players." + lowerDamager + ".member");
                
                if (!damagerClan.equalsIgnoreCase(damageeClan)){
                	return;
                }
                // A clan with no ff key gets false written into the config, so friendly fire
                // defaults to off.
                if(plugin.getConfig().get("clans." + damageeClan + ".ff") == null){
                	plugin.getConfig().set("clans." + damageeClan + ".ff", false);
                	Damager.sendMessage(ChatColor.RED + "Friendly fire in your clan is disabled.");
                	event.setCancelled(true);
                	return;
                }
                if(plugin.getConfig().getBoolean("clans." + damageeClan + ".ff") == false){
                	Damager.sendMessage(ChatColor.RED + "Friendly fire in your clan is disabled.");
                	event.setCancelled(true);
                	return;
                }
                if (plugin.getConfig().getBoolean("clans." + damageeClan + ".ff") == true){
                	// This handler runs at HIGH priority, so setting the event to not cancelled
                	// overrides cancellations from handlers that ran earlier at lower priority.
                	event.setCancelled(false);
                	return;
                }
			}
		}
	}
}
