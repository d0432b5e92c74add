/*
 * Exercises the AuriJump plugin through a TestServer driven by typed lines: players join, move and
 * run /AuriJump, and each test checks the replies and positions the server prints. Every test
 * except enables starts from steveAndAlex, so Steve and Alex are online and Steve stands at 30 64
 * 30. The tests cover the help text, allowing and kicking jumpers, the saved Here/There point, and
 * that both survive a restart.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class AuriJumpTest {
	private TestServer server;

	/**
	 * Each call builds a new server, so tests share nothing in memory; Steve is moved to 30 64 30,
	 * the spot the jump and There checks later compare against.
	 */
	private void steveAndAlex() throws Exception {
		server = new TestServer(true, AuriJump.class);
		server.type("join Steve", "join Alex", "Steve move 30 64 30");
	}

	@Test
	void enables() throws Exception {
		server = new TestServer(true, AuriJump.class);
		assertTrue(server.server.getPluginManager().getPlugin("AuriJump").isEnabled());
	}

	@Test
	void helpWithoutArguments() throws Exception {
		steveAndAlex();
		// A bare command or a subcommand with no player prints usage lines instead of acting.
		server.expect("Steve /aurijump", "/AuriJump Allow [Player] allows a player to jump tp you.", "/AuriJump There jumps to your saved location.");
		server.expect("Steve /AuriJump Allow", "/AuriJump Allow [Player]");
		server.expect("Steve /AuriJump Kick", "/AuriJump Kick [Player]");
		// From the console the command is refused, because AuriJump only serves player senders.
		assertEquals(List.of("You must be a player to do this."), server.console("AuriJump", "AuriJump"));
	}

	@Test
	void allowedPlayerJumpsToYou() throws Exception {
		steveAndAlex();
		server.expect("Alex /AuriJump Steve", "The player has not allowed you to jump to them.");
		// Allow was given the name in lower case and Alex can still jump, so the allowance matches
		// names without regard to case.
		server.expect("Steve /AuriJump Allow alex", "alex is now allowed to jump to you.");
		server.expect("Alex /AuriJump Steve", "[Alex] You have teleported to Steve.", "[Steve] Alex has teleported to you.");
		// Alex lands exactly on Steve's position, 30 64 30.
		server.expect("Alex show", "at world 30.0 64.0 30.0");
		server.expect("Alex /AuriJump Bob", "Player is not online.");
	}

	@Test
	void kickTakesTheAllowanceBack() throws Exception {
		steveAndAlex();
		// Kicking a player who was never allowed is refused with its own message.
		server.expect("Steve /AuriJump Kick Alex", "Player is not allowed to jump tp you.");
		server.type("Steve /AuriJump Allow Alex");
		server.expect("Steve /AuriJump Kick Alex", "[Steve] Player is no longer allowed to jump to you.", "[Alex] You are no longer allowed to jump to Steve.");
		server.expect("Alex /AuriJump Steve", "The player has not allowed you to jump to them.");
		server.expect("Steve /AuriJump Kick Alex", "Player is not allowed to jump tp you.");
		// Allowing twice, with different case, and then kicking once leaves no allowance, so
		// repeated allows do not stack.
		server.type("Steve /AuriJump Allow Alex", "Steve /AuriJump Allow alex", "Steve /AuriJump Kick Alex");
		server.expect("Alex /AuriJump Steve", "The player has not allowed you to jump to them.");
	}

	@Test
	void allowancesAndPointsOutlastARestart() throws Exception {
		steveAndAlex();
		server.type("Steve /AuriJump Allow Alex", "Steve /AuriJump Here");
		// After restart the players must join again; Steve moves to 1 64 1 so that There has to
		// bring him back to the saved 30 64 30.
		server.restart();
		server.type("join Steve", "join Alex", "Steve move 1 64 1");
		server.expect("Alex /AuriJump Steve", "You have teleported to Steve.");
		server.type("Steve /AuriJump There");
		server.expect("Steve show", "at world 30.0 64.0 30.0");
	}

	@Test
	void thereGoesBackToWhereHereWasSaid() throws Exception {
		steveAndAlex();
		server.expect("Steve /AuriJump There", "You have not set a location.");
		server.type("Steve move 12.7 70 -30.2");
		server.expect("Steve /AuriJump Here", "Location is now set.");
		server.type("Steve move 100 64 100", "Steve /AuriJump There");
		// The saved point is floored to block coordinates: 12.7 becomes 12.0, -30.2 becomes -31.0,
		// and 70 stays 70.0.
		server.expect("Steve show", "at world 12.0 70.0 -31.0");
	}
}
