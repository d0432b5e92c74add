/*
 * Bukkit listener that holds the ClanWars plugin; its block break handler leaves each event
 * unchanged.
 */
package com.valralix;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class HitListener implements Listener {
    private ClanWars plugin;

    public HitListener(ClanWars plugin) {
        this.plugin = plugin;
    }

    /**
     * Bukkit calls this for each block break once the listener is registered.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
    }
}
