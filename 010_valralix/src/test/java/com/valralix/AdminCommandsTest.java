/*
 * Checks the /aclan admin commands of ClanWars: help and version, reload, unclaim, mute,
 * teleports, safe and war zones, the world claiming switch and the two bypass modes. Most tests
 * start from steveAndAlex, a server with the first constructor flag off, which ChatTest passes as
 * its Vault flag. Replies are checked through expect, and claims are also checked by reading the
 * chunk file at ClanCommandsTest.SPAWN_CHUNK, where the players stand until they move.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class AdminCommandsTest {
	private TestServer server;

	/**
	 * Vault is off here, so creating or claiming costs nothing and Steve needs no money.
	 */
	private void steveAndAlex() throws Exception {
		server = new TestServer(false, ClanWars.class);
		server.type("join Steve", "join Alex");
	}

	@Test
	void hintHelpAndVersion() throws Exception {
		steveAndAlex();
		server.expect("Steve /aclan", "Please use /AClan help");
		server.expect("Steve /aclan help", "/AClan reload reloads the config file.", "/AClan worldtoggle toggles clan claiming in the world.");
		server.expect("Steve /aclan version", "You are running ClanWars v6.8.");
	}

	@Test
	void reloadReadsConfigAndSettingsFromTheirFiles() throws Exception {
		steveAndAlex();
		// Both files are changed on disk; only reload makes the three-character limit and the
		// bears clan visible, as the next two replies show.
		TestServer.write("ClanWars", "settings.yml", "TagSizeLimit: 3\nVault: false\n");
		TestServer.write("ClanWars", "config.yml", "clans:\n  bears: {active: true, members: [bob]}\n");
		server.expect("Steve /aclan reload", "Config reloaded.");
		server.expect("Steve /clan create Wolves", "Clan name exceeds Character limit of 3.");
		server.expect("Steve /clan info bears", "bears members are: bob");
	}

	@Test
	void unclaimReleasesAnyClaim() throws Exception {
		steveAndAlex();
		server.type("Steve /clan create Wolves", "Steve /clan claim");
		// Alex, in no clan, still releases Steve's claim, and the chunk file is deleted rather
		// than emptied.
		server.expect("Alex /aclan unclaim", "Area is now unclaimed.");
		assertFalse(Files.exists(ClanCommandsTest.SPAWN_CHUNK));
		server.expect("Alex /aclan unclaim", "This area has not been claimed.");
	}

	@Test
	void muteSilencesChatUntilUnmute() throws Exception {
		steveAndAlex();
		server.expect("Steve /aclan mute Alex", "Player is now muted.");
		// Mute finds the player regardless of case, so the second call sees him as already muted.
		server.expect("Steve /aclan mute alex", "Player is already muted.");
		// A muted player's chat is answered privately and the chat event is cancelled.
		server.expect("Alex chat hi", "[Alex] You are muted and can't speak", "chat cancelled");
		server.expect("Steve /aclan unmute Alex", "Player is unmuted.");
		server.expect("Steve /aclan unmute Alex", "Player is not muted.");
		server.expect("Alex chat hi", "[Steve] <Alex> hi");
		// The same mute check on a server with the flag on shows muting works in both modes.
		server = new TestServer(true, ClanWars.class);
		server.type("join Steve", "join Alex", "Steve /aclan mute Alex");
		server.expect("Alex chat hi", "[Alex] You are muted and can't speak", "chat cancelled");
	}

	@Test
	void tpAndTphereMoveAtOnce() throws Exception {
		steveAndAlex();
		// tp moves the sender to the target and tphere brings the target to the sender, both at
		// once, with no accept step as /clan tp needs.
		server.type("Alex move 30 64 30", "Steve /aclan tp Alex");
		server.expect("Steve show", "at world 30.0 64.0 30.0");
		server.type("Steve move 1 64 1", "Steve /aclan tphere Alex");
		server.expect("Alex show", "at world 1.0 64.0 1.0");
		server.expect("Steve /aclan tp Bob", "Player is not online");
		server.expect("Steve /aclan tphere Bob", "Player is not online");
	}

	@Test
	void safezoneClaimsOnlyUnclaimedLand() throws Exception {
		steveAndAlex();
		server.expect("Steve /aclan safezone", "You have claimed this land as safe.");
		// A safezone chunk file holds three lines, each safezone; a second safezone on the same
		// chunk is refused.
		assertEquals(List.of("safezone", "safezone", "safezone"), Files.readAllLines(ClanCommandsTest.SPAWN_CHUNK));
		server.expect("Steve /aclan safezone", "This land is claimed.");
	}

	@Test
	void warzoneClaimsAWarzone() throws Exception {
		steveAndAlex();
		server.expect("Steve /aclan warzone", "You have claimed this land as a warzone");
		// A warzone writes two lines, warzone and none; the second attempt on that chunk gets a
		// different reply because it is already taken.
		assertEquals(List.of("warzone", "none"), Files.readAllLines(ClanCommandsTest.SPAWN_CHUNK));
		server.expect("Steve /aclan warzone", "You claimed land from a faction.");
	}

	@Test
	void worldtoggleSwitchesClaimingInTheWorld() throws Exception {
		steveAndAlex();
		server.type("Steve /clan create Wolves");
		server.expect("Steve /aclan worldtoggle", "Land Claiming is now disabled in this world.");
		// With claiming off in this world, /clan claim is refused; toggling again lets the same
		// claim go through.
		server.expect("Steve /clan claim", "You can not claim land in this world");
		server.expect("Steve /aclan worldtoggle", "Land Claiming is now enabled in this world.");
		server.expect("Steve /clan claim", "This area is now claimed.");
	}

	@Test
	void chatbypassHearsEveryClansMessages() throws Exception {
		steveAndAlex();
		server.type("Alex /clan create Bears");
		// Without op, chatbypass prints only the usage line; op Steve gives him the right.
		assertEquals("[Steve] /aclan help\n", server.type("Steve /aclan chatbypass"));
		server.type("op Steve");
		server.expect("Steve /aclan chatbypass", "You are now bypassing chat.");
		// While bypassing, Steve, who is in no clan, receives the clan messages of bears.
		server.expect("Alex /cmsg clan hi", "[Steve] [bears] Alex: hi");
		server.expect("Steve /aclan chatbypass", "You are no longer bypassing chat.");
		assertFalse(server.type("Alex /cmsg clan hi").contains("[Steve]"));
	}

	@Test
	void bypassBuildsInOtherClansLand() throws Exception {
		steveAndAlex();
		server.type("Alex /clan create Bears", "Alex /clan claim");
		assertEquals("[Steve] /aclan help\n", server.type("Steve /aclan bypass"));
		server.type("op Steve");
		// Alex's claim covers 1 64 1, so Steve's placement there is cancelled until bypass is on.
		server.expect("Steve place 1 64 1 stone", "This area is owned by bears", "place cancelled");
		server.expect("Steve /aclan bypass", "You are now bypassing.");
		assertFalse(server.type("Steve place 1 64 1 stone").contains("cancelled"));
		server.expect("Steve /aclan bypass", "You are no longer bypassing.");
	}
}
