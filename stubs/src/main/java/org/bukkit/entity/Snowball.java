package org.bukkit.entity;

/** Stand-in for a snowball shot by an entity. */
public class Snowball extends Projectile {
	public Snowball(Entity shooter) {
		super(shooter);
	}
}
