package org.bukkit.entity;

/** Stand-in for an arrow shot by an entity. */
public class Arrow extends Projectile {
	public Arrow(Entity shooter) {
		super(shooter);
	}
}
