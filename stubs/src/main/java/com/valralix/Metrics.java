package com.valralix;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the MCStats metrics client: no metrics server exists here, so it sends nothing. */
public class Metrics {

	public Metrics(JavaPlugin plugin) throws IOException {
	}

	/** Would start sending; here it never does. */
	public boolean start() {
		return false;
	}
}
