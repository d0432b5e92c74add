/*
 * Keeps chunk claims as one text file per chunk under plugins/ClanWars/ChunkData/<world>/<x>;<z>,
 * whose first line names the owner. Results come back through static fields rather than return
 * values. isChunkClaimed sets Claimed from whether the file exists, and getChunkDataFromStorage
 * sets Owner from the file's first line. The write and unclaim methods find the file from
 * ClanWars.chunkWorld, chunkX and chunkZ instead of their argument, so callers must set those
 * fields first.
 */
package com.valralix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.bukkit.Chunk;

public abstract class DataStore {

	
	/**
	 * Relative path, resolved against the server process's working directory.
	 */
	protected static final String dataLayerFolderPath = "plugins" + File.separator + "ClanWars";
	private static final String worldDataFolderPath = dataLayerFolderPath + File.separator + "ChunkData";
	public static BufferedWriter outStream = null;
	
	/**
	 * Set only when a chunk file is actually read; otherwise it still holds the owner from the
	 * last read.
	 */
	public static String Owner;
	public static String[] Members;
	/**
	 * True when the chunk last passed to isChunkClaimed has a file, and null before the first
	 * check.
	 */
	public static Boolean Claimed;
	
	/**
	 * The static synchronized methods here all lock on the DataStore class, so two of them never
	 * run at the same time.
	 */
	static synchronized void writeChunkToStorage(Chunk chunk)
	{
		String world = ClanWars.chunkWorld;
		// For chunk x=-3, z=12 in world "world", this gives the file name "-3;12" inside
		// ChunkData/world.
		String chunkFileName = ClanWars.chunkX+";"+ClanWars.chunkZ;
		String chunkDataFolderPath = worldDataFolderPath+File.separator+world;
		File chunkDataFolder = new File(chunkDataFolderPath);
		chunkDataFolder.mkdirs();
		
		BufferedWriter outStream = null;
		try
		{
			File chunkFile = new File(chunkDataFolderPath+File.separator+chunkFileName);
			chunkFile.createNewFile();
			outStream = new BufferedWriter(new FileWriter(chunkFile));
			writeChunkData(chunk, outStream);
		}
		catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + chunkFileName + "\": " + e.getMessage());
		}
		
		try
		{
			if(outStream != null) outStream.close();
		}
		catch(IOException exception){}
	}
	
	/**
	 * Opens its own writer on the same path, replacing the stream passed in. It then writes
	 * ClanWars.chunkOwner and a newline, and FileWriter truncates any earlier owner line.
	 */
	static synchronized void writeChunkData(Chunk chunk, BufferedWriter outStream) throws IOException
	{
		
			String world = ClanWars.chunkWorld;
			String chunkFileName = ClanWars.chunkX+";"+ClanWars.chunkZ;
			String chunkDataFolderPath = worldDataFolderPath+File.separator+world;
			File chunkDataFolder = new File(chunkDataFolderPath);
			chunkDataFolder.mkdirs();
			
			outStream = null;
			try
			{
				File chunkFile = new File(chunkDataFolderPath+File.separator+chunkFileName);
				chunkFile.createNewFile();
				outStream = new BufferedWriter(new FileWriter(chunkFile));
				outStream.write(ClanWars.chunkOwner);
				outStream.newLine();
			}
			catch(Exception e){
				Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + chunkFileName + "\": " + e.getMessage());
			}

			try
			{
				if(outStream != null) outStream.close();
			}
			catch(IOException exception){}
	}
	
	static synchronized void getChunkDataFromStorage(Chunk chunk) throws IOException{
		String world = chunk.getWorld().getName();
		String chunkFileName = chunk.getX()+";"+chunk.getZ();
		String chunkDataFolderPath = worldDataFolderPath+File.separator+world;
		File chunkFile = new File(chunkDataFolderPath+File.separator+chunkFileName);
		File chunkDataFolder = new File(chunkDataFolderPath);
		chunkDataFolder.mkdirs();

		// A missing file leaves Owner unchanged and is not treated as an error.
		if(chunkFile.exists()){
		try{
			BufferedReader inStream = new BufferedReader(new FileReader(chunkFile));
			Owner = inStream.readLine();
			inStream.close();
		}
		catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + chunkFileName + "\": " + e.getMessage());
		}
		}
	}
	
	static synchronized void isChunkClaimed(Chunk chunk){
		String world = chunk.getWorld().getName();
		String chunkFileName = chunk.getX()+";"+chunk.getZ();
		String chunkDataFolderPath = worldDataFolderPath+File.separator+world;
		File chunkFile = new File(chunkDataFolderPath+File.separator+chunkFileName);
		File chunkDataFolder = new File(chunkDataFolderPath);
		chunkDataFolder.mkdirs();
		
		// Existence alone decides the claim, and the file's content is not read here. The mkdirs
		// call above also creates the world folder as a side effect.
		if(chunkFile.exists()){
			Claimed = true;
		}else{
			Claimed = false;
		}
	}
	
	static synchronized void unclaim(){
		String world = ClanWars.chunkWorld;
		String chunkFileName = ClanWars.chunkX+";"+ClanWars.chunkZ;
		String chunkDataFolderPath = worldDataFolderPath+File.separator+world;
		File chunkDataFolder = new File(chunkDataFolderPath);
		chunkDataFolder.mkdirs();
		
		outStream = null;
		try
		{
			File chunkFile = new File(chunkDataFolderPath+File.separator+chunkFileName);
			// File.delete reports failure by returning false rather than throwing, so a missing
			// file ends here without a log entry.
			chunkFile.delete();
		}
		catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + chunkFileName + "\": " + e.getMessage());
		}
		
		try
		{
			if(outStream != null) outStream.close();
		}
		catch(IOException exception){}
	}
	
}
