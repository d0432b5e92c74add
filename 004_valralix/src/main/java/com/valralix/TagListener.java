/*
 * Applies the clan prefix to a player's display name at each login, reading players.<name>.member
 * from the shared config.
 */
package com.valralix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class TagListener implements Listener{
    /**
     * The plugin gives access to the same config object ClanWars edits.
     */
    private ClanWars plugin;



    public TagListener(ClanWars plugin){
        this.plugin = plugin;

    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event){
        plugin.getConfig();
        Player player = event.getPlayer();
        String playerName = player.getName();
        // A player with no clan, including one who left or was kicked, gets a plain display name.
        String clan = plugin.getConfig().getString("players." + playerName + ".member");
        if(clan == null){
            player.setDisplayName(player.getName());
        }else {
            player.setDisplayName(" [" + ChatColor.DARK_GRAY + clan + ChatColor.WHITE +"] " + player.getName());
        }

    }

}
