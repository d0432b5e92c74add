/*
 * Keeps clan membership for a Bukkit server in the plugin's config, using two linked trees:
 * "clans.<name>" holds a members list and a leader, and "players.<name>" holds the clan the player
 * is in plus one pending invite. The single command handler picks a subcommand from the first
 * argument, checks it against both trees, updates them together so they stay in step, and saves
 * the file after each change. Enabling loads the config and writes the default file if none
 * exists, and disabling writes the in-memory state back.
 */
package com.valralix;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ClanWars extends JavaPlugin {

  @Override
  public void onEnable() {

      // The first getConfig call loads config.yml into memory; saveDefaultConfig copies the
      // bundled default only when no file exists in the data folder yet.
      getConfig();
      this.saveDefaultConfig();
  
  }
  
  @Override
  public void onDisable() {
      // Persists anything changed in memory since the last explicit save.
      this.saveConfig();
}
  
  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
      // Only "clan" is handled here; the false returned at the end makes Bukkit show the usage
      // text from plugin.yml.
      if (cmd.getName().equalsIgnoreCase("clan")) {

          // Senders that are not players are turned away, because every subcommand keys its data
          // by the sender's player name.
          if (!(sender instanceof Player)) {
              sender.sendMessage("You must be a player to do this.");
              return true;
          }
          // Player names, not UUIDs, are the keys under players, so a lookup needs the exact
          // spelling used when the entry was written.
          String player = ((Player) sender).getName();
          if (args.length == 0) {
              sender.sendMessage("Please use /Clan help");
              return true;
          }

          //     Check Player or See who they are
          if(args[0].equalsIgnoreCase("player")) {
              if (args.length == 1) {
                  sender.sendMessage("/Clan player [player]");
                  return true;
              } else {
                  // An unknown player has no entry, so getString yields null and the message reads
                  // "null"; a player who left shows "none".
                  sender.sendMessage("Player is a member of " + this.getConfig().getString("players."+ args[1] + ".member"));
                  return true;
              }
          }
          
          
//          Clan Create, Creates A Clan
          if (args[0].equalsIgnoreCase("create")) {
              if (args.length == 1) {
                  sender.sendMessage("/Clan create [clanname]");
                  return true;
              } else if (args.length == 2) {
                  // The path separator ('.' by default) would split a name into nested sections,
                  // so "a.b" would land under clans.a.b; rejecting it keeps each clan as one key.
                  if (args[1].isEmpty() || args[1].indexOf(this.getConfig().options().pathSeparator()) >= 0) {
                      sender.sendMessage("That is not a valid clan name.");
                      return true;
                  }
                  if (this.getConfig().contains("clans." + args[1])) {
                      sender.sendMessage(args[1] + " already exists.");
                      return true;
                  }
                  // A missing entry (never joined) and "none" (left or kicked) both count as free
                  // to create a clan.
                  String oldclan = this.getConfig().getString("players." + player + ".member");
                  if (oldclan != null && !oldclan.equals("none")) {
                      sender.sendMessage("Please leave your old clan first.");
                      return true;
                  }
                  // The creator becomes the only member and the leader, and the player entry
                  // points back at the new clan so both trees agree.
                  final String[] clanmembers = {player};
                  this.getConfig().set("clans."+args[1] + ".members", Arrays.asList(clanmembers));
                  this.getConfig().set("clans."+args[1] + ".leader", player);
                  this.getConfig().set("players."+ player + ".member", args[1]);
                  this.saveConfig();
                  sender.sendMessage(args[1] + " has successfully been created.");

                  return true;
              }
          }

          if (args[0].equalsIgnoreCase("leave")) {
              // The stored clan name read next decides which members list gets edited.
              if(this.getConfig().get("players." + player + ".member") == null) {
                  sender.sendMessage("You are not in a clan");
                  return true;
              } else {
                  String leaveclan = this.getConfig().getString("players." + player + ".member");
                  // The list is read, changed and written back to the same path, since set
                  // replaces the stored value.
                  List<String> memberlist = this.getConfig().getStringList("clans."+leaveclan+ ".members");
                  memberlist.remove(player);
                  this.getConfig().set("clans."+leaveclan + ".members", memberlist);
                  // "none" is stored instead of removing the key; create and accept both read
                  // "none" as not in a clan.
                  this.getConfig().set("players." + player + ".member","none");
                  this.saveConfig();
                  sender.sendMessage("You have left your clan");
                  return true;
              }
          }

          if (args[0].equalsIgnoreCase("kick")) {
              if (args.length == 1) {
                  sender.sendMessage("/Clan kick [player]");
                  return true;
              }else if(args.length == 2) {
                  // The names are compared ignoring case, so a leader cannot kick themselves by
                  // typing their name in different case.
                  if (args[1].equalsIgnoreCase(player)) {
                      sender.sendMessage("Why are you trying to kick yourself?");
                      return true;
                  } else {
                      String kickclan = this.getConfig().getString("players." + player + ".member");
                      // The sender counts as leader only if their name matches, ignoring case, the
                      // leader stored for the clan they belong to.
                      if (player.equalsIgnoreCase(this.getConfig().getString("clans."+kickclan+".leader"))) {
                          // The target must be in the sender's clan; their player entry is then
                          // set to "none", just as leave does.
                          if (kickclan.equalsIgnoreCase(this.getConfig().getString("players."+ args[1] + ".member"))) {
                              List<String> memberlist = this.getConfig().getStringList("clans."+kickclan+ ".members");
                              memberlist.remove(args[1]);
                              this.getConfig().set("clans."+kickclan + ".members", memberlist);
                              this.getConfig().set("players." + args[1] + ".member","none");
                              this.saveConfig();
                              sender.sendMessage("You have kicked " + args[1] + " from your clan.");
                              return true;
                          }
                      }else {
                          sender.sendMessage("You are not the leader of a clan!");
                          return true;
                      }
                  }

              }
          }

          if(args[0].equalsIgnoreCase("invite")) {
              if (args.length == 1) {
                  sender.sendMessage("/Clan invite [player]");
                  return true;
              }
              else if(args.length == 2) {
                  String inviteclan = this.getConfig().getString("players."+player+".member");
                  if(player.equalsIgnoreCase(this.getConfig().getString("clans."+inviteclan+".leader"))) {
                      // Each player holds only one pending invite, so a second invite overwrites
                      // the first. The invite is stored whether or not the target is online.
                      this.getConfig().set("players."+args[1]+".invites", inviteclan);
                      // getPlayer only finds players who are online right now.
                      Player target = sender.getServer().getPlayer(args[1]);
                      // The invited player may be offline
                      if (target != null) {
                          target.sendMessage("You have been invited to " + inviteclan);
                      }
                      this.saveConfig();
                      return true;
                  }
              }
              else {
                  // This branch runs only when three or more arguments are given.
                  sender.sendMessage("You must be a leader to recruit!");
                  return true;
              }
          }

          if(args[0].equalsIgnoreCase("accept")) {
              if (args.length == 1) {
                  // With no argument, the command shows the clan named in the pending invite.
                  sender.sendMessage("You have an invite from " + this.getConfig().getString("players."+player+".invites"));
                  return true;
              }
              else if(args.length == 2) {
                  String oldclan = this.getConfig().getString("players." + player + ".member");
                  if (oldclan != null && !oldclan.equals("none")) {
                      sender.sendMessage("Please leave your old clan first.");
                      return true;
                  }
                  // The typed name must match the invite ignoring case, but the stored invite
                  // value builds the paths, so "/clan accept red" with an invite to "Red" joins
                  // "Red".
                  if (args[1].equalsIgnoreCase(this.getConfig().getString("players." + player + ".invites"))) {
                      String joinclan = this.getConfig().getString("players." + player + ".invites");
                      List<String> memberlist = this.getConfig().getStringList("clans." + joinclan + ".members");
                      memberlist.add(player);
                      this.getConfig().set("clans." + joinclan + ".members", memberlist);
                      this.getConfig().set("players."+player+".member",joinclan);
                      // Setting the invite to null removes the key, so the same invite cannot be
                      // accepted twice.
                      this.getConfig().set("players."+player+".invites", null);
                      this.saveConfig();
                      sender.sendMessage("You have joined " + joinclan + ".");
                      return true;
                  } else {
                      sender.sendMessage("You were not invited to this clan.");
                      return true;
                  }
              }
          }
          
          if(args[0].equalsIgnoreCase("promote")) {
          	
          }
          
          if(args[0].equalsIgnoreCase("leader")) {
          	
          }
          
          if(args[0].equalsIgnoreCase("help")) {
          	sender.sendMessage("/Clan player [player], checks the clan of the player.");
          	sender.sendMessage("/Clan create [name], creates your clan.");
          	sender.sendMessage("/Clan leave, leaves the clan you are in.");
          	sender.sendMessage("/Clan kick [player], kicks a player from your clan.");
          	sender.sendMessage("/Clan invite [player], invites a player to your clan");
          	sender.sendMessage("/Clan accept [name], accept the invitation and join the clan.");
          	sender.sendMessage("/Clan leader [player], hands over leadership. (Not done)");
          	sender.sendMessage("/Clan promote [player], promotes player within the clan (Not done).");
          	return true;
          }
          
          
          
      }

      // Other commands end here, and so does any subcommand whose branch did not return, such as
      // an unknown word or too many arguments.
      return false;
  }
}
