package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

/** Stand-in for anything in a world that has a location. */
public class Entity {
	private Location location;

	public Entity(Location location) {
		this.location = location.clone();
	}

	/** A copy: changing it does not move the entity. */
	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to.clone();
		return true;
	}

	public boolean teleport(Entity to) {
		return teleport(to.getLocation());
	}
}
