package org.bukkit;

/** Stand-in for Bukkit's materials: only those the plug-ins, their configs and the console use. */
public enum Material {
	AIR(0), STONE(1), SPONGE(19), DIAMOND(264), GOLD_INGOT(266), SNOW_BALL(332), CAKE(354),
	COOKIE(357);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}
