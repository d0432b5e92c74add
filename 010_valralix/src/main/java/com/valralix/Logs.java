/*
 * Static helpers write to the shared logger named "Minecraft"; info passes the given level and
 * message straight through.
 */
package com.valralix;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class Logs extends JavaPlugin {

	public static final Logger logger = Logger.getLogger("Minecraft");

	public static void info(Level level, String s){ logger.log(level, s); } 
	
	public static void addLogEntry(String string)
	{
		logger.info("Eror");
	}
}
