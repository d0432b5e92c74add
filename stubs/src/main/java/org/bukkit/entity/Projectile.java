package org.bukkit.entity;

/** Stand-in for a projectile, which remembers who shot it. */
public class Projectile extends Entity {
	private final Entity shooter;

	public Projectile(Entity shooter) {
		super(shooter.getLocation());
		this.shooter = shooter;
	}

	public Entity getShooter() {
		return shooter;
	}
}
