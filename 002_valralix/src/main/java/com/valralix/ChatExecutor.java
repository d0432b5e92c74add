/*
 * Sends a private message with /cmsg <name> <words>, refusing muted senders and offline targets.
 */
package com.valralix;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatExecutor implements CommandExecutor {
private ClanWars plugin;	
	
	public ChatExecutor(ClanWars plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {
		if (cmd.getName().equalsIgnoreCase("cmsg")) { 			
			
			if (args.length == 0 ) {
				sender.sendMessage(ChatColor.AQUA + "/CMsg [name] [Msg]");
				return true;
			}
	
			String msg = "";
			String player = sender.getName();					
			String lowerPlayer = player.toLowerCase();
			Player reciever = plugin.getServer().getPlayer(args[0]);
			
			// Mute is read under the sender's lower-cased name, the same key the admin mute
			// command writes.
			if (plugin.getConfig().getBoolean("players."+lowerPlayer+".mute")){
				sender.sendMessage("You are muted and can't speak");
				return true;
			}
			
			if(reciever == null) {
				sender.sendMessage("Player is not online.");
				return true;
			}
			
			// Words from index 1 on are each followed by a space, so /cmsg bob hi there sends "hi
			// there " with a trailing space; a name with no words sends an empty message.
			for(int words=1; words < args.length;words++) {
                msg += args[words] +" ";
            }
			
			reciever.sendMessage(ChatColor.AQUA+player+" says "+msg);
			sender.sendMessage(ChatColor.AQUA+"You said "+msg);
			
			return true;				
			
		}
		return false;
	}

}
