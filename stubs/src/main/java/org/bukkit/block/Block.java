package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for one block of a world and its material. */
public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type;

	public Block(World world, int x, int y, int z, Material type) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Material getType() {
		return type;
	}

	/**
	 * Only stores the material, unlike Bukkit, which by default also applies physics updates.
	 */
	public void setType(Material type) {
		this.type = type;
	}

	public boolean setTypeId(int id) {
		Material material = Material.getMaterial(id);
		if (material == null) {
			return false;
		}
		type = material;
		return true;
	}
}
