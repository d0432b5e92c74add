/*
 * Handles /cmsg, which sends a clan message, an ally message or a private message to one player,
 * depending on the first argument. Clan membership comes from players.<lowercase name>.member in
 * the plugin config, and ally lists come from clans.<lowercase clan>.allies. Clan and ally
 * messages scan every online player and collect recipients in a set so each gets one copy,
 * including anyone marked true in the shared ClanWars.ChatBypass map.
 */
package com.valralix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChatExecutor implements CommandExecutor {
	private ClanWars plugin;

	public ChatExecutor(ClanWars p) {
		plugin = p;

	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("cmsg")) {

			if (args.length == 0) {
				sender.sendMessage(ChatColor.AQUA + "/CMsg [name] [Msg]");
				return true;

			} else if (args[0].equalsIgnoreCase("ally")) {
				Player player = (Player) sender;
				String lowerPlayer = player.getName().toLowerCase();
				// The sender's clan entry must exist, because both the recipient matching and the
				// message prefix are built from it.
				if (plugin.getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED
							+ "You must be in a clan to do this.");
					return true;
				}
				// The clan name is lowercased only to build the allies key; the matching below
				// compares the stored clan name as written.
				String lowerClan = plugin.getConfig().getString("players." + lowerPlayer + ".member").toLowerCase();
				List<String> Allies = plugin.getConfig().getStringList("clans." + lowerClan + ".allies");
				int words;
				String msg = "";
				// Words after the subcommand are joined, each followed by a space, so "/cmsg ally
				// meet here" gives "meet here ".
				for (words = 1; words < args.length; words++) {
					msg = msg + args[words] + " ";
				}
				Player[] playersOnline = Bukkit.getOnlinePlayers();
				Set<Player> clanMembers = new HashSet<Player>();
				String sPlayer = player.getName();
				String playerClan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
				for (int i = 0; i < playersOnline.length; i++) {
					Player tempPlayer = playersOnline[i];
					String lowerTempPlayer = tempPlayer.getName().toLowerCase();
					// Players with chat bypass enabled receive every clan message
					if (ClanWars.ChatBypass.get(tempPlayer) != null) {
						// The null check comes first because the map returns a Boolean, which
						// would throw when unboxed for a player never added to it.
						if (ClanWars.ChatBypass.get(tempPlayer) == true) {
							clanMembers.add(tempPlayer);
						}
					}
					if (plugin.getConfig().getString("players." + lowerTempPlayer + ".member") != null) {
						String tempClan = plugin.getConfig().getString("players." + lowerTempPlayer + ".member");
						// A player receives the message if they are in the sender's own clan or in
						// a clan on the sender's allies list; the sender qualifies through the
						// first test.
						if (tempClan.equals(playerClan) || Allies.contains(tempClan)) {
							if(clanMembers.contains(tempPlayer) != true) {
							clanMembers.add(tempPlayer);
							}
						}
					}
				}
				// Each recipient gets the same line, tagged with the sender's clan name as stored.
				for (Player p : clanMembers) {
					p.sendMessage(ChatColor.LIGHT_PURPLE + "[Ally] " + "["
							+ playerClan + "] " + sPlayer + ": " + msg);
				}
				return true;

			} else if (args[0].equalsIgnoreCase("clan")) {
				Player player = (Player) sender;
				String lowerPlayer = player.getName().toLowerCase();
				if (plugin.getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED
							+ "You must be in a clan to do this.");
					return true;
				}
				int words;
				String msg = "";
				for (words = 1; words < args.length; words++) {
					msg = msg + args[words] + " ";
				}
				Player[] playersOnline = Bukkit.getOnlinePlayers();
				Set<Player> clanMembers = new HashSet<Player>();
				String sPlayer = player.getName();
				String playerClan = plugin.getConfig().getString("players." + lowerPlayer + ".member");
				for (int i = 0; i < playersOnline.length; i++) {
					Player tempPlayer = playersOnline[i];
					String lowerTempPlayer = tempPlayer.getName().toLowerCase();
					if (ClanWars.ChatBypass.get(tempPlayer) != null) {
						if (ClanWars.ChatBypass.get(tempPlayer) == true) {
							clanMembers.add(tempPlayer);
						}
					}
					if (plugin.getConfig().getString("players." + lowerTempPlayer + ".member") != null) {
						String tempClan = plugin.getConfig().getString("players." + lowerTempPlayer + ".member");
						// Only an exact, case-sensitive match of the stored clan name counts here,
						// and allies are not included.
						if (tempClan.equals(playerClan)) {
							if(clanMembers.contains(tempPlayer) != true) {
							clanMembers.add(tempPlayer);
						}
					}
				}
				}
				for (Player p : clanMembers) {
					p.sendMessage(ChatColor.LIGHT_PURPLE + "[" + playerClan
							+ "] " + sPlayer + ": " + msg);
				}
				return true;

			} else {
				String player = sender.getName();
				String lowerPlayer = player.toLowerCase();
				// Any other first argument is taken as the recipient's name, and Bukkit's
				// getPlayer also accepts a partial name.
				Player reciever = plugin.getServer().getPlayer(args[0]);
				// The mute check runs before the online check, so a muted sender is told they are
				// muted even when the target is offline.
				if (plugin.getConfig().getBoolean("players." + lowerPlayer + ".mute")) {
					sender.sendMessage("You are muted and can't speak");
					return true;
				}
				if (reciever == null) {
					sender.sendMessage("Player is not online.");
					return true;
				} else {
					int words;
					String msg = "";
					for (words = 1; words < args.length; words++) {
						msg = msg + args[words] + " ";
					}
					reciever.sendMessage(ChatColor.AQUA + player + " says "
							+ msg);
					// The sender gets an echo of the message, and neither side needs to be in a
					// clan.
					sender.sendMessage(ChatColor.AQUA + "You said " + msg);
					return true;
				}
			}
		}
		return false;
	}
}
