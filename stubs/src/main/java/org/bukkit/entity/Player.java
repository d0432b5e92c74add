package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for an online player. Every message sent to the player is printed, without its colour
 * codes, as "[NAME] message".
 */
public class Player extends Entity implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private final PlayerInventory inventory = new PlayerInventory();
	private String displayName;
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean flying;
	private boolean allowFlight;
	private Player killer;

	public Player(String name, Location location, PrintStream out) {
		super(location);
		this.name = name;
		this.out = out;
		displayName = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}

	public Player getPlayer() {
		return this;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** Set on this player, else true for an op, else whether a plugin.yml declares it default: true. */
	public boolean hasPermission(String node) {
		if (permissions.containsKey(node)) {
			return permissions.get(node);
		}
		return op || Bukkit.getPluginManager().getDefaultPermissions().contains(node);
	}

	public void setPermission(String node, boolean value) {
		permissions.put(node, value);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		this.flying = flying;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The player credited with this player's death, while the death is being handled. */
	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
