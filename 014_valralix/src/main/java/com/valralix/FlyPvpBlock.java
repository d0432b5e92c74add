/*
 * Enforces combat rules and a freeze toggle on a Bukkit server. When a player hits another player,
 * or is hit by an arrow, each side without bypass is grounded, moved out of creative into
 * survival, and stamped with the hit time in lastPvp. The command filter then cancels matching
 * commands for ten seconds after that stamp. The freeze flag in frozen makes the move, interact
 * and command paths reject a frozen player, and the bypass flag exempts a player from the combat
 * handling. All three maps are keyed by the Player object, and the shown code never removes
 * entries.
 */
package com.valralix;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class FlyPvpBlock extends JavaPlugin implements Listener {
	/**
	 * Time in milliseconds of each player's latest PvP hit, given or taken. Only the damage
	 * handler writes it, and the command filter reads it; a player with no entry has never been
	 * stamped.
	 */
	private Map<Player, Long> lastPvp = new HashMap<Player, Long>();
	/**
	 * Null and false both mean the combat rules apply; /pvpbypass toggles the value.
	 */
	private Map<Player, Boolean> bypass = new HashMap<Player, Boolean>();
	/**
	 * Static, so it can be reached without the plugin instance; null and false both count as not
	 * frozen.
	 */
	public static Map<Player, Boolean> frozen = new HashMap<Player, Boolean>();
	
	public void onEnable() {
		// Without this registration none of the handlers below receive events.
		this.getServer().getPluginManager().registerEvents(this, this);
	}
	
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event){
		Player player = event.getPlayer();
		Long now = System.currentTimeMillis();
		// A player who has never been in PvP skips the filter entirely.
		if(lastPvp.get(player) == null)
			return;
		Long lastHit = lastPvp.get(player);
		// Commands are blocked for 10 seconds after the last PvP hit
		if(now - lastHit <= 10000){
			// These are plain substring tests anywhere in the message, so "/tpa" or "/flyspeed"
			// also match, as does any text containing "f" followed by a space.
			if(event.getMessage().contains("/fly") || event.getMessage().contains("f ") || event.getMessage().contains("/heal") || event.getMessage().contains("/spawn") || event.getMessage().contains("/tp") || event.getMessage().contains("/warp")){
				event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "You can not use this command whilst pvping!");
			}
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		// Adds false only when there is no entry, so an existing true is kept.
		if(frozen.get(player) == null)
			frozen.put(player, false);
			
	}
	
	
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
	    Player player = event.getPlayer();
	    // The null-safe equals lets unknown players return early.
	    if (!Boolean.TRUE.equals(frozen.get(player)))
	      return;
	    if (frozen.get(player)) {
	      // Teleporting back to the from location undoes the step, including any head turn.
	      Location loc = event.getFrom();
	      loc.setPitch(event.getFrom().getPitch());
	      loc.setYaw(event.getFrom().getYaw());
	      event.getPlayer().teleport(loc);
	      player.sendMessage(ChatColor.RED + "You are not allowed to move while frozen.");
	      return;
	    } 
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		String senderName = sender.getName();
		// For the console no online player matches, so this is null; HashMap accepts a null key
		// and returns null, so the console passes the frozen check.
		Player senderPlayer = Bukkit.getPlayerExact(senderName);
	    if (Boolean.TRUE.equals(frozen.get(senderPlayer))){
	        sender.sendMessage(ChatColor.RED + "You are not allowed to use commands while frozen.");
	        return true;
	    }
		if(cmd.getName().equalsIgnoreCase("freeze")){
			if(args.length != 0){
				String sPlayer = args[0];
				if(Bukkit.getPlayerExact(sPlayer) ==  null){
					sender.sendMessage(ChatColor.RED + "Player is not online.");
					return true;
				}
				Player player =  Bukkit.getPlayer(sPlayer);
				// Both a missing entry and false lead to freezing; only true leads to unfreezing.
				if(!Boolean.TRUE.equals(frozen.get(player))) {
			          sender.sendMessage(ChatColor.AQUA + "Player is now frozen.");
			          player.sendMessage(ChatColor.RED + "You are now frozen!");
			          frozen.put(player, true);
				return true;
				}
				else if(frozen.get(player)){
					sender.sendMessage(ChatColor.AQUA + "Player is now unfrozen.");
					player.sendMessage(ChatColor.AQUA + "You have been unfrozen.");
					frozen.put(player, false);
					return true;
				}
			}else{
				sender.sendMessage(ChatColor.GOLD + "Please use /freeze [Player]");
				return true;
			}
		}
		if (cmd.getName().equalsIgnoreCase("pvpbypass")){
			String sPlayer = sender.getName();
			Player player = Bukkit.getPlayerExact(sPlayer);
			if(player == null){
				sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
				return true;
			}
			// The first use sets true, and each later use flips the stored value.
			if(bypass.get(player) == null){
				bypass.put(player, true);
				player.sendMessage(ChatColor.AQUA + "You are now bypassing FairPvp.");
				return true;
			}
			Boolean bypassing = bypass.get(player);
			if(!bypassing){
				bypass.put(player, true);
				player.sendMessage(ChatColor.AQUA + "You are now bypassing FairPvp.");
				return true;
			}
			if(bypassing){
				bypass.put(player, false);
				player.sendMessage(ChatColor.AQUA + "You have stopped bypassing FairPvp.");
				return true;
			}
			}
		// Returning false makes Bukkit show the command's usage message.
		return false;
	}
	
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event){
		if(event.getDamager() instanceof Player && event.getEntity() instanceof Player){
			Player damager = (Player) event.getDamager();
			Long hitTime = System.currentTimeMillis();
			Player damagee = (Player) event.getEntity();
			// The rules apply unless the damager's flag is exactly true.
			if(bypass.get(damager) == null || bypass.get(damager) != true){
				if(damager.isFlying()){
					damager.sendMessage(ChatColor.RED + "You are not allowed to fly while pvping");
					damager.setFlying(false);
					// Allow-flight is cleared as well, so the player cannot simply start flying
					// again.
					damager.setAllowFlight(false);
				}
				if(damager.getGameMode() == GameMode.CREATIVE) {
					damager.setGameMode(GameMode.SURVIVAL);
					damager.sendMessage(ChatColor.RED + "You may not pvp while in creative!");
				}
				// This stamp starts the ten-second command block: for a hit at 1000 ms, a command
				// at 11000 ms is blocked and one at 11001 ms passes.
				lastPvp.put(damager, hitTime);
			}
			if(bypass.get(damagee) == null || bypass.get(damagee) != true){
			Boolean damageeBypassing = bypass.get(damagee);
			if(damageeBypassing == null || !damageeBypassing){
				if(damagee.getGameMode() == GameMode.CREATIVE) {
					damagee.setGameMode(GameMode.SURVIVAL);
					damagee.sendMessage(ChatColor.RED + "You may not pvp while in creative!");
				}
				if(damagee.isFlying()){
					damagee.sendMessage(ChatColor.RED + "You are not allowed to fly while pvping");
					damagee.setFlying(false);
					damagee.setAllowFlight(false);
				}
				lastPvp.put(damagee, hitTime);
			}
			}
		}
		// The damagee part runs whatever shot the arrow, so a player hit by a mob's arrow is also
		// grounded and stamped.
		if(event.getDamager() instanceof Arrow && event.getEntity() instanceof Player){
			Entity arrow = event.getDamager(); 
			LivingEntity shooter = ((Arrow) arrow).getShooter();
			Long hitTime = System.currentTimeMillis();
			if(shooter instanceof Player){
				Player damager = (Player)((Arrow) arrow).getShooter();
			// Only a shooter that is a player is handled as a damager here.
			if(bypass.get(damager) == null || bypass.get(damager) != true){
				if(damager.getGameMode() == GameMode.CREATIVE) {
					damager.setGameMode(GameMode.SURVIVAL);
					damager.sendMessage(ChatColor.RED + "You may not pvp while in creative!");
				}
				if(damager.isFlying()){
					damager.sendMessage(ChatColor.RED + "You are not allowed to fly while pvping");
					damager.setFlying(false);
					damager.setAllowFlight(false);
				}
				lastPvp.put(damager, hitTime);
			}
			}
			Player damagee = (Player) event.getEntity();
			if(bypass.get(damagee) == null || bypass.get(damagee) != true){
				if(damagee.getGameMode() == GameMode.CREATIVE) {
					damagee.setGameMode(GameMode.SURVIVAL);
					damagee.sendMessage(ChatColor.RED + "You may not pvp while in creative!");
				}
				if(damagee.isFlying()){
					damagee.sendMessage(ChatColor.RED + "You are not allowed to fly while pvping");
					damagee.setFlying(false);
					damagee.setAllowFlight(false);
				}
				lastPvp.put(damagee, hitTime);
			}
		}
	}
	  /**
	   * LOWEST priority runs first, so later handlers already see the event cancelled.
	   */
	  @EventHandler(priority=EventPriority.LOWEST)
	  public void onInteract(PlayerInteractEvent event)
	  {
	    Player player = event.getPlayer();
	    if (!Boolean.TRUE.equals(frozen.get(player)))
	      return;
	    if (frozen.get(player)) {
	      // Cancelling stops clicks and item use while frozen.
	      event.setCancelled(true);
	      player.sendMessage(ChatColor.RED + "You are not allowed to move while frozen.");
	      return;
	    } 
	  }
	
}
