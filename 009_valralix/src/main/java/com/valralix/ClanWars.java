/*
 * Keeps clans for a Bukkit server in the plugin's config, handling every /clan subcommand inside
 * one onCommand method. Each player's record sits under players.<name> with a member clan and a
 * pending invite, and each clan sits under clans.<name> with a member list, a leader and an active
 * flag. Subcommands read and write these paths through getConfig() and call saveConfig() after
 * most changes, so membership survives restarts. A clan is founded by one player, grows through
 * invite then accept, and shrinks through leave and kick; a player who leaves or is kicked is
 * marked with the string none rather than having the key removed.
 */
package com.valralix;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds no fields of its own, so all clan state lives in the config file.
 */
public final class ClanWars extends JavaPlugin {

	 
    @Override
    public void onEnable(){
    	// saveDefaultConfig writes the bundled config.yml to the data folder only when no file
    	// exists yet, so existing clan data is kept.
    	getConfig();
    	saveDefaultConfig();
    	
    	
    }
    @Override
    public void onDisable(){
    	// Writes the in-memory config back to disk on shutdown, covering any edits not yet saved
    	// by a subcommand.
    	saveConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){

        // Only the clan command is handled here; anything else falls through to return false.
        if(cmd.getName().equalsIgnoreCase("clan")){
            // Console and command blocks are turned away because every subcommand keys its data by
            // the sender's player name.
            if (!(sender instanceof Player)) {
            	sender.sendMessage("You must be a player to do this.");
            	return true;
            }
            String player = ((Player) sender).getName();
        	if (args.length == 0) {
        		sender.sendMessage("Please use /Clan help");
                return true;
              }
        	if(args[0].equalsIgnoreCase("player")){
        		if (args.length == 1) {
        			sender.sendMessage("/Clan player [player]");
                    return true;
                }else{
                	// Prints whatever is stored for the named player, which is the string none
                	// once they have left or been kicked.
                	sender.sendMessage("Player is a member of " + getConfig().getString("players." + args[1] + ".member"));
                    return true;
                }
        	}
        	if (args[0].equalsIgnoreCase("create")){
        		if (args.length == 1) {
        			sender.sendMessage("/Clan create [clanname]");
                    return true;
                }else if(args.length == 2){
                	// Dots are rejected because the name becomes part of a config path, where '.'
                	// separates levels; a name like a.b would be stored under clans.a.b.
                	if (args[1].indexOf('.') >= 0) {
                		sender.sendMessage("Clan names cannot contain '.'");
                		return true;
                	}
                	// A clan whose active flag was set false by disbanding counts as free, so its
                	// name can be founded again.
                	if (getConfig().getBoolean("clans." + args[1] + ".active")) {
                		sender.sendMessage("A clan with that name already exists.");
                		return true;
                	}
                	String oldclan = getConfig().getString("players." + player + ".member");
                	// A missing record, as for a player who was never in a clan, or the value none
                	// both mean the player is free to found a clan.
                	if (oldclan != null && !oldclan.equals("none")) {
                		sender.sendMessage("Please leave your old clan first.");
                		return true;
                	}
                	// The founder becomes sole member and leader, and active true marks the name
                	// as taken for the existence check above.
                	String[] clanmembers = {player};
                	getConfig().set("clans." + args[1] + ".members", Arrays.asList(clanmembers));
                	getConfig().set("clans." + args[1] + ".leader", player);
                	getConfig().set("players." + player + ".member",  args[1]);
                	getConfig().set("clans." + args[1] + ".active", true);
                	saveConfig();
                    
                	sender.sendMessage(args[1] + " has successfully been created.");
                    return true;
                }
        		
        	}
        	
        	if (args[0].equalsIgnoreCase("leave")){
        		String leaveclan = getConfig().getString("players." + player + ".member");
        		if(leaveclan == null || leaveclan.equals("none")){
    				sender.sendMessage("You are not in a clan");
       	              return true;
        		}
        	    // The stored leader is compared ignoring case; a leader who leaves either disbands
        	    // the clan or hands it on.
        	    if(player.equalsIgnoreCase(getConfig().getString("clans." + leaveclan + ".leader"))){
    			List<String> memberlist = getConfig().getStringList("clans." + leaveclan + ".members");
    			// List.remove(Object) drops only the first matching entry and compares case
    			// sensitively.
    			memberlist.remove(player);
        		getConfig().set("clans." + leaveclan + ".members", memberlist);
        		getConfig().set("players." + player + ".member", "none");
    			sender.sendMessage("You have left your clan");
       	              
        	      //delete the clan if no other members
        		if(memberlist.isEmpty()){
    				// The members and leader keys stay in place; only active goes false, which
    				// frees the name for create and makes accept refuse it.
    				getConfig().set("clans." + leaveclan + ".active", false);
    				sender.sendMessage("Clan disbanded.");
       	              return true;
        		}
        		
        		//otherwise assign a new leader
    				String newLeader = memberlist.get(0);
   
    				// The first remaining entry becomes leader, and accept appends new members to
    				// the end, so with members [A, B, C] and A leaving, B takes over.
    				getConfig().set("clans." + leaveclan + ".leader", newLeader);
    				saveConfig();
    				// The new leader is told only if online, since getPlayer returns null
    				// otherwise; the change is saved either way.
    				Player newLeaderPlayer = sender.getServer().getPlayer(memberlist.get(0));
    				if (newLeaderPlayer != null) {
    					newLeaderPlayer.sendMessage("You are now the leader of " + leaveclan);
    				}
       	             return true;
        	        }
        	    //if not the leader, must be a normal member
        	    else{
        	    	
    				// A normal member is simply removed from the list, leaving the leader and
    				// active flag untouched.
    				List<String> memberlist = getConfig().getStringList("clans." + leaveclan + ".members");
        	    	memberlist.remove(player);
        	    	getConfig().set("clans." + leaveclan + ".members", memberlist);
        	    	getConfig().set("players." + player + ".member", "none");
        	    	saveConfig();
        	    	sender.sendMessage("You have left your clan");
        	    	 return true;
        	    }
        	}
        	if (args[0].equalsIgnoreCase("kick")){
        		if (args.length == 1) {
        			sender.sendMessage("/Clan kick [player]");
                    return true;
        		}
        		else if (args.length == 2){
        			// Names are compared ignoring case, so any spelling of the sender's own name
        			// is refused.
        			if(args[1].equalsIgnoreCase(player)){
        				sender.sendMessage("Why are you trying to kick yourself?");
        				return true;
        			}
        			// The sender's clan is looked up first, and the sender must be its stored
        			// leader before anything changes.
        			String kickclan = getConfig().getString("players." + player + ".member");
        			if (player.equalsIgnoreCase(getConfig().getString("clans." + kickclan + ".leader"))){
        				  
        				// The target must belong to the same clan, compared ignoring case; a
        				// target with no record or with none does not match.
        				if (kickclan.equalsIgnoreCase(getConfig().getString("players." + args[1] + ".member"))){
        					
        					List<String> memberlist = getConfig().getStringList("clans." + kickclan + ".members");
        					memberlist.remove(args[1]);
        					getConfig().set("clans." + kickclan + ".members", memberlist);
        					getConfig().set("players." + args[1] + ".member", "none");
        					saveConfig();
        					sender.sendMessage("You have kicked " + args[1] + " from your clan.");
        					return true;
        				}
        				else{
        					sender.sendMessage("Player is not a member of your clan.");
        					return true;
        				}
        				
        			}
        			else{
        				sender.sendMessage("You are not the leader of a clan!");
        				return true;
        			}
        			
        		}
        	}
        	if (args[0].equalsIgnoreCase("invite")){
        		if (args.length == 1) {
        			sender.sendMessage("/Clan invite [player]");
                    return true;
        		}
        		else if (args.length == 2){
        			// Only the sender's own clan can be offered, and only by its leader.
        			String inviteclan = getConfig().getString("players." + player + ".member");
        			if (player.equalsIgnoreCase(getConfig().getString("clans." + inviteclan + ".leader"))){
        				// A player holds at most one invite, so a new invite overwrites any
        				// earlier one from another clan.
        				getConfig().set("players." + args[1] + ".invites", inviteclan);
        				Player target = sender.getServer().getPlayer(args[1]);
        				if (target != null) {
        					target.sendMessage("You have been invited to " + inviteclan);
        				}
        				saveConfig();
        				return true;
        						
        			}
        		}
        		else{
        			sender.sendMessage("You must be a leader to recruit!");
        			return true;
        		}
        	}
        	if(args[0].equalsIgnoreCase("accept")){
        		if (args.length == 1) {
        			// With no clan name given, this just reports the pending invite without
        			// joining.
        			sender.sendMessage("You have an invite from " + getConfig().getString("players." + player + ".invites"));
                    return true;
        		}
        		else if (args.length == 2){
        			// Checks run in order: the clan must still be active, the sender must be
        			// clanless, then the typed name must match the stored invite ignoring case.
        			if(getConfig().getBoolean("clans." + args[1] + ".active")){
        				String oldclan = getConfig().getString("players." + player + ".member");
        				if (oldclan != null && !oldclan.equals("none")) {
        					sender.sendMessage("Please leave your old clan first.");
        					return true;
        				}
        				if(args[1].equalsIgnoreCase(getConfig().getString("players." + player + ".invites"))){
        					// The stored invite spelling is used for the paths, so accepting red
        					// for an invite to Red still writes under clans.Red.
        					String joinclan = getConfig().getString("players." + player + ".invites");
        					List<String> memberlist = getConfig().getStringList("clans." + joinclan + ".members");
        					memberlist.add(player);
        					getConfig().set("clans." + joinclan + ".members", memberlist);
        					getConfig().set("players." + player + ".member", joinclan);
        					// Setting the key to null removes it, so each invite can be accepted
        					// only once.
        					getConfig().set("players." + player + ".invites", null);
        					saveConfig();
        					sender.sendMessage("You have joined " + joinclan + ".");
        					return true;
        				}
        				else{
        					sender.sendMessage("You were not invited to this clan.");
        					return true;
        				}
        			}
        			else{
        				sender.sendMessage("Clan is no longer active.");
        				return true;
        			}
        				
        		}
        	}
        	if(args[0].equalsIgnoreCase("promote")){
        		
        	}
        	if(args[0].equalsIgnoreCase("leader")){
        		
        	}
        	// Lists the subcommands that have working branches above.
        	if(args[0].equalsIgnoreCase("help")){
        		sender.sendMessage("/Clan player [player], checks the clan of the player.");
        		sender.sendMessage("/Clan create [name], creates your clan.");
        		sender.sendMessage("/Clan leave, leaves the clan you are in.");
        		sender.sendMessage("/Clan kick [player], kicks a player from your clan.");
        		sender.sendMessage("/Clan invite [player], invites a player to your clan");
        		sender.sendMessage("/Clan accept [name], accept the invitation and join the clan.");
        		return true;
        	}
        }
        // Reached for other commands and for subcommands or argument counts that no branch
        // answers, letting Bukkit show the command's usage.
        return false; 
    }
}
