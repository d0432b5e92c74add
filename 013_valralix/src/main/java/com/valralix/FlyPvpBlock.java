/*
 * Keeps players from fighting with creative mode or flight and freezes players on command.
 * Player-on-player hits, direct or by an arrow or snowball from a player, go through makeFair,
 * which drops creative and flight, flags the player in falling so the next fall damage is
 * cancelled, and stamps lastPvp. onPlayerCommand reads lastPvp to block certain commands for ten
 * seconds after a hit. The freeze command toggles the static frozen map, which onMove, onInteract
 * and onCommand check, and pvpbypass toggles bypass, which makeFair checks to skip a player.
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
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class FlyPvpBlock extends JavaPlugin implements Listener {
	/**
	 * Milliseconds of each player's latest recorded hit, written by makeFair and read by
	 * onPlayerCommand.
	 */
	private Map<Player, Long> lastPvp = new HashMap<Player, Long>();
	/**
	 * Set when makeFair removes creative or flight, and cleared by the first fall damage that
	 * follows.
	 */
	private Map<Player, Boolean> falling = new HashMap<Player, Boolean>();
	/**
	 * An absent or false entry means makeFair applies to the player; /pvpbypass toggles it.
	 */
	private Map<Player, Boolean> bypass = new HashMap<Player, Boolean>();
	/**
	 * Public and static; a true entry blocks movement, interaction and this plugin's commands.
	 */
	public static Map<Player, Boolean> frozen = new HashMap<Player, Boolean>();
	public void onEnable() {
		// registers events
		getServer().getPluginManager().registerEvents(this, this);
	}
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		Long now = System.currentTimeMillis();
		// Players with no recorded hit are never restricted.
		if (lastPvp.get(player) == null) {
			return;
		}
		Long lastHit = lastPvp.get(player);
		// The window includes its end: a hit at 1000 ms blocks a command at 11000 ms, since 10000
		// <= 10000, but not one at 11001 ms.
		if (now - lastHit <= 10 * 1000) {
			// Substring checks anywhere in the raw message, so "/tpa" also matches "/tp".
			if (event.getMessage().contains("/fly")|| event.getMessage().contains("f ") || event.getMessage().contains("/heal") || event.getMessage().contains("/spawn") || event.getMessage().contains("/tp") || event.getMessage().contains("/warp")) {
				event.setCancelled(true);
				player.sendMessage(ChatColor.RED + "You can not use this command whilst pvping!");
			}
		}
	}
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// An existing entry is left untouched, so joining does not clear a freeze.
		if (frozen.get(player) == null) {
			frozen.put(player, false);
		}
	}
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		// Send the player back if frozen.
		Player player = event.getPlayer();
		if (Boolean.TRUE.equals(frozen.get(player))) {
			// The player is put back at the position the move started from.
			Location loc = event.getFrom();
			loc.setPitch(event.getFrom().getPitch());
			loc.setYaw(event.getFrom().getYaw());
			event.getPlayer().teleport(loc);
			player.sendMessage(ChatColor.RED
					+ "You are not allowed to move while frozen.");
			return;
		}
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// When the sender's frozen they can't run command.
		String senderName = sender.getName();
		// A console sender resolves to null, and HashMap.get(null) returns null, so it is never
		// treated as frozen.
		Player senderPlayer = Bukkit.getPlayerExact(senderName);
		// Checked before any command name, so a frozen player cannot run /freeze or /pvpbypass
		// either.
		if (Boolean.TRUE.equals(frozen.get(senderPlayer))) {
			sender.sendMessage(ChatColor.RED
					+ "You are not allowed to use commands while frozen.");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("freeze")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD
						+ "Please use /freeze [Player]");
				return true;
			}
			String sPlayer = args[0]; // With this you can check players name.
			// The name is checked with an exact match before the player is looked up.
			if (Bukkit.getPlayerExact(sPlayer) == null) {
				sender.sendMessage(ChatColor.RED + "Player is not online.");
				return true;
			}
			Player player = Bukkit.getPlayer(sPlayer); // With this you can
														// declare a player.
			if (!Boolean.TRUE.equals(frozen.get(player))) {
				sender.sendMessage(ChatColor.AQUA + "Player is now frozen.");
				player.sendMessage(ChatColor.RED + "You are now frozen!");
				frozen.put(player, true);
				return true;
			}
			// Reached only when the entry is true, so this branch unfreezes.
			if (frozen.get(player) == true) {
				sender.sendMessage(ChatColor.AQUA + "Player is now unfrozen.");
				player.sendMessage(ChatColor.AQUA + "You have been unfrozen.");
				frozen.put(player, false);
				return true;
			}
		}
		if (cmd.getName().equalsIgnoreCase("pvpbypass")) {
			String sPlayer = sender.getName();
			Player player = Bukkit.getPlayerExact(sPlayer);
			if (player == null) {
				sender.sendMessage(ChatColor.RED + "You must be a player to do this.");
				return true;
			}
			// No entry yet means bypass is off, so the first use turns it on.
			if (bypass.get(player) == null) {
				bypass.put(player, true);
				player.sendMessage(ChatColor.AQUA
						+ "You are now bypassing FairPvp.");
				return true;
			} else {
				Boolean bypassing = bypass.get(player);
				if (bypassing == false) {
					bypass.put(player, true);
					player.sendMessage(ChatColor.AQUA
							+ "You are now bypassing FairPvp.");
					return true;
				} else if (bypassing == true) {
					bypass.put(player, false);
					player.sendMessage(ChatColor.AQUA
							+ "You have stopped bypassing FairPvp.");
					return true;
				}
			}
		}
		// Returning false makes Bukkit show the command's usage message.
		return false;
	}
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		EntityDamageEvent.DamageCause cause = event.getCause();
		// Only fall damage consumes the flag; other damage leaves it set.
		if (cause == EntityDamageEvent.DamageCause.FALL) {
			if (event.getEntity() instanceof Player) {
				Player player = (Player) event.getEntity();
				if (falling.get(player) == null) {
					return;
				}
				// Removing the flag forgives just one fall per makeFair change.
				falling.remove(player);
				event.setCancelled(true);
			}
		}
	}
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		// Direct melee between two players restricts both sides.
		if (event.getDamager() instanceof Player
				&& event.getEntity() instanceof Player) {
			Player damager = (Player) event.getDamager();
			Player damagee = (Player) event.getEntity();
			makeFair(damagee, damager);
			return;
		} else if ((event.getDamager() instanceof Arrow || event.getDamager() instanceof Snowball)
				&& event.getEntity() instanceof Player) {
			// For arrows and snowballs the shooter counts as the damager when it is a player.
			Entity arrow = event.getDamager();
			if (((Projectile) arrow).getShooter() instanceof Player) {
				Player damager = (Player) ((Projectile) arrow).getShooter();
				Player damagee = (Player) event.getEntity();
				makeFair(damagee, damager);
				return;
			} else {
				// A non-player shooter leaves only the struck player to be restricted.
				Player player = (Player) event.getEntity();
				makeFair(player);
			}
		} else {
			return;
		}
	}
	/**
	 * LOWEST priority runs this handler before others, so later handlers see the event already
	 * cancelled.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (!Boolean.TRUE.equals(frozen.get(player))) {
			return;
		}
		if (frozen.get(player) == true) {
			event.setCancelled(true);
			player.sendMessage(ChatColor.RED
					+ "You are not allowed to move while frozen.");
			return;
		}
	}
	/**
	 * Each side is handled separately with its own bypass check, and both get the same hitTime.
	 */
	public void makeFair(Player damagee, Player damager) {
		// record damagee data
		Long hitTime = System.currentTimeMillis();
		if (bypass.get(damagee) == null || bypass.get(damagee) == false) {
			if (damagee.getGameMode() == GameMode.CREATIVE) { // cancel damagee
																// creative
				damagee.setGameMode(GameMode.SURVIVAL);
				damagee.sendMessage(ChatColor.RED
						+ "You may not pvp while in creative!");
				// Losing creative in mid-air would cause fall damage, so the next fall is flagged
				// to be cancelled.
				falling.put(damagee, true);
			}
			if (damagee.isFlying() == true) { // disable damagee flying
				damagee.sendMessage(ChatColor.RED
						+ "You are not allowed to fly while pvping");
				damagee.setFlying(false);
				// Allow-flight is also removed so the player cannot take off again right away.
				damagee.setAllowFlight(false);
				falling.put(damagee, true);
			}
			// record last time pvp was used
			lastPvp.put(damagee, hitTime);
		}
		// repeat for damager
		// look for creative mode
		if (bypass.get(damager) == null || bypass.get(damager) == false) {
			if (damager.getGameMode() == GameMode.CREATIVE) {
				damager.setGameMode(GameMode.SURVIVAL);
				damager.sendMessage(ChatColor.RED
						+ "You may not pvp while in creative!");
				falling.put(damager, true);
			}
			// look for flying
			if (damager.isFlying() == true) {
				damager.sendMessage(ChatColor.RED
						+ "You are not allowed to fly while pvping");
				damager.setFlying(false);
				damager.setAllowFlight(false);
				falling.put(damager, true);
			}
			// record last time pvp was used
			lastPvp.put(damager, hitTime);
		}
	}
	/**
	 * Same steps as the two-player version for one player, used when the shooter was not a player.
	 */
	public void makeFair(Player player) {
		// record damagee data
		Long hitTime = System.currentTimeMillis();
		if (bypass.get(player) == null || bypass.get(player) == false) {
			if (player.getGameMode() == GameMode.CREATIVE) { // cancel damagee
																// creative
				player.setGameMode(GameMode.SURVIVAL);
				player.sendMessage(ChatColor.RED
						+ "You may not pvp while in creative!");
				falling.put(player, true);
			}
			if (player.isFlying() == true) { // disable damagee flying
				player.sendMessage(ChatColor.RED
						+ "You are not allowed to fly while pvping");
				player.setFlying(false);
				player.setAllowFlight(false);
				falling.put(player, true);
			}
			// record last time pvp was used
			lastPvp.put(player, hitTime);
		}
	}
}
