/*
 * Checks FlyPvpBlock's pvp rules on a TestServer with Steve and Alex online. A hit grounds a
 * flying attacker and takes a creative victim out of creative, and the player hit may not use
 * escape commands afterwards. A flying player who is hit is spared his next fall damage,
 * /pvpbypass exempts a player, and /freeze pins one in place.
 */
package com.valralix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import com.valralix.console.TestServer;

class FlyPvpBlockTest {
	private TestServer server;

	private void steveAndAlex() throws Exception {
		server = new TestServer(true, FlyPvpBlock.class);
		server.type("join Steve", "join Alex");
	}

	@Test
	void enables() throws Exception {
		server = new TestServer(true, FlyPvpBlock.class);
		assertTrue(server.server.getPluginManager().getPlugin("FlyPvpBlock").isEnabled());
	}

	@Test
	void hitTakesBothOutOfFlightAndCreative() throws Exception {
		steveAndAlex();
		server.type("Steve fly on", "Alex gamemode creative");
		// One hit gives both messages: the attacker loses flight and the right to fly, and the
		// victim loses creative mode.
		server.expect("Steve hit Alex", "[Steve] You are not allowed to fly while pvping", "[Alex] You may not pvp while in creative!");
		server.expect("Steve show", "SURVIVAL, flying false, may fly false");
		server.expect("Alex show", "SURVIVAL, flying false");
	}

	@Test
	void arrowOrSnowballOfAPlayerCountsAsHisHit() throws Exception {
		steveAndAlex();
		server.type("Steve fly on");
		// A projectile fired in Steve's name counts as his hit, just as a fist does.
		server.expect("Steve hit Alex arrow", "[Steve] You are not allowed to fly while pvping");
		server.type("Alex gamemode creative");
		server.expect("Steve hit Alex snowball", "[Alex] You may not pvp while in creative!");
	}

	@Test
	void hitRefusesEscapeCommandsAfterwards() throws Exception {
		steveAndAlex();
		// Before any hit, /tp is let through, so the refusals below are caused by the hit alone;
		// /pvpbypass stays open afterwards.
		assertFalse(server.type("Alex /tp Steve").contains("cancelled"));
		server.type("Steve hit Alex");
		for (String command : new String[] { "/tp Steve", "/fly", "/heal", "/spawn", "/warp home" }) {
			server.expect("Alex " + command, "[Alex] You can not use this command whilst pvping!", "command cancelled");
		}
		assertFalse(server.type("Alex /pvpbypass").contains("cancelled"));
	}

	@Test
	void fallDamageAfterAHitThatEndsFlightIsCancelledOnce() throws Exception {
		steveAndAlex();
		// Hit while not flying, Alex still takes fall damage. Only a hit that finds him flying
		// spares him a fall, and only the next one.
		server.expect("Alex fall", "Alex took fall damage");
		server.type("Steve hit Alex");
		server.expect("Alex fall", "Alex took fall damage");
		server.type("Alex fly on", "Steve hit Alex");
		server.expect("Alex fall", "fall damage cancelled");
		server.expect("Alex fall", "Alex took fall damage");
	}

	@Test
	void pvpbypassKeepsFlightAndCommands() throws Exception {
		steveAndAlex();
		server.expect("Steve /pvpbypass", "You are now bypassing FairPvp.");
		// While bypassing, Steve keeps flying through a hit and may still teleport; after he
		// toggles back, his next hit grounds him again.
		server.type("Steve fly on", "Steve hit Alex");
		server.expect("Steve show", "flying true");
		assertFalse(server.type("Steve /tp Alex").contains("cancelled"));
		server.expect("Steve /pvpbypass", "You have stopped bypassing FairPvp.");
		server.expect("Steve hit Alex", "You are not allowed to fly while pvping");
	}

	@Test
	void frozenPlayerCanNotMoveInteractOrCommand() throws Exception {
		steveAndAlex();
		server.expect("Steve /freeze Alex", "[Steve] Player is now frozen.", "[Alex] You are now frozen!");
		// The refused move puts Alex back where he joined, at 0 64 0.
		server.expect("Alex move 10 64 10", "[Alex] You are not allowed to move while frozen.", "Alex is at world 0.0 64.0 0.0");
		server.expect("Alex interact 1 63 1", "You are not allowed to move while frozen.", "interact cancelled");
		server.expect("Alex /pvpbypass", "You are not allowed to use commands while frozen.");
		server.expect("Steve /freeze Alex", "[Steve] Player is now unfrozen.", "[Alex] You have been unfrozen.");
		server.expect("Alex move 10 64 10", "Alex is at world 10.0 64.0 10.0");
	}

	@Test
	void freezeNeedsAnOnlinePlayer() throws Exception {
		steveAndAlex();
		server.expect("Steve /freeze", "Please use /freeze [Player]");
		server.expect("Steve /freeze Bob", "Player is not online.");
	}

	@Test
	void consoleFreezesPlayers() throws Exception {
		steveAndAlex();
		// The console may freeze players but has no player to put into bypass.
		assertEquals(List.of("Player is now frozen."), server.console("FlyPvpBlock", "freeze", "Alex"));
		server.expect("Alex move 10 64 10", "You are not allowed to move while frozen.");
		assertEquals(List.of("You must be a player to do this."), server.console("FlyPvpBlock", "pvpbypass"));
	}

	@Test
	void playersOnlineBeforeAReloadMoveInteractAndCommand() throws Exception {
		steveAndAlex();
		// a reload loads the class afresh, with no entry for who is online
		JavaPlugin plugin = server.server.getPluginManager().getPlugin("FlyPvpBlock");
		((Map<?, ?>) plugin.getClass().getField("frozen").get(null)).clear();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is captured while Alex moves and interacts, then put back in finally. The
		// test passes only if it holds no Could not pass report.
		System.setErr(new PrintStream(err, true));
		try {
			server.type("Alex move 10 64 10", "Alex interact 1 63 1");
		} finally {
			System.setErr(stderr);
		}
		assertFalse(err.toString().contains("Could not pass"), err.toString());
		// Freezing still works on a player the cleared map did not know.
		server.expect("Steve /freeze Alex", "[Steve] Player is now frozen.");
	}
}
