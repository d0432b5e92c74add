package org.bukkit.event;

/** Stand-in for Bukkit's marker of a class that holds @EventHandler methods. */
public interface Listener {
}
