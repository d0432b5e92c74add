/*
 * Runs a clan system as a server plugin: players form clans, invite and kick members, claim
 * chunks, trade land for money, set a clan home and teleport to clanmates. Almost all state lives
 * in the plugin's config under players.<lowercase name> and clans.<lowercase clan>, and each
 * subcommand reads and rewrites those keys directly. A separate settings file holds prices, tag
 * size, allowed worlds, the influence cap and whether Vault is in use. A repeating task raises
 * each online player's influence, and a clan's claim limit is the sum of its members' influence.
 * Chunk ownership is read and written through static DataStore calls whose results the claim,
 * check, owner, sell and buy branches read back from static DataStore fields.
 */
package com.valralix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
 * Serves as the plugin entry point and as the executor for the clan command, keeping shared
 * scratch values and chat state in public static fields that the rest of the plugin can reach
 * without an instance.
 */
public final class ClanWars extends JavaPlugin 
{
	public DataStore dataStore;
	/**
	 * The chunk fields are overwritten by the claim and check branches with the coordinates and
	 * world of the sender's chunk just before they call DataStore, so they hold the last chunk
	 * looked at, not any particular clan's land.
	 */
	public static int chunkX;
	public static int chunkZ;
	public static String chunkWorld;
	public static String chunkOwner;
	public static String chunkClan;
	/**
	 * Set only by setupEconomy, and used by create, sethome, claim and buy only when the Vault
	 * setting is true, which onEnable sets from whether setupEconomy succeeded.
	 */
	public static Economy econ = null;
	public Chat chat = null;
	/**
	 * Scratch total recomputed from scratch by info and claim as the sum of all members'
	 * influence; being static, it keeps whatever the last of those commands computed.
	 */
	public static int clanInfluence;
	/**
	 * Scratch sum of the influence of the clan that already owns a chunk, computed during claim to
	 * decide whether the chunk can be taken from it.
	 */
	public static int targetInfluence;
	/**
	 * Rebuilt on each info call as a space-led list of member names, for example " alice bob" for
	 * members alice and bob.
	 */
	public static String infoMembers = "";

	/**
	 * Keyed by Player, holding the chat mode chosen with /clan chat ("clan", "global" or "ally");
	 * leave and kick reset it to "default".
	 */
	public static Map<Player, String> ChatChannel = new HashMap<Player, String>();
	/**
	 * Chat bypass flag per Player; a missing entry counts as off, and /clan chatbypass flips it
	 * between true and false.
	 */
	public static Map<Player, Boolean> ChatBypass = new HashMap<Player, Boolean>();
	
	/**
	 * Loaded lazily by getSettings from settings.yml in the data folder; it stays null until first
	 * asked for, which saveSettings relies on to skip writing.
	 */
	private FileConfiguration settings = null;
	private File settingsFile = null;
	
	@Override
	public void onEnable()
	{
		// Loads config.yml into memory, then writes the bundled copy to disk only if no file is
		// there yet, so existing clan data is never overwritten.
		getConfig();
		saveDefaultConfig();
		
		// The bundled settings.yml must be copied out before getSettings loads the file, otherwise
		// a first start would load an empty file and then save it back.
		defaultSettings();
		getSettings();
		saveSettings();
		
		// Filling in a tag limit of 10 only when the key is missing; this in-memory value is
		// written to disk by the saveSettings call in the Vault check below.
		if(getSettings().get("TagSizeLimit") == null)
			getSettings().set("TagSizeLimit", 10);
		
		//Listen for events
		getServer().getPluginManager().registerEvents(new KillListener(this), this);
		getServer().getPluginManager().registerEvents(new ChatListener(this), this);
		getServer().getPluginManager().registerEvents(new BlockListener(this), this);
		getServer().getPluginManager().registerEvents(new MoveListener(this), this);
		getServer().getPluginManager().registerEvents(new DamageListener(this), this);

		//Command Executors
		getCommand("cmsg").setExecutor(new ChatExecutor(this));
		// No executor is set for clan or c, so those commands fall through to this class's
		// onCommand, which JavaPlugin uses as the default executor for its own commands.
		getCommand("aclan").setExecutor(new AdminExecutor(this));
		
		try 
		{
		    // A failure to start the metrics reporter is swallowed, so plugin start-up continues
		    // without it.
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} 
		catch (IOException e) {}

		// The Vault flag in settings is rewritten on every start from whether an economy was
		// found, so editing it by hand has no lasting effect; every paid command checks this flag
		// before touching econ.
		if (!setupEconomy())
		{
			Logs.info(Level.SEVERE, String.format("[%s] - no Vault dependency found!", getDescription().getName()));      
			getSettings().set("Vault", false);
			saveSettings();
		} 
		
		else
		{
			getSettings().set("Vault", true);
			saveSettings();
		}
		
		// Chat lookup is attempted only with Vault present, since the Chat service is registered
		// through Vault.
		if(getSettings().getBoolean("Vault"))
			setupChat();

		// Runs influenceTicker on the main server thread after 20 ticks and then every 12000
		// ticks, which is ten minutes at the normal 20 ticks per second; being synchronous, it
		// never runs at the same time as a command.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {ClanWars.this.influenceTicker();}
			}, 20L, 12000L);
	}
	/**
	 * Changes that branches make in memory without saving, such as teleport requests and ally or
	 * rival lists, reach disk here.
	 */
	@Override
	public void onDisable()
	{
		//Save handlers
		saveConfig();
		saveSettings();
	}
	/**
	 * Succeeds only when the Vault plugin is loaded, an Economy service is registered, and that
	 * registration yields a provider; on success the provider is kept in the static econ field.
	 */
	private boolean setupEconomy() 
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null) 
		{
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null) 
		{
			return false;
		}
		econ = rsp.getProvider();
		if (econ == null)
		{
			return false;
		}
		return true;
	}
	
    /**
     * Dispatches /clan and /c by comparing args[0] against each subcommand in turn. Each branch
     * that lacks its permission returns false, which makes the server print the command's usage.
     * Branches that finish without returning drop to the invalid-command message at the end, and
     * any other command name returns false.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
    	//Clan Command Executor
        if ((cmd.getName().equalsIgnoreCase("clan")) || (cmd.getName().equalsIgnoreCase("c")))
        {
        	// Every branch below casts the sender to Player or looks the sender up by name, so
        	// console senders are turned away first.
        	if(!(sender instanceof Player))
        	{
        		sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
        		return true;
        	}
        	// Config keys under players use the lowercase name, so lowerPlayer is the key form and
        	// player keeps the display casing for messages and economy calls.
        	String player = ((Player) sender).getName();
            String lowerPlayer = player.toLowerCase();
        	
        	//No subcommand given
        	if(args.length == 0)
        	{
        		sender.sendMessage(ChatColor.GOLD + "Please use /Clan help");
        		return true;
        	}
        	
        	// Shows the target's clan, stats and rank. The clan lookup comes first, so a player
        	// with no clan never reaches the stats and receives only the "not in a clan" message.
        	if(args[0].equalsIgnoreCase("player")) //Checks what clan player is in
            {    
                Player permPlayer = Bukkit.getPlayerExact(player); //Permission for sender to use command
                if (!permPlayer.hasPermission("clanwars.clan.player"))
                    return false;
                
                if(args.length == 1)
                {
                	sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
                	return true;
                }
                
                // The target's key is args[1] lowercased, so the lookup ignores the case the
                // sender typed.
                String cLowerPlayer = args[1].toLowerCase();
                if(getConfig().get("players." + cLowerPlayer + ".member") == null) //Check if player is a member
            	{
        		sender.sendMessage(ChatColor.RED + "Player is not in a clan");
        		return true;
            	}
                sender.sendMessage(ChatColor.AQUA + "Player is a member of " + getConfig().getString("players." + cLowerPlayer + ".member"));
                
                if(args.length == 1)
                {
                	sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
                	return true;
                }
                String lowerInfo = args[1].toLowerCase();
                
                // Missing stats are created as 0 in memory so the reads below have values; they
                // are not saved here.
                if(getConfig().get("players." + lowerInfo + ".kills")== null) //Check if player is in the system
                getConfig().set("players." + lowerInfo + ".kills", 0);
                if(getConfig().get("players." + lowerInfo + ".deaths") == null)
                getConfig().set("players." + lowerInfo + ".deaths", 0);
                if(getConfig().get("players." + lowerInfo + ".rep") == null)
                getConfig().set("players." + lowerInfo + ".rep", 0);
                
                int playerKills = getConfig().getInt("players." + lowerInfo + ".kills");
                int playerDeaths = getConfig().getInt("players." + lowerInfo + ".deaths");
                // Rank is chosen by the first upper bound the rep value stays under: 25, 100, 500,
                // 2500, 5000 and 10000 give Unskilled, Practiced, Rookie, Skilled, Veteran and
                // Master, and anything higher is Legendary. For example, rep 300 fails the first
                // two tests and passes below 500, so the player is a Rookie.
                Integer infoRep = getConfig().getInt("players." + lowerInfo + ".rep");
            	
                if(getConfig().get("players." + lowerInfo + ".kills") == null)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
                }
                else if(infoRep < 25)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
                }
                else if(infoRep < 100)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Practiced.");
                }
                else if(infoRep < 500)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Rookie.");
                }
                else if(infoRep < 2500)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Skilled.");
                }
                else if(infoRep < 5000)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Veteran.");
                }
                else if(infoRep < 10000)
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Master.");
                }
                else
                {
                    sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Legendary.");
                }
                
                //Check influence
                Integer influence = getConfig().getInt("players." + cLowerPlayer + ".influence");
                
                 // Influence is read from the key of the target named in args[1]; a player the
                 // ticker has never seen reads as 0.
                 sender.sendMessage(ChatColor.AQUA + args[1] + " has " + influence + "/10 influence");
                	
                return true;
            }
            else if(args[0].equalsIgnoreCase("create")) //Creates a clan
            {
            	 // Creation needs the permission, no current clan, and exactly two arguments; with
            	 // more than two arguments no branch returns and the generic invalid-command
            	 // message is sent.
            	 Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.create"))
                    return false;
		if(getConfig().get("players." + lowerPlayer + ".member") != null)
		{
		    sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
		    return true;
		}
    		
                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan create [clanname]");
                    return true;
                }
                else if (args.length == 2)
                {
                    String lowerClan = args[1].toLowerCase();
                    
                // A clan counts as existing only while its active flag is true, so the name of a
                // disbanded clan, whose active flag was set to false, can be created again and its
                // old keys are overwritten.
                if(getConfig().getBoolean("clans." + lowerClan + ".active") == true)
                {
    		    sender.sendMessage(ChatColor.RED + "Clan already exists.");
    		    return true;
                }
                
                // The founder is the first and only member, which also makes them first in line
                // when leadership passes on after a leader leaves.
                List<String> clanmembers = new ArrayList<String>();
                clanmembers.add(lowerPlayer);
                
                //Tag Limit
                String createClan = args[1];
                // Length is measured on the name as typed, against TagSizeLimit from settings;
                // with a limit of 10, "Warriors123" has 11 characters and is refused.
                int nameSize = createClan.length();
                Integer tagLimit = getSettings().getInt("TagSizeLimit");
                
                if(nameSize > tagLimit)
                {
                	sender.sendMessage(ChatColor.RED + "Clan name exceeds Character limit of " + tagLimit + ".");
                	return true;
                }
                // The name becomes a segment of config paths such as clans.<name>.leader, and "."
                // is the path separator, so a dotted name would split into nested sections. The
                // names null, none, safezone, warzone, admin and owner are turned away below in
                // any letter case.
                if(createClan.contains("."))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                
                //Check if valid
                if(createClan.equalsIgnoreCase("null") || createClan.equalsIgnoreCase("none"))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                else if(createClan.equalsIgnoreCase("safezone"))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                else if(createClan.equalsIgnoreCase("warzone"))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                else if(createClan.equalsIgnoreCase("admin"))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                else if(createClan.equalsIgnoreCase("owner"))
                {
                	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                	return true;
                }
                
                // A missing prices.create setting reads as 0.
                Integer createPrice = getSettings().getInt("prices.create");
                
                //Vault
                if(getSettings().getBoolean("Vault") == true)
                {
                // The fee is taken before any clan keys are written, so a failed payment leaves no
                // partial clan behind.
                EconomyResponse create = ClanWars.econ.withdrawPlayer(player, createPrice);
                
                if(!create.transactionSuccess())
            	{
                	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
                	return true;
            	}
                else
                {
                	sender.sendMessage(String.format("You have lost %s and now have %s", ClanWars.econ.format(create.amount), ClanWars.econ.format(create.balance)));
                }
                }
                
                // Members, leader and the player's own member key are written together; other
                // branches treat players.<name>.member as the source of truth for which clan a
                // player is in.
                getConfig().set("clans." + lowerClan + ".members", clanmembers);
                getConfig().set("clans." + lowerClan + ".leader", lowerPlayer);
                getConfig().set("players." + lowerPlayer + ".member", lowerClan);
                getConfig().set("clans." + lowerClan + ".active", true);
                // The tag keeps the founder's original casing, while every key uses the lowercase
                // name.
                getConfig().set("clans." + lowerClan + ".tag", createClan);
                getConfig().set("clans." + lowerClan + ".ff", false);
                this.saveConfig();
                sender.sendMessage(ChatColor.AQUA + args[1] + " has successfully been created.");
                return true;
                }
            } 
            
            else if(args[0].equalsIgnoreCase("tag"))
            {
                // The tag branch needs the tag permission and also exits with false for anyone who
                // holds clanwars.clan.tagb.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.tag"))
                    return false;
                if (permPlayer.hasPermission("clanwars.clan.tagb"))
                    return false;
                
                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]");
                    return true;
                }
                
                if(getConfig().get("players." + lowerPlayer + ".member") == null)
                {
                    sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
                    return true;
                }
                // The stored clan name is lowercased again before use as a key, matching how
                // create and accept store it.
                String tagClan = getConfig().getString("players." + lowerPlayer + ".member");
                String lowerClan = tagClan.toLowerCase();
                    
                // Leaders are stored in lowercase, so the comparison ignores case to match the
                // sender's display name.
                if(player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                {
                    //Character limit
                    String tempTag = args[1];
                    Integer tagLimit = getSettings().getInt("TagSizeLimit");
                    
                    if(tempTag.length() > tagLimit)
                    {
                    	sender.sendMessage(ChatColor.RED + "Clan tag exceeds Character limit of " + tagLimit + ".");
                    	return true;
                    }
                    
                    //Color Tags
                    String newTag = "";
                    
                    // Copies the tag one character at a time, turning each '&' into char 167 so
                    // that typed color codes become the same character the check below searches
                    // for; "&4Red" becomes "§4Red" and is then refused.
                    for(int i = 0; i < tempTag.length(); i++)
                    {
                        if(tempTag.charAt(i)=='&')
                        {
                            char c = 167;
                            newTag += c;        
                        }
                        else 
                        {
                             newTag += tempTag.charAt(i);
                        }
                    }
                    
                    //Check for Tags
                    if(newTag.contains("§4") || newTag.contains("Staff"))
                    {
                        sender.sendMessage(ChatColor.RED + "Dark Red is not allowed in a clan tag.");
                        return true;
                    }

                // The stored tag may contain color-code characters and can have any length up to
                // the limit, since the length check ran on the text before conversion and each '&'
                // maps to one character.
                getConfig().set("clans." + lowerClan + ".tag", newTag);
                this.saveConfig();
                sender.sendMessage(ChatColor.AQUA + "New clan tag is now set.");
                return true;
                    
                }
                else
                {
                        sender.sendMessage(ChatColor.AQUA + "You must be the clan leader to do this.");
                        return true;
                }
            }

            else if(args[0].equalsIgnoreCase("leave")) //Leaves a clan
            {
                // Leaving clears the player's member key in both branches; the leader branch also
                // hands the clan on or disbands it.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.leave"))
                    return false;
         		if(getConfig().get("players." + lowerPlayer + ".member") == null)
         		{
         			sender.sendMessage(ChatColor.RED + "You are not in a clan");
         			return true;
         		}
                String leaveclan = getConfig().getString("players." + lowerPlayer + ".member");
                String lowerClan = leaveclan.toLowerCase();
         			
         			if(player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
         			{
                         // The leader's own name is removed from the member list first, so the
                         // list that remains decides what happens to the clan.
                         List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
                         memberlist.remove(lowerPlayer);
                         getConfig().set("clans." + lowerClan + ".members", memberlist);
                         getConfig().set("players." + lowerPlayer + ".member", null);
                         this.saveConfig();
                         // Chat mode goes back to "default" so the player stops being in clan or
                         // ally chat after leaving; the non-leader path does not do this.
                         ChatChannel.put(permPlayer, "default");
                         sender.sendMessage(ChatColor.AQUA + "You have left your clan");
                         Player playertag = ((Player) sender).getPlayer();
                         playertag.setDisplayName(playertag.getName());
                         // With no one left the clan is marked inactive, but its other keys such
                         // as tag, home and claimed count stay in the config.
                         if(memberlist.isEmpty())
                         {
                       		getConfig().set("clans." + lowerClan + ".active", false);
                       		this.saveConfig();
                       		sender.sendMessage(ChatColor.AQUA + "Clan disbanded.");
                       		return true;
                         }
                         else if(memberlist.get(0) == null)
                         {
                             return true;
                         }
                         else
                         {
                       		// The new leader is whoever is first in the remaining list, which is
                       		// the earliest remaining member to be added; for members [bob, carol]
                       		// after alice leaves, bob becomes leader.
                       		String newLeader = memberlist.get(0);
                       		getConfig().set("clans." + lowerClan + ".leader", newLeader);
                       		this.saveConfig();
                       		Player newLeaderPlayer = sender.getServer().getPlayer(memberlist.get(0));
                       		if(newLeaderPlayer != null)
                       		{
                             newLeaderPlayer.sendMessage(ChatColor.AQUA + "You are now the leader of " + lowerClan);
                       		}
                             return true;
                         }
         			}
         			else
         			{
                         // The non-leader path also resets the mod flag, so a mod who leaves and
                         // later joins another clan does not keep mod rights.
                         List<String> memberlist = getConfig().getStringList("clans." + leaveclan + ".members");
                         memberlist.remove(lowerPlayer);
                         getConfig().set("clans." + lowerClan + ".members", memberlist);
                         getConfig().set("players." + lowerPlayer + ".member", null);
                         getConfig().set("players." + lowerPlayer + ".mod", false);
                         this.saveConfig();
                         sender.sendMessage(ChatColor.AQUA + "You have left your clan");
                         Player playertag = ((Player) sender).getPlayer();
                         playertag.setDisplayName(playertag.getName());
                         return true;
         			}
            }
            
            else if(args[0].equalsIgnoreCase("kick"))
            {
                // Kicking is allowed to the clan leader for any member and to a mod for anyone but
                // the leader; a name that is not in the sender's clan is refused either way.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.kick"))
                    return false;
                
                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan kick [player]");
                    return true;
                }
                
                else if(args.length == 2)
                    
                {
                	// A self-kick is caught by name before any config lookup, with case ignored.
                	if(args[1].equalsIgnoreCase(player))
                	{
                		sender.sendMessage(ChatColor.RED + "Why are you trying to kick yourself?");
                		return true;
                	}
                	
                	if(getConfig().get("players." + lowerPlayer + ".member") == null)
                	{
                		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
                		return true;
                	}
                		String kickclan = getConfig().getString("players." + lowerPlayer + ".member");
                        String lowerClan = kickclan.toLowerCase();
                        // The target key is args[1] lowercased; the clan to check against is
                        // always the sender's own clan.
                        String lowerKick = args[1].toLowerCase();
                        
                        //Check if leader
                        if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                        {
                                // Membership is taken from the target's own member key, not from
                                // the clan's member list.
                                if(lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerKick + ".member")))
                                //If he is in the clan
                                {
                                		if(getConfig().getStringList("clans." + lowerClan + ".members") == null)
                                		{
                                			
                                			sender.sendMessage(ChatColor.DARK_RED + "Contact ServerAdmin with code: 4563");
                                			return true;
                                		}
                                		else
                                		{
                                		// The kicked player loses the member key and the mod flag,
                                		// and their name is dropped from the clan's list, all
                                		// before one save.
                                		List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
                                        memberlist.remove(lowerKick);
                                        getConfig().set("clans." + lowerClan + ".members", memberlist);
                                        getConfig().set("players." + lowerKick + ".member", null);
                                        getConfig().set("players." + lowerKick + ".mod", false);
                                        this.saveConfig();
                                        // Only an online player can have their chat mode reset and
                                        // be told; an offline player just finds themselves without
                                        // a clan.
                                        if(Bukkit.getPlayerExact(args[1]) != null)
                                        {
                                    	Player kickPlayer = Bukkit.getPlayerExact(args[1]);
                                    	ChatChannel.put(kickPlayer, "default");
                                    	kickPlayer.sendMessage(ChatColor.AQUA + "You were kicked from your clan");
                                        }
                                        sender.sendMessage(ChatColor.AQUA + "You have kicked " + args[1] + " from your clan.");
                                        return true;
                                		}
                                }
                                	else
                                	{
                                        sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                                        return true;
                                	}
                        }
                        
                        else if(getConfig().getBoolean("players." + lowerPlayer + ".mod") == true)
                        //Check if mod
                        {
                                // Leader names are lowercase, so comparing with lowerKick ignores
                                // the case the mod typed.
                                if(lowerKick.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                                {
                                    sender.sendMessage(ChatColor.RED + "You can not kick the leader.");
                                    return true;
                                }
                                if(lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerKick + ".member")))
                                //If he is in the clan
                                {
                                    List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
                                    memberlist.remove(lowerKick);
                                    getConfig().set("clans." + lowerClan + ".members", memberlist);
                                    getConfig().set("players." + lowerKick + ".member", null);
                                    getConfig().set("players." + lowerKick + ".mod", false);
                                    this.saveConfig();
                                    sender.sendMessage(ChatColor.AQUA + "You have kicked " + args[1] + " from your clan.");
                                    return true;
                                }
                                else
                                {
                                    sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                                    return true;
                                }
                        }
                        else //If not leader or mod
                        {
                                sender.sendMessage(ChatColor.RED + "You are not the leader or mod of a clan!");
                                return true;
                        }
                }
            }
            
            else if(args[0].equalsIgnoreCase("invite"))
            {
                // Invites need exactly two arguments and a sender who is leader or mod of their
                // clan.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.invite"))
                    return false;
                
                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan invite [player]");
                    return true;
                }

                else if(args.length == 2)
                {
                        if(getConfig().get("players." + lowerPlayer + ".member") == null)
                        {
                            sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
                            return true;
                        }
                        String inviteclan = getConfig().getString("players." + lowerPlayer + ".member");
                        String lowerClan = inviteclan.toLowerCase();
                        String lowerInvite = args[1].toLowerCase();
                        
                        // Inviting someone already in the sender's clan is refused; someone in
                        // another clan can still be invited, and accept later makes them leave
                        // first.
                        if(lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerInvite + ".member")))
                        {
                            sender.sendMessage(ChatColor.RED + "Player is already in your clan");
                            return true;
                        }
                        
                        if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                        //If member is leader
                        {
                            // Each player holds one pending invite, so a new invite from any clan
                            // replaces the previous one.
                            getConfig().set("players." + lowerInvite + ".invites", lowerClan);
                            Player target = sender.getServer().getPlayer(args[1]);
                            if(target != null)
                            	target.sendMessage("You have been invited to " +  lowerClan);
                            sender.sendMessage("You have sent an invite to " +  args[1] + ".");
                            this.saveConfig();
                            return true;
                        }
                        else if(getConfig().getBoolean("players." + lowerPlayer + ".mod") == true)
                        {
                            getConfig().set("players." + lowerInvite + ".invites", lowerClan);
                            Player target = sender.getServer().getPlayer(args[1]);
                            if(target != null)
                            	target.sendMessage(ChatColor.AQUA + "You have been invited to " +  inviteclan);
                            sender.sendMessage(ChatColor.AQUA + "You have sent an invite to " +  args[1] + ".");
                            this.saveConfig();
                            return true;
                        }
                }
                else
                {
                    // Reached only when more than two arguments are given; a member with two
                    // arguments who is neither leader nor mod falls through to the invalid-command
                    // message at the end.
                    sender.sendMessage(ChatColor.RED + "You must be a leader or mod to recruit!");
                    return true;
                }
            }
            
            else if(args[0].equalsIgnoreCase("accept")) //Accepts a invite from another member
            {
                // With no clan name the player is shown the stored invite; with one the invite is
                // checked and, if it matches, they join.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.accept"))
                    return false;
                
                // A player who was never invited sees "null" here, and one whose invite was used
                // sees an empty name, since accept clears the invite to "".
                if(args.length == 1) //this returns the invite
                {
                    sender.sendMessage("You have an invite from " + getConfig().getString("players." + lowerPlayer + ".invites"));
                    return true;
                }

                // args[1] is read before the length test below, so this line relies on the
                // one-argument case having returned already.
                String lowerClan = args[1].toLowerCase();
                if(args.length == 2) //attempt the join clan
                {
                
                // getBoolean gives false for a missing key, so a clan that never existed gets the
                // same "no longer active" reply as a disbanded one.
                if(getConfig().getBoolean("clans." + lowerClan + ".active") == false)
                {
                    sender.sendMessage(ChatColor.RED + "Clan is no longer active.");
                    return true;
                    }
                		
                    // The player must have no clan at all, even if the invite is valid.
                    if(getConfig().get("players." + lowerPlayer + ".member") != null)
                    {
                        sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
                        return true;
                    }

                    // The invite was stored lowercase, so the typed name is compared ignoring
                    // case; the clan key itself uses the lowercased name.
                    if(args[1].equalsIgnoreCase(getConfig().getString("players." + lowerPlayer + ".invites")))
                    {
                        String joinclan = args[1];
                        List<String> memberlist = getConfig().getStringList("clans." + lowerClan + ".members");
                        memberlist.add(lowerPlayer);
                        getConfig().set("clans." + lowerClan + ".members", memberlist);
                        getConfig().set("players." + lowerPlayer + ".member", lowerClan);
                        // Clearing the invite to "" stops the same invite from being used a second
                        // time.
                        getConfig().set("players." + lowerPlayer + ".invites", "");
                        this.saveConfig(); //Saves the config file
                        sender.sendMessage("You have joined " + joinclan + ".");
                        return true;
                    }
                    else
                    {
                        sender.sendMessage(ChatColor.RED + "You were not invited to this clan.");
                        return true;
                    }
                }
            }
            
            else if(args[0].equalsIgnoreCase("info"))
            {
                // Shows the members of any active clan, then claimed land against the land limit
                // the members' influence allows.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.info"))
                    return false;
                
                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan info [clan]");
                    return true;
                }
                
					String lowerClan = args[1].toLowerCase();
					// getBoolean returns false for a missing key, so unknown and disbanded clans
					// both end up in the "does not exist" branch.
					Boolean active = getConfig().getBoolean("clans." + lowerClan + ".active");
					
					if(active == true && active != null)
					{
						List<String> members = getConfig().getStringList("clans." + lowerClan + ".members");
						infoMembers = "";
	                    for(String s: members)
	                    {
	                        infoMembers = infoMembers + " " + s;
	                    }
	                    
						sender.sendMessage(lowerClan + " members are:" + infoMembers);
						
						// The land limit is the sum of each member's stored influence; three
						// members at 10, 12 and 15 give 37, and a member with no influence key
						// adds 0.
						clanInfluence = 0;
				        Integer InfluenceIncrease = 0;
				        
				        for(int i=0; i<members.size(); i++){
				        String playeri = members.get(i);
				        String lowerStringPlayer = playeri.toLowerCase();
				        InfluenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
				        clanInfluence = clanInfluence + InfluenceIncrease;
				        }
				        
				        // A clan that has never claimed has no claimed key and reads as 0, giving
				        // a line such as "0/37".
				        Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
				        sender.sendMessage(ChatColor.AQUA + lowerClan + " has claimed " + claimed + "/" + clanInfluence + " spaces.");
						return true;
					}
					else
					{
					sender.sendMessage(ChatColor.RED + "Clan does not exist.");
					return true;
					}
             }
            
            else if(args[0].equalsIgnoreCase("promote"))
            {
                // Only the leader can promote, and only a member of the leader's own clan who is
                // not yet a mod.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.promote"))
                    return false;

         		if(getConfig().get("players." + lowerPlayer + ".member") == null)
         		{
         			sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
         			return true;
         		}
         		else
         		{
         			String clanPromote = getConfig().getString("players." + lowerPlayer + ".member");
         			String lowerPromote = clanPromote.toLowerCase();
         			
         			if(args.length == 1)
         			{
         				sender.sendMessage(ChatColor.AQUA + "/Clan promote [player]");
         				return true;
         			}
         			String lowerMod = args[1].toLowerCase();
                    
                        if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerPromote + ".leader")))
                        {
                        	if(!lowerPromote.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member")))
                        	{
                        		sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                        		return true;
                        	}
                        	// The per-player mod flag is what kick and invite check for mod
                        	// rights.
                        	if(getConfig().getBoolean("players." + lowerMod + ".mod") == true)
                        	{
                        		sender.sendMessage(ChatColor.RED + "Player is already a mod");
                        		return true;
                        	}
                        	else
                        	{
                        		// clans.<clan>.mods holds a single value, so each promotion
                        		// replaces the name written by the previous one.
                        		getConfig().set("clans." + lowerPromote + ".mods", lowerMod);
                        		getConfig().set("players." + lowerMod + ".mod", true);
                        		sender.sendMessage(ChatColor.AQUA + "Player is now promoted.");
                        		this.saveConfig();
                        		return true;
                        	}
                        }
                        else
                        {
                        	sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
                        	return true;
                        }
            	}
             }
            
            else if(args[0].equalsIgnoreCase("demote"))
            {
                // Demotion checks the same permission node as promotion.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.promote"))
                    return false;

         		if(getConfig().get("players." + lowerPlayer + ".member") == null)
         		{
         			sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
         			return true;
         		}
         		else
         		{
         			String promoteclan = getConfig().getString("players." + lowerPlayer + ".member");
         			String lowerClan = promoteclan.toLowerCase();
         			
         			if(args.length == 1)
         			{
         				sender.sendMessage(ChatColor.AQUA + "/Clan demote [player]");
         				return true;
         			}
         			String lowerMod = args[1].toLowerCase();
                    
                        // The leader test compares the display name with the lowercase stored
                        // leader, ignoring case.
                        if(player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                        {
                        	if(!lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member")))
                        	{
                        		sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                        		return true;
                        	}
                        	// A missing mod flag reads as false, so a member who was never
                        	// promoted is reported as not a mod.
                        	if(getConfig().getBoolean("players." + lowerMod + ".mod") != true)
                        	{
                        		sender.sendMessage(ChatColor.RED + "Player is not a mod");
                        		return true;
                        	}
                        	else
                        	{
                        		// Writes the typed name, in its typed case, into the single-valued
                        		// mods key; the flag set to false on the next line is what ends
                        		// mod rights.
                        		getConfig().set("clans." + lowerClan + ".mods", args[1]);
                        		getConfig().set("players." + lowerMod + ".mod", false);
                        		sender.sendMessage(ChatColor.AQUA + "Player is now demoted.");
                        		this.saveConfig();
                        		return true;
                        	}
                        }
                        else
                        {
                        	sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
                        	return true;
                        }
            	}
             }
            
            else if(args[0].equalsIgnoreCase("leader"))
            {
            	// Returns true without doing anything and without any message.
            	return true;
            }
            
            else if(args[0].equalsIgnoreCase("fftoggle"))
            {
            	// Only the clan leader can toggle friendly fire for the clan.
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if(!permPlayer.hasPermission("clanwars.clan.fftoggle"))
            		return false;
            	
            		if(getConfig().get("players." + lowerPlayer + ".member") == null)
            		{
            			sender.sendMessage(ChatColor.RED + "You are not in a clan.");
            			return true;
            		}
            		else
            		{
            			String ffClan = getConfig().getString("players." + lowerPlayer + ".member");
            			String lowerClan = ffClan.toLowerCase();
            			if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
            			{
            				// A missing ff key or false both turn friendly fire on, and true turns
            				// it off; create writes false, so new clans start with it disabled.
            				if(getConfig().get("clans." + lowerClan + ".ff") == null)
            				{
            					getConfig().set("clans." + lowerClan + ".ff", true);
            					this.saveConfig();
            					sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
            					return true;
            				}
            				else if(getConfig().getBoolean("clans." + lowerClan + ".ff") == false)
            				{
            					getConfig().set("clans." + lowerClan + ".ff", true);
            					this.saveConfig();
            					sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
            					return true;
            				}
            				else if(getConfig().getBoolean("clans." + lowerClan + ".ff") == true)
            				{
            					getConfig().set("clans." + lowerClan + ".ff", false);
            					this.saveConfig();
            					sender.sendMessage(ChatColor.AQUA + "Friendly fire is now disabled in your clan.");
            					return true;
            				}
            			}
            			else
            			{
            				sender.sendMessage(ChatColor.RED + "You must be the leader.");
            				return true;
            			}
            		}
            }
            
            else if(args[0].equalsIgnoreCase("help"))
            {
                    // The help pages print fixed text and need no permission or clan.
                    sender.sendMessage(ChatColor.GOLD + "/Clan player [player]" + ChatColor.WHITE + " checks the clan of the player.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan create [name]" + ChatColor.WHITE + " creates your clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan invite [player]" + ChatColor.WHITE +
                                            " invites a player to your clan");
                    sender.sendMessage(ChatColor.GOLD + "/Clan accept [name]" + ChatColor.WHITE +
                                            " accept the invitation and join the clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan home" + ChatColor.WHITE + " teleports player to the clan home.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan tp [player]" + ChatColor.WHITE + " request a teleport to player.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan tphere [player]" + ChatColor.WHITE + " request player teleport to user.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan tpaccept" + ChatColor.WHITE + " accepts tp request.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan info [clan]" + ChatColor.WHITE + " for information about the clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan help2" + ChatColor.WHITE + " for page 2");
                    return true;
            }
            
            else if(args[0].equalsIgnoreCase("help2"))
            {
            		sender.sendMessage(ChatColor.GOLD + "/Clan chat" + ChatColor.WHITE + " toggles clan chat.");
            		sender.sendMessage(ChatColor.GOLD + "/Clan ally [clan]" + ChatColor.WHITE + " sets the clan as an ally.");
            		sender.sendMessage(ChatColor.GOLD + "/Clan rival [clan]" + ChatColor.WHITE + " sets the clan as a rival.");
            		sender.sendMessage(ChatColor.GOLD + "/Clan fftoggle" + ChatColor.WHITE + " toggles friendly fire in your clan.");
            		sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]" + ChatColor.WHITE + " changes the tag of your clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]" + ChatColor.WHITE + " assigns owner to area.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan leave" + ChatColor.WHITE + " leaves the clan you are in.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan kick [player]" + ChatColor.WHITE + " kicks a player from your clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan sethome" + ChatColor.WHITE + " sets the clans home.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan help3" + ChatColor.WHITE + " for page 3");
                    return true;
            }
            
            else if(args[0].equalsIgnoreCase("help3"))
            {
            		sender.sendMessage(ChatColor.GOLD + "/Clan promote [player]" + ChatColor.WHITE + " promotes player within the clan.");
            		sender.sendMessage(ChatColor.GOLD + "/Clan demote [player]" + ChatColor.WHITE + " demotes player within the clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan claim" + ChatColor.WHITE + " claims land for your clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan unclaim" + ChatColor.WHITE + " unclaims land from your clan.");
                    sender.sendMessage(ChatColor.GOLD + "/Clan check" + ChatColor.WHITE + " checks whose cland claimed the area.");
                    sender.sendMessage(ChatColor.GOLD + "/CMsg [player] [msg]" + ChatColor.WHITE + " sends the player a message.");
                    return true;
            }
            
            else if(args[0].equalsIgnoreCase("sethome"))
            {
                			// Sets the clan home at the leader's block, after checking the world
                			// is allowed and charging the sethome price.
                			Player permPlayer = Bukkit.getPlayerExact(player);
                			if(!permPlayer.hasPermission("clanwars.clan.sethome"))
                				return false;
                			
                            if(getConfig().get("players." + lowerPlayer + ".member") == null)
                            {
                            	sender.sendMessage(ChatColor.RED + "You are not in a clan");
                            	return true;
                            }
                            else
                            {
                            	Player senderPlayer = Bukkit.getPlayer(player);
                            	String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
                            	String lowerClan = homeClan.toLowerCase();
                            	if(player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                            	{
                            		//Check if claimable
                                    String world = senderPlayer.getWorld().getName();
                                    // A world missing from settings is added as false and saved,
                                    // so it shows up in settings.yml for an admin to enable; the
                                    // command is refused either way until it is set to true.
                                    if(getSettings().get("worlds." + world) == null)
                                    {
                                            getSettings().set("worlds." + world, false);
                                            this.saveSettings();
                                            sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
                                            return true;
                                    }
                                    if(getSettings().getBoolean("worlds." + world) != true)
                                    {
                                            sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
                                            return true;
                                    }
                                    
                                    // A missing prices.sethome setting reads as 0.
                                    Integer sethomePrice = getSettings().getInt("prices.sethome");
                  
                                    if(getSettings().getBoolean("Vault") == true)
                                    {
                                            // Payment comes before the home is written, so a
                                            // failed payment leaves any earlier home unchanged.
                                            EconomyResponse sethome = ClanWars.econ.withdrawPlayer(player, sethomePrice);
                                            
                                            if(!sethome.transactionSuccess())
                                            {
                                                    sender.sendMessage(ChatColor.RED + "Insufficient funds!");
                                                    return true;
                                            }
                                            else
                                            {
                                                    sender.sendMessage(String.format("You were lost %s and now have %s", ClanWars.econ.format(sethome.amount), ClanWars.econ.format(sethome.balance)));
                                            }
                                    }
                                    
                            		// Whole-block coordinates are stored, so home is the block's
                            		// corner rather than the player's exact position, and no
                            		// facing direction is kept.
                            		double X = senderPlayer.getLocation().getBlock().getX();
                            		double Y = senderPlayer.getLocation().getBlock().getY();
                            		double Z = senderPlayer.getLocation().getBlock().getZ();
                            		String homeWorld = senderPlayer.getLocation().getWorld().getName();
                            		getConfig().set("clans." + lowerClan + ".homeX", X);
                            		getConfig().set("clans." + lowerClan + ".homeY", Y);
                            		getConfig().set("clans." + lowerClan + ".homeZ", Z);
                            		getConfig().set("clans." + lowerClan + ".homeWorld", homeWorld);
                            		this.saveConfig();
                            		sender.sendMessage(ChatColor.AQUA + "Clan home is now set");
                            		return true;
                            	}
                            	else
                            	{
                            		sender.sendMessage(ChatColor.RED + "You must be a leader to do this.");
                            		return true;
                            	}
                            }
            }
            
            else if(args[0].equalsIgnoreCase("home"))
            {
                // Teleports any clan member to the stored home of their clan.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.home"))
                    return false;
                
            	Player senderPlayer = Bukkit.getPlayer(player);
                    if (getConfig().get("players." + lowerPlayer + ".member") == null)
                    {
                        sender.sendMessage(ChatColor.RED + "You are not in a clan.");
                        return true;
                    }
                    else
                    {
                        String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
                        String lowerClan = homeClan.toLowerCase();
                        // Only homeX is tested; sethome writes all four home keys together.
                        if(getConfig().get("clans." + lowerClan + ".homeX") == null)
                        {
                            sender.sendMessage(ChatColor.RED + "Your clan does not have a home.");
                            return true;
                        }

                    	Double xHome = getConfig().getDouble("clans." + lowerClan + ".homeX");
                    	Double yHome = getConfig().getDouble("clans." + lowerClan + ".homeY");
                    	Double zHome = getConfig().getDouble("clans." + lowerClan + ".homeZ");
                    	String worldHome = getConfig().getString("clans." + lowerClan + ".homeWorld");
                    	// The world is looked up by its stored name when the command runs, so the
                    	// home points at whatever world has that name at that moment.
                    	World HomeWorld = Bukkit.getServer().getWorld(worldHome);			
                        Location homeLocation = new Location(HomeWorld, xHome, yHome, zHome);
                        senderPlayer.teleport(homeLocation);
                    	return true;
                    }
            }
            
            else if(args[0].equalsIgnoreCase("tp"))
            {
                // Sends a teleport request to an online player of the same clan; both players must
                // have a clan and the clans must match, ignoring case.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.tp"))
                    return false;

                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan tp [player]");
                    return true;
                }
                // The lookup needs the exact name, so a partial name counts as not online even
                // when the config checks above pass.
                Player targetPlayer = Bukkit.getPlayerExact(args[1]);
                String lowerTarget = args[1].toLowerCase();
                
                if(getConfig().get("players." + lowerPlayer + ".member") == null)
                {
                        sender.sendMessage(ChatColor.RED + "You are not in a clan.");
                        return true;
                }
                
                if(getConfig().get("players." + lowerTarget + ".member") == null)
                {
                    sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
                    return true;
                }
                
                String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
                String targetClan = getConfig().getString("players." + lowerTarget + ".member");
                
                // Clan names are compared ignoring case, so stored names that differ only in case
                // still match.
                if(!senderClan.equalsIgnoreCase(targetClan))
                {
                    sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
                    return true;
                }
                
                if(targetPlayer == null)
                {
                    sender.sendMessage(ChatColor.RED + "Player is not online");
                    return true;
                }
                else
                {
                        targetPlayer.sendMessage(player + " requested to tp to you.");
                        // The request is kept on the target's entry: tp holds the requester's name
                        // and tphere false marks the requester as the one who moves. A newer
                        // request replaces an older one, and nothing is saved to disk here.
                        getConfig().set("players." + lowerTarget + ".tp", player);
                        getConfig().set("players." + lowerTarget + ".tphere", false);
                        sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
                        return true;
                }
            }
            
            else if(args[0].equalsIgnoreCase("tpaccept"))
            {
                // Accepts the request stored on the sender's own entry, with the same permission
                // as tp.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.tp"))
                    return false;
                
                if(getConfig().get("players." + lowerPlayer + ".tp") == null)
                {
                    sender.sendMessage(ChatColor.RED + "No one requested to tp.");
                    return true;
                }
                else
                {
                    Player senderPlayer = Bukkit.getPlayer(player);
                    String requestString = getConfig().getString("players." + lowerPlayer + ".tp");
                    // The requester is looked up by the stored name, so they must still be online
                    // under that exact name.
                    if(Bukkit.getPlayerExact(requestString) == null)
                    {
                        sender.sendMessage(ChatColor.RED + "Player is no longer online.");
                        // A stale request is cleared so the next tpaccept reports that no one has
                        // asked.
                        getConfig().set("players." + lowerPlayer + ".tp", null);
                        return true;
                    }
                    else
                    {
                        // tpLocation is the accepter's position before any teleport; tphere then
                        // decides who moves.
                        Player requestPlayer = Bukkit.getPlayer(requestString);
                        Location tpLocation = senderPlayer.getLocation();
                        //A tphere request brings the one accepting it to the requester
                        if(getConfig().getBoolean("players." + lowerPlayer + ".tphere"))
                            senderPlayer.teleport(requestPlayer.getLocation());
                        else
                            requestPlayer.teleport(tpLocation);
                        // Clearing the request after use means each request can be accepted only
                        // once.
                        getConfig().set("players." + lowerPlayer + ".tp", null);
                        sender.sendMessage("Tp successul.");
                        return true;
                    }
                }
            }
            
            else if(args[0].equalsIgnoreCase("tphere"))
            {
                // Same checks as tp, but the stored request asks the target to come to the
                // requester.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.tp"))
                    return false;
                

                if(args.length == 1)
                {
                    sender.sendMessage(ChatColor.AQUA + "/Clan tphere [player]");
                    return true;
                }          
                Player targetPlayer = Bukkit.getPlayerExact(args[1]);
                String lowerTarget = args[1].toLowerCase();
                
                if(getConfig().get("players." + lowerPlayer + ".member") == null)
                {
                        sender.sendMessage(ChatColor.RED + "You are not in a clan.");
                        return true;
                }
                if(getConfig().get("players." + lowerTarget + ".member") == null)
                {
                    sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
                    return true;
                }
                String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
                String targetClan = getConfig().getString("players." + lowerTarget + ".member");
                
                if(!senderClan.equalsIgnoreCase(targetClan))
                {
                    sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
                    return true;
                }
                if(targetPlayer == null)
                {
                    sender.sendMessage(ChatColor.RED + "Player is not online");
                    return true;
                }
                else
                {
                        targetPlayer.sendMessage(ChatColor.AQUA + player + " requested you tp to them.");
                        getConfig().set("players." + lowerTarget + ".tp", player);
                        // tphere true tells tpaccept to move the accepter to the requester instead
                        // of the reverse.
                        getConfig().set("players." + lowerTarget + ".tphere", true);
                        sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
                        return true;
                }
            }

            //If player claims area
            else if(args[0].equalsIgnoreCase("claim"))
            {
                // Claiming takes the sender's current chunk for their clan: the world must be
                // enabled, the sender must be the leader, the clan must be under its land limit, a
                // chunk already held by another clan can be taken only when that clan is over its
                // own limit, and the claim price is charged last.
                Player permPlayer = Bukkit.getPlayerExact(player);
                if (!permPlayer.hasPermission("clanwars.clan.claim"))
                    return false;
                
                Player senderPlayer = Bukkit.getPlayer(player);
        		String world = senderPlayer.getWorld().getName();
                // Same world gate as sethome: an unknown world is recorded as false and the claim
                // refused.
                if(getSettings().get("worlds." + world) == null)
                {
                        getSettings().set("worlds." + world, false);
                        this.saveSettings();
                        sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
                        return true;
                }
                if(getSettings().getBoolean("worlds." + world) != true)
                {
                    sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
                    return true;
                }
                // The chunk is taken before the clan checks, so it is the one the sender stands in
                // when the command runs.
                Chunk claimChunk = senderPlayer.getLocation().getChunk();
                //End check if claimable
                
            	if(getConfig().get("players." + lowerPlayer + ".member") == null)
            	{
            		sender.sendMessage(ChatColor.RED + "You are not in a clan");
            		return true;
            	}
            	else 
                    {
                        String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
                        String lowerClan = claimClan.toLowerCase();
                        // Only the leader can claim; leader names are stored lowercase, so the
                        // comparison with lowerPlayer succeeds for the real leader.
                        if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                        {
                        	//Get clan influence
                        	List<String> members = getConfig().getStringList("clans." + lowerClan + ".members");
                        	
                            // The claimer's land limit is the sum of its members' influence,
                            // computed fresh on each claim.
                            clanInfluence = 0;
    				        
    				        for(int i=0; i<members.size(); i++){
    				        String playeri = members.get(i);
    				        String lowerStringPlayer = playeri.toLowerCase();
    				        Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
    				        clanInfluence = clanInfluence + influenceIncrease;
    		
    				        }
    				        
    			            // These static fields are set before the DataStore calls that follow,
    			            // so they hold the chunk being claimed while those calls run.
    			            ClanWars.chunkOwner = lowerClan;
    		    			ClanWars.chunkX = claimChunk.getX();
    		    			ClanWars.chunkZ = claimChunk.getZ();
    		    			ClanWars.chunkWorld = claimChunk.getWorld().getName();
    		    			DataStore.isChunkClaimed(claimChunk);

    		    			// For a chunk that is already claimed, DataStore.Claimed and
    		    			// DataStore.ownerClan are read right after the lookups above, so the
    		    			// decision depends on those calls leaving the chunk's state in them.
    		    			if(DataStore.Claimed == true)
    		    			{
    		    				try {
    									DataStore.getChunkOwnerDataFromStorage(claimChunk);
    								} 
    		    				catch (IOException e) {e.printStackTrace();}
    		    				// Safezone land can never be taken, whatever the counts.
    		    				String chunkClanOwner = DataStore.ownerClan;
    		    				if(chunkClanOwner.equalsIgnoreCase("safezone"))
    		    				{
    		    					sender.sendMessage(ChatColor.RED + "You can not claim safezone land!");
    		    					return true;
    		    				}

    		    				// The owner's count is reduced by one before the comparison, so
    		    				// the chunk under contention is not counted.
    		    				String lowerChunkOwner = chunkClanOwner.toLowerCase();
    		    				Integer claimed = getConfig().getInt("clans." + lowerChunkOwner + ".claimed");
    		    				claimed = claimed - 1;
    		    				List<String> membersTarget = getConfig().getStringList("clans." + lowerChunkOwner + ".members");
    		    				targetInfluence = 0;
                            	
        				        for(int i=0; i<membersTarget.size(); i++){
        				        String playeri = membersTarget.get(i);
        				        String lowerStringPlayer = playeri.toLowerCase();
        				        Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
        				        targetInfluence = targetInfluence + influenceIncrease;
        				        }
        				        
    		    				// The chunk can be taken only when the owner's influence is below
    		    				// its other claims. For example, with influence 10, an owner
    		    				// holding 12 chunks gives 11 and the chunk can be taken, while 11
    		    				// chunks give 10 and the claim is refused.
    		    				if(targetInfluence >= claimed)
    		    				{
    		    					sender.sendMessage(ChatColor.RED + "Land is already claimed.");
    		    					return true;
    		    				}
    		    			}
    			            
    		            	// The old value, which may be null, is kept so a failed payment can
    		            	// restore the count exactly.
    		            	Object claimedBefore = getConfig().get("clans." + lowerClan + ".claimed");
    		            	// A clan's first claim always goes through and sets the count to 1
    		            	// without comparing it to influence.
    		            	if(getConfig().get("clans." + lowerClan + ".claimed") == null)
    		            	{
    		            		getConfig().set("clans." + lowerClan + ".claimed", 1);
    		            	}
    		            	else
    		            	{
    		            		Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
    		            		// With a count present, the clan must have more influence than
    		            		// chunks; influence 20 with 20 claimed is refused, and with 19
    		            		// claimed the count becomes 20.
    		            		if(clanInfluence <= claimed)
    		            		{
    		            			sender.sendMessage(ChatColor.RED + "You can not claim any more land.");
    		            			return true;
    		            		}
    		            		else
    		            		{
    		            			claimed = claimed + 1;
    		            			getConfig().set("clans." + lowerClan + ".claimed", claimed);
    		            		}
    		            	}
    		            	
    		            	//get price of claim
    		            	Integer claimPrice = getSettings().getInt("prices.claim");
    		            	
    		                //Vault
    		                if(getSettings().getBoolean("Vault") == true)
    		                {
	    		                EconomyResponse claim = ClanWars.econ.withdrawPlayer(player, claimPrice);
	    		                
	    		                if(!claim.transactionSuccess())
	    		            	{
	    		                	// Undoes the count raised above when payment fails; setting
	    		                	// null removes the key again for a clan that had never
	    		                	// claimed.
	    		                	getConfig().set("clans." + lowerClan + ".claimed", claimedBefore);
	    		                	sender.sendMessage(ChatColor.RED + "Insufficient funds!");
	    		                	return true;
	    		            	}
	    		                else
	    		                {
	    		                	sender.sendMessage(String.format("You have lost %s and now have %s", ClanWars.econ.format(claim.amount), ClanWars.econ.format(claim.balance)));
	    		                }
    		                }
    		                //The claim is paid, so the clan it is taken from loses the chunk from its count
    		                if(DataStore.Claimed == true)
    		                {
    		                	// The previous owner's count is cut by one only after payment
    		                	// succeeds, mirroring the count just added to the claiming clan.
    		                	getConfig().set("clans." + DataStore.ownerClan.toLowerCase() + ".claimed", getConfig().getInt("clans." + DataStore.ownerClan.toLowerCase() + ".claimed") - 1);
    		                }
    		            	
    		    			String lowerClaimClan = claimClan.toLowerCase();
    		    			try {
								// The chunk is written with the claiming clan as owner and "none"
								// for both the player owner and the sale price, which clears any
								// owner or listing left over from an earlier clan.
								DataStore.writeChunkOwnerData(claimChunk, lowerClaimClan, "none", "none");
							} 
    		    			catch (IOException e) {e.printStackTrace();}
    		    			
    		    			sender.sendMessage(ChatColor.AQUA + "This area is now claimed.");
    		    			// One save at the end stores both clans' claimed counts together.
    		    			this.saveConfig();
    		    			return true;
                        }
                        else
                        {
                            sender.sendMessage(ChatColor.RED + "You are not a leader.");
                            return true;
                        }
            	}
            }
            
            else if(args[0].equalsIgnoreCase("check"))
            {
            		//Permission Check
            		Player permPlayer = Bukkit.getPlayerExact(player);
            		// Reports who holds the sender's chunk, its player owner if one is set, and
            		// its sale price if it is listed.
            		if(!permPlayer.hasPermission("clanwars.clan.check"))
            			return false;
                    
    			String stringPlayer = ((Player) sender).getName();
    			Player senderPlayer = Bukkit.getPlayer(stringPlayer);
    			Chunk claimChunk = senderPlayer.getLocation().getChunk();
    			// The shared chunk fields are set to the sender's chunk before the DataStore
    			// lookups, as in claim.
    			ClanWars.chunkX = claimChunk.getX();
    			ClanWars.chunkZ = claimChunk.getZ();
    			ClanWars.chunkWorld = claimChunk.getWorld().getName();
    			
    			try {
					DataStore.getChunkOwnerDataFromStorage(claimChunk);
				} 
    			catch (IOException e) {e.printStackTrace();}
    			
    			// The claimed test runs after the owner data is loaded, and DataStore.Claimed
    			// decides between the two replies.
    			DataStore.isChunkClaimed(claimChunk);
    			if(DataStore.Claimed == false)
    			{
    				sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
    				return true;
    			}
    			else
    			{
    				sender.sendMessage(ChatColor.AQUA + DataStore.ownerClan + " claimed this area.");
    				// A missing player owner or one stored as "none" ends the report after the
    				// clan line.
    				if(DataStore.chunkOwner == null || DataStore.chunkOwner.equalsIgnoreCase("none"))
	    			{
	    				return true;
	    			}
    				try {
							DataStore.getChunkOwnerDataFromStorage(claimChunk);
					} catch (IOException e) {e.printStackTrace();}
    				sender.sendMessage(ChatColor.AQUA + DataStore.chunkOwner + " owns this area");
	    			// The price was stored as "none" by claim, owner and buy, or as the text given
	    			// to sell.
	    			if(DataStore.chunkPrice.equalsIgnoreCase("none"))
	    			{
	    				return true;
	    			}
	    			else
	    			{
	    				sender.sendMessage("Area is for sale at: " + DataStore.chunkPrice);
	    				return true;
	    			}
    			}
             }
            else if(args[0].equalsIgnoreCase("owner"))
            {
            	// Lets the leader name a member as the player owner of a chunk the clan holds; the
            	// chunk used is where that member is standing now.
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if(!permPlayer.hasPermission("clanwars.clan.owner"))
            		return false;
            	
            	if(args.length == 1)
            	{
            		sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]");
            		return true;
            	}
            	
            	// args[1] keeps its typed case for writing and messages, and the lowercase form is
            	// only used as a config key.
            	String chunkOwner = args[1];
            	String lowerChunkOwner = chunkOwner.toLowerCase();
                if(getConfig().get("players." + lowerPlayer + ".member") == null)
                {
                    sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
                    return true;
                }
                String clan = getConfig().getString("players." + lowerPlayer + ".member");
                String lowerClan = clan.toLowerCase();
            	
            	// Leader names are stored lowercase, so the comparison ignores the case of the
            	// display name.
            	if(player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
            	{
            		if(lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerChunkOwner + ".member")))
            		{
                        // The named member must be online, because their current position picks
                        // the chunk.
                        Player newOwner = Bukkit.getPlayerExact(args[1]);
                        if(newOwner == null)
                        {
                            sender.sendMessage(ChatColor.RED + "Player is not online");
                            return true;
                        }
            			Chunk chunk = newOwner.getLocation().getChunk();
            			//Only land the clan has claimed can be given an owner
            			DataStore.isChunkClaimed(chunk);
            			try {
							DataStore.getChunkOwnerDataFromStorage(chunk);
						} catch (IOException e) {e.printStackTrace();}
            			// The chunk must be claimed and held by the leader's own clan, or no owner
            			// is written.
            			if(DataStore.Claimed == false || !lowerClan.equalsIgnoreCase(DataStore.ownerClan))
            			{
                            sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
                            return true;
            			}
            			try {
							// Naming an owner also sets the price to "none", which takes any
							// existing sale listing off.
							DataStore.writeChunkOwnerData(chunk, lowerClan, chunkOwner, "none");
						} catch (IOException e) {e.printStackTrace();}
                		sender.sendMessage(ChatColor.AQUA + chunkOwner + " now owns this area.");
                		return true;
                	}
            		else
            		{
                		sender.sendMessage(ChatColor.RED + chunkOwner + " is not a part of your clan.");
                		return true;
            		}
            	}
            	else
            	{
            		sender.sendMessage(ChatColor.RED + "You must be the clan leader to do this.");
            		return true;
            	}
            }
            else if(args[0].equalsIgnoreCase("unclaim"))
            {
                    // Unclaiming checks the claim permission; only the leader of the clan that
                    // holds the sender's chunk can release it.
                    Player permPlayer = Bukkit.getPlayerExact(player);
                    if (!permPlayer.hasPermission("clanwars.clan.claim"))
                        return false;
				
                    String stringPlayer = ((Player) sender).getName();
                    Player senderPlayer = Bukkit.getPlayer(stringPlayer);
                    Chunk claimChunk = senderPlayer.getLocation().getChunk();
                    
                    if(getConfig().get("players." + lowerPlayer + ".member") == null)
                    {
                            sender.sendMessage(ChatColor.RED + "You are not in a clan");
                            return true;
                    }
                    else 
                    {
                            String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
                            String lowerClan = claimClan.toLowerCase();
                            if(lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader")))
                            {
                            			try {
                            				DataStore.getChunkOwnerDataFromStorage(claimChunk);
                            			} catch (IOException e) {e.printStackTrace();}
                            			// As in check, the owner data is loaded before the claimed
                            			// test, and both results are read from static DataStore
                            			// fields.
                            			DataStore.isChunkClaimed(claimChunk);
                            			if(DataStore.Claimed == false)
                            			{
                            				sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
                            				return true;
                            			}
                                        // Case matters here: lowerClan must equal the owner name
                                        // exactly, which works because claim writes the lowercased
                                        // clan name.
                                        if(lowerClan.equals(DataStore.ownerClan))
                                        {
                                            DataStore.unclaim(claimChunk);
                                        }
                                        else
                                        {
                                        	sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
                                        	return true;
                                        }
                                        // The count drops by one after the chunk is released,
                                        // keeping claimed in step with the land the clan holds.
                                        Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
                                        claimed = claimed - 1;
                                        getConfig().set("clans." + lowerClan + ".claimed", claimed);
                                        sender.sendMessage(ChatColor.AQUA + "Area is now unclaimed.");
                                        this.saveConfig();
                                        return true;
                        	}
                            else
                            {
                                sender.sendMessage(ChatColor.RED + "You are not a leader.");
                                return true;
                            }
            		}
            	}
            else if(args[0].equalsIgnoreCase("sell"))
            {
        		// Selling and buying exist only with Vault on; without it both answer that the
        		// economy is not enabled.
        		if(getSettings().getBoolean("Vault") == true)
        		{
                    Player permPlayer = Bukkit.getPlayerExact(player);
                    if (!permPlayer.hasPermission("clanwars.clan.sell"))
                        return false;
    			
                    if(args.length == 1)
                    {
                            sender.sendMessage(ChatColor.GOLD + "/Clan sell [price]");
                            return true;
                    }
                    
                    String price = args[1];
                    // Only letters are refused, so "12.5" and "-5" pass while "1e3" fails on the
                    // "e"; the text is stored as given and turned into a number later by buy.
                    for (int i = 0; i < price.length(); i++) 
                    {
                        char c = price.charAt(i);
                        if (Character.isLetter(c)) 
                        {
                            sender.sendMessage("Price must be a number.");
                            return true;
                        }
                    }
                    
                    // A player must be in a clan to list land, but only the chunk's player owner
                    // can list it.
                    if(getConfig().getString("players." + lowerPlayer + ".member") == null)
                    {
                        sender.sendMessage("You must be in a clan to do this.");
                        return true;
                    }
                    String clan = getConfig().getString("players." + lowerPlayer + ".member");
                    String lowerClan = clan.toLowerCase();
                    Chunk chunk = permPlayer.getLocation().getChunk();
                    DataStore.isChunkClaimed(chunk);
                    if(DataStore.Claimed == false)
                    {
                            sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
                            return true;
                    }
                    else
                    {
                    	try {
							DataStore.getChunkOwnerDataFromStorage(chunk);
						} catch (IOException e) {e.printStackTrace();}

                    	// The comparison is against DataStore.chunkOwner as loaded above, ignoring
                    	// case; owner writes the member's name and buy writes the lowercase player
                    	// name.
                    	if(DataStore.chunkOwner.equalsIgnoreCase(player))
                    	{	            
                                try {
									// The listing is written under the seller's current clan with
									// the seller as owner and the price text, so check and buy can
									// find it.
									DataStore.writeChunkOwnerData(chunk, lowerClan, lowerPlayer, price);
								} catch (IOException e) {e.printStackTrace();}
                                sender.sendMessage(ChatColor.AQUA + "This area is now listed as for sale " + " at " + price);
                                return true;
                        }
                    	else
                    	{
                            sender.sendMessage(ChatColor.RED + "You do not own this chunk.");
                            return true;
                    	}
                    }
    		}
    		else
    		{
    			sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
    			return true;
    		}
            }
            
            else if(args[0].equalsIgnoreCase("buy"))
    		{
            	// Buying is limited to members of the clan that holds the chunk, and pays the
            	// listed price to the selling player.
            	if(getSettings().getBoolean("Vault") == true)
        		{
                    Player permPlayer = Bukkit.getPlayerExact(player);
                    // Buying checks the same permission node as selling.
                    if (!permPlayer.hasPermission("clanwars.clan.sell"))
                        return false;
                    
                    if(getConfig().getString("players." + lowerPlayer + ".member") == null)
                    {
                        sender.sendMessage("You must be in a clan to do this.");
                        return true;
                    }
                    
                    String clan = getConfig().getString("players." + lowerPlayer + ".member");
                    String lowerClan = clan.toLowerCase();
                    
                    Chunk chunk = permPlayer.getLocation().getChunk();
                    DataStore.isChunkClaimed(chunk);
                    if(DataStore.Claimed == false)
                    {
                            sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
                            return true;
                    }
                    else
                    {
                    	try {
							DataStore.getChunkOwnerDataFromStorage(chunk);
						} catch (IOException e) {e.printStackTrace();}
                    	
                    	String clanOwner = DataStore.ownerClan;
                    	String ownerPlayer = DataStore.chunkOwner;
                    	String sPrice = DataStore.chunkPrice;
                    	// A chunk is for sale only when it has both a price and a player owner;
                    	// claim and owner reset one or both to "none".
                    	if(sPrice.equalsIgnoreCase("none") || ownerPlayer.equalsIgnoreCase("none"))
                    	{
                            sender.sendMessage(ChatColor.RED + "Area is not for sale.");
                            return true;
                    	}
                    	else
                    	{
                    		// Land never leaves the clan: the buyer must be in the clan that holds
                    		// the chunk.
                    		if(lowerClan.equalsIgnoreCase(clanOwner))
                    		{

                    			// If the seller has since left the clan, the listing is dropped
                    			// and the owner cleared instead of selling.
                    			if(!clanOwner.equalsIgnoreCase(getConfig().getString("players." + ownerPlayer.toLowerCase() + ".member")))
                    			{
                    				sender.sendMessage(ChatColor.RED + "Area is no longer for sale.");
                    				try {
										DataStore.writeChunkOwnerData(chunk, clanOwner, "none", "none");
									} 
                    				catch (IOException e) {e.printStackTrace();}
                    				return true;
                    			}
  
                    		
				    			// The stored price text becomes a double here; sell only refused
				    			// letters, so the text is expected to parse as a number.
				    			Double price = Double.parseDouble(sPrice);
				    			if(getSettings().getBoolean("Vault") == true)
				                {
				    				// The buyer is charged first; on failure nothing is written
				    				// and the seller keeps the chunk.
				    				EconomyResponse create = ClanWars.econ.withdrawPlayer(player, price);
									
									if(!create.transactionSuccess())
									{
									    sender.sendMessage(ChatColor.RED + "Insufficient funds!");
									    return true;
									}
									else 
									{
										sender.sendMessage(String.format("You have lost %s and now have %s", ClanWars.econ.format(create.amount), ClanWars.econ.format(create.balance)));
									}
									
									//The chunk is now the buyer's and no longer for sale
									try {
										// Ownership moves to the buyer and the price goes back to
										// "none" before the seller is paid, so the chunk is no
										// longer listed.
										DataStore.writeChunkOwnerData(chunk, clanOwner, lowerPlayer, "none");
									} catch (IOException e) {e.printStackTrace();}
									
									// The seller is credited the full price by name whether online
									// or not.
									EconomyResponse r = ClanWars.econ.depositPlayer(ownerPlayer, price);
									
									if(r.transactionSuccess()) 
									{
										// Only an online seller gets the balance message; the
										// purchase is already complete whether or not the message
										// is sent.
										if(!(Bukkit.getPlayerExact(ownerPlayer) == null))
										{
											Player moneyPlayer = Bukkit.getPlayerExact(ownerPlayer);
											moneyPlayer.sendMessage(String.format("You were given %s and now have %s", ClanWars.econ.format(r.amount), ClanWars.econ.format(r.balance)));
											return true;
										}
					                }
				    			}
				    			// Reached when the deposit does not succeed or the seller is
				    			// offline; the chunk has already changed hands.
				    			return true;
                    		}
                    		else
                    		{
                    			sender.sendMessage(ChatColor.RED + "You must be in the clan to buy land");
                                return true;
                    		}
                    	}
                    }
        		}
        		else
        		{
        			sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
        			return true;
        		}
    		}   
            
            else if(args[0].equalsIgnoreCase("ally"))
            {
            	// Adds or removes a clan in the leader's ally list; the list holds lowercase clan
            	// names.
            	Player pPlayer = Bukkit.getPlayerExact(player);
            	if(!pPlayer.hasPermission("clanwars.clan.ally"))
            		return false;
            	
            	if(getConfig().get("players." + lowerPlayer + ".member") == null)
            	{
            		sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
            		return true;
            	}
            	
            	// Both a verb and a clan name are required, so fewer than three arguments only
            	// shows usage.
            	if(args.length == 1 || args.length == 2)
            	{
            		pPlayer.sendMessage(ChatColor.GOLD + "/Clan ally [Add/Remove] [Clan]");
            		return true;
            	}
            	
            	String c = args[1];
            	
            	String allyClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerCClan = allyClan.toLowerCase();
            	
            	if(!lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerCClan + ".leader")))
            	{
            		pPlayer.sendMessage(ChatColor.RED + "You must be the clan leader to do this.");
            		return true;
            	}
            	else
            	{
            		// The verb is matched ignoring case and only add or remove pass.
            		if(!c.equalsIgnoreCase("add") && !c.equalsIgnoreCase("remove"))
            		{
                		pPlayer.sendMessage(ChatColor.GOLD + "/Clan ally [Add/Remove] [Clan]");
                		return true;
            		}

            		String tClan = args[2].toLowerCase();
            		// Existence means any clans.<name> section is present, so a disbanded clan
            		// still counts because its keys remain.
            		if(getConfig().get("clans." + tClan) == null)
            		{
            			pPlayer.sendMessage(ChatColor.RED + "Clan does not exist.");
            			return true;
            		}
            		
            		// The list is changed in memory only; it reaches disk on the next saveConfig
            		// from another branch or on disable.
            		if(c.equalsIgnoreCase("add"))
            		{
            			if(getConfig().getStringList("clans." + lowerCClan + ".allies") == null)
            			{
            				List<String> Allies = new ArrayList<String>();
            				Allies.add(tClan);
            				getConfig().set("clans." + lowerCClan + ".allies", Allies);
            				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is now marked as an ally.");
            				return true;
            			}
            			else
            			{
            				List<String> Allies = getConfig().getStringList("clans." + lowerCClan + ".allies");
            				// Add appends without checking, so adding the same clan twice stores
            				// it twice.
            				Allies.add(tClan);
            				getConfig().set("clans." + lowerCClan + ".allies", Allies);
            				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is now marked as an ally.");
            				return true;
            			}
            		}
            		
            		// Reached only for remove, since add returns in both of its branches.
            		if(c.equalsIgnoreCase("remove"))
            		{
            			if(getConfig().getStringList("clans." + lowerCClan + ".allies") == null)
            			{
            				pPlayer.sendMessage(ChatColor.RED + args[2] + " was not marked as an ally.");
            				return true;
            			}
            			else
            			{
            				List<String> Allies = getConfig().getStringList("clans." + lowerCClan + ".allies");
            				// Only an exact lowercase entry counts, which matches how add stores
            				// the name.
            				if(!Allies.contains(tClan))
            				{
            					pPlayer.sendMessage(ChatColor.RED + "Clan was not marked as an ally.");
            					return true;
            				}
            				else
            				{
                				Allies.remove(tClan);
                				getConfig().set("clans." + lowerCClan + ".allies", Allies);
                				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is no longer marked as an ally.");
                				return true;
            				}
            			}
            		}
            	}
            }
            
            else if(args[0].equalsIgnoreCase("rival"))
            {
            	Player pPlayer = Bukkit.getPlayerExact(player);
            	if(!pPlayer.hasPermission("clanwars.clan.rival"))
            		return false;
            	
            	if(getConfig().get("players." + lowerPlayer + ".member") == null)
            	{
            		sender.sendMessage(ChatColor.RED + "You must be in a clan to do this.");
            		return true;
            	}
            	
            	if(args.length == 1 || args.length == 2)
            	{
            		pPlayer.sendMessage(ChatColor.GOLD + "/Clan rival [Add/Remove] [Clan]");
            		return true;
            	}
            	
            	String c = args[1];
            	
            	String rivalClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerCClan = rivalClan.toLowerCase();
            	
            	if(!lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerCClan + ".leader")))
            	{
            		pPlayer.sendMessage(ChatColor.RED + "You must be the clan leader to do this.");
            		return true;
            	}
            	else
            	{
            		if(!c.equalsIgnoreCase("add") && !c.equalsIgnoreCase("remove"))
            		{
                		pPlayer.sendMessage(ChatColor.GOLD + "/Clan rival [Add/Remove] [Clan]");
                		return true;
            		}
            		
            		String tClan = args[2].toLowerCase();
            		if(getConfig().get("clans." + tClan) == null)
            		{
            			pPlayer.sendMessage(ChatColor.RED + "Clan does not exist.");
            			return true;
            		}
            		if(c.equalsIgnoreCase("add"))
            		{
            			if(getConfig().getStringList("clans." + lowerCClan + ".rivals") == null)
            			{
            				List<String> Rivals = new ArrayList<String>();
            				Rivals.add(tClan);
            				getConfig().set("clans." + lowerCClan + ".rivals", Rivals);
            				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is now marked as a rival.");
            				return true;
            			}
            			else
            			{
            				List<String> Rivals = getConfig().getStringList("clans." + lowerCClan + ".rivals");
            				Rivals.add(tClan);
            				getConfig().set("clans." + lowerCClan + ".rivals", Rivals);
            				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is now marked as a rival.");
            				return true;
            			}
            		}
            		
            		if(c.equalsIgnoreCase("remove"))
            		{
            			if(getConfig().getStringList("clans." + lowerCClan + ".rivals") == null)
            			{
            				pPlayer.sendMessage(ChatColor.RED + args[2] + " was not marked as a rival.");
            				return true;
            			}
            			else
            			{
            				List<String> Rivals = getConfig().getStringList("clans." + lowerCClan + ".rivals");
            				if(!Rivals.contains(tClan))
            				{
            					pPlayer.sendMessage(ChatColor.RED + "Clan was not marked as an rival.");
            					return true;
            				}
            				else
            				{
                				Rivals.remove(tClan);
                				getConfig().set("clans." + lowerCClan + ".rivals", Rivals);
                				pPlayer.sendMessage(ChatColor.AQUA + args[2] + " is no longer marked as a rival.");
                				return true;
            				}
            			}
            		}
            	}
            }
            
            else
            if(args[0].equalsIgnoreCase("chat"))
            {
            	// Sets the sender's chat mode; a mode other than clan, global or ally returns from
            	// no branch and ends in the invalid-command message.
            	Player pPlayer = Bukkit.getPlayerExact(player);
            	if(!pPlayer.hasPermission("clanwars.clan.chat"))
            		return false;
            	if(args.length == 1)
            	{
            		pPlayer.sendMessage(ChatColor.GOLD + "/Clan chat [global/clan/ally]");
            		return true;
            	}
            	// The mode is matched ignoring case, and the map always gets the lowercase word.
            	String channel = args[1];
            	if(("clan").equalsIgnoreCase(channel))
            	{
            		ClanWars.ChatChannel.put(pPlayer, "clan");
            		pPlayer.sendMessage(ChatColor.AQUA + "You are now in clan chat.");
            		return true;
            	}
            	
            	if(("global").equalsIgnoreCase(channel))
            	{
            		ClanWars.ChatChannel.put(pPlayer, "global");
            		pPlayer.sendMessage(ChatColor.AQUA + "You are now in global chat.");
            		return true;
            	}
            	
            	if(("ally").equalsIgnoreCase(channel))
            	{
            		ClanWars.ChatChannel.put(pPlayer, "ally");
            		pPlayer.sendMessage(ChatColor.AQUA + "You are now in ally chat.");
            		return true;
            	}
            }
            
            else if(args[0].equalsIgnoreCase("chatbypass"))
            {
            	// Flips the sender's chat bypass flag; this checks an aclan permission node
            	// although it is reached through /clan.
            	Player pPlayer = Bukkit.getPlayerExact(player);
            	
            	if(!pPlayer.hasPermission("clanwars.aclan.chatbypass"))
            		return false;
            	
            	// A missing entry and false both turn bypass on, and true turns it off, so the
            	// first use always enables it.
            	if(ClanWars.ChatBypass.get(pPlayer) == null)
            	{
            		ClanWars.ChatBypass.put(pPlayer, true);
            		pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing chat.");
            		return true;
            	}
            	else if(ClanWars.ChatBypass.get(pPlayer) == false)
            	{
            		ClanWars.ChatBypass.put(pPlayer, true);
            		pPlayer.sendMessage(ChatColor.AQUA + "You are now bypassing chat.");
            		return true;
            	}
            	else if(ClanWars.ChatBypass.get(pPlayer) == true)
            	{
            		ClanWars.ChatBypass.put(pPlayer, false);
            		pPlayer.sendMessage(ChatColor.AQUA + "You are no longer bypassing chat.");
            		return true;
            	}
            	
            }
         //Reached by unknown subcommands and by any branch above that did not return
         if(args[0] != null) 
         {
        	 sender.sendMessage(ChatColor.RED + "/clan " + args[0] + " is not a valid command.");
        	 return true;
         }
        }
		// Any command other than clan or c is not handled here.
		return false;
    }
	/**
	 * Reloads settings.yml from the data folder into a fresh object, creating the File handle on
	 * first use; an absent file gives an empty configuration.
	 */
	public void reloadSettings()
	{
	    if (settingsFile == null) 
	    {
	    	settingsFile = new File(getDataFolder(), "settings.yml");
	    }
	    settings = YamlConfiguration.loadConfiguration(settingsFile);
	    
	    // Look for defaults in the jar
	    InputStream defConfigStream = getResource("settings.yml");
	    // The copy of settings.yml bundled in the jar becomes the defaults, so keys missing from
	    // the file on disk still read the bundled values.
	    if (defConfigStream != null) 
	    {
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        settings.setDefaults(defConfig);
	    }
	}
	/**
	 * Loads settings on first use; every later call returns the same object until reloadSettings
	 * replaces it.
	 */
	public FileConfiguration getSettings()
	{
	    if (settings == null) 
	    {
	        reloadSettings();
	    }
	    return settings;
	}
	/**
	 * Writes only settings that have been loaded, so calling it before getSettings does nothing; a
	 * failed write is logged and the plugin goes on.
	 */
	public void saveSettings()
	{
	    if (settings == null || settingsFile == null) 
	    {
	    return;
	    }
	    try 
	    {
	        getSettings().save(settingsFile);
	    } 
	    catch (IOException ex) 
	    {
	        getLogger().log(Level.SEVERE, "Could not save config to " + settingsFile, ex);
	    }
	}
	
	/**
	 * Copies the bundled settings.yml into the data folder only when no file is there, leaving an
	 * admin's edits in place.
	 */
	public void defaultSettings()
	{
		if (settingsFile == null) 
		{
	    	settingsFile = new File(getDataFolder(), "settings.yml");
	    }
	    if (!settingsFile.exists()) 
	    {
	    	this.saveResource("settings.yml", false);
	    }
	}
	
	/**
	 * Called every 12000 ticks from onEnable's task, it raises the influence of each online
	 * player; offline players never gain influence.
	 */
	public void influenceTicker()
    {
        // In this API getOnlinePlayers returns an array, walked by index.
        Player players[] =  Bukkit.getOnlinePlayers();
        for(int i=0; i<players.length; i++){
        Player playeri = players[i];
        influenceIncrease(playeri);
        // The config is saved once per online player inside the loop, so with 30 players online
        // each tick writes the file 30 times.
        this.saveConfig();
        }
    }
	
	/**
	 * Adds one influence to a player up to maxInfluence from settings, first creating the key at
	 * 10 for a player seen for the first time.
	 */
	public void influenceIncrease(Player player)
    {
        String lowerPlayer = player.getName().toLowerCase();
        getConfig();
        //Check if player is in the system
        if(this.getConfig().get("players." + lowerPlayer + ".influence") == null)
        {
          // New players start at 10, and the check below then applies to that value in the same
          // call.
          this.getConfig().set("players." + lowerPlayer + ".influence", 10);
        }

        Integer influence = this.getConfig().getInt("players." + lowerPlayer + ".influence");
        
        // At or above the cap the value stays unchanged; with maxInfluence 20, a player at 19
        // rises to 20 and one at 20 stays there. If the key is missing from both the file and the
        // bundled defaults it reads 0 and no one gains influence.
        if(influence >= getSettings().getInt("maxInfluence"))
        {
        	return;
        }
        
        else
        {
	        influence = influence + 1;
	        this.getConfig().set("players." + lowerPlayer + ".influence", influence);
        }
    }
	
	/**
	 * Looks up Vault's Chat service and keeps its provider in the chat field, reporting whether
	 * one was found; onEnable calls it only when Vault is on and ignores the result.
	 */
	private boolean setupChat()
	{
		RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager().getRegistration(Chat.class);
		if (rsp == null)
		{
			return false;
		}
		chat = rsp.getProvider();
		if (chat != null)
		{
			return true;
		}
		return false;
	}
}
