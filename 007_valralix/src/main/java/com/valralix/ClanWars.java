/*
 * Main plugin class that wires up the listeners and handles the clan and aclan commands. On enable
 * it writes the default config, registers TagListener and KillListener, and hands cmsg to
 * ChatExecutor. Clan state lives only in the plugin config, in two trees: "players.<name>"
 * (member, mod, invites, kills, deaths, rep) and "clans.<name>" (members, leader, active, tag,
 * mods). Each subcommand that changes membership updates both trees together so they stay in step,
 * then calls saveConfig. The kills, deaths and rep values are only read here, by the info
 * subcommand.
 */
package com.valralix;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ClanWars extends JavaPlugin {

	
	  @Override
	  public void onEnable()
	  {
	    // getConfig loads config.yml into memory. saveDefaultConfig writes the bundled default
	    // file only when none exists yet, so an existing config is never overwritten.
	    this.getConfig();
	    this.saveDefaultConfig();
	    getServer().getPluginManager().registerEvents(new TagListener(this), this);
	    getServer().getPluginManager().registerEvents(new KillListener(this), this);
	    // Relies on cmsg being declared in the plugin's command list; only clan and aclan fall
	    // through to the onCommand below.
	    this.getCommand("cmsg").setExecutor(new ChatExecutor(this));
	    
	  }
	  
	  @Override
	  public void onDisable() 
	  {
	    // Writes the in-memory config to disk so that changes made since the last save are kept.
	    this.saveConfig();
	  }
	
	/**
	 * Called for plugin commands that have no executor of their own. Returning false for an
	 * unknown command name makes Bukkit show that command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)    
	{
		if (cmd.getName().equalsIgnoreCase("clan")) {
			// Every clan subcommand uses the sender's name as a config key and casts the sender to
			// Player, so the console is turned away here.
			if (!(sender instanceof Player))
			{
				sender.sendMessage("You must be a player to do this.");
				return true;
			}
			String player = ((Player) sender).getName();
			
			
			if (args.length == 0) {
				sender.sendMessage("Please use /Clan help");
				return true;
			}
			
			if (args[0].equalsIgnoreCase("player"))
			{
				if(args.length == 1)
				{
					sender.sendMessage("/Clan player [player]");
					return true;
				}
				else
				{
				// Prints whatever players.<name>.member holds for args[1]; the name is not checked
				// against online or known players.
				sender.sendMessage("Player is a member of " + this.getConfig().getString("players."+ args[1] + ".member"));
				return true;
				}
			}
			if (args[0].equalsIgnoreCase("create"))
			{
				// A player can belong to at most one clan, so any existing membership blocks
				// creating a new one.
				if(this.getConfig().get("players."+ player + ".member") != null)
				{
					sender.sendMessage("Please leave your old clan first.");
					return true;
				}
				if(args.length == 1.0)
				{
					sender.sendMessage("/Clan create [clanname]");
					return true;
				}
				// With more than two arguments, e.g. "create a b", none of these branches match
				// and control falls through to the "not a valid command" reply at the end.
				if(args.length == 2)
				{
					if(this.getConfig().get("clans."+ args[1]+ ".members") != null){
						sender.sendMessage("Clan already exists.");
						return true;
						}
					
					// A dot in the name would split the config path into extra nested sections, so
					// such names are rejected.
					if (args[1].contains("."))
					{
						sender.sendMessage("Invalid clan name.");
						return true;
					}
					// The creator becomes the first entry in the members list, which later decides
					// leader succession.
					String[] clanmembers = {player};
					String createClan= args[1];
					this.getConfig().set("clans."+ createClan+ ".members", Arrays.asList(clanmembers));
					this.getConfig().set("clans." + createClan+ ".leader", player);
					this.getConfig().set("players."+ player+ ".member", createClan);
					this.getConfig().set("clans." + createClan+ ".active", true);
					this.getConfig().set("clans." + createClan+ ".tag", createClan);
					Player playertag = ((Player) sender).getPlayer();
					// Prefixes the display name with the clan name in dark gray inside brackets;
					// leave and kick reset it to the bare name.
					playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + createClan + ChatColor.WHITE + "] " + playertag.getName());
					this.saveConfig();
					sender.sendMessage(args[1] + " has successfully been created.");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("leave"))
			{
				// Read before the null check below; if the player is not in a clan, the check
				// returns before the value is used.
				String leaveclan = this.getConfig().getString("players." + player + ".member");
				if(this.getConfig().get("players."+ player+ ".member") == null)
				{
					sender.sendMessage("You are not in a clan");
					return true;
				}
				
				// Leader path: the leader is removed like any member, and then the leadership is
				// handed on or the clan is disbanded.
				if(player.equalsIgnoreCase(this.getConfig().getString("clans." + leaveclan + ".leader")))
				{
					List<String> memberlist = this.getConfig().getStringList("clans." + leaveclan + ".members");
					memberlist.remove(player);
					this.getConfig().set("clans." + leaveclan + ".members", memberlist);
					this.getConfig().set("players." + player + ".member", null);
					this.saveConfig();
					sender.sendMessage("You have left your clan");
					
					Player playertag = ((Player) sender).getPlayer();
					playertag.setDisplayName(playertag.getName());
					// Disbanding only sets active to false. The empty members list stays in the
					// config, so create still reports "Clan already exists" for that name, and
					// accept refuses it.
					if(memberlist.isEmpty())
					{
						this.getConfig().set("clans." + leaveclan + ".active", false);
					    this.saveConfig();	
					    sender.sendMessage("Clan disbanded.");
					    return true;
					}
					// The new leader is the first name left in the list. Accept appends, so this
					// is the earliest remaining member: with members [Ann, Bob, Cy], Ann leaving
					// makes Bob the leader.
					String newLeader = memberlist.get(0);
					this.getConfig().set("clans." + leaveclan + ".leader", newLeader);
					this.saveConfig();
					// The notice goes only to an online leader; the change itself is already saved
					// either way.
					Player newLeaderPlayer = sender.getServer().getPlayer(memberlist.get(0));
					if (newLeaderPlayer != null)
					{
						newLeaderPlayer.sendMessage("You are now the leader of " + leaveclan);
					}
					return true;
				}
				else
				{
					// Non-leader path: also clears the mod flag so the player has no kick or
					// invite rights if they later join another clan.
					List<String> memberlist = this.getConfig().getStringList("clans." + leaveclan + ".members");
					memberlist.remove(player);
					this.getConfig().set("clans." + leaveclan + ".members", memberlist);
					this.getConfig().set("players." + player + ".member", null);
					this.getConfig().set("players." + player + ".mod", false);
					this.saveConfig();
					sender.sendMessage("You have left your clan");
					
					Player playertag = ((Player) sender).getPlayer();
					playertag.setDisplayName(playertag.getName());
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("kick"))
			{
				if(args.length == 1.0)
				{
					sender.sendMessage("/Clan kick [player]");
					return true;
				}
				if(args.length == 2)
				{
					// Compared case-insensitively, so "/clan kick ann" from Ann is caught here.
					if (args[1].equalsIgnoreCase(player))
					{
						sender.sendMessage("Why are you trying to kick yourself?");
						return true;
					}
					String kickclan = this.getConfig().getString("players." + player + ".member");
					// The leader may kick any member of their own clan. Clan names are compared
					// case-insensitively against the target's stored clan.
					if(player.equalsIgnoreCase(this.getConfig().getString("clans." + kickclan + ".leader")))
					{
						if (kickclan.equalsIgnoreCase(this.getConfig().getString("players." + args[1] + ".member")))
						{
							List<String> memberlist = this.getConfig().getStringList("clans." + kickclan + ".members");
							memberlist.remove(args[1]);
							this.getConfig().set("clans." + kickclan + ".members", memberlist);
							this.getConfig().set("players." + args[1] + ".member", null);
							this.getConfig().set("players." + args[1] + ".mod", false);
							this.saveConfig();
							sender.sendMessage("You have kicked " + args[1] + " from your clan.");
							
							
							return true;
						}
						else
						{
							sender.sendMessage("Player is not a member of your clan.");
							return true;
						}
					}
					else
					{
						
						// A mod may kick members too, but not the leader, who is checked by name
						// before the membership test.
						if (this.getConfig().getBoolean("players." + player + ".mod") == true)
						{
							if (args[1].equalsIgnoreCase(this.getConfig().getString("clans." + kickclan + ".leader")))
							{
								sender.sendMessage("You can not kick the leader.");
								return true;
							}
							if (kickclan.equalsIgnoreCase(this.getConfig().getString("players." + args[1] + ".member")))
							{
								List<String> memberlist = this.getConfig().getStringList("clans." + kickclan + ".members");
								memberlist.remove(args[1]);
								this.getConfig().set("clans." + kickclan + ".members", memberlist);
								this.getConfig().set("players." + args[1] + ".member", null);
								this.getConfig().set("players." + args[1] + ".mod", false);
								this.saveConfig();
								sender.sendMessage("You have kicked " + args[1] + " from your clan.");
								return true;
							}
							else
							{
								sender.sendMessage("Player is not a member of your clan.");
								return true;
							}
						}
						else
						{
							sender.sendMessage("You are not the leader or mod of a clan!");
							return true;
						}						
					}
				}
			}
			if (args[0].equalsIgnoreCase("invite"))
			{
				if (args.length == 1.0)
				{
					sender.sendMessage("/Clan invite [player]");
					return true;
				}
				// Extra arguments get the same reply as having no clan.
				if (args.length != 2)
				{
					sender.sendMessage("You must be a leader or mod to recruit!");
					return true;
				}
				if (this.getConfig().get("players." + player + ".member") == null)
				{
					sender.sendMessage("You must be a leader or mod to recruit!");
					return true;
				}
				String inviteclan = this.getConfig().getString("players." + player + ".member");
				// Stops inviting someone who is already a member of the inviter's clan.
				if(inviteclan.equalsIgnoreCase(this.getConfig().getString("players." + args[1] + ".member")))
				{
					sender.sendMessage("Player is already in your clan");
					return true;
				}
				if (player.equalsIgnoreCase(this.getConfig().getString("clans." + inviteclan + ".leader")))
				{
					// Each player holds one pending invite, so a newer invite from any clan
					// replaces the older one. The invite is stored by name, so offline players can
					// be invited and are told only if they are online.
					this.getConfig().set("players." + args[1] + ".invites", inviteclan);
					Player target = sender.getServer().getPlayer(args[1]);
					if (target != null)
					{
						target.sendMessage("You have been invited to " + inviteclan);
					}
					sender.sendMessage("You have sent an invite to " + args[1] + ".");
					this.saveConfig();
					return true;
				}
				else
				{
					// Mods can invite like the leader; everyone else falls through to the refusal
					// below.
					if (this.getConfig().getBoolean("players." + player + ".mod") == true)
					{
						this.getConfig().set("players." + args[1] + ".invites", inviteclan);
						Player target = sender.getServer().getPlayer(args[1]);
						if (target != null)
						{
							target.sendMessage("You have been invited to " + inviteclan);
						}
						sender.sendMessage("You have sent an invite to " + args[1] + ".");
						this.saveConfig();
						return true;
					}
				}
				
				sender.sendMessage("You must be a leader or mod to recruit!");
				return true;
			}
			if (args[0].equalsIgnoreCase("accept"))
			{
				if (args.length == 1.0)
				{
					// With no clan name given, this shows the pending invite instead of joining.
					sender.sendMessage("You have an invite from " + this.getConfig().getString("players." + player + ".invites"));
					return true;
				}
				if(args.length == 2)
				{
					// getBoolean returns false for a missing key, so a clan name that never
					// existed is also reported as no longer active.
					if(this.getConfig().getBoolean("clans." + args[1] +".active") != true)
					{
						sender.sendMessage("Clan is no longer active.");
						return true;
					}
					if(this.getConfig().get("players."+ player + ".member") != null)
					{
						sender.sendMessage("Please leave your old clan first.");
						return true;
					}
					// The named clan must match the stored invite, ignoring case.
					if(args[1].equalsIgnoreCase(this.getConfig().getString("players." + player + ".invites")))
					{
						String joinclan = args[1];
						List<String> memberlist = this.getConfig().getStringList("clans." + joinclan + ".members");
						memberlist.add(player);
						this.getConfig().set("clans." + joinclan + ".members", memberlist);
						this.getConfig().set("players." + player + ".member", args[1]);
						this.getConfig().set("players." + player + ".mod", false);
						// The invite is cleared on joining, so it cannot be reused after leaving.
						this.getConfig().set("players." + player + ".invites", null);
						this.saveConfig();
						sender.sendMessage("You have joined " + joinclan + ".");
						
						Player playertag = ((Player) sender).getPlayer();
						playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + joinclan + ChatColor.WHITE + "] " + playertag.getName());
						return true;
					}
					else
					{
						sender.sendMessage("You were not invited to this clan.");
						return true;
					}
				}
			}
			if(args[0].equalsIgnoreCase("members"))
			{
				if(args.length == 1.0)
				{
					sender.sendMessage("/Clan members [clan]");
					return true;
				}
				if (this.getConfig().get("clans." + args[1] + ".members") == null)
				{
					sender.sendMessage("Clan does not exist.");
					return true;
				}
				// Names are sent one per message, in stored order: the creator first, then members
				// in the order they joined.
				List<String> members = this.getConfig().getStringList("clans." + args[1] + ".members");
				for (String s : members) 
				{
					sender.sendMessage(s);
				}
				return true;
			}
		if (args[0].equalsIgnoreCase("promote"))
		{
			// Read before the argument check. A sender with no clan has no matching leader, so
			// they get the leader-only refusal.
			String promoteclan = this.getConfig().getString("players." + player + ".member");
			if(args.length == 1.0)
			{
				sender.sendMessage("/Clan promote [player]");
				return true;
			}
			if (player.equalsIgnoreCase(this.getConfig().getString("clans." + promoteclan + ".leader")))
			{
				String targetclan = this.getConfig().getString("players." + args[1] + ".member");
				// A null clan means the target has no clan at all; both cases get the same reply.
				if (targetclan == null || !targetclan.equalsIgnoreCase(promoteclan))
				{
					sender.sendMessage("Player is not a member of your clan.");
					return true;
				}
				if (this.getConfig().getBoolean("players." + args[1]+".mod") == true)
				{
					sender.sendMessage("Player is already a mod");
					return true;
				}
				// The mods key holds a single name, so each promotion replaces the previous value.
				// The per-player mod flag set next is what kick and invite check.
				this.getConfig().set("clans." + promoteclan + ".mods", args[1]);
				this.getConfig().set("players." + args[1] + ".mod", true);
				sender.sendMessage("Player is now promoted.");
				this.saveConfig();
				return true;
			}
			sender.sendMessage("You must be a leader to do this!");
			return true;
		}
		if (args[0].equalsIgnoreCase("demote"))
		{
			String promoteclan = this.getConfig().getString("players." + player + ".member");
			if(args.length == 1.0)
			{
				sender.sendMessage("/Clan demote [player]");
				return true;
			}
			if(player.equalsIgnoreCase(this.getConfig().getString("clans." + promoteclan + ".leader")))
			{
				String targetclan = this.getConfig().getString("players." + args[1] + ".member");
				if (targetclan == null || !targetclan.equalsIgnoreCase(promoteclan))
				{
					sender.sendMessage("Player is not a member of your clan.");
					return true;
				}
				if (this.getConfig().getBoolean("players." + args[1]+".mod") == true)
				{
					this.getConfig().set("clans." + promoteclan + ".mods", args[1]);
					// Clearing the mod flag removes the player's kick and invite rights.
					this.getConfig().set("players." + args[1] + ".mod", false);
					sender.sendMessage("Player is now demoted.");
					this.saveConfig();
					return true;
				}
				else
				{
					sender.sendMessage("Player is not a mod");
					return true;
				}
			}
			else
			{
				sender.sendMessage("You must be a leader to do this!");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("leader"))
		{
			// Accepted and ignored: it returns true so no usage or error text is shown.
			return true;
		}
		
		if(args[0].equalsIgnoreCase("info"))
		{
			if(args.length == 1.0)
			{
				sender.sendMessage("/Clan info [player]");
				return true;
			}
			// A missing kills entry is taken to mean that no record exists; deaths and rep are
			// then read with getInt, which gives 0 when a key is missing.
			if(this.getConfig().get("players." + args[1] + ".kills") == null)
			{
				sender.sendMessage(args[1] + " has no record.");
				return true;
			}
			int playerKills = this.getConfig().getInt("players." + args[1] + ".kills");
			int playerDeaths = this.getConfig().getInt("players." + args[1] + ".deaths");
			Integer infoRep = this.getConfig().getInt("players." + args[1] + ".rep");
			// The thresholds form an ascending ladder and the first bound that rep falls below
			// wins: rep 300 fails the 25 and 100 checks and passes 500, so it reads "Rookie". Rep
			// of 10000 or more reads "Legendary".
			if(infoRep < 25)
			{
			sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
			return true;
			}
			if(infoRep < 100)
			{
				sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Practiced.");
				return true;
			}
			if(infoRep < 500)
			{
				sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Rookie.");
				return true;
			}
			if(infoRep < 2500)
			{
				sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Skilled.");
				return true;
			}
			if(infoRep < 5000)
			{
				sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Veteran.");
				return true;
			}
			if(infoRep < 10000)
			{
				sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Master.");
				return true;
			}
			
			sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Legendary.");
			return true;
		}
		if(args[0].equalsIgnoreCase("help"))
		{
			sender.sendMessage(ChatColor.GOLD + "/Clan player [player]" + ChatColor.WHITE + " checks the clan of the player.");
			sender.sendMessage(ChatColor.GOLD + "/Clan create [name]" + ChatColor.WHITE + " creates your clan." );
			sender.sendMessage(ChatColor.GOLD + "/Clan leave" + ChatColor.WHITE + " leaves the clan you are in." );
			sender.sendMessage(ChatColor.GOLD + "/Clan kick [player]" + ChatColor.WHITE + " kicks a player from your clan." );
			sender.sendMessage(ChatColor.GOLD + "/Clan invite [player]" + ChatColor.WHITE + " invites a player to your clan" );
			sender.sendMessage(ChatColor.GOLD + "/Clan accept [name]" + ChatColor.WHITE + " accept the invitation and join the clan.");
			sender.sendMessage(ChatColor.GOLD + "/Clan members [clan]" + ChatColor.WHITE + " Lists members of clan.");
			sender.sendMessage(ChatColor.GOLD + "/Clan promote [player]" + ChatColor.WHITE + " promotes player within the clan.");
			sender.sendMessage(ChatColor.GOLD + "/Clan demote [player]" + ChatColor.WHITE + " demotes player within the clan.");
			sender.sendMessage(ChatColor.GOLD + "/Clan info [player]" + ChatColor.WHITE + " gives some statistics on the player.");
			sender.sendMessage(ChatColor.GOLD + "/CMsg [player] [msg]" + ChatColor.WHITE + " sends the player a message.");
			return true;
		}
		// Reached by unknown subcommands and by known ones given an argument count they do not
		// handle; it replies and returns true so Bukkit prints no usage.
		if (args[0] != null) 
		{
			sender.sendMessage("/clan " + args[0] + " is not a valid command.");
			return true;
		}
	}
	// Admin commands. An unknown subcommand returns true with no reply.
	if(cmd.getName().equalsIgnoreCase("aclan"))
	{
		if (args.length == 0) {
			sender.sendMessage("Please use /AClan help");
			return true;
		}
		if(args[0].equalsIgnoreCase("help"))
		{
			sender.sendMessage(ChatColor.GOLD + "/AClan reload" + ChatColor.WHITE + " reloads the config file.");
			sender.sendMessage(ChatColor.GOLD + "/AClan version" + ChatColor.WHITE + " gives plugin version.");
			return true;
		}
		if(args[0].equalsIgnoreCase("reload"))
		{
			// reloadConfig rereads config.yml from disk, so any in-memory changes not yet saved
			// are discarded.
			this.reloadConfig();
			sender.sendMessage("Config reloaded.");
			return true;
		}
		if(args[0].equalsIgnoreCase("version"))
		{
			this.getConfig();
			sender.sendMessage("You are running ClanWars v2.0.");
			return true;
		}
		return true;
	}
		// Only command names other than clan and aclan reach this line.
		return false;
	}
	
}
