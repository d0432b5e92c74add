/*
 * Covers the player-side /clan commands of ClanWars: creating and leaving clans, invites, ranks
 * and their permissions, homes and teleports, land claims, selling, diplomacy and command
 * dispatch. Each test builds a TestServer, types player lines and checks both the replies and what
 * the plugin saved, read through config for config.yml and through Files for chunk files such as
 * SPAWN_CHUNK. Most tests start from wolves; those that need money build their own server with the
 * first flag on, where creation costs 100 and claims and homes cost 10.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class ClanCommandsTest {
	/**
	 * Chunk file for chunk 0,0 of world, where players stand until they move; its first line is
	 * the claiming clan and its second the member who owns the chunk, none when unset. Chunks are
	 * 16 blocks wide, so moving to x 20 puts a player in chunk 1,0.
	 */
	static final Path SPAWN_CHUNK = Path.of("plugins/ClanWars/ChunkData/world/0;0");
	private TestServer server;

	/** Steve leads Wolves, and Alex is its member; no Vault. */
	private void wolves() throws Exception {
		// The clan is stored under the lower-case key wolves, while its tag keeps the typed
		// Wolves.
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex", "Steve /clan create Wolves", "Steve /clan invite Alex", "Alex /clan join wolves");
	}

	/**
	 * Tests call this after commands to check what the plugin saved to config.yml.
	 */
	static YamlConfiguration config() {
		return TestServer.saved("ClanWars", "config.yml");
	}

	@Test
	void hintAndHelpPages() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve");
		server.expect("Steve /clan", "[Steve] Please use /Clan help");
		// /c reaches the same handler as /clan, and each help page points to the next.
		server.expect("Steve /c help", "/Clan help 2 for page 2");
		server.expect("Steve /clan help 2", "/Clan help 3 for page 3");
		server.expect("Steve /clan help 3", "/Clan Help Ranks gives information on ranks.");
		server.expect("Steve /clan help ranks", "Invite, Diplomacy, Build, Manage, Kick, Claim.");
	}

	@Test
	void createPaysAndMakesTheCreatorLeader() throws Exception {
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "money Steve 150");
		// Creation costs 100, so 150 leaves 50.
		server.expect("Steve /clan create Wolves", "You have lost 100.00 and now have 50.00", "Wolves has successfully been created.");
		assertTrue(config().getBoolean("clans.wolves.active"));
		assertEquals("Wolves", config().getString("clans.wolves.tag"));
		assertEquals(List.of("steve"), config().getStringList("clans.wolves.members"));
		assertEquals("wolves", config().getString("players.steve.member"));
		assertEquals("leader", config().getString("players.steve.rank"));
	}

	@Test
	void createRefusesLongOrReservedOrTakenNamesMembersAndShortFunds() throws Exception {
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "join Alex", "money Steve 100", "money Alex 50");
		// Wolfpackers has 11 characters, one over the default limit of 10.
		server.expect("Steve /clan create Wolfpackers", "Clan name exceeds Character limit of 10.");
		// safezone is a reserved name, the same word the admin zone claims write.
		server.expect("Steve /clan create safezone", "Invalid clan name.");
		server.expect("Steve /clan create Wolves", "Wolves has successfully been created.");
		server.expect("Steve /clan create Bears", "Please leave your old clan first.");
		// Names are compared without regard to case, so wolves clashes with Wolves.
		server.expect("Alex /clan create wolves", "Clan already exists.");
		// Alex has 50, under the 100 fee, and no bears entry is written.
		server.expect("Alex /clan create Bears", "Insufficient funds!");
		assertNull(config().get("clans.bears"));
		server.type("money Alex 500");
		// A dot is the path separator in the config, so a name with one is refused and nothing
		// appears under clans.wolves.ff.
		server.expect("Alex /clan create wolves.ff", "Invalid clan name.");
		assertFalse(config().getBoolean("clans.wolves.ff.active"));
	}

	@Test
	void tagIsTheLeadersAndNeverDarkRed() throws Exception {
		wolves();
		server.expect("Steve /clan tag &aWolf", "New clan tag is now set.");
		// &-codes are stored as the section sign followed by the code letter; &4 is refused.
		assertEquals("\u00a7aWolf", config().getString("clans.wolves.tag"));
		server.expect("Steve /clan tag &4Wolf", "Dark Red is not allowed in a clan tag.");
		server.expect("Alex /clan tag Pups", "You must be the clan leader to do this.");
	}

	@Test
	void leavingLeaderHandsOverThenTheLastOneDisbands() throws Exception {
		wolves();
		// The leader leaving passes leadership to the remaining member; the last member leaving
		// disbands the clan, marks it inactive and clears that player's membership.
		server.expect("Steve /clan leave", "[Steve] You have left your clan", "[Alex] You are now the leader of wolves");
		assertEquals(List.of("alex"), config().getStringList("clans.wolves.members"));
		server.expect("Alex /clan leave", "[Alex] Clan disbanded.");
		assertFalse(config().getBoolean("clans.wolves.active"));
		assertNull(config().get("players.alex.member"));
	}

	@Test
	void leavingLeaderHandsOverToAnOfflineMember() throws Exception {
		wolves();
		// After restart only Steve rejoins, so the member taking over, Alex, is offline; the
		// hand-over must still finish without an error and save Alex as leader.
		server.restart();
		server.type("join Steve");
		String out = server.expect("Steve /clan leave", "[Steve] You have left your clan");
		assertFalse(out.contains("internal error"), out);
		assertEquals("leader", config().getString("players.alex.rank"));
	}

	@Test
	void clanCommandsNeedAClan() throws Exception {
		wolves();
		server.type("join Bob");
		// Each listed subcommand gives the same refusal to a player with no clan.
		for (String command : new String[] { "tag Bears", "invite Alex", "open", "close", "owner Alex" }) {
			server.expect("Bob /clan " + command, "[Bob] You must be in a clan to do this.");
		}
	}

	@Test
	void kickNeedsTheKickRank() throws Exception {
		wolves();
		server.type("join Bob", "Steve /clan invite Bob", "Bob /clan join wolves");
		// A plain member lacks the kick permission, and a leader cannot kick himself; the
		// self-check matches the name without regard to case.
		server.expect("Alex /clan kick Bob", "You are not a high enough rank to do so.");
		server.expect("Steve /clan kick steve", "Why are you trying to kick yourself?");
		server.expect("Steve /clan kick Bob", "[Steve] You have kicked Bob from your clan.", "[Bob] You were kicked from your clan");
		// Bob is removed from the members list, so a second kick finds no such member.
		assertEquals(List.of("steve", "alex"), config().getStringList("clans.wolves.members"));
		server.expect("Steve /clan kick Bob", "Player is not a member of your clan.");
	}

	@Test
	void joinTakesAnInvite() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex", "join Bob", "Steve /clan create Wolves");
		server.expect("Steve /clan invite Alex", "[Alex] You have been invited to wolves", "[Steve] You have sent an invite to Alex.");
		// Bob has no invite; Alex joins with the name in any case, and the reply echoes it as
		// typed.
		server.expect("Bob /clan join wolves", "You were not invited to this clan.");
		server.expect("Alex /clan join Wolves", "[Alex] You have joined Wolves.");
		assertEquals(List.of("steve", "alex"), config().getStringList("clans.wolves.members"));
		assertEquals("member", config().getString("players.alex.rank"));
		server.expect("Steve /clan invite Alex", "Player is already in your clan");
	}

	@Test
	void openClanTakesAnyoneUntilClosed() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex", "join Bob", "Steve /clan create Wolves");
		server.expect("Steve /clan open", "Your clan is now set to OPEN.");
		server.expect("Steve /clan open", "Your clan is already open.");
		// An open clan lets Alex join without an invite; closing is left to the leader, and once
		// closed Bob needs an invite again.
		server.expect("Alex /clan join wolves", "You have joined wolves.");
		server.expect("Alex /clan close", "You must be the leader to do this.");
		server.expect("Steve /clan close", "Your clan is now set to CLOSED.");
		server.expect("Bob /clan join wolves", "You were not invited to this clan.");
	}

	@Test
	void infoListsMembersAndClaims() throws Exception {
		wolves();
		server.type("tick 20");
		// After 20 ticks each member holds 10 influence, so two members give a limit of 20;
		// claimPaysAndWritesTheChunk, with Steve alone, shows 1/10.
		server.expect("Alex /clan info wolves", "wolves members are: steve alex", "wolves has claimed 0/20 spaces.");
		server.expect("Alex /clan info bears", "Clan does not exist.");
	}

	@Test
	void playerTellsClanRankKillsAndInfluence() throws Exception {
		wolves();
		server.type("join Bob", "tick 20");
		server.expect("Bob /clan player Alex", "Player is a member of wolves", "Alex has 0 kills and 0 deaths and is Unskilled.", "Alex has 10/10 influence");
		server.expect("Steve /clan player Bob", "Player is not in a clan");
	}

	@Test
	void createRankAddsARankWithBuildOnly() throws Exception {
		wolves();
		server.expect("Alex /clan createrank officer", "You are not a high enough rank to do so.");
		server.expect("Steve /clan createrank Officer", "Rank is now created.");
		// getBoolean with a default of true returns false only when kick is saved as false, so the
		// rank is written with kick off, not left out.
		assertTrue(config().getBoolean("clans.wolves.ranks.officer.build"));
		assertFalse(config().getBoolean("clans.wolves.ranks.officer.kick", true));
	}

	@Test
	void editedRankGivesItsPermission() throws Exception {
		wolves();
		// Alex is made officer, a rank without kick, so his first kick fails until editrank grants
		// it.
		server.type("join Bob", "Steve /clan invite Bob", "Bob /clan join wolves", "Steve /clan createrank officer", "Steve /clan setrank Alex officer");
		server.expect("Alex /clan kick Bob", "You are not a high enough rank to do so.");
		server.expect("Steve /clan editrank officer kick true", "Rank is now edited.");
		assertTrue(config().getBoolean("clans.wolves.ranks.officer.kick"));
		server.expect("Alex /clan kick Bob", "You have kicked Bob from your clan.");
		// Even with kick Alex cannot remove the leader, and Steve stays in wolves.
		server.expect("Alex /clan kick Steve", "You are not a high enough rank to do so.");
		assertEquals("wolves", config().getString("players.steve.member"));
	}

	@Test
	void editRankRefusesUnknownPermissionsRanksValuesAndLowRanks() throws Exception {
		wolves();
		// Each line breaks one input: an unknown permission, an unknown rank, a value other than
		// true or false, and a sender of too low a rank.
		server.expect("Steve /clan editrank member fly true", "There is no such permission.");
		server.expect("Steve /clan editrank knight kick true", "That rank does not exist.");
		server.expect("Steve /clan editrank member kick maybe", "The value must be either true or false.");
		server.expect("Alex /clan editrank member kick true", "You are not a high enough rank to do so.");
	}

	@Test
	void setRankLeavesTheLeadershipToTheLeader() throws Exception {
		wolves();
		server.type("join Bob", "Steve /clan invite Bob", "Bob /clan join wolves", "Steve /clan createrank officer",
				"Steve /clan editrank officer manage true");
		server.expect("Steve /clan setrank Alex officer", "Player is now set to officer.");
		assertEquals("officer", config().getString("players.alex.rank"));
		// An officer with manage may set ranks below leader, but may neither hand out leader nor
		// change the leader's own rank.
		server.expect("Alex /clan setrank Bob leader", "You must be the clan leader to do this.");
		server.expect("Alex /clan setrank Steve member", "You must be the clan leader to do this.");
		server.expect("Alex /clan setrank Bob officer", "Player is now set to officer.");
		server.type("join Carl");
		server.expect("Steve /clan setrank Carl officer", "The player is not in your clan.");
		// Bob, now an officer himself, can demote Alex back to member.
		server.expect("Bob /clan setrank Alex member", "Player is now set to member.");
	}

	@Test
	void friendlyFireToggleIsTheLeaders() throws Exception {
		wolves();
		// fftoggle flips clans.wolves.ff, starting from off.
		server.expect("Steve /clan fftoggle", "Friendly fire is now enabled in your clan.");
		assertTrue(config().getBoolean("clans.wolves.ff"));
		server.expect("Steve /clan fftoggle", "Friendly fire is now disabled in your clan.");
		server.expect("Alex /clan fftoggle", "You must be the leader.");
	}

	@Test
	void homeTakesMembersToWhereTheLeaderSetIt() throws Exception {
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "money Steve 200", "Steve /clan create Wolves");
		server.expect("Steve /clan home", "Your clan does not have a home.");
		server.type("Steve move 5 70 5");
		// 200 less the 100 creation fee leaves 100; sethome takes 10 of it.
		server.expect("Steve /clan sethome", "You were lost 10.00 and now have 90.00", "Clan home is now set");
		server.type("Steve move 100 64 100", "Steve /clan home");
		server.expect("Steve show", "at world 5.0 70.0 5.0");
		server.type("Steve /aclan worldtoggle");
		// With claiming off in this world, sethome is refused, and the unchanged balance of 90
		// shows no fee was taken.
		server.expect("Steve /clan sethome", "You can not claim land in this world");
		server.expect("Steve show", "balance 90.00");
	}

	@Test
	void tpAndTphereWaitForTpaccept() throws Exception {
		wolves();
		server.type("Alex move 50 64 50");
		server.expect("Alex /clan tpaccept", "No one requested to tp.");
		server.expect("Steve /clan tp Alex", "[Alex] Steve requested to tp to you.", "[Steve] Tp request sent.");
		// A tp request moves no one until the target accepts; Steve is still at spawn, 0 64 0.
		server.expect("Steve show", "at world 0.0 64.0 0.0");
		server.type("Alex /clan tpaccept");
		server.expect("Steve show", "at world 50.0 64.0 50.0");
		server.type("Steve move 7 64 7");
		// tphere reverses the direction, so on accept Alex goes to Steve.
		server.expect("Steve /clan tphere Alex", "[Alex] Steve requested you tp to them.");
		server.type("Alex /clan tpaccept");
		server.expect("Alex show", "at world 7.0 64.0 7.0");
		server.type("join Bob", "Bob /clan create Bears");
		// Teleports need both players in the same clan.
		server.expect("Steve /clan tp Bob", "You both are not in the same clan.");
	}

	@Test
	void claimPaysAndWritesTheChunk() throws Exception {
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "money Steve 200", "Steve /clan create Wolves");
		// 200 less 100 for the clan leaves 100; the 10 claim fee leaves 90, and the clan's claimed
		// count becomes 1.
		server.expect("Steve /clan claim", "You have lost 10.00 and now have 90.00", "This area is now claimed.");
		assertEquals(List.of("wolves", "none", "none"), Files.readAllLines(SPAWN_CHUNK));
		assertEquals(1, config().getInt("clans.wolves.claimed"));
		// Money set to 5 is under the 10 fee, so the claim in chunk 1,0 fails even though the
		// influence limit of 10 would allow it.
		server.type("money Steve 5", "tick 20", "Steve move 20 64 0");
		server.expect("Steve /clan claim", "Insufficient funds!");
		server.expect("Steve /clan info wolves", "wolves has claimed 1/10 spaces.");
	}

	@Test
	void claimNeedsAClanTheClaimRankAndASwitchedOnWorld() throws Exception {
		wolves();
		server.type("join Bob");
		// Each refused claim leaves no chunk file behind, as the final check confirms.
		server.expect("Bob /clan claim", "You are not in a clan");
		server.expect("Alex /clan claim", "You are not a high enough rank to do so.");
		server.type("Steve /aclan worldtoggle");
		server.expect("Steve /clan claim", "You can not claim land in this world");
		assertFalse(Files.exists(SPAWN_CHUNK));
	}

	@Test
	void claimsStopAtTheClansInfluence() throws Exception {
		wolves();
		server.expect("Steve /clan claim", "This area is now claimed.");
		server.type("Steve move 20 64 0");
		// Before any ticks one claim fits but a second does not; after 20 ticks the higher
		// influence allows it.
		server.expect("Steve /clan claim", "You can not claim any more land.");
		server.type("tick 20");
		server.expect("Steve /clan claim", "This area is now claimed.");
		server.type("Steve move 40 64 0");
		server.expect("Steve /aclan safezone", "You have claimed this land as safe.");
		// Land made safe by an admin cannot be claimed by a clan.
		server.expect("Steve /clan claim", "You can not claim safezone land!");
	}

	@Test
	void claimTakesLandOnlyFromAClanWithLessInfluenceThanClaims() throws Exception {
		wolves();
		// Wolves claim three chunks in a row along x, at 0, 20 and 40, after 20 ticks have raised
		// their limit to 20.
		server.type("join Bob", "Bob /clan create Bears", "tick 20", "Steve /clan claim", "Steve move 20 64 0", "Steve /clan claim",
				"Steve move 40 64 0", "Steve /clan claim");
		// Bears cannot take the spawn chunk while Wolves' influence of 20 is above their 3 claims.
		server.expect("Bob /clan claim", "Land is already claimed.");
		server.expect("Steve /clan info wolves", "wolves has claimed 3/20 spaces.");
		// Five deaths each for Steve and Alex bring Wolves' limit from 20 to 0, below their
		// claims, so Bears can take the spawn chunk and Wolves are left with 2/0.
		for (int i = 0; i < 5; i++) {
			server.type("Bob kill Steve", "Bob kill Alex");
		}
		server.expect("Bob /clan claim", "This area is now claimed.");
		assertEquals("bears", Files.readAllLines(SPAWN_CHUNK).get(0));
		server.expect("Steve /clan info wolves", "wolves has claimed 2/0 spaces.");
	}

	@Test
	void checkTellsWhoClaimedAndOwnsTheArea() throws Exception {
		wolves();
		server.expect("Steve /clan check", "This area has not been claimed.");
		server.type("Steve /clan claim");
		server.expect("Alex /clan check", "wolves claimed this area.");
		server.type("Steve /clan owner Alex");
		// Once a member owns the chunk, check names the owner instead of the clan.
		server.expect("Alex /clan check", "Alex owns this area");
	}

	@Test
	void ownerGivesTheLeadersChunkToAMember() throws Exception {
		wolves();
		server.type("join Bob", "Steve /clan claim");
		server.expect("Alex /clan owner Alex", "You must be the clan leader to do this.");
		server.expect("Steve /clan owner Bob", "Bob is not a part of your clan.");
		server.expect("Steve /clan owner Alex", "Alex now owns this area.");
		// The owner's name goes into the second line exactly as typed.
		assertEquals(List.of("wolves", "Alex", "none"), Files.readAllLines(SPAWN_CHUNK));
		server.type("Alex move 20 64 0");
		// The chunk checked is the one the target stands in: Alex at x 20 is in chunk 1,0, which
		// Wolves never claimed, and no file is written for it.
		server.expect("Steve /clan owner Alex", "Your clan does not own this area.");
		assertFalse(Files.exists(Path.of("plugins/ClanWars/ChunkData/world/1;0")));
		server.restart();
		server.type("join Steve");
		// After restart only Steve is back, so an offline target is refused.
		server.expect("Steve /clan owner Alex", "Player is not online");
	}

	@Test
	void unclaimReleasesOnlyTheClansOwnLand() throws Exception {
		wolves();
		server.type("join Bob", "Bob /clan create Bears");
		server.expect("Steve /clan unclaim", "This area has not been claimed.");
		server.type("Steve /clan claim");
		server.expect("Bob /clan unclaim", "Your clan does not own this area.");
		server.expect("Alex /clan unclaim", "You are not a high enough rank to do so.");
		server.expect("Steve /clan unclaim", "Area is now unclaimed.");
		assertFalse(Files.exists(SPAWN_CHUNK));
		assertEquals(0, config().getInt("clans.wolves.claimed"));
	}

	@Test
	void sellListsTheOwnersChunkAndBuyHandsItOver() throws Exception {
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "join Alex", "join Bob", "money Steve 200", "money Bob 100", "Steve /clan create Wolves",
				"Steve /clan invite Alex", "Alex /clan join wolves", "Steve /clan invite Bob", "Bob /clan join wolves",
				"Steve /clan claim", "Steve /clan owner Alex");
		server.expect("Alex /clan sell 50", "This area is now listed as for sale  at 50");
		// A second sell replaces the first price, as check then reports 60.
		server.expect("Alex /clan sell 60", "This area is now listed as for sale  at 60");
		server.expect("Bob /clan check", "Area is for sale at: 60");
		// Buying pays the listed 60 to the owner: Bob's 100 becomes 40 and Alex's balance becomes
		// 60.
		server.expect("Bob /clan buy", "[Bob] You have lost 60.00 and now have 40.00", "[Alex] You were given 60.00 and now have 60.00");
		// The buyer becomes owner, saved as lower-case bob, unlike owner, which kept the typed
		// case, and the listing ends.
		assertEquals(List.of("wolves", "bob", "none"), Files.readAllLines(SPAWN_CHUNK));
		assertFalse(server.expect("Bob /clan check", "bob owns this area").contains("for sale"));
		server.expect("Steve /clan buy", "Area is not for sale.");
	}

	@Test
	void sellAndBuyRefuseWithoutEconomyOwnershipOrMoney() throws Exception {
		wolves();
		// Without Vault selling is refused outright; the rest of the test runs on a new server
		// with the flag on.
		server.expect("Steve /clan sell 50", "Economy is not enabled.");
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "join Alex", "join Bob", "money Steve 200", "money Bob 200", "Steve /clan create Wolves",
				"Bob /clan create Bears", "Steve /clan invite Alex", "Alex /clan join wolves", "Steve /clan claim");
		// 5O ends in a letter, so the price does not parse as a number.
		server.expect("Steve /clan sell 5O", "Price must be a number.");
		// A fresh claim has no owner, so even a member cannot sell it; Steve first makes himself
		// owner and lists it at 500.
		server.expect("Alex /clan sell 50", "You do not own this chunk.");
		server.type("Steve /clan owner Steve", "Steve /clan sell 500");
		// Bob leads another clan, and Alex has no money toward the 500 price.
		server.expect("Bob /clan buy", "You must be in the clan to buy land");
		server.expect("Alex /clan buy", "Insufficient funds!");
		// Steve leaves the clan, ending his listing; Carl has only 100, yet is told the area is no
		// longer for sale, so the lapse is checked before funds, and the chunk file shows no owner
		// again.
		server.type("join Carl", "join Dave", "money Carl 100", "Steve /clan invite Carl", "Carl /clan join wolves", "Steve /clan leave");
		server.expect("Dave /clan sell 5", "You must be in a clan to do this.");
		server.expect("Carl /clan buy", "Area is no longer for sale.");
		assertEquals(List.of("wolves", "none", "none"), Files.readAllLines(SPAWN_CHUNK));
	}

	@Test
	void allyAndRivalAreMarkedAndUnmarked() throws Exception {
		wolves();
		server.type("join Bob", "Bob /clan create Bears");
		// Clan lookup ignores case, and the reply echoes the name as typed.
		server.expect("Steve /clan ally add bears", "bears is now marked as an ally.");
		server.expect("Steve /clan ally remove bears", "bears is no longer marked as an ally.");
		server.expect("Steve /clan ally remove bears", "Clan was not marked as an ally.");
		server.expect("Steve /clan rival add Bears", "Bears is now marked as a rival.");
		server.expect("Steve /clan rival remove Bears", "Bears is no longer marked as a rival.");
		server.expect("Steve /clan rival remove Bears", "Clan was not marked as an rival.");
	}

	@Test
	void diplomacyNeedsAnExistingClanAndTheDiplomacyRank() throws Exception {
		wolves();
		// Both need an existing clan, and a plain member like Alex lacks the diplomacy permission.
		server.expect("Steve /clan ally add cats", "Clan does not exist.");
		server.expect("Steve /clan rival add cats", "Clan does not exist.");
		server.expect("Alex /clan ally add wolves", "You are not a high enough rank to do so.");
		server.expect("Alex /clan rival add wolves", "You are not a high enough rank to do so.");
	}

	@Test
	void consoleIsToldClanCommandsArePlayers() throws Exception {
		server = new TestServer(false, ClanWars.class);
		// From the console every /clan subcommand is refused, even help.
		assertEquals(List.of("You must be a player to do this."), server.console("ClanWars", "clan", "help"));
	}

	@Test
	void unknownSubcommandIsNamed() throws Exception {
		wolves();
		// An unknown subcommand gets a reply that repeats it.
		server.expect("Steve /clan dance", "/clan dance is not a valid command.");
	}

	@Test
	void missingPermissionGivesTheUsage() throws Exception {
		wolves();
		server.type("perm Alex -clanwars.clan.info");
		// Without the permission node the command prints only the usage line.
		assertEquals("[Alex] /clan help\n", server.type("Alex /clan info wolves"));
	}

	@Test
	void clanWithAnOldLeaderEntryIsMovedToRanks() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve");
		// Writes a config in an older shape, with a leader key and no ranks; after reload and a
		// /clan command the leader key is gone, steve is leader and alex a member.
		TestServer.write("ClanWars", "config.yml", "clans:\n  wolves:\n    leader: steve\n    members: [steve, alex]\n    active: true\n"
				+ "players:\n  steve: {member: wolves}\n  alex: {member: wolves}\n");
		server.type("Steve /aclan reload", "Steve /clan");
		assertNull(config().get("clans.wolves.leader"));
		assertEquals("leader", config().getString("players.steve.rank"));
		assertEquals("member", config().getString("players.alex.rank"));
	}
}
