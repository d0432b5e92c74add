/*
 * Sends territory messages as a player crosses chunk borders in worlds enabled in the settings.
 * Each move checks the world flag, then asks DataStore whether the old and new chunks are claimed.
 * The answer and the owner come back through DataStore's static Claimed and ownerClan fields, so
 * each must be read before the next lookup overwrites it. The owners found are kept in static
 * fields that every instance shares.
 */
package com.valralix;

import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MoveListener implements Listener{
	// Getting the main plugin.
	private ClanWars plugin;
	// Constructor for importing the main plugin.
	public MoveListener(ClanWars clanWars) {
		plugin = clanWars;
	}
	/**
	 * These fields hold the owners from the last lookup; if a lookup throws, the previous move's
	 * value stays and is used in the comparisons.
	 */
	public static String toChunkOwner;
	public static String fromChunkOwner;
	// Starting the EventHandler.
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		plugin.getSettings();
		Chunk toChunk = event.getTo().getChunk();
		String world = toChunk.getWorld().getName();
		// Unknown worlds are registered as disabled.
		if (plugin.getSettings().get("worlds." + world) == null) {
			plugin.getSettings().set("worlds." + world, false);
			plugin.saveSettings();
			return;
		}
		// A world set to false ends the handling here; the move itself is never cancelled.
		if (plugin.getSettings().getBoolean("worlds." + world) == false) {
			return;
		} else {
			Player player = event.getPlayer();
			Chunk fromChunk = event.getFrom().getChunk();
			// A move that stays in the same chunk object sends no message.
			if(fromChunk == toChunk)
			{
				return;
			}
			// The claim check stores its result in DataStore.Claimed.
			DataStore.isChunkClaimed(fromChunk);
			Boolean fromClaimed = DataStore.Claimed;
			DataStore.isChunkClaimed(toChunk);
			Boolean toClaimed = DataStore.Claimed;
			if(!fromClaimed && !toClaimed)
			{
				return;
			}
			else if(!fromClaimed && toClaimed)
			{
				try
				{
					DataStore.getChunkOwnerDataFromStorage(toChunk);
					toChunkOwner = DataStore.ownerClan;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					// fromChunk is unclaimed, and this lookup reads its owner as "none".
					DataStore.getChunkDataFromStorage(fromChunk);
					fromChunkOwner = DataStore.ownerClan;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				// Entering a safezone from a chunk whose stored owner is also safezone sends no
				// message; any other source owner gets the safezone message.
				if(toChunkOwner.equals("safezone"))
				{
					if(fromChunkOwner.equals("safezone"))
					{
						return;
					}
					else
					{
						player.sendMessage(ChatColor.AQUA + "You have entered a safezone.");
					}
				}
				else
				{
					player.sendMessage(ChatColor.DARK_BLUE + "` " + ChatColor.GRAY + "You have entered " + ChatColor.AQUA + toChunkOwner + "'s " + ChatColor.GRAY + "territory.");
				}
			}
			else if(fromClaimed && !toClaimed)
			{
				player.sendMessage(ChatColor.GRAY + "You have entered the wild");
			}
			else if(fromClaimed && toClaimed)
			{
				try
				{
					DataStore.getChunkOwnerDataFromStorage(toChunk);
					toChunkOwner = DataStore.ownerClan;
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				// The safezone message is sent even when moving between two safezone chunks,
				// because the source owner is not read on this path.
				if(toChunkOwner.equals("safezone"))
				{
					player.sendMessage(ChatColor.AQUA + "You have entered a safezone.");
				}
				else
				{
					try
					{
						DataStore.getChunkOwnerDataFromStorage(fromChunk);
						fromChunkOwner = DataStore.ownerClan;
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					// Owner names are compared ignoring case, so claims whose names differ only in
					// letter case count as one territory and send no message.
					if(toChunkOwner.equalsIgnoreCase(fromChunkOwner))
					{
						return;
					}
					else
					{
						player.sendMessage(ChatColor.DARK_BLUE + "` " + ChatColor.GRAY + "You have entered " + ChatColor.AQUA + toChunkOwner + "'s " + ChatColor.GRAY + "territory.");
					}
				}
			}
		}
	}
}
