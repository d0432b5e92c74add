/*
 * Checks the ClanWars listeners on a TestServer without Vault. The checks cover which block, use,
 * move and damage events are refused and with what message, and what kills write to config.yml.
 * Claims and safezones here are made where a player stands, and players join at 0 64 0. The chunk
 * covering 0 to 15 on x and z therefore holds 1 63 1 and 5 64 5, but not 20 64 5 or 100 64 100.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class ListenersTest {
	private TestServer server;

	/** Steve leads Wolves with Alex, Bob is in no clan; no Vault. */
	private void wolves() throws Exception {
		server = new TestServer(false, ClanWars.class);
		// Alex joins by the lowercase name, so the clan created as Wolves must be found regardless
		// of case.
		server.type("join Steve", "join Alex", "join Bob", "Steve /clan create Wolves", "Steve /clan invite Alex", "Alex /clan join wolves");
	}

	@Test
	void claimedLandIsTheOwningClansToBuildIn() throws Exception {
		wolves();
		server.type("Steve /clan claim");
		server.expect("Bob break 1 63 1", "[Bob] This area is owned by wolves", "break cancelled");
		server.expect("Bob place 1 64 1 stone", "[Bob] This area is owned by wolves", "place cancelled");
		server.expect("Bob interact 1 63 1", "[Bob] This area is owned by wolves", "interact cancelled");
		// Alex belongs to the owning clan, so none of his three actions may come back cancelled.
		String out = server.type("Alex break 1 63 1", "Alex place 1 64 1 stone", "Alex interact 1 64 1");
		assertFalse(out.contains("cancelled"), out);
	}

	@Test
	void safezoneIsForBypassersOnly() throws Exception {
		wolves();
		server.type("op Steve", "Steve /aclan safezone");
		server.expect("Alex break 1 63 1", "You can not build in a safezone.", "break cancelled");
		server.expect("Alex place 1 64 1 stone", "You can not build in a safezone.", "place cancelled");
		server.expect("Alex interact 1 63 1", "You may not build in a safezone.", "interact cancelled");
		// Even the op who made the safezone is refused until /aclan bypass; being an op is not
		// enough.
		server.expect("Steve place 1 64 1 stone", "place cancelled");
		server.type("Steve /aclan bypass");
		String out = server.type("Steve place 1 64 1 stone", "Steve interact 1 64 1");
		assertFalse(out.contains("cancelled"), out);
	}

	@Test
	void breakingInAGoneClansLandReleasesIt() throws Exception {
		wolves();
		server.type("Steve /clan claim", "Alex /clan leave", "Steve /clan leave");
		// Once both members have left, the first outsider's break goes through, releases the claim
		// and deletes its chunk file.
		server.expect("Bob break 1 63 1", "Area was unclaimed since the owner clan is no longer alive.", "Bob broke STONE");
		assertFalse(Files.exists(ClanCommandsTest.SPAWN_CHUNK));
	}

	@Test
	void movingTellsWhoseLandIsEntered() throws Exception {
		wolves();
		// The safezone at 20 64 5 lies in the next chunk along x (20 / 16 = 1), so it stays apart
		// from the claim at spawn.
		server.type("Steve /clan claim", "Steve move 20 64 5", "Steve /aclan safezone");
		server.expect("Bob move 100 64 100", "[Bob] You have entered the wild");
		server.expect("Bob move 5 64 5", "[Bob] ` You have entered wolves's territory.");
		server.expect("Bob move 20 64 5", "[Bob] You have entered a safezone.");
		server.expect("Bob move 100 64 100", "[Bob] You have entered the wild");
		server.expect("Bob move 20 64 5", "[Bob] You have entered a safezone.");
		// After /aclan worldtoggle, entering claimed land sends Bob no message at all.
		server.type("Steve /aclan worldtoggle");
		assertFalse(server.type("Bob move 5 64 5").contains("[Bob]"));
	}

	@Test
	void noPvpInSafezonesAndFriendlyFireByTheClan() throws Exception {
		wolves();
		// Friendly fire inside the clan stays off until the leader's /clan fftoggle turns it on.
		server.expect("Steve hit Alex", "[Steve] Friendly fire in your clan is disabled.", "hit cancelled");
		server.type("Steve /clan fftoggle");
		assertFalse(server.type("Steve hit Alex").contains("cancelled"));
		server.type("Steve /aclan safezone");
		server.expect("Bob hit Alex", "[Bob] You can not pvp in a safezone.", "hit cancelled");
		// An arrow shot by Bob counts as his hit, so the safezone stops it as well.
		server.expect("Bob hit Alex arrow", "hit cancelled");
	}

	@Test
	void killCountsAndCostsInfluence() throws Exception {
		wolves();
		// The ticks first bring influence to its full 10, so the kill is seen to cost Bob two
		// points, reported as 9 and then 8.
		server.type("tick 20");
		server.expect("Steve kill Bob", "[Bob] Your influence is now 9/10.", "[Bob] Your influence is now 8/10.");
		YamlConfiguration config = ClanCommandsTest.config();
		assertEquals(1, config.getInt("players.steve.kills"));
		assertEquals(1, config.getInt("players.bob.deaths"));
		assertEquals(5, config.getInt("players.steve.rep"));
		assertEquals(8, config.getInt("players.bob.influence"));
	}

	@Test
	void repMovesByTheBandsOfBothPlayers() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex", "join Bob", "join Carl", "join Dave", "join Eve", "join Fred", "join Gina");
		TestServer.write("ClanWars", "config.yml", "players:\n  steve: {rep: 40}\n  alex: {rep: 12000}\n  bob: {rep: 60}\n"
				+ "  carl: {rep: 12000}\n  dave: {rep: 0}\n  eve: {rep: 3000}\n  fred: {rep: 600}\n  gina: {rep: 10}\n");
		// The reload makes the plug-in read the reps just written. Deltas: 40 killing 12000 moves
		// 100 each way, 60 killing 12000 moves 50, 0 killing 3000 moves 25, and 600 killing 10
		// moves nothing. Steve and Bob kill victims with equal rep yet gain different amounts, so
		// the killer's band counts as well as the victim's.
		server.type("Steve /aclan reload", "Steve kill Alex", "Bob kill Carl", "Dave kill Eve", "Fred kill Gina");
		YamlConfiguration config = ClanCommandsTest.config();
		assertEquals(140, config.getInt("players.steve.rep"));
		assertEquals(11900, config.getInt("players.alex.rep"));
		assertEquals(110, config.getInt("players.bob.rep"));
		assertEquals(11950, config.getInt("players.carl.rep"));
		assertEquals(25, config.getInt("players.dave.rep"));
		assertEquals(2975, config.getInt("players.eve.rep"));
		assertEquals(600, config.getInt("players.fred.rep"));
		assertEquals(10, config.getInt("players.gina.rep"));
	}

	@Test
	void influenceLossStopsAtMinInfluence() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex");
		TestServer.write("ClanWars", "config.yml", "players:\n  alex: {influence: 1}\n");
		server.type("Steve /aclan reload");
		// Alex starts at 1, less than the 2 a kill costs, so he stops at 0 instead of -1 and stays
		// at 0 after a second kill.
		String out = server.expect("Steve kill Alex", "[Alex] Your influence is now 0/10.");
		assertFalse(out.contains("-1/10"), out);
		assertEquals(0, ClanCommandsTest.config().getInt("players.alex.influence"));
		out = server.expect("Steve kill Alex", "[Alex] Your influence is now 0/10.");
		assertFalse(out.contains("-1/10"), out);
		assertEquals(0, ClanCommandsTest.config().getInt("players.alex.influence"));
	}

	@Test
	void loginPutsTheClanTagOnTheName() throws Exception {
		wolves();
		server.restart();
		// Only Alex and Bob join again after the restart, so Alex's tag must come from clan data
		// kept across it.
		server.type("join Alex", "join Bob");
		server.expect("Alex show", "(shown as  [Wolves] Alex)");
		server.expect("Bob show", "(shown as Bob)");
	}
}
