package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for a world: its chunks (16 by 16 blocks, the same object each time) and its blocks,
 * stone below height 64 and air above until changed.
 */
public class World {
	private final String name;
	private final Map<String, Chunk> chunks = new HashMap<String, Chunk>();
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Chunk getChunkAt(int x, int z) {
		return chunks.computeIfAbsent(x + ";" + z, k -> new Chunk(this, x, z));
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + "," + y + "," + z,
				k -> new Block(this, x, y, z, y < 64 ? Material.STONE : Material.AIR));
	}
}
