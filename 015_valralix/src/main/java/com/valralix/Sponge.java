/*
 * Protects Minecraft chunks for the player who claims them: placing a sponge in an unclaimed chunk
 * records the placer as owner in a per-chunk file, and block breaks, placements and interactions
 * there by anyone else are cancelled with a message. Every handler and command first copies the
 * target chunk's coordinates and world name into shared static fields, then calls isChunkClaimed
 * and, when needed, getChunkDataFromStorage, which read those fields rather than their Chunk
 * argument. The owner name travels between calls through the static Owner field. A per-player
 * on/off claiming switch lives in the plugin config, which is saved on disable.
 */
package com.valralix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class Sponge extends JavaPlugin implements Listener  {
	/**
	 * Shared scratch coordinates; they must be set before calling any of the static storage
	 * methods, because those build the file path from these fields.
	 */
	public static int chunkX;
	public static int chunkZ;
	public static String chunkWorld;
	/**
	 * Result of the most recent isChunkClaimed call; it is null until that method first runs.
	 */
	public static Boolean Claimed;
	public static BufferedWriter outStream;
	/**
	 * Owner name last read from a chunk file, or about to be written to one.
	 */
	public static String Owner;
	protected static final String dataLayerFolderPath = "plugins" + File.separator + "Sponge";
	/**
	 * Chunk files sit in one subfolder per world, e.g. chunk -3,12 in world "world" maps to
	 * plugins/Sponge/ChunkData/world/-3;12.
	 */
	private static final String worldDataFolderPath = dataLayerFolderPath + File.separator + "ChunkData";

    @Override
    public void onEnable() {
    	Bukkit.getPluginManager().registerEvents(this, this);
    }
    @Override
    public void onDisable() {
    	// Writes the per-player claiming switches held in the config to disk, so toggles survive a
    	// restart.
    	saveConfig();
    }
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	if (!(sender instanceof Player)) {
    		sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
    		return true;
    	}
    	if (cmd.getName().equalsIgnoreCase("unclaim")) {
    		String stringPlayer = sender.getName();
    		Player player = Bukkit.getPlayer(stringPlayer);
    		// The chunk the player stands in is the one that is unclaimed, not one they are
    		// looking at.
    		Chunk claimChunk = player.getLocation().getChunk();
    		chunkX = claimChunk.getX();
    		chunkZ = claimChunk.getZ();
    		chunkWorld = claimChunk.getWorld().getName();
    		try {
				getChunkDataFromStorage(claimChunk);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		// Owner was loaded above only if the file exists; the Claimed check decides whether
    		// that value is used.
    		isChunkClaimed();
    		if (!Claimed){
    			sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
    			return true;
    		}
    		else {
    			// Unlike the event handlers, this ownership match is case-sensitive.
    			if (stringPlayer.equals(Owner)) {
    				unclaim();
    				sender.sendMessage("Area is now unclaimed.");
    				return true;
    			}
    		}
    	}
    	if (cmd.getName().equalsIgnoreCase("spongetoggle")) {
    		String stringPlayer = sender.getName();
    		Player player = Bukkit.getPlayer(stringPlayer);
    		// A player with no entry is switched off, since the sponge-place handler treats a
    		// missing entry as on.
    		if (getConfig().get(stringPlayer) == null)
    		{
        		getConfig().set(stringPlayer, false);
        		player.sendMessage("Sponge claiming is now off.");
        		return true;
    		}
    		else {
    			if(getConfig().getBoolean(stringPlayer)) {
    		    	getConfig().set(stringPlayer, false);
    		    	player.sendMessage("Sponge claiming is now off.");
    		    	return true;
    			}
    			if (!getConfig().getBoolean(stringPlayer)) {
    				getConfig().set(stringPlayer, true);
    				player.sendMessage("Sponge claiming is now on.");
    				return true;
    			}
    		}
    	}
    	return true;
    }
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) throws IOException {
    	Block block = event.getBlock();
    	Player player = event.getPlayer();
    	String splayer = player.getName();
		Chunk chunk = block.getLocation().getChunk();
		chunkX = chunk.getX();
		chunkZ = chunk.getZ();
		chunkWorld = chunk.getWorld().getName();
    	isChunkClaimed();
    	if (Claimed) {
			// The owner file is read only after isChunkClaimed has confirmed it exists.
			getChunkDataFromStorage(chunk);
    		if (splayer.equalsIgnoreCase(Owner)){
    			event.setCancelled(false);
    		}
    		else {
    			player.sendMessage("Area is claimed by " + Owner);
    			event.setCancelled(true);
    		}
    	}
    	else {
			event.setCancelled(false);
		}
    }
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) throws IOException {
    	Player player = event.getPlayer();
    	Block block = event.getBlock();
		String splayer = player.getName();
		Chunk chunk = block.getLocation().getChunk();
		chunkX = chunk.getX();
		chunkZ = chunk.getZ();
		chunkWorld = chunk.getWorld().getName();
    	isChunkClaimed();
    	if (Claimed) {
			getChunkDataFromStorage(chunk);
    		if (splayer.equalsIgnoreCase(Owner)){
    			event.setCancelled(false);
    		}
    		else {
    			player.sendMessage("Area is claimed by " + Owner);
    			event.setCancelled(true);
    		}
    	}
    	else {
	   		String blockType = block.getType().toString();
	    	// Only sponges claim land; any other block placed in an unclaimed chunk is allowed
	    	// through unchanged.
	    	if (blockType.equalsIgnoreCase("Sponge")) {
	    		// The first sponge a player places turns claiming on for them by default.
	    		if (getConfig().get(splayer) == null)
	    		{
	        		getConfig().set(splayer, true);
	    		}
	    		if (!getConfig().getBoolean(splayer)) {
	    			event.setCancelled(false);
	    		}
	    		else if (getConfig().getBoolean(splayer)) {
	    			// Owner must be set before writing, because writeChunkData writes the static
	    			// field, not a parameter.
	    			Owner = splayer;
	    	        writeChunkToStorage(chunk);
	    			player.sendMessage("Area is now claimed.");
	    			// The claim uses up the sponge: its type id becomes 0 while the place event
	    			// itself is allowed.
	    			block.setTypeId(0);
	    			event.setCancelled(false);
	    		}	
	    	}
	    	else {
		    	event.setCancelled(false);
	    	}
    	}
    }
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) throws IOException {
    	Player player = event.getPlayer();
    	// This checks the chunk of the block being interacted with, or, for a click in the air,
    	// the chunk the player stands in.
    	Chunk chunk = event.getClickedBlock() == null ? player.getLocation().getChunk() : event.getClickedBlock().getLocation().getChunk();
    	String splayer = player.getName();
		chunkX = chunk.getX();
		chunkZ = chunk.getZ();
		chunkWorld = chunk.getWorld().getName();
    	isChunkClaimed();
    	if (Claimed) {
			getChunkDataFromStorage(chunk);
    		if (splayer.equalsIgnoreCase(Owner)){
    			event.setCancelled(false);
    		}
    		else {
    			player.sendMessage("Area is claimed by " + Owner);
    			event.setCancelled(true);
    		}
    	}
    	else {
			event.setCancelled(false);
    	}

    }
    /**
     * Reports a claim purely by whether the chunk's file exists. It also creates the world folder
     * as a side effect.
     */
    public static void isChunkClaimed() {
        // convert parameters to string for file name
        String fileName = chunkX + ";" + chunkZ;
        String chunkDataFolderPath = worldDataFolderPath + File.separator + chunkWorld;
        File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
        new File(chunkDataFolderPath).mkdirs();
        if (chunkFile.exists()) {
        	Claimed = true;
        }
        else {
        	Claimed = false;
        }
	 }
	 /**
	  * Creates or truncates the chunk's file and hands the writer to writeChunkData; exceptions
	  * are logged rather than thrown.
	  */
	 synchronized static void writeChunkToStorage(Chunk chunk) {
        // convert parameters to string for file name
        String fileName = chunkX + ";" + chunkZ;
        String chunkDataFolderPath = worldDataFolderPath + File.separator + chunkWorld;
        new File(chunkDataFolderPath).mkdirs();
        BufferedWriter outStream = null;
        try {
            File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
            chunkFile.createNewFile();
            outStream = new BufferedWriter(new FileWriter(chunkFile));
            writeChunkData(chunk, outStream);
        } catch (Exception e) {
        	Logs.addLogEntry("Unexpected exception saving data for chunk \"" + chunkWorld + "\\" + fileName + "\": " + e.getMessage());
        }
        // tidy up
		try {
			if(outStream != null) outStream.close();
		} catch(IOException ignored) {}
    }
    /**
     * Rebuilds the same path from the static fields, opens its own writer on that file, and writes
     * the Owner name followed by a newline.
     */
    synchronized static void writeChunkData(Chunk chunk, BufferedWriter outStream) throws IOException {
        // convert parameters to string for file name
        String fileName = chunkX + ";" + chunkZ;
        String chunkDataFolderPath = worldDataFolderPath + File.separator + chunkWorld;
        new File(chunkDataFolderPath).mkdirs();
        outStream = null;
        try {
            File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
            chunkFile.createNewFile();
            outStream = new BufferedWriter(new FileWriter(chunkFile));
            outStream.write(Owner);
            outStream.newLine();
        } catch (Exception e) {
        	Logs.addLogEntry("Unexpected exception saving data for chunk \"" + chunkWorld + "\\" + fileName + "\": " + e.getMessage());
        }
        // tidy up
		try {
			if(outStream != null) outStream.close();
		} catch(IOException ignored) {}
    }
	 /**
	  * Sets Owner from the chunk's file when it exists; otherwise Owner keeps whatever value an
	  * earlier call left.
	  */
	 synchronized static void getChunkDataFromStorage(Chunk chunk) throws IOException {
		 BufferedReader inStream;
        // convert parameters to string for file name
        String fileName = chunkX + ";" + chunkZ;
        String chunkDataFolderPath = worldDataFolderPath + File.separator + chunkWorld;
        File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
        new File(chunkDataFolderPath).mkdirs();
        if (chunkFile.exists()) {
        	try {
        		inStream = new BufferedReader(new FileReader(chunkFile));
    			// Only the first line is used; it holds the owner name written by writeChunkData.
    			Owner = inStream.readLine();
        		inStream.close();
        	} catch (Exception e) {
        		Logs.addLogEntry("Unexpected exception saving data for chunk \"" + chunkWorld + "\\" + fileName + "\": " + e.getMessage());
        	}
        }
	 }
	/**
	 * Releases the claim held in the static coordinates by removing its file.
	 */
	synchronized static void unclaim() {
        // convert parameters to string for file name
        String fileName = chunkX + ";" + chunkZ;
        String chunkDataFolderPath = worldDataFolderPath + File.separator + chunkWorld;
        new File(chunkDataFolderPath).mkdirs();
        outStream = null;
        try {
            File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
            // Once the file is gone, isChunkClaimed reports the chunk as unclaimed and any player
            // may claim it again.
            chunkFile.delete();
        } catch (Exception e) {
        	Logs.addLogEntry("Unexpected exception saving data for chunk \"" + chunkWorld + "\\" + fileName + "\": " + e.getMessage());
        }
        // tidy up
		try {
			if(outStream != null) outStream.close();
		} catch(IOException ignored) {}
    }
}
