/*
 * Handles player chat for a clan plugin. Messages from players whose ClanWars.ChatChannel entry is
 * "clan" or "ally" are sent only to matching online players, and the original event is cancelled.
 * Other messages are blocked for players flagged as muted in the config. Otherwise the clan tag
 * from the config is attached, either by rewriting the display name or, when the Vault setting is
 * on and a chat provider exists, by editing the player's Vault prefix or suffix. getTag passes its
 * result back through the static fields hasTag and ClanTag, so those values are shared by every
 * listener instance and every call.
 */
package com.valralix;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {

	/**
	 * Starts as null; onPlayerChat only reads it after calling getTag, because unboxing a null
	 * Boolean would throw.
	 */
	public static Boolean hasTag = null;
	/**
	 * Holds the tag from the last getTag call that found one; it is not cleared when hasTag
	 * becomes false, so it must only be read after checking hasTag.
	 */
	public static String ClanTag = "";

	private ClanWars plugin;

	public ChatListener(ClanWars p) {
		plugin = p;
	}

	@EventHandler
	public void onPlayerChat(PlayerChatEvent event) {
		String Message = event.getMessage();
		Player player = event.getPlayer();
		String lowerPlayer = player.getName().toLowerCase();
		FileConfiguration config = plugin.getConfig();

		// A null or "global" channel, or any other unrecognised channel name, falls through to the
		// normal handling further down.
		if ((ClanWars.ChatChannel.get(player) != null)
				&& (!"global".equals(ClanWars.ChatChannel.get(player)))) {
			if ("clan".equals(ClanWars.ChatChannel.get(player))) {
				Player[] playersOnline = Bukkit.getOnlinePlayers();
				Set<Player> clanMembers = new HashSet<Player>();
				String sPlayer = player.getName();
				String playerClan = plugin.getConfig().getString(
						"players." + lowerPlayer + ".member");

				// Scans every online player and keeps those whose config member value equals the
				// sender's clan, so the sender receives his own message. Players with no member
				// entry are skipped by the null check before equals is called.
				for (int i = 0; i < playersOnline.length; i++) {
					Player tempPlayer = playersOnline[i];
					String lowerTempPlayer = tempPlayer.getName().toLowerCase();

					if (plugin.getConfig().getString(
							"players." + lowerTempPlayer + ".member") != null) {

						String tempClan = plugin.getConfig().getString(
								"players." + lowerTempPlayer + ".member");

						if (tempClan.equals(playerClan)) {
							clanMembers.add(tempPlayer);
						}
					}
				}

				// Example: Alex in clan Red types "hi", and each online Red member sees "[Red]
				// Alex: hi" in light purple.
				for (Player p : clanMembers) {
					p.sendMessage(ChatColor.LIGHT_PURPLE + "[" + playerClan
							+ "] " + sPlayer + ": " + Message);
				}
				// Cancelling stops the server from also broadcasting the message to everyone.
				event.setCancelled(true);
				return;
			} else if ("ally".equals(ClanWars.ChatChannel.get(player))) {
				Player[] playersOnline = Bukkit.getOnlinePlayers();
				Set<Player> clanMembers = new HashSet<Player>();
				String sPlayer = player.getName();
				String playerClan = plugin.getConfig().getString(
						"players." + lowerPlayer + ".member");
				// The allies list comes from clans.<clan>.allies; Bukkit returns an empty list
				// when the key is missing, so then only the sender's own clan matches.
				List<String> playerAllies = plugin.getConfig().getStringList(
						"clans." + playerClan + ".allies");

				for (int i = 0; i < playersOnline.length; i++) {
					Player tempPlayer = playersOnline[i];
					String lowerTempPlayer = tempPlayer.getName().toLowerCase();

					if (plugin.getConfig().getString(
							"players." + lowerTempPlayer + ".member") != null) {

						String tempClan = plugin.getConfig().getString(
								"players." + lowerTempPlayer + ".member");

						// Only the sender's allies list is consulted, so a clan receives the
						// message even if its own list does not name the sender's clan.
						if ((tempClan.equals(playerClan))
								|| (playerAllies.contains(tempClan))) {
							clanMembers.add(tempPlayer);
						}
					}
				}

				for (Player p : clanMembers) {
					// The leading "[A]" marks messages sent on the ally channel.
					p.sendMessage(ChatColor.LIGHT_PURPLE + "[A]" + " ["
							+ playerClan + "] " + sPlayer + ": " + Message);
				}
				event.setCancelled(true);
				return;
			}
		}
		// The Vault setting picks how the tag is shown: through the display name, or through the
		// Vault chat prefix and suffix when a Vault chat provider was found.
		boolean useVault = plugin.getSettings().getBoolean("Vault") && plugin.chat != null;

		// The mute check runs only for messages that reach this point; clan and ally channel
		// messages have already returned above.
		if (plugin.getConfig().getBoolean(
				"players." + lowerPlayer + ".mute")) {
			event.getPlayer().sendMessage("You are muted and can't speak");
			event.setCancelled(true);
			return;
		}

		if (!useVault) {
			// In display-name mode, a player without a clan tag returns here and keeps the current
			// display name.
			String clan = config.getString("players." + lowerPlayer + ".member");
			if (config.getString("clans." + clan + ".tag") == null)
				return;

			String clanTag = config.getString("clans." + clan + ".tag");

			// Example: tag RED for player Alex gives "[RED] Alex", with white brackets and a dark
			// gray tag.
			player.setDisplayName(ChatColor.WHITE + "[" + ChatColor.DARK_GRAY
					+ clanTag + ChatColor.WHITE + "] " + player.getName());
		}
		if (useVault) {
			String tagLocation = plugin.getSettings().getString("Location");
			// Fills hasTag and ClanTag for this player before they are read below.
			getTag(player);
			// Without a tag, the prefix and suffix are reset to the primary group's values, which
			// removes a tag set on an earlier message.
			if (!hasTag) {
				String group = plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String suffix = plugin.chat.getGroupSuffix(world, group);
				plugin.chat.setPlayerSuffix(player, suffix);
				String prefix = plugin.chat.getGroupPrefix(world, group);
				plugin.chat.setPlayerPrefix(player, prefix);
				return;
			}

			String Tag = ClanTag;
			// The Location setting chooses one of four placements, compared without regard to
			// case; any other value leaves the prefix and suffix unchanged.
			if (tagLocation.equalsIgnoreCase("beforePrefix")) {
				Tag = ChatColor.WHITE + "[" + ChatColor.DARK_GRAY + Tag
						+ ChatColor.WHITE + "] ";
				// With no primary group, the player's prefix becomes just the bracketed tag.
				if(plugin.chat.getPrimaryGroup(player) == null) {
					plugin.chat.setPlayerPrefix(player, Tag);
					return;
				}
				String group = plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String prefix = plugin.chat.getGroupPrefix(world, group);
				// When the primary group's prefix is empty, the first of the player's groups with
				// a non-empty prefix supplies it. If no group has one, the code falls through and
				// joins the tag to the empty prefix.
				if (prefix.equals("")) {
					for (String s : plugin.chat.getPlayerGroups(player)) {
						String nPrefix = plugin.chat.getGroupPrefix(world, s);
						if (!"".equals(nPrefix)) {
							prefix = Tag + " " + nPrefix;
							plugin.chat.setPlayerPrefix(player, prefix);
							String suffix = plugin.chat.getGroupSuffix(world,
									group);
							plugin.chat.setPlayerSuffix(player, suffix);
							return;
						}
					}
				}
				// The tag already ends in a space, so with tag RED and prefix "Admin" the result
				// is the bracketed tag, two spaces, then "Admin".
				prefix = Tag + " " + prefix;
				plugin.chat.setPlayerPrefix(player, prefix);
				String suffix = plugin.chat.getGroupSuffix(world, group);
				plugin.chat.setPlayerSuffix(player, suffix);
				return;
			} else if (tagLocation.equalsIgnoreCase("afterPrefix")) {
				// Mirrors beforePrefix, but places the tag after the group prefix instead of
				// before it.
				Tag = ChatColor.WHITE + "[" + ChatColor.DARK_GRAY + Tag
						+ ChatColor.WHITE + "] ";
				if(plugin.chat.getPrimaryGroup(player) == null) {
					plugin.chat.setPlayerPrefix(player, Tag);
					return;
				}
				String group = plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String prefix = plugin.chat.getGroupPrefix(world, group);
				if (prefix.equals("")) {
					for (String s : plugin.chat.getPlayerGroups(player)) {
						String nPrefix = plugin.chat.getGroupPrefix(world, s);
						if (!"".equals(nPrefix)) {
							prefix = nPrefix + " " + Tag;
							plugin.chat.setPlayerPrefix(player, prefix);
							String suffix = plugin.chat.getGroupSuffix(world,
									group);
							plugin.chat.setPlayerSuffix(player, suffix);
							return;
						}
					}
				}
				prefix = prefix + " " + Tag;
				plugin.chat.setPlayerPrefix(player, prefix);
				String suffix = plugin.chat.getGroupSuffix(world, group);
				plugin.chat.setPlayerSuffix(player, suffix);
				return;
			} else if (tagLocation.equalsIgnoreCase("afterSuffix")) {
				// The suffix placements mirror the prefix ones on the suffix, while the prefix is
				// reset to the primary group's value.
				Tag = ChatColor.WHITE + "[" + ChatColor.DARK_GRAY + Tag
						+ ChatColor.WHITE + "] ";
				if(plugin.chat.getPrimaryGroup(player) == null) {
					plugin.chat.setPlayerSuffix(player, Tag);
					return;
				}
				String group = plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String suffix = plugin.chat.getGroupSuffix(world, group);
				if (suffix.equals("")) {
					for (String s : plugin.chat.getPlayerGroups(player)) {
						String nSuffix = plugin.chat.getGroupSuffix(world, s);
						if (!"".equals(nSuffix)) {
							suffix = nSuffix + " " + Tag;
							plugin.chat.setPlayerSuffix(player, suffix);
							String prefix = plugin.chat.getGroupPrefix(world,
									group);
							plugin.chat.setPlayerPrefix(player, prefix);
							return;
						}
					}
				}
				suffix = suffix + " " + Tag;
				plugin.chat.setPlayerSuffix(player, suffix);
				String prefix = plugin.chat.getGroupPrefix(world, group);
				plugin.chat.setPlayerPrefix(player, prefix);
				return;
			} else if (tagLocation.equalsIgnoreCase("beforeSuffix")) {
				Tag = ChatColor.WHITE + "[" + ChatColor.DARK_GRAY + Tag
						+ ChatColor.WHITE + "] ";
				if(plugin.chat.getPrimaryGroup(player) == null) {
					plugin.chat.setPlayerSuffix(player, Tag);
					return;
				}
				String group = plugin.chat.getPrimaryGroup(player);
				World world = player.getLocation().getWorld();
				String suffix = plugin.chat.getGroupSuffix(world, group);
				if (suffix.equals("")) {
					for (String s : plugin.chat.getPlayerGroups(player)) {
						String nSuffix = plugin.chat.getGroupSuffix(world, s);
						if (!"".equals(nSuffix)) {
							suffix = Tag + " " + nSuffix;
							plugin.chat.setPlayerSuffix(player, suffix);
							String prefix = plugin.chat.getGroupPrefix(world,
									group);
							plugin.chat.setPlayerPrefix(player, prefix);
							return;
						}
					}
				}
				suffix = Tag + " " + suffix;
				plugin.chat.setPlayerSuffix(player, suffix);
				String prefix = plugin.chat.getGroupPrefix(world, group);
				plugin.chat.setPlayerPrefix(player, prefix);
				return;
			}
		}
	}

	/**
	 * Sets hasTag to whether the config gives the player a clan that has a tag, and stores that
	 * tag in ClanTag when it does. It returns nothing, so callers read the static fields
	 * afterwards.
	 */
	public void getTag(Player player) {
		// Names are lowercased to match the config keys, as in onPlayerChat.
		String lowerPlayer = player.getName().toLowerCase();
		FileConfiguration config = plugin.getConfig();
		if (config.getString("players." + lowerPlayer + ".member") == null) {
			hasTag = false;
			return;
		}

		String clan = config.getString("players." + lowerPlayer + ".member");
		String clanTag = config.getString("clans." + clan + ".tag");
		if (clanTag == null) {
			hasTag = false;
			return;
		}

		hasTag = true;
		ClanTag = clanTag;
	}
}
