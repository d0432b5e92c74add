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

public final class ClanWars extends JavaPlugin {
    public DataStore dataStore;
    public static int chunkX;
    public static int chunkZ;
    public static String chunkWorld;
    public static String chunkOwner;
    public static String chunkClan;
    public static List<String> chunkMember;
    public static Economy econ = null;
    public Chat chat = null;
    public static int clanInfluence;
    public static int targetInfluence;
    public static String infoMembers = "";
    public static Map<Player, String> ChatChannel = new HashMap<Player, String>();
    
    private FileConfiguration settings = null;
    private File settingsFile = null;
    
    
    
    //On server starup
    public void onEnable(){
		//Making config file
		getConfig();
		saveDefaultConfig();
		defaultSettings();
		this.getSettings();
		this.saveSettings();
		if (this.getSettings().get("TagSizeLimit") == null) this.getSettings().set("TagSizeLimit", 10);
		
		//Creating Listeners for this plugin
        getServer().getPluginManager().registerEvents(new KillListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockListener(this), this);
        getServer().getPluginManager().registerEvents(new MoveListener(this), this);
        getServer().getPluginManager().registerEvents(new DamageListener(this), this);
        
        //Commands
        this.getCommand("cmsg").setExecutor(new ChatExecutor(this));
        this.getCommand("aclan").setExecutor(new AdminExecutor(this));
        
        //Metrics
        try {
        	Metrics metrics = new Metrics(this);
        	metrics.start();
        } catch (IOException e) {
            }
        
        //Economy setup
        if(!setupEconomy()){
        	Logs.info(Level.SEVERE, String.format("[%s] - no Vault dependency found!", getDescription().getName()));
        	this.getSettings().set("Vault", false);
        	this.saveSettings();
        } else {
        	this.getSettings().set("Vault", true);
        	this.saveSettings();
        }
        
        if(this.getSettings().getBoolean("Vault")){
        	setupChat();
        }
        
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            public void run() {
            	influenceTicker();
            }
        }, 20L, 12000L);//10 minutes
    }
        
        
    
    //On server shutdown
    public void onDisable(){
    	this.saveConfig();
    	this.saveSettings();
    }
    
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if(econ != null){
        	return true;
        } else {
        	return false;
        }
        
    }
    
    
    
    //When a command is inputed
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
    {
        if (cmd.getName().equalsIgnoreCase("clan") || cmd.getName().equalsIgnoreCase("c")) {
        	if (!(sender instanceof Player)){
        		sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
        		return true;
        	}
        	//Conveerting players name to lower case places format can be consitant and will save errors
            String player = ((Player) sender).getName(); 
            String lowerPlayer = player.toLowerCase();
            
            //If the command is /clan player [playername]
            //Used to get info about the player specified
            if (args.length == 0){ //If the player only inputs /clan
            	sender.sendMessage(ChatColor.GOLD + "Please use /Clan help");
            	return true;
            } else if(args[0].equalsIgnoreCase("player")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.player")){
            		return false;
            	}
            	
            	
            	//Nothing entered for player
            	if (args.length == 1) {
            		sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
            		return true;
            	}
            	
                //If clan is entered but normal formatting is all wrong, converting it to proper
            	String cLowerPlayer = args[1].toLowerCase();
            	
            	//If the player entered inna  valid clan
                if (getConfig().get("players." + cLowerPlayer + ".member") == null) {
                	sender.sendMessage(ChatColor.RED + "Player is not in a clan");
                	return true;
                } else {
                	//Telling the player what clan the entered player is in
                	sender.sendMessage(ChatColor.AQUA + "Player is a member of " + getConfig().getString("players." + cLowerPlayer + ".member"));
                }
            	
            	//Nothing entered for player
            	if (args.length == 1) {
            		sender.sendMessage(ChatColor.AQUA + "/Clan player [player]");
            		return true;
            	}
            	
            	//Converting their infomation
            	String lowerInfo = args[1].toLowerCase();
            	
            	//int amounts of variables
            	if (getConfig().get("players." + lowerInfo + ".kills") == null) {
            		getConfig().set("players." + lowerInfo + ".kills", 0);
            	}
            	if (getConfig().get("players." + lowerInfo + ".deaths") == null) {
            		getConfig().set("players." + lowerInfo + ".deaths", 0);
            	}
            	if (getConfig().get("players." + lowerInfo + ".rep") == null) {
            		getConfig().set("players." + lowerInfo + ".rep", 0);
            	}
            	
            	//Integers are stored as ints then set with their respective text varables
            	int playerKills = getConfig().getInt("players." + lowerInfo + ".kills");
            	int playerDeaths = getConfig().getInt("players." + lowerInfo + ".deaths");
            	Integer infoRep = getConfig().getInt("players." + lowerInfo + ".rep");
            	
            	//Threshholds for different rankings
            	if (getConfig().get("players." + lowerInfo + ".kills") == null) {
            		sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
                } else if (infoRep < 25){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Unskilled.");
                } else if (infoRep < 100){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Practiced.");
                } else if (infoRep < 500){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Rookie.");
                } else if (infoRep < 2500){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Skilled.");
                } else if (infoRep < 5000){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Veteran.");
                } else if (infoRep < 10000){
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is a Master.");
                } else {
                	sender.sendMessage(ChatColor.AQUA + args[1] + " has " + playerKills + " kills and " + playerDeaths + " deaths and is Legendary.");
                }

                Integer influence = getConfig().getInt("players." + cLowerPlayer + ".influence");
                sender.sendMessage(ChatColor.AQUA + args[1] + " has " + influence + "/10 influence");
                return true; 
            }
            
            
            
            //If the command is /clan create [clan]
            //Used to create a clan if the user is not in a clan
            if (args[0].equalsIgnoreCase("create")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.create")){
            		return false;
            	}
            	
                //If the player is already in a clan
                if (getConfig().get("players." + lowerPlayer + ".member") != null){
                	sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
                	return true;
                }
                
                //Nothing entered for clan
                if (args.length == 1) {
                	sender.sendMessage(ChatColor.AQUA + "/Clan create [clanname]");
                	return true;
                }
                
                //if the player is not already in a clan but having already entered command
                if (args.length == 2) {
                    //If clan name is already in the database then the clan already exists
                	String lowerClan = args[1].toLowerCase();
                	if (getConfig().getBoolean("clans." + lowerClan + ".active")){
                		sender.sendMessage(ChatColor.RED + "Clan already exists.");
                		return true;
                	} else {
                	
                    //The leader of the clan is the person to make the clan
                    List<String> clanmembers = new ArrayList<String>();
                    clanmembers.add(lowerPlayer);
                    String createClan = args[1];
                    
                    //setting the name length limit, using the TagSizeLimit setting
                    int nameSize = createClan.length();
                    Integer tagLimit = this.getSettings().getInt("TagSizeLimit");
            		if (nameSize > tagLimit){
            			sender.sendMessage(ChatColor.RED + "Clan name exceeds Character limit of " + tagLimit + ".");
            			return true;
            		}
            		//A dot would write into the paths of another clan
            		if (createClan.contains(".")){
            			sender.sendMessage(ChatColor.RED + "Invalid clan name.");
            			return true;
            		}
            		
                    //If the clan creates sets their name (tag) to a specific word the command does not allow, this snippet fixes such bad smelling things!
                    if (createClan.equalsIgnoreCase("null")) {
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else if (createClan.equalsIgnoreCase("none")){
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else if (createClan.equalsIgnoreCase("safezone")){
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else if (createClan.equalsIgnoreCase("warzone")){
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else if (createClan.equalsIgnoreCase("admin")){
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else if (createClan.equalsIgnoreCase("owner")){
                    	sender.sendMessage(ChatColor.RED + "Invalid clan name.");
                    	return true;
                    } else {
                    	
                    	//the price for a clan to be made reconfigurable at any time
                    	Integer createPrice = this.getSettings().getInt("prices.create");
                    	if(this.getSettings().getBoolean("Vault")){
                    		EconomyResponse create = econ.withdrawPlayer(player, createPrice);
                        	if(create.transactionSuccess()) {
                        		sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(create.amount), econ.format(create.balance)));
                        	} else {
                        		sender.sendMessage(ChatColor.RED + "Insufficient funds!");
                        		return true;
                        	}
                    	}
                    	
                    	//Ongoing set of data storage in config.yml
                    	//Clans
                    	//-Member names
                        getConfig().set("clans." + lowerClan + ".members", clanmembers);
                        //-Clan Leader
                        getConfig().set("clans." + lowerClan + ".leader", lowerPlayer);
                        //-Individual players clan
                        getConfig().set("players." + lowerPlayer + ".member", lowerClan);
                        //-Setting clan active status to allow for disbanding and inactive clans multi clanning so forth
                        getConfig().set("clans." + lowerClan + ".active", true);
                        //-Tag name to preserve capitols
                        getConfig().set("clans." + lowerClan + ".tag", createClan);
                        //-Toggling friendly fire default is off
                        getConfig().set("clans." + lowerClan + ".ff", false);
                        
                        //Changing player display name when the should be in a clan
                        Player playertag = ((Player) sender).getPlayer();
                        playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + createClan + ChatColor.WHITE + "] " + playertag.getName());
                        
                        saveConfig();
                        sender.sendMessage(ChatColor.AQUA + args[1] + " has successfully been created.");
                        return true;
                    	}
                	}
                }
            }
            
            
            
            //If a user uses /clan tag [tag]
            //used to change the name of their clan and display tag
            if (args[0].equalsIgnoreCase("tag")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.tag")){
            		return false;
            	}
            	//Players with the tagb permission may not change tags
            	if (permPlayer.hasPermission("clanwars.clan.tagb")){
            		return false;
            	}
            	
                //Nothing entered for tag
                if (args.length == 1) {
                	sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]");
                	return true;
                }
                
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            		return true;
            	}
                //Setting what clan they are in to the command paramater
            	String tagClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = tagClan.toLowerCase();
                
                //Checking player is leader
            	if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		
            		//Tag length is limited by the TagSizeLimit setting
            		String tempTag = args[1];
            		Integer tagLimit = this.getSettings().getInt("TagSizeLimit");
            		if (tempTag.length() > tagLimit){
            			sender.sendMessage(ChatColor.RED + "Clan tag exceeds Character limit of " + tagLimit + ".");
            			return true;
            		}
            		
            		//Changing & color codes into minecraft section sign color codes
                	String newTag = "";
                	for (int i = 0; i < tempTag.length(); i ++){
                		if (tempTag.charAt(i) == '&'){
                			newTag = newTag + '§';
                		} else {
                			newTag = newTag + tempTag.charAt(i);
                		}
                	}
                	
                	//Dark red and "Staff" are not allowed in a clan tag
                	if(newTag.contains("§4") || (newTag.contains("Staff"))){
                		sender.sendMessage(ChatColor.RED + "Dark Red is not allowed in a clan tag.");
                		return true;
                	}
                	
            		//Storing their new clan tag to the config.yml
                	getConfig().set("clans." + lowerClan + ".tag", newTag);
                    saveConfig();
                    sender.sendMessage(ChatColor.AQUA + "New clan tag is now set.");
                    return true;
                	
                //If they are not a leader
            	} else {
            		sender.sendMessage(ChatColor.AQUA + "You must be the clan leader to do this.");
            		return true;
            	}
            }
            
            
            
            //If a user uses /clan leave
            //used to leave the clan
            if (args[0].equalsIgnoreCase("leave")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.leave")){
            		return false;
            	}
            	
            	//If they are not already in a clan
                if (getConfig().get("players." + lowerPlayer + ".member") == null){
                	sender.sendMessage(ChatColor.RED + "You are not in a clan");
                	return true;

                //If they are in a clan
                } else {
                	//Getting the clan they are in
                	String leaveclan = getConfig().getString("players." + lowerPlayer + ".member");
                	String lowerClan = leaveclan.toLowerCase();
                    
                    //If they are the leader
                	if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
                		//Creating and getting a list of names within the clan
                        List<String> memberlist = this.getConfig().getStringList("clans." + lowerClan + ".members");
                        //Removing the player from the clan's member list
                        memberlist.remove(lowerPlayer);
                        //Setting the new members list in the config.yml
                        getConfig().set("clans." + lowerClan + ".members", memberlist);
                        
                        //Being in a clan is no longer true
                        getConfig().set("players." + lowerPlayer + ".member", null);
                		
                		//Saving the data
                		saveConfig();
                		
                		//Message telling them what a good job they did leaving the clan
                        sender.sendMessage(ChatColor.AQUA + "You have left your clan");
                        
                        //Setting their display name back to the default, no more clan tag
                        Player playertag = ((Player) sender).getPlayer();
                        playertag.setDisplayName(playertag.getName());
                        
                		//If the clan is empty
                        if (memberlist.isEmpty()){
                        	//The clan becomes inactive
                        	getConfig().set("clans." + lowerClan + ".active", false);
                        	//Save that data
                    		saveConfig();
                        	//Telling them the clan is disbanded
                        	sender.sendMessage(ChatColor.AQUA + "Clan disbanded.");
                        	return true;
                        }
                        
                        //If the clan is not empty
                        if (memberlist.get(0) == null)
                        	return true;
                        
                        
                        //Setting a new leader if the leader is leaving regardless of the affects
                		String newLeader = memberlist.get(0);
                        getConfig().set("clans." + lowerClan + ".leader", newLeader);
                		saveConfig();
                		
                		//Informing that player they are now the leader of the clan, good for them!
                        Player newLeaderPlayer = sender.getServer().getPlayer(memberlist.get(0));
                        if (newLeaderPlayer != null){
                        	newLeaderPlayer.sendMessage(ChatColor.AQUA + "You are now the leader of " + lowerClan);
                        }
                		return true;
                	}
                	
                //If the player is not the leader this is peasy!
                	//Once again obtaining the clan list
                    List<String> memberlist = this.getConfig().getStringList("clans." + leaveclan + ".members");
                    //Setting up the list, saving data and leaving all the stuff associated with /clan leave
                    memberlist.remove(lowerPlayer);
                    getConfig().set("clans." + lowerClan + ".members", memberlist);
                    getConfig().set("players." + lowerPlayer + ".member", null);
                    getConfig().set("players." + lowerPlayer + ".mod", false);
                    saveConfig();
                    sender.sendMessage(ChatColor.AQUA + "You have left your clan");
                    
                    //Setting their display name back to default
                    Player playertag = ((Player) sender).getPlayer();
                    playertag.setDisplayName(playertag.getName());
                    return true;
                }
            }
            
            
            
            //If a user uses /clan kick [player]
            //used by leaders and mods to kick players out of the clan
            if (args[0].equalsIgnoreCase("kick")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.kick")){
            		return false;
            	}
            	
            	//Nothing entered for kick
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan kick [player]");
            		return true;
            	}
            	
            	//Stuff for kick
            	if (args.length == 2){
            		//Not allowed to kick themselves
            		if (args[1].equalsIgnoreCase(player)){
            			sender.sendMessage(ChatColor.RED + "Why are you trying to kick yourself?");
            			return true;
            		}
            		
            		if (getConfig().get("players." + lowerPlayer + ".member") == null){
            			sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            			return true;
            		}
            		//Converting clan text and player text to lower case
                	String kickclan = getConfig().getString("players." + lowerPlayer + ".member");
                	String lowerClan = kickclan.toLowerCase();
                	String lowerKick = args[1].toLowerCase();
                	
                	//If the player is in a clan and a leader
                	if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
                		
                		//If the player is a member of the clan
                		if (lowerClan.equalsIgnoreCase(this.getConfig().getString("players." + lowerKick + ".member"))){
                			if(getConfig().getStringList("clans." + lowerClan + ".members") == null){
                				sender.sendMessage(ChatColor.DARK_RED + "Contact Sam Rivers with code: 4563");
                				return true;
                			}
                			//Creating a string of a list of all members in the clan
                    		List<String> memberlist = this.getConfig().getStringList("clans." + lowerClan + ".members");
                    		//Removing players from that list
                            memberlist.remove(lowerKick);
                            getConfig().set("clans." + lowerClan + ".members", memberlist);
                            getConfig().set("players." + lowerKick + ".member", null);
                            getConfig().set("players." + lowerKick + ".mod", false);
            				saveConfig();
                            
                            //Telling the kicked player they where naughty
            				if (Bukkit.getPlayerExact(args[1]) != null){
            					Player kickPlayer = Bukkit.getPlayerExact(args[1]);
                                kickPlayer.sendMessage(ChatColor.AQUA + "You were kicked from your clan");
            				}
                            sender.sendMessage(ChatColor.AQUA + "You have kicked " + args[1] + " from your clan.");
                            return true;
                            
                		//If the player did not belong to the clan
                		} else {
                			sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                			return true;
                		}
                	
                	//If the player was a mod
                	} else if (this.getConfig().getBoolean("players." + lowerPlayer + ".mod")){
                		
                		//A mod can not kick the leader
                		if (lowerKick.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
                			sender.sendMessage(ChatColor.RED + "You can not kick the leader.");
                			return true;
                		}
                		
                		//IF the player is a member of the same clan
                		if (lowerClan.equalsIgnoreCase(this.getConfig().getString("players." + lowerKick + ".member"))){
                			//More of the same old, saving and leaving data
                    		List<String> memberlist = this.getConfig().getStringList("clans." + lowerClan + ".members");
                            memberlist.remove(lowerKick);
                            getConfig().set("clans." + lowerClan + ".members", memberlist);
                            getConfig().set("players." + lowerKick + ".member", null);
                            getConfig().set("players." + lowerKick + ".mod", false);
            				saveConfig();
            				
            				//Bad player message
            				sender.sendMessage(ChatColor.AQUA + "You have kicked " + args[1] + " from your clan.");
                            return true;
                		
                		//If the player that the mod wants to kick is not in his clan
                		} else {
                			sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
                			return true;
                		}
                	
                	//If the sender is neither leader nor mod
                	} else {
                		sender.sendMessage(ChatColor.RED + "You are not the leader or mod of a clan!");
                		return true;
                	}
            	}
            }
            
            
            
            //If a user uses /clan invite [player]
            //used to allow the leader to invite new members to their clan
            if (args[0].equalsIgnoreCase("invite")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.invite")){
            		return false;
            	}
            	
            	//Nothing entered for invite
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan invite [player]");
            		return true;
            	}
            	
            	
            	if(args.length != 2){
            		sender.sendMessage(ChatColor.RED + "You must be a leader or mod to recruit!");
            		return true;
            	}
            	
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            		return true;
            	}
            	//Converting text to lower case
            	String inviteclan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = inviteclan.toLowerCase();
            	String lowerInvite = args[1].toLowerCase();

            	//Easy if statement that does not allow the user to invite people in the same clan to the clan
            	if (lowerClan.equalsIgnoreCase(this.getConfig().getString("players." + lowerInvite + ".member"))){
            		sender.sendMessage(ChatColor.RED + "Player is already in your clan");
            		return true;
            	}
            	
            	//If the person is leader
            	if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		//Saving the invite data and telling the player they have been invited to the clan
            		getConfig().set("players." + lowerInvite + ".invites", lowerClan);
            		Player target = sender.getServer().getPlayer(args[1]);
            		if (target != null){
            			target.sendMessage("You have been invited to " + lowerClan);
            		}
            		//Telling the leader he invited someone to the clan
            		sender.sendMessage("You have sent an invite to " + args[1] + ".");
            		saveConfig();
            		return true;
            	//If the person is a mod
            	} else {
            		if (getConfig().getBoolean("players." + lowerPlayer + ".mod")){
            		getConfig().set("players." + lowerInvite + ".invites", lowerClan);
            		Player target = sender.getServer().getPlayer(args[1]);
            		if (target != null){
            			target.sendMessage(ChatColor.AQUA + "You have been invited to " + inviteclan);
            		}
            		sender.sendMessage(ChatColor.AQUA + "You have sent an invite to " + args[1] + ".");
            		saveConfig();
            		return true;
            		}
            	}
            }
            
            
            
            //If a user uses /clan accept [name]
            //This allows players to accept an invite to the clan from someone in the clan with a permission
            if (args[0].equalsIgnoreCase("accept")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.accept")){
            		return false;
            	}
            	
            	
            	
            	//Nothing entered for accept
            	if (args.length == 1){
                    sender.sendMessage("You have an invite from " + getConfig().getString("players." + lowerPlayer + ".invites"));
            		return true;
            	}
            	
            	String lowerClan = args[1].toLowerCase();
            	
            	//Accepting their invite
            	if (args.length == 2){
            		
            		//Checking clan is active or not
            		if (!getConfig().getBoolean("clans." + lowerClan + ".active")){
            			sender.sendMessage(ChatColor.RED + "Clan is no longer active.");
            			return true;
            		}
            		
            		//Checking they are already in a clan
            		if (getConfig().get("players." + lowerPlayer + ".member") != null){
            			sender.sendMessage(ChatColor.RED + "Please leave your old clan first.");
            			return true;
            		}
            		
            		//Checking they were invited by that clan
            		if (args[1].equalsIgnoreCase(getConfig().getString("players." + lowerPlayer + ".invites"))){
            			
            			//Setting variables and joining their clan if they were invited
            			String joinclan = args[1];
                		List<String> memberlist = this.getConfig().getStringList("clans." + lowerClan + ".members");
                        memberlist.add(lowerPlayer);
                        getConfig().set("clans." + lowerClan + ".members", memberlist);
                        getConfig().set("players." + lowerPlayer + ".member", lowerClan);
                        getConfig().set("players." + lowerPlayer + ".invites", null);
                        saveConfig();
                        
                        //Telling them they are a part of their new clan
                        sender.sendMessage("You have joined " + joinclan + ".");
                        
                        //Changing their display name to include the clan display tag
                        Player playertag = ((Player) sender).getPlayer();
                        playertag.setDisplayName(" [" + ChatColor.DARK_GRAY + joinclan + ChatColor.WHITE + "] " + playertag.getName());
                        return true;
                		
            		//If they where not invited
            		} else {
            			sender.sendMessage(ChatColor.RED + "You were not invited to this clan.");
            			return true;
            		}
            	}
            }
            
            
            
            //If a user uses /clan info [name]
            //used to get info about a clan
            if (args[0].equalsIgnoreCase("info")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.info")){
            		return false;
            	}
            	
            	//Nothing entered for info
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan info [clan]");
            		return true;
            	}
            	
            	//Converting the clan name to lower case
            	String lowerClan = args[1].toLowerCase();
            	
                //Checking if the clan is active and exists
            	Boolean active = this.getConfig().getBoolean("clans." + lowerClan + ".active");
        		if(active == false || active == null){
        			sender.sendMessage(ChatColor.RED + "Clan does not exist.");
        			return true;
        		}
        		
        		//Getting the clan members and putting them in a nice readable string to be sent to the person making the question about a clan
            	List<String> members = this.getConfig().getStringList("clans." + lowerClan + ".members");
                infoMembers = "";
                for (String s : members) {
                	infoMembers = infoMembers + " " + s;
                }
                sender.sendMessage(lowerClan + " members are:" + infoMembers);
                
                clanInfluence = 0;
                Integer InfluenceIncrease = 0;
                for (int i = 0; i < members.size(); i++) {
        			String playeri = members.get(i);
        			String lowerStringPlayer = playeri.toLowerCase();
        			InfluenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
        			clanInfluence = (clanInfluence + InfluenceIncrease);
        			
        	    }
                
                Integer claimed = getConfig().getInt("clans." + lowerClan + "." + "claimed");
                sender.sendMessage(ChatColor.AQUA + lowerClan + " has claimed " + claimed + "/" + clanInfluence + " spaces.");
                return true;
            }
            
            
            
            //If a user uses /clan promote [player]
            //used to change a general clan member into a mod who has certain priviledges
            if (args[0].equalsIgnoreCase("promote")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.promote")){
            		return false;
            	}
            	
            	//If the player is not in a clan
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            		return true;
            	}
            	
            	//Converting text
            	String clanPromote = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerPromote = clanPromote.toLowerCase();
            	
              //Nothing entered for promotion
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan promote [player]");
            		return true;
            	}
            	String lowerMod = args[1].toLowerCase();
            	
            	//Checking leader
            	if (lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerPromote + ".leader"))){
            		
            		if (!lowerPromote.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member"))){
            			sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
            			return true;
            		}
            		//Checking if player is already a moderator
            		if (getConfig().getBoolean("players." + lowerMod + ".mod")){
            			sender.sendMessage(ChatColor.RED + "Player is already a mod");
            			return true;
            		}
            		
            		//Setting up the new mod 
            		getConfig().set("clans." + lowerPromote + ".mods", lowerMod);
            		getConfig().set("players." + lowerMod + ".mod", true);
            		sender.sendMessage(ChatColor.AQUA + "Player is now promoted.");
            		saveConfig();
            		return true;
            	
            	//If a mod tries to promote...
            	} else {
            		sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
            		return true;
            	}
            }
            
            
            
            //If a user uses /clan demote [player]
            //used to remove mod prefix from the player and remove his modly powers
            if (args[0].equalsIgnoreCase("demote")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.promote")){
            		return false;
            	}
            	
            	//Player is not in a clan to be demoted from his place as outlaw
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            		return true;
            	}
            	
            	//Converting text
            	String promoteclan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = promoteclan.toLowerCase();

            	//If the have only said /clan demote
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan demote [player]");
            		return true;
            	}
            	String lowerMod = args[1].toLowerCase();
            	
            	//Only the leader can demote
            	if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		
            		if (!lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerMod + ".member"))){
            			sender.sendMessage(ChatColor.RED + "Player is not a member of your clan.");
            			return true;
            		}
            		//If the player is not a mod
            		if (!getConfig().getBoolean("players." + lowerMod + ".mod")){
            			sender.sendMessage(ChatColor.RED + "Player is not a mod");
            			return true;
            		}
            		
            		//Actually doing all the work for demotion
            		getConfig().set("clans." + lowerClan + ".mods", args[1]);
            		getConfig().set("players." + lowerMod + ".mod", false);
            		sender.sendMessage(ChatColor.AQUA + "Player is now demoted.");
            		saveConfig();
            		return true;
            	
            	//If some riff-raft was trying to demote 
            	} else {
            		sender.sendMessage(ChatColor.RED + "You must be a leader to do this!");
            		return true;
            	}
            }
            
            
            //If a user uses /clan leader
            //Not implemented
            if (args[0].equalsIgnoreCase("leader")) {

            	//Do nothing
            	return true;
            }
            
            //If a user uses /clan fftoggle
            //used to change their clan setting for friendly fire
            if (args[0].equalsIgnoreCase("fftoggle")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.fftoggle")){
            		return false;
            	}
            	
            	//Checking sender is in clan
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan.");
            		return true;
            	}
            	
            	//Converting text
            	String ffClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = ffClan.toLowerCase();
            	
            	//Checking player is leads the clan
            	if (!lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		sender.sendMessage(ChatColor.RED + "You must be the leader.");
            		return true;
            	}
            	
                //No config variable for clan
            	if (getConfig().get("clans." + lowerClan + ".ff") == null){
            		getConfig().set("clans." + lowerClan + ".ff", true);
            		saveConfig();
            		sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
            		return true;
            		
            	//Friendly fire is currently disabled
            	} else if (!getConfig().getBoolean("clans." + lowerClan + ".ff")) {
            		getConfig().set("clans." + lowerClan + ".ff", true);
            		saveConfig();
            		sender.sendMessage(ChatColor.AQUA + "Friendly fire is now enabled in your clan.");
            		return true;
            	
            	//Friendly fire is currently enabled
            	} else if (getConfig().getBoolean("clans." + lowerClan + ".ff")) {
            		getConfig().set("clans." + lowerClan + ".ff", false);
            		saveConfig();
            		sender.sendMessage(ChatColor.AQUA + "Friendly fire is now disabled in your clan.");
            		return true;

            	}	
            }
            
            
            
            //If a user uses /clan help or /c help
            //Used to display help for the average joe
            if (args[0].equalsIgnoreCase("help")) {
            	
            	//Spamming pretty colors at the player
    			sender.sendMessage(ChatColor.GOLD + "/Clan player [player]" + ChatColor.WHITE + " checks the clan of the player.");
    			sender.sendMessage(ChatColor.GOLD + "/Clan create [name]" + ChatColor.WHITE + " creates your clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan invite [player]" + ChatColor.WHITE + " invites a player to your clan");
                sender.sendMessage(ChatColor.GOLD + "/Clan accept [name]" + ChatColor.WHITE + " accept the invitation and join the clan."); 
                sender.sendMessage(ChatColor.GOLD + "/Clan home" + ChatColor.WHITE + " teleports player to the clan home.");
                sender.sendMessage(ChatColor.GOLD + "/Clan tp [player]" + ChatColor.WHITE + " request a teleport to player.");
                sender.sendMessage(ChatColor.GOLD + "/Clan tphere [player]" + ChatColor.WHITE + " request player teleport to user.");
                sender.sendMessage(ChatColor.GOLD + "/Clan tpaccept" + ChatColor.WHITE + " accepts tp request.");
                sender.sendMessage(ChatColor.GOLD + "/Clan info [clan]" + ChatColor.WHITE + " for information about the clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan help2" + ChatColor.WHITE + " for page 2");
    			return true;
            }
            
            
            
            //If a user runs /clan help2 or /c help2
            //used to display help for leaders and high end players
            if (args[0].equalsIgnoreCase("help2")) {
    			sender.sendMessage(ChatColor.GOLD + "/Clan fftoggle" + ChatColor.WHITE + " toggles friendly fire in your clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan tag [tag]" + ChatColor.WHITE +" changes teh atg of your clan."); 
                sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]" + ChatColor.WHITE + " assigns owner to area.");
                sender.sendMessage(ChatColor.GOLD + "/Clan leave" + ChatColor.WHITE + " leaves the clan you are in.");
                sender.sendMessage(ChatColor.GOLD + "/Clan kick [player]" + ChatColor.WHITE + " kicks a player from your clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan sethome" + ChatColor.WHITE + " sets the clans home.");
                sender.sendMessage(ChatColor.GOLD + "/Clan promote [player]" + ChatColor.WHITE + " promotes player within the clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan demote [player]" + ChatColor.WHITE +" demotes player within the clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan claim" + ChatColor.WHITE + " claims land for your clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan unclaim" + ChatColor.WHITE + " unclaims land from your clan.");
                sender.sendMessage(ChatColor.GOLD + "/Clan check" + ChatColor.WHITE +" checks whose cland claimed the area.");
                sender.sendMessage(ChatColor.GOLD + "/CMsg [player] [msg]" + ChatColor.WHITE + " sends the player a message.");
    			return true;

            }
            
            
            
            //If a user uses /clan sethome
            //This is used to set the clan home
            if (args[0].equalsIgnoreCase("sethome")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.sethome")){
            		return false;
            	}
            	
            	//Checking if player is in a clan, if not there is no clan home
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan");
            		return true;
            	}
            	
            	//Converting text and setting senders position as a player
            	Player senderPlayer = Bukkit.getPlayer(player);
            	String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
    			String lowerClan = homeClan.toLowerCase();
            	
            	//only leaders can set a clan home
            	if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		
            		//Checks if world is known and if not adds it to the settings disabled to allow for admin enabling
            		String world = senderPlayer.getWorld().getName();
            		if (this.getSettings().get("worlds." + world) == null){
            			this.getSettings().set("worlds." + world, false);
            			this.saveSettings();
            			sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
        				return true;
            		} else if (!this.getSettings().getBoolean("worlds." + world)){
            			sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
        				return true;
            		}
            		
            		//Pricing for sethome from the settings
                	Integer sethomePrice = this.getSettings().getInt("prices.sethome");
                	if(this.getSettings().getBoolean("Vault")){
                		EconomyResponse sethome = econ.withdrawPlayer(player, sethomePrice);
                    	if(sethome.transactionSuccess()) {
                    		sender.sendMessage(String.format("You were lost %s and now have %s", econ.format(sethome.amount), econ.format(sethome.balance)));
                    	} else {
                    		sender.sendMessage(ChatColor.RED + "Insufficient funds!");
                    		return true;
                    	}
                	}
                	
                	//Setting the value for x y z
            		double X = senderPlayer.getLocation().getBlock().getX();
            		double Y = senderPlayer.getLocation().getBlock().getY();
            		double Z = senderPlayer.getLocation().getBlock().getZ();
            		String homeWorld = senderPlayer.getLocation().getWorld().getName();	
            		
            		//putting it into config.yml
            		getConfig().set("clans." + lowerClan + ".homeX", X);
            		getConfig().set("clans." + lowerClan + ".homeY", Y);
            		getConfig().set("clans." + lowerClan + ".homeZ", Z);
            		getConfig().set("clans." + lowerClan + ".homeWorld", homeWorld);
            		
            		//Saving the data
            		saveConfig();
            		sender.sendMessage(ChatColor.AQUA + "Clan home is now set");
    			    return true;
            	
            	//If a player is not a leader
            	} else {
            		sender.sendMessage(ChatColor.RED + "You must be a leader to do this.");
            		return true;
            	}
            	
            }
            
            
            
            //If a user uses /clan home
            //This uses the clan home set from /clan sethome
            if (args[0].equalsIgnoreCase("home")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.home")){
            		return false;
            	}
            	
        		//Setting Senser an actual player
        		Player senderPlayer = Bukkit.getPlayer(player);
            	
        		//But if they are not in a clan...
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan.");
            		return true;
            	}
            	
            	//converting
            	String homeClan = getConfig().getString("players." + lowerPlayer + ".member");
    			String lowerClan = homeClan.toLowerCase();
    			
    			//If a player does not have a home
    			if (getConfig().get("clans." + lowerClan + ".homeX") == null) {
    				sender.sendMessage(ChatColor.RED + "Your clan does not have a home.");
    				return true;
    			}
    			
    			//Setting up all the data
    			double xHome = getConfig().getDouble("clans." + lowerClan + ".homeX");
    			double yHome = getConfig().getDouble("clans." + lowerClan + ".homeY");
    			double zHome = getConfig().getDouble("clans." + lowerClan + ".homeZ");
    			String worldHome = getConfig().getString("clans." + lowerClan + ".homeWorld");
        		
        		//Teleporting the player to the new world and location
    			World HomeWorld = Bukkit.getServer().getWorld(worldHome);
                Location homeLocation = new Location(HomeWorld, xHome, yHome, zHome);
                senderPlayer.teleport(homeLocation);
                return true;
            }
            
           
            
            //If a user uses /clan tp [player]
            //This requests a teleport to another player in the same clan
            if (args[0].equalsIgnoreCase("tp")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.tp")){
            		return false;
            	}
            	
            	//If player only inputs /clan tp
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan tp [player]");
            		return true;
            	}
            	
            	//Obtaining targe variables
            	Player targetPlayer = Bukkit.getPlayerExact(args[1]);
            	String lowerTarget = args[1].toLowerCase();
            
            //Checking they are both in a clan
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan.");
            		return true;
            	}
            	if (getConfig().get("players." + lowerTarget + ".member") == null){
            		sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
            		return true;
            	}
            	
            	//If the clans are the same
            	String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String targetClan = getConfig().getString("players." + lowerTarget + ".member");
            	if (!senderClan.equalsIgnoreCase(targetClan)){
            		sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
            		return true;
            	}
            	
            	//Cant tp to people who are not in the server
            	if (targetPlayer == null) {
            		sender.sendMessage(ChatColor.RED + "Player is not online");
            		return true;
            	}
            	
            	//Sending the message to the player asking if they want to be tp requested
            	targetPlayer.sendMessage(player + " requested to tp to you.");
            	
            	//Saving the data in a queued tp line
            	getConfig().set("players." + lowerTarget + ".tp", player);
            	getConfig().set("players." + lowerTarget + ".tphere", false);
            	sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
            	return true;
            }
            
            
            
            //If a user uses /clan tpaccept
            //This accepts the requested tp from another player
            if (args[0].equalsIgnoreCase("tpaccept")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.tp")){
            		return false;
            	}
            	
            	//The player is not accepting anyones request
            	if (getConfig().get("players." + lowerPlayer + ".tp") == null){
            		sender.sendMessage(ChatColor.RED + "No one requested to tp.");
            		return true;
            	}
            	
            	//Setting up the variables for this tp
            	Player senderPlayer = Bukkit.getPlayer(player);
            	String requestString = getConfig().getString("players." + lowerPlayer + ".tp");
            	
            	//Checking they are online still
            	if (Bukkit.getPlayerExact(requestString) == null){
            		sender.sendMessage(ChatColor.RED + "Player is no longer online.");
            		getConfig().set("players." + lowerPlayer + ".tp", null);
            		return true;
            	}
            	
            	//Getting the data and turning it into a player
            	Player requestPlayer = Bukkit.getPlayer(requestString);
            	
            	//Setting the location variable
            	Location tpLocation = senderPlayer.getLocation();
            	
            	//Teleporting the requesting player, or for a tphere request the one accepting it
            	if (getConfig().getBoolean("players." + lowerPlayer + ".tphere")){
            		senderPlayer.teleport(requestPlayer.getLocation());
            	} else {
            		requestPlayer.teleport(tpLocation);
            	}
            	getConfig().set("players." + lowerPlayer + ".tp", null);
            	
            	sender.sendMessage("Tp successul.");
            	return true;
            }
            
           
            
            //If a user uses /clan tphere [player]
            //This requests a player in the same clan to teleport to the sender
            if (args[0].equalsIgnoreCase("tphere")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.tp")){
            		return false;
            	}
            	
            	//Nothing entered for tphere
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.AQUA + "/Clan tphere [player]");
            		return true;
            	}
            	
            	//Obtaining target variables
            	Player targetPlayer = Bukkit.getPlayerExact(args[1]);
            	String lowerTarget = args[1].toLowerCase();
            	
                //check they are both in a clan
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan.");
            		return true;
            	}
            	if (getConfig().get("players." + lowerTarget + ".member") == null){
            		sender.sendMessage(ChatColor.RED + args[1] + " is not in a clan.");
            		return true;
            	}
            	
            	
            	//Compaing the same clans
            	String senderClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String targetClan = getConfig().getString("players." + lowerTarget + ".member");
            	if (!senderClan.equalsIgnoreCase(targetClan)){
            		sender.sendMessage(ChatColor.RED + "You both are not in the same clan.");
            		return true;
            	}
            	
            	
            	//Check if the target is online
            	if (targetPlayer == null) {
            		sender.sendMessage(ChatColor.RED + "Player is not online");
            		return true;
            	}
            	
            	//Details from tp, sending message that they requested a tp from an online player
            	targetPlayer.sendMessage(ChatColor.AQUA + player + " requested you tp to them.");
            	
            	//Setting config data for the tp request
            	getConfig().set("players." + lowerTarget + ".tp", player);
            	getConfig().set("players." + lowerTarget + ".tphere", true);
            	sender.sendMessage(ChatColor.AQUA + "Tp request sent.");
            	return true;
            }
            
            
            
            //If a user uses /clan claim
            //This allows a player to claim where they are standing
            if (args[0].equalsIgnoreCase("claim")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.claim")){
            		return false;
            	}
            	
            	//Setting player and world
            	Player senderPlayer = Bukkit.getPlayer(player);
        		String world = senderPlayer.getWorld().getName();
        		
        		//Checks if world is known and if not adds it to the settings disabled to allow for admin enabling
        		if (this.getSettings().get("worlds." + world) == null){
        			this.getSettings().set("worlds." + world, false);
        			this.saveSettings();
        			sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
    				return true;
        		//If not allowed to claim in this world
        		} else if (!this.getSettings().getBoolean("worlds." + world)){
        			sender.sendMessage(ChatColor.RED + "You can not claim land in this world");
    				return true;
        		}
            			
                //Getting the chunk the player is stand in
    			Chunk claimChunk = senderPlayer.getLocation().getChunk();
    			
                //Checking they are in a clan
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan");
            		return true;
            	}
            	
            	//Setting the string for the player clan
            	String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = claimClan.toLowerCase();
            	
            	//Checking they are clan leader
            	if (!lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		sender.sendMessage(ChatColor.RED + "You are not a leader.");
            		return true;
            	}
            	
            	//Getting players and checker influence
            	List<String> members = this.getConfig().getStringList("clans." + lowerClan + ".members");
                clanInfluence = 0;
                for (int i = 0; i < members.size(); i++) {
        			String playeri = members.get(i);
        			String lowerStringPlayer = playeri.toLowerCase();
        			Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
        			clanInfluence = (clanInfluence + influenceIncrease);
        			
        	    }
        		
                
            	//Storing the claiming clan in the shared chunk owner field
            	chunkOwner = lowerClan;
            	
            //Getting all possible chunk data from pressent chunk
        		
        		chunkX = claimChunk.getX();
        		chunkZ = claimChunk.getZ();
        		chunkWorld = claimChunk.getWorld().getName();
        		

            //Checking chunk is already claimed and if so compaing influence if influence is too low cant claim
        		DataStore.isChunkClaimed(claimChunk);
        		if(DataStore.Claimed){
        			try {
        				DataStore.getChunkOwnerDataFromStorage(claimChunk);
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        			String chunkClanOwner = DataStore.ownerClan;
        			
                    //cant claim safezone!
                    if (chunkClanOwner.equalsIgnoreCase("safezone")){
                    	sender.sendMessage(ChatColor.RED + "You can not claim safezone land!");
                    	return true;
                    }
                    String lowerChunkOwner = chunkClanOwner.toLowerCase();
        			
        			
                    //The current owner's claim count without this chunk, and their influence
        			Integer claimed = getConfig().getInt("clans." + lowerChunkOwner + ".claimed");
        			claimed = claimed - 1;
        			List<String> membersTarget = this.getConfig().getStringList("clans." + lowerChunkOwner + ".members");
                    targetInfluence = 0;
                    for (int i = 0; i < membersTarget.size(); i++) {
            			String playeri = membersTarget.get(i);
            			String lowerStringPlayer = playeri.toLowerCase();
            			Integer influenceIncrease = getConfig().getInt("players." + lowerStringPlayer + ".influence");
            			targetInfluence = (targetInfluence + influenceIncrease);
            	    }
                    
                    //If the owning clan still has enough influence for its remaining claims the land stays theirs
                    if (targetInfluence >= claimed){
                    	sender.sendMessage(ChatColor.RED + "Land is already claimed.");
                        return true;
                    }
        		}
        		
        		//At this point we know its unclaimed and the user has at least enough influence do claim
            	Object claimedBefore = getConfig().get("clans." + lowerClan + ".claimed");
            	if (getConfig().get("clans." + lowerClan + ".claimed") == null){
            		getConfig().set("clans." + lowerClan + ".claimed", 1);
            	} else {
            		Integer claimed = getConfig().getInt("clans." + lowerClan + ".claimed");
            		//If the user is out of influence!
            		if (clanInfluence <= claimed){
            			sender.sendMessage(ChatColor.RED + "You can not claim any more land.");
                    	return true;
            		}
            		//If the user can claim the land! Using my influence system!
            		claimed = claimed + 1;
            		getConfig().set("clans." + lowerClan + ".claimed", claimed);
            	}
                
    			//Economy charge and fun
            	Integer claimPrice = this.getSettings().getInt("prices.claim");
            	if(this.getSettings().getBoolean("Vault")){
            		EconomyResponse claim = econ.withdrawPlayer(player, claimPrice);
                	if(claim.transactionSuccess()) {
                		sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(claim.amount), econ.format(claim.balance)));
                	} else {
                		getConfig().set("clans." + lowerClan + ".claimed", claimedBefore);
                		sender.sendMessage(ChatColor.RED + "Insufficient funds!");
                		return true;
                	}
            	}
            	//The claim is paid, so the clan it is taken from loses the chunk from its count
            	if (DataStore.Claimed){
            		getConfig().set("clans." + DataStore.ownerClan.toLowerCase() + ".claimed", getConfig().getInt("clans." + DataStore.ownerClan.toLowerCase() + ".claimed") - 1);
            	}

    			String lowerClaimClan = claimClan.toLowerCase();
    			try {
					DataStore.writeChunkOwnerData(claimChunk, lowerClaimClan, "none", "none");
				} catch (IOException e) {
					e.printStackTrace();
				}
        		sender.sendMessage(ChatColor.AQUA + "This area is now claimed.");
        		saveConfig();
        		return true;

            }
            
            
            
            //If a user uses /clan check
            //Used to check who owns a certain chunk of land
            if (args[0].equalsIgnoreCase("check")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.check")){
            		return false;
            	}
            	
            	//Converting to Player from sender
            	String stringPlayer = ((Player) sender).getName();
            	Player senderPlayer = Bukkit.getPlayer(stringPlayer);
            	
                //Obtaining chunk
            	Chunk claimChunk = senderPlayer.getLocation().getChunk();
            
            //Storing the chunk coordinates and world
        		
        		chunkX = claimChunk.getX();
        		chunkZ = claimChunk.getZ();
        		chunkWorld = claimChunk.getWorld().getName();

        		//What is the name of the owner of the chunk
            	try {
					DataStore.getChunkOwnerDataFromStorage(claimChunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
        	

        		//Checking if area is claimed returns error message and all
        		DataStore.isChunkClaimed(claimChunk);
        		if(DataStore.Claimed){
    			} else {
    				sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
    				return true;
    			}
    			
        		//Telling which clan claimed it and the assigned owner if any
    			sender.sendMessage(ChatColor.AQUA + DataStore.ownerClan + " claimed this area.");
    			if (DataStore.chunkOwner != null && !DataStore.chunkOwner.equalsIgnoreCase("none")){
    				
    				//Getting all of the data used from DataStore!
    				try {
    					DataStore.getChunkOwnerDataFromStorage(claimChunk);
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    				
    				//Owner and sale price
    				sender.sendMessage(ChatColor.AQUA + DataStore.chunkOwner + " owns this area");
    				if (DataStore.chunkPrice.equalsIgnoreCase("none")) {
    					return true;
    				} else {
    					sender.sendMessage("Area is for sale at: " + DataStore.chunkPrice);
    					return true;
                	}
                } else {
                	return true;
                }
            }
            
            
            
            //If a user uses /clan owner [player]
            //This is used for assigning land to clan members directly
            if (args[0].equalsIgnoreCase("owner")) {
            	
            	//Permission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.owner")){
            		return false;
            	}
            	
            	//Nothing entered for dwner
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.GOLD + "/Clan owner [player]");
            		return true;
            	}
            	
            	//Converting their names
            	String chunkOwner = args[1];
            	String lowerChunkOwner = chunkOwner.toLowerCase();
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You must be in a clan first.");
            		return true;
            	}
            	String clan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = clan.toLowerCase();
            	
                //Checking the sender is the clan leader
            	if (player.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		
            		//Checking player is in the corrent clan
                	if (lowerClan.equalsIgnoreCase(getConfig().getString("players." + lowerChunkOwner + ".member"))){

                		Player newOwner = Bukkit.getPlayerExact(args[1]);
                		if (newOwner == null){
                			sender.sendMessage(ChatColor.RED + "Player is not online");
                			return true;
                		}
                		Chunk chunk = newOwner.getLocation().getChunk();
                		//Only land the clan has claimed can be given an owner
                		DataStore.isChunkClaimed(chunk);
                		try {
                			DataStore.getChunkOwnerDataFromStorage(chunk);
                		} catch (IOException e) {
                			e.printStackTrace();
                		}
                		if (!DataStore.Claimed || !lowerClan.equalsIgnoreCase(DataStore.ownerClan)){
                			sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
                			return true;
                		}
                		try {
    						DataStore.writeChunkOwnerData(chunk, lowerClan, chunkOwner, "none");
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
                		sender.sendMessage(ChatColor.AQUA + chunkOwner + " now owns this area.");
                		return true;

                	//If the target is not in the clan
                	} else {
                		sender.sendMessage(ChatColor.RED + chunkOwner + " is not a part of your clan.");
                		return true;
                	}
                //At this point they where not the leader
            	} else {
            		sender.sendMessage(ChatColor.RED + "You must be the clan leader to do this.");
            		return true;
            	}
            }
            
            
            
            //If a user uses /clan unclaim
            //This allows a leader with proper permissions to unclaim the chunk of land they are standing in
            if (args[0].equalsIgnoreCase("unclaim")) {
            	
            	//Premission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.claim")){
            		return false;
            	}
            	
            	//Getting the player and claim chunk
            	String stringPlayer = ((Player) sender).getName();
            	Player senderPlayer = Bukkit.getPlayer(stringPlayer);
            	Chunk claimChunk = senderPlayer.getLocation().getChunk();
            	
                //If the user is actually in a clan, converting fun
            	if (getConfig().get("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage(ChatColor.RED + "You are not in a clan");
            		return true;
            	}
            	String claimClan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = claimClan.toLowerCase();
                      	
                //If they are actually the leader of the clan
            	if (!lowerPlayer.equalsIgnoreCase(getConfig().getString("clans." + lowerClan + ".leader"))){
            		sender.sendMessage(ChatColor.RED + "You are not a leader.");
            		return true;
            	}
            	
            	//Uses DataStore to compare clan owner info to user details
            	try {
					DataStore.getChunkOwnerDataFromStorage(claimChunk);
				} catch (IOException e) {
					e.printStackTrace();
				}

        		//Is this already claimed
        		DataStore.isChunkClaimed(claimChunk);
        		if(DataStore.Claimed){
    			} else {
    				sender.sendMessage(ChatColor.RED + "This area has not been claimed.");
    				return true;
    			}
    			
                //Checks the owner of the chunk is correct then unclaims if it is
    			if (lowerClan.equals(DataStore.ownerClan)) {
    				
    				//If they are actual owner
    				DataStore.unclaim(claimChunk);
            		Integer claimed = this.getConfig().getInt("clans." + lowerClan + ".claimed");
            		claimed = claimed - 1;
            		getConfig().set("clans." + lowerClan + ".claimed", claimed);
    				sender.sendMessage(ChatColor.AQUA + "Area is now unclaimed.");
    				saveConfig();
    				return true;
    				
                } else {
                	//If they are not the actual owner
                	sender.sendMessage(ChatColor.RED + "Your clan does not own this area.");
    				return true;
                }
            }
            
            
            
            //If a user uses /clan sell [price]
            //Allows the chunk owner to list the chunk for sale
            if (args[0].equalsIgnoreCase("sell")) {
           		if(!this.getSettings().getBoolean("Vault")){
        			sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
        			return true;
        		}
            	
            	//Premission Check
            	Player permPlayer = Bukkit.getPlayerExact(player);
            	if (!permPlayer.hasPermission("clanwars.clan.sell")){
            		return false;
            	}
            	
            	//If noting enterd for sell
            	if (args.length == 1){
            		sender.sendMessage(ChatColor.GOLD + "/Clan sell [price]");
            		return true;
            	}
            	
                //Price cant contain letters!
            	String price = args[1];
            	for(int i = 0; i < price.length(); i++){
                    char c = price.charAt(i);
                    if(Character.isLetter(c)){
                    	sender.sendMessage("Price must be a number.");
                		return true;
                    }
                }
            	double parsedPrice;
            	try {
            		parsedPrice = Double.parseDouble(price);
            	} catch (NumberFormatException e) {
            		sender.sendMessage("Price must be a number.");
            		return true;
            	}
            	if (parsedPrice < 0 || Double.isNaN(parsedPrice) || Double.isInfinite(parsedPrice)){
            		sender.sendMessage("Price must be a number.");
            		return true;
            	}
            	
            	//Setting up variables
            	if (getConfig().getString("players." + lowerPlayer + ".member") == null){
            		sender.sendMessage("You must be in a clan to do this.");
            		return true;
            	}
            	String clan = getConfig().getString("players." + lowerPlayer + ".member");
            	String lowerClan = clan.toLowerCase();
            	Chunk chunk = permPlayer.getLocation().getChunk();

            	//Checking chunk is claimed
        		DataStore.isChunkClaimed(chunk);
        		if(DataStore.Claimed){
    			} else {
    				sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
    				return true;
    			}
            	
                //Getting chunk data
            	try {
					DataStore.getChunkOwnerDataFromStorage(chunk);
				} catch (IOException e) {
					e.printStackTrace();
				}
            	if (!DataStore.chunkOwner.equalsIgnoreCase(player)){
            		sender.sendMessage(ChatColor.RED + "You do not own this chunk.");
            		return true;
            	}
                	
            	//Setting the data to the chunk
            	try {
					DataStore.writeChunkOwnerData(chunk, lowerClan, lowerPlayer, price);
				} catch (IOException e) {
					e.printStackTrace();
				}
            	sender.sendMessage(ChatColor.AQUA + "This area is now listed as for sale  at " + price);
            	return true;

            }
            
            
            
            //If a user uses /clan buy
            //Allows a member of the owning clan to buy a chunk listed for sale
            if (args[0].equalsIgnoreCase("buy")) {
       		if(!this.getSettings().getBoolean("Vault")){
    			sender.sendMessage(ChatColor.RED + "Economy is not enabled.");
    			return true;
    		}
        	
        	//Premission Check
        	Player permPlayer = Bukkit.getPlayerExact(player);
        	if (!permPlayer.hasPermission("clanwars.clan.sell")){
        		return false;
        	}
        	
        	//Cant buy if your not in clan
        	if (getConfig().getString("players." + lowerPlayer + ".member") == null){
        		sender.sendMessage("You must be in a clan to do this.");
        		return true;
        	}
        	
        	//Getting variables
        	String clan = getConfig().getString("players." + lowerPlayer + ".member");
        	String lowerClan = clan.toLowerCase();
        	Chunk chunk = permPlayer.getLocation().getChunk();

        	//Is this chunk claimed
    		DataStore.isChunkClaimed(chunk);
    		if(DataStore.Claimed){
			} else {
				sender.sendMessage(ChatColor.RED + "This chunk has not been claimed.");
				return true;
			}
        	
            //Getting chunk data
        	try {
				DataStore.getChunkOwnerDataFromStorage(chunk);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	
        	//Setting variables for use with buying chunks
        	String clanOwner = DataStore.ownerClan;
        	String ownerPlayer = DataStore.chunkOwner;
        	String sPrice = DataStore.chunkPrice;
        	
        	if (sPrice.equalsIgnoreCase("none") || ownerPlayer.equalsIgnoreCase("none")){
        		sender.sendMessage(ChatColor.RED + "Area is not for sale.");
        		return true;
        	}
        	
        	//Does the clan own the chunk
        	if (!lowerClan.equalsIgnoreCase(clanOwner)){
        		sender.sendMessage(ChatColor.RED + "You must be in the clan to buy land");
        		return true;
        	}
            	
        	//The seller must still be in the owning clan
        	if (!clanOwner.equalsIgnoreCase(getConfig().getString("players." + ownerPlayer.toLowerCase() + ".member"))){
        		sender.sendMessage(ChatColor.RED + "Area is no longer for sale.");
            	try {
    				DataStore.writeChunkOwnerData(chunk, clanOwner, "none", "none");
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
        		return true;
        	}
        	
        	//ECONOMY
        	Double price = Double.parseDouble(sPrice);
        	if (price < 0 || price.isNaN() || price.isInfinite()){
        		sender.sendMessage(ChatColor.RED + "Area is not for sale.");
        		return true;
        	}
        	
        	if(this.getSettings().getBoolean("Vault")){
        		EconomyResponse create = econ.withdrawPlayer(player, price);
            	if(create.transactionSuccess()) {
            		sender.sendMessage(String.format("You have lost %s and now have %s", econ.format(create.amount), econ.format(create.balance)));
            	} else {
            		sender.sendMessage(ChatColor.RED + "Insufficient funds!");
            		return true;
            	}
        	
        	//The chunk is now the buyer's and no longer for sale
        	try {
				DataStore.writeChunkOwnerData(chunk, clanOwner, lowerPlayer, "none");
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	//Giving money to the seller (only told if online)
        	EconomyResponse r = econ.depositPlayer(ownerPlayer, price);
        	if(r.transactionSuccess()) {
        		if (Bukkit.getPlayerExact(ownerPlayer) == null){
        			return true;
        		}
        		Player moneyPlayer = Bukkit.getPlayerExact(ownerPlayer);
        		moneyPlayer.sendMessage(String.format("You were given %s and now have %s", econ.format(r.amount), econ.format(r.balance)));
        		return true;
        	}
        	}
        	return true;
            
            }
            //catching misfires of the clan command
            
            
            else if (args[0] != null) {
            	sender.sendMessage(ChatColor.RED + "/clan " + args[0] + " is not a valid command."); 
            	return true;
            }
        }

        return false; 
    }

    
    
//Loading settings.yml with the defaults from the plugin jar
    public void reloadSettings() {
    	if (settingsFile == null) {
    		settingsFile = new File(getDataFolder(), "settings.yml");
    	}
    	settings = YamlConfiguration.loadConfiguration(settingsFile);
    	
    	InputStream defConfigStream = this.getResource("settings.yml");
    	if (defConfigStream != null) {
    		YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
    		settings.setDefaults(defConfig);
    	}
    }


//Getting the settings, loading them if needed
	public FileConfiguration getSettings() {
		if (settings == null) {
			reloadSettings();
		}
		return settings;
	}

//Saving the settings
	public void saveSettings() {
		if (settings == null || settingsFile == null) {
			return;
		}
		try {
            getSettings().save(settingsFile);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Could not save config to " + settingsFile, ex);
        }
	}

	
//Copying the default settings file if it does not exist
	public void defaultSettings() {
		if (settingsFile == null) {
			settingsFile = new File(getDataFolder(), "settings.yml");
		}
		if (!settingsFile.exists()) {
            this.saveResource("settings.yml", false);
		}
	}
	
	
//Ticker for influence
	public void influenceTicker(){
		Player[] players = Bukkit.getOnlinePlayers();
    	for (int i = 0; i < players.length; i++) {
			Player playeri = players[i];
			influenceIncrease(playeri);
			saveConfig();
			
	    }
	}
	
//Function for increasing influence
	public void influenceIncrease(Player player){
		String lowerPlayer = player.getName().toLowerCase();
		getConfig();
		if (getConfig().get("players." + lowerPlayer + ".influence") == null) {
			getConfig().set("players." + lowerPlayer + ".influence", 10);
		}
		Integer influence = getConfig().getInt("players." + lowerPlayer + ".influence");
		if (influence >= (this.getSettings().getInt("maxInfluence"))){
			return;
		} else {
			influence = influence + 1;
			getConfig().set("players." + lowerPlayer + ".influence", influence);
		}
	}
	
	private boolean setupChat() {
        RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager().getRegistration(Chat.class);
        if (rsp == null){
        	return false;
        }
        chat = rsp.getProvider();
        if (chat != null){
        	return true;
        } else {
        	return false;
        }
    }
    
}
