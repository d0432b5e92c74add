/*
 * Keeps per-chunk claim data as small text files at plugins/ClanWars/ChunkData/<world>/<x>;<z>,
 * holding one value per line: owner clan, owner, and optionally a price. A chunk counts as claimed
 * exactly when its file exists. isChunkClaimed checks for the file, and unclaim deletes it. The
 * readers return nothing. They fill the public static fields ownerClan, chunkOwner, chunkPrice and
 * Claimed, so a caller calls a reader and then reads those fields. Every method is static and
 * synchronized on the class.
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
	 * Shared by unclaim and writeChunkOwnerData, which assign it; the two earlier writers use
	 * local variables or parameters of the same name instead.
	 */
	public static BufferedWriter outStream;
	public static String ownerClan;
	public static String[] Members;
	/**
	 * Set only by isChunkClaimed: true when the chunk's file exists.
	 */
	public static Boolean Claimed;
	public static String chunkOwner;
	public static String chunkPrice;
	
	/**
	 * Relative path, so it is resolved against the server's working directory.
	 */
	protected final static String dataLayerFolderPath = "plugins" + File.separator + "ClanWars";
	private final static String worldDataFolderPath = dataLayerFolderPath + File.separator + "ChunkData";
	
	/**
	 * Builds the path from the ClanWars static fields chunkX, chunkZ and chunkWorld rather than
	 * from the chunk argument, so those fields must be set before calling.
	 */
	static synchronized void writeChunkToStorage(Chunk chunk){
		//ensure data folders exist
		String fileName = ClanWars.chunkX + ";" + ClanWars.chunkZ;
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + ClanWars.chunkWorld;
		
		new File(chunkDataFolderPath).mkdirs();
		
		//write chunk data to file
		BufferedWriter outStream = null;
		
		try{
			//open the chunk file
			File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
			// FileWriter truncates an existing file anyway; createNewFile does nothing when the
			// file already exists.
			chunkFile.createNewFile();
			outStream = new BufferedWriter(new FileWriter(chunkFile));
			
			//write lines of data to the file
			writeChunkData(chunk, outStream);
		
		}catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
		}
		
		try{
			// Closing is in its own try, so the writer is still closed after a failed write, and
			// errors on close are ignored.
			if(outStream != null) outStream.close();
		}catch(IOException e){ }
	}

	/**
	 * Writes two lines, ClanWars.chunkOwner and the literal "none", to the file named from the
	 * ClanWars static fields. The writer passed in is set to null on entry, and the method opens
	 * its own writer on that file.
	 */
	static synchronized void writeChunkData(Chunk chunk, BufferedWriter outStream) throws IOException{
		//ensure data folders exist
		String fileName = ClanWars.chunkX + ";" + ClanWars.chunkZ;
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + ClanWars.chunkWorld;
		
		new File(chunkDataFolderPath).mkdirs();
		
		//write chunk data to file
		outStream = null;
		
		try{
			//open the chunk file
			File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
			chunkFile.createNewFile();
			outStream = new BufferedWriter(new FileWriter(chunkFile));
			
			//write lines of data to the file
			outStream.write(ClanWars.chunkOwner);
			outStream.newLine();
			outStream.write("none");
		
		}catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
		}
		
		try{
			if(outStream != null) outStream.close();
		}catch(IOException e){ }
		
	}
	
	static synchronized void getChunkDataFromStorage(Chunk chunk) throws IOException{
		String world = chunk.getWorld().getName();
		//ensure data folders exist
		String fileName = chunk.getX() + ";" + chunk.getZ();
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + world;
		
		File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
		// The world folder is created even on a read, so later writes find it in place.
		new File(chunkDataFolderPath).mkdirs();
		
		if(chunkFile.exists()){
			try{
				BufferedReader inStream = new BufferedReader(new FileReader(chunkFile));
			
				ownerClan = inStream.readLine();
			
				chunkOwner = inStream.readLine();
				
				inStream.close();
				
			}catch(Exception e){
				Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
			}
		}else{ 
			// With no file, both fields become "none", the same value the safezone checks compare
			// against.
			ownerClan = "none"; 
			chunkOwner = "none";
		}
	}
	
	/**
	 * Only tests whether the file exists; its contents are not read.
	 */
	static synchronized void isChunkClaimed(Chunk chunk){
		//ensure data folders exist
				String world = chunk.getWorld().getName();
				String fileName = chunk.getX() + ";" + chunk.getZ();
				
				String chunkDataFolderPath = worldDataFolderPath + File.separator + world;
				
				File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
				new File(chunkDataFolderPath).mkdirs();
				
				if(chunkFile.exists() == true){
					Claimed = true;
				} else { 
					Claimed = false; 
				}
	}
	
	static synchronized void unclaim(Chunk chunk){
		String world = chunk.getWorld().getName();
		//ensure data folders exist
		String fileName = chunk.getX() + ";" + chunk.getZ();
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + world;
		
		new File(chunkDataFolderPath).mkdirs();
		
		outStream = null;
		
		try{
			//delete the chunk file
			File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
			// File.delete returns false rather than throwing when the file is absent, so
			// unclaiming an unclaimed chunk does nothing.
			chunkFile.delete();
		
		}catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
		}
		
		try{
			if(outStream != null) outStream.close();
		}catch(IOException e){ }
	}
	
	/**
	 * For example, chunk (3, -7) in world "world" becomes plugins/ClanWars/ChunkData/world/3;-7,
	 * holding the clan, owner and price on three lines.
	 */
	static synchronized void writeChunkOwnerData(Chunk chunk, String chunkClan, String owner, String Price) throws IOException{
		String world = chunk.getWorld().getName();
		//ensure data folders exist
		String fileName = chunk.getX() + ";" + chunk.getZ();
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + world;
		
		new File(chunkDataFolderPath).mkdirs();
		
		//write chunk data to file
		outStream = null;
		
		try{
			//open the chunk file
			File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
			chunkFile.createNewFile();
			outStream = new BufferedWriter(new FileWriter(chunkFile));
			
			//write lines of data to the file
			outStream.write(chunkClan);
			outStream.newLine();
			outStream.write(owner);
			outStream.newLine();
			outStream.write(Price);
		
		}catch(Exception e){
			Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
		}
		
		try{
			if(outStream != null) outStream.close();
		}catch(IOException e){ }
	}

	/**
	 * Like getChunkDataFromStorage, but it also reads the third line into chunkPrice. When the
	 * file is missing, all three fields keep whatever the last read left in them.
	 */
	static synchronized void getChunkOwnerDataFromStorage(Chunk chunk) throws IOException{
		String world = chunk.getWorld().getName();
		//ensure data folders exist
		String fileName = chunk.getX() + ";" + chunk.getZ();
		
		String chunkDataFolderPath = worldDataFolderPath + File.separator + world;
		
		File chunkFile = new File(chunkDataFolderPath + File.separator + fileName);
		new File(chunkDataFolderPath).mkdirs();
		
		if(chunkFile.exists()){
			try{
				BufferedReader inStream = new BufferedReader(new FileReader(chunkFile));
			
				ownerClan = inStream.readLine();
				
				chunkOwner = inStream.readLine();
				
				chunkPrice = inStream.readLine();
				
				inStream.close();
				
			}catch(Exception e){
				Logs.addLogEntry("Unexpected exception saving data for chunk \"" + ClanWars.chunkWorld + "\\" + fileName + "\": " + e.getMessage());
			}
		}
	}
}
