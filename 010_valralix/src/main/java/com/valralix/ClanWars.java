/*
 * Runs a Bukkit plugin that keeps clans, members, ranks, land claims and diplomacy in the plugin
 * config, and economy and world rules in a separate settings.yml. onEnable loads both files,
 * registers listeners and executors, hooks Vault if present and schedules a task that raises
 * online players' influence. onCommand matches the first argument of /clan or /c against a chain
 * of subcommand blocks; each checks a clanwars.clan permission, validates arguments, then reads
 * and writes paths such as players.<name>.member and clans.<clan>.claimed. Land ownership goes
 * through static DataStore calls whose results are then read from DataStore's static fields.
 */
package com.valralix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.milkbowl.vault.chat.Chat;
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
 * Holds all command handling in one class. Clan and player data live in the default plugin config
 * returned by getConfig, and plugin-wide options live in settings.yml.
 */
public final class ClanWars extends JavaPlugin {

	public DataStore dataStore;
	/**
	 * Coordinates, world and owner of the chunk last handled by claim or check. They are static,
	 * so every player's commands share them, and this class sets them before the DataStore calls
	 * without reading them back.
	 */
	public static int chunkX;
	public static int chunkZ;
	public static String chunkWorld;
	public static String chunkOwner;
	public static String chunkClan;
    /**
     * Vault economy provider filled by setupEconomy. Every withdrawal below is guarded by the
     * Vault setting that onEnable derives from that same lookup, not by a null check on this
     * field.
     */
    public static Economy econ = null;
    public Chat chat = null;
    /**
     * Running totals reused by info and claim. Each handler resets clanInfluence, and claim also
     * resets targetInfluence, to 0 before summing member influence, so a value only holds for the
     * command that just ran.
     */
    public static int clanInfluence;
    public static int targetInfluence;
    /**
     * Space-separated member list built by info and reset to empty on each info call.
     */
    public static String infoMembers = "";
	
	/**
	 * Per-player state kept in memory only and keyed by the Player object, so it is lost on
	 * restart. ChatChannel holds clan, global, ally or default; ClanInvite holds the lowercase
	 * name of the one clan a player was last invited to, so a newer invite replaces an older one.
	 */
	public static Map<Player, String> ChatChannel = new HashMap<Player, String>();
	public static Map<Player, String> ClanInvite = new HashMap<Player, String>();
	public static Map<Player, Boolean> ChatBypass = new HashMap<Player, Boolean>();
	public static Map<Player, Boolean> Bypass = new HashMap<Player, Boolean>();
	/**
	 * Pending teleport request per target player. Element 0 is tp or tphere and element 1 is the
	 * requester's name; a new request to the same player replaces the old one.
	 */
	public static Map<Player, ArrayList<String>> TpRequest = new HashMap<Player, ArrayList<String>>();


	/**
	 * Second YAML file, loaded lazily by getSettings. settingsFile is set by defaultSettings or
	 * reloadSettings, whichever runs first.
	 */
	private FileConfiguration settings = null;
	private File settingsFile = null;
	
	@Override
	public void onEnable() {
		getConfig();
		// Copies the bundled config only if none exists. defaultSettings then does the same for
		// settings.yml before getSettings loads it, so the loaded file exists whenever the jar
		// ships one.
		this.saveDefaultConfig();
		defaultSettings();
		getSettings();
		saveSettings();
		// The default is set in memory only here. It reaches disk through the saveSettings call in
		// either branch of the Vault check below.
		if(getSettings().get("TagSizeLimit") == null){
			getSettings().set("TagSizeLimit", 10);
		} // enable listeners
		// Each listener and executor receives this plugin instance.
		getServer().getPluginManager().registerEvents(new KillListener(this), this);
		getServer().getPluginManager().registerEvents(new ChatListener(this), this);
		getServer().getPluginManager().registerEvents(new BlockListener(this), this);
		getServer().getPluginManager().registerEvents(new MoveListener(this), this);
		getServer().getPluginManager().registerEvents(new DamageListener(this), this);
		getServer().getPluginManager().registerEvents(new TagListener(this), this);
		getServer().getPluginManager().registerEvents(new HitListener(this), this);

		
		getCommand("cmsg").setExecutor(new ChatExecutor(this));
		getCommand("aclan").setExecutor(new AdminExecutor(this));
		
		// A failure while starting metrics is caught, so the plugin still finishes enabling.
		try {
            Metrics metrics = new Metrics(this);
			metrics.start();
        } catch (IOException e) {
           
        }
		// Stores whether an economy provider was found as the Vault setting, which every price,
		// sell and buy path reads. Example: Vault is installed but no economy plugin is
		// registered, so rsp is null, Vault becomes false and all fees are skipped.
		if(!setupEconomy() ) {
            Logs.info(Level.SEVERE, String.format("[%s] - no Vault dependency found!", getDescription().getName()));
            getSettings().set("Vault", false);
            saveSettings();
        }else{
        	getSettings().set("Vault", true);
    		saveSettings();
        }
		
		// The chat provider is only looked up when an economy was found.
		if(getSettings().getBoolean("Vault") == true){
			setupChat();
		}
		
		// influence tick every 12000 ticks
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                influenceTicker();
            }
        }, 20L, 12000L);

	}

	
	@Override
	public void onDisable() {
		// save configuration
		saveConfig();
		saveSettings();
	}
	 private boolean setupEconomy()
	    {
	        if (getServer().getPluginManager().getPlugin("Vault") == null) {
	            return false;
	        }
	        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
	        if (rsp == null) {
	            return false;
	        }
	        econ = rsp.getProvider();
	        return econ != null;
	    }
	
	
	 
	 @Override 
	 public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	 {
	 
		 
		 if (cmd.getName().equalsIgnoreCase("clan") || cmd.getName().equalsIgnoreCase("c")){
				// Every subcommand looks up or casts to a Player, so console senders are stopped
				// here.
				if(!(sender instanceof Player)){
					sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
					return true;
				}
				String player = sender.getName();
				String lowerPlayer = player.toLowerCase();
				// Migrates the sender's clan to the rank layout before any rank check below runs.
				updateConfig(lowerPlayer);
				if(args.length == 0){
					sender.sendMessage(ChatColor.GOLD + "Please use /Clan help");
					return true;
				}
//======================================================== Player Info ==============================================================================
				if (args[0].equalsIgnoreCase("player")){
					
					// Looks up the sender by their own name; the sender is online, so this finds
					// them.
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.player")){
						return false;
					}
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
					return true;
				}
				String cLowerPlayer = args[1].toLowerCase();
				// Migrates the target's clan as well, because the rank shown below is read from
				// the target's entry.
				updateConfig(cLowerPlayer);
					if(getConfig().get("players."+cLowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "Player is not in a clan");
						return true;
					}
					String rank = getConfig().getString("players."+cLowerPlayer+".rank");
					sender.sendMessage(ChatColor.AQUA + "Player is a " + rank + " of " + getConfig().getString("players."+cLowerPlayer+".member"));
					
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan player [player]"); 
						return true;
					}
					
					String lowerInfo = args[1].toLowerCase();
					
					// Missing stats are filled with 0 in memory only and reach disk on the next
					// saveConfig.
					if(getConfig().get("players."+lowerInfo+".kills") == null){
						getConfig().set("players."+lowerInfo+".kills", 0);
					}
					if(getConfig().get("players."+lowerInfo+".deaths") == null){
						getConfig().set("players."+lowerInfo+".deaths", 0);
					}
					if(getConfig().get("players."+lowerInfo+".rep") == null){
						getConfig().set("players."+lowerInfo+".rep", 0);
					}
					
					int playerKills = getConfig().getInt("players."+lowerInfo+".kills");
					int playerDeaths = getConfig().getInt("players."+lowerInfo+".deaths");
					Integer infoRep = getConfig().getInt("players."+lowerInfo+".rep");
					
					// Rep tiers by upper bound: below 25 Unskilled, 25 to 99 Practiced, 100 to 499
					// a Rookie, 500 to 2499 Skilled, 2500 to 4999 a Veteran, 5000 to 9999 a
					// Master, 10000 and up Legendary. Example: rep 300 fails below 25 and below
					// 100, then matches below 500, so the player is shown as a Rookie.
					if(getConfig().get("players."+lowerInfo+".kills") == null){
					sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "Unskilled.");
					}else if(infoRep<25){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "Unskilled.");
					}else if(infoRep<100){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "Practiced.");
					}else if(infoRep<500){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "a Rookie.");
					}else if(infoRep<2500){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "Skilled.");
					}else if(infoRep<5000){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "a Veteran.");
					}else if(infoRep<10000){
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "a Master.");
					}else{
						sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is " + "Legendary.");
					}
					
					 // Influence is read from the target's entry. The /10 in the message is fixed
					 // text, not the maxInfluence setting.
					 Integer influence = getConfig().getInt("players."+cLowerPlayer+".influence");
					sender.sendMessage(ChatColor.AQUA + args[1] + " has " + influence + "/10 influence");
					
					return true;
				}
//======================================================== Create Clan ==============================================================================

				if (args[0].equalsIgnoreCase("create")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.create")){
						return false;
					}
					
					
					// The member key is the membership marker used throughout, so a player can
					// belong to only one clan at a time.
					if(getConfig().get("players."+lowerPlayer+".member") != null){
						sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
						return true;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan create [clanname]");
						return true;
					}
					// Only exactly two arguments create a clan. With more, none of this block runs
					// and the command ends at the unknown-subcommand reply at the bottom.
					if(args.length == 2){
						String lowerClan = args[1].toLowerCase();
						// Clans are keyed by lowercase name, so Wolves and wolves collide. A clan
						// whose active flag was cleared by disbanding can be created again under
						// the same key.
						if(getConfig().getBoolean("clans."+lowerClan+".active")){
							sender.sendMessage(ChatColor.RED + "Clan already exists.");
							return true;
						}
					 List<String> clanmembers = new ArrayList<String>();
					 clanmembers.add(lowerPlayer);
					 String createClan = args[1];
					 int nameSize = createClan.length();
					 // TagSizeLimit comes from settings.yml and defaults to 10 in onEnable.
					 // Example: with a limit of 10, a 12-character name is refused.
					 Integer tagLimit = getSettings().getInt("TagSizeLimit");
					 if(nameSize>tagLimit){
						sender.sendMessage(ChatColor.RED + "Clan name exceeds Character limit of " + tagLimit + ".");
						return true;

					}
					 // a dot would write into the paths of another clan
					 if(createClan.contains(".")){
						sender.sendMessage(ChatColor.RED + "Invalid clan name.");
						return true;
					}
					 // Reserved words are refused case-insensitively. none and safezone are values
					 // the land code compares owner fields against.
					 if(createClan.equalsIgnoreCase("null") || createClan.equalsIgnoreCase("none")){
							sender.sendMessage(ChatColor.RED + "Invalid clan name.");
							return true;
					}else if(createClan.equalsIgnoreCase("safezone")){
						sender.sendMessage(ChatColor.RED + "Invalid clan name.");
						return true;
					}else if(createClan.equalsIgnoreCase("warzone")){
						sender.sendMessage(ChatColor.RED + "Invalid clan name.");
						return true;
					}else if(createClan.equalsIgnoreCase("admin")){
						sender.sendMessage(ChatColor.RED + "Invalid clan name.");
						return true;
					}else if(createClan.equalsIgnoreCase("owner")){
						sender.sendMessage(ChatColor.RED + "Invalid clan name.");
						return true;
					}else{
						// The fee is taken before anything is written, so a failed withdrawal
						// leaves no partial clan. Without Vault the clan costs nothing.
						Integer createPrice = getSettings().getInt("prices.create");
					    if(getSettings().getBoolean("Vault") == true){
							EconomyResponse create = econ.withdrawPlayer(player, createPrice);
							if(create.transactionSuccess()) {
					        }else{
					        	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
					        	return true;
					        }
						    sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(create.amount), econ.format(create.balance)));
					    }
						 // Stores the name in its original case as the display tag, turns friendly
						 // fire off and sets type closed. It then writes the member rank and makes
						 // the creator leader; setRank and createDefaultRank save as they go, and
						 // the final saveConfig covers the rest.
						 getConfig().set("clans."+lowerClan+".members", clanmembers);
						 getConfig().set("players."+lowerPlayer+".member", lowerClan);
						 getConfig().set("clans."+lowerClan+".active", true);
						 getConfig().set("clans."+lowerClan+".tag", createClan);
						 getConfig().set("clans."+lowerClan+".ff", false);
						 getConfig().set("clans."+lowerClan+".type", "closed");
						 createDefaultRank(lowerClan);
						 setRank(lowerPlayer, "leader");
						 saveConfig();
						 sender.sendMessage(ChatColor.AQUA + args[1] + " has successfully been created.");
						 return true;
					}
					 

					 
					}

				}
				
//======================================================== Clan Tag ==============================================================================

				if (args[0].equalsIgnoreCase("tag")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.tag")){
						return false;
					}
					
					if(args.length == 1){
						sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]");
						return true;
					}
				
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					String tagClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = tagClan.toLowerCase();
					
					// Only the leader can change the tag; everyone else reaches the message after
					// this block.
					if(isLeader(lowerPlayer)){
						String tempTag = args[1];
						 Integer tagLimit = getSettings().getInt("TagSizeLimit");
						 // The length limit is checked on the raw input. Replacing & keeps the
						 // length unchanged, because each character becomes exactly one character.
						 if(tempTag.length()>tagLimit){
								sender.sendMessage(ChatColor.RED + "Clan tag exceeds Character limit of " + tagLimit + ".");
								return true;

							}
						// '&' becomes the section sign used for colour codes
						String newTag ="";
						 // Example: &bWolves becomes the section sign, then b, then Wolves. Every
						 // & is replaced, not only those before a code letter.
						 for(int i = 0;i < tempTag.length();i++){
							 if(tempTag.charAt(i) == '&'){
								 newTag +=(char) 167;
							 }else{
								 newTag +=tempTag.charAt(i);
							 }
						 }
						 // Rejects the converted tag if it contains the code the message calls
						 // dark red, or the word Staff, matched case-sensitively.
						 if(newTag.contains("§4")||newTag.contains("Staff")){
								sender.sendMessage(ChatColor.RED + "Dark Red is not allowed in a clan tag.");
								return true;
						 }
							// The new tag overwrites the one create wrote from the clan name. The
							// lowercase clan key stays the same.
							getConfig().set("clans."+lowerClan+".tag", newTag);
							saveConfig();
						sender.sendMessage(ChatColor.AQUA + "New clan tag is now set.");
						return true;
					}
					sender.sendMessage(ChatColor.AQUA + "You must be the clan leader to do this."); 
					
				return true;
				}

//======================================================== Clan Leave ==============================================================================

				if (args[0].equalsIgnoreCase("leave")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.leave")){
						return false;
					}
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan");
						return true;
					}
					String leaveclan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = leaveclan.toLowerCase();
					// When the leader leaves, leadership passes to whoever is first in the stored
					// member list after the leader is removed. If no one is left, the clan is
					// marked inactive, which lets the name be created again.
					if(isLeader(lowerPlayer)){
						removeMember(lowerPlayer,lowerClan);
						// The leader's chat channel is reset to default. The non-leader branch
						// below leaves the channel as it was.
						ChatChannel.put(permPlayer, "default");
						sender.sendMessage(ChatColor.AQUA + "You have left your clan");
						Player playertag = ((Player) sender).getPlayer();
						playertag.setDisplayName(playertag.getName());  
						
						if(getConfig().getStringList("clans."+lowerClan+".members") == null){
							getConfig().set("clans."+lowerClan+".active", false);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA + "Clan disbanded.");
							return true;
						}
						List<String> memberlist = getConfig().getStringList("clans."+lowerClan+".members");
						// Example: leader A in the list A, B, C leaves; removeMember leaves B, C,
						// so B is set to leader.
						if(memberlist.isEmpty()){
							getConfig().set("clans."+lowerClan+".active", false);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA + "Clan disbanded.");
							return true;
						}
						if(memberlist.get(0) == null){
							return true;
						}
						String newLeader = memberlist.get(0);
						setRank(newLeader, "leader");
						// getPlayer can match a partial name, and the notice only goes to an
						// online player found this way. The rank was already saved by setRank.
						Player newLeaderPlayer = Bukkit.getPlayer(newLeader);
						if(newLeaderPlayer != null){
							newLeaderPlayer.sendMessage(ChatColor.AQUA + "You are now the leader of " + lowerClan);
						}
						return true;
					}else{
						removeMember(lowerPlayer,lowerClan);
						sender.sendMessage(ChatColor.AQUA + "You have left your clan");
						Player playertag = ((Player) sender).getPlayer();
						playertag.setDisplayName(playertag.getName());  
						return true;
					}
				}

//======================================================== Clan Kick ==============================================================================
				if (args[0].equalsIgnoreCase("kick")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.kick")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan kick [player]");
						return true;
					}
					
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					// Exactly two arguments are required; other counts fall through to the
					// unknown-subcommand reply.
					if(args.length == 2){
						
						// Compared ignoring case, so the sender's own name in any case is refused.
						if(args[1].equalsIgnoreCase(player)){
							sender.sendMessage(ChatColor.RED + "Why are you trying to kick yourself?");
							return true;
						}
						String kickclan = getConfig().getString("players."+lowerPlayer+".member");
						String lowerClan = kickclan.toLowerCase();
						String lowerKick = args[1].toLowerCase();
						// A leader always passes hasPerm. A leader target is protected from
						// everyone, another leader included.
						if(hasPerm(lowerPlayer, "kick")){
							if(isLeader(lowerKick)){
								sender.sendMessage(ChatColor.RED + "You are not a high enough rank to do so.");
								return true;
							}

							// The target must be in the kicker's clan. A target with no clan gives
							// null here, and the comparison fails.
							if(lowerClan.equalsIgnoreCase(getConfig().getString("players."+lowerKick+".member"))){
								removeMember(lowerKick,lowerClan);
								// Only an online target is told and has its chat channel reset. An
								// offline target is removed from the config only.
								if(Bukkit.getPlayerExact(args[1]) != null){
									Player kickPlayer = Bukkit.getPlayerExact(args[1]);
									ChatChannel.put(kickPlayer, "default");
									kickPlayer.sendMessage(ChatColor.AQUA + "You were kicked from your clan");
								}
								sender.sendMessage(ChatColor.AQUA + "You have kicked " + args[1] + " from your clan.");
								return true;	
								}
							sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
							return true;
							
						}
						sender.sendMessage(ChatColor.RED + "You are not a high enough rank to do so.");
						return true;

					}
				}
//======================================================== Clan Invite ==============================================================================

				if (args[0].equalsIgnoreCase("invite")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.invite")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan invite [player]");
						return true;
					}
					
					if(args.length != 2){
						sender.sendMessage(ChatColor.RED + "You are not a high enough rank to do so.");
						return true;
					}
						// Bukkit.getPlayer can match a partial name, so the player found can
						// differ from the exact text typed. The invite is stored against that
						// Player.
						if(Bukkit.getPlayer(args[1]) == null){
							sender.sendMessage(ChatColor.RED + "Player must be online.");
							return true;
						}
						if(getConfig().getString("players."+lowerPlayer+".member") == null){
							sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
							return true;
						}
						String inviteclan = getConfig().getString("players."+lowerPlayer+".member");
						String lowerClan = inviteclan.toLowerCase();
						String lowerInvite = args[1].toLowerCase();
						Player target = Bukkit.getPlayer(args[1]);
						
						if(lowerClan.equalsIgnoreCase(getConfig().getString("players."+lowerInvite+".member"))){
							sender.sendMessage(ChatColor.RED + "Player is already in your clan");
							return true;

							}
							// The invite lives only in ClanInvite, keyed by the target Player, and
							// replaces any earlier one. Nothing is written to the config.
							if(hasPerm(lowerPlayer, "invite")){
						ClanInvite.put(target,lowerClan);
						target.sendMessage("You have been invited to " + lowerClan);
						target.sendMessage("Clan Join [Clan], to accept.");
						sender.sendMessage("You have sent an invite to " + args[1] + ".");
						return true;
							}

				}
//======================================================== Clan Join ==============================================================================

				if (args[0].equalsIgnoreCase("join")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.join")){
						return false;
					}
					// With no clan name this reports the pending invite. If there is none, the map
					// returns null and null is printed.
					if(args.length == 1){
						sender.sendMessage("You have an invite from " +ClanInvite.get(permPlayer) + ".");
						return true;

					}
					String lowerClan = args[1].toLowerCase();
					if(args.length == 2){
						// An inactive or unknown clan is refused first, because getBoolean gives
						// false for a missing key.
						if(!getConfig().getBoolean("clans."+lowerClan+".active")){
							sender.sendMessage(ChatColor.RED + "Clan is no longer active.");
							return true;

						}

						
					if(getConfig().get("players."+lowerPlayer+".member") != null){
							sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
							return true;
						}
					// An invite matches when the typed clan equals the stored lowercase name
					// ignoring case. The invite is removed once the player joins.
					if(args[1].equalsIgnoreCase(ClanInvite.get(permPlayer))){
						String joinclan = args[1];
						List<String> memberlist = getConfig().getStringList("clans."+lowerClan+".members");
						// Appends the player to the stored list and writes it back, then sets the
						// member key and the clan's default rank before saving.
						memberlist.add(lowerPlayer);
						getConfig().set("clans."+lowerClan+".members", memberlist);
						getConfig().set("players."+lowerPlayer+".member", lowerClan);
						setDefaultRank(lowerPlayer, lowerClan);
						saveConfig();
						ClanInvite.remove(permPlayer);
						sender.sendMessage("You have joined " + joinclan+ ".");
						return true;

					}
					// A clan with no type is treated as closed and that value is written. Players
					// can only join without an invite when type is exactly open, ignoring case.
					if(getConfig().getString("clans."+lowerClan+".type") == null){
						getConfig().set("clans."+lowerClan+".type", "closed");
						saveConfig();
					}
					if("open".equalsIgnoreCase(getConfig().getString("clans."+lowerClan+".type"))){
						String joinclan = args[1];
						List<String> memberlist = getConfig().getStringList("clans."+lowerClan+".members");
						memberlist.add(lowerPlayer);
						getConfig().set("clans."+lowerClan+".members", memberlist);
						getConfig().set("players."+lowerPlayer+".member", lowerClan);
						setDefaultRank(lowerPlayer, lowerClan);
						saveConfig();
						ClanInvite.remove(permPlayer);
						sender.sendMessage("You have joined " + joinclan+ ".");
						return true;
					}

					sender.sendMessage(ChatColor.RED + "You were not invited to this clan.");
				return true;
					}
				}

//======================================================== Clan Info ==============================================================================
				if (args[0].equalsIgnoreCase("info")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.info")){
						return false;
					}
				if(args.length == 1){
					sender.sendMessage(ChatColor.AQUA + "/Clan info [clan]");
					return true;
				}
					String lowerClan = args[1].toLowerCase();
					Boolean active = getConfig().getBoolean("clans."+lowerClan+".active");
					if(!active || active == null){
						sender.sendMessage(ChatColor.RED + "Clan does not exist.");
						return true;
					}
					List<String> members = getConfig().getStringList("clans."+lowerClan+".members");
						infoMembers = "";
						for(String s : members){
						    infoMembers += " " + s;
						}
						sender.sendMessage(lowerClan + " members are:" + infoMembers); 
						// Capacity is the sum of every member's influence. Example: three members
						// at 10, 12 and 15 give 37, shown as claimed/37; a member with no
						// influence entry adds 0.
						clanInfluence = 0;
						Integer InfluenceIncrease = 0;
						for(int i = 0; i < members.size(); i++){
							String playeri = members.get(i);
							String lowerStringPlayer = playeri.toLowerCase();
							InfluenceIncrease = getConfig().getInt("players."+lowerStringPlayer+".influence");
							clanInfluence+= InfluenceIncrease;
						}
						// claimed is the count kept by claim and unclaim. getInt gives 0 if the
						// clan never claimed anything.
						Integer claimed = getConfig().getInt("clans."+lowerClan+".claimed");
						sender.sendMessage(ChatColor.AQUA + lowerClan + " has claimed " + claimed + "/" + clanInfluence + " spaces.");
						
						if(getConfig().getString("clans."+lowerClan+".type") == null){
							getConfig().set("clans."+lowerClan+".type", "closed");
							saveConfig();
						}
						if(getConfig().getString("clans."+lowerClan+".type").equals("open")){
							sender.sendMessage(ChatColor.AQUA + "This clan does not require an invite to join.");
						}
						
					return true;
					}
				

//======================================================== Rank Creation ==============================================================================
				if (args[0].equalsIgnoreCase("createrank")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.ranks")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.GOLD + "/Clan CreateRank [Rank]");
					return true;
					}
					
					if(getConfig().getString("players."+player.toLowerCase()+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan.");
						return true;
					}
					// Rank names are stored lowercase. An existing rank with the same name has its
					// six permissions reset to the defaults in createRank.
					String newRank = args[1].toLowerCase();
					String clan = getConfig().getString("players."+player.toLowerCase()+".member");
					String lowerClan = clan.toLowerCase();
					if(hasPerm(lowerPlayer, "manage")){	
						createRank(lowerClan, newRank);
						sender.sendMessage(ChatColor.AQUA + "Rank is now created.");
						return true;
					}
					sender.sendMessage("You are not a high enough rank to do so.");
					return true;
				}

//======================================================== Rank Management ==============================================================================

				if (args[0].equalsIgnoreCase("editrank")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.ranks")){
						return false;
					}
					// Needs rank, permission and value; extra words after the value are ignored.
					if(args.length <4){
						sender.sendMessage(ChatColor.GOLD + "/Clan EditRank [Rank] [Perm] [Value]");
						return true;
					}
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.AQUA + "You must be in a clan.");
						return true;
					}
					String clan = getConfig().getString("players."+lowerPlayer+".member");
					if(!hasPerm(lowerPlayer, "manage")){
						sender.sendMessage("You are not a high enough rank to do so.");
						return true;
						
					}
					String perm = args[2].toLowerCase();
					// Only these six names are accepted, the same keys createRank writes.
					List<String> perms = Arrays.asList("build", "diplomacy", "manage", "invite", "kick","claim");
					if(!perms.contains(perm)){
						sender.sendMessage(ChatColor.RED + "There is no such permission.");
						sender.sendMessage(ChatColor.RED + "Invite,Diplomacy,Build,Manage,Kick,Claim");
						return true;
					}
					String rank = args[1].toLowerCase();
					// The rank must already exist as a section under the clan's ranks. The member
					// value is lowercase already, because create and join store it that way.
					if(getConfig().get("clans."+clan+".ranks."+rank) == null){
						sender.sendMessage(ChatColor.RED + "That rank does not exist.");
						return true;
					}
					String result = args[3].toLowerCase();

					// Only true or false are accepted, so parseBoolean never sees other text.
					if((!result.equalsIgnoreCase("true"))&&(!result.equalsIgnoreCase("false"))){
						sender.sendMessage(ChatColor.RED + "The value must be either true or false.");
						return true;
					}
					getConfig().set("clans."+clan+".ranks."+rank+"."+perm, Boolean.parseBoolean(result));
					saveConfig();
					sender.sendMessage(ChatColor.AQUA + "Rank is now edited.");
					return true;
				}

//======================================================== Rank Management ==============================================================================
				
				if (args[0].equalsIgnoreCase("setrank")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.ranks")){
						return false;
					}
					if(args.length == 1 || args.length ==2 ){
						sender.sendMessage(ChatColor.GOLD + "/Clan promote [Player] [Rank]");
						return true;
					}
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
						return true;
					}
					String clan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = clan.toLowerCase();
					if(!hasPerm(lowerPlayer, "manage")){
						sender.sendMessage("You must be the clan leader to do this.");
						return true;
					}
					
					String lowerTarget = args[1].toLowerCase();
					String rank = args[2].toLowerCase();
					// A manager who is not leader can neither grant leader nor change a leader's
					// rank. Setting another player to leader does not demote the caller, so a clan
					// can end up with several leaders.
					if(!isLeader(lowerPlayer) && ("leader".equals(rank) || isLeader(lowerTarget))){
						sender.sendMessage(ChatColor.RED + "You must be the clan leader to do this.");
						return true;
					}
					if(getConfig().get("players."+ lowerTarget+".member") == null){
						sender.sendMessage(ChatColor.RED + "The player is not in your clan.");
						return true;
					}
					String theirClan = getConfig().getString("players."+lowerTarget+".member");
					theirClan = theirClan.toLowerCase();
					if(!theirClan.equalsIgnoreCase(lowerClan)){
						sender.sendMessage(ChatColor.RED + "The player is not in your clan.");
						return true;
					}
					// The rank name is not checked against the clan's ranks. A name with no
					// section makes every hasPerm check return false for that player.
					setRank(lowerTarget, rank);
					sender.sendMessage(ChatColor.AQUA + "Player is now set to " + rank + ".");

					
					return true;
				}
//======================================================== FriendlyFire Management ==============================================================================
				if (args[0].equalsIgnoreCase("fftoggle")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.fftoggle")){
						return false;
					}
					
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan.");
						return true;
					}
					
					String ffClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = ffClan.toLowerCase();
					
					if(!isLeader(lowerPlayer)){
						sender.sendMessage(ChatColor.RED + "You must be the leader.");
						return true;
					}
						// A missing ff key counts as off, so the first toggle turns friendly fire
						// on. Otherwise the stored boolean is flipped.
						if(getConfig().get("clans."+lowerClan+".ff") == null){
						getConfig().set("clans."+lowerClan+".ff", true);
						saveConfig();
						sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
						return true;
						}
						if(!getConfig().getBoolean("clans."+lowerClan+".ff")){
							getConfig().set("clans."+lowerClan+".ff", true);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
							return true;
						}
						if(getConfig().getBoolean("clans."+lowerClan+".ff")){
							getConfig().set("clans."+lowerClan+".ff", false);
							saveConfig();
							sender.sendMessage(ChatColor.AQUA + "Friendly fire is now disabled in your clan.");
							return true;
						}
				}

				
//======================================================== Clan Help ==============================================================================
				
				if(args[0].equalsIgnoreCase("help")){
					// Page 1 is shown with no argument; ranks, 2 and 3 follow. Any other page word
					// falls through to the unknown-subcommand reply.
					if(args.length == 1){
						sender.sendMessage(ChatColor.GOLD + "/Clan player [player]" + ChatColor.WHITE + " gives out information on the player.");
						sender.sendMessage(ChatColor.GOLD + "/Clan create [name]" + ChatColor.WHITE + " creates your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan invite [player]" + ChatColor.WHITE + " invites a player to your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan join [name]" + ChatColor.WHITE + " accept the invitation and join the clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan home" + ChatColor.WHITE + " teleports player to the clan home.");
						sender.sendMessage(ChatColor.GOLD + "/Clan tp [player]" + ChatColor.WHITE + " request a teleport to player.");
						sender.sendMessage(ChatColor.GOLD + "/Clan tphere [player]" + ChatColor.WHITE + " request player teleport to user.");
						sender.sendMessage(ChatColor.GOLD + "/Clan tpaccept" + ChatColor.WHITE + " accepts tp request.");
						sender.sendMessage(ChatColor.GOLD + "/Clan info [clan]" + ChatColor.WHITE + " for information about the clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan help 2" + ChatColor.WHITE + " for page 2");
					return true;
					}
					
					if(args[1].equalsIgnoreCase("ranks")){
						sender.sendMessage(ChatColor.AQUA + "Ranks are unique to the clan that makes them.");
						sender.sendMessage(ChatColor.AQUA + "The available perms are:");
						sender.sendMessage(ChatColor.AQUA + "Invite, Diplomacy, Build, Manage, Kick, Claim.");
					return true;
					}
					if(args[1].equalsIgnoreCase("2")){
						sender.sendMessage(ChatColor.GOLD + "/Clan chat" + ChatColor.WHITE + " toggles clan chat.");
						sender.sendMessage(ChatColor.GOLD + "/Clan ally [clan]" + ChatColor.WHITE + " sets the clan as an ally.");
						sender.sendMessage(ChatColor.GOLD + "/Clan rival [clan]" + ChatColor.WHITE + " sets the clan as a rival.");
						sender.sendMessage(ChatColor.GOLD + "/Clan fftoggle" + ChatColor.WHITE + " toggles friendly fire in your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]" + ChatColor.WHITE+ " changes the tag of your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]" + ChatColor.WHITE+ " assigns owner to area.");
						sender.sendMessage(ChatColor.GOLD + "/Clan leave" + ChatColor.WHITE+ " leaves the clan you are in.");
						sender.sendMessage(ChatColor.GOLD + "/Clan kick [player]" + ChatColor.WHITE+ " kicks a player from your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan sethome" + ChatColor.WHITE+ " sets the clans home.");
						sender.sendMessage(ChatColor.GOLD + "/Clan help 3" + ChatColor.WHITE+ " for page 3");
					return true;
					}
					if(args[1].equalsIgnoreCase("3")){
						sender.sendMessage(ChatColor.GOLD + "/Clan createRank [rank]" + ChatColor.WHITE + " creates a rank within the clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan setRank [player] [rank]" + ChatColor.WHITE + " sets a players clan rank.");
						sender.sendMessage(ChatColor.GOLD + "/Clan editRank [rank] [perm] [value]" + ChatColor.WHITE + " edits a clan rank.");
						sender.sendMessage(ChatColor.GOLD + "/Clan claim" + ChatColor.WHITE + " claims land for your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan unclaim" + ChatColor.WHITE + " unclaims land from your clan.");
						sender.sendMessage(ChatColor.GOLD + "/Clan check" + ChatColor.WHITE + " checks whose clan claimed the area.");
						sender.sendMessage(ChatColor.GOLD + "/CMsg [player] [msg]" + ChatColor.WHITE + " sends the player a message.");
						sender.sendMessage(ChatColor.GOLD + "/Clan Help Ranks" + ChatColor.WHITE + " gives information on ranks.");
					return true;
					
					}
					
				}
				

//======================================================== Sethome ==============================================================================
				
				if(args[0].equalsIgnoreCase("sethome")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.sethome")){
						return false;
					}
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan");
						return true;
						}
					Player senderPlayer = Bukkit.getPlayer(player);
					String homeClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = homeClan.toLowerCase();
					if(isLeader(lowerPlayer)){
					 String world = senderPlayer.getWorld().getName();
					 // A world with no entry under worlds in settings.yml is added as false and
					 // saved, so an admin only has to set it to true. Until then homes and claims
					 // are refused in that world.
					 if(getSettings().get("worlds."+world) == null){
							getSettings().set("worlds."+world, false);
							saveSettings();
							sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
							return true;
						}
					if(!getSettings().getBoolean("worlds."+world)){
						sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
						return true;
					}
					 
						// The fee is taken before the home is written, so a failed payment leaves
						// the old home.
						Integer sethomePrice = getSettings().getInt("prices.sethome");
					    if(getSettings().getBoolean("Vault") == true){
							EconomyResponse sethome = econ.withdrawPlayer(player, sethomePrice);
							if(sethome.transactionSuccess()) {
					        }else{
					        	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
					        	return true;
					        }
						    sender.sendMessage(String.format("You were lost %s and now have %s", econ.format(sethome.amount), econ.format(sethome.balance)));
					    }
					// Uses block coordinates, so the home sits at the block's corner rather than
					// the player's exact position, and facing is not kept.
					double X = senderPlayer.getLocation().getBlock().getX();
						double Y = senderPlayer.getLocation().getBlock().getY();
						double Z = senderPlayer.getLocation().getBlock().getZ();
						String homeWorld = senderPlayer.getLocation().getWorld().getName();
						getConfig().set("clans."+lowerClan+".homeX", X);
						getConfig().set("clans."+lowerClan+".homeY", Y);
						getConfig().set("clans."+lowerClan+".homeZ", Z);
						getConfig().set("clans."+lowerClan+".homeWorld", homeWorld);
						saveConfig();
						sender.sendMessage(ChatColor.AQUA + "Clan home is now set");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You must be a leader to do this.");
					return true;
				}
				
				

				if(args[0].equalsIgnoreCase("home")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.home")){
						return false;
					}
					
					Player senderPlayer = Bukkit.getPlayer(player);
					
					 if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan.");
						return true;
					}
					String homeClan =getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = homeClan.toLowerCase();
					
					 // homeX marks that a home was set; sethome writes Y, Z and the world together
					 // with it.
					 if(getConfig().get("clans."+lowerClan+".homeX") == null){
						sender.sendMessage(ChatColor.RED + "Your clan does not have a home.");
						return true;
					}
					double xHome = getConfig().getDouble("clans."+lowerClan+".homeX");
					double yHome = getConfig().getDouble("clans."+lowerClan+".homeY");
					double zHome = getConfig().getDouble("clans."+lowerClan+".homeZ");
					String worldHome = getConfig().getString("clans."+lowerClan+".homeWorld");
					// The world is looked up by its stored name at teleport time.
					World HomeWorld = Bukkit.getServer().getWorld(worldHome);
					
					Location homeLocation = new Location(HomeWorld, xHome, yHome,zHome);
					senderPlayer.teleport(homeLocation);
					return true;
				}
//======================================================== Clan Tp ==============================================================================

				if (args[0].equalsIgnoreCase("tp")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.tp")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan tp [player]");
						return true;
					}
					Player targetPlayer = Bukkit.getPlayerExact(args[1]);
					String lowerTarget = args[1].toLowerCase();
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan.");
						return true;
					}
					if(getConfig().get("players."+lowerTarget+".member") == null){
						sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
						return true;
					}
					
					String senderClan = getConfig().getString("players."+lowerPlayer+".member");
					String targetClan = getConfig().getString("players."+lowerTarget+".member");
					if(!senderClan.equalsIgnoreCase(targetClan)){
						sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
						return true;
					}
					
					// The online check comes after the clan checks, so an offline target still
					// gets the clan errors first.
					if(targetPlayer == null){
						sender.sendMessage(ChatColor.RED + "Player is not online");
						return true;
					}
					targetPlayer.sendMessage(player + " requested to tp to you.");
					 ArrayList<String> tpTarget = new ArrayList<String>();
					tpTarget.add("tp");
					tpTarget.add(player);
					// Stores the request against the target. When that target runs tpaccept, the
					// requester is moved to them.
					TpRequest.put(targetPlayer, tpTarget);
					
					sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
						
				return true;
				}

				
				
//======================================================== Clan TpAccept ==============================================================================

				if (args[0].equalsIgnoreCase("tpaccept")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.tp")){
						return false;
					}
					if(TpRequest.get(permPlayer) == null){
						sender.sendMessage(ChatColor.RED + "No one requested to tp.");
						return true;
					}
					ArrayList<String> tp =TpRequest.get(permPlayer);
					String Type =tp.get(0);
					String Target=tp.get(1);
					Player senderPlayer = Bukkit.getPlayer(player);
					// If the requester is offline, the request stays in the map until it is
					// replaced or accepted later.
					if(Bukkit.getPlayerExact(Target) == null){
						sender.sendMessage(ChatColor.RED + "Player is no longer online.");
						return true;
					}
					Player pTarget =Bukkit.getPlayer(Target);
					// tp moves the requester to the accepting player, and tphere moves the
					// accepting player to the requester. The entry is removed after either
					// teleport.
					if(Type.equals("tp")){
					Location tpLocation = senderPlayer.getLocation();
						pTarget.teleport(tpLocation);
                         TpRequest.remove(permPlayer);
                        return true;
					}
					if(Type.equals("tphere")){
						Location tpLocation = pTarget.getLocation();
						senderPlayer.teleport(tpLocation);
						TpRequest.remove(permPlayer);
						return true;
					}
					}

				
				
//======================================================== Clan TpHere ==============================================================================

				if (args[0].equalsIgnoreCase("tphere")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.tp")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.AQUA + "/Clan tphere [player]");
						return true;
					}
					Player targetPlayer = Bukkit.getPlayerExact(args[1]);
					String lowerTarget = args[1].toLowerCase();
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan.");
						return true;
					}
					if(getConfig().get("players."+lowerTarget+".member") == null){
						sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
						return true;
					}
					
					String senderClan = getConfig().getString("players."+lowerPlayer+".member");
					String targetClan = getConfig().getString("players."+lowerTarget+".member");
					if(!senderClan.equalsIgnoreCase(targetClan)){
						sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
						return true;
					}
					
					if(targetPlayer == null){
						sender.sendMessage(ChatColor.RED + "Player is not online");
						return true;
					}
					targetPlayer.sendMessage(ChatColor.AQUA + player + " requested you tp to them.");
					 ArrayList<String> tpTarget = new ArrayList<String>();
					tpTarget.add("tphere");
					tpTarget.add(player);
					// Same checks as tp, but stored as tphere, so tpaccept moves the accepting
					// target to the requester.
					TpRequest.put(targetPlayer, tpTarget);
					
					sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
						
				return true;
				}
//======================================================== Clan Claim ==============================================================================

				if (args[0].equalsIgnoreCase("claim")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.claim")){
						return false;
					}
					Player senderPlayer = Bukkit.getPlayer(player);
					 String world = senderPlayer.getWorld().getName();
					 // Same world gate as sethome: a world with no entry is added as false, and
					 // the claim is refused.
					 if(getSettings().get("worlds."+world) == null){
							getSettings().set("worlds."+world, false);
							saveSettings();
							sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
							return true;
						}
					if(!getSettings().getBoolean("worlds."+world)){
						sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
						return true;
					}
					Chunk claimChunk = senderPlayer.getLocation().getChunk();
					
					 if(getConfig().get("players."+lowerPlayer+".member") == null){
							sender.sendMessage(ChatColor.RED + "You are not in a clan");
							return true;
							}
					String claimClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = claimClan.toLowerCase();
					if(!hasPerm(lowerPlayer, "claim")){
						sender.sendMessage("You are not a high enough rank to do so.");
						return true;
					}
				
					// Capacity is summed the same way as in info and kept in the static
					// clanInfluence for the own-count check further down.
					List<String> members = getConfig().getStringList("clans."+lowerClan+".members");
					clanInfluence = 0;
					for(int i = 0; i < members.size(); i++){
						String playeri = members.get(i);
						String lowerStringPlayer = playeri.toLowerCase();
						Integer influenceIncrease = getConfig().getInt("players."+lowerStringPlayer+".influence");
						clanInfluence+= influenceIncrease;
					}
					
							
					
					 
					chunkOwner = lowerClan;
					chunkX = claimChunk.getX();
					chunkZ = claimChunk.getZ();
					chunkWorld = claimChunk.getWorld().getName();
					
					// isChunkClaimed reports through DataStore.Claimed, and
					// getChunkOwnerDataFromStorage reports through ownerClan, chunkOwner and
					// chunkPrice. Each call must therefore run before its field is read here.
					DataStore.isChunkClaimed(claimChunk);
					if(DataStore.Claimed){
					try {
							DataStore.getChunkOwnerDataFromStorage(claimChunk);
						} catch (IOException e) {
							e.printStackTrace();
						}
					String chunkClanOwner = DataStore.ownerClan;
					if(chunkClanOwner.equalsIgnoreCase("safezone")){
						sender.sendMessage(ChatColor.RED + "You can not claim safezone land!");
						return true;
					}
					String lowerChunkOwner = chunkClanOwner.toLowerCase();
					
					
					
					// the owning clan would lose this chunk from its count; it is only taken over if that clan is over its influence
					Integer claimed = getConfig().getInt("clans."+lowerChunkOwner+".claimed");
					// Example: an owner clan with 5 influence and 7 claimed gives 7-1=6 and
					// 5-6=-1, so the chunk can be taken. With 6 claimed, 5-5=0 and the claim is
					// refused. The same test applies to a chunk the claimer's own clan already
					// holds.
					claimed = claimed - 1;
					List<String> membersTarget = getConfig().getStringList("clans."+lowerChunkOwner+".members");
					targetInfluence = 0;
					for(int i = 0; i < membersTarget.size(); i++){
						String playeri = membersTarget.get(i);
						String lowerStringPlayer = playeri.toLowerCase();
						Integer influenceIncrease = getConfig().getInt("players."+lowerStringPlayer+".influence");
						targetInfluence+= influenceIncrease;
					}
					if(targetInfluence-claimed>=0){
					sender.sendMessage(ChatColor.RED + "Land is already claimed.");
					return true;
					}
					
					}
					
					
					// The previous value, possibly null, is kept so a failed payment can put the
					// count back.
					Object claimedBefore = getConfig().get("clans."+lowerClan+".claimed");
					// A clan's first claim sets the count to 1 without a capacity check; later
					// claims need influence above the count. Example: 37 influence and 37 claimed
					// gives 0, so the claim is refused; at 36 claimed the count becomes 37.
					if(getConfig().get("clans."+lowerClan+".claimed") == null){
						getConfig().set("clans."+lowerClan+".claimed", 1);
					}else{
						Integer claimed = getConfig().getInt("clans."+lowerClan+".claimed");
						if(clanInfluence-claimed<=0){
							sender.sendMessage(ChatColor.RED + "You can not claim any more land.");
							return true;
						}
						claimed = claimed + 1;
						
						getConfig().set("clans."+lowerClan+".claimed", claimed);
					}
					
					// The count is already raised when the fee is taken, so on failure it is
					// restored from claimedBefore.
					Integer claimPrice = getSettings().getInt("prices.claim");
				    if(getSettings().getBoolean("Vault") == true){
						EconomyResponse claim = econ.withdrawPlayer(player, claimPrice);
						if(claim.transactionSuccess()) {
				        }else{
				        	getConfig().set("clans."+lowerClan+".claimed", claimedBefore);
				        	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
				        	return true;
				        }
					    sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(claim.amount), econ.format(claim.balance)));
				    }
					// the claim is paid, so the clan it is taken from loses the chunk from its count
					if(DataStore.Claimed){
						// Relies on ownerClan still holding the value read before the checks,
						// since no DataStore call runs in between.
						getConfig().set("clans."+DataStore.ownerClan.toLowerCase()+".claimed", getConfig().getInt("clans."+DataStore.ownerClan.toLowerCase()+".claimed") - 1);
					}
					String lowerClaimClan = claimClan.toLowerCase();
				
					try {
						// A new claim starts with no owning player and no price, both written as
						// none.
						DataStore.writeChunkOwnerData(claimChunk, lowerClaimClan, "none", "none");
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					sender.sendMessage(ChatColor.AQUA + "This area is now claimed.");
					saveConfig();
					return true;
				}


//======================================================== Clan Check ==============================================================================

		
				if (args[0].equalsIgnoreCase("check")){

					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.check")){
						return false;
					}
					String stringPlayer = sender.getName();
					Player senderPlayer = Bukkit.getPlayer(stringPlayer);
					Chunk claimChunk = senderPlayer.getLocation().getChunk();
					chunkX = claimChunk.getX();
					chunkZ = claimChunk.getZ();
					chunkWorld = claimChunk.getWorld().getName();
					try {
						DataStore.getChunkOwnerDataFromStorage(claimChunk);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					// Reported as unclaimed only when DataStore.Claimed is false after this call.
					DataStore.isChunkClaimed(claimChunk);
					if(!DataStore.Claimed){
						sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
						return true;
					}
						sender.sendMessage(ChatColor.AQUA + DataStore.ownerClan + " claimed this area.");
						// A claimed chunk with owner none has no owning player, so only the clan
						// is reported.
						if(DataStore.chunkOwner == null || DataStore.chunkOwner.equalsIgnoreCase("none")){
							return true;
						}
						try {
							DataStore.getChunkOwnerDataFromStorage(claimChunk);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						sender.sendMessage(ChatColor.AQUA +  DataStore.chunkOwner + " owns this area");

							// A price of none means the chunk is not listed for sale.
							if(DataStore.chunkPrice.equalsIgnoreCase("none")){
								return true;
							}
							sender.sendMessage("Area is for sale at: " + DataStore.chunkPrice);
							
						return true;
					}

//======================================================== Clan Owner ==============================================================================

		
				if (args[0].equalsIgnoreCase("owner")){
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.owner")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]");
						return true;
					}
					
					
					// This local chunkOwner is the typed name, and it hides the static field of
					// the same name.
					String chunkOwner = args[1];
					String lowerChunkOwner = chunkOwner.toLowerCase();
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					String clan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = clan.toLowerCase();
					if(isLeader(lowerPlayer)){
						if(lowerClan.equalsIgnoreCase(getConfig().getString("players."+lowerChunkOwner+".member"))){
							Player newOwner = Bukkit.getPlayerExact(args[1]);
							if(newOwner == null){
								sender.sendMessage(ChatColor.RED + "Player is not online");
								return true;
							}
							// The chunk is the one the target player stands in, not the sender's.
							Chunk chunk = newOwner.getLocation().getChunk();
							DataStore.isChunkClaimed(chunk);
							try {
								DataStore.getChunkOwnerDataFromStorage(chunk);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Refused unless the chunk is claimed and its owning clan matches the
							// leader's clan, ignoring case.
							if(!DataStore.Claimed || !lowerClan.equalsIgnoreCase(DataStore.ownerClan)){
								sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
								return true;
							}
							try {
								// Any sale price is cleared when the owning player changes.
								DataStore.writeChunkOwnerData(chunk, lowerClan, chunkOwner, "none");
							} catch (IOException e) {
								e.printStackTrace();
							}
							sender.sendMessage(ChatColor.AQUA + chunkOwner + " now owns this area.");
							return true;
						}
						sender.sendMessage(ChatColor.RED +  chunkOwner + " is not a part of your clan.");
						return true;
						
					}else{
						sender.sendMessage(ChatColor.RED +  "You must be the clan leader to do this.");
						return true;
					}	
				}
//======================================================== Clan UnClaim ==============================================================================

				
				
				if (args[0].equalsIgnoreCase("unclaim")){ 

					
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.claim")){
						return false;
					}
					String stringPlayer = sender.getName();
					Player senderPlayer = Bukkit.getPlayer(stringPlayer);
					Chunk claimChunk = senderPlayer.getLocation().getChunk();
					
					
					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You are not in a clan");
						return true;
						}
						
					String claimClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = claimClan.toLowerCase();
					if(!hasPerm(lowerPlayer, "claim")){
						sender.sendMessage("You are not a high enough rank to do so.");
						return true;
					}
					try {
						DataStore.getChunkOwnerDataFromStorage(claimChunk);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					

					
					DataStore.isChunkClaimed(claimChunk);
					if(!DataStore.Claimed){
						sender.sendMessage(ChatColor.RED +  "This area has not been claimed.");
						return true;
					}
					
					// ownerClan is compared case-sensitively with the lowercase clan key; claim
					// writes the lowercase name.
					if(lowerClan.equals(DataStore.ownerClan)) {
						// The chunk record goes through DataStore, and the clan's claimed count is
						// lowered by one to match.
						DataStore.unclaim(claimChunk);
						Integer claimed = getConfig().getInt("clans."+lowerClan+".claimed");
						claimed = claimed - 1;
						getConfig().set("clans."+lowerClan+".claimed", claimed);
						sender.sendMessage(ChatColor.AQUA + "Area is now unclaimed.");
						saveConfig();
						return true;
					}
					sender.sendMessage(ChatColor.RED +  "Your clan does not own this area.");
				return true;
				}

//======================================================== Clan Sell ==============================================================================
							
				if (args[0].equalsIgnoreCase("sell")){
					
					 if(getSettings().getBoolean("Vault") != true){
						sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
						return true;
					 }
					Player permPlayer = Bukkit.getPlayerExact(player);
					if(!permPlayer.hasPermission("clanwars.clan.sell")){
						return false;
					}
					if(args.length == 1){
						sender.sendMessage(ChatColor.GOLD + "/Clan sell [price]");
						return true;
					}
					String price = args[1];
					// Only letters are rejected, so digits, dots and signs pass and 12.5 is
					// accepted. The text is stored as given and parsed with Double.parseDouble at
					// buy time.
					for(int i = 0; i<price.length();i++){
						char c = price.charAt(i);
						if(Character.isLetter(c)){
							sender.sendMessage("Price must be a number.");
							return true;
						}
					}
				
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage("You must be in a clan to do this.");
						return true;
					}
					String clan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = clan.toLowerCase();
					Chunk chunk = permPlayer.getLocation().getChunk();
					DataStore.isChunkClaimed(chunk);
					if(DataStore.Claimed == false){
						sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
						return true;
					}
					try {
						DataStore.getChunkOwnerDataFromStorage(chunk);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
						
					// Only the player named as the chunk's owner may list it, compared ignoring
					// case.
					if(!DataStore.chunkOwner.equalsIgnoreCase(player)){
						sender.sendMessage(ChatColor.RED + "You do not own this chunk.");
						return true;
					}
					
					try {
						// Rewrites the chunk with the seller as owner and the price text.
						DataStore.writeChunkOwnerData(chunk, lowerClan,lowerPlayer,price);
					} catch (IOException e) {
						e.printStackTrace();
					}
					sender.sendMessage(ChatColor.AQUA + "This area is now listed as for sale  at " +price);
				return true;
				}

//======================================================== Clan Buy ==============================================================================

				if (args[0].equalsIgnoreCase("buy")){
					
					 if(getSettings().getBoolean("Vault") != true){
							sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
							return true;
						 }
			
					Player permPlayer = Bukkit.getPlayerExact(player);
					// Buying checks the same clanwars.clan.sell permission as selling.
					if(!permPlayer.hasPermission("clanwars.clan.sell")){
						return false;
					}
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage("You must be in a clan to do this.");
						return true;
					}
					
					String clan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerClan = clan.toLowerCase();
					Chunk chunk = permPlayer.getLocation().getChunk();
					DataStore.isChunkClaimed(chunk);
					if(!DataStore.Claimed){
						sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
						return true;
					}
					try {
						DataStore.getChunkOwnerDataFromStorage(chunk);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					String clanOwner = DataStore.ownerClan;
					String ownerPlayer = DataStore.chunkOwner;
					String sPrice = DataStore.chunkPrice;
					
					// A chunk is for sale only when both its price and its owning player are
					// something other than none.
					if(sPrice.equalsIgnoreCase("none") || ownerPlayer.equalsIgnoreCase("none")){
						sender.sendMessage(ChatColor.RED + "Area is not for sale.");
						return true;
					}
					if(!lowerClan.equalsIgnoreCase(clanOwner)){
						sender.sendMessage(ChatColor.RED + "You must be in the clan to buy land");
						return true;
					}
							// If the seller has since left the owning clan, the listing is cleared
							// and the buyer is not charged.
							if(!clanOwner.equalsIgnoreCase(getConfig().getString("players."+ownerPlayer.toLowerCase()+".member"))){
							sender.sendMessage(ChatColor.RED + "Area is no longer for sale.");
							try {
								DataStore.writeChunkOwnerData(chunk, clanOwner,"none","none");
							} catch (IOException e) {
								e.printStackTrace();
							}
	
							return true;
							}
							Double price = Double.parseDouble(sPrice);
						    if(getSettings().getBoolean("Vault") == true){
								EconomyResponse create = econ.withdrawPlayer(player, price);
								if(create.transactionSuccess()) {
						        }else{
						        	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
						        	return true;
						        }
							    sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(create.amount), econ.format(create.balance)));
							    // After the buyer pays, the buyer becomes the owner and the price
							    // is cleared. The seller is then paid the same amount through
							    // Vault even if offline, and is told only if online.
							    try {
							    	DataStore.writeChunkOwnerData(chunk, clanOwner, lowerPlayer, "none");
							    } catch (IOException e) {
							    	e.printStackTrace();
							    }
						    	EconomyResponse r = econ.depositPlayer(ownerPlayer, price);
						    	if(r.transactionSuccess()) {
						    		if(Bukkit.getPlayerExact(ownerPlayer) == null){
						    			return true;
						    		}
						    		Player moneyPlayer = Bukkit.getPlayerExact(ownerPlayer);
							        moneyPlayer.sendMessage(String.format("You were given %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
							    }
						    	
						    	}
							return true;

					}


//======================================================== Clan Ally ==============================================================================

			
				if (args[0].equalsIgnoreCase("ally")){
					Player pPlayer = Bukkit.getPlayerExact(player);
					if(!pPlayer.hasPermission("clanwars.clan.ally")){
						return false;
					}
					

					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					// Needs add or remove, then a clan name.
					if(args.length == 1 || args.length == 2){
						pPlayer.sendMessage(ChatColor.GOLD + "/Clan ally [Add/Remove] [Clan]");
						return true;
					}
					String c = args[1];
					String allyClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerCClan = allyClan.toLowerCase();
					if(!hasPerm(lowerPlayer, "diplomacy")){
						sender.sendMessage("You are not a high enough rank to do so.");
						return true;
					}
					
					if((!c.equalsIgnoreCase("add"))&&(!c.equalsIgnoreCase("remove"))){
						pPlayer.sendMessage(ChatColor.GOLD + "/Clan ally [Add/Remove] [Clan]");
						return true;

					}
					String tClan = args[2].toLowerCase();
					// A clan exists here if any key sits under its name in clans, so an inactive
					// clan still counts.
					if(getConfig().get("clans."+tClan) == null){
						pPlayer.sendMessage(ChatColor.RED + "Clan does not exist.");
						return true;
					}
					
					if(c.equalsIgnoreCase("add")){
				
						if(getConfig().getStringList("clans."+lowerCClan+".allies") == null){
							List<String> Allies = new ArrayList<String>();
							Allies.add(tClan);
							getConfig().set("clans."+lowerCClan+".allies", Allies);
							pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is now marked as an ally.");
				return true;
						}
						// Adding appends the clan even if it is already listed, and the change is
						// set in memory only. It reaches disk at the next saveConfig, such as on
						// disable or the influence tick. Remove takes out the first matching
						// entry.
						List<String> Allies = getConfig().getStringList("clans."+lowerCClan+".allies");
						Allies.add(tClan);
							getConfig().set("clans."+lowerCClan+".allies", Allies);
						
						pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is now marked as an ally.");
						return true;
					}
					if(c.equalsIgnoreCase("remove")){
						
						if(getConfig().getStringList("clans."+lowerCClan+".allies") == null){
							pPlayer.sendMessage(ChatColor.RED + args[2] +" was not marked as an ally.");
							return true;
						}
						List<String> Allies = getConfig().getStringList("clans."+lowerCClan+".allies");
						if(!Allies.contains(tClan)){
							pPlayer.sendMessage(ChatColor.RED + "Clan was not marked as an ally.");
							return true;
						}
						Allies.remove(tClan);
							getConfig().set("clans."+lowerCClan+".allies", Allies);
						
						pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is no longer marked as an ally.");
						return true;
					}


				}

//======================================================== Clan Rival ==============================================================================

			
				if (args[0].equalsIgnoreCase("rival")){
					Player pPlayer = Bukkit.getPlayerExact(player);
					if(!pPlayer.hasPermission("clanwars.clan.rival")){
						return false;
					}
					

					if(getConfig().get("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}

					if(args.length == 1 || args.length == 2){
						pPlayer.sendMessage(ChatColor.GOLD + "/Clan rival [Add/Remove] [Clan]");
						return true;
					}
					String c = args[1];
					String rivalClan = getConfig().getString("players."+lowerPlayer+".member");
					String lowerCClan = rivalClan.toLowerCase();
					if(!hasPerm(lowerPlayer, "diplomacy")){
						sender.sendMessage("You are not a high enough rank to do so.");
						return true;
					}
					
					if((!c.equalsIgnoreCase("add"))&&(!c.equalsIgnoreCase("remove"))){
						pPlayer.sendMessage(ChatColor.GOLD + "/Clan rival [Add/Remove] [Clan]");
						return true;

					}
					String tClan = args[2].toLowerCase();
					if(getConfig().get("clans."+tClan) == null){
						pPlayer.sendMessage(ChatColor.RED + "Clan does not exist.");
						return true;
					}
					
					if(c.equalsIgnoreCase("add")){
						if(getConfig().getStringList("clans."+lowerCClan+".rivals") == null){
							List<String> Rivals = new ArrayList<String>();
							Rivals.add(tClan);
							getConfig().set("clans."+lowerCClan+".rivals", Rivals);
							pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is now marked as a rival.");
				return true;
						}
						// Same list handling as allies, under the rivals key, and likewise saved
						// only by a later saveConfig.
						List<String> Rivals = getConfig().getStringList("clans."+lowerCClan+".rivals");
						Rivals.add(tClan);
							getConfig().set("clans."+lowerCClan+".rivals", Rivals);
						
						pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is now marked as a rival.");
						return true;
					}
					if(c.equalsIgnoreCase("remove")){
						
						if(getConfig().getStringList("clans."+lowerCClan+".rivals") == null){
							pPlayer.sendMessage(ChatColor.RED + args[2] +" was not marked as a rival.");
							return true;
						}
						List<String> Rivals = getConfig().getStringList("clans."+lowerCClan+".rivals");
						if(!Rivals.contains(tClan)){
							pPlayer.sendMessage(ChatColor.RED + "Clan was not marked as an rival.");
							return true;
						}
						Rivals.remove(tClan);
							getConfig().set("clans."+lowerCClan+".rivals", Rivals);
						
						pPlayer.sendMessage(ChatColor.AQUA + args[2] +" is no longer marked as a rival.");
						return true;
					}


				}

//======================================================== Clan Chat ==============================================================================
			
				if (args[0].equalsIgnoreCase("chat")){
					Player pPlayer = Bukkit.getPlayerExact(player);
					if(!pPlayer.hasPermission("clanwars.clan.chat")){
						return false;
					}
					if(args.length == 1){
						pPlayer.sendMessage(ChatColor.GOLD + "/Clan chat [global/clan/ally]");
						return true;
					}
					// Channel words are matched ignoring case and stored in lowercase. Any other
					// word falls through to the unknown-subcommand reply.
					String channel = args[1];
							if("clan".equalsIgnoreCase(channel)){
								ChatChannel.put(pPlayer, "clan");
								pPlayer.sendMessage(ChatColor.AQUA + "You are now in clan chat.");
								return true;
							}
                          if("global".equalsIgnoreCase(channel)){
                        	  ChatChannel.put(pPlayer, "global");
        					pPlayer.sendMessage(ChatColor.AQUA + "You are now in global chat.");
        					return true;
                          }
                          if("ally".equalsIgnoreCase(channel)){
                        	  ChatChannel.put(pPlayer, "ally");
        					pPlayer.sendMessage(ChatColor.AQUA + "You are now in ally chat.");
        					return true;
                          }

				}
//======================================================== Clan Open ==============================================================================
				if (args[0].equalsIgnoreCase("open")){
					Player pPlayer = Bukkit.getPlayerExact(player);
					if(!pPlayer.hasPermission("clanwars.clan.open")){
						return false;
					}
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					String lowerClan = getConfig().getString("players."+lowerPlayer+".member").toLowerCase();
					if(isLeader(lowerPlayer)){
						// A clan with no type counts as closed, so opening it writes open.
						if(getConfig().getString("clans."+lowerClan+".type") == null){
							getConfig().set("clans."+lowerClan+".type", "open");
							saveConfig();
							sender.sendMessage(ChatColor.AQUA +"Your clan is now set to " + ChatColor.DARK_AQUA+"OPEN"+ ChatColor.AQUA+".");

							return true;
						}
						if("closed".equalsIgnoreCase(getConfig().getString("clans."+lowerClan+".type"))){
							getConfig().set("clans."+lowerClan+".type", "open");
							saveConfig();
							sender.sendMessage(ChatColor.AQUA +"Your clan is now set to " + ChatColor.DARK_AQUA+"OPEN"+ ChatColor.AQUA+".");

							return true;
						}
						if("open".equalsIgnoreCase(getConfig().getString("clans."+lowerClan+".type"))){
							sender.sendMessage(ChatColor.AQUA +"Your clan is already open.");
							return true;
						}

					}
					sender.sendMessage(ChatColor.RED +"You must be the leader to do this.");
					return true;
				}
//======================================================== Clan Close ==============================================================================

				if (args[0].equalsIgnoreCase("close")){
					Player pPlayer = Bukkit.getPlayerExact(player);
					if(!pPlayer.hasPermission("clanwars.clan.close")){
						return false;
					}
					if(getConfig().getString("players."+lowerPlayer+".member") == null){
						sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
						return true;
					}
					String lowerClan = getConfig().getString("players."+lowerPlayer+".member").toLowerCase();
					if(isLeader(lowerPlayer)){
						// A clan with no type gets closed written and is reported as already
						// closed.
						if(getConfig().getString("clans."+lowerClan+".type") == null){
							getConfig().set("clans."+lowerClan+".type", "closed");
							saveConfig();
							sender.sendMessage(ChatColor.AQUA +"Your clan is already closed.");
							return true;
						}
						if("open".equalsIgnoreCase(getConfig().getString("clans."+lowerClan+".type"))){
							getConfig().set("clans."+lowerClan+".type", "closed");
							saveConfig();
							sender.sendMessage(ChatColor.AQUA +"Your clan is now set to " + ChatColor.DARK_AQUA+"CLOSED"+ ChatColor.AQUA+".");
							return true;
						}
						if("closed".equalsIgnoreCase(getConfig().getString("clans."+lowerClan+".type"))){
							sender.sendMessage(ChatColor.AQUA +"Your clan is already closed.");
							return true;
						}

					}
					sender.sendMessage(ChatColor.RED+"You must be the leader to do this.");
					return true;
				}

				// Any first word not matched above gets this reply, as do blocks that end without
				// returning.
				if(args[0]!=null){
						sender.sendMessage(ChatColor.RED + "/clan " +args[0] +" is not a valid command." );
					return true;
				}
		}

		// Reached only for commands other than clan or c.
		return false;
}
	/**
	 * Loads settings.yml from the plugin's data folder, then attaches the copy bundled in the jar
	 * as defaults, so keys missing from the file still resolve.
	 */
	public void reloadSettings() {
		if (settingsFile == null) {
			settingsFile = new File(getDataFolder(), "settings.yml");
		}
		settings = YamlConfiguration.loadConfiguration(settingsFile);
		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("settings.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			settings.setDefaults(defConfig);
		}
	}

	/**
	 * Loads the settings on first use and returns the same object afterwards. Values set through
	 * it are kept in memory until saveSettings writes them.
	 */
	public FileConfiguration getSettings() {
		if (settings == null) {
			reloadSettings();
		}
		return settings;
	}

	/**
	 * Does nothing if the settings were never loaded; otherwise it writes them to settingsFile and
	 * logs any write failure.
	 */
	public void saveSettings() {
		if (settings == null || settingsFile == null) {
			return;
		}
		try {
			getSettings().save(settingsFile);
		} catch (IOException ex) {
			this.getLogger().log(Level.SEVERE,
					"Could not save config to " + settingsFile, ex);
		}
	}

	/**
	 * Copies the bundled settings.yml into the data folder only if no file exists there, so an
	 * admin's edits are kept.
	 */
	public void defaultSettings() {
		if (settingsFile == null) {
			settingsFile = new File(getDataFolder(), "settings.yml");
		}
		if (!settingsFile.exists()) {
			this.saveResource("settings.yml", false);
		}
	}
	/**
	 * Called by the scheduled task. Raises each online player's influence and saves the config
	 * after each player.
	 */
	public void influenceTicker(){
		Player[] players = Bukkit.getOnlinePlayers();
		for(int i = 0;i<players.length;i++){
			Player playeri = players[i];
			influenceIncrease(playeri);
			saveConfig();
		}
	}
	
	/**
	 * A player with no influence starts at 10 and is raised in the same call unless already at
	 * maxInfluence. Example: with maxInfluence 20, a new player goes from none to 10 to 11 on the
	 * first tick and stops rising once the stored value reaches 20.
	 */
	public void influenceIncrease(Player player){
		String lowerPlayer=  player.getName().toLowerCase();
		getConfig();
		if(getConfig().get("players."+lowerPlayer+".influence") == null){
			getConfig().set("players."+lowerPlayer+".influence", 10);
		}
		Integer influence = getConfig().getInt("players."+lowerPlayer+".influence");
		// maxInfluence is read from settings.yml. getInt gives 0 for a missing key, and then no
		// one's influence rises.
		if(influence >= getSettings().getInt("maxInfluence")){
		return;
		}
		influence++;
		getConfig().set("players."+lowerPlayer+".influence", influence);
	}
	/**
	 * Looks up Vault's Chat provider; onEnable calls this only when the Vault setting is true.
	 */
	private boolean setupChat() {
		RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager()
				.getRegistration(Chat.class);
		if (rsp == null) {
			return false;
		}
		chat = rsp.getProvider();
		return chat != null;
	}
	 
	
	
	
//======================================================== Methods ==============================================================================	
	
	private void createDefaultRank(String clan){
		 // Records member as the clan's default under the default key, which setDefaultRank reads
		 // when a player joins, and gives member only the build permission. Running it again
		 // resets member's permissions.
		 getConfig().set("clans."+clan+".ranks.default","member");
		 getConfig().set("clans."+clan+".ranks.member.build", true);
		 getConfig().set("clans."+clan+".ranks.member.invite", false);
		 getConfig().set("clans."+clan+".ranks.member.kick", false);
		 getConfig().set("clans."+clan+".ranks.member.manage", false);
		 getConfig().set("clans."+clan+".ranks.member.diplomacy", false);
		 getConfig().set("clans."+clan+".ranks.member.claim", false);

		 saveConfig();
	}
	/**
	 * Creates or resets a rank with build on and invite, kick, manage, diplomacy and claim off,
	 * then saves.
	 */
	private void createRank(String clan, String rank){
  		 getConfig().set("clans."+clan+".ranks."+rank+".build", true);
		 getConfig().set("clans."+clan+".ranks."+rank+".invite", false);
		 getConfig().set("clans."+clan+".ranks."+rank+".kick", false);
		 getConfig().set("clans."+clan+".ranks."+rank+".manage", false);
		 getConfig().set("clans."+clan+".ranks."+rank+".diplomacy", false);
		 getConfig().set("clans."+clan+".ranks."+rank+".claim", false);
		 saveConfig();

	}
 	/**
 	 * Gives the player whatever rank name the clan stores as its default. It does not save, so
 	 * callers save afterwards.
 	 */
 	private void setDefaultRank(String player, String clan){
		String defaultRank = getConfig().getString("clans."+clan+".ranks.default");
		getConfig().set("players."+player+".rank", defaultRank);
 		
 	}
 	/**
 	 * Sets and saves a rank. A null rank removes the key, which removeMember relies on.
 	 */
 	private void setRank(String player, String rank){
 		getConfig().set("players."+player+".rank", rank); 
 		saveConfig();
 	}
 	/**
 	 * True only when the stored rank is exactly leader; a player with no rank is not a leader.
 	 */
 	private Boolean isLeader(String player){
 		if("leader".equals(getConfig().getString("players."+player+".rank"))){
 			return true;
 		}
 		return false;
 	}
 	/**
 	 * Removes one matching name from the clan's list, clears the player's membership and rank, and
 	 * saves. The clan's active flag is left to the caller.
 	 */
 	private void removeMember(String player, String clan){
 		List<String> memberlist = getConfig().getStringList("clans."+clan+".members");
 		memberlist.remove(player);
 		getConfig().set("clans."+clan+".members", memberlist);
 		getConfig().set("players."+player+".member", null);
 		setRank(player,null);
 		saveConfig();
 		
 	}
 	// converts clans stored with a "leader" entry to the rank system
 	private void updateConfig(String player){
 		// Runs for the sender on every /clan command and for the target of player info. Only clans
 		// that still have a leader key are changed, and that key is removed, so the migration runs
 		// once per clan.
 		if(getConfig().getString("players."+player+".member") == null){
 			return;
 		}
 		String clan = getConfig().getString("players."+player+".member");
 		if(getConfig().get("clans."+clan+".leader") != null){
 		String leader = getConfig().getString("clans."+clan+".leader");
 		setRank(leader, "leader");
 		getConfig().set("clans."+clan+".leader", null);
 		List<String> memberlist = getConfig().getStringList("clans."+clan+".members");
 		// Creates the member rank first, then gives it to each listed member who is not leader;
 		// the leader gets the leader rank again.
 		createDefaultRank(clan);
		 for(int i = 0; i < memberlist.size(); i++){
			 String member = memberlist.get(i);
			 if(!isLeader(member)){
				 setDefaultRank(member,clan);
			 }else{
				setRank(member,"leader");
			 }
		}
		saveConfig();
 	}
 	}
 	
 	/**
 	 * Leaders pass every permission. For any other rank, the boolean at that rank's permission key
 	 * decides, and a missing key counts as false. Expects the player to have a rank; every caller
 	 * checks membership first.
 	 */
 	private Boolean hasPerm(String player, String perm){
 		String clan = getConfig().getString("players."+player+".member");
 		String rank = getConfig().getString("players."+player+".rank");
 		if(rank.equals("leader")){
 			return true;
 		}
 		if(getConfig().getBoolean("clans."+clan+".ranks."+rank+"."+perm)){
 		return true;
 		}
 		return false;
 	}
 	private void removeClan(String player){
 		if(getConfig().getString("players."+player+".member") == null){
 			return;
 		}
 		String clan = getConfig().getString("players."+player+".member");
 		if(getConfig().get("clans."+clan+".leader") != null){
 		String leader = getConfig().getString("clans."+clan+".leader");
 		setRank(leader, "leader");
 		getConfig().set("clans."+clan+".leader", null);
 		List<String> memberlist = getConfig().getStringList("clans."+clan+".members");
 		createDefaultRank(clan);
		 for(int i = 0; i < memberlist.size(); i++){
			 String member = memberlist.get(i);
				removeMember(member,clan);
 				getConfig().set("clans."+clan, null);
		}
		saveConfig();
 	} 	}



}
