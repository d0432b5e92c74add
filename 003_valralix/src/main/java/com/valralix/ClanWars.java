/*
 * Runs a Bukkit plugin that manages player clans. The /clan command creates, joins, leaves and
 * runs clans, sets and uses a clan home, relays teleport requests between clan members, and claims
 * or releases chunks. Clan and player state lives in the main config under "clans.<name>" and
 * "players.<name>" keys built from lower-cased names. Prices, the Economy flag and per-world claim
 * permission live in settings.yml, handled by reloadSettings, getSettings and saveSettings.
 * onEnable prepares both files, hooks up listeners and executors, detects a Vault economy and
 * schedules influenceTicker. A clan's claim limit is the sum of its members' influence, and chunk
 * ownership goes through DataStore's static methods and fields.
 */
package com.valralix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and /clan handler. Its static fields are shared scratch values that command
 * branches overwrite before use, so they only reflect the most recent command that wrote them.
 */
public final class ClanWars extends JavaPlugin {
	
	public DataStore dataStore;

	/**
	 * Set from the player's current chunk by the claim, check and unclaim branches just before
	 * DataStore is consulted. Because they are static, they hold the chunk of whichever of those
	 * commands ran last.
	 */
	public static int chunkX;
	public static int chunkZ;
	public static String chunkWorld;
	/**
	 * Set only by the claim branch, to the claiming clan's lower-cased name, before the chunk is
	 * looked up and written.
	 */
	public static String chunkOwner;
	public static String chunkClan;
	public static List<String> chunkMember;

	/**
	 * Vault economy provider. It stays null unless setupEconomy finds both the Vault plugin and a
	 * registered Economy service. Branches only call it when the "Economy" setting is true, and
	 * onEnable writes that setting from the same check.
	 */
	public static Economy econ = null;
	/**
	 * Running total of member influence. The info and claim branches reset it to 0 and sum it
	 * again, and claim compares it against the clan's "claimed" count to decide whether another
	 * chunk may be taken.
	 */
	public static int clanInfluence;
	/**
	 * Built by the info branch as a space-prefixed list, e.g. members [anna, bob] give " anna
	 * bob". It is reset to empty before each build so earlier calls do not pile up.
	 */
	public static String infoMembers = "";

	/**
	 * Loaded lazily by getSettings through reloadSettings. saveSettings does nothing while either
	 * this or settingsFile is still null.
	 */
	private FileConfiguration settings = null;
	private File settingsFile = null;
		
	@Override
	public void onEnable() {
    	// getConfig loads config.yml, and saveDefaultConfig copies the bundled default only when
    	// no file exists yet. getSettings then loads settings.yml and saveSettings writes it,
    	// which creates the file on first run. defaultSettings can then fill in missing prices.
    	getConfig();
    	saveDefaultConfig();
    	getSettings();
    	saveSettings();
    	defaultSettings();
    	
		// Each listener receives this plugin instance so it can reach the same config and settings
		// the commands use.
		getServer().getPluginManager().registerEvents(new TagListener(this), this);
		getServer().getPluginManager().registerEvents(new KillListener(this), this);
		getServer().getPluginManager().registerEvents(new ChatListener(this), this);
		getServer().getPluginManager().registerEvents(new BlockListener(this), this);
		getServer().getPluginManager().registerEvents(new MoveListener(this), this);
		// /cmsg and /aclan get their own executors. /clan is given none here, so Bukkit sends it
		// to this class's onCommand.
		getCommand("cmsg").setExecutor(new ChatExecutor(this));
		getCommand("aclan").setExecutor(new AdminExecutor(this));
		// The detection result is stored as the "Economy" setting, which every paid branch checks
		// before touching econ. It is rewritten on every enable, so editing it by hand in
		// settings.yml does not survive a restart.
		if (!setupEconomy() ) {
            Logs.info(Level.SEVERE, String.format("[%s] - no Vault dependency found!", getDescription().getName()));
    		getSettings().set("Economy", false);
    		saveSettings();
        } else {
    		getSettings().set("Economy", true);
    		saveSettings();
        }
		
		// Runs influenceTicker on the main server thread after a 20-tick delay and then every 400
		// ticks. At the standard 20 ticks per second, that is once after one second and then every
		// 20 seconds. Running on the main thread means it never touches the config at the same
		// time as a command.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
		      @Override
		      public void run() {
		    	  influenceTicker();
		      }
		    }, 20, 400);
		
	}
	
	@Override
	public void onDisable() {
		// Writes both files so that in-memory changes not yet saved by a branch, such as tp
		// requests or zeroed kill counts, reach disk.
		saveConfig();
		saveSettings();
	}
	
	/**
	 * Returns true only when the Vault plugin is loaded, an Economy service is registered, and
	 * that registration yields a non-null provider. econ is assigned at the third step whatever
	 * the outcome.
	 */
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if (econ != null) {
        	return true; 
        } else {
        	return false;
        } 
   }

	/**
	 * Only handles the command named "clan"; any other name returns false, which makes Bukkit show
	 * the command's usage text. Subcommands are matched on args[0] ignoring case, in the order
	 * written. lowerPlayer builds every config key for the sender, while the original-case name
	 * goes to Vault withdrawals and teleport request values.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (cmd.getName().equalsIgnoreCase("clan")) {
			// Every /clan branch below casts the sender to Player, so console senders are turned
			// away first.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
				return true;
			}
			String player = ((Player)sender).getName();
			String lowerPlayer = player.toLowerCase();
			// A bare "/clan" has no args[0] to match, so it gets a hint instead of reaching the
			// branch tests.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD + "Please use /Clan help");
				return true;
			}
			// Shows the target's clan, kill and death counts with a rank derived from rep, and
			// their influence out of the cap of 10.
			if (args[0].equalsIgnoreCase("player")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
					return true;
				}
				String cLowerPlayer = args[1].toLowerCase();
				// A player with no "member" entry gets only the not-in-a-clan reply; no stats are
				// shown for them.
				if (getConfig().get("players." + cLowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "Player is not in a clan");
		    		return true;
				}
				sender.sendMessage("Player is a member of " + getConfig().getString("players." + cLowerPlayer + ".member"));
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan info [player]");
					return true;
				}
				String lowerInfo = args[1].toLowerCase();
				// Missing kills, deaths or rep are written as 0 into the in-memory config so the
				// reads below see numbers. They reach disk on the next saveConfig from any branch
				// or from influenceTicker.
				if (getConfig().get("players." + lowerInfo + ".kills") == null) {
					getConfig().set("players." + lowerInfo + ".kills", 0);
				}
				if (getConfig().get("players." + lowerInfo + ".deaths") == null) {
					getConfig().set("players." + lowerInfo + ".deaths", 0);
				}
				if (getConfig().get("players." + lowerInfo + ".rep") == null) {
					getConfig().set("players." + lowerInfo + ".rep", 0);
				}
				int playerKills = getConfig().getInt("players." + lowerInfo + ".kills");
				int playerDeaths = getConfig().getInt("players." + lowerInfo + ".deaths");
				Integer infoRep = getConfig().getInt("players." + lowerInfo + ".rep");
				// Rank tiers by rep: below 25 Unskilled, 25 to 99 Practiced, 100 to 499 Rookie,
				// 500 to 2499 Skilled, 2500 to 4999 Veteran, 5000 to 9999 Master, and 10000 or
				// more Legendary. For example, rep 300 fails the tests for below 25 and below 100,
				// then passes below 500, so it prints Rookie.
				if (getConfig().get("players." + lowerInfo + ".kills") == null) {
					sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
				} else {
					if (infoRep < 25) {
						sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
					} else {
						if (infoRep < 100) {
							sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Practiced.");
						} else {
							if (infoRep < 500) {
								sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Rookie.");
							} else {
								if (infoRep < 2500) {
									sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Skilled.");
								} else {
									if (infoRep < 5000) {
										sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Veteran.");
									} else {
										if (infoRep < 10000) {
											sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Master.");
										} else {
											sender.sendMessage(args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Legendary.");
										}
									}
								}
							}
						}
					}
				}
				// getInt gives 0 for a player the ticker has never seen. The name shown is the
				// online player's own name when getPlayerExact finds one, otherwise the argument
				// as typed.
				Integer influence = getConfig().getInt("players." + cLowerPlayer + ".influence");
				Player targetPlayer = Bukkit.getPlayerExact(cLowerPlayer);
				String result = targetPlayer != null ? targetPlayer.getName() : args[1];
				sender.sendMessage(result + " has " + influence + "/10 influence");
				return true;
			}
			if (args[0].equalsIgnoreCase("create")) {
				// Membership is checked before the argument count, so someone already in a clan is
				// refused even with a valid name.
				if (getConfig().get("players." + lowerPlayer + ".member") != null) {
					sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
		    		return true;
				}
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan create [clanname]");
					return true;
				}
				// Only exactly two words proceed. With more words nothing in this branch matches,
				// and the call falls through to the final "not a valid command" reply.
				if (args.length == 2) {
					String lowerClan = args[1].toLowerCase();
					// A clan "exists" only while its active flag is true. A disbanded clan has
					// active set to false, so its name can be created again, and the writes below
					// overwrite its members, leader and tag.
					if (getConfig().getBoolean("clans." + lowerClan + ".active")) {
						sender.sendMessage(ChatColor.RED + "Clan already exists.");
			    		return true;
					} else {
						// The founder becomes the sole member, stored lower-cased like every other
						// member entry.
						String clanmembers[] = {lowerPlayer};
						String createClan = args[1];
						int nameSize = createClan.length();
						// Config paths use '.' as a separator, so a dot in the name would split
						// the clan into nested sections and break every "clans.<name>.x" key.
						if (createClan.contains(".")) {
							sender.sendMessage(ChatColor.RED + "Invalid clan name.");
				    		return true;
						}
						// Counts the name as typed: "abcdefghij" (10 characters) passes, while an
						// 11-character name is refused.
						if (nameSize > 10) {
							sender.sendMessage(ChatColor.RED + "Clan name exceeds Character limit of 10");
				    		return true;
						}
						// These names are refused ignoring case, presumably because the chunk and
						// permission logic elsewhere treats them as special owner labels.
						if (createClan.equalsIgnoreCase("null") || createClan.equalsIgnoreCase("none")) {
							sender.sendMessage(ChatColor.RED + "Invalid clan name.");
				    		return true;
						} else {
							if (createClan.equalsIgnoreCase("safezone")) {
								sender.sendMessage(ChatColor.RED + "Invalid clan name.");
					    		return true;
							}
							if (createClan.equalsIgnoreCase("warzone")) {
								sender.sendMessage(ChatColor.RED + "Invalid clan name.");
					    		return true;
							}
							if (createClan.equalsIgnoreCase("admin")) {
								sender.sendMessage(ChatColor.RED + "Invalid clan name.");
					    		return true;
							}
							if (createClan.equalsIgnoreCase("owner")) {
								sender.sendMessage(ChatColor.RED + "Invalid clan name.");
					    		return true;
							}
							// The price comes from settings.yml and reads as 0 if the key is
							// missing. The withdrawal happens before any clan entry is written, so
							// a failed payment leaves no state behind. With Economy off, creation
							// is free.
							Integer createPrice = getSettings().getInt("prices.create");
							if (getSettings().getBoolean("Economy")) {
					            EconomyResponse create = econ.withdrawPlayer(player, createPrice);
	
					            if (create.transactionSuccess()) {
					                sender.sendMessage(String.format("You were lost %s and now have %s", econ.format(create.amount), econ.format(create.balance)));
					            } else {
					                sender.sendMessage("Insufficient funds!");
					                return true;
					            }
							}
							// Member list, leader and the player's "member" value use the
							// lower-cased name as the key value. Only "tag" keeps the casing as
							// typed, and that tag is also put into the display name.
							getConfig().set("clans." + lowerClan + ".members", Arrays.asList(clanmembers));
							getConfig().set("clans." + lowerClan + ".leader", lowerPlayer);
							getConfig().set("players." + lowerPlayer + ".member", lowerClan);
							getConfig().set("clans." + lowerClan + ".active", true);
							getConfig().set("clans." + lowerClan + ".tag", createClan);
							Player playertag = ((Player)sender).getPlayer();
							playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + createClan + ChatColor.WHITE + "] " + playertag.getName());
							saveConfig();
				    		sender.sendMessage(args[1] + " has successfully been created.");
							return true;
						}
					}
				}
			}
			if (args[0].equalsIgnoreCase("leave")) {
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan");
		    		return true;
				}
				// Lower-cased again because accept stores the clan name as the player typed it,
				// while clan sections are keyed by the lower-case form.
				String leaveclan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = leaveclan.toLowerCase();
				// Leader path: removes the leader, then either disbands an empty clan or hands
				// leadership on.
				if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
					List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
					// Removal is by the lower-cased name; if the name is not in the list, nothing
					// changes.
					memberlist.remove(lowerPlayer);
					getConfig().set("clans." + lowerClan + ".members", memberlist);
					getConfig().set("players." + lowerPlayer + ".member", null);
					saveConfig();
					sender.sendMessage("You have left your clan");
					Player playertag = ((Player)sender).getPlayer();
					playertag.setDisplayName(playertag.getName());
					// An empty list only flips "active" to false. Tag, home and claimed count stay
					// in the config, and create can reuse the name.
					if (memberlist.isEmpty()) {
						getConfig().set("clans." + lowerClan + ".active", false);
						saveConfig();
						sender.sendMessage("Clan disbanded.");
						return true;
					}
					// The new leader is the first remaining entry in list order. For example, with
					// members [anna, bob, cara], anna leaving makes bob the leader.
					String newLeader = memberlist.get(0);
					getConfig().set("clans." + lowerClan + ".leader",  newLeader);
					saveConfig();
					Player newLeaderPlayer = sender.getServer().getPlayer(memberlist.get(0));
					if (newLeaderPlayer != null) {
						newLeaderPlayer.sendMessage("You are now the leader of " + lowerClan);
					}
					return true;
				} else {
					// Non-leader path also clears the player's mod flag, so rejoining a clan later
					// does not restore mod rights.
					List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
					memberlist.remove(lowerPlayer);
					getConfig().set("clans." + lowerClan + ".members", memberlist);
					getConfig().set("players." + lowerPlayer + ".member", null);
					getConfig().set("players." + lowerPlayer + ".mod", false);
					saveConfig();
					sender.sendMessage("You have left your clan");
					Player playertag = ((Player)sender).getPlayer();
					playertag.setDisplayName(playertag.getName());
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("kick")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan kick [player]");
					return true;
				}
				if (args.length == 2) {
					// Compared with the sender's real name ignoring case, so "/clan kick Me" by
					// "me" is refused.
					if (args[1].equalsIgnoreCase(player)) {
						sender.sendMessage(ChatColor.RED + "Why are you trying to kick yourself?");
						return true;
					}
					if (getConfig().get("players." + lowerPlayer + ".member") == null) {
						sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
						return true;
					}
					String kickclan = getConfig().getString("players." + lowerPlayer + ".member");
					String lowerClan = kickclan.toLowerCase();
					String lowerKick = args[1].toLowerCase();
					// Leaders may kick any member. Otherwise the sender needs the "mod" flag, and
					// mods are blocked from kicking the leader.
					if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
						// The target must belong to the sender's clan. Their "member" value is
						// compared ignoring case because accept stores it as typed.
						if (lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerKick + ".member"))) {
							if (getConfig().getStringList("clans." + lowerClan + ".members") == null) {
								sender.sendMessage("Contact ServerAdmin with code: 4563");
								return true;
							}
							List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
							memberlist.remove(lowerKick);
							getConfig().set("clans." + lowerClan + ".members", memberlist);
							// Clears the target's membership and mod flag, so their later invite
							// or accept starts fresh.
							getConfig().set("players." + lowerKick + ".member", null);
							getConfig().set("players." + lowerKick + ".mod", false);
							saveConfig();
							// Looked up only to reset the display tag and notify the target; an
							// offline target is still removed from the config.
							Player kickPlayer = Bukkit.getPlayerExact(args[1]);
							sender.sendMessage("You have kicked " + args[1] + " from your clan.");
							if (kickPlayer != null) {
								kickPlayer.setDisplayName(kickPlayer.getName());
								kickPlayer.sendMessage("You were kicked from your clan");
							}
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
							return true;
						}
					} else {
						if (getConfig().getBoolean("players." + lowerPlayer + ".mod")) {
							if (lowerKick.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
								sender.sendMessage(ChatColor.RED + "You can not kick the leader.");
								return true;
							}
							if (lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerKick + ".member"))) {
								List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
								memberlist.remove(lowerKick);
								getConfig().set("clans." + lowerClan + ".members", memberlist);
								getConfig().set("players." + lowerKick + ".member", null);
								getConfig().set("players." + lowerKick + ".mod", false);
								saveConfig();
								sender.sendMessage("You have kicked " + args[1] + " from your clan.");
								return true;
							} else {
								sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
								return true;
							}
						} else {
							sender.sendMessage(ChatColor.RED + "You are not the leader or mod of a clan!");
							return true;
						}
					}
				}
			}
			if (args[0].equalsIgnoreCase("invite")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan invite [player]");
					return true;
				} else {
					if (args.length == 2) {
						if (getConfig().get("players." + lowerPlayer + ".member") == null) {
							sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
							return true;
						}
						String inviteclan = getConfig().getString("players." + lowerPlayer + ".member");
						String lowerClan = inviteclan.toLowerCase();
						String lowerInvite = args[1].toLowerCase();
						// Refuses only when the invitee already belongs to this same clan. A
						// member of another clan can still be invited, but accept makes them leave
						// first.
						if (lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerInvite + ".member"))) {
							sender.sendMessage(ChatColor.RED + "Player is already in your clan");
							return true;
						} else {
							if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
								// One invite slot per player: a newer invite from any clan
								// replaces an older one. The value stored is the lower-cased clan
								// name.
								getConfig().set("players." + lowerInvite + ".invites", lowerClan);
								Player target = sender.getServer().getPlayer(args[1]);
								if (target != null) {
									target.sendMessage("You have been invited to " + lowerClan);
								}
								sender.sendMessage("You have sent an invite to " + args[1] + ".");
								saveConfig();
								return true;
							} else {
								// A mod may also invite. In this branch the message text uses the
								// clan name as stored on the mod's own entry, not the lower-cased
								// form.
								if (getConfig().getBoolean("players." + lowerPlayer + ".mod")) {
									getConfig().set("players." + lowerInvite + ".invites", lowerClan);
									Player target = sender.getServer().getPlayer(args[1]);
									if (target != null) {
										target.sendMessage("You have been invited to " + inviteclan);
									}
									sender.sendMessage("You have sent an invite to " + args[1] + ".");
									saveConfig();
									return true;
								}
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You must be a leader or mod to recruit!");
						return true;
					}
				}
			}
			if (args[0].equalsIgnoreCase("accept")) {
				if (args.length == 1) {
					// Without a clan argument, this just reports the pending invite; the text
					// shows null when there is none.
					sender.sendMessage("You have an invite from " + getConfig().getString("players." + lowerPlayer + ".invites"));
					return true;
				}
				String lowerClan = args[1].toLowerCase();
				if (args.length == 2) {
					// The active check comes first, so an invite to a clan that disbanded in the
					// meantime cannot be used.
					if (!getConfig().getBoolean("clans." + lowerClan + ".active")) {
						sender.sendMessage(ChatColor.RED + "Clan is no longer active.");
						return true;
					}
					if (getConfig().get("players." + lowerPlayer + ".member") != null) {
						sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
						return true;
					}
					// The named clan must match the stored invite ignoring case. The invite is
					// cleared on join, so it works once.
					if (args[1].equalsIgnoreCase(getConfig().getString("players." + lowerPlayer + ".invites"))) {
						String joinclan = args[1];
						List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
						memberlist.add(lowerPlayer);
						getConfig().set("clans." + lowerClan + ".members", memberlist);
						// Stored as typed, not lower-cased; every branch reading "member"
						// lower-cases it before building clan keys.
						getConfig().set("players." + lowerPlayer + ".member", args[1]);
						getConfig().set("players." + lowerPlayer + ".invites", null);
						saveConfig();
						sender.sendMessage("You have joined " + joinclan + ".");
						Player playertag = ((Player)sender).getPlayer();
						playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + joinclan + ChatColor.WHITE + "] " + playertag.getName());
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "You were not invited to this clan.");
						return true;
					}
				}
			}
			if (args[0].equalsIgnoreCase("info")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan info [clan]");
					return true;
				}
				String lowerClan = args[1].toLowerCase();
				// Existence here is the presence of a members list, not the active flag, so a
				// disbanded clan still answers, typically with an empty list and 0 influence.
				if (getConfig().get("clans." + lowerClan + ".members") == null) {
					sender.sendMessage(ChatColor.RED + "Clan does not exist.");
					return true;
				}
				List<String> members = getConfig().getStringList("clans." + lowerClan + ".members");
				infoMembers = "";
				for (String s : members) {
					infoMembers = infoMembers + " " + s;
				}
				sender.sendMessage(lowerClan + " members are:" + infoMembers);
				// Sums each member's stored influence, with 0 for anyone never seen by the ticker.
				// For example, members at 10 and 7 with 3 claimed chunks print "claimed 3/17
				// spaces".
				clanInfluence = 0;
				for (int i = 0; i < members.size(); i++) { 
					String memberName = members.get(i);
					String lowerStringPlayer = memberName.toLowerCase();
					Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
					clanInfluence = clanInfluence + influenceIncrease;
				 }
				Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
				sender.sendMessage(lowerClan + " has claimed " + claimed + "/" + clanInfluence + " spaces.");
				return true;
			}
			if (args[0].equalsIgnoreCase("promote")) {
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
		    		return true;
				}
				String clanPromote = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerPromote = clanPromote.toLowerCase();
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan promote [player]");
					return true;
				}
				String lowerMod = args[1].toLowerCase();
				// Only the leader may promote, and only members of their own clan.
				if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerPromote + ".leader"))) {
					if (!lowerPromote.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member"))) {
						sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
						return true;
					}
					if (getConfig().getBoolean("players." + lowerMod + ".mod")) {
						sender.sendMessage(ChatColor.RED + "Player is already a mod");
						return true;
					} else {
						// The clan's "mods" entry holds a single name, so each promotion replaces
						// it. The per-player "mod" flag set next is what kick and invite check.
						getConfig().set("clans." + lowerPromote + ".mods", lowerMod);
						getConfig().set("players." + lowerMod + ".mod", true);
						sender.sendMessage("Player is now promoted.");
						saveConfig();
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("demote")) {
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
		    		return true;
				}
				String promoteclan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = promoteclan.toLowerCase();
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan demote [player]");
					return true;
				}
				String lowerMod = args[1].toLowerCase();
				// Mirror of promote: leader only, target must be a member and currently flagged as
				// mod.
				if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
					if (!lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member"))) {
						sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
						return true;
					}
					if (getConfig().getBoolean("players." + lowerMod + ".mod")) {
						// Clearing the player's "mod" flag is what removes their kick and invite
						// rights; the clan's "mods" entry is simply overwritten with the name as
						// typed.
						getConfig().set("clans." + lowerClan + ".mods", args[1]);
						getConfig().set("players." + lowerMod + ".mod", false);
						sender.sendMessage("Player is now demoted.");
						saveConfig();
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Player is not a mod");
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
					return true;
				}
			}
			// Accepted as a subcommand but does nothing and sends no reply.
			if (args[0].equalsIgnoreCase("leader")) {
				return true;
			}
			if (args[0].equalsIgnoreCase("help")) {
				sender.sendMessage(ChatColor.GOLD + "/Clan player [player]" + ChatColor.WHITE + " checks the clan of the player.");
				sender.sendMessage(ChatColor.GOLD + "/Clan create [name]" + ChatColor.WHITE + " creates your clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan invite [player]" + ChatColor.WHITE + " invites a player to your clan");
				sender.sendMessage(ChatColor.GOLD + "/Clan accept [name]" + ChatColor.WHITE + " accept the invitation and join the clan.");
				sender.sendMessage(ChatColor.GOLD +	"/Clan home" + ChatColor.WHITE + " teleports player to the clan home.");
				sender.sendMessage(ChatColor.GOLD +	"/Clan tp [player]" + ChatColor.WHITE + " request a teleport to player.");
				sender.sendMessage(ChatColor.GOLD +	"/Clan tphere [player]" + ChatColor.WHITE + " request player teleport to user.");
				sender.sendMessage(ChatColor.GOLD +	"/Clan tpaccept" + ChatColor.WHITE + " accepts tp request.");
				sender.sendMessage(ChatColor.GOLD + "/Clan info [clan]" + ChatColor.WHITE + " for information about the clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan help2" + ChatColor.WHITE + " for page 2");
			}
			// Second help page, covering the management and land subcommands.
			if (args[0].equalsIgnoreCase("help2")) {
				sender.sendMessage(ChatColor.GOLD + "/Clan leave" + ChatColor.WHITE + " leaves the clan you are in.");
				sender.sendMessage(ChatColor.GOLD + "/Clan kick [player]" + ChatColor.WHITE + " kicks a player from your clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan sethome" + ChatColor.WHITE + " sets the clans home.");
				sender.sendMessage(ChatColor.GOLD + "/Clan promote [player]" + ChatColor.WHITE + " promotes player within the clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan demote [player]" + ChatColor.WHITE + " demotes player within the clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan claim" + ChatColor.WHITE + " claims land for your clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan unclaim" + ChatColor.WHITE + " unclaims land from your clan.");
				sender.sendMessage(ChatColor.GOLD + "/Clan check" + ChatColor.WHITE + " checks whose cland claimed the area.");
				sender.sendMessage(ChatColor.GOLD + "/CMsg [player] [msg]" + ChatColor.WHITE + " sends the player a message.");
				return true;
			}
			// Leader only. The world must be enabled under "worlds.<name>" in settings.yml, and
			// the fee is taken before the home is stored.
			if (args[0].equalsIgnoreCase("sethome")) {
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan");
					return true;
				}
				Player homePlayer = Bukkit.getPlayer(player);
				String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = homeClan.toLowerCase();
				if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
					String world = homePlayer.getWorld().getName();
					// A world not yet listed is added as false and saved, which puts it in
					// settings.yml so an admin can switch it to true. Until then it is refused
					// like a disabled world.
					if (getSettings().get("worlds." + world) == null) {
						getSettings().set("worlds." + world, false);
						saveSettings();
						sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
						return true;
					}
					if (getSettings().getBoolean("worlds." + world) == false) {
						sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
						return true;
					}
					
					Integer sethomePrice = getSettings().getInt("prices.sethome");
					if (getSettings().getBoolean("Economy")) {
			            EconomyResponse sethome = econ.withdrawPlayer(player, sethomePrice);

			            if (sethome.transactionSuccess()) {
			                sender.sendMessage(String.format("You were lost %s and now have %s", econ.format(sethome.amount), econ.format(sethome.balance)));
			            } else {
			                sender.sendMessage("Insufficient funds!");
			                return true;
			            }
					}
					// Block coordinates, not the exact position: a player at x 10.7 stores 10.0.
					// Facing direction is not kept, so home teleports land at the block's corner.
					double X = homePlayer.getLocation().getBlock().getX();
					double Y = homePlayer.getLocation().getBlock().getY();
					double Z = homePlayer.getLocation().getBlock().getZ();
					String homeWorld = homePlayer.getLocation().getWorld().getName();
					getConfig().set("clans." + lowerClan + ".homeX", X);
					getConfig().set("clans." + lowerClan + ".homeY", Y);
					getConfig().set("clans." + lowerClan + ".homeZ", Z);
					getConfig().set("clans." + lowerClan + ".homeWorld", homeWorld);
					saveConfig();
					sender.sendMessage("Clan home is now set");
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You must be a leader to do this.");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("home")) {
				Player homePlayer = Bukkit.getPlayer(player);
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan.");
					return true;
				}
				String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = homeClan.toLowerCase();
				// Whether a clan has a home is judged only by homeX, which sethome writes together
				// with Y, Z and the world name.
				if (getConfig().get("clans." + lowerClan + ".homeX") == null) {
					sender.sendMessage(ChatColor.RED + "Your clan does not have a home.");
					return true;
				}
				double xHome = getConfig().getDouble("clans." + lowerClan + ".homeX");
				double yHome = getConfig().getDouble("clans." + lowerClan + ".homeY");
				double zHome = getConfig().getDouble("clans." + lowerClan + ".homeZ");
				String worldHome = getConfig().getString("clans." + lowerClan + ".homeWorld");
				// The world is resolved by the name saved at sethome time.
				World HomeWorld = Bukkit.getServer().getWorld(worldHome);
				Location homeLocation = new Location(HomeWorld, xHome, yHome, zHome);
				homePlayer.teleport(homeLocation);
				return true;
			}
			// Sends a request for the sender to move to the target. Both must be in the same clan,
			// and the target must be online.
			if (args[0].equalsIgnoreCase("tp")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan tp [player]");
					return true;
				}
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				String lowerTarget = args[1].toLowerCase();
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan.");
					return true;
				}
				if (getConfig().get("players." + lowerTarget + ".member") == null) {
					sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
					return true;
				}
				String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
				String targetClan = getConfig().getString("players." + lowerTarget + ".member");
				if (senderClan.equalsIgnoreCase(targetClan) == false) {
					sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
					return true;
				}
				if (targetPlayer == null) {
					sender.sendMessage(ChatColor.RED + "Player is not online");
					return true;
				}
				targetPlayer.sendMessage(player + " requested to tp to you.");
				// The request lives on the target's own entry: "tp" holds the requester's name as
				// typed, and "tphere" false marks this direction. A target has one pending slot,
				// so a newer tp or tphere request replaces this one.
				getConfig().set("players." + lowerTarget + ".tp", player);
				getConfig().set("players." + lowerTarget + ".tphere", false);
				sender.sendMessage("Tp request sent.");
				return true;
			}
			if (args[0].equalsIgnoreCase("tpaccept")) {
				// A pending request is recognised only by a non-null "tp" value on the accepting
				// player's entry.
				if (getConfig().get("players." + lowerPlayer + ".tp") == null) {
					sender.sendMessage(ChatColor.RED + "No one requested to tp.");
					return true;
				}
				Player senderPlayer = Bukkit.getPlayer(player);
				String requestString = getConfig().getString("players." + lowerPlayer + ".tp");
				// If the requester has gone offline, the stale request is cleared, so a later
				// tpaccept reports no request.
				if (Bukkit.getPlayerExact(requestString) == null) {
					sender.sendMessage(ChatColor.RED + "Player is no longer online.");
					getConfig().set("players." + lowerPlayer + ".tp", null);
					return true;
				}
				Player requestPlayer = Bukkit.getPlayer(requestString);
				// Captured before either teleport, so it is the acceptor's position at the moment
				// of accepting.
				Location tpLocation = senderPlayer.getLocation();
				// A tphere request brings the one accepting it to the requester.
				if (getConfig().getBoolean("players." + lowerPlayer + ".tphere")) {
					senderPlayer.teleport(requestPlayer.getLocation());
				} else {
					// A plain tp request moves the requester to the acceptor.
					requestPlayer.teleport(tpLocation);
				}
				// The request is cleared in memory only. It reaches disk with the next saveConfig,
				// such as the ticker's.
				getConfig().set("players." + lowerPlayer + ".tp", null);
				sender.sendMessage("Tp successul.");
				return true;
			}
			// Mirror of tp, but "tphere" true makes tpaccept move the target to the requester
			// instead.
			if (args[0].equalsIgnoreCase("tphere")) {
				if (args.length == 1) {
		    		sender.sendMessage(ChatColor.AQUA + "/Clan tphere [player]");
					return true;
				}
				Player targetPlayer = Bukkit.getPlayerExact(args[1]);
				String lowerTarget = args[1].toLowerCase();
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan.");
					return true;
				}
				if (getConfig().get("players." + lowerTarget + ".member") == null) {
					sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
					return true;
				}
				String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
				String targetClan = getConfig().getString("players." + lowerTarget + ".member");
				if (senderClan.equalsIgnoreCase(targetClan) == false) {
					sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
					return true;
				}
				if (targetPlayer == null) {
					sender.sendMessage(ChatColor.RED + "Player is not online");
					return true;
				}
				targetPlayer.sendMessage(player + " requested you tp to them.");
				getConfig().set("players." + lowerTarget + ".tp", player);
				getConfig().set("players." + lowerTarget + ".tphere", true);
				sender.sendMessage("Tp request sent.");
				return true;
			}
			// Leader only, in a world enabled in settings.yml. The claim succeeds if the chunk is
			// free or its owner holds more chunks than its members' influence, and the clan's own
			// count is below its influence. Payment comes last.
			if (args[0].equalsIgnoreCase("claim")) {
				Player claimPlayer = Bukkit.getPlayer(player);
				String world = claimPlayer.getWorld().getName();
				// Same world gate as sethome: unknown worlds are registered as false and refused.
				if (getSettings().get("worlds." + world) == null) {
					getSettings().set("worlds." + world, false);
					saveSettings();
					sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
					return true;
				}
				if (getSettings().getBoolean("worlds." + world) == false) {
					sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
					return true;
				}
				Chunk claimChunk = claimPlayer.getLocation().getChunk();
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan");
					return true;
				}
				String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = claimClan.toLowerCase();
				if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
					List<String> members = getConfig().getStringList("clans." + lowerClan + ".members");
					// Sums member influence, with 0 for members never seen by the ticker, and uses
					// it as the clan's claim limit below.
					clanInfluence = 0;
					for (int i = 0; i < members.size(); i++) { 
						String memberName = members.get(i);
						String lowerStringPlayer = memberName.toLowerCase();
						Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
						clanInfluence = clanInfluence + influenceIncrease;
					}
					chunkOwner = lowerClan;
					chunkX = claimChunk.getX();
					chunkZ = claimChunk.getZ();
					chunkWorld = claimChunk.getWorld().getName();
					// DataStore reports through static fields: Claimed is read right after
					// isChunkClaimed, and Owner right after getChunkDataFromStorage. The calls
					// must come before those reads. A load failure is printed and not rethrown.
					DataStore.isChunkClaimed(claimChunk);
					if (DataStore.Claimed) {
						try {
							DataStore.getChunkDataFromStorage(claimChunk);
						} catch (IOException e) {
							e.printStackTrace();
						}
						String chunkClanOwner = DataStore.Owner;
						String lowerChunkOwner = chunkClanOwner.toLowerCase();
						Integer claimed = getConfig().getInt("clans." + lowerChunkOwner + ".claimed");
						List<String> membersTarget = getConfig().getStringList("clans." + lowerChunkOwner + ".members");
						Integer targetInfluence = 0;
						for (int i = 0; i < membersTarget.size(); i++) {
							targetInfluence = targetInfluence + getConfig().getInt("players." + membersTarget.get(i).toLowerCase() + ".influence");
						}
						// An owned chunk can be taken only when its owner is over its limit. For
						// example, an owner with 12 claimed and 10 total influence fails 10 >= 12,
						// so the chunk can be claimed; with 10 claimed and 10 influence the claim
						// is refused.
						if (targetInfluence >= claimed) {
							sender.sendMessage(ChatColor.RED + "Land is already claimed.");
							return true;
						}
					}
					// Snapshot taken before the counter is bumped, so a failed payment can restore
					// it. For a first claim it is null, and setting null removes the key again.
					Object claimedBefore = getConfig().get("clans." + lowerClan + ".claimed");
					// A clan's first claim sets the count to 1 without checking influence.
					if (getConfig().get("clans." + lowerClan + ".claimed") == null) {
						getConfig().set("clans." + lowerClan + ".claimed", 1);
					} else {
						Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
						// Otherwise the count must stay below influence. For example, with
						// influence 10, a count of 9 becomes 10, and the next attempt fails
						// because 10 <= 10.
						if (clanInfluence <= claimed) {
							sender.sendMessage(ChatColor.RED + "You can not claim any more land.");
							return true;
						}
						claimed++;
						getConfig().set("clans." + lowerClan + ".claimed", claimed);
					}
					Integer claimPrice = getSettings().getInt("prices.claim");
					if (getSettings().getBoolean("Economy")) {
			            EconomyResponse claim = econ.withdrawPlayer(player, claimPrice);
			            if (claim.transactionSuccess()) {
			                sender.sendMessage(String.format("You were lost %s and now have %s", econ.format(claim.amount), econ.format(claim.balance)));
			            } else {
			                getConfig().set("clans." + lowerClan + ".claimed", claimedBefore);
			                sender.sendMessage(ChatColor.RED + "Insufficient funds!");
			                return true;
			            }
					}
					// The chunk is recorded only after payment succeeded, and the config is saved
					// afterwards.
					DataStore.writeChunkToStorage(claimChunk);
					sender.sendMessage("This area is now claimed.");
					saveConfig();
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You are not a leader.");
					return true;
				}
			}
			// Reports the owner of the sender's current chunk, for any player, with or without a
			// clan.
			if (args[0].equalsIgnoreCase("check")) {
				String stringPlayer = ((Player)sender).getName();
				Player checkPlayer = Bukkit.getPlayer(stringPlayer);
				Chunk claimChunk = checkPlayer.getLocation().getChunk();
				chunkX = claimChunk.getX();
				chunkZ = claimChunk.getZ();
				chunkWorld = claimChunk.getWorld().getName();
				// Loaded before the claimed test, the reverse of the claim branch. The owner shown
				// is whatever DataStore.Owner holds after these two calls.
				try {
					DataStore.getChunkDataFromStorage(claimChunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
				DataStore.isChunkClaimed(claimChunk);
				if (DataStore.Claimed == false) {
					sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
					return true;
				}
				sender.sendMessage(DataStore.Owner + " owns this area.");
				return true;
			}
			// Leader only. The chunk must be claimed and owned by the sender's own clan.
			if (args[0].equalsIgnoreCase("unclaim")) {
				String stringPlayer = ((Player)sender).getName();
				Player unclaimPlayer = Bukkit.getPlayer(stringPlayer);
				Chunk claimChunk = unclaimPlayer.getLocation().getChunk();
				if (getConfig().get("players." + lowerPlayer + ".member") == null) {
					sender.sendMessage(ChatColor.RED + "You are not in a clan");
					return true;
				}
				String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
				String lowerClan = claimClan.toLowerCase();
				if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))) {
					chunkX = claimChunk.getX();
					chunkZ = claimChunk.getZ();
					chunkWorld = claimChunk.getWorld().getName();
					try {
						DataStore.getChunkDataFromStorage(claimChunk);
					} catch (IOException e) {
						e.printStackTrace();
					}
					DataStore.isChunkClaimed(claimChunk);
					if (DataStore.Claimed == false) {
						sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
						return true;
					}
					// Exact equals, unlike the ignore-case checks elsewhere, so the stored owner
					// must match the lower-cased clan name character for character.
					if (lowerClan.equals(DataStore.Owner)) {
						DataStore.unclaim();
						// Decrements the claimed count to free a slot; a missing count reads as 0
						// and would become -1.
						Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
						claimed--;
						getConfig().set("clans." + lowerClan + ".claimed", claimed);
						sender.sendMessage("Area is now unclaimed.");
						saveConfig();
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.RED + "You are not a leader.");
					return true;
				}
			}
			// Catches any subcommand not matched above and tells the player it is unknown.
			if (args[0] != null) {
				sender.sendMessage("/clan " + args[0] + " is not a valid command.");
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads settings.yml from the plugin's data folder; a missing file yields an empty
	 * configuration. A settings.yml bundled in the jar, if present, becomes the defaults, so get
	 * calls fall back to its values for keys absent on disk.
	 */
	public void reloadSettings() {
		if (settingsFile == null) {
            settingsFile = new File(getDataFolder(), "settings.yml");
        }
        settings = YamlConfiguration.loadConfiguration(settingsFile);
 
        // Look for defaults in the jar
        InputStream defConfigStream = getResource("settings.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            settings.setDefaults(defConfig);
        }
	}

    /**
     * Loads on first use, so any caller, including saveSettings through this method, sees a
     * configuration rather than null.
     */
    public FileConfiguration getSettings() {
        if (settings == null) {
            reloadSettings();
        }
        return settings;
    }
    
    /**
     * Returns silently until settings have been loaded. Write errors are logged at SEVERE and not
     * thrown, so callers carry on with the in-memory values.
     */
    public void saveSettings() {
        if (settings == null || settingsFile == null) {
        return;
        }
        try {
            getSettings().save(settingsFile);
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE, "Could not save config to " + settingsFile, ex);
        }
    }
    
    public void defaultSettings() {
    	// Only prices.create decides. When it is present, nothing is written, even if the claim or
    	// sethome price is missing; those then read as 0 through getInt.
    	if (getSettings().get("prices.create") == null) {
    		getSettings().set("prices.create", 1000);
    		getSettings().set("prices.claim", 500);
    		getSettings().set("prices.sethome", 100);
    		saveSettings();
    		return;
    	}
    }
	
	/**
	 * Called every 400 ticks by the scheduled task. Each online player is passed to
	 * influenceIncrease in turn; offline players do not gain influence.
	 */
	public void influenceTicker() {
		Player[] players = Bukkit.getOnlinePlayers();
		for (int i = 0; i < players.length; i++) {
	        Player onlinePlayer = players[i];
	        influenceIncrease(onlinePlayer);
		}
	}

	/**
	 * A player with no influence entry starts at 10, the cap. A stored value below the cap rises
	 * by one per call, e.g. 7 becomes 8, while 10 is left as is. The config is saved in both
	 * cases, which also writes any pending in-memory changes from command branches.
	 */
	public void influenceIncrease(Player player) {
		String lowerPlayer = player.getName().toLowerCase();
		getConfig();
		if (getConfig().get("players." + lowerPlayer + ".influence") == null) {
			getConfig().set("players." + lowerPlayer + ".influence", 10);
		}
		Integer influence = getConfig().getInt("players." + lowerPlayer + ".influence");
		if (influence == 10) {
			saveConfig();
			return;
		} else {
			influence++;
			getConfig().set("players." + lowerPlayer + ".influence", influence);
			saveConfig();
		}
	}
}
