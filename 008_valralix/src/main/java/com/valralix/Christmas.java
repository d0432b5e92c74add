/*
 * A Bukkit plugin that greets each joining player with a Christmas countdown or a numbered day of
 * Christmas, and can hand out configured items once per day. onEnable writes the default config
 * and registers the class as its own join listener. Each join refreshes now and schedules a
 * delayed task on the main thread. That task first checks LastLog for today's day number, then
 * picks the December or January branch through isDecember and isJanuary. When giveItems is on, it
 * gives the items from the matching config list and records the day in LastLog.
 */
package com.valralix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Christmas extends JavaPlugin implements Listener{

	/**
	 * Set again at each join, so the date checks of the join's greeting use the day of that join.
	 */
	public Date now = new Date();
	/**
	 * "dd" always yields two digits, for example "05", which Integer.parseInt turns into 5 for the
	 * day arithmetic below.
	 */
	public SimpleDateFormat day = new SimpleDateFormat("dd");
	public SimpleDateFormat month = new SimpleDateFormat("MM");
	public Player player = null;
	
	public static List<String> Items = new ArrayList<String>();
	// Player name -> day of Christmas on which that player last received items
	public static Map<String, String> LastLog = new HashMap<String, String>();

	public void onEnable() {
		// Copies the bundled config to disk if none exists yet, so that getConfig() has giveItems
		// and the Day lists to read.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		this.player = event.getPlayer();
		now = new Date();
		// The anonymous Runnable needs effectively final locals, and the field is overwritten by
		// the next join, so the task keeps its own copy.
		final Player player = this.player;
		final String playerName = player.getName();
		// Runs on the main thread, 10 ticks after the join.
		getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				// Skip players who were already served today
				if (LastLog.containsKey(playerName)){
				// The day number is recomputed with the same offsets the greeting uses, so it can
				// match the stored value, for example December 27 gives "3".
				String Day = day.format(now);
				Integer fDay = Integer.parseInt(Day);
				if(isDecember()){
					String dayOfC = "" + (fDay - 24);
					if (LastLog.get(playerName).equals(dayOfC)){
						return;
					}
				}
				if(isJanuary()){
					String dayOfC = "" + (fDay + 7);
					if (LastLog.get(playerName).equals(dayOfC)){
						return;
					}
				}
			}
				if(isDecember()){
					String Day = day.format(now);
					Integer fDay = Integer.parseInt(Day);
					if (fDay < 25){
						// For example, December 20 gives 25 - 20 = 5 and sends "5 days till
						// christmas!". No items are given and nothing is recorded.
						Integer daysLeft = 25 - fDay;
						String daysL = "" + daysLeft;
						player.sendMessage(ChatColor.AQUA + daysL+ " days till christmas!");
						return;
					}
					// December 25 is the first day of Christmas
					String dayOfC = "" + (fDay - 24);
					if (dayOfC.equals("1")){
						player.sendMessage(ChatColor.GREEN + "It's the first day of Christmas!");
					}
					if (dayOfC.equals("2")){
						player.sendMessage(ChatColor.GREEN + "It's the second day of Christmas!");
					}
					if (dayOfC.equals("3")){
						player.sendMessage(ChatColor.GREEN + "It's the third day of Christmas!");
					}
					if (dayOfC.equals("4")){
						player.sendMessage(ChatColor.GREEN + "It's the fourth day of Christmas!");
					}
					if (dayOfC.equals("5")){
						player.sendMessage(ChatColor.GREEN + "It's the fifth day of Christmas!");
					}
					if (dayOfC.equals("6")){
						player.sendMessage(ChatColor.GREEN + "It's the sixth day of Christmas!");
					}
					if (dayOfC.equals("7")){
						player.sendMessage(ChatColor.GREEN + "It's the seventh day of Christmas!");
					}
					// With giveItems false only the greeting is sent and LastLog is not updated,
					// so the greeting repeats on every join that day.
					if(getConfig().getBoolean("giveItems") == false){
						return;
					}
				// Each entry of the list "Day<n>" is parsed as a numeric material id and adds one
				// item. A non-numeric entry makes parseInt throw and ends the loop.
				Items = getConfig().getStringList("Day" + dayOfC);
				for (String s : Items){
					Integer item = Integer.parseInt(s);
					Material Item = Material.getMaterial(item);
					PlayerInventory inventory = player.getInventory();
					inventory.addItem(new ItemStack(Item));
				}
				// Recording the day number lets the check at the top of run skip later joins on
				// the same day.
				Christmas.LastLog.put(playerName, dayOfC);
				}
				if(isJanuary()){
					String Day = day.format(now);
					Integer fDay = Integer.parseInt(Day);
					// Only January 1 to 5 count, as days 8 to 12. Later January days, and months
					// other than December and January, send nothing.
					if (fDay <= 5){
					// January 1 is the eighth day of Christmas
					String dayOfC = "" + (fDay + 7);
					if (dayOfC.equals("8")){
						player.sendMessage(ChatColor.GREEN + "It's the eigth day of Christmas!");
					}
					if (dayOfC.equals("9")){
						player.sendMessage(ChatColor.GREEN + "It's the nineth day of Christmas!");
					}
					if (dayOfC.equals("10")){
						player.sendMessage(ChatColor.GREEN + "It's the tenth day of Christmas!");
					}
					if (dayOfC.equals("11")){
						player.sendMessage(ChatColor.GREEN + "It's the eleventh day of Christmas!");
					}
					if (dayOfC.equals("12")){
						player.sendMessage(ChatColor.GREEN + "It's the twelfth day of Christmas!");
					}
					if(getConfig().getBoolean("giveItems") == false){
						return;
					}
					Items = getConfig().getStringList("Day" + dayOfC);
					for (String s : Items){
						Integer item = Integer.parseInt(s);
						Material Item = Material.getMaterial(item);
						PlayerInventory inventory = player.getInventory();
						inventory.addItem(new ItemStack(Item));
					}
					Christmas.LastLog.put(playerName, dayOfC);
					return;
					}
				}
			}
		}, 10L);
	}

	public Boolean isDecember(){
		// "MM" gives a zero-padded month of the join-time date, so December is "12" and January is
		// "01".
		if (month.format(now).equals("12")){
			return true;
		}else{
			return false;
		}
	}
	public Boolean isJanuary(){
		if (month.format(now).equals("01")){
			return true;
		}else{
			return false;
		}
	}
}
