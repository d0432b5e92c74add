/*
 * Sends a private chat message: finds the online player named by the first argument, joins the
 * remaining arguments into one message and delivers it, prefixed with the sender's name.
 */
package com.valralix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatExecutor implements CommandExecutor {
	private ClanWars plugin;
	
	public ChatExecutor(ClanWars p)
	{
		this.plugin=p;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)    
	{
		
		if (cmd.getName().equalsIgnoreCase("cmsg")) {
			if (args.length == 0) {
				sender.sendMessage("/CMsg [name] [Msg]");
				return true;
			}
			String player = sender.getName();
			Player reciever = plugin.getServer().getPlayer(args[0]);
			if(reciever == null)
			{
				sender.sendMessage("Player is not online.");
				return true;
			}
			String msg ="";
			// Starts at index 1 because index 0 is the recipient; each word gets a trailing space,
			// so "/cmsg Bob hi there" delivers "hi there ".
			for (int words = 1; words<args.length;words++)
			{
				msg += args[words] + " ";
				
			}
			reciever.sendMessage(player + " says " + msg);
			sender.sendMessage("Msg has been sent");
			return true;
		}
		
		return false;
	}

}
