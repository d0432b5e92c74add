package com.valralix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Tracks kill data in the plugin config under "players." plus the lowercased name: influence,
 * deaths, kills and rep. Every player death lowers the victim's influence at the end of the
 * handler; a death caused by a player also changes deaths, kills and rep, and lowers influence
 * once more before that.
 */
public class KillListener implements Listener {
 // Getting the main plugin.
 private ClanWars plugin;
	// Constructor for importing the main plugin.
	public KillListener(ClanWars clanWars) {
		plugin = clanWars;
	}
	// Starting the EventHandler.
	@EventHandler
	public void onKill(EntityDeathEvent event) 
		{
		
		// instanceof is also false for null, so deaths of mobs and other entities change nothing.
		if (event.getEntity() instanceof Player) 
		{
			Player killed = (Player) event.getEntity();
			  // getKiller() gives null when no player is credited with the death. The test then
			  // fails and only the general influence step below runs.
			  if (killed.getKiller() instanceof Player) {
				// Setting up a Player.
				Player killer = killed.getKiller();
				String stringKiller = killer.getName();
				String stringKilled = killed.getName();
				// Keys use lowercased names, so names that differ only in case share one entry.
				String lowerStringKilled = stringKilled.toLowerCase();
				String lowerStringKiller = stringKiller.toLowerCase();
				// Creating and setting influence.
				plugin.getConfig();
			// Influence stops at the minInfluence setting: a stored 10 becomes 9, and the message
			// shows "9/10". A missing entry is read by getInt as 0, or as the config default if
			// there is one.
			Integer influence = plugin.getConfig().getInt("players." + lowerStringKilled + ".influence");
			if(influence > plugin.getSettings().getInt("minInfluence")) {
				influence = influence - 1;
			}
			plugin.getConfig().set("players." + lowerStringKilled + ".influence", influence);
			// This save covers only the influence change. The counters and rep set below are
			// persisted by the save at the end of this block.
			plugin.saveConfig();
			// Sending them a message.
			killed.sendMessage(ChatColor.RED + "Your influence is now " + influence + "/10.");
			                                   
		// Adding one to deaths.
		if(plugin.getConfig().get("players." + lowerStringKilled + ".deaths") == null) {
		// A missing count starts at 1, because this death is the first one recorded.
		plugin.getConfig().set("players." + lowerStringKilled + ".deaths", 1);
	} else {
	// Using temporary integer.
				int tempDeaths = plugin.getConfig().getInt("players." + lowerStringKilled + ".deaths");
				// Adding one to the variable.
				tempDeaths += 1;
				plugin.getConfig().set("players." + lowerStringKilled + ".deaths", tempDeaths);
	}
		// Adding one to kills.
		if(plugin.getConfig().get("players." + lowerStringKiller + ".kills") == null) {
		// Adding the killer to YAML.
		plugin.getConfig().set("players." + lowerStringKiller + ".kills", 1);
	} else {
	// Using temporary integer.
				int tempKills = plugin.getConfig().getInt("players." + lowerStringKiller + ".kills");
				// Adding one to the variable.
				tempKills += 1;
				plugin.getConfig().set("players." + lowerStringKiller + ".kills", tempKills);
	}
		// Checking/creating reputation for killer.
		if(plugin.getConfig().get("players." + lowerStringKiller + ".rep") == null) {
            // Missing rep is stored as 0 first, so a new player is read and banded as 0 below.
            plugin.getConfig().set("players." + lowerStringKiller + ".rep", 0);
        }
		// Checking/creating reputation for killed.
				if(plugin.getConfig().get("players." + lowerStringKilled + ".rep") == null) {
	                plugin.getConfig().set("players." + lowerStringKilled + ".rep", 0);
	            } 
	            // Defining variables.
	              Integer killerRep = plugin.getConfig().getInt("players." + lowerStringKiller + ".rep");
	              // The outer bands test the victim's rep: below 25, 100, 500, 2500, 5000 and
	              // 10000, then 10000 and up. The inner bands test the killer's rep. The killer
	              // gains the band's amount in full, and the victim loses the same amount but
	              // never goes below 0. Example: a victim at 3 killed by a killer at 10 leaves the
	              // killer at 15 and the victim at 0.
	              Integer killedRep = plugin.getConfig().getInt("players." + lowerStringKilled + ".rep");
	              	// Rep gained by the killer and lost by the victim depends on both of their current rep.
	              	if (killedRep < 25) { // <25
	              		// If the killer is above the last inner band listed for the victim's band,
	              		// neither rep changes. That means 500 or more when the victim is under 25,
	              		// 2500 or more when the victim is under 100, 5000 or more when the victim
	              		// is under 500, and 10000 or more when the victim is at 500 or above.
	              		if (killerRep < 25) { // <25
	              			killerRep += 5; // Killer gains rep.
	              			// The two tests exclude each other, because after setting 0 the second
	              			// test fails. A victim at exactly 5 ends at 0, and one at 6 ends at 1.
	              			if (killedRep <= 5) { // If you are less than or at 5.
	              			killedRep = 0; // Set killed rep to zero.
	              			}
	              			if (killedRep > 5) { // If they are more than 5 rep
	              			killedRep -= 5; // -5
	              			}
	              		} else if (killerRep < 100) { //25-100
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	              			killedRep = 0; // Set killed rep to zero.
	              			}
	              			if (killedRep > 5) { // If they are more than 5 rep
	              			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 500) { //100-500
	              			killerRep += 3; // +3
	              			if (killedRep <= 3) { // If you are less than or at 3.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 3) { // If they are more than 3 rep
	                  			killedRep -= 3; // -3
	                  			}
	              		}
	              	} else if (killedRep < 100) { // 25-100
	              		if (killerRep < 25) { // <25
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 100) { // 25-100
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 500) { // 100-500
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 2500) { // 500-2.5K
	              			killerRep += 3; // +3
	              			if (killedRep <= 3) { // If you are less than or at 3.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 3) { // If they are more than 3 rep
	                  			killedRep -= 3; // -3
	                  			}
	              		} 
	              	} else if (killedRep < 500) { // 100-500
	              		if (killerRep < 25) { // <25
	              			killerRep += 7; // +7
	              			if (killedRep <= 7) { // If you are less than or at 7.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 7) { // If they are more than 7 rep
	                  			killedRep -= 7; // -7
	                  			}
	              		} else if (killerRep < 100) { // 25-100
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 500) { // 100-500
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 2500) { // 500-2.5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 5000) { // 2.5K-5K
	              			killerRep += 3; // +3
	              			if (killedRep <= 3) { // If you are less than or at 3.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 3) { // If they are more than 3 rep
	                  			killedRep -= 3; // -3
	                  			}
	              		} 
	              	} else if (killedRep < 2500) { // 500-2.5K
	              		if (killerRep < 25) { // <25
	              			killerRep += 10; // +10
	              			if (killedRep <= 10) { // If you are less than or at 10.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 10) { // If they are more than 10 rep
	                  			killedRep -= 10; // -10
	                  			}
	              		} else if (killerRep < 100) { // 25-100
	              			killerRep += 7; // +7
	              			if (killedRep <= 7) { // If you are less than or at 7.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 7) { // If they are more than 7 rep
	                  			killedRep -= 7; // -7
	                  			}
	              		} else if (killerRep < 500) { // 100-500
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 2500) { // 500-2.5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 5000) { // 2.5K-5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 10000) { // 5K-10K
	              			killerRep += 3; // +3
	              			if (killedRep <= 3) { // If you are less than or at 3.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 3) { // If they are more than 3 rep
	                  			killedRep -= 3; // -3
	                  			}
	              		}
	              	} else if (killedRep < 5000) { // 2.5K-5K
	              		if (killerRep < 25) { // <25
	              			// Example: a killer at 0 against a victim at 3000 leaves the killer at
	              			// 25 and the victim at 2975.
	              			killerRep += 25; // +25
	              			if (killedRep <= 25) { // If you are less than or at 25.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 25) { // If they are more than 25 rep
	                  			killedRep -= 25; // -25
	                  			}
	              		} else if (killerRep < 100) { // 25-100
	              			killerRep += 10; // +10
	              			if (killedRep <= 10) { // If you are less than or at 10.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 10) { // If they are more than 10 rep
	                  			killedRep -= 10; // -10
	                  			}
	              		  } else if (killerRep < 500) { // 100-500
	              			killerRep += 7; // +7
	              			if (killedRep <= 7) { // If you are less than or at 7.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 7) { // If they are more than 7 rep
	                  			killedRep -= 7; // -7
	                  			}
	              	  } else if (killerRep < 2500) { // 500-2.5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 5000) { // 2.5K-5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 10000) { // 5K-10K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		}
	              	} else if (killedRep < 10000) { // 5K-10K
	              		// In this band the lowest killer tier is below 50, not below 25. A killer
	              		// at 30 against a victim at 6000 leaves the killer at 80 and the victim at
	              		// 5950.
	              		if (killerRep < 50) { // <50
	              			killerRep += 50; // +50
	              			if (killedRep <= 50) { // If you are less than or at 50.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 50) { // If they are more than 50 rep
	                  			killedRep -= 50; // -50
	                  			}
	              		} else if (killerRep < 100) { // <100
	              			killerRep += 25; // +25
	              			if (killedRep <= 25) { // If you are less than or at 25.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 25) { // If they are more than 25 rep
	                  			killedRep -= 25; // -25
	                  			}
	              		} else if (killerRep < 500) { // <500
	              			killerRep += 10; // +10
	              			if (killedRep <= 10) { // If you are less than or at 10.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 10) { // If they are more than 10 rep
	                  			killedRep -= 10; // -10
	                  			}
	              		} else if (killerRep < 2500) { // <2500
	              			killerRep += 7; // +7
	              			if (killedRep <= 7) { // If you are less than or at 7.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 7) { // If they are more than 7 rep
	                  			killedRep -= 7; // -7
	                  			}
	              		} else if (killerRep < 5000) { // <5K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} else if (killerRep < 10000) { // <10K
	              			killerRep += 5; // +5
	              			if (killedRep <= 5) { // If you are less than or at 5.
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
	                  			if (killedRep > 5) { // If they are more than 5 rep
	                  			killedRep -= 5; // -5
	                  			}
	              		} 
	              	} else { // 10K+
	              		if (killerRep < 50) { // <50
	              			// Example: a killer at 40 against a victim at 12000 leaves the killer
	              			// at 140 and the victim at 11900.
	              			killerRep += 100; // +100 
	              			if (killedRep <= 100) { // If you are less than or at 100. (-100)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 100) { // If they are more than 100 rep
                  			killedRep -= 100; // -100
                  			}
	          	} else if (killerRep < 100) { // <100
	              			killerRep += 50; // +50 
	              			if (killedRep <= 50) { // If you are less than or at 50. (-50)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 50) { // If they are more than 50 rep
                  			killedRep -= 50; // -50
                  			}
	              		} else if (killerRep < 500) { // <500
	              			killerRep += 25; // +25 
	              			if (killedRep <= 25) { // If you are less than or at 25. (-25)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 25) { // If they are more than 25 rep
                  			killedRep -= 25; // -25
                  			}
	              		} else if (killerRep < 2500) { // <2500
	              			killerRep += 10; // +10 
	              			if (killedRep <= 10) { // If you are less than or at 10. (-10)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 10) { // If they are more than 10 rep
                  			killedRep -= 10; // -10
                  			}
	              		} else if (killerRep < 5000) { // <5K
	              			killerRep += 7; // +7 
	              			if (killedRep <= 7) { // If you are less than or at 7. (-7)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 7) { // If they are more than 7 rep
                  			killedRep -= 7; // -7
                  			}
	              		} else if (killerRep < 10000) { // <10K
	              			killerRep += 5; // +5 
	              			if (killedRep <= 5) { // If you are less than or at 5. (-5)
	                  			killedRep = 0; // Set killed rep to zero.
	                  			}
              			if (killedRep > 5) { // If they are more than 5 rep
                  			killedRep -= 5; // -5
                  			}
	              		}
	              	}
	              	// Setting the rep! Finally.
	              	plugin.getConfig().set("players." + lowerStringKiller + ".rep", killerRep);
            		plugin.getConfig().set("players." + lowerStringKilled + ".rep", killedRep);
	              	// One save persists deaths, kills and both rep values together.
	              	plugin.saveConfig(); 
		}
			// This step runs for every player death, including player kills, which already lost 1
			// influence above. After a player kill, a stored 10 ends at 8, and the victim gets both
			// messages.
			String stringKilled = killed.getName();
			String lowerStringKilled = stringKilled.toLowerCase();
			// Influence.
			plugin.getConfig();
			Integer influence = plugin.getConfig().getInt("players." + lowerStringKilled + ".influence");
			// Influence is left as it is, and no message is sent, when it is at or below the
			// minInfluence setting.
			if(influence <= plugin.getSettings().getInt("minInfluence")) {
				return;
			}
			influence = influence - 1;
			plugin.getConfig().set("players." + lowerStringKilled + ".influence", influence);
			plugin.saveConfig();
			// Sending them a message.
			killed.sendMessage(ChatColor.RED + "Your influence is now " + influence + "/10.");
	}
	}
}
