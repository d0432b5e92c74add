package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for a stack of items: one item of a material. */
public class ItemStack {
	private final Material type;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}
}
