/*
 * Sets a joining player's display name from the plugin config, adding a bracketed clan tag when
 * one is found and using the plain name otherwise.
 */
package com.valralix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class TagListener implements Listener {

    private ClanWars plugin;

    public TagListener(ClanWars plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent e) {
        this.plugin.getConfig();
        Player player = e.getPlayer();
        String playerName = player.getName().toLowerCase();

        // Keys use the lowercased name, so PlayerOne is read from players.playerone.member.
        if (plugin.getConfig().getString("players." + playerName + ".member") == null) {
            player.setDisplayName(player.getName());
            return;
        }

        String clanName = plugin.getConfig().getString("players." + playerName + ".member");

        String clanTag = plugin.getConfig().getString("clans." + clanName + ".tag");

        if (clanTag == null) {
            player.setDisplayName(player.getName());
        } else {
            // The tag shows in dark gray, and text is white from the closing bracket on; the
            // display name begins with a space.
            player.setDisplayName(" [" + ChatColor.DARK_GRAY + clanTag + ChatColor.WHITE + "] " + player.getName());
        }
    }

}
