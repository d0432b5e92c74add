package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/** Stand-in for a player's inventory: how many items of each material it holds. */
public class PlayerInventory {
	private final Map<Material, Integer> items = new LinkedHashMap<Material, Integer>();

	public void addItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			items.merge(stack.getType(), 1, Integer::sum);
		}
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
